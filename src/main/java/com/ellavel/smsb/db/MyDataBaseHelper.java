/*
 * Keeps the app's local SQLite store of three tables: the home-screen icons, the saved
 * ("collected") items and the ids of items already read. Every query method shares the one db
 * field and, when it is null or closed, reopens it through the static mDBHelper, so getInstance()
 * must have run before any of them. update() and deleteByWhere() close that handle when they
 * finish, while the other methods leave it open. The next call then reopens it. Rows are written
 * with replace, so a row whose unique key matches an existing row takes that row's place.
 */
package com.ellavel.smsb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ellavel.smsb.R;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.constants.Main_Column_State;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.entity.Main_IconEntity;

import java.util.ArrayList;
import java.util.List;

public class MyDataBaseHelper extends SQLiteOpenHelper {

	public static final String DATABA_NAME = "smsb.db";
	public static final String TABLE_Main_NAME = "table_main_icon";
	public static final String TABLE_NAME_Collect = "table_collect";
	public static final String TABLE_NAME_READED = "table_readed";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * file. That upgrade drops the collect table.
	 */
	private static final int VERSION = 2;

	/**
	 * Built on the first getInstance() call from the application context. The query methods reopen
	 * through this field rather than through this, so it must be set before they run.
	 */
	private static MyDataBaseHelper mDBHelper;

	public static MyDataBaseHelper getInstance() {
		if (mDBHelper == null) {
			mDBHelper = new MyDataBaseHelper(ThisApplication.sInstance);
		}
		return mDBHelper;
	}

	/**
	 * 构造函数，创建一个数据库
	 * 
	 * @param context
	 */
	public MyDataBaseHelper(Context context) {
		// The null factory gives plain cursors. The file is only opened later, by
		// getReadableDatabase().
		super(context, DATABA_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 取 数据库操作 string[]数据。
		String[] sqlArray = ThisApplication.sInstance.getResources()
				.getStringArray(R.array.smsb_sql);
		// Runs each statement of the smsb_sql string-array resource in array order, so that
		// resource alone defines the tables.
		for (String sql : sqlArray) {
			db.execSQL(sql);
		}
	}

	/**
	 * Handle shared by every method below. open() and the lazy reopen checks set it; close(),
	 * update() and deleteByWhere() close it.
	 */
	private SQLiteDatabase db;

	public SQLiteDatabase open() {
		db = this.getReadableDatabase();
		return db;
	}

	public void close() {
		// Requires db to have been set by open() or by an earlier query; if it was never set, db
		// is still null here.
		db.close();
	}

	/**
	 * 更新数据库的时候使用这个方法：删除收藏表后重新执行建表语句
	 * 
	 * 需要说明的是，更新版本之后收藏表的数据会丢失
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_Collect);
		// onCreate runs every statement again, including the ones for the icon and read tables,
		// which still exist, so those statements must not fail when a table is already there.
		this.onCreate(db);
	}

	/**
	 * 删除指定表中的所有数据 很危险，一定留意啊
	 */
	public void deleteAll(String tableName) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		// A null where clause matches every row, so the whole table is emptied and the table
		// itself stays.
		db.delete(tableName, null, null);
	}

