/*
 * Test helpers that run the app the way a person would. site() starts the local HTTP server from
 * stubs.site once and puts its address into system properties. The view helpers walk the visible
 * view tree from the window's decor view to read texts, find a TextView by its exact text and fill
 * EditTexts in screen order. open turns an Intent that a click started into a live Robolectric
 * activity. query, form and add chain a click on the launcher with that step, and add also hands
 * the form's result back to the launcher.
 */
package com.landerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests and the start share: the stand-in site, and reading and touching a screen as a
 * person does.
 */
public class screen {

	/**
	 * Zero until site() has run; since it is static, later calls see it set and skip starting a
	 * second server.
	 */
	static int port;

	/** Starts the stand-in site once and points the app's settings at it. */
	public static void site() throws Exception {
		if (port == 0) {
			// Port 0 asks the system for a free port; the socket is closed at once so
			// stubs.site.start can bind that number itself.
			ServerSocket ss = new ServerSocket(0);
			port = ss.getLocalPort();
			ss.close();
			stubs.site.start(port, "stubs/site.txt");
			// Host, port and chat URL of the local server; the chat path matches the one
			// stubs.site answers.
			System.setProperty("xjwz.host", "127.0.0.1");
			System.setProperty("xjwz.port", "" + port);
			System.setProperty("xjwz.kfurl", "http://127.0.0.1:" + port + "/kf/chat.asp");
		}
	}

	/** Every shown view under v, depth first. */
	public static List<View> views(View v) {
		List<View> list = new ArrayList<View>();
		// A view that is not VISIBLE is dropped together with its whole subtree, so fields inside
		// a hidden container never show up in find or type.
		if (v.getVisibility() == View.VISIBLE) {
			list.add(v);
			if (v instanceof ViewGroup) {
				// Parent before children, children in index order, so the list follows the order
				// the screen lays them out in the tree.
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					list.addAll(views(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return list;
	}

	/**
	 * Matches subclasses too, so asking for TextView also returns EditText and Button, which both
	 * extend it.
	 */
	public static <T> List<T> views(Activity a, Class<T> c) {
		List<T> list = new ArrayList<T>();
		for (View v : views(a.getWindow().getDecorView())) {
			if (c.isInstance(v)) {
				list.add(c.cast(v));
			}
		}
		return list;
	}

	/** The texts the screen shows, one a line. */
	public static String show(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (TextView v : views(a, TextView.class)) {
			sb.append(v.getText()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Exact text match, whole string; the first match in tree order wins, and a miss fails with
	 * every text on the screen in the message.
	 */
	public static TextView find(Activity a, String text) {
		for (TextView v : views(a, TextView.class)) {
			if (v.getText().toString().equals(text)) {
				return v;
			}
		}
		throw new AssertionError("no " + text + " on\n" + show(a));
	}

	/**
	 * texts[i] goes into the i-th visible EditText: two texts fill the first two fields and leave
	 * the rest alone, while more texts than fields throw IndexOutOfBoundsException.
	 */
	public static void type(Activity a, String... texts) {
		List<android.widget.EditText> edits = views(a, android.widget.EditText.class);
		for (int i = 0; i < texts.length; i++) {
			edits.get(i).setText(texts[i]);
		}
	}

	/** Runs the UI thread on, with its clock, until c holds or ten seconds are gone. */
	public static void waitfor(BooleanSupplier c) throws Exception {
		// At most 300 rounds of 100 ms looper time and 30 ms real sleep, so up to 30 s on the UI
		// clock; it returns quietly when c never holds, so the caller has to check c again.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			idle();
		}
	}

	/** A tenth of a second on the UI thread's clock, and a little real time for the others. */
	public static void idle() throws Exception {
		// Runs every main-looper task due within the next 100 ms; the sleep gives background
		// threads, such as requests to the local server, real time to answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(30);
	}

	/** Opens the screen that the intent names. */
	public static Activity open(Intent it) throws Exception {
		// Needs an explicit component: the class is loaded by name and setup() takes it through
		// create, start and resume with the intent attached.
		return Robolectric.buildActivity(
				Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
				.setup().get();
	}

	/** Opens a driver's query screen from the launcher. */
	public static driverinfo query(Activity list, String driver) throws Exception {
		// getNextStartedActivity takes the intent off the queue; if the click started nothing,
		// open fails on the null, and if it started some other screen, the cast fails.
		find(list, driver).performClick();
		return (driverinfo) open(shadowOf(list).getNextStartedActivity());
	}

	/** The captcha code, as a person reads it off the picture. */
	public static String code(Activity info) {
		// The cookie held by the first yzm view is the key for stubs.site.code, which gives null
		// until a picture has been served for that exact Cookie header.
		return stubs.site.code(views(info, yzm.class).get(0).getCookie());
	}

	/** The form, opened from the launcher's 添加驾驶人. */
	public static Activity form(Activity list) throws Exception {
		find(list, "添加驾驶人").performClick();
		// The launcher starts the form for a result, so the intent is taken from the for-result
		// queue; this result is not relayed back.
		return open(shadowOf(list).getNextStartedActivityForResult().intent);
	}

	/** Adds a driver through the form as the launcher opens it. */
	public static Activity add(Activity list, String... fields) throws Exception {
		find(list, "添加驾驶人").performClick();
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity add = open(it);
		type(add, fields);
		find(add, "保存信息").performClick();
		// The result is read right after the click, with no idling, and receiveResult delivers it
		// to the launcher's onActivityResult under the request code it used.
		shadowOf(list).receiveResult(it, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		return add;
	}
}
