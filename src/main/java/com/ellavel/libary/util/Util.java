/*
 * Static helpers shared by the app: cache paths set once by initPath, one shared progress dialog,
 * activity transitions, keyboard hiding and HTTP. The HTTP calls are layered: commonHttpGet and
 * commonHttpPost catch failures and return an empty string, while formBody builds the UTF-8 form
 * body and httpRequest makes the call and throws on error.
 */
package com.ellavel.libary.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Util {
	/** 缓存根目录(以/结尾) */
	public static String path;
	/** 图片缓存目录 */
	public static String imagepath;
	private static ProgressDialog loadingDialog;

	public static void initPath(Context context) {
		// getExternalCacheDir returns null when external storage is not available, so the internal
		// cache dir is the fallback.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		path = dir.getAbsolutePath() + "/";
		imagepath = path + "image/";
		// mkdirs creates path as well; its result is ignored, so a directory that already exists
		// is fine.
		new File(imagepath).mkdirs();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void Toasts(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLoadingDialog(Context context, String text,
			boolean cancelable) {
		// Only one dialog is tracked, so showing a new one first dismisses any earlier one.
		cancelLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(text);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public static void cancelLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/** 进入新界面的动画 */
	public static void activity_In(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.fade_out);
	}

	/** 退出界面的动画 */
	public static void activity_Out(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.slide_out_right);
	}

	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to close the keyboard for, so nothing
		// happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** GET请求，失败返回"" */
	public static String commonHttpGet(String url) {
		try {
			return httpRequest(url, null);
		} catch (IOException e) {
			return "";
		}
	}

	/** 以表单POST参数及action到url，失败返回"" */
	public static String commonHttpPost(String url,
			List<BasicNameValuePair> params, String action) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (params != null) {
			form.addAll(params);
		}
		// action is appended after the caller's params; a name that appears twice is sent twice.
		form.add(new BasicNameValuePair("action", action));
		try {
			return httpRequest(url, formBody(form));
		} catch (IOException e) {
			return "";
		}
	}

	/** 表单编码(UTF-8)的参数 */
	public static String formBody(List<? extends NameValuePair> params)
			throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair p : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			// URLEncoder turns spaces into '+': [("a","x y"),("b",null)] becomes "a=x+y&b=".
			body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return body.toString();
	}

	/**
	 * body为null时GET，否则以表单POST；返回响应内容，连接失败或响应码不是200时抛出IOException
	 */
	public static String httpRequest(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Timeouts are in milliseconds: 10 s to connect and 20 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// For POST, writing the body sends the request; a GET is first sent by
				// getResponseCode.
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any code other than 200, other 2xx codes included, is treated as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} finally {
			// Runs on every path, so a thrown IOException still releases the connection.
			conn.disconnect();
		}
	}
}
