/*
 * A padded grey TextView at size 14, used for notes, chat lines and history rows.
 */
package com.landerex;

import android.app.Activity;
import android.widget.TextView;

/**
 * A note paragraph.
 */
public class text extends TextView {
	public text(Activity act, String s) {
		super(act);
		setText(s);
		setTextSize(14);
		setTextColor(0xff666666);
		setPadding(8, 8, 8, 8);
	}
}
