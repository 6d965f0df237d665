/*
 * Stand-in for the two outside services the app talks to, neither of which can be had here:
 * the traffic police violation query site (session cookie, captcha picture, driver and vehicle
 * search forms, the driver's detail page and the vehicle's paged result) and the app maker's
 * customer-service chat (/kf/chat.asp). Its answers come from the data file and the request.
 * Start it alone with: java -cp target/test-classes stubs.site <port> <data file>
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class site {

	static final String TABLE = "<table width=\"100%\" height=\"31\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"wfzx_";
	static final String FOOTER = "<div class=\"footer\">版权所有 交通管理局</div>";
	// 3x5 pixel digits for the captcha picture
	static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111",
			"111001001001001", "111101111101111", "111101111001111" };

	static ServerSocket server;
	static Thread accepting;
	static final List<String[]> records = new ArrayList<String[]>();
	static final Map<String[], List<String[]>> violations = new HashMap<String[], List<String[]>>();
	static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	static final Map<String, String[]> queries = new ConcurrentHashMap<String, String[]>();
	static final List<String> talk = Collections.synchronizedList(new ArrayList<String>());
	static final Random random = new Random();

	public static void main(String[] a) throws Exception {
		start(Integer.parseInt(a[0]), a[1]).join();
	}

	/** Serves on this machine's loopback address until stop(). */
	public static Thread start(int port, String data) throws Exception {
		records.clear();
		violations.clear();
		String[] last = null;
		for (String l : Files.readAllLines(Paths.get(data))) {
			String[] f = l.split("\\|");
			if (f[0].equals("wf")) {
				violations.get(last).add(f);
			} else if (f[0].equals("driver") || f[0].equals("vehicle")) {
				last = f;
				records.add(f);
				violations.put(f, new ArrayList<String[]>());
			}
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		final ServerSocket ss = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					for (;;) {
						final Socket s = ss.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					}
				} catch (Exception e) {
					// closed by stop()
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return accepting = t;
	}

	/** Returns once the port is free again. */
	public static void stop() throws Exception {
		server.close();
		accepting.join();
	}

	/** The captcha code of a session, as a person reads it off the picture. */
	public static String code(String cookie) {
		return codes.get(cookie);
	}

	static String line(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString("GBK");
	}

	static void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			// the app's request line after a redirect carries two spaces
			String[] req = line(in).trim().split("\\s+");
			Map<String, String> head = new HashMap<String, String>();
			for (String l = line(in); l.length() > 0; l = line(in)) {
				int i = l.indexOf(':');
				head.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
			}
			// Only a body sized by Content-Length is read here. A chunked request body, which
			// HTTP/1.1 requires every server to accept, comes out empty in this stub, and its
			// bytes are left unread on the connection.
			byte[] body = in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0")));
			String path = req[1], query = "";
			if (path.indexOf('?') > -1) {
				query = path.substring(path.indexOf('?') + 1);
				path = path.substring(0, path.indexOf('?'));
			}
			Map<String, String> form = form(new String(body, "ISO-8859-1"));
			String cookie = head.getOrDefault("cookie", "");
			OutputStream out = s.getOutputStream();
			if (path.equals("/kf/chat.asp")) {
				talk.add(new String(body, "UTF-8"));
				send(out, "200 OK", "text/plain; charset=utf-8", "",
						("客服已收到您的" + talk.size() + "条留言:" + String.join(";", talk)).getBytes("UTF-8"));
			} else if (path.endsWith("/Search.aspx") && req[0].equals("GET")) {
				String id = Long.toHexString(random.nextLong());
				page(out, "Set-Cookie: ASP.NET_SessionId=" + id + "; path=/; HttpOnly\r\n",
						"<form method=\"post\" action=\"Search.aspx\" id=\"aspnetForm\"></form>");
			} else if (path.equals("/WebVeh/Common/CheckCode.aspx")) {
				String code = String.format("%04d", random.nextInt(10000));
				codes.put(cookie, code);
				send(out, "200 OK", "image/png", "", picture(code));
			} else if (path.equals("/WebVeh/WfQuery/JsrWfQuery/Search.aspx")) {
				driver(out, form, cookie);
			} else if (path.equals("/WebVeh/WfQuery/JsrWfQuery/Detail.aspx")) {
				StringBuilder sb = new StringBuilder();
				for (String[] r : records) {
					if (r[0].equals("driver") && r[1].equals(query)) {
						for (String[] wf : violations.get(r)) {
							sb.append(table(wf, true));
						}
					}
				}
				page(out, "", sb.toString());
			} else if (path.equals("/WebVeh/WfQuery/JdcWfQuery/Search.aspx")) {
				vehicle(out, form, cookie);
			} else if (path.equals("/WebVeh/WfQuery/JdcWfQuery/Input.aspx") && queries.containsKey(query)) {
				results(out, query, req[0].equals("GET") ? 1 : Integer.parseInt(form.get("__EVENTARGUMENT")));
			} else {
				send(out, "404 Not Found", "text/html; charset=gbk", "", "Not Found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A GBK form, keyed by the part of each name after its last '$'. */
	static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String p : s.split("&")) {
			String[] kv = p.split("=", 2);
			if (kv.length == 2) {
				String k = URLDecoder.decode(kv[0], "GBK");
				m.put(k.substring(k.lastIndexOf('$') + 1), URLDecoder.decode(kv[1], "GBK"));
			}
		}
		return m;
	}

	static void driver(OutputStream out, Map<String, String> form, String cookie) throws Exception {
		if (!form.getOrDefault("txtYzm", "").equals(codes.get(cookie))) {
			alert(out, "验证码不正确");
			return;
		}
		for (String[] r : records) {
			if (r[0].equals("driver") && r[1].equalsIgnoreCase(form.get("txtSfzmhm"))) {
				if (!r[2].endsWith(form.get("txtDabh"))) {
					alert(out, "档案编号有误");
				} else if (violations.get(r).isEmpty()) {
					alert(out, "未查询到违法信息");
				} else {
					send(out, "302 Found", "text/html; charset=gbk",
							"Location: /WebVeh/WfQuery/JsrWfQuery/Detail.aspx?" + r[1] + "\r\n", new byte[0]);
				}
				return;
			}
		}
		alert(out, "驾驶人信息不存在");
	}

	static void vehicle(OutputStream out, Map<String, String> form, String cookie) throws Exception {
		if (!form.getOrDefault("txtYzm", "").equals(codes.get(cookie))) {
			alert(out, "验证码不正确");
			return;
		}
		for (String[] r : records) {
			if (r[0].equals("vehicle") && r[1].equals(form.get("ddlProvince"))
					&& r[2].equalsIgnoreCase(form.get("txtHphm")) && r[3].equals(form.get("ddlHpzl"))) {
				if (!r[4].equalsIgnoreCase(form.get("txtClsbdh"))) {
					alert(out, "车辆识别代号有误");
				} else if (violations.get(r).isEmpty()) {
					alert(out, "未查询到违法信息");
				} else {
					String key = Long.toHexString(random.nextLong());
					queries.put(key, r);
					send(out, "302 Found", "text/html; charset=gbk",
							"Location: /WebVeh/WfQuery/JdcWfQuery/Input.aspx?" + key + "\r\n", new byte[0]);
				}
				return;
			}
		}
		alert(out, "车辆信息不存在");
	}

	/** Page n of a vehicle query's records, five a page, with the pager's links to the others. */
	static void results(OutputStream out, String key, int n) throws Exception {
		List<String[]> wfs = violations.get(queries.get(key));
		StringBuilder sb = new StringBuilder();
		sb.append("<form method=\"post\" action=\"Input.aspx?" + key + "\" id=\"aspnetForm\">\r\n");
		sb.append("<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\""
				+ Base64.getEncoder().encodeToString((key + ":" + n).getBytes()) + "\" />\r\n");
		for (int i = (n - 1) * 5; i < Math.min(n * 5, wfs.size()); i++) {
			sb.append(table(wfs.get(i), false));
		}
		for (int p = 1; p <= (wfs.size() + 4) / 5; p++) {
			if (p != n) {
				sb.append("<a href=\"javascript:__doPostBack('ctl00$Content$AspNetPager1','" + p + "')\">" + p + "</a>\r\n");
			}
		}
		page(out, "", sb.append("</form>").toString());
	}

	/** A violation's eight cells; the driver page wraps each value in a link. */
	static String table(String[] wf, boolean links) {
		StringBuilder sb = new StringBuilder(TABLE + "1\">\r\n<tr>");
		for (int i = 1; i < wf.length; i++) {
			sb.append("<td class=\"td" + i + "\" align=\"center\">"
					+ (links ? "<a href=\"#\">" + wf[i] + "</a>" : wf[i]) + "</td>");
		}
		return sb.append("</tr>\r\n</table>\r\n").toString();
	}

	static void alert(OutputStream out, String msg) throws Exception {
		page(out, "", "<script language=\"javascript\">alert(\"" + msg + "\");</script>");
	}

	static void page(OutputStream out, String head, String content) throws Exception {
		send(out, "200 OK", "text/html; charset=gbk", head, ("<html><body>\r\n" + content
				+ "\r\n" + FOOTER + "\r\n</body></html>\r\n").getBytes("GBK"));
	}

	static void send(OutputStream out, String status, String type, String head, byte[] body) throws Exception {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\n" + head + "Content-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("GBK"));
		out.write(body);
		out.flush();
	}

	static byte[] picture(String code) throws Exception {
		BufferedImage img = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 60; x++) {
			for (int y = 0; y < 24; y++) {
				img.setRGB(x, y, 0xffffff);
			}
		}
		for (int d = 0; d < 4; d++) {
			String g = DIGITS[code.charAt(d) - '0'];
			for (int i = 0; i < 15; i++) {
				if (g.charAt(i) == '1') {
					for (int p = 0; p < 9; p++) {
						img.setRGB(4 + d * 14 + (i % 3) * 3 + p % 3, 4 + (i / 3) * 3 + p / 3, 0x1a3d8c);
					}
				}
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
