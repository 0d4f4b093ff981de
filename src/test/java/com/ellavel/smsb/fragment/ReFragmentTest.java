/*
 * Drives ReFragment through Tabs.show against a fresh database and checks three things. The first
 * sync stores all four columns from "home" but shows only the fixed ones plus an add cell. A later
 * sync keeps stored rows, numbers new columns after them and marks the columns the server dropped.
 * The header puts ads before top stories. The helpers wait for a given cell count, read a cell's
 * title, tap a cell and return the activity it started, and find a stored row by its sa.
 */
package com.ellavel.smsb.fragment;

import static com.ellavel.smsb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.activity.ColumnActivity;
import com.ellavel.smsb.activity.NewsListActivity;
import com.ellavel.smsb.activity.WebActivity;
import com.ellavel.smsb.constants.Main_Column_State;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.entity.Main_IconEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab: the column grid synced from "home", and the header of ads and top stories. */
@RunWith(RobolectricTestRunner.class)
public class ReFragmentTest {
	private MyDataBaseHelper db;
	private FragmentActivity m;
	private GridView grid;

	@Before
	public void setUp() {
		// A fresh table for each test keeps rows from one test out of another; the later-sync test
		// counts on exactly its own two seeded rows.
		db = TestSupport.freshDb();
	}

	private void start(final int cells) throws Exception {
		m = Tabs.show(ReFragment.getInstance("main"));
		grid = (GridView) m.findViewById(R.id.re_gridview);
		// The count includes the add cell, so 3 means two columns plus the add cell.
		waitUntil(() -> grid.getChildCount() == cells);
	}

	private String cell(int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.item_re_textView)).getText().toString();
	}

	private Intent tapCell(int i) {
		grid.performItemClick(grid.getChildAt(i), i, 0);
		// Null when the tap started nothing.
		return shadowOf(m).getNextStartedActivity();
	}

	private static Main_IconEntity row(List<Main_IconEntity> rows, String sa) {
		for (Main_IconEntity e : rows)
			if (sa.equals(e.sa))
				return e;
		// Null when no row has that sa, which makes the calling assertion fail.
		return null;
	}

	@Test
	public void firstFillShowsFixedColumnsThenTheAddCell() throws Exception {
		start(3);
		assertEquals("要闻", cell(0));
		assertEquals("饮食", cell(1));
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.item_re_add).getVisibility());
		// The first fill sets this flag; the later-sync test sets it itself so that the first-fill
		// path is not taken.
		assertTrue(PerfHelper.getBooleanData("launched"));
		List<Main_IconEntity> rows = db.selectMainAll(null);
		// All four columns are stored even though only two show: yd and xl stay hidden with
		// defaultShow "0".
		assertEquals(4, rows.size());
		assertEquals("2", row(rows, "yd").id);
		assertEquals("0", row(rows, "yd").defaultShow);
		assertEquals("0", row(rows, "xl").defaultShow);

		Intent list = tapCell(1);
		assertEquals(NewsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("饮食", list.getStringExtra("title"));
		assertEquals("ys", list.getStringExtra("sa"));

		// the add cell opens ColumnActivity; its result reloads the grid from the table
		Intent columns = tapCell(2);
		assertEquals(ColumnActivity.class.getName(), columns.getComponent().getClassName());
		Main_IconEntity yd = row(rows, "yd");
		// yd is switched to shown in the table before the result comes back, so the reload must
		// pick it up as the third cell, ahead of the add cell.
		db.changeMainIcon(yd, Main_Column_State.SHOW);
		shadowOf(m).receiveResult(columns, Activity.RESULT_OK, null);
		waitUntil(() -> grid.getChildCount() == 4);
		assertEquals("运动", cell(2));
	}

	@Test
	public void laterSyncGivesNewColumnsNewIdsAndMarksRemovedOnesDelete() throws Exception {
		// Seeds one fixed column that the server also sends and one that it no longer sends, then
		// marks the app as launched.
		Main_IconEntity yw = new Main_IconEntity("要闻");
		yw.id = "0";
		yw.sa = "yw";
		yw.isfixed = "1";
		db.changeMainIcon(yw, Main_Column_State.SHOW);
		Main_IconEntity gone = new Main_IconEntity("旧栏目");
		gone.id = "1";
		gone.sa = "old";
		db.changeMainIcon(gone, Main_Column_State.SHOW);
		PerfHelper.setInfo("launched", true);

		start(3);
		List<Main_IconEntity> rows = db.selectMainAll(null);
		// A column that was already stored keeps its id and is shown.
		assertEquals("0", row(rows, "yw").id);
		assertEquals("1", row(rows, "yw").defaultShow);
		// new ids: rows stored before the sync (2) + index in the list + 1
		assertEquals("4", row(rows, "ys").id);
		assertEquals("1", row(rows, "ys").defaultShow);
		assertEquals("5", row(rows, "yd").id);
		assertEquals("0", row(rows, "yd").defaultShow);
		assertEquals("6", row(rows, "xl").id);
		// A column missing from the server's list stays stored, with defaultShow "2".
		assertEquals("2", row(rows, "old").defaultShow);
	}

	private static void collect(View v, List<View> out) {
		// The walk is depth-first, so the list follows the order of the pages in the view tree.
		if (v.getTag() instanceof DataEntity)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void headerShowsAdsBeforeTopStories() throws Exception {
		start(3);
		final View header = m.findViewById(R.id.re_header);
		final List<View> pages = new ArrayList<View>();
		waitUntil(() -> {
			pages.clear();
			collect(header, pages);
			// Waits for the ads: the first tagged page must carry quote "smsbgg", which this test
			// treats as the mark of an ad.
			return pages.size() > 1 && "smsbgg".equals(((DataEntity) pages.get(0).getTag()).quote);
		});
		assertEquals(3, ((ViewPager) m.findViewById(R.id.itemheader_pager)).getAdapter().getCount());
		assertEquals("春季体检套餐", ((DataEntity) pages.get(0).getTag()).title);
		assertEquals("全民健康生活方式行动启动", ((DataEntity) pages.get(1).getTag()).title);
		// The header height keeps a 640:427 ratio to the stored width: with the 480 set by Tabs,
		// 480 * 427 / 640 = 320.25, truncated to 320.
		assertEquals(PerfHelper.getIntData("p_width") * 427 / 640, header.getLayoutParams().height);

		// An ad opens WebActivity with tag "gg" and its click URL; a top story opens
		// ArticleActivity with its aid.
		pages.get(0).performClick();
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("gg", web.getStringExtra("tag"));
		assertEquals("http://ads.example/adms/?c=click&id=1", web.getStringExtra("url"));
		pages.get(1).performClick();
		Intent article = shadowOf(m).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1001", article.getStringExtra("aid"));

		// an answer without top stories keeps them, with only the new ads in front
		final Object shownAd = pages.get(0).getTag();
		Message answer = new Message();
		answer.obj = "{\"list\":{}}";
		((ReFragment) m.getSupportFragmentManager().getFragments().get(0)).hupdate(answer);
		waitUntil(() -> {
			pages.clear();
			collect(header, pages);
			// The check compares by identity, so the wait ends once the first page holds any other
			// object, even one equal in content.
			return pages.get(0).getTag() != shownAd;
		});
		// Still three pages, because the old top stories stayed.
		assertEquals(3, ((ViewPager) m.findViewById(R.id.itemheader_pager)).getAdapter().getCount());
	}
}