	public void update(String tableName, ContentValues cv, String where) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		db.update(tableName, cv, where, null);
		// Closes the shared handle, so the next method call goes through its reopen check.
		db.close();
	}

	public void deleteByWhere(String tableName, String where) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		db.delete(tableName, where, null);
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 查询首页表的数据条数
	 */
	public int selectMainAllSize() {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		// Only the row count is used, so the "id" ordering has no effect on the result.
		Cursor cur = db.query(TABLE_Main_NAME, null, null, null, null, null,
				"id");
		int i = 0;
		if (cur != null) {
			i = cur.getCount();
			cur.close();
		}
		return i;
	}

	/**
	 * 查询所有
	 */
	public List<Main_IconEntity> selectMainAll(String isfavorite) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		List<Main_IconEntity> data = new ArrayList<Main_IconEntity>();

		String sele = null;
		String[] col = null;
		// A null argument returns every row. A value such as "1" keeps only rows whose defaultShow
		// text equals it.
		if (isfavorite != null) {
			sele = "defaultShow = ?";
			col = new String[] { isfavorite };
		}
		Cursor cur = db.query(TABLE_Main_NAME, null, sele, col, null, null,
				"extra1");
		while (cur.moveToNext()) {
			Main_IconEntity entity = new Main_IconEntity();
			entity.id = cur.getString(cur.getColumnIndex("id"));
			entity.title = cur.getString(cur.getColumnIndex("title"));
			entity.icon_path = cur.getString(cur.getColumnIndex("icon_path"));
			entity.isfixed = cur.getString(cur.getColumnIndex("isfixed"));
			entity.sa = cur.getString(cur.getColumnIndex("sa"));
			entity.defaultShow = cur.getString(cur
					.getColumnIndex("defaultShow"));
			entity.extra1 = cur.getString(cur.getColumnIndex("extra1"));
			entity.extra2 = cur.getString(cur.getColumnIndex("extra2"));
			entity.extra3 = cur.getString(cur.getColumnIndex("extra3"));
			data.add(entity);
		}
		cur.close();
		return data;
	}

	/**
	 * 判断是否主页中
	 * 
	 * @param e
	 * @return
	 */
	public boolean isMainAdd(Main_IconEntity e) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return false;
		} else {
			// String.valueOf turns a null sa into the text "null", so such an entity matches only
			// a row stored with that text.
			Cursor cur = db.query(TABLE_Main_NAME, null, " sa = ?",
					new String[] { String.valueOf(e.sa) }, null, null, null);
			if (cur == null || cur.getCount() == 0) {
				if (cur != null) {
					cur.close();
				}
				return false;
			} else {
				// Copies id, defaultShow and extra1 from the stored row back into the caller's
				// entity. If several rows share the sa, the last one read wins.
				while (cur.moveToNext()) {
					e.id = cur.getString(cur.getColumnIndex("id"));
					e.defaultShow = cur.getString(cur
							.getColumnIndex("defaultShow"));
					e.extra1 = cur.getString(cur.getColumnIndex("extra1"));
				}
				cur.close();
				return true;
			}
		}
	}

	/**
	 * 主页 添加或删除
	 * 
	 * @param e
	 * @param state
	 * @return
	 */
	public boolean changeMainIcon(Main_IconEntity e, Main_Column_State state) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// An empty id leaves the column out, so the inserted row gets the table's own default for
		// id.
		if (!TextUtils.isEmpty(e.id)) {
			values.put("id", e.id);
		}
		values.put("icon_path", e.icon_path);
		values.put("title", e.title);
		values.put("sa", e.sa);
		values.put("isfixed", e.isfixed);
		// Empty extras are left out. Because replace deletes the matching row and inserts a new
		// one, a left-out column takes its default value and does not keep the old value.
		if (!TextUtils.isEmpty(e.extra1)) {
			values.put("extra1", e.extra1);
		}
		if (!TextUtils.isEmpty(e.extra2)) {
			values.put("extra2", e.extra2);
		}
		if (!TextUtils.isEmpty(e.extra3)) {
			values.put("extra3", e.extra3);
		}

		// Any other state, including null, leaves defaultShow out, so the new row gets the column
		// default.
		if (state == Main_Column_State.DELETE) {
			// defaultShow：DELETE为2，SHOW为1，HIDE为0
			values.put("defaultShow", "2");
		} else if (state == Main_Column_State.SHOW) {
			values.put("defaultShow", "1");
		} else if (state == Main_Column_State.HIDE) {
			values.put("defaultShow", "0");
		}
		// replace returns -1 when the insert fails, and this maps that to false.
		long i = db.replace(TABLE_Main_NAME, null, values);
		return (i != -1L);
	}

	// //////////////////收藏////////////////////////////////////////////////////

	/**
	 * 判断是否已收藏
	 * 
	 * @param c_id
	 * @return
	 */
	public boolean isCollected(String c_id) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return false;
		} else {
			Cursor cur = db.query(TABLE_NAME_Collect, null, " c_id = ?",
					new String[] { String.valueOf(c_id) }, null, null, null);
			// Any matching row counts as collected. The cursor is closed on both paths.
			if (cur == null || cur.getCount() == 0) {
				if (cur != null) {
					cur.close();
				}
				return false;
			} else {
				cur.close();
				return true;
			}
		}
	}

	/**
	 * 添加收藏
	 */
	public boolean setFaved(DataEntity obj) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// The item's id is stored under c_id, which isCollected and getFavList look up.
		values.put("c_id", obj.id);
		values.put("sa", obj.sa);
		values.put("icon", obj.icon);
		values.put("title", obj.title);
		values.put("des", obj.des);
		values.put("timestamp", obj.timestamp);
		values.put("adddate", obj.adddate);
		values.put("quote", obj.quote);
		
		values.put("extra_1", obj.extra_1);
		values.put("extra_2", obj.extra_2);
		values.put("extra_3", obj.extra_3);
		values.put("extra_4", obj.extra_4);
		values.put("extra_5", obj.extra_5);
		values.put("extra_6", obj.extra_6);
		values.put("extra_7", obj.extra_7);
		// Saving the same item again rewrites its row when c_id is a unique key in the table
		// definition.
		long i = db.replace(TABLE_NAME_Collect, null, values);
		return (i != -1L);
	}
	
	public List<DataEntity> getFavList(){
		List<DataEntity> list = new ArrayList<DataEntity>();
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return list;
		}
		Cursor collCur = db
				.rawQuery("select * from table_collect order by adddate", null);
		if (collCur != null) {
			while (collCur.moveToNext()) {
				DataEntity obj = new DataEntity();
				// c_id is mapped back to the entity's id, mirroring setFaved.
				obj.id = collCur
						.getString(collCur.getColumnIndex("c_id"));
				obj.sa = collCur.getString(collCur.getColumnIndex("sa"));
				obj.icon = collCur.getString(collCur
						.getColumnIndex("icon"));
				obj.title = collCur.getString(collCur
						.getColumnIndex("title"));
				obj.des = collCur.getString(collCur.getColumnIndex("des"));
				obj.timestamp = collCur.getString(collCur
						.getColumnIndex("timestamp"));
				obj.adddate = collCur.getString(collCur
						.getColumnIndex("adddate"));
				obj.quote = collCur.getString(collCur.getColumnIndex("quote"));
				obj.extra_1 = collCur.getString(collCur.getColumnIndex("extra_1"));
				obj.extra_2 = collCur.getString(collCur.getColumnIndex("extra_2"));
				obj.extra_3 = collCur.getString(collCur.getColumnIndex("extra_3"));
				obj.extra_4 = collCur.getString(collCur.getColumnIndex("extra_4"));
				obj.extra_5 = collCur.getString(collCur.getColumnIndex("extra_5"));
				obj.extra_6 = collCur.getString(collCur.getColumnIndex("extra_6"));
				obj.extra_7 = collCur.getString(collCur.getColumnIndex("extra_7"));
				list.add(obj);
			}
			collCur.close();
		}
		return list;
	}

	public void exeSql(String sql) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return;
		}
		// Runs the given statement as is, with no bound arguments, on the same shared handle.
		db.execSQL(sql);
	}

	public boolean getReaded(String aid) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return false;
		}
		boolean isReaded = false;
		String sql = "select * from " + TABLE_NAME_READED + " where a_id = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(aid) });
		if (c != null) {
			// Any row with this a_id means the item has been read.
			if (c.getCount() > 0) {
				isReaded = true;
			}
			c.close();
		}
		return isReaded;
	}

	public boolean setReaded(String aid) {
		if (db == null || !db.isOpen()) {
			db = mDBHelper.getReadableDatabase();
		}
		if (db == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("a_id", aid);
		// Stores only a_id. A repeat call returns true and changes nothing that is visible here.
		long i = db.replace(TABLE_NAME_READED, null, values);
		return (i != -1L);
	}

	/**
	 * Synchronized, so two threads opening the file at once do so one after the other.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
}
