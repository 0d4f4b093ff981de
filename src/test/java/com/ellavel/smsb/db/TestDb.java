package com.ellavel.smsb.db;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests of one run, and each test has a new application:
 * the cached helper is dropped so that it opens this test's database.
 */
public class TestDb {
	public static MyDataBaseHelper fresh() {
		try {
			Field f = MyDataBaseHelper.class.getDeclaredField("mDBHelper");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return MyDataBaseHelper.getInstance();
	}
}
