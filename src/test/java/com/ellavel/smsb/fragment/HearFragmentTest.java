/*
 * Tests HearFragment, the audio tab. Its XListView holds the list's own header, a header picture
 * and pages of 20 audios loaded from StubServer. Rows play through a MediaPlayer that HearAdapter
 * keeps in a static field. open() marks the fragment visible before showing it, then waits for the
 * adapter. row() moves the looper clock 20 ms so pending updates are laid out. shown() reads
 * without moving it, which the play test needs while the clock is held at 30 s.
 */
package com.ellavel.smsb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.adapter.HearAdapter;
import com.ellavel.smsb.entity.HearCont;
import com.ellavel.smsb.utils.MyUtils;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio tab: pages of 20 under a header picture, and playing a row. */
@RunWith(RobolectricTestRunner.class)
public class HearFragmentTest {
	private HearFragment f;
	private XListView list;

	@Before
	public void open() throws Exception {
		f = HearFragment.getInstance();
		// marked visible by a pager before its view exists: the first load waits for the view
		f.setUserVisibleHint(true);
		Tabs.show(f);
		list = (XListView) f.getView().findViewById(R.id.hear_listview);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
	}

	/** Text in the shown row at the list position (XListView header 0, header picture 1, audios from 2). */
	private String row(int position, int id) {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return shown(position, id);
	}

	/** The same without moving the clock. */
	private String shown(int position, int id) {
		// Reads the laid-out child rather than a fresh adapter view, so it sees what playback
		// wrote into the row; the position must be on screen.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void tap(int position) {
		// The tap goes straight to the item listener, with no view passed.
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	@Test
	public void pagesLoadUnderTheHeaderAndTheFooterGoesOnAShortPage() throws Exception {
		// XListView header, header picture, 20 audios and the footer: 23.
		assertEquals(1 + 1 + 20 + 1, list.getCount());
		assertTrue(list.getChildAt(1 - list.getFirstVisiblePosition()) instanceof ImageView);
		assertEquals("名医讲堂：认识高血压", row(2, R.id.hear_item_title));
		assertEquals("03:05", row(2, R.id.hear_item_time));
		list.mFooterView.performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		// page 2 joins the shown rows only when the screen handles the reply
		TestSupport.queued(f, 2);
		assertEquals(1 + 1 + 20 + 1, list.getAdapter().getCount());
		TestSupport.waitUntil(() -> list.getFooterViewsCount() == 0);
		// Page 2 brings 2 audios, short of 20, so the footer goes: 2 + 22 = 24.
		assertEquals(1 + 1 + 22, list.getCount());
		// Position 23 is the last audio: positions 0 and 1 are the two headers, then 22 rows.
		assertEquals("夏季饮水", ((HearCont) list.getItemAtPosition(23)).getTitle());

		// pulled down past the header: page 1 again
		list.onTouchEvent(MotionEvent.obtain(0, 0, 0, 0, 100, 0));
		for (int y = 120; y <= 500; y += 20)
			list.onTouchEvent(MotionEvent.obtain(0, 0, 2, 0, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, 1, 0, 400, 0));
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		TestSupport.waitUntil(() -> list.getFooterViewsCount() == 1);
		// A refresh loads page 1 alone again, so the footer returns and the count is back to 23.
		assertEquals(1 + 1 + 20 + 1, list.getCount());
	}

	@Test
	public void aRowPlaysPausesAndResumes() throws Exception {
		// Registers this source with ShadowMediaPlayer with a 185000 ms duration, which matches
		// the 03:05 shown for the row.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/upload/audio/a1.mp3"),
				new ShadowMediaPlayer.MediaInfo(185000, 0));
		Field field = HearAdapter.class.getDeclaredField("player");
		field.setAccessible(true);
		// The player is a static field of HearAdapter, so it is read by reflection with no
		// instance.
		final MediaPlayer player = (MediaPlayer) field.get(null);
		// Counts Timer threads beforehand, so progress timers started by rebinding a row can be
		// detected.
		int timers = timerThreads();
		list.performItemClick(null, 3, 3);
		// a chosen row (its audio cannot start here) bound again: one start, one progress timer
		for (int i = 0; i < 3; i++)
			list.getAdapter().getView(3, null, list);
		// At most one new Timer thread: binding the chosen row again did not start more.
		assertTrue(timerThreads() <= timers + 1);
		tap(2);
		TestSupport.waitUntil(() -> player.isPlaying());
		// Moves the looper clock 30 s forward, which puts the player's position at 30 s.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// the progress comes from a real-time 1 s timer: wait for it with the clock kept at 30 s
		TestSupport.waitUntil(() -> "00:30/03:05".equals(shown(2, R.id.hear_item_time)));

		// A second tap on the playing row pauses it, and the shown time stays at 00:30.
		tap(2);
		assertFalse(player.isPlaying());
		assertEquals("00:30/03:05", row(2, R.id.hear_item_time));
		// A third tap resumes playback.
		tap(2);
		assertTrue(player.isPlaying());

		tap(5);
		// Row 5 cannot be played here, and the tap gives the 该音频无法播放 toast.
		assertEquals("该音频无法播放", ShadowToast.getTextOfLatestToast());
		// Marking the tab not visible stops the player.
		f.setUserVisibleHint(false);
		assertFalse(player.isPlaying());
	}

	private static int timerThreads() {
		// Counts live threads whose names start with "Timer-", the default name java.util.Timer
		// gives its thread.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			n += t.getName().startsWith("Timer-") ? 1 : 0;
		return n;
	}

	@Test
	public void secToTimeGivesMinutesAndSeconds() {
		assertEquals("00:00", MyUtils.secToTime(0));
		assertEquals("00:59", MyUtils.secToTime(59));
		assertEquals("03:05", MyUtils.secToTime(185));
		// Minutes are not capped at 59: 3661 s is 61:01, with no hour field.
		assertEquals("61:01", MyUtils.secToTime(3661));
	}
}
