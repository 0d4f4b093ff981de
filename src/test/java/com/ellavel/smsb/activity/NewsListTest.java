/*
 * Robolectric tests that open NewsListActivity from intent extras and drive its XListView against
 * the stub server. The open helper builds the activity and waits until rows arrive or the empty
 * state shows, adapter unwraps the NewSAdapter from the header wrapper, and pull fakes a finger
 * drag. Each test starts from a fresh database and a reset stub server, so the titles and article
 * ids asserted are the server's canned answers for each "sa" or "sid". The tests cover paging by
 * twenty, the header pager, row taps, recreation, the empty state and the topic header.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.adapter.NewSAdapter;
import com.ellavel.smsb.view.HeaderPagerFramelayout;
import com.ellavel.stubserver.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** News lists (NewsListActivity with "sa") and topic lists (with "sid" and "top"). */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	@Before
	public void setUp() {
		// A fresh database keeps state such as read articles (greyed titles) from carrying over
		// between tests.
		TestSupport.freshDb();
		StubServer.start();
		// Reset follows start, so requests and answers left by an earlier test do not carry over.
		StubServer.reset();
		// A phone used by finger is in touch mode: lists keep no selection and start at the top.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Rows load asynchronously, so this polls until the wrapping adapter holds more than two
	 * entries or the loading block is visible with the empty-list text. The wrapping adapter's
	 * count includes header and footer views. Since && binds tighter than ||, the empty branch
	 * needs both the visibility and the text. A list that does neither fails inside waitUntil.
	 */
	private XListView open(Intent in) throws Exception {
		NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class, in).setup().get();
		final XListView list = (XListView) a.findViewById(R.id.schedule_main_listView);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 2
				|| a.findViewById(R.id.loading).getVisibility() == View.VISIBLE
				&& "暂无数据".equals(text(a.findViewById(R.id.loading), R.id.loading_text)));
		return list;
	}

	private XListView openNews(String sa) throws Exception {
		// The "title" extra becomes the title-bar text checked later, and "sa" selects which feed
		// the stub server answers with.
		return open(new Intent().putExtra("title", "要闻").putExtra("sa", sa));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static NewSAdapter adapter(XListView list) {
		// Because of its header and footer views, XListView wraps the adapter in a
		// HeaderViewListAdapter. Positions in the unwrapped NewSAdapter therefore skip the list's
		// own headers.
		return (NewSAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A pull down on the list, as a finger makes it. */
	static void pull(XListView list) {
		// All three events share one timestamp, and the 400-pixel drop between DOWN and UP is
		// taken as far enough for release to start a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	@Test
	public void newsListShowsHeaderPagerAndRowsThenPagesTwentyAtATime() throws Exception {
		final XListView list = openNews("yw");
		NewSAdapter ad = adapter(list);
		// Adapter position 0 is the header pager item, so one header plus a first page of 20 rows
		// gives 21.
		assertEquals(1 + 20, ad.getCount());
		HeaderPagerFramelayout header = (HeaderPagerFramelayout) ad.getView(0, null, list);
		ViewPager pager = (ViewPager) header.findViewById(R.id.itemheader_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("全民健康生活方式行动启动", text(header, R.id.itemheader_linear_title));
		// The pager counter is the shown item over the item count, first of two here.
		assertEquals("01/02", text(header, R.id.itemheader_linear_num));
		// Clicking the shown pager page starts that headline's article, identified by the "aid"
		// extra.
		pager.getChildAt(pager.getCurrentItem()).performClick();
		NewsListActivity a = (NewsListActivity) list.getContext();
		assertEquals("1001", shadowOf(a).getNextStartedActivity().getStringExtra("aid"));
		assertEquals("要闻", text(a.getWindow().getDecorView(), R.id.title_layout_title));

		View row = ad.getView(1, null, list);
		assertEquals("春季养肝 三种食物常吃", text(row, R.id.newsitem_title));
		assertEquals("独家", text(row, R.id.newsitem_sign));
		assertEquals("营养科", text(row, R.id.newsitem_from));
		assertEquals("0", text(row, R.id.newsitem_time));
		// Row 3's item has no sign, so the sign view is hidden rather than left blank.
		assertEquals(View.GONE, ad.getView(3, null, list).findViewById(R.id.newsitem_sign).getVisibility());

		// 20 rows, a multiple of 20: the footer stays and loads page 2; 25 rows: it goes.
		assertEquals(1, list.getFooterViewsCount());
		// A footer tap loads page 2, and the stub adds 5 rows for 25 in all. 25 is not a multiple
		// of 20, so the footer is removed because no further page is expected.
		list.mFooterView.performClick();
		TestSupport.waitUntil(() -> adapter(list).getCount() == 1 + 25);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("戒烟后的身体变化", text(ad.getView(25, null, list), R.id.newsitem_title));

		// A pull reloads page 1 in place of the old rows: the count drops back to 1 + 20, and the
		// footer returns because 20 is a full page.
		pull(list);
		TestSupport.waitUntil(() -> adapter(list).getCount() == 1 + 20);
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void tappingARowOpensTheArticleAndGreysItsTitle() throws Exception {
		XListView list = openNews("yw");
		NewSAdapter ad = adapter(list);
		View row = ad.getView(1, null, list);
		TextView title = (TextView) row.findViewById(R.id.newsitem_title);
		// Unread titles show #202020. After the tap only the tapped row turns #949494, while row 2
		// keeps the unread colour.
		assertEquals(Color.parseColor("#202020"), title.getCurrentTextColor());
		// the header pager's row is no article: a tap there opens nothing
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertNull(shadowOf((NewsListActivity) list.getContext()).getNextStartedActivity());
		// Position headers + 1 is adapter row 1, whose article id is 1003.
		list.performItemClick(row, list.getHeaderViewsCount() + 1, 1);

		Intent next = shadowOf((NewsListActivity) list.getContext()).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("aid"));
		assertEquals(Color.parseColor("#949494"), title.getCurrentTextColor());
		assertEquals(Color.parseColor("#202020"), ((TextView) ad.getView(2, null, list)
				.findViewById(R.id.newsitem_title)).getCurrentTextColor());
	}

	@Test
	public void recreatedScreenKeepsOneList() {
		ActivityController<NewsListActivity> c = Robolectric.buildActivity(NewsListActivity.class,
				new Intent().putExtra("title", "要闻").putExtra("sa", "yw")).setup();
		// After recreation the restored fragment must not be joined by a second one from onCreate;
		// a single fragment means the list is shown once.
		c.recreate();
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void emptyListShowsNoDataAndATapRetries() throws Exception {
		// The "none" feed returns no rows, so open returns through its empty-state branch.
		XListView list = openNews("none");
		// The loading block is a sibling of the list in its parent, not a child of the list.
		final View loading = ((View) list.getParent()).findViewById(R.id.loading);
		assertEquals("暂无数据", text(loading, R.id.loading_text));
		// The tap retries at once: the text switches to the loading text synchronously, then back
		// to the empty text after the second empty answer, with the block still visible.
		loading.performClick();
		assertEquals("正在加载...", text(loading, R.id.loading_text));
		TestSupport.waitUntil(() -> "暂无数据".equals(text(loading, R.id.loading_text)));
		assertEquals(View.VISIBLE, loading.getVisibility());
	}

	@Test
	public void topicListHasTheTopImageAsHeader() throws Exception {
		// A "sid" with a "top" image address opens a topic list instead of a news list.
		XListView list = open(new Intent().putExtra("title", "春季养生").putExtra("sid", "s1")
				.putExtra("top", "http://media.example/upload/special/s1_top.jpg"));
		// The list has two header views, one of them the top image. The adapter holds only the 3
		// topic rows, with no pager item at position 0, and 3 rows, under a full page, leave no
		// footer.
		assertEquals(2, list.getHeaderViewsCount());
		NewSAdapter ad = adapter(list);
		assertEquals(3, ad.getCount());
		assertEquals("春季养生之起居篇", text(ad.getView(0, null, list), R.id.newsitem_title));
		assertEquals(0, list.getFooterViewsCount());
		// Click position 3 is the two headers plus adapter row 1, so the started article is that
		// row's, id 2002.
		list.performItemClick(ad.getView(1, null, list), 3, 1);
		Intent next = shadowOf((NewsListActivity) list.getContext()).getNextStartedActivity();
		assertEquals("2002", next.getStringExtra("aid"));
	}
}
