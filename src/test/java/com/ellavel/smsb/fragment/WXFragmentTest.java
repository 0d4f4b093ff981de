/*
 * Shows WXFragment, marked visible before its view exists, and checks the days it lists, oldest at
 * the top, each with its article titles. Pulling down past the top brings in an older day above
 * the others. A second pull, with nothing older, shows a toast and leaves the list as it is.
 * Tapping an article starts ArticleActivity with its id and entity.
 */
package com.ellavel.smsb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.entity.DataEntity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** WeChat picks: days of articles, older pages pulled in above. */
@RunWith(RobolectricTestRunner.class)
public class WXFragmentTest {
	private XListView list;

	/** The shown days, top to bottom, each as "date:title,title". */
	private String days() {
		StringBuilder b = new StringBuilder();
		// Starts at 1 to skip the list header, and builds each day through the adapter.
		for (int i = 1; i < list.getCount(); i++) {
			View day = list.getAdapter().getView(i, null, list);
			b.append(b.length() > 0 ? " " : "").append(((TextView) day.findViewById(R.id.wx_item_date)).getText()).append(':');
			ViewGroup items = (ViewGroup) day.findViewById(R.id.wx_item_list);
			for (int j = 0; j < items.getChildCount(); j++)
				b.append(j > 0 ? "," : "").append(((TextView) items.getChildAt(j).findViewById(R.id.wx_article_title)).getText());
		}
		return b.toString();
	}

	private void pull() {
		// A drag from y 100 down to 800 in 20-pixel steps, long enough to pull the header open,
		// followed by a release.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int y = 120; y <= 800; y += 20)
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
		// Lets the work posted on release run.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}

	@Test
	public void olderDaysComeAboveAndItemsOpenAsArticles() throws Exception {
		WXFragment f = WXFragment.getInstance();
		// marked visible by a pager before its view exists: the first load waits for the view
		f.setUserVisibleHint(true);
		FragmentActivity activity = Tabs.show(f);
		list = (XListView) f.getView().findViewById(R.id.wx_listview);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals("2024-05-19:周末运动指南 2024-05-20:今日健康提醒：午后补水,一分钟读懂血脂报告", days());

		pull();
		// the older day joins the shown list only when the screen handles the reply
		TestSupport.queued(f, 1);
		// Still the header plus the first two days, because the reply has not been handled yet.
		assertEquals(3, list.getAdapter().getCount());
		TestSupport.waitUntil(() -> list.getCount() == 4);
		assertEquals("2024-05-18:春季过敏怎么防 2024-05-19:周末运动指南 2024-05-20:今日健康提醒：午后补水,一分钟读懂血脂报告",
				days());
		pull();
		// The second pull finds nothing older, and the count stays at 4.
		TestSupport.waitUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getCount());

		// Position 3 is the 2024-05-20 day; its second article is x2.
		View day = list.getAdapter().getView(3, null, list);
		((ViewGroup) day.findViewById(R.id.wx_item_list)).getChildAt(1).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("x2", open.getStringExtra("aid"));
		DataEntity entity = open.getParcelableExtra("entity");
		assertEquals("一分钟读懂血脂报告", entity.title);
		assertEquals("四项指标看明白", entity.quote);
		f.setUserVisibleHint(false);
		assertFalse(f.getUserVisibleHint());
	}
}
