/*
 * Test helpers: freshDb clears the database singleton, queued waits for a worker's reply without
 * handling it, and waitUntil runs the main looper until a condition holds. Both waits poll every
 * 20 ms and fail after 10 seconds.
 */
package com.ellavel.smsb;

import android.os.Handler;

import com.ellavel.smsb.db.MyDataBaseHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Shared by the tests: fresh singletons, and waiting for the app's worker threads. */
public class TestSupport {

	/**
	 * Robolectric keeps static fields between the tests of one run, while each test has a new
	 * application: the cached database helper is dropped so that it opens this test's database.
	 */
	public static MyDataBaseHelper freshDb() {
		try {
			Field f = MyDataBaseHelper.class.getDeclaredField("mDBHelper");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return MyDataBaseHelper.getInstance();
	}

	/**
	 * Waits, without running the main looper, until the owner's "handler" holds a message with
	 * that code: a worker's reply that the screen has not handled yet.
	 */
	public static void queued(Object owner, int what) throws Exception {
		Field f = null;
		// Walks up from the owner's class to the first class that declares a field named handler,
		// so a subclass instance finds a handler declared by its parent.
		for (Class<?> c = owner.getClass(); f == null; c = c.getSuperclass())
			for (Field each : c.getDeclaredFields())
				f = "handler".equals(each.getName()) ? each : f;
		f.setAccessible(true);
		Handler h = (Handler) f.get(owner);
		// The looper is never idled here, so the message stays queued for the test to handle step
		// by step.
		for (long end = System.currentTimeMillis() + 10000; !h.hasMessages(what); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no message " + what + " in 10 s");
	}

	/** Runs the main looper until the condition holds (the app posts results from threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check so that messages posted from worker threads since the last
			// check are handled.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}
}
