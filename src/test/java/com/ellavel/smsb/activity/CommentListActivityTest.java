/*
 * Runs the comment list against the local stub server. It opens the list for an article id and
 * waits until the wrapped adapter holds the expected rows. It then posts a comment and refreshes,
 * and pages further with the load-more footer. Setup resets the database and the server's stored
 * posts so that each test starts from the same data, and it forces touch mode so that clicks
 * behave as they do on a device.
 */
package com.ellavel.smsb.activity;

import static com.ellavel.smsb.activity.NewsListTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.stubserver.StubServer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
	private CommentListActivity a;
	private XListView list;

	@Before
	public void setUp() {
		TestSupport.freshDb();
		StubServer.start();
		StubServer.reset();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** Opens the comments of an article as its comment button does, once the first page shows. */
	private void open(String aid, final int rows) throws Exception {
		Intent in = new Intent().putExtra("id", aid).putExtra("atitle", "文章标题");
		a = Robolectric.buildActivity(CommentListActivity.class, in).setup().get();
		list = (XListView) a.findViewById(R.id.comment_listView);
		TestSupport.waitUntil(() -> rows().getCount() == rows);
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter for its header and footer views, so
	 * the comment rows are read from the wrapped adapter.
	 */
	private BaseAdapter rows() {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void showsNamesAndDecodedContentAndAPostedCommentAfterRefresh() throws Exception {
		open("1001", 2);
		assertEquals("文章标题", text(a.getWindow().getDecorView(), R.id.comment_article_title));
		assertEquals("健康达人", text(rows().getView(0, null, list), R.id.commentlist_name));
		assertEquals("很实用的文章", text(rows().getView(0, null, list), R.id.commentlist_des));

		a.findViewById(R.id.comment_write).performClick();
		EditText edit = (EditText) a.findViewById(R.id.comment_edittext);
		a.findViewById(R.id.comment_submit).performClick();
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

		// A bound Weibo account names the author; the content is sent URL-encoded and shown decoded.
		PerfHelper.setInfo("wb_state", true);
		PerfHelper.setInfo("WB_UserName", "小明");
		// The %, + and & characters change meaning in a raw form body, which is why the stored
		// server copy is compared with the URL-encoded text.
		String said = "好文 50%+1 & more";
		edit.setText(said);
		a.findViewById(R.id.comment_submit).performClick();
		TestSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(URLEncoder.encode(said, "utf-8"), StubServer.stored("comment").get(0).get("content"));
		NewsListTest.pull(list);
		TestSupport.waitUntil(() -> rows().getCount() == 3);
		assertEquals("小明", text(rows().getView(0, null, list), R.id.commentlist_name));
		assertEquals(said, text(rows().getView(0, null, list), R.id.commentlist_des));
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		// Posts 21 comments for article 1002 before opening, one more than the 20 rows of the
		// first page, so exactly one load-more page remains.
		for (int i = 1; i <= 21; i++) {
			List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
			p.add(new BasicNameValuePair("id", "1002"));
			p.add(new BasicNameValuePair("name", "读者" + i));
			p.add(new BasicNameValuePair("content", "第" + i + "条"));
			Util.commonHttpPost("http://news.example/api_v2.php", p, "comment");
		}
		open("1002", 20);
		assertEquals(1, list.getFooterViewsCount());
		list.mFooterView.performClick();
		TestSupport.waitUntil(() -> rows().getCount() == 21);
		// The appended row at index 20 holds the first comment posted, so the list runs newest
		// first. After the last page arrives, the footer is removed.
		assertEquals("第1条", text(rows().getView(20, null, list), R.id.commentlist_des));
		assertEquals(0, list.getFooterViewsCount());
	}
}
