/*
 * Static wrapper over one private preferences file named after the package; init must run first
 * because every call uses sp, and each setter commits synchronously.
 */
package com.ellavel.libary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，应用启动时先调用init
 */
public class PerfHelper {
	/** BaseActivity保存的屏幕宽度 */
	public static final String P_PHONE_W = "p_width";
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences(context.getPackageName() + "_perf",
				Context.MODE_PRIVATE);
	}

	public static void setInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static String getStringData(String key) {
		// Missing keys read as an empty string, false or 0, so a stored 0 or false cannot be told
		// apart from an absent key.
		return sp.getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return sp.getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return sp.getInt(key, 0);
	}
}
