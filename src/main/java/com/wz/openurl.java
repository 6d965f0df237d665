/*
 * A WebView fills the whole screen and loads the address from the url extra once, when the screen
 * is created.
 */
package com.wz;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page at the "url" extra.
 */
public class openurl extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wv = new WebView(this);
		setContentView(wv);
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
