/*
 * String helpers for cutting values out of page HTML between literal start and end markers, and
 * for reducing markup to bare tags.
 */
package com.landerex;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts pieces out of the site's HTML.
 */
public class str {

	/**
	 * The text after the first start up to the next end, or "" when either is missing.
	 */
	public String getStr(String s, String start, String end) {
		int b = s.indexOf(start);
		if (b < 0) {
			return "";
		}
		// b moves past the marker so it is left out of the result: getStr("a[x]b", "[", "]")
		// returns "x".
		b += start.length();
		int e = s.indexOf(end, b);
		if (e < 0) {
			return "";
		}
		return s.substring(b, e);
	}

	/**
	 * Every piece between start and the next end, in order.
	 */
	public List<String> getArrayStr(String s, String start, String end) {
		List<String> list = new ArrayList<String>();
		int b = s.indexOf(start);
		while (b > -1) {
			b += start.length();
			int e = s.indexOf(end, b);
			if (e < 0) {
				break;
			}
			list.add(s.substring(b, e));
			// The next search starts after the end marker, so pieces never overlap. A start with
			// no end after it stops the loop, and that trailing piece is dropped.
			b = s.indexOf(start, e + end.length());
		}
		return list;
	}

	/**
	 * Strips the attributes from every tag: <td class="a"> becomes <td>.
	 */
	public String getSimpleStr(String s) {
		// Only opening tags match, because \w must follow the <; closing tags such as </td> stay
		// as they are.
		return s.replaceAll("<(\\w+)[^>]*>", "<$1>");
	}

	/**
	 * As getSimpleStr, and drops every tag but table, tr and td.
	 */
	public String getSimpleStrd(String s) {
		// The lookahead keeps <table>, <tr>, <td> and their closing tags and removes every other
		// tag. Since attributes are stripped first, "<div><td class=a>x</td></div>" becomes
		// "<td>x</td>".
		return getSimpleStr(s).replaceAll("<(?!/?(table|tr|td)>)[^>]*>", "");
	}
}
