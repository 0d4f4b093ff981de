/*
 * Tests BaoFragment, the newspaper tab, hosted in a plain FragmentActivity with StubServer started
 * for each test. open() builds a fresh tab and records every text its loading block shows, so a
 * test can wait on a loading state that has already passed. storedIssue writes what a finished
 * download leaves: an unzipped folder, plus the id, title and path in PerfHelper. These decide
 * whether the tab shows pages at once and whether it asks to download. confirm() answers the
 * shared MyUtils.dialog.
 */
package com.ellavel.smsb.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.BZDYActivity;
import com.ellavel.smsb.activity.FfdywqActivity;
import com.ellavel.smsb.activity.ReadActivity;
import com.ellavel.smsb.constants.Constants;
import com.ellavel.smsb.fragment.BaoFragment;
import com.ellavel.smsb.utils.MyUtils;
import com.ellavel.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The newspaper tab: the latest issue is offered, downloaded, unzipped and paged through. */
@RunWith(RobolectricTestRunner.class)
public class BaoFragmentTest {
	/**
	 * The latest issue's title; the download test expects it saved from the server, and
	 * storedIssue saves the same title so a stored issue matches it.
	 */
	private static final String TITLE = "2024年5月20日 第3210期";
	private FragmentActivity host;
	private View root;
	/** Every text the loading block showed since the tab opened. */
	private final List<String> loading = new ArrayList<String>();

	@Before
	public void setUp() {
		StubServer.start();
		// MyUtils.dialog is static and outlives a test, so it is cleared here; otherwise confirm()
		// and the dialog waits could see a dialog from an earlier test.
		MyUtils.dialog = null;
	}

	private void open() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BaoFragment f = BaoFragment.getInstance("");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Forces the commit to run now, so getView() below returns the created view instead of
		// null.
		host.getSupportFragmentManager().executePendingTransactions();
		root = f.getView();
		((TextView) root.findViewById(R.id.loading_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			// Every change is kept, not only the last, because the block's text changes again
			// after a result, and a test must still be able to see e.g. "100%".
			public void afterTextChanged(Editable s) {
				loading.add(s.toString());
			}
		});
	}

	private ViewPager pager() {
		ViewGroup box = (ViewGroup) root.findViewById(R.id.bao_linearlayout);
		// The pager is the only child of bao_linearlayout once pages exist; null means no issue is
		// shown yet.
		return box.getChildCount() == 0 ? null : (ViewPager) box.getChildAt(0);
	}

	private String title() {
		return ((TextView) root.findViewById(R.id.bao_title)).getText().toString();
	}

	/** Taps "是" in the confirm dialog once it shows. */
	private void confirm() throws Exception {
		// The dialog only appears after the tab's network answer, hence the wait; the first view
		// whose text contains 是 is clicked.
		TestSupport.waitUntil(() -> MyUtils.dialog != null && MyUtils.dialog.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		MyUtils.dialog.getWindow().getDecorView().findViewsWithText(found, "是", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Stores an issue already unzipped, with two pages, as a download leaves it. */
	private void storedIssue(String id) throws Exception {
		File dir = new File(Constants.baoPath + id);
		dir.mkdirs();
		// The files are left empty and created out of order; the tests only count the pages.
		new File(dir, "02.png").createNewFile();
		new File(dir, "01.png").createNewFile();
		PerfHelper.setInfo("newspaperid", id);
		PerfHelper.setInfo("newspapertitle", TITLE);
		// The saved path is the folder itself, baoPath plus the id, the same value the download
		// test finds stored.
		PerfHelper.setInfo("newspaperpath", dir.getPath());
	}

	@Test
	public void newIssueIsDownloadedUnzippedAndPaged() throws Exception {
		open();
		confirm();
		// The pager appears only after both download and unzip finish, so it marks the end of the
		// whole chain.
		TestSupport.waitUntil(() -> pager() != null);
		assertTrue(loading.contains("100%"));
		assertEquals("3210", PerfHelper.getStringData("newspaperid"));
		assertEquals(TITLE, PerfHelper.getStringData("newspapertitle"));
		assertEquals(Constants.baoPath + "3210", PerfHelper.getStringData("newspaperpath"));
		assertEquals(TITLE, title());
		// Three pages, one per entry of the issue's zip; NewspaperFilesTest counts three entries
		// in the 3210 zip.
		assertEquals(3, pager().getAdapter().getCount());
	}

	@Test
	public void storedIssueShowsWithoutAskingAgain() throws Exception {
		storedIssue("3210");
		open();
		assertEquals(TITLE, title());
		assertEquals(2, pager().getAdapter().getCount());
		// The answer to getnewspaper has come when the loading block is hidden again.
		TestSupport.waitUntil(() -> !loading.isEmpty());
		// No dialog at all: the server's issue has the stored id 3210, so no download is offered.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anotherIssueIdAsksFirst() throws Exception {
		storedIssue("3209");
		open();
		TestSupport.waitUntil(() -> MyUtils.dialog != null && MyUtils.dialog.isShowing());
		// The stored issue stays paged while the dialog offers the other one.
		assertEquals(2, pager().getAdapter().getCount());
	}

	@Test
	public void failedDownloadToastsAndLoadsAgain() throws Exception {
		open();
		TestSupport.waitUntil(() -> MyUtils.dialog != null && MyUtils.dialog.isShowing());
		// Requests fail from here on because http.proxyPort is set to 1. The dialog is already up,
		// so the latest-issue query has succeeded and only the download fails.
		System.setProperty("http.proxyPort", "1");
		confirm();
		TestSupport.waitUntil(() -> "下载失败,请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// The new request for getnewspaper fails too, with the network still down.
		TestSupport.waitUntil(() -> loading.contains("网络异常"));
	}

	@Test
	public void buttonsOpenReadingPastIssuesAndSubscription() throws Exception {
		open();
		root.findViewById(R.id.bao_read).performClick();
		// With no issue stored, reading is refused with a toast and nothing starts.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请下载最新一期"));
		assertNull(shadowOf(host).getNextStartedActivity());

		storedIssue("3210");
		// A second tab is built because the first one never saw the stored issue; root now points
		// at the new tab.
		open();
		root.findViewById(R.id.bao_read).performClick();
		Intent read = shadowOf(host).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("3210", read.getStringExtra("id"));

		List<Class<? extends Activity>> pages = Arrays.asList(FfdywqActivity.class, BZDYActivity.class);
		String[] titles = { "付费订阅往期", "报纸订阅" };
		int[] buttons = { R.id.bao_ffread, R.id.bao_bzdy };
		// Both pages share a title bar: its title names the page and its back button finishes the
		// activity.
		for (int i = 0; i < 2; i++) {
			root.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(host).getNextStartedActivity();
			assertEquals(pages.get(i).getName(), intent.getComponent().getClassName());
			Activity page = Robolectric.buildActivity(pages.get(i), intent).setup().get();
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.title_layout_title)).getText().toString());
			page.findViewById(R.id.title_layout_back).performClick();
			assertTrue(page.isFinishing());
		}
	}
}
