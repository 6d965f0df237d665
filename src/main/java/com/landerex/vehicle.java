/*
 * Mutable holder for one vehicle query. key starts empty, state at 0 and page at 1; the other
 * strings stay null until a caller sets them.
 */
package com.landerex;

/**
 * One vehicle query: what the form sends and what the site answers. page counts the result pages
 * read so far, so it starts at 1.
 */
public class vehicle {
	public String sf;
	public String hpzl;
	public String hphm;
	public String engine;
	public String yzm;
	public String cookie;
	public String info;
	public String detailurl;
	public String key = "";
	public String VIEWSTATE;
	public String imageUrl;
	public String Referer;
	public int state = 0;
	public int page = 1;
}
