/*
 * Article reader that loads the server-rendered article into one WebView and a separate ad page
 * into a second WebView, which stays hidden until the ad page reports it is usable. The article
 * URL carries the picture mode and font size from PerfHelper, and the latter is written by
 * ChangeTextSizeActivity. A bottom bar offers writing a comment, opening the comment list,
 * favouriting through MyDataBaseHelper and sharing through OnekeyShare. Network work goes through
 * initData/getData, and every view change that follows a request is posted to handler. Back
 * presses close overlays in a fixed priority before leaving the page.
 */
package com.ellavel.smsb.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyPlatformActionListener;
import com.ellavel.smsb.utils.MyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity implements View.OnClickListener, Runnable {
	private WebView web, ggWebview;
	private String aid;
	public DataEntity dEntity;
	public boolean isclick, isplaying;
	private TextView writeSomeThing;
	private TextView commentBtn;
	private TextView cancelBtn;
	private TextView submitBtn;
	private ImageView favImg;
	private ImageView shareImg;
	private LinearLayout writeLayout,bottomLayout;
	protected LinearLayout imageViewLayout;
	private EditText commentEdit;
	/**
	 * Trimmed comment text captured on submit and read later by the comment branch of getData.
	 */
	private String commentStr;
	private String name = "", head = "";
	private String articleTitle = "";
	/**
	 * Article page URL, reused as the share link and by the copy-link button.
	 */
	private String url;
	protected TextView imageBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_layout);
		ShareSDK.initSDK(ArticleActivity.this);
		// Restores the entity saved in onSaveInstanceState when the activity is recreated.
		if (dEntity == null&&savedInstanceState!=null) {
			dEntity = savedInstanceState.getParcelable("entity");
		}
		// The help screen (flag 2) opens once after a 500 ms delay, and the preference is then
		// cleared so later visits skip it.
		if (PerfHelper.getBooleanData("ARTICLE_FIRST")) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ArticleActivity.this,ContentHelpActivity.class);
					intent.putExtra("flag", 2);
					startActivity(intent);
					PerfHelper.setInfo("ARTICLE_FIRST", false);
				}
			}, 500);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("entity", dEntity);
		super.onSaveInstanceState(outState);
	}
	

	@Override
	protected void initView() {
		aid = getIntent().getStringExtra("aid");
		dEntity = (DataEntity) getIntent().getParcelableExtra("entity");
		web = (WebView) findViewById(R.id.article_webview);
		ggWebview = (WebView) findViewById(R.id.article_else_webview);
		writeSomeThing = (TextView) findViewById(R.id.article_write);
		commentBtn = (TextView) findViewById(R.id.article_comment);
		cancelBtn = (TextView) findViewById(R.id.article_cancel);
		submitBtn = (TextView) findViewById(R.id.article_submit);
		favImg = (ImageView) findViewById(R.id.article_fav);
		shareImg = (ImageView) findViewById(R.id.article_share);
		writeLayout = (LinearLayout) findViewById(R.id.article_write_frame);
		bottomLayout = (LinearLayout)findViewById(R.id.article_bottom_layout);
		commentEdit = (EditText) findViewById(R.id.article_edittext);
		// extra_1 is only an initial label; the commentcount request at the end of this method
		// replaces it with the server's value.
		if (!TextUtils.isEmpty(dEntity.extra_1)) {
			commentBtn.setText(dEntity.extra_1);
		}
		initListener();
		webViewSetting();
		initHandler();
		initLoadingLayout(true);
		String picMode;
		// picmode true maps to nopic=0 and false to nopic=1; with aid 42 and size m the query
		// becomes nopic=1&id=42&fontsize=m.
		if (PerfHelper.getBooleanData("picmode")) {
			picMode="0";
		} else {
			picMode="1";
		}
		url = MyUtils.HttpGetUrl("article", "nopic="+picMode+"&id=" + aid +"&fontsize="+PerfHelper.getStringData("textsize"));
		web.loadUrl(url);
		imageViewLayout = (LinearLayout) findViewById(R.id.common_image_info);
		if (imageViewLayout != null) {
			imageBackButton = (TextView) imageViewLayout.findViewById(R.id.common_image_back);
		}
		// The favourite icon is set from the collection table only when an id is present;
		// otherwise the layout's default stays.
		if (!TextUtils.isEmpty(aid)) {
			if (MyDataBaseHelper.getInstance().isCollected(aid)) {
				favImg.setImageResource(R.drawable.faved_icon);
			} else {
				favImg.setImageResource(R.drawable.fav_icon);
			}
		}
		initData("commentcount");
	}
	
	private void initListener() {
		writeSomeThing.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		favImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
	}
	
	private void webViewSetting() {
		WebSettings set = web.getSettings();
		set.setJavaScriptEnabled(true);
		LoadHtml html = new LoadHtml();
		web.addJavascriptInterface(html, "loadhtml");
		// Any touch on the article hides the comment editor; returning false lets the WebView
		// still scroll and click normally.
		web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showEditLayout(false);
				return false;
			}
		});
		web.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url", url+"");
				if (url.startsWith("video") || url.endsWith("mp4")) { // 打开视频
					int first = url.lastIndexOf("http://");
					if (first != -1) {
						String link = url.substring(first, url.length());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(link);
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				} else if (((url.endsWith("jpg") || url.endsWith("png"))) && url.startsWith("http")) {
					MyUtils.showImage(ArticleActivity.this, url);
					return true;
				} else {
					view.loadUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hintLoadingLayout();
				// The page title is kept so the comment list can be opened with it.
				articleTitle = view.getTitle();
				super.onPageFinished(view, url);
			}

		});
		
		WebSettings settings = ggWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		ggWebview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		// Any link in the ad page opens WebActivity tagged gg and returns true, so the ad view
		// itself never navigates.
		ggWebview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(ArticleActivity.this, WebActivity.class);
				i.putExtra("url", url);
				i.putExtra("tag", "gg");
				startActivity(i);
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Once the ad page loads, its title text is passed to local_obj.showSource, which
				// decides whether the ad view is shown.
				view.loadUrl("javascript:window.local_obj.showSource(" + "document.getElementsByTagName('title')[0].innerHTML);");
			}
		});
		String ggUrl = "http://ads.example/adms/?c=show&gps=29.565016,106.579039&pix=1080x1815&platform=5&pid=10130&mobile=android&uid=11111&type=5&lastupdate=";
		ggWebview.loadUrl(ggUrl);
	}
	
	
	protected void getData(String... params) {}

	public class LoadHtml {
		public void showTitle(String title) {}
		
		public synchronized void showHTML(String n_mark, String html, int mArticleNum) {}

		public void send_link_data(String url) {}

		/***
		 * 结合阅读成功后的回调 json 回调数据
		 * **/
		public void receiverArticle(String json) {}
	}

	public void upDate() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		web = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		web.reload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back priority: close the comment editor, then the image overlay through its back button,
		// then WebView history, else default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (writeLayout.getVisibility() == View.VISIBLE) {
				showEditLayout(false);
				return true;
			} else if (imageViewLayout != null && imageViewLayout.getVisibility() == View.VISIBLE) {
				imageBackButton.performClick();
				return true;
			} else if (web.canGoBack()) {
				web.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == writeSomeThing) { //写评论
			showEditLayout(true);
		} else if (v == cancelBtn) {
			showEditLayout(false);
		} else if (v == commentBtn) { //查看评论
			Intent commentIntent = new Intent(this, CommentListActivity.class);
			commentIntent.putExtra("id", aid);
			commentIntent.putExtra("atitle", articleTitle);
			startActivity(commentIntent);
			Util.activity_In(this);
		} else if (v == shareImg) { //分享
			showShare();
		} else if (v == submitBtn) { //提交评论
			// Input is trimmed first so whitespace-only text counts as empty and is rejected with
			// a prompt.
			commentStr = commentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(commentStr)) {
				Util.Toasts("请输入评论", this);
			} else {
				// The comment action shows a loading dialog with this message; getData's comment
				// branch cancels it when the result arrives.
				initData("评论发送中...", "comment", true);
			}
		} else if (v == favImg) {
			final Toast t = new Toast(this);
			View toast = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
			TextView tv = (TextView) toast.findViewById(R.id.toast_tv);
			t.setGravity(Gravity.CENTER, 0, 0);
			// Toggles the favourite: an existing entry is deleted by c_id, with single quotes
			// doubled to fit the quoted literal; otherwise the whole entity is stored, and the
			// icon and centred custom toast follow the new state.
			if (MyDataBaseHelper.getInstance().isCollected(aid)) {
				MyDataBaseHelper.getInstance().deleteByWhere("table_collect", "c_id = '" + String.valueOf(aid).replace("'", "''") + "'");
				favImg.setImageResource(R.drawable.fav_icon);
				tv.setText("已取消收藏");
			} else {
				MyDataBaseHelper.getInstance().setFaved(dEntity);
				favImg.setImageResource(R.drawable.faved_icon);
				tv.setText("已收藏");
			}
			t.setView(toast);
			t.setDuration(Toast.LENGTH_SHORT);
			t.show();
		}
	}

	/**
	 * Showing swaps the bottom bar for the editor, focuses the field and raises the soft keyboard;
	 * hiding reverses both and dismisses the keyboard.
	 */
	private void showEditLayout(boolean isShow) {
		if (isShow) {
			writeLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			commentEdit.requestFocus();
			commentEdit.requestFocusFromTouch();
			commentEdit.setFocusable(true);
			commentEdit.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
		} else {
			writeLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			Util.hideInputMethod(this);
		}
	}
	
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		Bitmap b =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_copy);
		String label = "复制链接";
		// Adds a custom copy-link button to the share panel that puts the article URL on the
		// clipboard.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager clpman = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clpman.setText(url);
				Toast.makeText(ArticleActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
			}
		};
		oks.setCustomerLogo(b, b, label, listener);
		oks.setTitle(dEntity.title);
		// Share text has the form #app name#, then the title, then the URL, separated by three
		// spaces.
		oks.setText("#" + getString(R.string.app_name) + "#" + "   " + dEntity.title + "   " + url);
		if (null != dEntity.icon && dEntity.icon.length() > 0) {
			// Absolute icon URLs are used as is; relative paths are prefixed with the CMS upload
			// base.
			if (dEntity.icon.startsWith("http")) {
				oks.setImageUrl(dEntity.icon);
			} else {
				oks.setImageUrl("http://news-cms.example/upload" + dEntity.icon);
			}
		}
		oks.setUrl(url);
		oks.setCallback(new MyPlatformActionListener(handler));
		oks.show(this);
	}
	
	@Override
	protected void getData(final String action) {
		super.getData(action);
		// commentcount sends only the id and, on DATA_UPDATE, puts the returned list value on the
		// comment button; any other action is treated as a comment submission.
		if (action.equals("commentcount")) {
			netParams.add(new BasicNameValuePair("id", aid));
			final Message result = getDataByPost("http://news-cms.example/api_v2.php", action, netParams, false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (result.what == Constant.DATA_UPDATE) {
						String json = (String) result.obj;
						try {
							JSONObject obj = new JSONObject(json);
							if (obj.has("list")) {
								commentBtn.setText(obj.optString("list"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			// With wb_state set, the stored WB_UserName and WB_UserIcon are sent; otherwise the
			// comment goes out as anonymous with an empty head.
			if (PerfHelper.getBooleanData("wb_state")) {
				name = PerfHelper.getStringData("WB_UserName");
				head = PerfHelper.getStringData("WB_UserIcon");
			} else {
				head = "";
				name = "匿名";
			}
			netParams.add(new BasicNameValuePair("id", aid));
			netParams.add(new BasicNameValuePair("head", head));
			netParams.add(new BasicNameValuePair("name", name));
			try {
				// The content is URL-encoded as UTF-8; if encoding throws, the content parameter
				// is left out of the request.
				netParams.add(new BasicNameValuePair("content", URLEncoder.encode(commentStr, "utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final Message result = getDataByPost("http://news-cms.example/api_v2.php", action, netParams, false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					Util.cancelLoadingDialog();
					// On success the editor is cleared and the server's list value is toasted; on
					// failure the error object's text, or a generic failure message, is shown.
					if (result.what == Constant.DATA_UPDATE) {
						commentEdit.setText("");// 发表成功
						String json = (String) result.obj;
						try {
							JSONObject obj = new JSONObject(json);
							if (obj.has("list")) {
								Util.Toasts(obj.optString("list"), ArticleActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (result.obj != null) {
							Util.Toasts(String.valueOf(result.obj), ArticleActivity.this);
						} else {
							Util.Toasts("评论失败", ArticleActivity.this);
						}
					}
				}
			});
		}
	}
	
	@Override
	protected Message getDataByPost(String url, String action, List<BasicNameValuePair> param, boolean isFirst) {
		String json = MyUtils.commonHttpPost(url, param, this, action);
		return sendMessage(json, isFirst);
	}
	
	final class InJavaScriptLocalObj {
		/**
		 * WebView calls JavaScript interface methods off the UI thread, so a code of 1 only posts
		 * this activity to handler, and run then makes the ad view visible.
		 */
		public void showSource(String html) {
			if (!TextUtils.isEmpty(html)) {
				try {
					JSONObject obj = new JSONObject(html);
					if (obj.has("code")) {
						if ("1".equals(obj.optString("code"))) { //可以拉取
							handler.post(ArticleActivity.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void run() {
		ggWebview.setVisibility(View.VISIBLE);
	}
}
