/*
 * Robolectric tests for adding and editing drivers from the driver list. Each test starts
 * driverlist, which opens the shared database, and then works the add form through the screen
 * helper. The tests check toasts, result codes, the r_driver table and the Intents the list
 * starts. rows counts r_driver so a test can show that a refused form saved nothing.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class driveraddTest {

	Activity list;

	@Before
	public void launcher() {
		// setupActivity runs onCreate, which opens the database that every later new database() in
		// the test uses.
		list = Robolectric.setupActivity(driverlist.class);
	}

	int rows() {
		Cursor c = new database().query("select count(*) from r_driver", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void launcherAddsADriverAndOpensItsQuery() throws Exception {
		Activity add = screen.add(list, "张三", "650102198001011234", "650100123456");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Code 2 is the result driverlist reloads on.
		assertEquals(2, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		Cursor c = new database().query("select detail from r_log", null);
		assertTrue(c.moveToFirst());
		// A save also logs a row whose detail joins xjwz and the three fields with colons.
		assertEquals("xjwz:张三:650102198001011234:650100123456", c.getString(0));

		screen.find(list, "张三 650102198001011234").performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(driverinfo.class.getName(), it.getComponent().getClassName());
		// The first row inserted into r_driver gets id 1, and the click passes it on as a string
		// extra.
		assertEquals("1", it.getStringExtra("id"));
		assertEquals("张三", it.getStringExtra("name"));
		assertEquals("650102198001011234", it.getStringExtra("jszh"));
		assertEquals("650100123456", it.getStringExtra("dabh"));
	}

	@Test
	public void eachCheckRefusesItsFieldAndSavesNothing() throws Exception {
		// Each case breaks one field: a one-character name, a 16-character licence number or an
		// 11-character file number. It also names the toast expected for that field.
		String[][] cases = { { "张", "650102198001011234", "650100123456", "姓名填写不正确." },
				{ "张三", "6501021980010112", "650100123456", "驾驶证号填写不正确." },
				{ "张三", "650102198001011234", "65010012345", "档案编号填写不正确" } };
		for (String[] c : cases) {
			Activity add = screen.add(list, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
		}
		// Zero rows after all three cases shows each refusal came before any insert.
		assertEquals(0, rows());
	}

	@Test
	public void fullWidthInputIsNormalisedBeforeTheChecks() throws Exception {
		// Full-width digits and an ideographic space go in. Afterwards the field itself holds
		// ASCII digits with the space removed.
		Activity add = screen.add(list, "王五", "６５０１０２　１９８００１０１１２３ｘ", "６５０１００１２３４５６");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("65010219800101123x",
				screen.views(add, android.widget.EditText.class).get(1).getText().toString());
		// The list label is expected with a capital X while the field keeps a lowercase x, so the
		// saved jszh differs from the field's text in case.
		screen.find(list, "王五 65010219800101123X");
	}

	@Test
	public void editUpdatesThatRow() throws Exception {
		screen.add(list, "张三", "650102198001011234", "650100123456");
		screen.find(list, "张三 650102198001011234").performLongClick();
		// The long click started driveradd for a result; opening that Intent shows the stored name
		// and numbers on the form.
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity edit = screen.open(it);
		assertTrue(screen.show(edit).contains("张三\n驾驶证号\n650102198001011234\n档案编号\n650100123456"));
		screen.type(edit, "张三丰");
		screen.find(edit, "保存信息").performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// receiveResult hands the edit screen's result code back to driverlist, so
		// onActivityResult reloads the list; without it the old name would still show.
		shadowOf(list).receiveResult(it, shadowOf(edit).getResultCode(), null);
		screen.find(list, "张三丰 650102198001011234");
		// Still one row, so the edit updated the row instead of inserting a new one.
		assertEquals(1, rows());
	}

	@Test
	public void forwardSendsTheFieldsWithTheAppsAddress() throws Exception {
		Activity add = screen.form(list);
		screen.type(add, "张三", "650102198001011234", "650100123456");
		screen.find(add, "驾驶人信息转发").performClick();
		Intent chooser = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The expected share text is the three fields joined by semicolons, followed directly by
		// the app_name and updateurl strings with no separator.
		assertEquals("姓名:张三;驾驶证号:650102198001011234;档案编号:650100123456"
				+ add.getString(com.xjwz.R.string.app_name)
				+ add.getString(com.xjwz.R.string.updateurl),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
