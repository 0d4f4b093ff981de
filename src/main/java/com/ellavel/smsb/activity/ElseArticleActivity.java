/*
 * Shows an article, or a Q&A page when act is "ask", in one WebView and an ad page in a second.
 * The intent extras supply the id, title, time and quote used for favoriting and sharing. For Q&A
 * pages, the first onPageFinished injects script that passes the page HTML to
 * InJavaScriptLocalObj.showSource. showSource rewrites the font and size, sets Tag, and reloads
 * the markup as local data; the next finish then hides the loading view. Tag gates the favorite
 * and share buttons until content is ready. The ad view's title is read as JSON, and code "1"
 * reveals the ad through the handler.
 */
package com.ellavel.smsb.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyPlatformActionListener;
import com.ellavel.smsb.utils.MyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ElseArticleActivity extends Activity implements OnClickListener{
	private TextView backText;
	private ImageView shareImg, favImg;
	private WebView webView,ggWebview;
	private Handler handler;
	private LinearLayout loading;
	private String scId = "";
	private String scTitle = "";
	private String scTime = "";
	private String quote = "";
	private String act="";
	private String url;
	public String htmlStr;
	/**
	 * False until the displayed content is final. Set on the first finish for articles, and in
	 * showSource for Q&A pages.
	 */
	private boolean Tag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elsearticle_layout);
		ShareSDK.initSDK(this);
		// act must be supplied, because it is compared with equals below without a null check.
		act=getIntent().getStringExtra("act");
		scId = getIntent().getStringExtra("id");
		scTitle = getIntent().getStringExtra("title");
		scTime = getIntent().getStringExtra("time");
		quote = getIntent().getStringExtra("quote");
		Tag=false;
		String picMode;
		// A true "picmode" preference sends nopic=0, and false sends nopic=1.
		if(PerfHelper.getBooleanData("picmode")){
			picMode="0";
		}else{
			picMode="1";
		}
		//ask 请求问答页 questionview，其他请求文章页 article
		if(act.equals("ask")){
			// The Q&A and article endpoints take the same query, so only the action name differs.
			url=MyUtils.HttpGetUrl("questionview", "nopic="+picMode+"&id="+scId+"&fontsize="+PerfHelper.getStringData("textsize"));
		}else{
			url=MyUtils.HttpGetUrl("article", "nopic="+picMode+"&id="+scId+"&fontsize="+PerfHelper.getStringData("textsize"));
		}
		// Page callbacks arrive on the main thread after onCreate returns, so the handler assigned
		// next is already set when they use it.
		innitViews();
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// what 1 comes only from showSourcegg. Other codes, such as those from the share
				// callback, are ignored here.
				case 1:
					ggWebview.setVisibility(View.VISIBLE);
					break;
				} 
			};
		};
	}

	private void innitViews() {
		loading=(LinearLayout)findViewById(R.id.loading);
		backText=(TextView)findViewById(R.id.else_article_back);
		shareImg=(ImageView)findViewById(R.id.else_article_share);
		favImg=(ImageView)findViewById(R.id.else_article_fav);
		webView=(WebView)findViewById(R.id.else_article_webview);
		ggWebview=(WebView)findViewById(R.id.else_else_webview);
		loading.setVisibility(View.VISIBLE);
		
		//设置顶部的点击事件
		backText.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		favImg.setOnClickListener(this);
		
		WebSettings setting=webView.getSettings();
		// The script injected in onPageFinished calls showSource through the name registered here.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// For Q&A pages, the first finish (Tag false) injects the script. The reload
				// triggered by showSource finishes with Tag true, and loading hides after 500 ms.
				if(act.equals("ask")){
					if(Tag){
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.GONE);
							}
						}, 500);
					}
					else{
						// Joins a doctype with the html element's inner markup and hands the whole
						// string to showSource.
						view.loadUrl("javascript:window.local_obj.showSource('<!DOCTYPE html><html>'+document.getElementsByTagName('html')[0].innerHTML);'<html>'");
					}
				}else{
					Tag=true;
					loading.setVisibility(View.GONE);
				}
				
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
		
		WebSettings ggSetting=ggWebview.getSettings();
		ggSetting.setJavaScriptEnabled(true);
		ggSetting.setDefaultTextEncodingName("UTF-8");
		// The ad page's scripts get no bridge: its JSON status is read from the page title below.
		ggWebview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation in the ad view opens WebActivity with the target URL and tag
				// "gg". Returning true keeps the ad view itself on its page.
				Intent i =new Intent(ElseArticleActivity.this, WebActivity.class);
				i.putExtra("url", url);
				i.putExtra("tag", "gg");
				startActivity(i);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Called directly from Java, not through script: the page title is treated as a
				// JSON status.
				new InJavaScriptLocalObj().showSourcegg(view.getTitle());
			}
		});
		ggWebview.loadUrl("http://ads.example/adms/?c=show&gps=29.565016,106.579039&pix=1080x1815&platform=5&pid=10130&mobile=android&uid=11111&type=5&lastupdate=");
		
		//设置收藏图标的显示
		if (!TextUtils.isEmpty(scId)) {
			if (MyDataBaseHelper.getInstance().isCollected(scId)) {
				favImg.setImageResource(R.drawable.faved_icon);
			} else {
				favImg.setImageResource(R.drawable.fav_icon);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.else_article_back:
			finish();
			Util.activity_Out(this);
			break;
		case R.id.else_article_fav:
			// Ignored until Tag is set, so the item cannot be saved before its page is ready.
			if(Tag){
				Toast t=new Toast(ElseArticleActivity.this);
				View toast = LayoutInflater.from(ElseArticleActivity.this).inflate(R.layout.toast_layout, null);
				TextView tv = (TextView) toast.findViewById(R.id.toast_tv);
				t.setGravity(Gravity.CENTER, 0, 0);
				if (MyDataBaseHelper.getInstance().isCollected(scId)) {
					// 删除收藏
					MyDataBaseHelper.getInstance().deleteByWhere("table_collect", "c_id = '" + String.valueOf(scId).replace("'", "''") + "'");
					favImg.setImageResource(R.drawable.fav_icon);
					tv.setText("已取消收藏");
				} else {
					// 添加收藏
					DataEntity entity = new DataEntity();
					entity.id = scId;
					entity.title = scTitle;
					entity.quote= quote;
					entity.adddate = scTime;
					// The act value is stored so the favorites list can tell Q&A entries from
					// articles.
					entity.extra_7=act;//收藏来源
					MyDataBaseHelper.getInstance().setFaved(entity);
					favImg.setImageResource(R.drawable.faved_icon);
					tv.setText("已收藏");
				}
				t.setView(toast);
				t.setDuration(Toast.LENGTH_SHORT);
				t.show();
			}
			break;
		case R.id.else_article_share:
			if(Tag){
				showShare();
			}
			break;
		}
	}

	final class InJavaScriptLocalObj {
		/**
		 * Called from page script, off the main thread. Textsize "b" gives 24px, "m" gives 18px,
		 * and anything else 16px. The font placeholder becomes a path relative to the base URL
		 * used on reload.
		 */
		public void showSource(String html) {
			Tag=true;
			if ("b".equals(PerfHelper.getStringData("textsize"))) {
				htmlStr = html.replace("'@palmtrends@'", "../font/kaiti.ttf").replace(".content{padding:15px;",
						".content{padding:15px;font-size:24px;");
			} else if ("m".equals(PerfHelper.getStringData("textsize"))) {
				htmlStr = html.replace("'@palmtrends@'", "../font/kaiti.ttf").replace(".content{padding:15px;",
						".content{padding:15px;font-size:18px;");
			} else {
				htmlStr = html.replace("'@palmtrends@'", "../font/kaiti.ttf").replace(".content{padding:15px;",
						".content{padding:15px;font-size:16px;");
			}
			// WebView must be driven from the UI thread, so the reload is posted through the
			// handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// From this asset base, the relative font path resolves into the assets font
					// folder.
					String baseurl = "file:///android_asset/html/";
					webView.loadDataWithBaseURL(baseurl, htmlStr, "text/html", "UTF-8", null);
				}
			});
		}
		/**
		 * Reveals the ad only for a non-empty title parsing to JSON with code "1". A title that is
		 * not JSON is logged and the ad stays hidden.
		 */
		public void showSourcegg(String html) {
			if(!TextUtils.isEmpty(html)){
				try {
					JSONObject obj = new JSONObject(html);
					if(obj.has("code")&&"1".equals(obj.optString("code"))){
						Message msg =new Message();
						msg.what=1;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 分享
	 */
	private void showShare() {
		// Adds a copy-link button that puts the built page URL on the clipboard. The share text
		// combines the app name, title and URL, and the result callback is given this activity's
		// handler.
		OnekeyShare oks = new OnekeyShare();
		Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_copy);
		String label = "复制链接";
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clpman = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clpman.setText(url);
				Toast.makeText(ElseArticleActivity.this, "复制链接成功", Toast.LENGTH_SHORT).show();
			}
		};
		oks.setCustomerLogo(logo, logo, label, listener);
		oks.setTitle(scTitle);
		oks.setText("#"+getString(R.string.app_name)+"#   " +scTitle+"   " +url);
		oks.setUrl(url);
		oks.setCallback(new MyPlatformActionListener(handler));
		oks.show(this);
	}
}
