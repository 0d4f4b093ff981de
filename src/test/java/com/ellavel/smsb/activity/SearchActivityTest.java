/*
 * Robolectric tests of SearchActivity against the stub server. Open builds the screen from an
 * intent, search types a keyword and presses the button, and rows, title and tap read results
 * through the header-wrapped adapter. Results arrive asynchronously, so the tests poll with
 * TestSupport.waitUntil. An "act" of "questionsearch" switches the screen from news to question
 * results.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Both are set by open, which every test calls before using the helpers.
	 */
	private SearchActivity a;
	private XListView list;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
	}

	private void open(Intent in) {
		a = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		list = (XListView) a.findViewById(R.id.schedule_main_listView);
	}

	private ListAdapter rows() {
		// Unwrapping removes the header and footer rows, so indexes are result positions.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String title(int i) {
		return ((TextView) rows().getView(i, null, list).findViewById(R.id.item_search_text)).getText().toString();
	}

	private void search(String keyword) {
		((EditText) a.findViewById(R.id.st_search_edittext)).setText(keyword);
		a.findViewById(R.id.st_search_btn).performClick();
	}

	/** Taps result i as a finger does: the list counts its header row. */
	private Intent tap(int i) {
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void blankKeywordAsksForOne() {
		open(new Intent());
		// A keyword of spaces only counts as blank.
		search("  ");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// No search starts: the list's loading block stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void resultsHoldTheKeywordPageAndOpenTheArticle() throws Exception {
		open(new Intent());
		search("的");
		// The first page holds 20 results, each containing the keyword, and a full page keeps the
		// footer for loading more.
		TestSupport.waitUntil(() -> rows().getCount() == 20);
		for (int i = 0; i < 20; i++)
			assertTrue(title(i), title(i).contains("的"));
		assertEquals(1, list.getFooterViewsCount());
		list.mFooterView.performClick();
		// Page 2 adds a single row, 21 in all, and a short page removes the footer.
		TestSupport.waitUntil(() -> rows().getCount() == 21);
		assertEquals("雨季的防潮小事", title(20));
		assertEquals(0, list.getFooterViewsCount());

		// The first result opens ArticleActivity, with the row's id as "aid" and its DataEntity as
		// the parcelable "entity".
		Intent open = tap(0);
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		DataEntity first = (DataEntity) rows().getItem(0);
		assertEquals(first.id, open.getStringExtra("aid"));
		assertEquals(first.title, ((DataEntity) open.getParcelableExtra("entity")).title);

		// a new search starts again at its first page
		search("的");
		// Repeating the keyword reloads page 1, so the count returns to 20 rather than growing to
		// 41.
		TestSupport.waitUntil(() -> rows().getCount() == 20);
		search("火星");
		// A keyword with no hits shows the no-results toast and empties the list.
		TestSupport.waitUntil(() -> "没有搜索到相关新闻".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows().getCount());
	}

	@Test
	public void questionSearchOpensTheAnswer() throws Exception {
		open(new Intent().putExtra("act", "questionsearch"));
		search("血压");
		TestSupport.waitUntil(() -> rows().getCount() > 0);
		assertEquals("血压偏高需要吃药吗", title(0));
		Intent open = tap(0);
		// Question results open ElseArticleActivity with act "ask", and the question id goes under
		// "id" rather than "aid".
		assertEquals(ElseArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("ask", open.getStringExtra("act"));
		assertEquals("q1", open.getStringExtra("id"));
	}
}
