/*
 * Wraps one SQLite database in static fields shared by every instance. The Context constructor
 * opens or creates xjwz.db and makes the r_driver and r_log tables. After that, any instance made
 * with the no-argument constructor reaches the same connection. The Context constructor must run
 * first, because until it does db and ctx are null.
 */
package com.landerex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

/**
 * The app's SQLite database. The first screen opens it with a context; every later
 * new database() uses the same database and context.
 */
public class database {

	private static SQLiteDatabase db = null;
	private static Context ctx = null;

	public database() {
	}

	public database(Context context) {
		// Keeping the application context rather than the caller's activity stops the static field
		// from holding on to a finished screen.
		ctx = context.getApplicationContext();
		db = ctx.openOrCreateDatabase("xjwz.db", Context.MODE_PRIVATE, null);
		// "if not exists" makes each reopen, such as every driverlist start, harmless, and
		// existing rows are kept.
		db.execSQL("create table if not exists r_driver(id integer primary key,name text,jszh text,dabh text)");
		db.execSQL("create table if not exists r_log(id integer primary key,bh text,name text,wfs integer,detail text,time text)");
	}

	public void exec(String sql) {
		db.execSQL(sql);
	}

	public void exec(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	public Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public void showmsg(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public void addfail() {
		// Writes a row to r_log with only detail and time filled in.
		new system().saveLog("查询失败");
	}
}
