/*
 * Static helpers shared by the app's screens: a POST guarded by a network check, the article page
 * URL, a short toast, time and size formatting, phone and email checks, a two-button dialog, a
 * full-size image overlay and account binding through ShareSDK. The dialog helpers share the
 * static dialog field. showDeleteDialog always cancels the previous dialog before it stores a new
 * one, and the default button action cancels whatever that field holds. Toasts uses the
 * application instance, so callers need no context of their own.
 */
package com.ellavel.smsb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.application.ThisApplication;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class MyUtils {
	/** showDeleteDialog打开的对话框 */
	public static Dialog dialog;

	/**
	 * 以POST方式把参数和action提交到url，网络不可用或失败时返回""
	 */
	public static String commonHttpPost(String url,
			List<BasicNameValuePair> params, Context context, String action) {
		// A null context skips the availability check and goes straight to the request; only a
		// non-null context whose network is down returns the empty string.
		if (context != null && !Util.isNetworkAvailable(context)) {
			return "";
		}
		return Util.commonHttpPost(url, params, action);
	}

	/** 网页(文章、问答)地址 */
	public static String HttpGetUrl(String action, String query) {
		return "http://cms.example/api_v2.php?action=" + action + "&" + query;
	}

	public static void Toasts(String text) {
		Toast.makeText(ThisApplication.sInstance, text, Toast.LENGTH_SHORT)
				.show();
	}

	/** 秒数转为 mm:ss */
	public static String secToTime(int time) {
		// Minutes are not capped: 125 gives 02:05 and 3600 gives 60:00.
		return String.format("%02d:%02d", time / 60, time % 60);
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit starts at 1024 of the one below: 1023 gives 1023B, 1536 gives 1.50KB and
		// 3145728 gives 3.00MB. The largest bound, 1024*1024*1024, still fits an int.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits: a leading 1, then 3 to 9, then nine more digits. Anything else, null
		// included, is false.
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 邮箱或手机号 */
	public static boolean isEAndP(String str) {
		return isEmail(str) || isMobileNO(str);
	}

	/**
	 * 确认对话框：no、yes为两个按钮的文字，监听为null时按钮只关闭对话框
	 */
	public static void showDeleteDialog(Context context, String msg,
			String title, String no, String yes,
			View.OnClickListener yesListener, View.OnClickListener noListener) {
		// Cancelling first keeps at most one dialog open through the shared field.
		dialogCancel();
		dialog = new Dialog(context);
		// Android accepts requestWindowFeature only before content is set, so this must stay ahead
		// of setContentView.
		if (TextUtils.isEmpty(title))
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(title);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(30, 30, 30, 30);
		// The dialog's own theme gives the message a colour readable on its background.
		TextView text = new TextView(dialog.getContext());
		text.setText(msg);
		root.addView(text);
		LinearLayout buttons = new LinearLayout(context);
		// The no button is added first, so it sits to the left of yes.
		buttons.addView(dialogButton(context, no, noListener));
		buttons.addView(dialogButton(context, yes, yesListener));
		root.addView(buttons);
		dialog.setContentView(root);
		dialog.show();
	}

	private static Button dialogButton(Context context, String text,
			View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		// A supplied listener replaces the closing action, so it must call dialogCancel itself if
		// the dialog should close.
		button.setOnClickListener(listener != null ? listener
				: new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCancel();
					}
				});
		return button;
	}

	public static void dialogCancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * 在界面的图片浮层(common_image_info)中显示大图，浮层的返回按钮关闭它
	 */
	public static void showImage(Activity activity, String url) {
		final View layout = activity.findViewById(R.id.common_image_info);
		// On a screen whose layout lacks the overlay, the call does nothing.
		if (layout == null) {
			return;
		}
		ImageView image = (ImageView) layout.findViewById(R.id.common_image_img);
		ThisApplication.getImageLoader().displayImage(url, image,
				ThisApplication.optionOnDisk);
		// The back listener is set again on every call. It only hides the overlay and leaves the
		// loaded image in place.
		layout.findViewById(R.id.common_image_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						layout.setVisibility(View.GONE);
					}
				});
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 登录绑定微博，结果回调listener
	 */
	public static void bindWeiBo(String platformName, Context context,
			boolean ssoDisabled, PlatformActionListener listener, String account) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// The listener is set before showUser so that the platform's result reaches it.
		platform.setPlatformActionListener(listener);
		platform.showUser(account);
	}

	public static void unBindWeiBo(Context context, String platformName) {
		ShareSDK.getPlatform(context, platformName).removeAccount();
	}
}
