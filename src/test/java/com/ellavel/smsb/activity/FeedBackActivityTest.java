/*
 * Covers the feedback form. The submit button stays disabled until the content has non-blank text,
 * and a blank submit still shows the prompt toast. A malformed contact is refused locally. A valid
 * form is posted to the stub server as a suggest post, and the form is cleared afterwards.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.stubserver.StubServer;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	private FeedBackActivity a;

	/**
	 * setText fires the fields' text listeners, which is what changes the submit button's enabled
	 * state.
	 */
	private void fill(String content, String contact) {
		((EditText) a.findViewById(R.id.feedback_content)).setText(content);
		((EditText) a.findViewById(R.id.feedback_contact)).setText(contact);
	}

	@Test
	public void submitWaitsForContentAndBlankIsRejected() {
		a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		View submit = a.findViewById(R.id.title_layout_submit);
		assertEquals(View.VISIBLE, submit.getVisibility());
		assertFalse(submit.isEnabled());
		fill("   ", "");
		assertFalse(submit.isEnabled());
		// performClick calls the listener even on a disabled view, so the handler's own blank
		// check is reached.
		submit.performClick();
		assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
		fill("字太小", "");
		assertTrue(submit.isEnabled());
	}

	@Test
	public void sendingPostsSuggestAndClearsTheForm() throws Exception {
		StubServer.start();
		StubServer.reset();
		a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		fill("字太小", "13800138000");
		a.findViewById(R.id.title_layout_submit).performClick();
		TestSupport.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> sent = StubServer.stored("suggest");
		assertEquals(1, sent.size());
		// Only the suggestion is sent URL-encoded, so it is decoded before comparing; the contact
		// is compared as sent.
		assertEquals("字太小", URLDecoder.decode(sent.get(0).get("suggest"), "utf-8"));
		assertEquals("13800138000", sent.get(0).get("contact"));
		assertEquals("", ((EditText) a.findViewById(R.id.feedback_content)).getText().toString());
		assertEquals("", ((EditText) a.findViewById(R.id.feedback_contact)).getText().toString());
	}

	@Test
	public void contactMustBeEmailOrPhone() {
		a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Letters, a five-digit number and an address with no dot in its domain must each fail the
		// format check.
		for (String bad : new String[] { "abc", "12345", "a@b" }) {
			fill("字太小", bad);
			a.findViewById(R.id.title_layout_submit).performClick();
			assertEquals("联系方式格式错误", ShadowToast.getTextOfLatestToast());
		}
	}
}
