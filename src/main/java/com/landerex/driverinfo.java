/*
 * Runs an online query for one driver's records and shows the result. onCreate builds the title
 * bar and content and reads the driver's id, name, licence and archive numbers from the launching
 * intent; any exception there ends the activity. The centre button calls chaxun. chaxun needs a
 * captcha of at least four characters, starts a one-second ticking counter through handler and
 * launches Task. Task fetches in the background; on completion it sets wfquery, which stops the
 * ticking, and fills driverShow and wfs. actExit, set by exitact, keeps a late result from
 * touching the screen after the user leaves.
 */
package com.landerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wz.newb;
import com.wz.openurl;
import com.wz.wfhlist;
import com.xjwz.R;

import java.util.ArrayList;
import java.util.List;

public class driverinfo extends Activity {

	private LinearLayout lnContent = null;
	private AlertDialog ad = null;

	private boolean infoquery = false;
	/**
	 * False while a query runs; the handler keeps rescheduling the tick until it turns true.
	 */
	private boolean wfquery = false;
	/**
	 * Set by exitact; onPostExecute and qfinish check it so that no UI is updated after finishing.
	 */
	private boolean actExit = false;

	private newbutton buttonback;
	private LinearLayout lnvehicleinfo;
	private LinearLayout lnwf;
	private yzm yzm;
	private progressBar progressbar;
	private driver driverData = new driver();
	private EditText et = null;
	/**
	 * Seconds elapsed in the current query, shown in the centre button's title.
	 */
	private int queryTime = 0;

	private newb buttoncenter = null;
	private driverinfoshow driverShow = null;
	private driverwfs wfs;

	private Activity act = this;

