/*
 * A Button showing the given text at size 18; its width comes from its parent.
 */
package com.landerex;

import android.content.Context;
import android.widget.Button;

/**
 * A full-width button.
 */
public class newbutton extends Button {
	public newbutton(Context ctx, String s) {
		super(ctx);
		setText(s);
		setTextSize(18);
	}
}
