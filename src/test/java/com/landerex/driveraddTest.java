package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class driveraddTest {

	@Test
	public void launcherAddsADriverAndOpensItsQuery() throws Exception {
		Activity list = Robolectric.setupActivity(driverlist.class);
		Activity add = screen.add(list, "张三", "650102198001011234", "650100123456");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		Cursor c = new database().query("select detail from r_log", null);
		assertTrue(c.moveToFirst());
		assertEquals("xjwz:张三:650102198001011234:650100123456", c.getString(0));

		screen.find(list, "张三 650102198001011234").performClick();
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(driverinfo.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		assertEquals("张三", it.getStringExtra("name"));
		assertEquals("650102198001011234", it.getStringExtra("jszh"));
		assertEquals("650100123456", it.getStringExtra("dabh"));
	}
}
