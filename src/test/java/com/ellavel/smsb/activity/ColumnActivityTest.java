/*
 * Seeds a fresh database with three columns: two shown, one of them fixed, and one hidden. The
 * test then drives the screen with real clicks, touch events and back keys, idling the main looper
 * after each so that posted UI updates land before the asserts. It checks that taps change nothing
 * until a long press enters delete mode, and that fixed columns cannot be removed. Moving a column
 * must update the count label, both grids and the stored defaultShow flag. Back must first leave
 * delete mode and only then close with RESULT_OK.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.constants.Main_Column_State;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.Main_IconEntity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Column management: the shown and hidden grids, delete mode, and back. */
@RunWith(RobolectricTestRunner.class)
public class ColumnActivityTest {
	/**
	 * This is the helper returned by the fresh-database setup; put writes through it and the test
	 * reads stored columns back from it.
	 */
	private MyDataBaseHelper db;

	@Before
	public void setUp() {
		db = TestSupport.freshDb();
		put("1", "yw", "要闻", "1", Main_Column_State.SHOW);
		put("2", "yd", "运动", "0", Main_Column_State.SHOW);
		put("3", "xl", "心理", "0", Main_Column_State.HIDE);
	}

	/**
	 * Stores one column in the given state. extra1 reuses the id, and fixed "1" marks the column
	 * that the test expects to get no delete mark.
	 */
	private void put(String id, String sa, String title, String fixed, Main_Column_State state) {
		Main_IconEntity e = new Main_IconEntity(title);
		e.id = id;
		e.sa = sa;
		e.isfixed = fixed;
		e.extra1 = id;
		db.changeMainIcon(e, state);
	}

	private static String name(GridView g, int i) {
		return ((TextView) g.getChildAt(i).findViewById(R.id.grid_column_name)).getText().toString();
	}

	private static int mark(GridView g, int i) {
		return g.getChildAt(i).findViewById(R.id.grid_column_img).getVisibility();
	}

	/**
	 * Clicks item i through the grid's own item-click path, then runs queued main-thread work so
	 * the refreshed child views exist before the next getChildAt.
	 */
	private static void tap(GridView g, int i) {
		View c = g.getChildAt(i);
		g.performItemClick(c, i, g.getItemIdAtPosition(i));
		ShadowLooper.idleMainLooper();
	}

	/** A real long press on the first shown column. */
	private static void longPress(GridView g) {
		View c = g.getChildAt(0);
		// Presses at the centre of the first child and holds past the system long-press timeout
		// plus a 200 ms margin on the looper clock, then lifts. A plain click would not reach the
		// long-press handler.
		float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, java.util.concurrent.TimeUnit.MILLISECONDS);
		g.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static boolean back(Activity a) {
		return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void deleteModeHidesShowsAndBackLeavesItFirst() {
		ColumnActivity a = Robolectric.buildActivity(ColumnActivity.class).setup().get();
		GridView shown = (GridView) a.findViewById(R.id.column_added_grid);
		GridView hidden = (GridView) a.findViewById(R.id.column_canadded_grid);
		TextView count = (TextView) a.findViewById(R.id.column_hasadd);
		assertEquals("已添加栏目(2)", count.getText().toString());
		assertEquals("要闻", name(shown, 0));
		assertEquals("心理", name(hidden, 0));

		tap(shown, 1); // not in delete mode: nothing changes
		assertEquals(2, shown.getChildCount());
		assertEquals(View.GONE, mark(shown, 1));

		longPress(shown);
		assertEquals(View.GONE, mark(shown, 0)); // fixed: no delete mark
		assertEquals(View.VISIBLE, mark(shown, 1));
		tap(shown, 0); // fixed columns stay
		tap(shown, 1);
		assertEquals("已添加栏目(1)", count.getText().toString());
		assertEquals(2, hidden.getChildCount());
		assertEquals("0", db.selectMainAll("0").get(0).defaultShow);

		tap(hidden, 0); // shown again
		assertEquals("已添加栏目(2)", count.getText().toString());
		assertEquals(1, hidden.getChildCount());

		// A true result means the activity consumed the key. The first back only clears the delete
		// marks, so the activity is not yet finishing.
		assertTrue(back(a)); // leaves delete mode only
		assertFalse(a.isFinishing());
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, mark(shown, 1));
		back(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
