/*
 * Holds one violation's seven text fields as public strings; setvalue fills all of them at once
 * from one delimited line.
 */
package com.landerex;

/**
 * One violation record.
 */
public class wfinfo {
	public String wfsj;
	public String wfdz;
	public String wfxw;
	public String wfjf;
	public String fkje;
	public String hphm;
	public String hpzl;

	/**
	 * Takes the seven values joined by "<#>" in the order wfsj, wfdz, wfxw, wfjf, fkje, hphm,
	 * hpzl. Anything else is refused and nothing is kept.
	 */
	public boolean setvalue(String s) {
		// split drops trailing empty strings, so a line whose hpzl is empty gives six parts and is
		// refused, with no field changed.
		String[] v = s.split("<#>");
		if (v.length != 7) {
			return false;
		}
		wfsj = v[0];
		wfdz = v[1];
		wfxw = v[2];
		wfjf = v[3];
		fkje = v[4];
		hphm = v[5];
		hpzl = v[6];
		return true;
	}
}
