/*
 * Opens the WeChat account page and the About page and checks that each one's back view finishes
 * it. The pages use different back ids: add_wx_back, and the shared title layout's back.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ellavel.smsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WeChat account page and About: they open, and their back button closes them. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@Test
	public void backClosesWeChatAndAbout() {
		Activity wx = Robolectric.buildActivity(AddWxActivity.class).setup().get();
		assertFalse(wx.isFinishing());
		wx.findViewById(R.id.add_wx_back).performClick();
		assertTrue(wx.isFinishing());
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertFalse(about.isFinishing());
		about.findViewById(R.id.title_layout_back).performClick();
		assertTrue(about.isFinishing());
	}
}
