/*
 * Checks the text-size screen from start to finish. A stored "m" preference must show as the
 * marked row when the screen opens. Each tap on a size row must store that row's letter under
 * "textsize" and leave the check mark on that row only. A newly opened article must then request
 * its page with that letter as the fontsize parameter.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeTextSizeActivityTest {

	/**
	 * The mark is the right-hand compound drawable, which is index 2 of left, top, right, bottom.
	 * A null value means the row is not marked.
	 */
	private static Object mark(ChangeTextSizeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCompoundDrawables()[2];
	}

	@Test
	public void choiceIsStoredMarkedAndAskedForByArticles() {
		TestSupport.freshDb();
		PerfHelper.setInfo("textsize", "m");
		ChangeTextSizeActivity a = Robolectric.buildActivity(ChangeTextSizeActivity.class).setup().get();
		assertNotNull(mark(a, R.id.textsize_m));
		int[] ids = { R.id.textsize_b, R.id.textsize_s, R.id.textsize_m };
		String[] sizes = { "b", "s", "m" };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(sizes[i], PerfHelper.getStringData("textsize"));
			for (int id : ids) {
				if (id == ids[i])
					assertNotNull(mark(a, id));
				else
					assertNull(mark(a, id));
			}
			ArticleActivity art = Robolectric.buildActivity(ArticleActivity.class,
					SettingActivtyTest.article()).setup().get();
			String url = shadowOf((WebView) art.findViewById(R.id.article_webview)).getLastLoadedUrl();
			assertTrue(url, url.endsWith("&fontsize=" + sizes[i]));
		}
	}
}
