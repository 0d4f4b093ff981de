/*
 * Before each test, hosts TuFragment, marks set p2 as read and waits for the first page of 20
 * sets. The tests check a row's title, picture count, description, first picture and read colour.
 * They also load one more set from the footer and open it, open a set in PicActivity while marking
 * it read, and check that a set with no pictures is refused.
 */
package com.ellavel.smsb.fragment;

import static com.ellavel.smsb.PictureTestSupport.host;
import static com.ellavel.smsb.PictureTestSupport.items;
import static com.ellavel.smsb.PictureTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.PicActivity;
import com.ellavel.smsb.db.MyDataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pictures tab: sets from "picture", read titles, load more, and opening a set from either page. */
@RunWith(RobolectricTestRunner.class)
public class TuFragmentTest {
	private FragmentActivity host;
	private ListView list;

	@Before
	public void load() throws Exception {
		host = host(TuFragment.getInstance(""));
		// Marked before the rows are waited for, so the second row shows in the read grey #949494
		// while the unread first row stays #202020.
		MyDataBaseHelper.getInstance().setReaded("p2");
		list = (ListView) host.findViewById(R.id.schedule_main_listView);
		TestSupport.waitUntil(() -> items(list) == 20);
	}

	private TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void rowsShowFirstImageCountTitleAndReadStateAndLoadMore() throws Exception {
		View first = row(list, 0);
		assertEquals("城市公园里的晨练", text(first, R.id.tu_img_title).getText().toString());
		assertEquals("2", text(first, R.id.tu_img_num).getText().toString());
		assertEquals("清晨的公园里，锻炼的人们", text(first, R.id.tu_img_des).getText().toString());
		assertNotNull(((ImageView) first.findViewById(R.id.tu_img_img11)).getDrawable());
		assertEquals(Color.parseColor("#202020"), text(first, R.id.tu_img_title).getCurrentTextColor());
		assertEquals(Color.parseColor("#949494"), text(row(list, 1), R.id.tu_img_title).getCurrentTextColor());

		((com.ellavel.libary.widget.IxListView.XListView) list).mFooterView.performClick();
		TestSupport.waitUntil(() -> items(list) == 21);
		assertEquals(0, list.getFooterViewsCount());

		// Position 21 is row 20, because the list header takes position 0.
		list.performItemClick(row(list, 20), 21, 21);
		// The set is really opened from the started intent, so the title and the "1/1" counter
		// come from PicActivity itself.
		PicActivity set = Robolectric.buildActivity(PicActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("图21", text(set.getWindow().getDecorView(), R.id.pic_title).getText().toString());
		assertEquals("1/1", text(set.getWindow().getDecorView(), R.id.pic_num).getText().toString());
	}

	@Test
	public void tappingASetOpensTheViewerAndMarksItRead() {
		list.performItemClick(row(list, 0), 1, 1);
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), i.getComponent().getClassName());
		// List position 1 goes out as "0", with the header offset taken off.
		assertEquals("0", i.getStringExtra("position"));
		assertTrue(i.getStringExtra("json").contains("\"id\":\"p1\""));
		// Tapping a set records it as read in the database.
		assertTrue(MyDataBaseHelper.getInstance().getReaded("p1"));
	}

	@Test
	public void aSetWithoutPicturesIsNotOpened() {
		// Row 2, at position 3, is the set without pictures.
		list.performItemClick(row(list, 2), 3, 3);
		assertEquals("无此图集", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
