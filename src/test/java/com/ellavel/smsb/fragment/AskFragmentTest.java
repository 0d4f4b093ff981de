/*
 * Tests AskFragment, the Q&A tab, with StubServer running. It lists questions in pages of 20 in an
 * XListView, loads more through the footer, and opens a question, the ask screen or search. List
 * counts include XListView's own header and footer. The last part removes the fragment while a
 * failing load-more is out, then handles its queued reply.
 */
package com.ellavel.smsb.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.ConsultationActivity;
import com.ellavel.smsb.activity.ElseArticleActivity;
import com.ellavel.smsb.activity.SearchActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Q&A tab. */
@RunWith(RobolectricTestRunner.class)
public class AskFragmentTest {

	@Test
	public void questionsPageAndOpenTheirScreens() throws Exception {
		AskFragment f = AskFragment.getInstance();
		// marked visible by a pager before its view exists: the first load waits for the view
		f.setUserVisibleHint(true);
		FragmentActivity activity = Tabs.show(f);
		final XListView list = (XListView) f.getView().findViewById(R.id.ask_listview);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// XListView header, 20 questions and the footer: 22.
		assertEquals(1 + 20 + 1, list.getCount());
		// Position 2 is the second question, because position 0 is the header.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("问：十岁孩子晚上很久才能睡着。", ((TextView) row.findViewById(R.id.ask_item_title1)).getText().toString());
		assertEquals("答：固定作息，睡前一小时不看屏幕，持续不改善请到儿科就诊。",
				((TextView) row.findViewById(R.id.ask_item_cont)).getText().toString());
		// A footer click starts loading page 2.
		list.mFooterView.performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		// page 2 joins the shown rows only when the screen handles the reply
		TestSupport.queued(f, 2);
		assertEquals(1 + 20 + 1, list.getAdapter().getCount());
		TestSupport.waitUntil(() -> list.getFooterViewsCount() == 0);
		// Page 2 brings 2 questions, fewer than 20, so the footer is removed: the header plus 22
		// rows.
		assertEquals(1 + 22, list.getCount());

		// The tap reuses the row view built above; the intent carries that question's id, title
		// and date.
		list.performItemClick(row, 2, 2);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ElseArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("ask", open.getStringExtra("act"));
		assertEquals("q2", open.getStringExtra("id"));
		assertEquals("孩子总是失眠怎么办", open.getStringExtra("title"));
		assertEquals("2024-05-17", open.getStringExtra("time"));

		f.getView().findViewById(R.id.ask_askimg).performClick();
		assertEquals(ConsultationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		f.getView().findViewById(R.id.ask_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// Search opens in question mode, set by the act extra.
		assertEquals("questionsearch", search.getStringExtra("act"));

		// the user leaves while a load-more is out and fails: its reply is dropped
		System.setProperty("http.proxyPort", "1");
		// This time onLoadMore is called directly, and the fragment is removed before its failed
		// reply is handled.
		f.onLoadMore();
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		activity.getSupportFragmentManager().beginTransaction().remove(f).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Handling the queued reply after removal must not throw; the test asserts nothing beyond
		// that.
		TestSupport.queued(f, 101);
		ShadowLooper.idleMainLooper();
	}
}
