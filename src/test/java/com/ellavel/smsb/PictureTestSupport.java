/*
 * Helpers for Robolectric tests of the picture and microblog screens. host shows a fragment in a
 * plain FragmentActivity after it starts StubServer and resets the database, and the other helpers
 * read list rows and send taps. tap and doubleTap share touch, which dispatches each event at the
 * view's centre. Both then idle the main looper past the double-tap wait.
 */
package com.ellavel.smsb;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.zoom.GestureImageView;
import com.ellavel.stubserver.StubServer;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Shared by the picture and microblog tests: a fragment host, list rows and finger taps. */
public class PictureTestSupport {

	/** Starts the stand-in server and shows the fragment in a plain host; p_width as BaseActivity stores it. */
	public static FragmentActivity host(Fragment f) {
		StubServer.start();
		TestSupport.freshDb();
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Set before the fragment is added, because adding it runs the fragment's creation at
		// once.
		PerfHelper.setInfo("p_width", a.getResources().getDisplayMetrics().widthPixels);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	/** Items the list's own adapter holds (without header and footer). */
	public static int items(ListView list) {
		// The cast holds only when ListView has wrapped the adapter, which it does once header or
		// footer views exist.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row view of item i, built by the list's adapter. */
	public static View row(ListView list, int i) {
		// Item i sits after the header rows in the wrapping adapter.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The first zoomable picture under v. */
	public static GestureImageView picture(View v) {
		if (v instanceof GestureImageView)
			return (GestureImageView) v;
		// Searches depth-first in child order and returns null when nothing under v is a
		// GestureImageView.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GestureImageView g = picture(((ViewGroup) v).getChildAt(i));
			if (g != null)
				return g;
		}
		return null;
	}

	private static void touch(View v, long down, long at, int action) {
		MotionEvent e = MotionEvent.obtain(down, at, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		// The event comes from a pool, so it is returned after dispatch.
		e.recycle();
	}

	/** A single tap, confirmed once the double-tap wait is over. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN);
		touch(v, t, t + 50, MotionEvent.ACTION_UP);
		// 500 ms is past the platform's double-tap timeout, so the gesture detector confirms the
		// single tap.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	public static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN);
		touch(v, t, t + 50, MotionEvent.ACTION_UP);
		// The second press comes 150 ms after the first, inside that timeout.
		touch(v, t + 150, t + 150, MotionEvent.ACTION_DOWN);
		touch(v, t + 150, t + 200, MotionEvent.ACTION_UP);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}
}