	private LinearLayout.LayoutParams lpsnr = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1);

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.infolist);

		RelativeLayout rltitle = findViewById(R.id.rlmaintitle);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				new system().getScreenWidth(act) / 4,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		newb newbback = new newb(act, "返回", 1);

		// 设置退出事件
		rltitle.addView(newbback, rlp);
		newbback.setOnClickListener(new onclickback());

		RelativeLayout.LayoutParams rlpright = new RelativeLayout.LayoutParams(
				new system().getScreenWidth(act) / 4,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlpright.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlpright.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		newb newbhelp = new newb(act, "帮助", 2);
		rltitle.addView(newbhelp, rlpright);
		newbhelp.setOnClickListener(new onclickhelp());

		RelativeLayout.LayoutParams rlpcenter = new RelativeLayout.LayoutParams(
				new system().getScreenWidth(act) / 2,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlpcenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlpcenter.addRule(RelativeLayout.CENTER_VERTICAL);
		buttoncenter = new newb(act, "查询", 3);
		rltitle.addView(buttoncenter, rlpcenter);
		buttoncenter.setOnClickListener(new myclick());

		// getref is inside this try, so a missing or too short archive extra ends the activity
		// through exitact.
		try {
			yzm = new yzm(act);
			getref();
			lpsnr.setMargins(4, 1, 4, 1);

			lnContent = findViewById(R.id.ln);
			lnvehicleinfo = new LinearLayout(act);
			lnvehicleinfo.setOrientation(LinearLayout.VERTICAL);
			lnvehicleinfo.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.buttonbg));

			lnContent.setOrientation(LinearLayout.VERTICAL);
			addgg vgg = new addgg(act);
			lnContent.addView(vgg);
			progressbar = new progressBar(act);
			lnContent.addView(progressbar);
			lnContent.addView(yzm);
			driverShow = new driverinfoshow(act);

			lnContent.addView(driverShow, lpsnr);
			wfs = new driverwfs(act, "0");
			lnContent.addView(wfs, lpsnr);

			newbutton btgz = new newbutton(act, "联系客服");
			btgz.setOnClickListener(new onclickgz());
			lnContent.addView(btgz, lpsnr);

			newbutton bthlist = new newbutton(act, "查询记录");
			bthlist.setOnClickListener(new hlistclick());
			lnContent.addView(bthlist, lpsnr);

			text txt = new text(act, this.getResources().getString(
					R.string.driverinfo));

			lnContent.addView(txt, lpsnr);

		} catch (Exception e) {
			e.printStackTrace();
			exitact();
			return;
		}

	}

	public void chaxun() {

		// A captcha shorter than 4 characters stops here with a message, and no query starts.
		if (yzm.getYZM().length() < 4) {
			new database().showmsg("请输入验证码后查询");
			return;
		}

		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) this
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

		yzm.setnone();

		// Resets per-query state so a repeated query counts from zero and the timer runs again
		// until this query completes.
		driverData.state = 0;
		queryTime = 0;
		wfquery = false;

		// 启动计时
		Thread th = new Thread(ThreadTime);
		th.start();

		// 执行查询
		Task t = new Task();
		t.execute("wfquery");
	}

	class Task extends AsyncTask<String, Integer, String> {
		List<wfinfo> objs = null;
		List<driverwfinfo> bswfs = new ArrayList<driverwfinfo>();

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Set even when the activity has exited, so the next tick stops rescheduling.
			wfquery = true;
			if (!actExit) {

				driverData.wfs = bswfs.size();
				driverData.detail = "查询";

				// Only a query that found at least one record is logged; the count is shown either
				// way.
				if (driverData.wfs > 0) {
					new system().savedriverLog(driverData);
				}
				driverShow.showvalue(driverData);

				wfs.Add(bswfs, "");

			}
		}

		@Override
		protected String doInBackground(String... params) {
			http s = new http();

			s.getdriverinfo(driverData);
			bswfs = s.driverwfs;
			return "";
		}

		@Override
		protected void onPreExecute() {
			driverData.yzm = yzm.getYZM();
			driverData.cookie = yzm.getCookie();
			super.onPreExecute();
		}

	}

	/**
	 * Removes a pending tick so the counter loop stops, then sets actExit before finishing.
	 */
	public void exitact() {

		handler.removeCallbacks(ThreadTime);
		actExit = true;
		finish();
	}

	class onclick implements View.OnClickListener {
		public void onClick(View v) {
			exitact();
		}
	}

	class myclick implements View.OnClickListener {
		public void onClick(View v) {
			chaxun();
		}
	}

	class onclickback implements View.OnClickListener {
		public void onClick(View v) {
			exitact();
		}
	}

	class onclickcancle implements View.OnClickListener {
		public void onClick(View v) {
			ad.dismiss();

		}
	}

	class onclickhelp implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(act, openurl.class);
			intent.putExtra("url", "http://m.traffichelp.example/help/add.asp");
			act.startActivityForResult(intent, 1);
		}
	}

	class onclickgz implements View.OnClickListener {
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(act, chat.class);
			act.startActivity(it);
		}
	}

	/**
	 * Reads the four extras into driverData and derives bh as the last six characters of the
	 * archive number; for example, 123456789012 gives 789012. A null archive number, or one
	 * shorter than six, throws here.
	 */
	public void getref() {
		Intent it = act.getIntent();
		driverData.id = it.getStringExtra("id");
		driverData.name = it.getStringExtra("name");
		driverData.jszh = it.getStringExtra("jszh");
		driverData.dabh = it.getStringExtra("dabh");
		driverData.bh = driverData.dabh.substring(
				driverData.dabh.length() - 6, driverData.dabh.length());
	}

	// 查询完成
	public void qfinish() {
		// Unless the activity is already exiting, stops the progress bar, marks the query done,
		// records a failure in the database and shows driverData.info in a dialog.
		if (actExit == false) {

			progressbar.setNone();

			wfquery = true;

			database db = new database();
			db.addfail();
			new showAlertDialog().show(act, driverData.info);
		}

	}

	Handler handler = new Handler() {
		// Each message carrying msg counts one second and updates the button title; the third tick
		// shows 查询(3秒). While wfquery is false, it posts ThreadTime again after 1000 ms, which
		// sends the next message, so the loop runs once a second until the query finishes. A state
		// of 8 at that point shows driverData.info in a dialog.
		public void handleMessage(Message msg) {
			if (msg.getData().get("msg") != null) {

				queryTime++;
				buttoncenter.settitle("查询(" + queryTime + "秒)");

			}
			if (wfquery) {
				// 完成后关闭等待
				if (driverData.state == 8) {
					new showAlertDialog().show(act, driverData.info);
				}
				progressbar.setNone();

			} else {
				handler.postDelayed(ThreadTime, 1000);
				progressbar.setlight(queryTime);
			}

		}
	};

	/**
	 * Wraps one key/value pair in a message for handler; handler checks only the msg key.
	 */
	public void sendmsg(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		Message msg = handler.obtainMessage();
		msg.setData(b);
		handler.sendMessage(msg);
	}

	Runnable ThreadTime = new Runnable() {
		public void run() {
			sendmsg("msg", "start");

		}
	};

	Runnable ThreadgetCookie = new Runnable() {
		public void run() {

		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Only the first back-key event exits, not its auto-repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& msg.getRepeatCount() == 0) {
			exitact();
		}
		return false;
	}

	class hlistclick implements View.OnClickListener {
		public void onClick(View v) {
			Intent it = new Intent();
			// Opens the history list with bh, the last six characters of the archive number, in
			// the vehicleid extra.
			it.putExtra("vehicleid", driverData.bh);
			it.setClass(act, wfhlist.class);
			act.startActivity(it);
		}
	}

}
