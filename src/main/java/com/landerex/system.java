/*
 * Assorted helpers: screen width, debug logging under the tag xjwz, rows written to r_log through
 * the shared database, and folding full-width characters in an EditText to ASCII. The log writers
 * need database(Context) to have run first.
 */
package com.landerex;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class system {

	public int getScreenWidth(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public void p(String s) {
		Log.d("xjwz", s);
	}

	private String now() {
		// The time is stored as text with the year first and fixed widths, so sorting the text
		// also sorts by time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public void saveLog(String s) {
		// bh, name and wfs stay null here; wfhlist selects rows by bh, so these rows never appear
		// in its list.
		new database().exec("insert into r_log(detail,time)values(?,?)",
				new Object[] { s, now() });
	}

	public void savedriverLog(driver d) {
		new database().exec(
				"insert into r_log(bh,name,wfs,detail,time)values(?,?,?,?,?)",
				new Object[] { d.bh, d.name, d.wfs, d.detail, now() });
	}

	/**
	 * Full-width characters typed on a Chinese keyboard become their ASCII forms; spaces go.
	 */
	public void strpre(EditText et) {
		et.setText(half(et.getText().toString()).replace(" ", ""));
	}

	/**
	 * As strpre, but spaces stay.
	 */
	public void strpre2(EditText et) {
		et.setText(half(et.getText().toString()));
	}

	private String half(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\u3000') {
				c = ' ';
			} else if (c >= '\uff01' && c <= '\uff5e') {
				// The range 0xff01 to 0xff5e maps onto 0x21 to 0x7e by subtracting 0xfee0. For
				// example, full-width 6 (0xff16) becomes '6' (0x36), and 0x3000 becomes a plain
				// space just above.
				c = (char) (c - 0xfee0);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
