/*
 * A grey View at least one pixel high, used as a separator between rows.
 */
package com.landerex;

import android.app.Activity;
import android.view.View;

/**
 * A thin grey separator.
 */
public class line extends View {
	public line(Activity act) {
		super(act);
		setBackgroundColor(0xffa8a9a8);
		setMinimumHeight(1);
	}
}
