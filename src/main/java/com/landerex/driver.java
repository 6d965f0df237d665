/*
 * Plain holder passed between the driver screens and queries; id starts empty and state and wfs
 * start at 0.
 */
package com.landerex;

/**
 * One driver: the r_driver row plus what a violation query fills in.
 */
public class driver {
	public String id = "";
	public String name;
	public String jszh;
	public String dabh;
	public String bh;
	public String yzm;
	public String cookie;
	public String info;
	public String detail;
	public int state = 0;
	public int wfs = 0;
}
