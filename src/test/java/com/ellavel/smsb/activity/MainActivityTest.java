/*
 * Builds the main activity against the stub server and a fresh database. It drives the activity
 * with clicks, raw touch events on the horizontal title bar and back key events, idling the main
 * looper after each. Side menu entries must start their screens with the right tag extra, and the
 * day-night entry must swap label, icon and window alpha. Tab fragments must be created once by
 * tag and then only shown or hidden. Help screens must start after a delay, and back must return
 * to the home tab before it shows the exit dialog.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.view.HorizontalListView;
import com.ellavel.libary.widget.slidingmenu.SlidingMenu;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.stubserver.StubServer;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen: side menu, title bar tabs, help screens and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity m;

	@Before
	public void setUp() {
		StubServer.start();
		TestSupport.freshDb();
		m = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private SlidingMenu menu() {
		return (SlidingMenu) m.findViewById(R.id.main_slidingMenu);
	}

	private Fragment tab(String tag) {
		return m.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Intent next() {
		return shadowOf(m).getNextStartedActivity();
	}

	/**
	 * Idles the looper after the key so that any work posted by the back handling has run before
	 * the asserts.
	 */
	private void back() {
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Each event gets fresh down and event times at the view's vertical centre; only x varies
	 * between calls.
	 */
	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
	}

	/** Taps tab i of the title bar, first dragging the bar so that the tab is in view. */
	private void tapTab(int i) {
		HorizontalListView bar = (HorizontalListView) m.findViewById(R.id.main_content_hlist);
		View c = bar.getChildAt(i);
		// shift is how far the tab lies outside the bar. It is the negative left edge when the tab
		// is cut off on the left, or the overflow past the bar's width on the right, and 0
		// otherwise. Example: a tab spanning 900 to 1100 in a 1000-wide bar gives shift 100.
		float shift = c.getLeft() < 0 ? c.getLeft() : Math.max(0, c.getRight() - bar.getWidth());
		if (shift != 0) {
			// The drag moves by shift in two steps. With shift 100 and width 1000, it runs
			// leftward from x 999 through 949 to 899, moving the tab into view; a negative shift
			// drags rightward from x 1.
			float from = shift > 0 ? bar.getWidth() - 1 : 1;
			touch(bar, MotionEvent.ACTION_DOWN, from);
			touch(bar, MotionEvent.ACTION_MOVE, from - shift / 2);
			touch(bar, MotionEvent.ACTION_MOVE, from - shift);
			touch(bar, MotionEvent.ACTION_UP, from - shift);
			ShadowLooper.idleMainLooper();
		}
		// The centre comes from the child's bounds after any drag, and it must then lie inside the
		// bar.
		float x = (c.getLeft() + c.getRight()) / 2f;
		assertTrue("tab " + i + " in view", x > 0 && x < bar.getWidth());
		touch(bar, MotionEvent.ACTION_DOWN, x);
		touch(bar, MotionEvent.ACTION_UP, x);
		ShadowLooper.idleMainLooper();
	}

	private int tabIcon(int i) {
		HorizontalListView bar = (HorizontalListView) m.findViewById(R.id.main_content_hlist);
		ImageView img = (ImageView) bar.getChildAt(i).findViewById(R.id.item_main_title_img);
		// getCreatedFromResId gives the drawable resource the icon was set from, which tells the
		// _c icon of the chosen tab from the _u icon.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuButtonOpensTheSideMenuAndBackClosesIt() {
		m.findViewById(R.id.main_content_sliding).performClick();
		assertTrue(menu().isMenuShowing());
		back();
		assertFalse(menu().isMenuShowing());
		assertFalse(m.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sideMenuEntriesOpenTheirScreens() {
		// Each entry holds the menu view id, the activity it should start and the expected tag
		// extra, which is null where none is sent.
		Object[][] entries = { { R.id.left_textsize_setting, ChangeTextSizeActivity.class, null },
				{ R.id.left_feedback_setting, FeedBackActivity.class, null },
				{ R.id.left_search_setting, SearchActivity.class, null }, { R.id.left_setting, SettingActivty.class, null },
				{ R.id.left_fav_setting, FavActivity.class, null }, { R.id.left_weixin, AddWxActivity.class, null },
				{ R.id.left_weibo, WebActivity.class, "web" }, { R.id.left_offical, WebActivity.class, "www" } };
		for (Object[] e : entries) {
			m.findViewById((Integer) e[0]).performClick();
			Intent i = next();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			assertEquals(e[2], i.getStringExtra("tag"));
		}
	}

	@Test
	public void dayNightEntrySwitchesLabelIconAndDimming() {
		TextView label = (TextView) m.findViewById(R.id.left_mode_text);
		ImageView icon = (ImageView) m.findViewById(R.id.left_mode_icon);
		assertEquals("日间模式", label.getText().toString());
		m.findViewById(R.id.left_mode_setting).performClick();
		assertEquals("夜间模式", label.getText().toString());
		assertEquals(R.drawable.night_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0.5f, m.getWindow().getAttributes().alpha, 0f);
		m.findViewById(R.id.left_mode_setting).performClick();
		assertEquals("日间模式", label.getText().toString());
		assertEquals(R.drawable.day_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(1f, m.getWindow().getAttributes().alpha, 0f);
	}

	@Test
	public void tabsAreHighlightedCreatedOnceAndReused() {
		Fragment home = tab("re");
		assertEquals(R.drawable.re_icon_c, tabIcon(0));
		tapTab(1);
		Fragment hear = tab("ting");
		assertTrue(hear.isVisible());
		assertTrue(home.isHidden());
		assertEquals(R.drawable.ting_icon_c, tabIcon(1));
		assertEquals(R.drawable.re_icon_u, tabIcon(0));
		tapTab(9);
		assertTrue(tab("bo").isVisible());
		assertTrue(hear.isHidden());
		tapTab(1);
		assertSame(hear, tab("ting"));
		assertTrue(hear.isVisible());
		assertTrue(tab("bo").isHidden());
		// Three tabs visited and three fragments held show that returning to tab 1 reused the
		// existing fragment.
		assertEquals(3, m.getSupportFragmentManager().getFragments().size());

		// reselecting the shown tab only closes the menu
		menu().showMenu();
		tapTab(1);
		assertFalse(menu().isMenuShowing());
		assertSame(hear, tab("ting"));
		assertTrue(hear.isVisible());
	}

	@Test
	public void helpOpensOnFirstLaunchAndOnTheFirstCalendarVisit() {
		// The first-launch help starts after a delay, so the clock is advanced a second before the
		// intent with flag 1 appears.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(1, next().getIntExtra("flag", 0));
		tapTab(7);
		// The calendar tab's help is delayed too, so nothing has started until the clock advances.
		assertNull(next());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent help = next();
		assertEquals(ContentHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(3, help.getIntExtra("flag", 0));
		// That visit clears SHI_FIRST, which is why the later visit to tab 7 starts nothing.
		assertFalse(PerfHelper.getBooleanData("SHI_FIRST"));
		tapTab(0);
		tapTab(7);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertNull(next());
	}

	@Test
	public void backReturnsToTheHomeTabThenAsksToExit() {
		tapTab(3);
		assertTrue(tab("ji").isVisible());
		// Back from a non-home tab switches to the home tab and restores its icon without a
		// dialog. Only a back on the home tab shows the exit dialog, and the activity stays open.
		back();
		assertTrue(tab("re").isVisible());
		assertTrue(tab("ji").isHidden());
		assertEquals(R.drawable.re_icon_c, tabIcon(0));
		assertEquals(R.drawable.ji_icon_u, tabIcon(3));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(m.isFinishing());
	}
}
