/*
 * Robolectric tests of LoadMoreListFragment through a minimal subclass. StubServer answers its
 * requests, and DBHelper holds its page caches under keys made of the list id plus the page
 * number. Each test builds a fresh host activity with show, then drives the main looper with
 * waitUntil until the list reaches the expected state, reading titles back through the adapter.
 * Cached pages are seeded before show so that the fragment finds them on its first load.
 */
package com.ellavel.basefragment;

import static com.ellavel.smsb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellavel.controll.R;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The list library as a caller uses it: a subclass that shows titles, against the stand-in CMS. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreListFragmentTest {

	/** A caller's list: each item is a TextView with its title. */
	public static class TitleList extends LoadMoreListFragment<Listitem> {
		@Override
		public View getListItemview(View v, Listitem li, int position) {
			// Reuses a recycled TextView when the list passes one, otherwise builds a new one.
			TextView t = v instanceof TextView ? (TextView) v : new TextView(mContext);
			t.setText(li.title);
			return t;
		}

	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
		// DBHelper keeps its singleton in a static field that outlives the previous test's
		// application, so the field is cleared and this test's database is opened.
		Field f = DBHelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static TitleList show(String listId) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TitleList f = new TitleList();
		Bundle b = new Bundle();
		// mOldType picks the list to load and names its cache keys; mPartType is left empty.
		b.putString("mPartType", "");
		b.putString("mOldType", listId);
		f.setArguments(b);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the commit now so that the fragment is attached before show returns.
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	private static List<String> titles(TitleList f) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; f.mlistAdapter != null && i < f.mlistAdapter.getCount(); i++)
			out.add(((TextView) f.mlistAdapter.getView(i, null, f.mListview)).getText().toString());
		return out;
	}

	private static String page(String... titles) {
		// page with titles a and b gives a code 1 object whose list.list holds items with ids 0
		// and 1 and those titles; ids restart at 0 on every page.
		StringBuilder s = new StringBuilder("{\"code\":\"1\",\"list\":{\"list\":[");
		for (int i = 0; i < titles.length; i++)
			s.append(i > 0 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"").append(titles[i]).append("\"}");
		return s.append("]}}").toString();
	}

	@Test
	public void cachedPageFirstThenNetworkPageReplacesCacheAndTapOpensArticle() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// Pages 0 and 1 are both cached, so the test can see the network page 0 displace the later
		// page.
		db.insert("yw0", page("cached"), "yw");
		db.insert("yw1", page("old page 2"), "yw");
		final TitleList f = show("yw");
		// the main looper runs only once the network page has come after the cached one
		for (long end = System.currentTimeMillis() + 10000; !(f.mHandler.hasMessages(1001) && !f.isloading) && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// the cached page shows first, though the network page is already in
		while (f.mlistAdapter == null)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(Arrays.asList("cached"), titles(f));
		// page size is integer mleng (20); a full first page keeps the footer
		waitUntil(() -> titles(f).size() == 20 && f.mListview.getFooterViewsCount() == 1);
		assertEquals(View.GONE, f.mLoading.getVisibility());
		// Page 0 in the cache now holds the network page, and the cached page 1 has been removed.
		assertTrue(db.getJson("yw0").contains(titles(f).get(0)));
		assertNull(db.getJson("yw1"));
		// the ad stand-in shows none: no ad marker joins the items
		for (Object o : f.mlistAdapter.datas)
			assertNull(((Listitem) o).isad);

		// Positions count header rows, so the header count plus 2 is the third item. The started
		// intent carries index 2, that item and the whole 20-item list.
		f.mListview.performItemClick(null, f.mListview.getHeaderViewsCount() + 2, 0);
		Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(f.getString(R.string.activity_article), i.getAction());
		assertEquals(2, i.getIntExtra("position", -1));
		assertEquals(titles(f).get(2), ((Listitem) i.getSerializableExtra("item")).title);
		assertEquals(20, ((List<?>) i.getSerializableExtra("items")).size());
	}

	@Test
	public void loadMoreUntilShortPageDropsFooterAndPullRefreshReloadsPageZero() throws Exception {
		// a finger on the screen: touch mode, as in use (no item selected, the pull header first)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		final TitleList f = show("yw");
		waitUntil(() -> titles(f).size() == 20 && f.mListview.getFooterViewsCount() == 1);
		// The footer click fetches page 1, which brings 5 more items. A page shorter than 20
		// removes the footer.
		f.mList_footer.performClick();
		waitUntil(() -> titles(f).size() == 25 && f.mListview.getFooterViewsCount() == 0);
		assertNotNull(DBHelper.getDBHelper().getJson("yw1"));

		// A 400-pixel drag down from the top, then a release, triggers pull-to-refresh. Page 0 is
		// loaded again, the list returns to 20 items with a footer, and the cached page 1 is
		// removed.
		long t = SystemClock.uptimeMillis();
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		waitUntil(() -> titles(f).size() == 20 && f.mListview.getFooterViewsCount() == 1);
		assertNull(DBHelper.getDBHelper().getJson("yw1"));

		// pulled while a load is still running: the pull header closes all the same
		f.isloading = true;
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 10, 0, 0));
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 10, 400, 0));
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 400, 0));
		// The text the pull header shows while refreshing; the wait ends once no view under the
		// list shows it.
		final String pulling = f.getString(com.ellavel_libary.R.string.xlistview_header_hint_loading);
		waitUntil(() -> {
			ArrayList<View> shown = new ArrayList<View>();
			f.mListview.findViewsWithText(shown, pulling, View.FIND_VIEWS_WITH_TEXT);
			return shown.isEmpty();
		});
	}

	@Test
	public void favTagListReadsFavouritesAndIsNeverCached() throws Exception {
		// A fresh favourites database, so that rows saved by other tests do not appear.
		MyDataBaseHelper favs = TestSupport.freshDb();
		String[][] rows = { { "1", "yw", "fav one" }, { "2", "ys", "other column" }, { "3", "yw", "fav two" } };
		for (String[] r : rows) {
			DataEntity e = new DataEntity();
			e.id = r[0];
			e.sa = r[1];
			e.title = r[2];
			e.adddate = "2024-01-0" + r[0];
			favs.setFaved(e);
		}
		// Favourites come from MyDataBaseHelper, not the server. Rows whose sa is yw are listed in
		// the order saved, the ys row is left out, and no page cache is written for the FAV_TAG
		// list.
		final TitleList f = show("FAV_TAGyw");
		waitUntil(() -> titles(f).size() == 2);
		assertEquals(Arrays.asList("fav one", "fav two"), titles(f));
		assertNull(DBHelper.getDBHelper().getJson("FAV_TAGyw0"));
	}

	@Test
	public void jsonErrorShowsServerMessageOrDataTypeError() throws Exception {
		// A cached page with code 0 makes the fragment toast the server's msg. A page with code 1
		// whose list is not an object gives data_type_error.
		DBHelper.getDBHelper().insert("a0", "{\"code\":\"0\",\"msg\":\"栏目已停用\"}", "a");
		show("a");
		waitUntil(() -> "栏目已停用".equals(ShadowToast.getTextOfLatestToast()));
		DBHelper.getDBHelper().insert("b0", "{\"code\":\"1\",\"list\":\"x\"}", "b");
		final TitleList f = show("b");
		waitUntil(() -> f.getString(R.string.data_type_error).equals(ShadowToast.getTextOfLatestToast()));
	}
}
