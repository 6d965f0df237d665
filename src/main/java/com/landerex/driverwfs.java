/*
 * A vertical list that Add fills with one block per violation record. Each block has seven
 * label/value rows and is followed by a separator line.
 */
package com.landerex;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The violation records under a driver's query result, one block a record.
 */
public class driverwfs extends LinearLayout {

	private Activity act;

	public driverwfs(Activity _act, String s) {
		super(_act);
		act = _act;
		setOrientation(LinearLayout.VERTICAL);
	}

	public void Add(List<driverwfinfo> list, String s) {
		// Add replaces the contents instead of appending, so a new result shows only its own
		// records; an empty list leaves the view blank.
		removeAllViews();
		for (driverwfinfo wf : list) {
			LinearLayout ln = new LinearLayout(act);
			ln.setOrientation(LinearLayout.VERTICAL);
			ln.addView(new showview(act, "违法时间", wf.wfsj));
			ln.addView(new showview(act, "违法地点", wf.wfdz));
			ln.addView(new showview(act, "违法行为", wf.wfxw));
			ln.addView(new showview(act, "记分", wf.wfjf));
			ln.addView(new showview(act, "罚款", wf.fkje));
			ln.addView(new showview(act, "号牌号码", wf.hphm));
			ln.addView(new showview(act, "号牌种类", wf.hpzl));
			addView(ln);
			addView(new line(act));
		}
	}
}
