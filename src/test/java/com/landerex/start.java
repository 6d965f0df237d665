/*
 * A Robolectric test that scripts the app: it starts the local server, opens driverlist and, for
 * each step from the steps property, acts on the top screen, advances time, follows what the step
 * started and prints the top screen. It keeps its own back stack in two deques that move together.
 * A step that starts a screen pushes the screen and its intent, and a step that finishes the top
 * screen pops both. Share chooser intents are not opened but kept in sent until the next print.
 */
package com.landerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the launcher under Robolectric, against the stand-in site on this machine.
 * It prints each screen, then runs the steps of -Dsteps (split by ";") and prints the screen after
 * each: "click TEXT", "long TEXT" (a long click), "type A,B,C" (the screen's fields in order),
 * "code" (types the captcha as read off the picture), "back" (the back key), "wait" (three
 * seconds). Fields show in [ ].
 */
@RunWith(RobolectricTestRunner.class)
public class start {

	/**
	 * intents holds one fewer entry than screens, since the launcher at the bottom was opened
	 * without one.
	 */
	Deque<Activity> screens = new ArrayDeque<Activity>();
	Deque<Intent> intents = new ArrayDeque<Intent>();
	/**
	 * Type and text of the last share, printed once and then cleared.
	 */
	String sent = null;

	@Test
	public void run() throws Exception {
		screen.site();
		screens.push(Robolectric.setupActivity(driverlist.class));
		print("start");
		// A missing property gives one empty step, which is skipped, so the run only prints the
		// start screen.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() == 0) {
				continue;
			}
			// Limit 2 keeps spaces in the argument: "click 添加驾驶人" gives the verb and the text,
			// while "click" alone fails on s[1].
			String[] s = step.trim().split(" ", 2);
			// Taken before the step so follow can ask what this screen started or whether it
			// finished.
			Activity top = screens.peek();
			if (s[0].equals("click")) {
				screen.find(top, s[1]).performClick();
			} else if (s[0].equals("long")) {
				screen.find(top, s[1]).performLongClick();
			} else if (s[0].equals("type")) {
				// Limit -1 keeps empty pieces, so "type a,," fills three fields, the last two
				// blank.
				screen.type(top, s[1].split(",", -1));
			} else if (s[0].equals("code")) {
				// The code goes into the first visible field only.
				screen.type(top, screen.code(top));
			} else if (s[0].equals("back")) {
				// Both key events are sent because the activity acts on back only at key up, after
				// it has seen the key down.
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			// "wait" idles 30 rounds, 3 s of looper time; any other step idles once.
			for (int i = 0; i < (s[0].equals("wait") ? 30 : 1); i++) {
				screen.idle();
			}
			follow(top);
			print(step);
		}
	}

	/** Opens what the step started, and hands a closed screen's result back. */
	void follow(Activity top) throws Exception {
		// Only the first intent a step started is handled here.
		Intent it = shadowOf(top).getNextStartedActivity();
		// The shared content rides inside the chooser as EXTRA_INTENT.
		if (it != null && Intent.ACTION_CHOOSER.equals(it.getAction())) {
			Intent send = it.getParcelableExtra(Intent.EXTRA_INTENT);
			sent = send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT);
		} else if (it != null) {
			screens.push(screen.open(it));
			intents.push(it);
		} else if (top.isFinishing() && screens.size() > 1) {
			screens.pop();
			Intent from = intents.pop();
			// Only the add form's result is relayed, with its result code and no data intent;
			// other closed screens are dropped silently.
			if (from.getComponent().getClassName().equals(driveradd.class.getName())) {
				shadowOf(screens.peek()).receiveResult(from, shadowOf(top).getResultCode(), null);
			}
		}
	}

	/**
	 * Each print shows texts (fields in brackets), picture sizes, loaded web pages, a pending
	 * share, the latest toast and the latest dialog.
	 */
	void print(String step) {
		Activity top = screens.peek();
		System.out.println("== " + step + " -> " + top.getClass().getSimpleName());
		for (TextView v : screen.views(top, TextView.class)) {
			System.out.println(v instanceof EditText ? "[" + v.getText() + "]" : v.getText());
		}
		for (ImageView v : screen.views(top, ImageView.class)) {
			if (v.getDrawable() != null) {
				System.out.println("图片: " + v.getDrawable().getIntrinsicWidth() + "x" + v.getDrawable().getIntrinsicHeight());
			}
		}
		for (WebView v : screen.views(top, WebView.class)) {
			System.out.println("网页: " + shadowOf(v).getLastLoadedUrl());
		}
		if (sent != null) {
			System.out.println("转发: " + sent);
			sent = null;
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
			// Reset after printing so the same toast is not printed again after the next step; the
			// dialog is reset likewise.
			ShadowToast.reset();
		}
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		if (ad != null) {
			System.out.println("对话框: " + shadowOf(ad).getMessage());
			ShadowAlertDialog.reset();
		}
	}
}
