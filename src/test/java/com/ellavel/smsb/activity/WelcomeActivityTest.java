/*
 * Drives WelcomeActivity under Robolectric and moves the main looper's clock by hand, so the exact
 * delay before the next screen starts can be checked. A first launch, with no "started" flag in
 * PerfHelper, must open ContentHelpActivity with flag 5 after 1500 ms and then set the flag. A
 * later launch must open MainActivity after 5500 ms. Both cases also check that nothing starts 100
 * ms before the delay ends.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.ellavel.libary.util.PerfHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Launch: the welcome screen, then help (first launch) or the main screen (later launches). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Runs the main-looper tasks that fall due within the next ms milliseconds, so delays add up
	 * across calls: 1400 ms then 100 ms tests a 1500 ms delay.
	 */
	private static void wait(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void firstLaunchShowsHelpWithFlag5ThenMain() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		wait(1400);
		assertNull(shadowOf(w).getNextStartedActivity());
		wait(100);
		Intent help = shadowOf(w).getNextStartedActivity();
		assertEquals(ContentHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(5, help.getIntExtra("flag", 0));
		assertTrue(w.isFinishing());
		// The flag is written by the first launch itself, and this is what makes the next launch a
		// later one.
		assertTrue(PerfHelper.getBooleanData("started"));

		// The help screen is built from the intent it was started with, so flag 5 reaches it; a
		// click on the first child of its content root must lead to MainActivity.
		ContentHelpActivity h = Robolectric.buildActivity(ContentHelpActivity.class, help).setup().get();
		((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterLaunchGoesToMainAfterTheDelay() {
		// Storing the flag before the activity is built is what makes this launch take the
		// later-launch path.
		PerfHelper.setInfo("started", true);
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		wait(5400);
		assertNull(shadowOf(w).getNextStartedActivity());
		wait(100);
		assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}
}
