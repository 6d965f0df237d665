/*
 * Lists r_log rows whose bh equals the vehicleid extra, highest id first, one text line each with
 * time, name, detail and count. When nothing matches, a single placeholder line appears. The
 * shared database must already be open.
 */
package com.wz;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landerex.database;
import com.landerex.text;
import com.xjwz.R;

/**
 * The logged queries of the driver whose bh comes as "vehicleid", newest first.
 */
public class wfhlist extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infolist);
		RelativeLayout rltitle = findViewById(R.id.rlmaintitle);
		RelativeLayout.LayoutParams rlpcenter = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlpcenter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rltitle.addView(new newb(this, "查询记录", 3), rlpcenter);
		LinearLayout ln = findViewById(R.id.ln);
		Cursor c = new database().query(
				"select time,name,wfs,detail from r_log where bh=? order by id desc",
				new String[] { getIntent().getStringExtra("vehicleid") });
		while (c.moveToNext()) {
			// Column indexes follow the select list, so 3 is detail and 2 is wfs. A row with time
			// T, name N, detail D and wfs 3 reads "T N D 违法3条".
			ln.addView(new text(this, c.getString(0) + " " + c.getString(1) + " "
					+ c.getString(3) + " 违法" + c.getInt(2) + "条"));
		}
		// The count is checked after the loop, so the placeholder appears only when the loop added
		// nothing.
		if (c.getCount() == 0) {
			ln.addView(new text(this, "没有查询记录"));
		}
		c.close();
	}
}
