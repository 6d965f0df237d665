/*
 * Runs a customer-service conversation screen. onCreate builds a title bar with a back button, a
 * transcript column, an editable field filled from the "str" extra, and a send button. Sending
 * adds the typed text to the transcript and clears the field. It then posts the text on a new
 * thread to the address in kfurl, and the reply is added back on the UI thread. kfurl is set once
 * in onCreate, so every send uses the address chosen there.
 */
package com.landerex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wz.newb;
import com.xjwz.R;

/**
 * The conversation with the app's customer service. A "str" extra fills the field.
 */
public class chat extends Activity {

	private LinearLayout lnContent = null;
	private LinearLayout lnTalk = null;
	private EditText et = null;
	private String kfurl;
	private Activity act = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infolist);
		// When the xjwz.kfurl system property is set it wins over the kfurl string resource; the
		// send thread posts to whatever this line picks.
		kfurl = System.getProperty("xjwz.kfurl", getString(R.string.kfurl));
		RelativeLayout rltitle = findViewById(R.id.rlmaintitle);
		// The back button takes a quarter of the screen width at the left edge; the centred title
		// below takes half.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				new system().getScreenWidth(act) / 4,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		newb newbback = new newb(act, "返回", 1);
		rltitle.addView(newbback, rlp);
		newbback.setOnClickListener(new onclickback());
		RelativeLayout.LayoutParams rlpcenter = new RelativeLayout.LayoutParams(
				new system().getScreenWidth(act) / 2,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlpcenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rltitle.addView(new newb(act, "客服", 3), rlpcenter);

		lnContent = findViewById(R.id.ln);
		// lnTalk is added before the field and the button, so the transcript grows above the input
		// in the order lines are added.
		lnTalk = new LinearLayout(act);
		lnTalk.setOrientation(LinearLayout.VERTICAL);
		lnContent.addView(lnTalk);
		et = new EditText(act);
		String s = getIntent().getStringExtra("str");
		// A missing extra leaves the field empty instead of filling it from null.
		et.setText(s == null ? "" : s);
		lnContent.addView(et);
		newbutton bt = new newbutton(act, "发送");
		bt.setOnClickListener(new onclicksend());
		lnContent.addView(bt);
	}

	class onclickback implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	class onclicksend implements View.OnClickListener {
		public void onClick(View v) {
			// The text is captured before the field is cleared, so the thread sends exactly what
			// was typed.
			final String msg = et.getText().toString();
			lnTalk.addView(new text(act, "我:" + msg));
			et.setText("");
			// The post runs off the UI thread and the reply view is added through runOnUiThread.
			// Each send has its own thread, so two quick sends can get their replies back in
			// either order.
			new Thread(new Runnable() {
				public void run() {
					final String a = new http().post(kfurl, msg);
					act.runOnUiThread(new Runnable() {
						public void run() {
							lnTalk.addView(new text(act, "客服:" + a));
						}
					});
				}
			}).start();
		}
	}
}
