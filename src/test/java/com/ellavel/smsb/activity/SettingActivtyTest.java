/*
 * Robolectric tests of SettingActivty, each starting from a fresh database and a reset stub
 * server. They cover the picture-mode switch and its effect on news-row images, binding a
 * microblog account, commenting as it and unbinding, the help and about screens, and clearing the
 * cache. Helpers open the screen, read which drawable resource an ImageView shows, build an
 * article intent and step through the account dialog. Stored settings are read back through
 * PerfHelper.
 */
package com.ellavel.smsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.TestSupport;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivtyTest {

	@Before
	public void setUp() {
		TestSupport.freshDb();
		StubServer.start();
		StubServer.reset();
	}

	private SettingActivty open() {
		return Robolectric.buildActivity(SettingActivty.class).setup().get();
	}

	private static int icon(SettingActivty a, int id) {
		// getCreatedFromResId gives the resource a drawable was inflated from, so switch states
		// compare as R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pictureSwitchFlipsModeAndIconAndListImages() throws Exception {
		SettingActivty a = open();
		// Picture mode starts off. One tap stores picmode true, shows the open icon, and makes a
		// newly opened news list show row images; a second tap reverses all three.
		assertEquals(R.drawable.pic_icon_close, icon(a, R.id.st_wtms));
		a.findViewById(R.id.st_wtms).performClick();
		assertTrue(PerfHelper.getBooleanData("picmode"));
		assertEquals(R.drawable.pic_icon_open, icon(a, R.id.st_wtms));
		assertNotNull(newsRowImage());
		a.findViewById(R.id.st_wtms).performClick();
		assertFalse(PerfHelper.getBooleanData("picmode"));
		assertEquals(R.drawable.pic_icon_close, icon(a, R.id.st_wtms));
		assertNull(newsRowImage());
	}

	/** Opens article 1001 as the news list does. */
	static Intent article() {
		// Only id and extra_1 are filled; the rest of the entity keeps its defaults.
		DataEntity e = new DataEntity();
		e.id = "1001";
		e.extra_1 = "0";
		return new Intent().putExtra("aid", e.id).putExtra("entity", e);
	}

	/** The image of the first news row that has a picture, in a freshly opened news list. */
	private static Drawable newsRowImage() throws Exception {
		// Built anew on each call, so the list reads the picmode value current at that moment. Its
		// intent carries no "title".
		NewsListActivity n = Robolectric.buildActivity(NewsListActivity.class,
				new Intent().putExtra("sa", "yw")).setup().get();
		XListView list = (XListView) n.findViewById(R.id.schedule_main_listView);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 2);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Adapter row 1 is taken to be a row that has a picture, so a null drawable here means
		// images are switched off.
		return ((ImageView) rows.getView(1, null, list).findViewById(R.id.newsitem_icon)).getDrawable();
	}

	/** Signs in through the stand-in's account dialog; a null name cancels it. */
	private static void signIn(SettingActivty a, String name) {
		// While unbound, the bind row opens a dialog whose view is the EditText for the account
		// name.
		a.findViewById(R.id.setting_wbbd).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (name == null) {
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) shadowOf(d).getView()).setText(name);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Idling runs the bind result posted after the button, so its toast and stored values
		// exist before the asserts.
		shadowOf(a.getMainLooper()).idle();
	}

	@Test
	public void weiboBindsNamesCommentsUnbindsAndCancels() throws Exception {
		SettingActivty a = open();
		// Binding stores the state, name, token, icon and user id, and switches the icon on.
		signIn(a, "小明");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(PerfHelper.getBooleanData("wb_state"));
		assertEquals("小明", PerfHelper.getStringData("WB_UserName"));
		assertFalse(PerfHelper.getStringData("WB_Accesstoken").isEmpty());
		assertFalse(PerfHelper.getStringData("WB_UserIcon").isEmpty());
		assertFalse(PerfHelper.getStringData("WB_UserId").isEmpty());
		assertEquals(R.drawable.pic_icon_open, icon(a, R.id.setting_wbbd_icon));
		// The bound name travels with a comment: the stub records the posted comment, and its
		// "name" is the bound user.
		ArticleActivity art = Robolectric.buildActivity(ArticleActivity.class,
				article()).setup().get();
		art.findViewById(R.id.article_write).performClick();
		((EditText) art.findViewById(R.id.article_edittext)).setText("说得好");
		art.findViewById(R.id.article_submit).performClick();
		TestSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明", StubServer.stored("comment").get(0).get("name"));

		// While bound, a tap unbinds at once with no dialog.
		a.findViewById(R.id.setting_wbbd).performClick();
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertFalse(PerfHelper.getBooleanData("wb_state"));
		assertEquals(R.drawable.pic_icon_close, icon(a, R.id.setting_wbbd_icon));

		// Cancelling the dialog leaves the account unbound and the icon off.
		signIn(a, null);
		assertEquals("绑定取消", ShadowToast.getTextOfLatestToast());
		assertFalse(PerfHelper.getBooleanData("wb_state"));
		assertEquals(R.drawable.pic_icon_close, icon(a, R.id.setting_wbbd_icon));
	}

	@Test
	public void helpAndAboutOpen() {
		SettingActivty a = open();
		a.findViewById(R.id.setting_bzsm).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(ContentHelpActivity.class.getName(), help.getComponent().getClassName());
		// Help opens without a "flag" extra; about opens AboutUsActivity, which shows the version
		// label.
		assertFalse(help.hasExtra("flag"));
		a.findViewById(R.id.setting_aboutus).performClick();
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity us = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("版本号：1.0", ((TextView) us.findViewById(R.id.aboutus_version)).getText().toString());
	}

	private static File file(String path, int bytes) throws Exception {
		// Writes the given number of zero bytes after creating the parent folders, so each file's
		// size is exact.
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	@Test
	public void clearCacheCountsAsksDeletesAndForgetsPaper() throws Exception {
		// 2048 + 1024 = 3072 bytes, shown as 3.00KB (3072 / 1024 = 3 with two decimals). The first
		// file sits in the folder the newspaper keys point at.
		File big = file(Util.path + "bao/7/01.png", 2048);
		File small = file(Util.path + "a.txt", 1024);
		PerfHelper.setInfo("newspaperid", "7");
		PerfHelper.setInfo("newspaperpath", Util.path + "bao/7/");
		SettingActivty a = open();
		final TextView size = (TextView) a.findViewById(R.id.st_clear_size);
		assertEquals("3.00KB", size.getText().toString());

		a.findViewById(R.id.setting_clear).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除缓存?", shadowOf(ask).getMessage().toString());
		// Cancelling leaves every file in place.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(big.exists());

		a.findViewById(R.id.setting_clear).performClick();
		// Confirming deletes in the background, and the size label reads 0B when done.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> "0B".equals(size.getText().toString()));
		assertFalse(big.exists() || small.exists());
		// Files go but folders stay, and the stored newspaper id and path are cleared to empty
		// strings.
		assertTrue(big.getParentFile().isDirectory());
		assertEquals("", PerfHelper.getStringData("newspaperid"));
		assertEquals("", PerfHelper.getStringData("newspaperpath"));
	}
}
