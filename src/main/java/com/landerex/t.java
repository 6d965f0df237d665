/*
 * A dark grey TextView at size 18, used as the label before a field.
 */
package com.landerex;

import android.app.Activity;
import android.widget.TextView;

/**
 * A field's label.
 */
public class t extends TextView {
	public t(Activity act, String s) {
		super(act);
		setText(s);
		setTextSize(18);
		setTextColor(0xff333333);
	}
}
