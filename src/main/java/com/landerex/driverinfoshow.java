/*
 * A vertical panel that lists one driver's name, licence number, archive number and record count
 * as label/value rows, followed by a button that shares the same pairs as plain text.
 */
package com.landerex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class driverinfoshow extends LinearLayout {

	private driver driverData;

	private Context ctx = null;

	/**
	 * Kept between calls; showvalue overwrites the same four keys and getallvalue reads them, so
	 * sharing reflects the driver last shown.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	public driverinfoshow(Context context) {
		super(context);

		this.setOrientation(LinearLayout.VERTICAL);

		ctx = context;
	}

	public void showvalue(driver _driverData) {
		driverData = _driverData;
		removeAllViews();

		map.put("姓名", _driverData.name);
		map.put("证件号码", _driverData.jszh);
		map.put("档案编号", _driverData.dabh);
		// Shown as the count followed by 条; for example, 3 records give 3条.
		map.put("违法记录", "" + _driverData.wfs + "条");

		removeAllViews();

		// Rows follow HashMap iteration order, which need not match the order of the put calls
		// above.
		Iterator<Map.Entry<String, String>> ite = map.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			String key = entry.getKey();

			showview sv = new showview(ctx, key, entry.getValue());

			this.addView(sv);

		}

		newbutton tjbutton = new newbutton(ctx, "驾驶人信息转发");
		this.addView(tjbutton);
		tjbutton.setOnClickListener(new share());

	}

	class share implements View.OnClickListener {
		public void onClick(View v) {
			String u = getallvalue();
			Intent t = new Intent(Intent.ACTION_SEND);
			t.setType("text/plain");
			t.putExtra(Intent.EXTRA_SUBJECT, "");
			t.putExtra(Intent.EXTRA_TEXT, u);
			t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(Intent.createChooser(t, "驾驶人信息"));
		}
	}

	class myclick implements View.OnClickListener {
		public void onClick(View v) {
			Intent it = new Intent();
			it.putExtra("cookie", driverData.cookie);
			it.putExtra("yzm", driverData.yzm);
			it.putExtra("jsz", driverData.jszh);
			it.putExtra("bh", driverData.bh);
		}
	}

	/**
	 * Joins each entry as key:value; in map order, for example 违法记录:3条;. Before showvalue has run,
	 * the map is empty and an empty string is returned.
	 */
	public String getallvalue() {
		Iterator<Map.Entry<String, String>> ite = map.entrySet().iterator();
		StringBuilder s = new StringBuilder();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			String key = entry.getKey();
			String value = entry.getValue();
			s.append(key + ":");
			s.append(value + ";");
		}
		return s.toString();
	}

}
