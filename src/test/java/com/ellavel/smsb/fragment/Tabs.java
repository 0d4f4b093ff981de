/*
 * Starts StubServer and resets it, stores a 480-pixel screen width, then builds a set-up
 * FragmentActivity and adds the tab into its content view. The pending transaction runs at once,
 * so the tab's view exists when show returns; callers rely on this when they read the view right
 * away.
 */
package com.ellavel.smsb.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.stubserver.StubServer;

import org.robolectric.Robolectric;

/** Shows a tab in a plain FragmentActivity, with the stand-in server fresh and the screen width stored. */
class Tabs {
	static FragmentActivity show(Fragment tab) {
		StubServer.start();
		StubServer.reset();
		PerfHelper.setInfo("p_width", 480);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}
}
