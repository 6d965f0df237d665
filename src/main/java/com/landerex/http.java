/*
 * Looks up vehicle and driver records on a remote ASP.NET site by writing raw HTTP requests over
 * sockets and scraping the GBK-decoded HTML replies. A vehicle query runs getwfinfo, which posts
 * the search form and follows the Location redirect into getwfinfo2. That page is parsed by wfdo,
 * which may page on through getpagewfinfo and back into wfdo. A driver query runs getdriverinfo,
 * then getdriverwfinfo and driverwfread. Results come back through shared state: parsed rows are
 * appended to bswfs or driverwfs, and failures set state 8 with a message on the vehicle or driver
 * object, while post and loadRemoteImage are standalone helpers built on the Apache HttpClient.
 */
package com.landerex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class http
{
	// The query site's address, read once; runs and tests point it at the stand-in site.
	static final String host = System.getProperty("xjwz.host", "124.117.209.131");
	static final int port = Integer.getInteger("xjwz.port", 8088);
	/**
	 * Vehicle whose query is in progress; getwfinfo and getwfinfo2 replace it with their argument,
	 * and wfdo and getpagewfinfo read and update it, so one paged query must stay on the same
	 * instance.
	 */
	private vehicle vehicle;
	/**
	 * Set by getdriverinfo and read by getdriverwfinfo for its cookie and for error reporting, so
	 * getdriverwfinfo must not run on an instance before getdriverinfo has.
	 */
	private driver currentDriver;
	private int xh=0;
	public http()
	{
		vehicle = new vehicle();
	}

	public String updateDataTime="";
	/**
	 * Sends str as a UTF-8 body to strUrl and returns the reply lines joined with their line
	 * breaks removed. Any exception, including a 20-second connect or read timeout, yields the
	 * empty string, so an empty reply and a failure look the same to the caller. Each call builds
	 * its own client.
	 */
	public String post(String strUrl,String str)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			HttpPost httppost = new HttpPost(strUrl);
			httppost.setEntity(new StringEntity(str, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			//设置连接时间和读取时间
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);     
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(instream));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				Log.d("test1",line);
				sb.append(line);
			}
			httpclient.getConnectionManager().shutdown();

		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

		return sb.toString();
	}
	
	
	
	/**
	 * Fetches v.imageUrl with v's Referer and Cookie headers and decodes the bytes into a Bitmap.
	 * The body is read only when the server states a Content-Length; when getContentLength reports
	 * -1, null is returned, as it is on any exception or when BitmapFactory cannot decode the
	 * bytes.
	 */
	public Bitmap loadRemoteImage(vehicle v)
	{
		Bitmap ret=null;
		try
		{
			HttpGet httpget = new HttpGet(v.imageUrl);
			
			httpget.setHeader("Referer",v.Referer);
			httpget.setHeader("Cookie", v.cookie);

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			int totallength = (int)entity.getContentLength();
			Log.d("test1","返回大小"+ totallength);
			
			if (totallength != -1)
			{
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				byte[] bytesbuffer = new byte[1024];
				int length =0;
				// read returns -1 at end of stream, which ends the loop; the stated length is only
				// logged and does not size the buffer.
				while ((length = instream.read(bytesbuffer)) > 0)
				{
					received.write(bytesbuffer, 0, length);
				}
				byte[] contents = received.toByteArray();
				ret= BitmapFactory.decodeByteArray(contents, 0,
						contents.length);
			}
			
			
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}	
		return ret;
	}
	
	
	/**
	 * wfdo appends parsed rows to bswfs; nothing in this class clears either list, so rows from
	 * several queries on one instance accumulate.
	 */
	List<wfinfo> bswfs = new ArrayList<wfinfo>();
	List<wfinfo> wdwfs = new ArrayList<wfinfo>();
	
	/**
	 * Posts the vehicle search form and reacts to the first recognised line of the reply. A
	 * Location header means success and hands over to getwfinfo2, and each known alert sets state
	 * 8 with its message. If the stream ends, or the footer text arrives with no marker before it,
	 * the method returns and leaves v's state as it was.
	 */
	public void getwfinfo(vehicle v)
	{
		vehicle=v;
		StringBuilder sb = new StringBuilder();
		// Form body taken from the search page, with bracketed placeholders substituted below; the
		// __VIEWSTATE and __EVENTVALIDATION values are replayed unchanged with every query.
		String ref="__VIEWSTATE=%2FwEPDwULLTEyOTg4MzE1MDkPZBYCZg9kFggCAw8PFgIeBFRleHQFVCAgPGRpdiBjbGFzcz0idG9waGVhZHJpZ2h0emMiPjxhIGhyZWY9Ii9XZWJWZWgvVXNlckxvZ2luLmFzcHgiPuivt%2BeZu%2BW9lSA8L2E%2BfDwvZGl2PmRkAgUPZBYCAgEPZBYEAgMPEA8WBh4NRGF0YVRleHRGaWVsZAUEZG1zbR4ORGF0YVZhbHVlRmllbGQFA2Rteh4LXyFEYXRhQm91bmRnZBAVFwAPMDE65aSn5Z6L5rG96L2mDzAyOuWwj%2BWei%2Baxvei9pg8wMzrkvb%2Fppobmsb3ovaYPMDQ66aKG6aaG5rG96L2mDzA1OuWig%2BWkluaxvei9pg8wNjrlpJbnsY3msb3ovaYSMDc65pmu6YCa5pGp5omY6L2mEjA4Oui9u%2BS%2Bv%2BaRqeaJmOi9phIwOTrkvb%2FppobmkanmiZjovaYSMTA66aKG6aaG5pGp5omY6L2mEjExOuWig%2BWkluaRqeaJmOi9phIxMjrlpJbnsY3mkanmiZjovaYMMTM65L2O6YCf6L2mDDE0OuaLluaLieacugkxNTrmjILovaYPMTY65pWZ57uD5rG96L2mEjE3OuaVmee7g%2BaRqeaJmOi9phUyMDrkuLTml7blhaXlooPmsb3ovaYYMjE65Li05pe25YWl5aKD5pGp5omY6L2mEjIyOuS4tOaXtuihjOmptui9pg8yMzrorabnlKjmsb3ovaYPMjQ66K2m55So5pGp5omYFRcAAjAxAjAyAjAzAjA0AjA1AjA2AjA3AjA4AjA5AjEwAjExAjEyAjEzAjE0AjE1AjE2AjE3AjIwAjIxAjIyAjIzAjI0FCsDF2dnZ2dnZ2dnZ2dnZ2dnZ2dnZ2dnZ2dnZGQCBQ8QDxYGHwEFA2Rteh8CBQNkbXofA2dkEBUgAAPol48D5bedA%2BmEggPnlJgD6LWjA%2Bi0tQPmoYID6buRA%2BayqgPlkIkD5YaAA%2Ba0pQPmmYsD5LqsA%2Bi%2BvQPpsoED6JKZA%2BmXvQPlroED6Z2SA%2BeQvAPpmZUD6IuPA%2BealgPmuZgD5pawA%2Ba4nQPosasD57KkA%2BS6kQPmtZkVIAAD6JePA%2BW3nQPphIID55SYA%2Bi1owPotLUD5qGCA%2Bm7kQPmsqoD5ZCJA%2BWGgAPmtKUD5pmLA%2BS6rAPovr0D6bKBA%2BiSmQPpl70D5a6BA%2BmdkgPnkLwD6ZmVA%2BiLjwPnmpYD5rmYA%2BaWsAPmuJ0D6LGrA%2BeypAPkupED5rWZFCsDIGdnZ2dnZ2dnZ2dnZ2dnZ2dnZ2dnZ2dnZ2dnZ2dnZ2dnZGQCBw8PFgIfAAUDMTU5ZGQCCQ8PFgIfAAUHMjIwNDE1N2RkZCFydh3%2FvoyAyFhK5lfbIMrPxMuJqWDOClqdw56bChE4&__EVENTVALIDATION=%2FwEWPAKurc%2BBDQLb36mWDALLsM97Asuwy3sCy7D3ewLLsPN7Asuw%2F3sCy7D7ewLLsOd7Asuwo3gCy7CveALUsMN7AtSwz3sC1LDLewLUsPd7AtSw83sC1LD%2FewLUsPt7AtSw53sC1bDDewLVsM97AtWwy3sC1bD3ewLVsPN7AoO1%2FukKAuLR1ocGAvDh1YcGAp341ocGAruw1YcGAr7A1ocGAojA1ocGAt2K1YcGAuzv1ocGAoWD1YcGAqTy1YcGAqP51YcGAviB1YcGAuae1YcGAofP1YcGApDN1ocGApzj1ocGArTT1ocGAtDx1ocGApzV1YcGAu381ocGApey1YcGAuj%2B1ocGAuLH1ocGAqm%2F1YcGAvuO1YcGApOR1YcGArCO1YcGAsbC1ocGAv%2Bg1YcGAqzP1YcGAvSA1YcGArK2iY0DApeg%2FY8JApPezIwIAoCGkukGBZI%2FhtvMmqkYKYL8UzTcP3IiJukpj9BPJLnJphxXdN8%3D&ctl00%24Content%24ddlHpzl=[HPZL]&ctl00%24Content%24ddlProvince=[SF]&ctl00%24Content%24txtHphm=[HPHM]&ctl00%24Content%24txtClsbdh=[ENG]&ctl00%24Content%24txtYzm=[YZM]&ctl00%24Content%24btnOK=%CC%E1++%BD%BB";

		String sf="";
		try
		{
			// Only the first character of v.sf goes into the province field, URL-encoded in GBK to
			// match the charset the replies are read in; if GBK were unsupported the field would
			// be sent empty.
			sf = URLEncoder.encode(v.sf.substring(0,1), "GBK");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		
		ref=ref.replace("[SF]", sf);
		ref=ref.replace("[HPZL]", v.hpzl);
		// The plate field is the second character of v.sf followed by v.hphm, and the engine field
		// drops the first two characters of v.engine: with sf "XY", hphm "123" and engine "AB4567"
		// the fields become Y123 and 4567. v.sf needs at least two characters and v.engine at
		// least two, or substring throws before any request is sent.
		ref=ref.replace("[HPHM]", v.sf.substring(1, 2)+v.hphm);
		ref=ref.replace("[ENG]", v.engine.substring(2));
		ref=ref.replace("[YZM]", v.yzm);
		try
		{
			// A raw socket carries the hand-built request; the 20-second read timeout turns a
			// silent server into an exception handled by the catch below.
			Socket s = new Socket(host, port);
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true); 

			sb.append("POST /WebVeh/WfQuery/JdcWfQuery/Search.aspx HTTP/1.1\r\n");
			// Host, Origin and Referer are fixed literals and do not follow the xjwz.host and
			// xjwz.port properties.
			sb.append("Host: 124.117.209.131:8088\r\n");
			sb.append("Connection: keep-alive\r\n");
			// Content-Length counts the characters of ref, which equals its byte count only while
			// every substituted value is plain ASCII, since the encoded template itself is ASCII.
			sb.append("Content-Length: "+ref.length()+"\r\n");
			sb.append("Cache-Control: max-age=0\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("Origin: http://124.117.209.131:8088\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://124.117.209.131:8088/WebVeh/WfQuery/JdcWfQuery/Search.aspx\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			// The double CRLF here ends the headers; the form body follows directly.
			sb.append("Cookie: "+v.cookie+"\r\n\r\n");
			sb.append(ref);
			new system().p(sb.toString());
			// The PrintWriter was built with autoflush, so println sends the request at once; the
			// reply is then read as GBK text.
			output.println(sb.toString()); 
			BufferedReader input = new BufferedReader(
					new InputStreamReader(s.getInputStream(), "GBK"));
			// Headers and body are scanned line by line, and the first matching marker decides the
			// outcome. The alert texts must match the server's wording exactly, or the loop runs on
			// until the stream ends or a read waits 20 seconds, which fails the query.
			for (;;)
			{
				String tmpstr = input.readLine();
				if (tmpstr == null)
					return;
				new system().p(tmpstr);
				if (tmpstr.indexOf("alert(\"车辆识别代号有误\")")>-1)
				{
					input.close();
					s.close();
					vehicle.state=8;
					vehicle.info="车辆识别代号有误";
					return;
				}
				// Matches anywhere in the line; the redirect target is everything after the nine
				// characters of "Location:", stored on the shared vehicle before getwfinfo2
				// fetches it.
				if (tmpstr.indexOf("Location:") > -1)
				{
					vehicle.detailurl=tmpstr.substring(9);
					getwfinfo2(vehicle);
					return ;
				}
				if (tmpstr.indexOf("alert(\"提取信息失败")>-1)
				{
					vehicle.state=8;
					vehicle.info="提取信息失败，请稍候再查询。";
					return;
				}
				
				if (tmpstr.indexOf("alert(\"验证码不正确\")") > -1)
				{
					vehicle.state=8;
					vehicle.info="验证码不正确,请重新输入。";
					return;
				}
				if (tmpstr.indexOf("alert(\"车辆信息不存在") > -1)
				{
					vehicle.state=8;
					vehicle.info="车辆信息不存在,请核对输入的车辆信息.";
					return;
				}
				if (tmpstr.indexOf("alert(\"未查询到违法信息") > -1)
				{
					vehicle.state=8;
					vehicle.info="恭喜您:未查询到违法信息.";
					return;
				}
				// The footer text ends a page that carried none of the markers above, so the query
				// stops with no state change.
				if (tmpstr.indexOf("版权所有") > -1)
				{
					return;
				}
				
				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Every connection or read failure, including a timeout, ends in state 8 with a
			// generic message, the same state the server alerts produce.
			vehicle.state=8;
			vehicle.info="连接服务器出现错误，请稍候再试。。。";
		}
	}
	
	/**
	 * Driver counterpart of getwfinfo: posts the driver search form, whose ID-type field is fixed
	 * to A, and on a redirect hands the target path to getdriverwfinfo; known alerts set state 8
	 * with a message on d.
	 */
	public void getdriverinfo(driver d)
	{
		currentDriver=d;
		StringBuilder sb = new StringBuilder();
		String ref="__VIEWSTATE=%2FwEPDwUKMTgyMjI2NzkxNQ9kFgJmD2QWCAIDDw8WAh4EVGV4dAVUICA8ZGl2IGNsYXNzPSJ0b3BoZWFkcmlnaHR6YyI%2BPGEgaHJlZj0iL1dlYlZlaC9Vc2VyTG9naW4uYXNweCI%2B6K%2B355m75b2VIDwvYT58PC9kaXY%2BZGQCBQ9kFgICAQ9kFgICAw8QDxYGHg1EYXRhVGV4dEZpZWxkBQRkbXNtHg5EYXRhVmFsdWVGaWVsZAUDZG16HgtfIURhdGFCb3VuZGdkEBUJEUE65bGF5rCR6Lqr5Lu96K%2BBC0M65Yab5a6Y6K%2BBC0Q65aOr5YW16K%2BBFEU65Yab5a6Y56a76YCA5LyR6K%2BBGkY65aKD5aSW5Lq65ZGY6Lqr5Lu96K%2BB5piOGkc65aSW5Lqk5Lq65ZGY6Lqr5Lu96K%2BB5piOEUg65bGF5rCR5oi35Y%2Bj57C%2FFEs65bGF5L2P5pqC5L2P6K%2BB5piOF0065Li05pe25bGF5rCR6Lqr5Lu96K%2BBFQkBQQFDAUQBRQFGAUcBSAFLAU0UKwMJZ2dnZ2dnZ2dnZGQCBw8PFgIfAAUDMTc4ZGQCCQ8PFgIfAAUHMjIwNDMxMmRkZJKzPAX%2BC5lkcjIq%2FoFaH51znZjBf1V9yFKvkX7AtHLe&__EVENTVALIDATION=%2FwEWDgL%2FleTuCQKa2qigDAKY2qigDAKZ2qigDAKe2qigDAKf2qigDAKc2qigDAKt2qigDAKg2qigDAKm2qigDAL%2F1rPDAQLkuZbLCgKT3syMCALxuuv7Dg3%2BziGqo7%2BEhbF8xAJOEtDbPg5LiIBziCFn%2FKlLRZFV&ctl00%24Content%24ddlSfzmzl=A&ctl00%24Content%24txtSfzmhm=[JSZH]&ctl00%24Content%24txtDabh=[DABH]&ctl00%24Content%24txtYzm=[YZM]&ctl00%24Content%24btnSubmit=%CC%E1++%BD%BB";

		String xm="";
		try
		{
			xm = URLEncoder.encode(d.name, "GBK");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		ref=ref.replace("[XM]", xm);
		ref=ref.replace("[JSZH]", d.jszh);	
		// The archive-number field drops the first six characters of d.dabh, so d.dabh needs at
		// least six; a 12-character value sends its last six.
		ref=ref.replace("[DABH]", d.dabh.substring(6));	
		ref=ref.replace("[YZM]", d.yzm);	
		try
		{
			Socket s = new Socket(host, port);
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true); 

			sb.append("POST /WebVeh/WfQuery/JsrWfQuery/Search.aspx HTTP/1.1\r\n");
			sb.append("Host: 124.117.209.131:8088\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: "+ref.length()+"\r\n");
			sb.append("Cache-Control: max-age=0\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("Origin: http://124.117.209.131:8088\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://124.117.209.131:8088/WebVeh/WfQuery/JsrWfQuery/Search.aspx\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+d.cookie+"\r\n\r\n");
			sb.append(ref);
			new system().p(sb.toString());
			output.println(sb.toString()); 
			BufferedReader input = new BufferedReader(
					new InputStreamReader(s.getInputStream(), "GBK"));
			for (;;)
			{
				String tmpstr = input.readLine();
				if (tmpstr == null)
					return;
				new system().p(tmpstr);
				// Unlike the vehicle flow, the redirect header must start the line; substring(9)
				// drops "Location:" and keeps whatever follows it.
				if (tmpstr.indexOf("Location")==0)
				{
					getdriverwfinfo(tmpstr.substring(9));
					return ;
				}
				if (tmpstr.indexOf("alert(\"驾驶人信息不存在\"")>-1)
				{
					d.state=8;
					d.info="驾驶人信息不存在,请确定输入信息的正确性。重新查询。";
					return;
				}
				if (tmpstr.indexOf("alert(\"验证码不正确\")") > -1)
				{
					d.state=8;
					d.info="验证码不正确,请重新输入。";
					return;
				}
				if (tmpstr.indexOf("alert(\"档案编号有误\"") > -1)
				{
					d.state=8;
					d.info="档案编号有误.请确定输入信息的正确性。重新查询。";
					return;
				}	
				if (tmpstr.indexOf("alert(\"未查询到违法信息") > -1)
				{
					d.state=8;
					d.info="恭喜您:未查询到违法信息.";
					return;
				}
				if (tmpstr.indexOf("版权所有") > -1)
				{
					return;
				}
				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			d.state=8;
			d.info="连接服务器出现错误，请稍候再试。。。";
		}		
		
	}
	
	/**
	 * Rows parsed by driverwfread; like bswfs, nothing here clears it between queries.
	 */
	List<driverwfinfo> driverwfs = new ArrayList<driverwfinfo>();
	/**
	 * Fetches the driver results page at url with the current driver's cookie, joins its lines
	 * with no separators until the stream ends or the footer text appears, and passes that text to
	 * driverwfread.
	 */
	public void getdriverwfinfo(String url)
	{
		StringBuilder sb = new StringBuilder();
		StringBuilder sbread = new StringBuilder();
		try
		{
			Socket s = new Socket(host, port);
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true); 

			sb.append("GET "+url+" HTTP/1.1\r\n");
			sb.append("Host: 124.117.209.131:8088\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: 0\r\n");
			sb.append("Cache-Control: max-age=0\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://124.117.209.131:8088/WebVeh/WfQuery/JsrWfQuery/Search.aspx\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+currentDriver.cookie+"\r\n\r\n");
			new system().p(sb.toString());
			output.println(sb.toString()); 
			BufferedReader input = new BufferedReader(
					new InputStreamReader(s.getInputStream(), "GBK"));
			for (;;)
			{
				String tmpstr = input.readLine();
				if (tmpstr == null)
					break;
				new system().p(tmpstr);
				// The footer line itself is not appended, so parsing sees only the content above
				// it.
				if (tmpstr.indexOf("版权所有") > -1)
				{
					input.close();
					s.close();
					break;
				}
				sbread.append(tmpstr);
			}
			s.close();
			driverwfread(sbread.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			currentDriver.state=8;
			currentDriver.info="连接服务器出现错误，请稍候再试。。。";
		}			
	}
	/**
	 * Splits the page into result tables by their opening tag, flattens each with getSimpleStrd,
	 * and cuts out the td cells; only tables with exactly eight cells become records.
	 */
	public void driverwfread(String tmpstr)
	{
		int noid=0;
		List<String> vehiclelist=new str().getArrayStr(tmpstr,"<table width=\"100%\" height=\"31\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"wfzx_"  ,"</table>");
		for(int i=0;i<vehiclelist.size();i++)
		{
			String vehicleinfo=new str().getSimpleStrd(vehiclelist.get(i));
			List<String> wftds=new str().getArrayStr(vehicleinfo,"<td>"  ,"</td>");	
			for(int a=0;a<wftds.size();a++)
			{
				new system().p(a+":"+wftds.get(a));	
			}
			if (wftds.size()==8)
			{
				driverwfinfo di= new driverwfinfo();
				StringBuilder sb = new StringBuilder();
				// Cells are written in the order 2, 3, 4, 6, 5, 0, 1, each followed by <#>, and
				// cell 7 is dropped: cells c0 to c7 give c2<#>c3<#>c4<#>c6<#>c5<#>c0<#>c1<#>.
				// setvalue's result decides whether the record is kept.
				sb.append(wftds.get(2).trim()+"<#>");
				sb.append(wftds.get(3).trim()+"<#>");
				sb.append(wftds.get(4).trim()+"<#>");
				sb.append(wftds.get(6).trim()+"<#>");
				sb.append(wftds.get(5).trim()+"<#>");
				sb.append(wftds.get(0).trim()+"<#>");
				sb.append(wftds.get(1).trim()+"<#>");

				if (di.setvalue(sb.toString()))
				{
					driverwfs.add(di);
					noid++;
				}
			}
		}		
		
	}
	
	public List<wfinfo> getwdwfs()
	{
		return this.wdwfs;
	}
	/**
	 * Returns the list field itself, so the caller also sees rows that later queries on this
	 * instance append.
	 */
	public List<wfinfo> getbswfs()
	{
		return this.bswfs;
	}	
	public vehicle getvehicle()
	{
		return vehicle;
	}
	List<NameValuePair> nvpsref = new ArrayList<NameValuePair>();
	/**
	 * Parses one vehicle results page: saves its __VIEWSTATE on the shared vehicle for the next
	 * paging post, then turns each results table into a wfinfo with the same cell order as
	 * driverwfread. Paging recurses through getpagewfinfo back into this method, so a query with
	 * many full pages nests one call per page.
	 */
	public void wfdo(String userStr)
	{
			int noid=0;
			// The value between the hidden field's value attribute and the closing tag is stored
			// raw; getpagewfinfo URL-encodes it before posting.
			vehicle.VIEWSTATE=new str().getStr(userStr,"id=\"__VIEWSTATE\" value=\"","\" />");
			
			new system().p(vehicle.VIEWSTATE);
		List<String> vehiclelist=new str().getArrayStr(userStr,"<table width=\"100%\" height=\"31\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" class=\"wfzx_"  ,"</table>");
		for(int i=0;i<vehiclelist.size();i++)
		{
			// Uses getSimpleStr here, not the getSimpleStrd used for driver pages.
			String vehicleinfo=new str().getSimpleStr(vehiclelist.get(i));
			List<String> wftds=new str().getArrayStr(vehicleinfo,"<td>"  ,"</td>");	

			// Eight or more cells pass here, while driverwfread needs exactly eight; cells after
			// index 6 are ignored.
			if (wftds.size()>7)
			{
				wfinfo di= new wfinfo();
				StringBuilder sb = new StringBuilder();
					sb.append(wftds.get(2).trim()+"<#>");
					sb.append(wftds.get(3).trim()+"<#>");
					sb.append(wftds.get(4).trim()+"<#>");
					sb.append(wftds.get(6).trim()+"<#>");
					sb.append(wftds.get(5).trim()+"<#>");
					sb.append(wftds.get(0).trim()+"<#>");
					sb.append(wftds.get(1).trim()+"<#>");

				new system().p(sb.toString());
				if (di.setvalue(sb.toString()))
				{
					bswfs.add(di);
					noid++;
				}
			}
		}		
	    // a full page holds five records; fetch the next page when the pager links to it
	    if (noid==5)
	    {
	    	// page is advanced before the check, so it names the page to request: after a full
	    	// page 1 it becomes 2 and the code looks for the pager link whose argument is 2. A
	    	// page with fewer than five accepted rows, or with no such link, ends the chain.
	    	vehicle.page++;
	    	new system().p("翻页信息:"+vehicle.page);
		 	if (userStr.indexOf("ctl00$Content$AspNetPager1','"+vehicle.page+"')")>-1)
			{
		 		getpagewfinfo();
			}		    
	    }
	    
	}
	/**
	 * Requests vehicle.page of the results by replaying an ASP.NET postback: the saved view state,
	 * with __EVENTTARGET set to the pager control and __EVENTARGUMENT to the page number, posted
	 * to Input.aspx plus the vehicle.key captured by getwfinfo2. wfdo must have stored VIEWSTATE
	 * and advanced page first.
	 */
	public void getpagewfinfo()
	{
		StringBuilder sb = new StringBuilder();
		StringBuilder sbread = new StringBuilder();
		String VIEWSTATE="";
		try
		{
			// If GBK were unsupported, the post would carry an empty view state.
			VIEWSTATE=URLEncoder.encode(vehicle.VIEWSTATE,"GBK");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		String ref="__VIEWSTATE="+VIEWSTATE+"&__EVENTTARGET=ctl00%24Content%24AspNetPager1&__EVENTARGUMENT="+vehicle.page+"";
		try
		{
			Socket s = new Socket(host, port);
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true); 

			sb.append("POST /WebVeh/WfQuery/JdcWfQuery/Input.aspx"+vehicle.key+" HTTP/1.1\r\n");
			sb.append("Host: 124.117.209.131:8088\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: "+ref.length()+"\r\n");
			sb.append("Cache-Control: max-age=0\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://124.117.209.131:8088/WebVeh/WfQuery/JdcWfQuery/Input.aspx"+vehicle.key+"\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Cookie: "+vehicle.cookie+"\r\n\r\n");
			sb.append(ref);
			new system().p(sb.toString());
			output.println(sb.toString()); 
			BufferedReader input = new BufferedReader(
					new InputStreamReader(s.getInputStream(), "GBK"));
			for (;;)
			{
				String tmpstr = input.readLine();
				if (tmpstr == null)
					break;
				new system().p(tmpstr);
				// Reading stops at the footer div or the footer text, neither of which is
				// appended, and the collected page goes back to wfdo.
				if (tmpstr.indexOf("<div class=\"footer\">")>-1)
				{
					input.close();
					s.close();
					break;
				}
				if (tmpstr.indexOf("版权所有") > -1)
				{
					input.close();
					s.close();
					break;
				}
				sbread.append(tmpstr);
			}
			wfdo(sbread.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			vehicle.state=8;
			vehicle.info="连接服务器出现错误，请稍候再试。。。";
		}	
	}
	/**
	 * Fetches the redirect target in v.detailurl with v's cookie, gathers the page text and passes
	 * it to wfdo. While reading it records the form's action suffix as vehicle.key, which
	 * getpagewfinfo needs for paging.
	 */
	public void getwfinfo2(vehicle v)
	{
		vehicle=v;
		StringBuilder sb = new StringBuilder();
		StringBuilder sbread = new StringBuilder();
		try
		{
			Socket s = new Socket(host, port);
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			PrintWriter output = new PrintWriter(out, true); 

			sb.append("GET "+v.detailurl+" HTTP/1.1\r\n");
			sb.append("Host: 124.117.209.131:8088\r\n");
			sb.append("Connection: keep-alive\r\n");
			sb.append("Content-Length: 0\r\n");
			sb.append("Cache-Control: max-age=0\r\n");
			sb.append("Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n");
			sb.append("User-Agent: Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22\r\n");
			sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
			sb.append("Referer: http://124.117.209.131:8088/WebVeh/WfQuery/JdcWfQuery/Search.aspx\r\n");
			sb.append("Accept-Encoding: gzip,deflate,sdch\r\n");
			sb.append("Accept-Language: zh-CN,zh;q=0.8\r\n");
			sb.append("Accept-Charset: GBK,utf-8;q=0.7,*;q=0.3\r\n");
			sb.append("Cookie: "+v.cookie+"\r\n\r\n");
			new system().p(sb.toString());
			output.println(sb.toString()); 
			BufferedReader input = new BufferedReader(
					new InputStreamReader(s.getInputStream(), "GBK"));
			for (;;)
			{
				String tmpstr = input.readLine();
				if (tmpstr == null)
					break;
				new system().p(tmpstr);
				if (tmpstr.indexOf("<div class=\"footer\">")>-1)
				{
					input.close();
					s.close();
					break;
				}
				if (tmpstr.indexOf("<form method=\"post\" action=\"Input.aspx")>-1)
				{
					// key is the text between action="Input.aspx and the next " id, for example a
					// query string such as ?a=1, so Input.aspx plus key rebuilds the form's
					// target.
					vehicle.key= new str().getStr(tmpstr,"<form method=\"post\" action=\"Input.aspx" ,"\" id");
				}
				// A failure alert ends the query with state 8 and skips parsing entirely.
				if (tmpstr.indexOf("alert(\"提取信息失败")>-1)
				{
					s.close();
					vehicle.state=8;
					vehicle.info="提取信息失败，请稍候再查询。";
					return;
				}				
				if (tmpstr.indexOf("版权所有") > -1)
				{
					input.close();
					s.close();
					break;
				}
				sbread.append(tmpstr);
			}
			// After a footer break the socket is already closed; closing it again has no effect,
			// and the text read so far is parsed by wfdo.
			s.close();
			wfdo(sbread.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			vehicle.state=8;
			vehicle.info="连接服务器出现错误，请稍候再试。。。";
		}		
	}
}
