/*
 * Robolectric tests for the http query class against the local site. They cover vehicle queries
 * that span result pages and the row parsers run on hand-built tables. They also check the error
 * both queries end in when a server keeps the connection open but never sends the expected pages.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class httpTest {

	@Before
	public void site() throws Exception {
		screen.site();
	}

	/** A vehicle query with a captcha read off the site's picture for a new session. */
	vehicle vehicle(String hphm, String engine) throws Exception {
		vehicle v = new vehicle();
		// The cookie is unique to each plate and engine pair, so each vehicle gets its own
		// session. stubs.site.code reads the code only after loadRemoteImage has fetched the
		// picture for that cookie.
		v.cookie = "ASP.NET_SessionId=" + hphm + engine;
		v.imageUrl = "http://127.0.0.1:" + screen.port + "/WebVeh/Common/CheckCode.aspx";
		new http().loadRemoteImage(v);
		v.yzm = stubs.site.code(v.cookie);
		v.sf = "新A";
		v.hpzl = "02";
		v.hphm = hphm;
		v.engine = engine;
		return v;
	}

	@Test
	public void vehicleQueryReadsEveryPage() throws Exception {
		http h = new http();
		h.getwfinfo(vehicle("12345", "LS123456"));
		assertEquals(0, h.getvehicle().state);
		// State 0 with page 2 means both result pages were read. Seven records with seven
		// different times show that no page was counted twice.
		assertEquals(2, h.getvehicle().page);
		Set<String> times = new HashSet<String>();
		for (wfinfo wf : h.getbswfs()) {
			times.add(wf.wfsj);
		}
		assertEquals(7, h.getbswfs().size());
		assertEquals(7, times.size());
		assertEquals("乌鲁木齐市北京路", h.getbswfs().get(0).wfdz);

		h = new http();
		h.getwfinfo(vehicle("12345", "LS999999"));
		// A wrong engine number ends with state 8 and the site's message in info.
		assertEquals(8, h.getvehicle().state);
		assertEquals("车辆识别代号有误", h.getvehicle().info);
	}

	/**
	 * The cells are wrapped in attribute-laden table markup, so the parsers have to work through
	 * the attributes the site sends.
	 */
	String table(String... cells) {
		StringBuilder sb = new StringBuilder("<table width=\"100%\" height=\"31\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"wfzx_1\"><tr>");
		for (String c : cells) {
			sb.append("<td align=\"center\">" + c + "</td>");
		}
		return sb.append("</tr></table>").toString();
	}

	@Test
	public void parsersKeepOnlyWholeRows() throws Exception {
		String seven = table("新A1", "小型汽车", "t7", "地点", "行为", "200", "3");
		String eight = table("新A1", "小型汽车", "t8", "地点", "行为", "200", "3", "未处理");
		String nine = table("新A1", "小型汽车", "t9", "地点", "行为", "200", "3", "未处理", "x");
		String refused = table("新A1", "", "t0", "地点", "行为", "200", "3", "未处理");
		http h = new http();
		h.driverwfread(seven + eight + nine + refused);
		// driverwfread keeps only the eight-cell row. The seven- and nine-cell rows are dropped,
		// and refused has an empty plate-kind cell. The mapping checked below takes cells in the
		// order plate, kind, time, place, act, fine, points; "200" goes to fkje and "3" to wfjf.
		assertEquals(1, h.driverwfs.size());
		driverwfinfo wf = h.driverwfs.get(0);
		assertEquals("t8|地点|行为|3|200|新A1|小型汽车", String.join("|", wf.wfsj, wf.wfdz, wf.wfxw, wf.wfjf,
				wf.fkje, wf.hphm, wf.hpzl));
		h.wfdo(seven + eight + nine + refused);
		assertEquals(2, h.getbswfs().size());
		// wfdo on the same input keeps two rows, the second being the nine-cell t9, so it accepts
		// rows that driverwfread drops.
		assertEquals("t9", h.getbswfs().get(1).wfsj);
	}

	@Test
	public void aSiteThatKeepsTheConnectionWithoutAnAnswerEndsInAnError() throws Exception {
		// In the site's place: a keep-alive server that sends the driver search on to the detail
		// page and answers everything else with a page that holds none of the markers.
		final vehicle v = vehicle("12345", "LS123456");
		final driver d = new driver();
		d.name = "张三";
		d.jszh = "650102198001011234";
		d.dabh = "650100123456";
		d.yzm = v.yzm;
		d.cookie = v.cookie;
		stubs.site.stop();
		final ServerSocket ss = new ServerSocket();
		final List<Socket> open = Collections.synchronizedList(new ArrayList<Socket>());
		// Reusing the address lets this socket bind the site's port right after the site was
		// stopped.
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), screen.port));
		Thread server = new Thread(() -> {
			try {
				for (;;) {
					Socket c = ss.accept();
					open.add(c);
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
					String first = in.readLine();
					// Reads the request headers up to the blank line; a body, if any, is ignored.
					while (in.readLine().length() > 0) {
					}
					// The driver search is redirected to the detail page and everything else gets
					// an empty 404. The connection stays open, so neither query ever sees the
					// markers it looks for.
					c.getOutputStream().write((first.contains("JsrWfQuery/Search.aspx")
							? "HTTP/1.1 302 Found\r\nLocation: /WebVeh/WfQuery/JsrWfQuery/Detail.aspx\r\n\r\n"
							: "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n").getBytes());
				}
			} catch (Exception e) {
				// closed below
			}
		});
		server.start();
		try {
			// Both queries run at the same time; each join waits at most 40 seconds.
			Thread[] queries = { new Thread(() -> new http().getwfinfo(v)),
					new Thread(() -> new http().getdriverinfo(d)) };
			for (Thread t : queries) {
				t.start();
			}
			for (Thread t : queries) {
				t.join(40000);
			}
			for (String info : new String[] { v.state + v.info, d.state + d.info }) {
				// Both holders must end with state 8 and the connection-error text.
				assertEquals("8连接服务器出现错误，请稍候再试。。。", info);
			}
		} finally {
			// Closing ss makes accept throw, which ends the server loop so join returns. The
			// accepted sockets are then closed and the site restarted for later tests.
			ss.close();
			server.join();
			for (Socket c : open) {
				c.close();
			}
			stubs.site.start(screen.port, "stubs/site.txt");
		}
	}
}
