/*
 * Tests ReadActivity, whose fragment shows one issue as 24 page buttons above a list of the chosen
 * page's article titles, numbered from 1. setUp stores an issue id and title in PerfHelper and
 * takes a fresh database from TestSupport.freshDb, so no article starts out read. It then builds
 * the activity with StubServer running. Tests wait on the list adapter's count to see a page's
 * answer arrive, and read the loading block to see an empty or failed page.
 */
package com.ellavel.smsb.bao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.activity.ReadActivity;
import com.ellavel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Reading an issue: page buttons over the numbered titles of the page's articles. */
@RunWith(RobolectricTestRunner.class)
public class ReadFragmentTest {
	private ReadActivity activity;
	private ListView list;
	private RadioGroup pages;

	@Before
	public void setUp() {
		StubServer.start();
		TestSupport.freshDb();
		PerfHelper.setInfo("newspaperid", "3210");
		PerfHelper.setInfo("newspapertitle", "第3210期");
		activity = Robolectric.buildActivity(ReadActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.read_listView);
		pages = (RadioGroup) activity.findViewById(R.id.read_rd_group);
	}

	private String row(int i) {
		// Builds the row fresh from the adapter, so the text reflects the adapter's data and not
		// whatever is on screen.
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	private String loadingText() {
		View loading = activity.findViewById(R.id.loading);
		// A hidden loading block counts as empty text, so "" means the list itself is showing.
		return loading.getVisibility() == View.VISIBLE
				? ((TextView) activity.findViewById(R.id.loading_text)).getText().toString() : "";
	}

	@Test
	public void pageOneListsItsTitlesAndATappedTitleOpensGreyed() throws Exception {
		assertEquals("第3210期", ((TextView) activity.findViewById(R.id.title_layout_title)).getText().toString());
		assertEquals(24, pages.getChildCount());
		assertEquals("01版", ((RadioButton) pages.getChildAt(0)).getText().toString());
		assertEquals("24版", ((RadioButton) pages.getChildAt(23)).getText().toString());
		// Waits for both the adapter and the laid-out rows, since the tap below needs a real child
		// view.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("1.健康中国行动推进会召开", row(0));
		assertEquals("2.基层医疗服务再升级", row(1));

		TextView first = (TextView) list.getChildAt(0);
		// The unread colour; the same view is checked again after the tap, which turns it to
		// #949494.
		assertEquals(Color.parseColor("#454545"), first.getCurrentTextColor());
		// Position 0 opens the first article, and its aid 3001 goes in the intent.
		list.performItemClick(first, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3001", intent.getStringExtra("aid"));
		assertEquals(Color.parseColor("#949494"), first.getCurrentTextColor());
	}

	@Test
	public void eachPageAsksForItsOwnArticlesAndALoadedPageComesFromTheCache() throws Exception {
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		// page 02 asked for, then page 01 chosen again before 02's articles come: 01 stays shown
		((RadioButton) pages.getChildAt(1)).setChecked(true);
		((RadioButton) pages.getChildAt(0)).setChecked(true);
		TestSupport.queued(activity.getSupportFragmentManager().getFragments().get(0), 1);
		ShadowLooper.idleMainLooper();
		// Page 01's second row is still shown after the queued reply is handled, so page 02's late
		// answer did not replace the page chosen after it.
		assertEquals("2.基层医疗服务再升级", row(1));
		((RadioButton) pages.getChildAt(1)).setChecked(true);
		// Page 02 is now chosen on its own, and its single article arrives.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("1.夏季饮食安全提示", row(0));
		((RadioButton) pages.getChildAt(11)).setChecked(true);
		// Page 12 has no articles, so the loading block shows 暂无数据 instead of a list.
		TestSupport.waitUntil(() -> "暂无数据".equals(loadingText()));

		// With the server out of reach, page 01 still shows: it is not asked for again.
		System.setProperty("http.proxyPort", "1");
		((RadioButton) pages.getChildAt(0)).setChecked(true);
		// The loading block stays hidden right after page 01 is checked, which shows its list came
		// from the cache without a request.
		assertEquals("", loadingText());
		assertEquals("2.基层医疗服务再升级", row(1));
		((RadioButton) pages.getChildAt(2)).setChecked(true);
		// Page 03 was never loaded, so it does send a request, and the unreachable server gives
		// 网络异常.
		TestSupport.waitUntil(() -> "网络异常".equals(loadingText()));
	}
}
