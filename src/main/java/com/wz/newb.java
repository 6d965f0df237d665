/*
 * A title-bar button whose kind changes only its look: kind 3 gets text size 20 in blue, and any
 * other kind gets size 16 in dark grey.
 */
package com.wz;

import android.app.Activity;
import android.widget.Button;

/**
 * A title-bar button: kind 1 back at the left, 2 help at the right, 3 the centre action.
 */
public class newb extends Button {
	public newb(Activity act, String title, int kind) {
		super(act);
		setText(title);
		setTextSize(kind == 3 ? 20 : 16);
		setTextColor(kind == 3 ? 0xff1a4d8c : 0xff333333);
	}

	public void settitle(String title) {
		setText(title);
	}
}
