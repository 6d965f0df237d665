/*
 * Lets the user enter or edit one driver's name, licence number and archive number, and stores
 * them in the local r_driver table. onCreate prepares the database and calls init. init builds the
 * title bar and the form. When the launching intent carries an id extra, init also prefills the
 * fields and puts the screen into edit mode. Every action handler first runs editpredo on the
 * three fields. Save then checks lengths, writes with an insert or an update, logs the record and
 * finishes with result code 2; the share and customer-service buttons send the same field text
 * elsewhere.
 */
package com.landerex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.wz.newb;
import com.wz.openurl;
import com.xjwz.R;

public class driveradd extends Activity {

	/**
	 * Set from the intent's id extra in init; it is null when the launching intent has no id
	 * extra.
	 */
	private String id = "";
	private ScrollView scrollview = null;
	private LinearLayout lnContent = null;
	/**
	 * Holds the values being edited; its id decides in the save handler whether an update or an
	 * insert is issued.
	 */
	private driver driverData = new driver();

	private Activity act = this;
	private EditText nameEdit = null;

	private EditText licenseEdit = null;
	private EditText archiveEdit = null;

	private LinearLayout.LayoutParams lpInput = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT, 1);
	private LinearLayout.LayoutParams lpLabel = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT, 1);
	/**
	 * Layout for each block stacked into lnContent: full width, with height wrapping its content.
	 */
	private LinearLayout.LayoutParams lpLineAdd = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, since init adds every lnContent block with these params.
		lpLineAdd.setMargins(4, 4, 4, 4);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehicleadd);
		lnContent = this.findViewById(R.id.lnvehicleadd);
		// The instance is discarded, so only its construction with this activity as context
		// matters here; the save handler later builds database objects with no arguments.
		new database(this);
		init();
	}

	public void init() {

		RelativeLayout rltitle = findViewById(R.id.rlvehicleaddmaintitle);
		// The back and help buttons each take a quarter of the screen width and the centre save
		// button takes half, so together the three span the full width.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				new system().getScreenWidth(act) / 4,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		newb newbback = new newb(act, "返回", 1);

		// 设置退出事件
		rltitle.addView(newbback, rlp);
		newbback.setOnClickListener(new onclickexit());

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
		newb buttoncenter = new newb(act, "保存", 3);
		rltitle.addView(buttoncenter, rlpcenter);
		buttoncenter.setOnClickListener(new onclicksave());

		lpInput.setMargins(0, 0, 0, 0);

		LinearLayout lninputLayout = null;

		addgg vgg = new addgg(act);
		lnContent.addView(vgg);

		// 车主姓名
		LinearLayout lnname = new LinearLayout(this);

		nameEdit = new EditText(this);
		nameEdit.setTextSize(20);
		nameEdit.setText("");
		lnname.addView(new t(act, "姓名"), lpLabel);
		lnname.addView(nameEdit, lpLabel);

		// 驾驶证号
		licenseEdit = new EditText(this);
		licenseEdit.setTextSize(20);
		LinearLayout lnLicense = new LinearLayout(this);

		lnLicense.setOrientation(LinearLayout.VERTICAL);
		lnLicense.addView(new t(act, "驾驶证号"), lpLabel);
		lnLicense.addView(licenseEdit, lpInput);

		// 档案编号
		archiveEdit = new EditText(this);
		archiveEdit.setTextSize(20);

		LinearLayout lnArchive = new LinearLayout(this);
		lnArchive.setOrientation(LinearLayout.VERTICAL);

		lnArchive.addView(new t(act, "档案编号"), lpLabel);
		lnArchive.addView(archiveEdit, lpInput);

		LinearLayout lnblankline = new LinearLayout(this);

		// An id extra means edit mode: the other three extras prefill the fields, and the save
		// handler updates that row instead of inserting.
		Intent it = act.getIntent();
		id = it.getStringExtra("id");
		if (id != null) {

			driverData.id = id;

			driverData.name = it.getStringExtra("name");
			driverData.jszh = it.getStringExtra("jszh");
			driverData.dabh = it.getStringExtra("dabh");
			nameEdit.setText(driverData.name);
			licenseEdit.setText(driverData.jszh);

			archiveEdit.setText(driverData.dabh);

		}

		lninputLayout = new LinearLayout(act);
		lninputLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.addbg));
		lninputLayout.setOrientation(LinearLayout.VERTICAL);

		// Rows are stacked as name, licence, archive, with a divider line between each pair.
		lninputLayout.addView(lnname, lpInput);
		lninputLayout.addView(new line(act), lpInput);
		lninputLayout.addView(lnLicense, lpInput);
		lninputLayout.addView(new line(act), lpInput);
		lninputLayout.addView(lnArchive, lpInput);

		lnContent.addView(lninputLayout, lpLineAdd);
		lnContent.addView(lnblankline, lpLineAdd);

		// Uses the same save handler class as the centre title-bar button, so both paths check and
		// write the same way.
		newbutton bt = new newbutton(this, "保存信息");
		lnContent.addView(bt, lpLineAdd);
		bt.setOnClickListener(new onclicksave());

		newbutton btsend = new newbutton(this, "驾驶人信息转发");
		lnContent.addView(btsend, lpLineAdd);
		btsend.setOnClickListener(new onclickTj());

		newbutton bt2 = new newbutton(this, "转至客服");
		lnContent.addView(bt2, lpLineAdd);
		bt2.setOnClickListener(new onclickconvertkf());

		text txt = new text(act, this.getResources()
				.getString(R.string.driveraddinfo));

		lnContent.addView(txt, lpLineAdd);

	}

	/**
	 * Runs the system helper on each field before any handler reads it: strpre2 on the name and
	 * strpre on the other two. Every action handler calls this first, so the checks and shared
	 * text see the adjusted text.
	 */
	public void editpredo() {
		new system().strpre2(this.nameEdit);
		new system().strpre(this.licenseEdit);
		new system().strpre(this.archiveEdit);
	}

	/**
	 * Shows the message as a long Toast; used for input errors and save confirmations.
	 */
	public void alert(String stralert) {
		Toast.makeText(this, stralert, Toast.LENGTH_LONG).show();

	}

	class onclickCancle implements View.OnClickListener {
		public void onClick(View v) {
			driveradd.this.finish();
		}
	}

	class onclickTj implements View.OnClickListener {
		public void onClick(View v) {

			driveradd.this.editpredo();

			// Builds the text as 姓名:…;驾驶证号:…;档案编号:… from the current fields; the app_name and
			// updateurl string resources are appended before sending.
			String u = "姓名:" + nameEdit.getText() + ";驾驶证号:"
					+ licenseEdit.getText() + ";档案编号:" + archiveEdit.getText();

			Intent t = new Intent(Intent.ACTION_SEND);
			t.setType("text/plain");
			t.putExtra(Intent.EXTRA_SUBJECT, "分享");
			t.putExtra(
					Intent.EXTRA_TEXT,
					u
							+ driveradd.this.getResources().getString(
									R.string.app_name)
							+ driveradd.this.getResources().getString(
									R.string.updateurl));
			t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			driveradd.this.startActivity(Intent.createChooser(t,
					driveradd.this.getTitle()));

		}
	}

	class onclickconvertkf implements View.OnClickListener {
		public void onClick(View v) {

			driveradd.this.editpredo();
			// Same text as the share handler, without the appended resources, handed to the chat
			// screen in the str extra.
			String u = "姓名:" + nameEdit.getText() + ";驾驶证号:"
					+ licenseEdit.getText() + ";档案编号:" + archiveEdit.getText();
			Intent it = new Intent();
			it.putExtra("str", u);
			it.setClass(act, chat.class);
			act.startActivity(it);
		}
	}

	class onclickexit implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	class onclickhelp implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(act, openurl.class);
			intent.putExtra("url", "http://m.traffichelp.example/help/add.asp");
			// Opens the help page in openurl with request code 1.
			act.startActivityForResult(intent, 1);
		}
	}

	class onclicksave implements View.OnClickListener {
		public void onClick(View v) {

			driveradd.this.editpredo();
			// Checks run on the text left by editpredo, before the trimming and upper-casing
			// below; the first failure shows a toast and stops the save. For example, a
			// 17-character licence number fails because only 15 or 18 are accepted, and an archive
			// number must be exactly 12 characters.
			if (nameEdit.getText().length() < 2) {
				alert("姓名填写不正确.");
				return;
			}
			if (!(licenseEdit.getText().length() == 15 || licenseEdit.getText()
					.length() == 18)) {
				alert("驾驶证号填写不正确.");
				return;
			}

			if (archiveEdit.getText().length() != 12) {

				alert("档案编号填写不正确");
				return;
			}

			// Stored values are trimmed and upper-cased, so a licence number ending in a lowercase
			// x is saved with X.
			driverData.name = nameEdit.getText().toString().trim()
					.toUpperCase();
			driverData.jszh = licenseEdit.getText().toString().trim()
					.toUpperCase();
			driverData.dabh = archiveEdit.getText().toString().trim()
					.toUpperCase();
			Intent it = new Intent();

			// 单引号转义，避免拼接的SQL被输入内容破坏
			String sqlName = driverData.name.replace("'", "''");
			String sqlJszh = driverData.jszh.replace("'", "''");
			String sqlDabh = driverData.dabh.replace("'", "''");

			database db = new database();
			// A non-empty id selects an update of that row. Long.parseLong throws
			// NumberFormatException if the id is not a decimal number, and it does so before exec
			// is reached.
			if (driverData.id.length() > 0) {
				String sql = "update r_driver set " + "name='" + sqlName
						+ "'," + "jszh='" + sqlJszh + "',"
						+ "dabh='" + sqlDabh + "' where id="
						+ Long.parseLong(driverData.id);
				db.exec(sql);

				alert("修改成功");
			} else {
				String sql = "insert into r_driver(name,jszh,dabh)values('"
						+ sqlName + "','" + sqlJszh + "','"
						+ sqlDabh + "')";

				db.exec(sql);
				alert("保存成功");
			}
			// After either branch, a log line joining the apkname resource and the three stored
			// values with colons is written.
			String m = driveradd.this.getResources().getString(
					R.string.apkname)
					+ ":"
					+ driverData.name
					+ ":"
					+ driverData.jszh
					+ ":"
					+ driverData.dabh;
			new system().saveLog(m);

			// Returns result code 2 with an empty intent before closing, so the caller can tell
			// that a save happened.
			driveradd.this.setResult(2, it);
			driveradd.this.finish();
		}
	}

}
