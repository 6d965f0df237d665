/*
 * Five strips of equal weight in a row, hidden at first. setlight shows the row, colours one strip
 * green and the rest grey; setNone hides it again.
 */
package com.landerex;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of lights that runs while a query waits for the site.
 */
public class progressBar extends LinearLayout {

	private View[] lights = new View[5];

	public progressBar(Activity act) {
		super(act);
		for (int i = 0; i < lights.length; i++) {
			lights[i] = new View(act);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 12, 1);
			lp.setMargins(2, 2, 2, 2);
			addView(lights[i], lp);
		}
		setNone();
	}

	public void setlight(int n) {
		setVisibility(View.VISIBLE);
		for (int i = 0; i < lights.length; i++) {
			// n wraps modulo five, so counting n upward moves the light round: n = 7 lights strip
			// 2. A negative n such as -1 matches no strip and leaves all five grey.
			lights[i].setBackgroundColor(i == n % lights.length ? 0xff2e9e3e
					: 0xffd0d0d0);
		}
	}

	public void setNone() {
		setVisibility(View.GONE);
	}
}
