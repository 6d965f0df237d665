/*
 * Shows an alert with a fixed title, the given message and one confirm button whose null listener
 * only closes it.
 */
package com.landerex;

import android.app.Activity;
import android.app.AlertDialog;

public class showAlertDialog {
	public void show(Activity act, String msg) {
		new AlertDialog.Builder(act).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
