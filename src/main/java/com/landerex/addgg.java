/*
 * An empty LinearLayout on the given activity; it adds no children and no behaviour of its own.
 */
package com.landerex;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad banner: the ad service is not rebuilt here, so this is an empty view in the
 * banner's place.
 */
public class addgg extends LinearLayout {
	public addgg(Activity act) {
		super(act);
	}
}
