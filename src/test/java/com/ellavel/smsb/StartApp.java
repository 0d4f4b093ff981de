/*
 * Runs the app end to end under Robolectric, from WelcomeActivity to the main screen and a few
 * screens beyond, against StubServer and a fresh database. follow checks that each screen started
 * the expected activity, then builds that activity from the same intent, so the run moves screen
 * by screen as the app would. After each step, show idles the main looper, saves the window as a
 * numbered PNG and prints the visible texts and images.
 */
package com.ellavel.smsb;

import static com.ellavel.smsb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.libary.widget.slidingmenu.SlidingMenu;
import com.ellavel.smsb.activity.ContentHelpActivity;
import com.ellavel.smsb.activity.FavActivity;
import com.ellavel.smsb.activity.MainActivity;
import com.ellavel.smsb.activity.WelcomeActivity;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README: mvn -q test -Dtest=StartApp): starts the stand-in server and runs the
 * app from its launcher activity, following the activities it starts to the main screen with the
 * home tab filled. Each screen is saved as target/screens/N-name.png and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	/**
	 * Counts the saved screens. show increments it first, so the files are numbered from 1.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		StubServer.start();
		StubServer.reset();
		TestSupport.freshDb();

		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(welcome, "welcome");
		// 1.5 s of looper time lets the welcome screen's delayed start of the help screen run.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Activity help = follow(welcome, ContentHelpActivity.class);
		show(help, "help");
		tapContent(help);
		final MainActivity main = (MainActivity) follow(help, MainActivity.class);
		final GridView grid = (GridView) main.findViewById(R.id.re_gridview);
		// Waits for three grid cells, three header pages and no visible image still on its
		// placeholder before the main screen is saved.
		waitUntil(() -> {
			ViewPager header = (ViewPager) main.findViewById(R.id.itemheader_pager);
			return grid.getChildCount() == 3 && header != null && header.getAdapter().getCount() == 3
					&& imagesLoaded(main.getWindow().getDecorView());
		});
		show(main, "main");

		// first launch: the main screen's help comes a second later; closing it returns here
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Activity mainHelp = follow(main, ContentHelpActivity.class);
		show(mainHelp, "main-help");
		tapContent(mainHelp);
		assertTrue(mainHelp.isFinishing());

		main.findViewById(R.id.main_content_sliding).performClick();
		assertTrue(((SlidingMenu) main.findViewById(R.id.main_slidingMenu)).isMenuShowing());
		show(main, "side-menu");

		// the Q&A tab with its ask button; the newspaper tab asks before it downloads an issue
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AdapterView<?> tabs = (AdapterView<?>) main.findViewById(R.id.main_content_hlist);
		// Tab 2 is the Q&A list, which must hold more than two rows before the screen is saved.
		tabs.performItemClick(null, 2, 2);
		waitUntil(() -> ((AdapterView<?>) main.findViewById(R.id.ask_listview)).getCount() > 2);
		show(main, "ask");
		tabs.performItemClick(null, 5, 5);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog has its own window, so it is saved from that window rather than from the
		// activity's.
		show(ShadowDialog.getLatestDialog().getWindow(), "newspaper-dialog", "dialog");
		ShadowDialog.getLatestDialog().cancel();

		// a screen with the title bar: favourites, from the side menu
		main.findViewById(R.id.left_fav_setting).performClick();
		show(follow(main, FavActivity.class), "favourites");
	}

	private static Activity follow(Activity from, Class<? extends Activity> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Each call consumes one started intent, and the next screen is built from that intent so
		// that its extras arrive.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		System.out.println(from.getClass().getSimpleName() + " starts " + expected.getSimpleName()
				+ (next.hasExtra("flag") ? " (flag " + next.getIntExtra("flag", 0) + ")" : ""));
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static void tapContent(Activity a) {
		((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** True once no image shown on screen still waits for the image loader. */
	private static boolean imagesLoaded(View v) {
		// An image still showing the default_big resource is waiting for the loader. The check
		// walks the whole tree and stops at the first such image.
		if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.default_big)
			return false;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (!imagesLoaded(((ViewGroup) v).getChildAt(i)))
					return false;
		return true;
	}

	/** Saves the window as a PNG and prints the texts and images it shows, top to bottom. */
	private void show(Activity a, String name) throws Exception {
		show(a.getWindow(), name, a.getClass().getSimpleName());
	}

	private void show(Window w, String name, String what) throws Exception {
		// Idles first so that pending layout and drawing finish before the capture.
		ShadowLooper.idleMainLooper();
		View decor = w.getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		File f = new File("target/screens/" + (++shots) + "-" + name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the quality argument is ignored.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder sb = new StringBuilder();
		describe(decor, sb);
		System.out.println("== " + f + " (" + what + "):" + sb);
	}

	private static void describe(View v, StringBuilder sb) {
		Rect r = new Rect();
		// Views that are hidden or fully off screen are skipped together with all their children.
		if (!v.isShown() || !v.getGlobalVisibleRect(r))
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) v).getText());
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			Object tag = v.getTag();
			int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			// An image is named by its DataEntity tag's title, else by its resource entry name,
			// else as loaded when it was not built from a resource.
			sb.append("\n  [image ").append(tag instanceof DataEntity ? ((DataEntity) tag).title
					: res != 0 ? v.getResources().getResourceEntryName(res) : "loaded").append("]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), sb);
	}
}
