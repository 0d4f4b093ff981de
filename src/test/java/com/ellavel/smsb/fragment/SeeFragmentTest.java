/*
 * Shows the video tab with pictures turned on and checks a row's title, its mm:ss length and its
 * thumbnail. It then checks that tapping a playable video starts a video/mp4 view intent on its
 * URL. A row reused for a video without a thumbnail must lose its picture, and an unplayable video
 * must only show a toast.
 */
package com.ellavel.smsb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.adapter.SeeAdapter;
import com.ellavel.smsb.entity.SeeCont;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video tab. */
@RunWith(RobolectricTestRunner.class)
public class SeeFragmentTest {

	@Test
	public void rowsShowAndPlayableVideosOpenInAPlayer() throws Exception {
		// Set before the tab loads, because the thumbnail wait below depends on it.
		PerfHelper.setInfo("picmode", true);
		SeeFragment f = SeeFragment.getInstance();
		// marked visible by a pager before its view exists: the first load waits for the view
		f.setUserVisibleHint(true);
		FragmentActivity activity = Tabs.show(f);
		// shown, then marked visible while the first load is out: two loads, one list of rows
		f.setUserVisibleHint(true);
		TestSupport.queued(f, 1);
		Thread.sleep(300);
		final XListView list = (XListView) f.getView().findViewById(R.id.see_listview);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// Runs pending main-thread work briefly so the list lays out its rows before they are
		// read.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// Position 0 is the list header, so position 1 is the first video; subtracting the first
		// visible position turns it into a child index.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("三分钟办公室健身操", ((TextView) row.findViewById(R.id.see_item_title)).getText().toString());
		assertEquals("03:00", ((TextView) row.findViewById(R.id.see_item_time)).getText().toString());
		// One header row plus three videos.
		assertEquals(1 + 3, list.getCount());
		final ImageView thumb = (ImageView) row.findViewById(R.id.see_item_img);
		// Waits for the loaded thumbnail, a bitmap 32 pixels wide.
		TestSupport.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32);

		list.performItemClick(row, 1, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("http://media.example/upload/video/v1.mp4", play.getDataString());

		// the row, recycled for a video without a thumbnail, drops the picture
		SeeCont bare = new SeeCont();
		bare.setLength("60");
		// Passing the old row as convertView reuses it the way a scrolling list would.
		new SeeAdapter(activity, new ArrayList<SeeCont>(Arrays.asList(bare))).getView(0, row, list);
		assertNull(thumb.getDrawable());

		// Position 3 is the third video, and this click needs no view.
		list.performItemClick(null, 3, 3);
		assertEquals("该视频无法播放", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
