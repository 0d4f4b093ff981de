// Stand-in for the share SDK's one-step share menu (the real SDK is served by no registry).
// show() lists the caller's own entry and the share targets in a plain dialog; choosing a
// target sends nothing anywhere and just reports onComplete with what would have been shared.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
	static final int ACTION_SHARE = 1;
	private static final String[] NAMES = { "SinaWeibo", "Wechat", "WechatMoments" };
	private static final String[] LABELS = { "新浪微博", "微信", "微信朋友圈" };

	private String customLabel;
	private View.OnClickListener customListener;
	private String title, text, imageUrl, url;
	private PlatformActionListener callback;

	/**
	 * The two bitmaps are ignored, so only the label shows; the real menu draws the logo.
	 */
	public void setCustomerLogo(Bitmap logo, Bitmap logo2, String label, View.OnClickListener listener) {
		customLabel = label;
		customListener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		final int first = customLabel == null ? 0 : 1;
		String[] items = new String[first + LABELS.length];
		if (first == 1)
			items[0] = customLabel;
		System.arraycopy(LABELS, 0, items, first, LABELS.length);
		final AlertDialog[] shown = new AlertDialog[1];
		shown[0] = new AlertDialog.Builder(context).setTitle("分享")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which < first) {
							if (customListener != null)
								customListener.onClick(shown[0].getListView());
							return;
						}
						Platform p = ShareSDK.getPlatform(context, NAMES[which - first]);
						if (callback != null) {
							HashMap<String, Object> res = new HashMap<String, Object>();
							res.put("title", title);
							res.put("text", text);
							res.put("imageUrl", imageUrl);
							res.put("url", url);
							callback.onComplete(p, ACTION_SHARE, res);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (callback != null)
							callback.onCancel(null, ACTION_SHARE); // no target was chosen
					}
				}).show();
	}
}
