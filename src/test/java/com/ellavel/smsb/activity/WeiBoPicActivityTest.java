/*
 * Robolectric tests of WeiBoPicActivity, the microblog picture viewer. Open builds entities with
 * the full picture in icon and its thumbnail in sa, passes them with a string position and idles
 * the main looper; index and pager read the counter and the pager back. The tests cover the start
 * page, counter text, tap to close, a cached thumbnail shown before the picture, a progress ring
 * that follows only the current page, a bad position and missing data.
 */
package com.ellavel.smsb.activity;

import static com.ellavel.smsb.PictureTestSupport.picture;
import static com.ellavel.smsb.PictureTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.ellavel.libary.zoom.ImageDetailViewPager;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The microblog picture viewer, opened as the microblog tab opens it: pictures and a position. */
@RunWith(RobolectricTestRunner.class)
public class WeiBoPicActivityTest {

	private WeiBoPicActivity open(int pictures, String position) {
		// Open starts the stub server itself, since this class has no setUp.
		StubServer.start();
		ArrayList<DataEntity> data = new ArrayList<DataEntity>();
		for (int i = 1; i <= pictures; i++) {
			DataEntity d = new DataEntity();
			// A picture's full address and its thumbnail differ only by the "s" suffix, so a
			// thumbnail can be cached on its own.
			d.icon = "http://media.example/upload/wb/w3_" + i + ".jpg";
			d.sa = "http://media.example/upload/wb/w3_" + i + "s.jpg";
			data.add(d);
		}
		Intent i = new Intent().putExtra("position", position);
		// With zero pictures the "data" extra is left out entirely, which is the case the activity
		// must reject.
		if (pictures > 0)
			i.putParcelableArrayListExtra("data", data);
		WeiBoPicActivity a = Robolectric.buildActivity(WeiBoPicActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static String index(WeiBoPicActivity a) {
		return ((TextView) a.findViewById(R.id.weibo_pic_index)).getText().toString();
	}

	private static ImageDetailViewPager pager(WeiBoPicActivity a) {
		return (ImageDetailViewPager) a.findViewById(R.id.weibo_pic_pager);
	}

	@Test
	public void opensAtThePictureCountsSwipesAndATapCloses() throws Exception {
		final WeiBoPicActivity a = open(4, "2");
		// Waits for the shown page's picture. Position "2" opens the third picture, counted as "3
		// / 4".
		TestSupport.waitUntil(() -> picture(pager(a)).getDrawable() != null);
		assertEquals(2, pager(a).getCurrentItem());
		assertEquals("3 / 4", index(a));
		pager(a).setCurrentItem(3);
		assertEquals("4 / 4", index(a));
		// A tap on the picture closes the viewer.
		tap(picture(pager(a)));
		assertTrue(a.isFinishing());

		// a page shown and dropped at once: its pending load is dropped with it
		pager(a).setCurrentItem(1);
		// Page 1 is instantiated and destroyed at once, and the 500 ms idle lets any timed work
		// run. The test passes as long as nothing throws.
		pager(a).getAdapter().destroyItem(pager(a), 1, pager(a).getAdapter().instantiateItem(pager(a), 1));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPageWhoseThumbnailIsCachedShowsItBeforeItsPicture() throws Exception {
		// Only picture 2's thumbnail is cached, as an 8 by 6 bitmap, so a width of 8 identifies
		// it. NATIVE graphics mode gives real bitmaps with real sizes.
		ThisApplication.getImageLoader().getDiskCache().save("http://media.example/upload/wb/w3_2s.jpg",
				Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		WeiBoPicActivity a = open(4, "0");
		// page 2 is built beside the shown page and loads its own picture only once swiped to
		boolean shown = false;
		// Pager children are not kept in page order, so every child is searched for an 8-wide
		// bitmap.
		for (int i = 0; i < pager(a).getChildCount(); i++)
			shown |= picture(pager(a).getChildAt(i)).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) picture(pager(a).getChildAt(i)).getDrawable()).getBitmap().getWidth() == 8;
		assertTrue(shown);
	}

	@Test
	public void theRingDrawsTheCurrentPagesProgressOnly() {
		WeiBoPicActivity a = open(4, "0");
		View ring = a.findViewById(R.id.weibo_pic_progress);
		pager(a).setCurrentItem(1);
		// This progress is for page 0 while page 1 is shown, so the ring ignores it.
		a.onPageIndexChange(0, 0.3f);
		// not shown, whether the page's own picture has loaded meanwhile or not
		assertNotEquals(View.VISIBLE, ring.getVisibility());
		// Progress 0.5 for the current page shows the ring. Drawn on a canvas of its size, the
		// first arc sweeps 0.5 × 360 = 180 degrees over a non-empty oval. Progress 1 hides the
		// ring.
		a.onPageIndexChange(1, 0.5f);
		assertEquals(View.VISIBLE, ring.getVisibility());
		Canvas c = new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888));
		ring.draw(c);
		ShadowCanvas.ArcPaintHistoryEvent arc = shadowOf(c).getDrawnArc(0);
		assertEquals(180f, arc.sweepAngle, 0f);
		assertTrue(arc.oval.width() > 0 && arc.oval.height() > 0);
		a.onPageIndexChange(1, 1f);
		assertEquals(View.GONE, ring.getVisibility());
	}

	@Test
	public void aPositionThatIsNoNumberOpensTheFirstPicture() {
		// A position that fails to parse falls back to 0, shown as "1 / 4".
		WeiBoPicActivity a = open(4, "abc");
		assertEquals(0, pager(a).getCurrentItem());
		assertEquals("1 / 4", index(a));
	}

	@Test
	public void oneImageHasNoCounterAndNoDataCloses() {
		// A single picture hides the counter; no data shows the failure toast and finishes the
		// activity.
		assertEquals(View.GONE, open(1, "0").findViewById(R.id.weibo_pic_index).getVisibility());
		WeiBoPicActivity none = open(0, "0");
		assertEquals("数据传递失败", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
