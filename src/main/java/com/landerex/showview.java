/*
 * One horizontal row with a grey label ending in a colon, then the value in black. Both children
 * ask for the full width, so LinearLayout shares out the overflow by weight. With width W, the
 * label (weight 2) gets W − 2W/3 = W/3 and the value (weight 1) gets 2W/3.
 */
package com.landerex;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One label/value row.
 */
public class showview extends LinearLayout {
	public showview(Context ctx, String label, String value) {
		super(ctx);
		TextView tl = new TextView(ctx);
		tl.setText(label + ":");
		tl.setTextColor(0xff555555);
		TextView tv = new TextView(ctx);
		tv.setText(value);
		tv.setTextColor(0xff000000);
		addView(tl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
}
