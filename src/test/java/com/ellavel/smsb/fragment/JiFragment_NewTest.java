/*
 * Hosts each topic screen through PictureTestSupport.host and checks it against the two topics the
 * server answers with. The tiled form puts one tile in each column, shows a tile's title over a
 * hidden picture once both are tagged "1", then swaps them after a delay; the grid form lists the
 * same topics. In both forms, picking the second topic must start NewsListActivity with its title
 * and id "s2", and for tiles also its top picture URL.
 */
package com.ellavel.smsb.fragment;

import static com.ellavel.smsb.PictureTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.NewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The topics tab: "getspecial" tiles that flip once loaded, and its grid form; each opens its topic. */
@RunWith(RobolectricTestRunner.class)
public class JiFragment_NewTest {

	@Test
	public void tilesFlipOnceLoadedAndOpenTheirTopic() throws Exception {
		FragmentActivity host = host(JiFragment_New.getInstance(""));
		final ViewGroup left = (ViewGroup) host.findViewById(R.id.ji_left);
		final ViewGroup right = (ViewGroup) host.findViewById(R.id.ji_right);
		// Two topics arrive, one per column; the right tile is the second topic, which the click
		// below opens.
		TestSupport.waitUntil(() -> left.getChildCount() == 1 && right.getChildCount() == 1);
		final View img = left.getChildAt(0).findViewById(R.id.item_ji_img);
		final View word = left.getChildAt(0).findViewById(R.id.item_ji_text);
		// The test takes the tag "1" on both views as the sign that the tile is ready, and at that
		// moment the title still covers the picture.
		TestSupport.waitUntil(() -> "1".equals(img.getTag()) && "1".equals(word.getTag()));
		assertEquals(View.INVISIBLE, img.getVisibility());
		assertEquals(View.VISIBLE, word.getVisibility());

		// Moving the main looper 1.6 s ahead lets the delayed swap fire, so the picture and the
		// title trade visibility.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(View.INVISIBLE, word.getVisibility());

		right.getChildAt(0).performClick();
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("科学睡眠", i.getStringExtra("title"));
		assertEquals("s2", i.getStringExtra("sid"));
		assertEquals("http://media.example/upload/special/s2_top.jpg", i.getStringExtra("top"));
	}

	@Test
	public void theGridFormShowsTheSameTopicsAndOpensThem() throws Exception {
		FragmentActivity host = host(JiFragment.getInstance(""));
		final GridView grid = (GridView) host.findViewById(R.id.re_gridview);
		TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 2);
		// The cell is built straight from the adapter rather than read from the grid's laid-out
		// children.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("春季养生", ((TextView) cell.findViewById(R.id.item_re_textView)).getText().toString());
		// Position 1 selects the second topic, s2, even though the view passed is cell 0, so the
		// click is handled by position.
		grid.performItemClick(cell, 1, 1);
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("科学睡眠", i.getStringExtra("title"));
		assertEquals("s2", i.getStringExtra("sid"));
	}
}
