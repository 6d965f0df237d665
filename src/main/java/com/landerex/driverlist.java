/*
 * Opens the shared database, then fills the content column with one button per r_driver row,
 * ordered by id. Each button carries an Intent with the row's id, name, jszh and dabh. A click
 * starts driverinfo with a copy of that Intent, and a long click starts driveradd for a result.
 * The title button starts driveradd with no extras. When a driveradd screen returns result code 2,
 * the list is rebuilt from the table.
 */
package com.landerex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wz.newb;
import com.xjwz.R;

/**
 * The start: lists the drivers in r_driver. A click queries one, a long click edits it.
 */
public class driverlist extends Activity {

	private LinearLayout lnContent = null;
	private Activity act = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infolist);
		// This must run before load and before any other class calls new database(), since it sets
		// the shared connection.
		new database(this);
		RelativeLayout rltitle = findViewById(R.id.rlmaintitle);
		RelativeLayout.LayoutParams rlpcenter = new RelativeLayout.LayoutParams(
				new system().getScreenWidth(act) / 2,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlpcenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		newb buttoncenter = new newb(act, "添加驾驶人", 3);
		rltitle.addView(buttoncenter, rlpcenter);
		buttoncenter.setOnClickListener(new onclickadd());
		lnContent = findViewById(R.id.ln);
		load();
	}

	public void load() {
		// Clearing first lets load run again after an add or edit without showing rows twice.
		lnContent.removeAllViews();
		Cursor c = new database().query(
				"select id,name,jszh,dabh from r_driver order by id", null);
		while (c.moveToNext()) {
			// A new Intent is made for each row inside the loop, so every listener keeps its own
			// row's extras.
			Intent it = new Intent();
			it.putExtra("id", c.getString(0));
			it.putExtra("name", c.getString(1));
			it.putExtra("jszh", c.getString(2));
			it.putExtra("dabh", c.getString(3));
			// For name A and jszh 123 the label reads "A 123"; the tests find a driver's button by
			// this exact text.
			newbutton bt = new newbutton(act, c.getString(1) + " "
					+ c.getString(2));
			bt.setOnClickListener(new onclickquery(it));
			bt.setOnLongClickListener(new onclickedit(it));
			lnContent.addView(bt);
			lnContent.addView(new line(act));
		}
		c.close();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 2 reloads; any other result, such as a back press, leaves the list as it was.
		if (resultCode == 2) {
			load();
		}
	}

	class onclickadd implements View.OnClickListener {
		public void onClick(View v) {
			startActivityForResult(new Intent(act, driveradd.class), 1);
		}
	}

	class onclickquery implements View.OnClickListener {
		private Intent it;

		onclickquery(Intent _it) {
			it = _it;
		}

		public void onClick(View v) {
			// new Intent(it) copies the stored Intent, so setClass changes only the copy and the
			// kept Intent stays the same for later clicks.
			startActivity(new Intent(it).setClass(act, driverinfo.class));
		}
	}

	class onclickedit implements View.OnLongClickListener {
		private Intent it;

		onclickedit(Intent _it) {
			it = _it;
		}

		public boolean onLongClick(View v) {
			startActivityForResult(new Intent(it).setClass(act, driveradd.class), 1);
			// Returning true consumes the long click, so the ordinary click listener does not also
			// start driverinfo.
			return true;
		}
	}
}
