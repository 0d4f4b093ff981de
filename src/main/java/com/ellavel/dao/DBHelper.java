/*
 * Single SQLite helper over one cache table, opened on the application instance. List pages are
 * written by insert and read back by getJson under the same n_mark key, and delete removes rows.
 * The database file and table are created lazily on the first getWritableDatabase or
 * getReadableDatabase call.
 */
package com.ellavel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.smsb.application.ThisApplication;

/**
 * 列表缓存：listinfo表按n_mark(列表id+页码)存每页的json，listtype为列表id
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper dbHelper;

	/**
	 * Synchronized so that two threads asking first at the same moment cannot create two helpers;
	 * ThisApplication.sInstance must be set before the first call.
	 */
	public static synchronized DBHelper getDBHelper() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(ThisApplication.sInstance);
		}
		return dbHelper;
	}

	private DBHelper(Context context) {
		super(context, "listcache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS listinfo (n_mark TEXT PRIMARY KEY, json TEXT, listtype TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 同一n_mark再存时覆盖原来的 */
	public void insert(String n_mark, String json, String listtype) {
		ContentValues values = new ContentValues();
		values.put("n_mark", n_mark);
		values.put("json", json);
		values.put("listtype", listtype);
		// replace() issues INSERT OR REPLACE, so the primary key on n_mark turns a second save
		// into an overwrite rather than a conflict.
		getWritableDatabase().replace("listinfo", null, values);
	}

	/**
	 * Takes the table name itself; a null where clause deletes every row of that table.
	 */
	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/** 取n_mark缓存的json，没有时返回null */
	public String getJson(String n_mark) {
		Cursor cur = getReadableDatabase().query("listinfo", new String[] { "json" }, "n_mark = ?",
				new String[] { n_mark }, null, null, null);
		String json = null;
		// n_mark is the primary key, so at most one row can match.
		if (cur.moveToFirst()) {
			json = cur.getString(0);
		}
		cur.close();
		return json;
	}
}
