/*
 * Robolectric tests of ArticleActivity opened on one article against StubServer, with a fresh
 * database each time. open builds the activity with the extras the news list sends and keeps it in
 * a, which v, web and back use. The tests drive the web page, comment box, favourite star, share
 * menu, image overlay, back key and first-visit help through the views. They check toasts, started
 * intents, stored data and what the server recorded.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;
import com.ellavel.stubserver.StubServer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
	/**
	 * The activity from the latest open; each open replaces it.
	 */
	private ArticleActivity a;

	@Before
	public void setUp() {
		TestSupport.freshDb();
		StubServer.start();
		StubServer.reset();
	}

	/** Opens article 1001 as the news list does. */
	private ArticleActivity open() {
		DataEntity e = new DataEntity();
		e.id = "1001";
		e.title = "全民健康生活方式行动启动";
		e.extra_1 = "0";
		// aid carries the id on its own, and entity carries the whole DataEntity.
		Intent in = new Intent().putExtra("aid", e.id).putExtra("entity", e);
		return a = Robolectric.buildActivity(ArticleActivity.class, in).setup().get();
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private WebView web() {
		return (WebView) v(R.id.article_webview);
	}

	private void back() {
		// Calls onKeyDown directly, so the activity's own back handling runs without the window's
		// key dispatch.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadsTheArticlePageAndShowsTheCommentCount() throws Exception {
		// picmode true shows up as nopic=0, and textsize m as fontsize=m, in the loaded URL.
		PerfHelper.setInfo("picmode", true);
		PerfHelper.setInfo("textsize", "m");
		open();
		String url = shadowOf(web()).getLastLoadedUrl();
		assertEquals(MyUtils.HttpGetUrl("article", "nopic=0&id=1001&fontsize=m"), url);
		// Fetches that URL from the server to check that it serves this article's page.
		assertTrue(Util.commonHttpGet(url).contains("<title>全民健康生活方式行动启动</title>"));
		final TextView count = (TextView) v(R.id.article_comment);
		TestSupport.waitUntil(() -> "2".equals(count.getText().toString()));
		count.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("id"));
	}

	@Test
	public void writeBoxRejectsAnEmptyCommentAndPostsOthers() throws Exception {
		open();
		v(R.id.article_write).performClick();
		assertEquals(View.VISIBLE, v(R.id.article_write_frame).getVisibility());
		assertEquals(View.GONE, v(R.id.article_bottom_layout).getVisibility());
		EditText edit = (EditText) v(R.id.article_edittext);
		// Whitespace only counts as empty, so the comment is refused with a prompt.
		edit.setText("   ");
		v(R.id.article_submit).performClick();
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

		edit.setText("说得好");
		v(R.id.article_submit).performClick();
		TestSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful post the box is emptied, and the server records the commenter as 匿名.
		assertEquals("", edit.getText().toString());
		assertEquals("匿名", StubServer.stored("comment").get(0).get("name"));
		v(R.id.article_cancel).performClick();
		assertEquals(View.GONE, v(R.id.article_write_frame).getVisibility());
	}

	private String favToast() {
		// The favourite toast uses its own view, so its text is read from toast_tv rather than
		// through getTextOfLatestToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	@Test
	public void starTogglesTheFavourite() {
		open();
		v(R.id.article_fav).performClick();
		assertEquals("已收藏", favToast());
		assertTrue(MyDataBaseHelper.getInstance().isCollected("1001"));
		v(R.id.article_fav).performClick();
		assertEquals("已取消收藏", favToast());
		assertFalse(MyDataBaseHelper.getInstance().isCollected("1001"));
	}

	@Test
	public void shareCopiesTheLinkOrSharesThroughTheStandIn() {
		open();
		v(R.id.article_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 复制链接
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is exactly the article URL that the web view last loaded.
		assertEquals(shadowOf(web()).getLastLoadedUrl(), cm.getText().toString());
		v(R.id.article_share).performClick();
		// Item 1 shares; the result toast appears only after the looper runs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageLinkOpensTheOverlayAndBackClosesOverlayWriteBoxThenPage() {
		open();
		View overlay = v(R.id.common_image_info);
		// The WebViewClient catches an image link and shows the image in the overlay instead of
		// loading it in the page.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://media.example/upload/a/1001.jpg");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Back closes things in order: the overlay, then the write box, then the page history, and
		// only then the activity.
		back();
		assertEquals(View.GONE, overlay.getVisibility());

		v(R.id.article_write).performClick();
		back();
		assertEquals(View.GONE, v(R.id.article_write_frame).getVisibility());

		// Robolectric's WebView keeps a history only of pages it is told were shown.
		shadowOf(web()).pushEntryToHistory(shadowOf(web()).getLastLoadedUrl());
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://cms.example/more.html");
		assertEquals("http://cms.example/more.html", shadowOf(web()).getLastLoadedUrl());
		shadowOf(web()).pushEntryToHistory("http://cms.example/more.html");
		back();
		// One goBack covers the extra history entry, and the activity stays open.
		assertEquals(1, shadowOf(web()).getGoBackInvocations());
		assertFalse(a.isFinishing());
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstVisitOpensTheHelpScreenOnce() {
		PerfHelper.setInfo("ARTICLE_FIRST", true);
		open();
		// The help screen starts after a delay shorter than 500 ms, with flag 2. ARTICLE_FIRST is
		// then cleared, so the second open starts nothing.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ContentHelpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("flag", 0));
		assertFalse(PerfHelper.getBooleanData("ARTICLE_FIRST"));
		open();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
