/*
 * Robolectric test of WebActivity. The load helper opens it with a "tag" and a "url" and returns
 * the last URL its WebView loaded. The asserts show which tags load fixed addresses and which use
 * the given URL.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ellavel.smsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private Activity a;

	private String load(String tag, String url) {
		a = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("tag", tag).putExtra("url", url)).setup().get();
		return shadowOf((WebView) a.findViewById(R.id.web_webview)).getLastLoadedUrl();
	}

	@Test
	public void tagsLoadTheirAddressesAndAdsOnlyWebLinks() {
		assertEquals("http://weibo.com/example_account", load("web", null));
		assertEquals("http://www.news-site.example", load("www", null));
		assertEquals("https://ads.example/adms/?c=click&id=1", load("gg", "https://ads.example/adms/?c=click&id=1"));
		// The "gg" tag loads the passed URL only for web addresses; a file URL loads nothing, so
		// the last loaded URL is null.
		assertEquals(null, load("gg", "file:///sdcard/page.html"));
		// The back button finishes the activity.
		a.findViewById(R.id.web_back).performClick();
		assertTrue(a.isFinishing());
	}
}
