/*
 * Opens the Q&A or article page with the extras its callers pass, and checks which URL the main
 * web view loads for each act. Robolectric's WebView runs no pages, so open fires onPageFinished
 * by hand. For the same reason, the ask test feeds the fetched HTML into the script bridge itself
 * and then checks the HTML shown as data. Both tests store a favourite whose extra_7 keeps the
 * act. The ask test also copies the page link through the share dialog.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;
import com.ellavel.stubserver.StubServer;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Q&A or calendar page. */
@RunWith(RobolectricTestRunner.class)
public class ElseArticleActivityTest {
	private ElseArticleActivity a;
	private WebView web;

	@Before
	public void setUp() {
		TestSupport.freshDb();
		StubServer.start();
		StubServer.reset();
	}

	/** Opens a page as the Q&A list and the favourites list do, and lets it finish loading. */
	private String open(String act, String id) {
		Intent in = new Intent().putExtra("act", act).putExtra("id", id).putExtra("title", "标题")
				.putExtra("time", "2024-05-18").putExtra("quote", "");
		a = Robolectric.buildActivity(ElseArticleActivity.class, in).setup().get();
		web = (WebView) a.findViewById(R.id.else_article_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return url;
	}

	/**
	 * The confirmation is a custom toast view, so its text is read from toast_tv. The fresh
	 * database makes the tapped favourite the only stored entry.
	 */
	private DataEntity favAfterTap() {
		a.findViewById(R.id.else_article_fav).performClick();
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("已收藏", ((TextView) toast.findViewById(R.id.toast_tv)).getText().toString());
		return MyDataBaseHelper.getInstance().getFavList().get(0);
	}

	@Test
	public void askLoadsTheQuestionViewAndItsFavouriteKeepsTheAct() throws Exception {
		String url = open("ask", "q1");
		assertEquals(MyUtils.HttpGetUrl("questionview", "nopic=1&id=q1&fontsize="), url);
		// The page hands its HTML back through the script interface; it is then shown as data.
		Object js = shadowOf(web).getJavascriptInterface("local_obj");
		// showSource is looked up by reflection on the registered bridge object and made
		// accessible, so the call does not depend on the class's visibility.
		Method show = js.getClass().getDeclaredMethod("showSource", String.class);
		show.setAccessible(true);
		// From target 17 on, a page's script reaches only methods marked @JavascriptInterface.
		assertTrue(a.getApplicationInfo().targetSdkVersion < 17 || show.isAnnotationPresent(JavascriptInterface.class));
		// Hands the bridge the HTML fetched from the same URL, as the page's script would.
		show.invoke(js, Util.commonHttpGet(url));
		// The ad beside it loads outside pages: their scripts get no bridge.
		assertNull(shadowOf((WebView) a.findViewById(R.id.else_else_webview)).getJavascriptInterface("local_obj"));
		// Runs queued main-thread work so the data load that showSource leads to has happened
		// before it is read.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("问：体检血压145/90"));

		DataEntity fav = favAfterTap();
		assertEquals("q1", fav.id);
		assertEquals("ask", fav.extra_7);

		a.findViewById(R.id.else_article_share).performClick();
		// Item 0 of the share dialog copies the link, which must equal the loaded URL.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, cm.getText().toString());
	}

	@Test
	public void otherActsLoadTheArticleAndBackLeaves() {
		String url = open("shi", "1001");
		assertEquals(MyUtils.HttpGetUrl("article", "nopic=1&id=1001&fontsize="), url);
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		assertEquals("shi", favAfterTap().extra_7);
		a.findViewById(R.id.else_article_back).performClick();
		assertTrue(a.isFinishing());
	}
}
