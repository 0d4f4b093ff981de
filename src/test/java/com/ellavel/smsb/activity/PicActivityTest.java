/*
 * Robolectric tests of PicActivity, the picture-set viewer. Before each test, the "picture" JSON
 * is fetched from the stub server through MyUtils.commonHttpPost, and set 0 is opened with it.
 * Each test then drives the pager, tap gestures from PictureTestSupport, the favourite star or the
 * share dialog. Results are read back from views, the database, the clipboard and toasts.
 */
package com.ellavel.smsb.activity;

import static com.ellavel.smsb.PictureTestSupport.doubleTap;
import static com.ellavel.smsb.PictureTestSupport.picture;
import static com.ellavel.smsb.PictureTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.widget.TextView;

import com.ellavel.libary.zoom.GestureImageView;
import com.ellavel.libary.zoom.ImageDetailViewPager;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;
import com.ellavel.stubserver.StubServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The picture set viewer, opened as the pictures tab opens it: the "picture" JSON and a position. */
@RunWith(RobolectricTestRunner.class)
public class PicActivityTest {
	/**
	 * Rebuilt by open before every test, so no two tests share an activity.
	 */
	private PicActivity a;

	@Before
	public void open() {
		StubServer.start();
		// The favourite test needs an empty database, because it expects the first stored
		// favourite to be this set.
		TestSupport.freshDb();
		String json = MyUtils.commonHttpPost("http://api.cms.example/api_v2.php",
				new ArrayList<BasicNameValuePair>(), null, "picture");
		// The position goes in as a string, not an int.
		Intent i = new Intent().putExtra("json", json).putExtra("position", "0");
		a = Robolectric.buildActivity(PicActivity.class, i).setup().get();
		// Runs posted main-thread work so the first page's title, description and counter are
		// filled in before any test reads them.
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void swipingUpdatesTitleDescriptionAndCount() {
		assertEquals("太极", text(R.id.pic_title));
		// The counter is the one-based page over the picture count: page index 0 of 2 reads 1/2.
		assertEquals("1/2", text(R.id.pic_num));
		((ImageDetailViewPager) a.findViewById(R.id.pic_pager)).setCurrentItem(1);
		assertEquals("快走", text(R.id.pic_title));
		assertEquals("沿湖快走的人群", text(R.id.pic_des));
		assertEquals("2/2", text(R.id.pic_num));
	}

	@Test
	public void aSetWithoutPicturesOpensWithNoPages() {
		// The activity must still open for a set whose filelist is empty, and a share tap there
		// must not throw with no current picture.
		Intent i = new Intent().putExtra("json", "{\"list\":[{\"id\":\"e\",\"filelist\":[]}]}")
				.putExtra("position", "0");
		PicActivity empty = Robolectric.buildActivity(PicActivity.class, i).setup().get();
		empty.findViewById(R.id.pic_share).performClick();
		assertEquals(0, ((ImageDetailViewPager) empty.findViewById(R.id.pic_pager)).getAdapter().getCount());
	}

	@Test
	public void singleTapTogglesTheBarsAndDoubleTapZooms() {
		// picture finds the GestureImageView of the page being shown.
		GestureImageView img = picture(a.findViewById(R.id.pic_pager));
		// One tap makes the title and bottom bars INVISIBLE, keeping their space; a second tap
		// shows them again.
		tap(img);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pic_titlelayout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pic_bottomlayout).getVisibility());
		tap(img);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pic_titlelayout).getVisibility());

		// The starting values are read from a copy of the matrix, so they stay fixed while the
		// zoom changes the view's own matrix.
		float[] before = new float[9], after = new float[9];
		new Matrix(img.getImageMatrix()).getValues(before);
		doubleTap(img);
		img.getImageMatrix().getValues(after);
		// A double tap doubles the horizontal scale, for example 0.5 to 1.0 within 0.01, and
		// unlike a single tap it leaves the bars visible.
		assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.01f);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pic_titlelayout).getVisibility());
	}

	@Test
	public void starTogglesTheFavouriteAsAPictureSet() {
		// The first star tap stores set p1 with extra_7 "pic" and extra_2 "0"; the second tap
		// removes it again.
		a.findViewById(R.id.pic_fav).performClick();
		assertTrue(MyDataBaseHelper.getInstance().isCollected("p1"));
		DataEntity fav = MyDataBaseHelper.getInstance().getFavList().get(0);
		assertEquals("pic", fav.extra_7);
		assertEquals("0", fav.extra_2);
		a.findViewById(R.id.pic_fav).performClick();
		assertFalse(MyDataBaseHelper.getInstance().isCollected("p1"));
	}

	@Test
	public void shareCopiesTheLinkAndReportsAShare() {
		// Share item 0 copies the current picture's address and toasts at once. Item 1's success
		// toast appears only after the main looper runs the posted result.
		a.findViewById(R.id.pic_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://media.example/upload/pic/p1_1.jpg", cm.getText().toString());
		assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.pic_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
