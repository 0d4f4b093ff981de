/*
 * Hosts WeiBoFragment and waits for its first 20 rows. It then checks the date and source line,
 * the newest-first order, the layout of the picture grids and loading one more row. It also checks
 * opening a picture in WeiBoPicActivity at its place, and copying a row's share link from the
 * share dialog. grid() reads a row's nine picture slots as a three-row string, so layouts compare
 * as text.
 */
package com.ellavel.smsb.fragment;

import static com.ellavel.smsb.PictureTestSupport.host;
import static com.ellavel.smsb.PictureTestSupport.items;
import static com.ellavel.smsb.PictureTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.WeiBoPicActivity;
import com.ellavel.smsb.entity.DataEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The microblog tab: rows from "getweibo", their picture grids, load more, pictures and share. */
@RunWith(RobolectricTestRunner.class)
public class WeiBoFragmentTest {
	/**
	 * The nine slots go row by row, so slot k sits in row k / 3 of ROWS.
	 */
	private static final int[] IMGS = { R.id.item_weibo_img_11, R.id.item_weibo_img_12, R.id.item_weibo_img_13,
			R.id.item_weibo_img_21, R.id.item_weibo_img_22, R.id.item_weibo_img_23, R.id.item_weibo_img_31,
			R.id.item_weibo_img_32, R.id.item_weibo_img_33 };
	private static final int[] ROWS = { R.id.item_weibo_img_layout_1, R.id.item_weibo_img_layout_2,
			R.id.item_weibo_img_layout_3 };
	private FragmentActivity host;
	private ListView list;

	@Before
	public void load() throws Exception {
		host = host(WeiBoFragment.getInstance(""));
		list = (ListView) host.findViewById(R.id.schedule_main_listView);
		TestSupport.waitUntil(() -> items(list) == 20);
	}

	private String from(int i) {
		return ((TextView) row(list, i).findViewById(R.id.item_weibo_from)).getText().toString();
	}

	/** The pictures item i shows, row by row: "v" shown, "-" not, e.g. "vv- vv- ---". */
	private String grid(int i) {
		View r = row(list, i);
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < 9; k++) {
			boolean shown = r.findViewById(ROWS[k / 3]).getVisibility() == View.VISIBLE
					&& r.findViewById(IMGS[k]).getVisibility() == View.VISIBLE;
			s.append(k > 0 && k % 3 == 0 ? " " : "").append(shown ? "v" : "-");
		}
		return s.toString();
	}

	@Test
	public void rowsShowDateTextAndLoadMore() throws Exception {
		// The date is cut down to month-day and followed by the source text.
		assertEquals("5-21  来自  微博weibo.com", from(0));
		assertEquals("五张图看懂护眼操。", ((TextView) row(list, 0).findViewById(R.id.item_weibo_content)).getText().toString());
		((XListView) list).mFooterView.performClick();
		TestSupport.waitUntil(() -> items(list) == 21);
		// One more row arrives, dated 5-01, and the footer goes away.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("5-01  来自  微博weibo.com", from(20));
	}

	@Test
	public void datesAreReformattedAndRowsSortedNewestFirst() {
		// The server sends 5-20, 5-19, 5-18, then 5-21: the last comes first.
		assertEquals("5-21", from(0).substring(0, 4));
		assertEquals("5-20", from(1).substring(0, 4));
		// Each row's text must sort strictly below the one above it, so the dates fall row by row.
		for (int i = 1; i < 20; i++)
			assertEquals(-1, Integer.signum(from(i).compareTo(from(i - 1))));
		// October comes before September, though "10-01" is less than "9-05" as text
		Message m = new Message();
		m.obj = "{\"list\":[{\"adddate\":\"2024.09.05\",\"timestamp\":\"1725494400\",\"piclist\":[]},"
				+ "{\"adddate\":\"2024.10.01\",\"timestamp\":\"1727740800\",\"piclist\":[]}]}";
		((WeiBoFragment) host.getSupportFragmentManager().getFragments().get(0)).hupdate(m);
		assertEquals("10-01", from(0).substring(0, 5));
	}

	@Test
	public void picturesLayOutAsOneFourOrInOrder() {
		// Rows 1, 2, 3 and 0 carry none, one, four and five pictures: four fill a two-by-two
		// block, and five fill the first row and then the second.
		assertEquals("--- --- ---", grid(1));
		assertEquals("v-- --- ---", grid(2));
		assertEquals("vv- vv- ---", grid(3));
		assertEquals("vvv vv- ---", grid(0));
	}

	@Test
	public void tappingAPictureOpensTheViewerThere() {
		// With four pictures laid out two-by-two, slot 22 holds the fourth picture, so the viewer
		// opens at zero-based position "3" on w3_4.jpg.
		row(list, 3).findViewById(R.id.item_weibo_img_22).performClick();
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(WeiBoPicActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("position"));
		ArrayList<DataEntity> pics = i.getParcelableArrayListExtra("data");
		assertEquals("http://media.example/upload/wb/w3_4.jpg", pics.get(3).icon);
	}

	@Test
	public void shareCopiesTheRowLink() {
		// Row 0 is w4, the row the server sent last; the first share choice copies its link and
		// shows a toast.
		row(list, 0).findViewById(R.id.item_weibo_share_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://api.example/share.php?id=w4", cm.getText().toString());
		assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
	}
}
