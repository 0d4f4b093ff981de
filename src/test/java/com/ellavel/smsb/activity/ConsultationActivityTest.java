/*
 * Tests the consultation form through its views. Choosers open a popup list on the window manager,
 * text fields are typed into directly, and the OK button raises a toast that the helpers return.
 * Validation must run in a fixed order: age, category, question, name, contact, then contact
 * format. Nothing may reach the stub server until every check passes. A full form is then sent and
 * compared field by field. An over-long question must leave the screen open, showing the server's
 * message.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.stubserver.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The consultation form: its choosers, its checks in order, and sending it. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationActivityTest {
	private ConsultationActivity a;

	@Before
	public void open() {
		StubServer.start();
		StubServer.reset();
		a = Robolectric.buildActivity(ConsultationActivity.class).setup().get();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the latest toast, which is the message from this click as long as the click raised
	 * one.
	 */
	private String ok() {
		click(R.id.consultation_ok);
		return ShadowToast.getTextOfLatestToast();
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the chooser under the view, picks the row and returns the popup's list. */
	private ListView pick(int id, int row) {
		click(id);
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		ListView list = (ListView) shown.get(shown.size() - 1).findViewById(R.id.pop_listview);
		list.performItemClick(null, row, row);
		return list;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void missingFieldsAreRefusedInOrder() {
		assertEquals("请选择年龄", ok());
		ListView ages = pick(R.id.consultation_chose1, 1);
		assertEquals(8, ages.getAdapter().getCount());
		assertEquals("19-28岁", text(R.id.consultation_chose1));
		assertEquals("请选择问题类别", ok());
		ListView types = pick(R.id.consultation_chose2, 6);
		assertEquals(13, types.getAdapter().getCount());
		assertEquals("中医", types.getAdapter().getItem(6));
		assertEquals("中医", text(R.id.consultation_chose2));
		assertEquals("请填写问题", ok());
		type(R.id.consultation_cont_edit, "经常头疼怎么办");
		assertEquals("请填写名字", ok());
		type(R.id.consultation_name_edit, "王明");
		assertEquals("请填写联系方式", ok());
		type(R.id.consultation_phone_edit, "12345");
		assertEquals("请填写正确的联系方式", ok());
		assertTrue(StubServer.stored("ask").isEmpty());
	}

	private void fill(String question, String contact) {
		// Row 2 of ages and row 0 of categories, which the send test expects to arrive as the age
		// and type fields.
		pick(R.id.consultation_chose1, 2);
		pick(R.id.consultation_chose2, 0);
		type(R.id.consultation_cont_edit, question);
		type(R.id.consultation_name_edit, "王明");
		type(R.id.consultation_phone_edit, contact);
	}

	@Test
	public void sendingPostsTheFormAndCloses() throws Exception {
		// Taps the woman option first, so the sent sex field reflects a choice rather than the
		// default.
		click(R.id.consultation_woman);
		fill("经常头疼怎么办", "13800138000");
		click(R.id.consultation_ok);
		TestSupport.waitUntil(() -> a.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = StubServer.stored("ask").get(0);
		assertEquals("女", sent.get("sex"));
		assertEquals("29-38岁", sent.get("age"));
		assertEquals("普通内科", sent.get("type"));
		assertEquals("经常头疼怎么办", sent.get("content"));
		assertEquals("王明", sent.get("name"));
		assertEquals("13800138000", sent.get("contact"));
	}

	@Test
	public void aServerRefusalShowsItsMsg() throws Exception {
		StringBuilder longQuestion = new StringBuilder();
		// 51 repeats of an 11-character phrase give 561 characters, which is over the
		// 500-character limit in the refusal. The contact is an email address, showing that an
		// email passes the local check.
		for (int i = 0; i < 51; i++)
			longQuestion.append("头疼已经很多天了怎么办");
		fill(longQuestion.toString(), "wm@mail.example");
		click(R.id.consultation_ok);
		TestSupport.waitUntil(() -> "问题不能超过500字".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
