/*
 * Static helpers: the network check delegates to Util, and both toast forms end up on the main
 * thread through a Handler bound to the main looper.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.application.ThisApplication;

public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		return Util.isNetworkAvailable(context);
	}

	public static void showToast(int resId) {
		// Resolves the string through the application instance, so ThisApplication.onCreate must
		// already have run.
		showToast(ThisApplication.sInstance.getString(resId));
	}

	/** 任意线程均可调用，提示在主线程显示 */
	public static void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ThisApplication.sInstance, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
