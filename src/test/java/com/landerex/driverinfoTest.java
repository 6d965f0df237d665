/*
 * Robolectric tests for the driver query screen. Each test calls screen.site, starts driverlist
 * and adds one driver. The tests then work driverinfo, its failure dialogs, forwarding, history,
 * chat and help. Network work runs on other threads, so each check on a result first waits with
 * screen.waitfor until the text or dialog appears. One test stops stubs.site and restarts it in
 * finally, so later tests find it running.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.wz.openurl;
import com.wz.wfhlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class driverinfoTest {

	/**
	 * The driver's button label in the list: name, one space, jszh.
	 */
	static final String ZHANG = "张三 650102198001011234";

	Activity list;

	@Before
	public void launcher() throws Exception {
		screen.site();
		list = Robolectric.setupActivity(driverlist.class);
		screen.add(list, "张三", "650102198001011234", "650100123456");
	}

	/** Queries a driver with the captcha typed (read off the picture when null). */
	driverinfo query(String driver, String yzm) throws Exception {
		// When yzm is null, the helper waits until screen.code can read a code and types that. A
		// given yzm is typed as it is, which is how a test sends a wrong code.
		final driverinfo info = screen.query(list, driver);
		if (yzm == null) {
			screen.waitfor(() -> screen.code(info) != null);
			yzm = screen.code(info);
		}
		screen.type(info, yzm);
		screen.find(info, "查询").performClick();
		// A result shows a count line ending in 条, so its appearance marks the query as finished.
		screen.waitfor(() -> screen.show(info).contains("条\n"));
		return info;
	}

	String dialog() throws Exception {
		screen.waitfor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		// Resetting clears the latest dialog, so the next call waits for a new one instead of
		// returning the same dialog again.
		ShadowAlertDialog.reset();
		return shadowOf(ad).getMessage().toString();
	}

	@Test
	public void queryShowsTheDriversViolations() throws Exception {
		final driverinfo info = screen.query(list, ZHANG);
		// The captcha picture arrives from the yzm load thread, so the test waits for a drawable
		// before reading the code.
		screen.waitfor(() -> screen.views(info, ImageView.class).get(0).getDrawable() != null);
		assertNotNull(screen.views(info, ImageView.class).get(0).getDrawable());
		screen.type(info, screen.code(info));
		screen.find(info, "查询").performClick();
		screen.waitfor(() -> screen.show(info).contains("条\n"));
		String shown = screen.show(info);
		// The query button's label is expected to carry a seconds count in parentheses.
		assertTrue(shown.matches("(?s).*查询\\(\\d+秒\\).*"));
		assertTrue(shown.contains("姓名:\n张三\n"));
		assertTrue(shown.contains("档案编号:\n650100123456\n"));
		assertTrue(shown.contains("违法记录:\n3条\n"));
		// Three records are expected, and this block also fixes the order of the seven label/value
		// rows that driverwfs.Add builds.
		assertTrue(shown.contains("违法时间:\n2013-03-01 10:20\n违法地点:\n乌鲁木齐市友好北路\n违法行为:\n违反禁止标线指示\n"
				+ "记分:\n3\n罚款:\n200\n号牌号码:\n新A12345\n号牌种类:\n小型汽车\n"));
		assertTrue(shown.contains("2013-04-12 08:05"));
		assertTrue(shown.contains("2013-05-20 18:40"));
	}

	@Test
	public void eachFailureEndsInItsDialog() throws Exception {
		driverinfo info = screen.query(list, ZHANG);
		// The code "123" is refused on the screen itself: a toast appears, the captcha row is
		// still there and the 查询 button can still be found.
		screen.type(info, "123");
		screen.find(info, "查询").performClick();
		assertEquals("请输入验证码后查询", ShadowToast.getTextOfLatestToast());
		assertEquals(1, screen.views(info, yzm.class).size());
		screen.find(info, "查询");

		// Each of the following queries draws one site answer: a wrong code, an unknown driver, a
		// known jszh with another file number, and a driver with no violations. Each ends in its
		// own dialog message.
		query(ZHANG, "abcd");
		assertEquals("验证码不正确,请重新输入。", dialog());
		screen.add(list, "李四", "650102199001011111", "650100111111");
		query("李四 650102199001011111", null);
		assertEquals("驾驶人信息不存在,请确定输入信息的正确性。重新查询。", dialog());
		screen.add(list, "赵六", "650102198001011234", "650100999999");
		query("赵六 650102198001011234", null);
		assertEquals("档案编号有误.请确定输入信息的正确性。重新查询。", dialog());
		screen.add(list, "王五", "650102198505052345", "650100654321");
		query("王五 650102198505052345", null);
		assertEquals("恭喜您:未查询到违法信息.", dialog());

		// With the site stopped the query can't connect; finally restarts the site on the same
		// port even if an assertion fails.
		stubs.site.stop();
		try {
			query(ZHANG, "1234");
			assertEquals("连接服务器出现错误，请稍候再试。。。", dialog());
		} finally {
			stubs.site.start(screen.port, "stubs/site.txt");
		}
	}

	@Test
	public void forwardSendsEveryRowOfTheResult() throws Exception {
		driverinfo info = query(ZHANG, null);
		screen.find(info, "驾驶人信息转发").performClick();
		Intent send = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		for (String row : new String[] { "姓名:张三;", "证件号码:650102198001011234;", "档案编号:650100123456;",
				"违法记录:3条;" }) {
			assertTrue(text.contains(row));
		}
	}

	@Test
	public void historyListsTheQueriedDriverOnly() throws Exception {
		driverinfo info = query(ZHANG, null);
		screen.find(info, "查询记录").performClick();
		Intent it = shadowOf(info).getNextStartedActivity();
		// History opens with vehicleid 123456 and shows the row logged by the query just made. The
		// same screen with 654321 shows only the placeholder.
		assertEquals("123456", it.getStringExtra("vehicleid"));
		assertTrue(screen.show(screen.open(it)).contains(" 张三 查询 违法3条\n"));
		it.putExtra("vehicleid", "654321");
		assertTrue(screen.show(screen.open(it)).contains("没有查询记录"));
	}

	@Test
	public void chatCarriesTheFormAndShowsTheServicesAnswer() throws Exception {
		Activity add = screen.form(list);
		// A full-width licence number typed in the form is expected to arrive in chat folded to
		// ASCII.
		screen.type(add, "张三", "６５０１０２１９８００１０１１２３４", "650100123456");
		screen.find(add, "转至客服").performClick();
		final Activity chat = screen.open(shadowOf(add).getNextStartedActivity());
		String msg = "姓名:张三;驾驶证号:650102198001011234;档案编号:650100123456";
		assertTrue(screen.show(chat).contains(msg));
		screen.find(chat, "发送").performClick();
		screen.waitfor(() -> screen.show(chat).contains("客服:"));
		// The transcript shows the 我: line, then a 客服: reply that is expected to contain the
		// message again.
		assertTrue(screen.show(chat).matches("(?s).*我:" + msg + "\n客服:.*" + msg + ".*"));

		driverinfo info = screen.query(list, ZHANG);
		screen.find(info, "联系客服").performClick();
		Activity empty = screen.open(shadowOf(info).getNextStartedActivity());
		// The chat opened from driverinfo carries no form text, so its field starts empty.
		assertEquals("", screen.views(empty, android.widget.EditText.class).get(0).getText().toString());
	}

	@Test
	public void helpOpensItsPageAndBothScreensClose() throws Exception {
		driverinfo info = screen.query(list, ZHANG);
		Activity add = screen.form(list);
		for (Activity a : new Activity[] { info, add }) {
			screen.find(a, "帮助").performClick();
			// Both help buttons start openurl for a result, and both load the same help page.
			Activity help = screen.open(shadowOf(a).getNextStartedActivityForResult().intent);
			WebView wv = screen.views(help, WebView.class).get(0);
			assertEquals("http://m.traffichelp.example/help/add.asp", shadowOf(wv).getLastLoadedUrl());
		}
		screen.find(add, "返回").performClick();
		assertTrue(add.isFinishing());
		// The back key on driverinfo finishes it, just as the back button finishes the add form.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(info.isFinishing());
	}
}
