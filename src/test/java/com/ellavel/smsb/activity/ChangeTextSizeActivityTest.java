package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeTextSizeActivityTest {

	private static Object mark(ChangeTextSizeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCompoundDrawables()[2];
	}

	@Test
	public void choiceIsStoredAndMarked() {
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
		}
	}
}
