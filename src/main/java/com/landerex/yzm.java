/*
 * A captcha row with a label, an input field and a picture. Creating it starts a thread that
 * requests the search page and keeps the first Set-Cookie value as the session. The thread then
 * loads the captcha image for that session and posts the bitmap to the picture on the UI thread.
 * Callers read the typed code with getYZM and the session with getCookie. The cookie stays empty
 * until the thread sets it, and for good if the request fails or sends no cookie.
 */
package com.landerex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The captcha row: the site's captcha picture and a field to type it. The session cookie and the
 * picture are fetched on a background thread.
 */
public class yzm extends LinearLayout {

	private Activity act;
	private ImageView img;
	private EditText et;
	/**
	 * volatile because the load thread writes it and the UI thread reads it through getCookie.
	 */
	private volatile String cookie = "";

	public yzm(Activity _act) {
		super(_act);
		act = _act;
		img = new ImageView(act);
		et = new EditText(act);
		et.setHint("验证码");
		addView(new t(act, "验证码"), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(et, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addView(img, new LinearLayout.LayoutParams(160, 60));
		new Thread(new load()).start();
	}

	class load implements Runnable {
		public void run() {
			String site = "http://" + http.host + ":" + http.port;
			vehicle v = new vehicle();
			v.Referer = site + "/WebVeh/WfQuery/JsrWfQuery/Search.aspx";
			v.imageUrl = site + "/WebVeh/Common/CheckCode.aspx";
			try {
				HttpResponse r = new DefaultHttpClient().execute(new HttpGet(
						v.Referer));
				Header h = r.getFirstHeader("Set-Cookie");
				if (h == null) {
					return;
				}
				// Only name=value before the first semicolon is kept: "A=1; path=/" gives "A=1".
				v.cookie = h.getValue().split(";")[0];
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Set only after a cookie was found, so a failed request leaves "" rather than a
			// partial value.
			cookie = v.cookie;
			// The picture is fetched with the same cookie, so the code it shows belongs to this
			// session.
			final Bitmap bm = new http().loadRemoteImage(v);
			act.runOnUiThread(new Runnable() {
				public void run() {
					img.setImageBitmap(bm);
				}
			});
		}
	}

	public String getYZM() {
		// trim drops spaces typed around the code.
		return et.getText().toString().trim();
	}

	public String getCookie() {
		return cookie;
	}

	public void setnone() {
		setVisibility(View.GONE);
	}
}
