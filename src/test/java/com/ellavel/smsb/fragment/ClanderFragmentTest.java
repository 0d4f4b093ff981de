/*
 * Tests the calendar tab in two ways. grid() builds a CalendarAdapter directly for a month moved
 * by jump months and condenses it to three numbers: the cell of the 1st, the largest day and the
 * cell count. That checks weekday offset, month length and leap years without a screen. The
 * fragment test shows ClanderFragment through Tabs.show and reads its entries from the private
 * calConts field by reflection. It then drives the month picker with touch events on its wheel and
 * checks the grid, the detail intent and the jump back to today.
 */
package com.ellavel.smsb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.ElseArticleActivity;
import com.ellavel.smsb.clander.CalendarAdapter;
import com.ellavel.smsb.entity.ClanderCont;

import java.util.ArrayList;
import java.util.Calendar;

import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar tab, and the month grid it lays out. */
@RunWith(RobolectricTestRunner.class)
public class ClanderFragmentTest {
	private FragmentActivity activity;
	private View root;

	/**
	 * Builds a fresh cell view; its day text is the date, then a newline and any entry's short
	 * title.
	 */
	private static String cell(ListAdapter a, int position) {
		return ((TextView) a.getView(position, null, null).findViewById(R.id.calendar_day)).getText().toString();
	}

	/** The grid of year/month moved by jump months, as "cell of the 1st:last day:cells". */
	private static String grid(int jump, int year, int month) {
		CalendarAdapter a = new CalendarAdapter(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getResources(), jump, 0, year, month, 1, null,
				new ArrayList<ClanderCont>());
		int first = 0, last = 0;
		// Going from the end down leaves first at the lowest index whose item is 1, so a later 1
		// is passed over; last ends as the largest item in the grid.
		for (int i = a.getCount() - 1; i >= 0; i--) {
			int day = (Integer) a.getItem(i);
			first = day == 1 ? i : first;
			last = Math.max(last, day);
		}
		// E.g. February 2024: the 1st is in cell 4 (Thursday, with Sunday as 0), 29 days, and 4 +
		// 29 = 33 cells round up to 5 weeks, 35.
		return first + ":" + last + ":" + a.getCount();
	}

	@Test
	public void monthsStartOnTheirWeekdayWithTheirLength() {
		// Sunday first: February 2024 starts on a Thursday and has 29 days (leap year)
		assertEquals("4:29:35", grid(0, 2024, 2));
		assertEquals("3:28:35", grid(0, 2023, 2));
		// 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
		// 400, so it is.
		assertEquals("4:28:35", grid(0, 1900, 2));
		assertEquals("2:29:35", grid(0, 2000, 2));
		// April 2023 starts on Saturday, and 6 + 30 = 36 cells need a sixth row, so 42.
		assertEquals("6:30:42", grid(0, 2023, 4));
		// February 2015 starts on a Sunday and fills exactly four weeks: 28 cells with no padding.
		assertEquals("0:28:28", grid(0, 2015, 2));
		// jumps cross into the next and the previous years
		assertEquals("6:28:35", grid(3, 2024, 11));
		// One month before January 2024 is December 2023: it starts on Friday, has 31 days, and 5
		// + 31 = 36 gives 42 cells.
		assertEquals("5:31:42", grid(-1, 2024, 1));
		// Fourteen months before January 2024 is November 2022: it starts on Tuesday, has 30 days,
		// and 2 + 30 = 32 gives 35 cells.
		assertEquals("2:30:35", grid(-14, 2024, 1));
	}

	private TextView view(int id) {
		return (TextView) root.findViewById(id);
	}

	private ListAdapter shown() {
		return ((GridView) root.findViewById(R.id.gridview)).getAdapter();
	}

	/** The cell showing the day (its number, then any entry's short title). */
	private int find(String day) {
		// Returns the first cell whose date line equals day, or -1 if none does.
		for (int i = 0; i < shown().getCount(); i++)
			if (cell(shown(), i).split("\n")[0].equals(day))
				return i;
		return -1;
	}

	private void assertTodayMarked() {
		int today = find(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		// Today's cell is the one whose background was made from calendar_today.
		assertEquals(R.drawable.calendar_today,
				shadowOf(shown().getView(today, null, null).getBackground()).getCreatedFromResId());
	}

	/** Opens the month picker and drags it to the month (1 to 12). */
	private void chooseMonth(int month) {
		view(R.id.calender_now).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.time_layout).getVisibility());
		View wheel = root.findViewById(R.id.month);
		// One wheel item is taken as 40 dp, converted to pixels with the display density.
		float item = 40 * wheel.getResources().getDisplayMetrics().density;
		// Steps from the current month to the target; a negative value moves the other way. E.g.
		// target 6 seen in March (index 2): 6 - 1 - 2 = 3 steps.
		int steps = month - 1 - Calendar.getInstance().get(Calendar.MONTH);
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		// The finger moves up by steps items from y 500 and is released there.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 - steps * item, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - steps * item, 0));
	}

	@Test
	public void theMonthShowsItsEntriesAndThePickerMovesIt() throws Exception {
		ClanderFragment f = ClanderFragment.getInstance();
		activity = Tabs.show(f);
		// marked visible while the first fetch is out: two fetches, each entry once
		f.setUserVisibleHint(true);
		// The first reply is handled only after the second fetch is out; 3 entries afterwards
		// shows the two replies did not add entries twice.
		TestSupport.queued(f, 1);
		// The sleep gives the second request real time to finish before the looper runs what is
		// queued.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		Field entries = ClanderFragment.class.getDeclaredField("calConts");
		entries.setAccessible(true);
		assertEquals(3, ((List<?>) entries.get(f)).size());
		root = f.getView();
		TestSupport.waitUntil(() -> ((GridView) root.findViewById(R.id.gridview)).getAdapter() != null);
		Calendar now = Calendar.getInstance();
		String thisMonth = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
		assertEquals(thisMonth, view(R.id.calender_now).getText().toString());
		assertTodayMarked();

		chooseMonth(6);
		// time_yes applies the picked month and hides the picker.
		view(R.id.time_yes).performClick();
		assertEquals(now.get(Calendar.YEAR) + "年6月", view(R.id.calender_now).getText().toString());
		assertEquals(View.GONE, root.findViewById(R.id.time_layout).getVisibility());
		int eyes = find("6");
		// June 6th shows its entry, 爱眼日, under the date.
		assertEquals("6\n爱眼日", cell(shown(), eyes));

		chooseMonth(9);
		// time_no drops the picked month: September is not applied and June stays.
		view(R.id.time_no).performClick();
		assertEquals(now.get(Calendar.YEAR) + "年6月", view(R.id.calender_now).getText().toString());
		assertEquals("6\n爱眼日", cell(shown(), eyes));

		GridView grid = (GridView) root.findViewById(R.id.gridview);
		// The day before has no entry, so tapping it starts nothing.
		grid.performItemClick(null, eyes - 1, eyes - 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		grid.performItemClick(null, eyes, eyes);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ElseArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("shi", open.getStringExtra("act"));
		assertEquals("d2", open.getStringExtra("id"));
		assertEquals("全国爱眼日", open.getStringExtra("title"));
		assertEquals("关注眼健康", open.getStringExtra("quote"));

		// The today button brings back the current month with today marked.
		root.findViewById(R.id.calender_to_today).performClick();
		assertEquals(thisMonth, view(R.id.calender_now).getText().toString());
		assertTodayMarked();
	}
}
