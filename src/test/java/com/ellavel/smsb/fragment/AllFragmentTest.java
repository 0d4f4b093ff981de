/*
 * Shows AllFragment in a host activity through Tabs.show, then checks the version line and the
 * three rows that start other screens. Each link is given as a view id, the expected activity and
 * the expected "tag" extra. The AddWxActivity link passes no tag, so getStringExtra gives null
 * there.
 */
package com.ellavel.smsb.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.AddWxActivity;
import com.ellavel.smsb.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AllFragment: the version line and its three links. */
@RunWith(RobolectricTestRunner.class)
public class AllFragmentTest {

	@Test
	public void showsTheVersionAndOpensItsLinks() {
		FragmentActivity a = Tabs.show(AllFragment.getInstance());
		assertEquals("版本号:1.0", ((TextView) a.findViewById(R.id.all_bb_num)).getText().toString());

		Object[][] links = { { R.id.all_lin1, AddWxActivity.class, null }, { R.id.all_lin2, WebActivity.class, "web" },
				{ R.id.all_lin3, WebActivity.class, "www" } };
		for (Object[] l : links) {
			// Each click's intent is taken at once, so getNextStartedActivity sees the one just
			// started and not an earlier one.
			a.findViewById((Integer) l[0]).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) l[1]).getName(), i.getComponent().getClassName());
			assertEquals(l[2], i.getStringExtra("tag"));
		}
	}
}
