/*
 * Tests the static WeiboShareDao calls, each of which reports back through a Handler with a what
 * code and an object. The handler runs on the main looper and stores each message in got, and next
 * waits for the oldest one by idling that looper. Bindings are made directly on StubServer with
 * bind. PerfHelper holds the app's local sharing state, which the tests set and check.
 */
package com.ellavel.datasource;

import static com.ellavel.smsb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** WeiboShareDao against the vendor part of the stand-in server, which keeps bindings and shares. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareDaoTest {
	private final List<Object[]> got = new ArrayList<Object[]>();
	/**
	 * Messages reach got only when the main looper is idled, which waitUntil does.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			got.add(new Object[] { m.what, m.obj });
		}
	};

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
	}

	/** The next (what, obj) the handler got. */
	private Object[] next() throws Exception {
		waitUntil(() -> !got.isEmpty());
		return got.remove(0);
	}

	/** Binds an account on the vendor server, as its sign-in page does. */
	private static void bind(String sname) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("sname", sname));
		p.add(new BasicNameValuePair("token", "t-" + sname));
		p.add(new BasicNameValuePair("wbid", "w-" + sname));
		p.add(new BasicNameValuePair("name", "Ann"));
		// Posts straight to the wb_bind address, so the server holds the binding without any
		// sign-in screen.
		MySSLSocketFactory.getinfo(WeiboShareDao.wb_bind, p);
	}

	@Test
	public void shortUrlOrFailureText() throws Exception {
		// A known id yields 10014 with a short link that contains it; an unknown id yields 10002
		// with the failure text.
		WeiboShareDao.weibo_get_shortid("1001", handler);
		Object[] m = next();
		assertEquals(10014, m[0]);
		assertTrue(m[1].toString().contains("1001"));
		WeiboShareDao.weibo_get_shortid("no-such", handler);
		m = next();
		assertEquals(10002, m[0]);
		assertTrue(m[1].toString().startsWith("短链接获取失败,"));
	}

	@Test
	public void shareGivesCodes1To3And0() throws Exception {
		// With no binding, 10001 asks the user to bind. When the local flag claims a binding the
		// server lacks, 10001 asks the user to bind again and the flag is cleared.
		WeiboShareDao.share_article("sina", "读一读", null, "0", handler);
		assertEquals(Arrays.asList(10001, "请先绑定微博账号"), Arrays.asList(next()));
		PerfHelper.setInfo("p_share_state_settingsina", true);
		WeiboShareDao.share_article("sina", "读一读", null, "0", handler);
		assertEquals(Arrays.asList(10001, "请重新绑定微博账号"), Arrays.asList(next()));
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingsina"));

		// Once the account is bound, the first share yields 10000, the same article again yields
		// 10002, and empty content yields 10002.
		bind("sina");
		WeiboShareDao.share_article("sina", "读一读", null, "0", handler);
		assertEquals(Arrays.asList(10000, "分享成功"), Arrays.asList(next()));
		WeiboShareDao.share_article("sina", "读一读", null, "0", handler);
		assertEquals(Arrays.asList(10002, "文章已分享"), Arrays.asList(next()));
		WeiboShareDao.share_article("sina", "", "null", "0", handler);
		assertEquals(Arrays.asList(10002, "分享内容为空"), Arrays.asList(next()));
	}

	@Test
	public void renrenShareCutsLongTitles() throws Exception {
		bind("renren");
		String t30 = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		// A 31-character title is cut to its first 25 characters plus ..., while a title of
		// exactly 30 characters is kept.
		WeiboShareDao.share_article_renren("renren", "c", null, "http://x/1", t30 + "多", handler);
		assertEquals(10000, next()[0]);
		WeiboShareDao.share_article_renren("renren", "c", null, "http://x/2", t30, handler);
		assertEquals(10000, next()[0]);
		List<Map<String, String>> shares = StubServer.stored("share");
		assertEquals(t30.substring(0, 25) + "...", shares.get(0).get("title"));
		assertEquals(t30, shares.get(1).get("title"));
	}

	@Test
	public void userInfoThenUnbindResetsStoredAccount() throws Exception {
		// Unbinding with no binding yields 10001. After bind, the user info comes back as 10022
		// with a JSONObject.
		WeiboShareDao.bind_unbinded("qq", handler);
		assertEquals(10001, next()[0]);
		bind("qq");
		WeiboShareDao.bind_get_userinfo("qq", "w-qq", handler);
		Object[] m = next();
		assertEquals(10022, m[0]);
		assertEquals("Ann", ((JSONObject) m[1]).getString("name"));

		PerfHelper.setInfo("p_share_name_settingqq", "Ann");
		// A successful unbind yields 10000 with the platform name and empties the stored account
		// name.
		WeiboShareDao.bind_unbinded("qq", handler);
		assertEquals(Arrays.asList(10000, "qq"), Arrays.asList(next()));
		assertEquals("", PerfHelper.getStringData("p_share_name_settingqq"));

		// With the proxy port set to 1 the request is expected to fail, giving 10002 with the
		// platform name in its text.
		System.setProperty("http.proxyPort", "1");
		WeiboShareDao.bind_get_userinfo("qq", "w-qq", handler);
		assertEquals(Arrays.asList(10002, "qq,获取用户信息失败"), Arrays.asList(next()));
	}

	@Test
	public void recommendIsSentAndReportsNothing() throws Exception {
		WeiboShareDao.bind_tuijian("sina", "1", "1.0", handler);
		waitUntil(() -> StubServer.stored("recommend").size() == 1);
		assertEquals("1", StubServer.stored("recommend").get(0).get("sug_type"));
		// The pause plus a final idle lets any late message arrive; this call sends its data and
		// reports nothing.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue(got.isEmpty());
	}
}
