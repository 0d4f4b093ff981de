/*
 * Seeds favourites straight into the database in the shape the other screens store them, then
 * opens the favourites list. It checks the rows, the screen each row starts according to extra_7,
 * and the reload on resume. Deletion goes through the long-press confirm dialog held in
 * MyUtils.dialog, answered by clicking the button whose text matches. An empty list shows a hint
 * inside the loading view.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {
	private ActivityController<FavActivity> c;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.freshDb();
	}

	/** Stores a favourite as the article, question and picture screens do. */
	private static void fav(String id, String type, String date) {
		DataEntity e = new DataEntity();
		e.id = id;
		e.title = "标题" + id;
		e.quote = "来源" + id;
		e.adddate = date;
		e.extra_1 = "[]";
		e.extra_2 = "0";
		e.extra_7 = type;
		MyDataBaseHelper.getInstance().setFaved(e);
	}

	private void open() {
		c = Robolectric.buildActivity(FavActivity.class).setup();
		list = (ListView) c.get().findViewById(R.id.schedule_main_listView);
	}

	private String text(int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the hint only while the loading view is visible, and an empty string otherwise, so
	 * "" means no hint is shown.
	 */
	private String hint() {
		View loading = c.get().findViewById(R.id.loading);
		return loading.getVisibility() == View.VISIBLE
				? ((TextView) loading.findViewById(R.id.loading_text)).getText().toString() : "";
	}

	@Test
	public void listShowsFavouritesAndOpensEachByType() {
		fav("a1", "", "2024-05-01");
		fav("q1", "ask", "2024-05-02");
		fav("s1", "shi", "2024-05-03");
		fav("p1", "pic", "2024-05-04");
		open();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("标题a1", text(0, R.id.fav_listitem_title));
		assertEquals("来源a1", text(0, R.id.fav_listitem_from));
		assertEquals("2024-05-01", text(0, R.id.fav_listitem_time));
		String[] opens = { ArticleActivity.class.getName(), ElseArticleActivity.class.getName(),
				ElseArticleActivity.class.getName(), PicActivity.class.getName() };
		for (int i = 0; i < 4; i++) {
			// Rows keep the seeded order, so index i matches opens[i]. Each click's intent is
			// taken off the started-activity queue before the next click.
			list.performItemClick(null, i, 0);
			Intent in = shadowOf(c.get()).getNextStartedActivity();
			assertEquals(opens[i], in.getComponent().getClassName());
			if (i == 0)
				assertEquals("a1", in.getStringExtra("aid"));
			if (i == 1 || i == 2)
				assertEquals(i == 1 ? "ask" : "shi", in.getStringExtra("act"));
			if (i == 3)
				assertEquals("0", in.getStringExtra("position"));
		}
	}

	private void longPressAndAnswer(String answer) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		View root = MyUtils.dialog.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// Asserts that this is the delete confirmation before answering. The click loop then
		// presses only the Buttons among all the matches.
		root.findViewsWithText(found, "请确认是否删除", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		root.findViewsWithText(found, answer, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button)
				v.performClick();
	}

	@Test
	public void resumeShowsNewOnesAndLongPressDeletesAfterAsking() {
		fav("a1", "", "2024-05-01");
		open();
		assertEquals("", hint());
		fav("p1", "pic", "2024-05-02");
		// Pausing and resuming must reload the list, so the favourite added while the screen was
		// open appears.
		c.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		longPressAndAnswer("否");
		assertEquals(2, MyDataBaseHelper.getInstance().getFavList().size());
		longPressAndAnswer("是");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("标题p1", text(0, R.id.fav_listitem_title));
		assertEquals("", hint());
		longPressAndAnswer("是");
		assertEquals(0, MyDataBaseHelper.getInstance().getFavList().size());
		assertEquals("您还没有添加收藏", hint());
	}
}
