/*
 * Sends short-link, unbind, share, user-info and recommend requests for a social account to a
 * remote service, each on a new background thread, and reports most outcomes back through an
 * android Handler Message. Every method builds a name-value list that includes a cid of "3", posts
 * it with MySSLSocketFactory.getinfo and parses the reply as JSON. The reply's "code" is mapped to
 * a Message what value and an obj payload. A code of 2 clears the PerfHelper preference keys
 * formed by appending sname to fixed prefixes, so stored binding state is shared with any code
 * reading those keys. Each method returns before its request finishes, so callers must act on the
 * Handler message rather than on the return.
 */
package com.ellavel.datasource;

import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.ellavel.libary.util.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeiboShareDao {

	/**
	 * share_article_renren posts here; the other URL fields are non-final statics, so any code can
	 * repoint them before a call.
	 */
	public static final String main_weibo = "http://weibo.vendor.example";
	public static String wb_tuijian = "http://weibo.vendor.example/api/recommend";
	public static String wb_shorturl = "http://weibo.vendor.example/api/shorturl";

	public static String wb_share = "http://weibo.vendor.example/api/share";

	public static String wb_userinfo = "http://weibo.vendor.example/api/getuserinfo";

	public static String wb_bind = "http://weibo.vendor.example/api/bind";

	public static final String weib_unbind = "http://weibo.vendor.example/api/unbind";

	/**
	 * Always sends sname "sina". Code "1" yields what 10014 with the short URL as obj; any other
	 * code yields what 10002 with a fixed text joined by a comma to the server's msg.
	 */
	public static void weibo_get_shortid(String aid,final Handler hand) throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("aid", aid));
		param.add(new BasicNameValuePair("sname", "sina"));
		param.add(new BasicNameValuePair("cid", "3"));
		new Thread() {
			public void run() {
				Message msg = new Message();
				
				try {
					// A failed request, a non-JSON reply or a missing "code" or "shorturl" key all
					// land in the catch, which still sends what 10002.
					String json = MySSLSocketFactory.getinfo(wb_shorturl, param);
					JSONObject jo = new JSONObject(json);
					String str="";
					if(jo.getString("code").equals("1")){
						str=jo.getString("shorturl");
						msg.what=10014;
					}else {
						str="短链接获取失败"+","+jo.getString("msg");
						msg.what=10002;
					}
					msg.obj = str;
					hand.sendMessage(msg);
				} catch (Exception e) {
					msg.what=10002;
					msg.obj = "短链接获取失败";
					hand.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 取消绑定
	 */
	public static void bind_unbinded(final String sname, final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// sname goes both into the query string and into the posted parameters.
					String url = weib_unbind+"?sname="+sname;
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("sname", sname));
					param.add(new BasicNameValuePair("cid", "3"));
					String json = MySSLSocketFactory.getinfo(url, param);
					JSONObject jo = new JSONObject(json);
					// msg.what briefly holds the raw code; a code other than 0, 1 or 2 hits the
					// default branch and reaches the handler unchanged, so a code of 5 arrives as
					// what 5.
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.obj = sname;
						msg.what=10000;
						// Success clears the state, name and image keys but leaves the user id
						// key, which only the code 2 branch clears.
						PerfHelper.setInfo("p_share_state_setting" + sname, false);
						PerfHelper.setInfo("p_share_name_setting" + sname, "");
						PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
					} else {
						switch (msg.what) {
						case 2:
						    msg.what=10001;
							if (PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
								msg.obj = "请重新绑定微博账号";
							} else {
								msg.obj = "请先绑定微博账号";
							}
							PerfHelper.setInfo("p_share_state_setting" + sname, false);
							PerfHelper.setInfo("p_share_name_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
							break;
						case 0:
							msg.what=10002;
							msg.obj = jo.getString("msg");
							break;

						default:
							break;
						}
					}
				} catch (Exception e) {
					// The message is still sent after the catch, carrying whatever what was set
					// before the failure, or 0 if none was.
					msg.obj = "取消绑定失败";
					Utils.showToast(msg.obj.toString());
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 分享文章
	 */
	public static void share_article(final String sname, String comment, String picurl, String ispic,final Handler handler) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("action", "share"));
		// picurl is left out when null, empty or the literal text "null".
		if (picurl!=null&&!"".equals(picurl)&&!"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl", picurl));
		}
		param.add(new BasicNameValuePair("comment", comment));
		param.add(new BasicNameValuePair("onlypic", ispic));
		// The Message is created on the caller's thread and used once by the worker.
		final Message msg = new Message();
		new Thread() {
			public void run() {
				try {
					String json = MySSLSocketFactory.getinfo(wb_share, param);
					// Whitespace around the reply is trimmed before parsing.
					JSONObject jo = new JSONObject(json.trim());
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = 10000;
						msg.obj = "分享成功";
					} else {
						switch (msg.what) {
						case 2:
							msg.what = 10001;
							if (PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
								msg.obj = "请重新绑定微博账号";
							} else {
								msg.obj = "请先绑定微博账号";
							}
							PerfHelper.setInfo("p_share_state_setting" + sname, false);
							PerfHelper.setInfo("p_share_name_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
							break;
						// Code 3 is reported with the same what 10002 as other failures, told
						// apart only by its fixed text.
						case 3:
							msg.what = 10002;
							msg.obj = "文章已分享";
							break;
						case 0:
							msg.what = 10002;
							msg.obj = jo.getString("msg");
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 分享文章到人人，其中分享到人人和微博有些不同
	 */
	public static void share_article_renren(final String sname, String comment, String picurl, final String aurl,
			String atitle, final Handler handler) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", sname));
		param.add(new BasicNameValuePair("action", "share"));
		param.add(new BasicNameValuePair("cid", "3"));
		if (picurl!=null&&!"".equals(picurl)&&!"null".equals(picurl)) {
			param.add(new BasicNameValuePair("picurl", picurl));
		}
		param.add(new BasicNameValuePair("comment", comment));
		param.add(new BasicNameValuePair("url", aurl));
		// Titles over 30 characters are cut to the first 25 plus "...", so a 40-character title is
		// sent as 28 characters; 30 or fewer pass unchanged and null is sent as is.
		if (atitle != null && atitle.length() > 30) {
			atitle = atitle.substring(0, 25) + "...";
		}
		param.add(new BasicNameValuePair("title", atitle));

		new Thread() {
			// The Message is a field of the thread object, created when the thread is constructed
			// rather than when it runs.
			Message msg = new Message();

			public void run() {
				try {
					// This share posts to main_weibo instead of the wb_share URL that
					// share_article uses.
					String json = MySSLSocketFactory.getinfo(main_weibo, param);
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						msg.what = 10000;
						msg.obj = "分享成功";
					} else {
						switch (msg.what) {
						case 2:
							msg.what = 10001;
							if (PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
								msg.obj = "请重新绑定微博账号";
							} else {
								msg.obj = "请先绑定微博账号";
							}
							PerfHelper.setInfo("p_share_state_setting" + sname, false);
							PerfHelper.setInfo("p_share_name_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
							break;
						case 3:
							msg.what = 10002;
							msg.obj = "文章已分享";
							break;
						case 0:
							msg.what = 10002;
							msg.obj = jo.getString("msg");

							break;
						default:

							break;
						}
					}
				} catch (Exception e) {
					msg.what = 10002;
					msg.obj = "分享失败";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 绑定后获取用户信息
	 * @throws Exception
	 */
	public static void bind_get_userinfo(final String sname, final String wbid,
			final Handler hander) throws Exception {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "userinfo"));
		param.add(new BasicNameValuePair("sname", sname));
		// pid comes from FinalVariable.
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("wbid", wbid));
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String json = MySSLSocketFactory.getinfo(wb_userinfo, param);
					JSONObject jo = new JSONObject(json);
					msg.what = jo.getInt("code");
					if (msg.what == 1) {
						// On success the whole parsed JSONObject is the obj, so the handler reads
						// the user fields itself.
						msg.what=10022;
						msg.obj = jo;
					} else {
						switch (msg.what) {
						case 2:
							msg.what = 10001;
							if (PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
								msg.obj = "请重新绑定微博账号";
							} else {
								msg.obj = "请先绑定微博账号";
							}
							PerfHelper.setInfo("p_share_state_setting" + sname, false);
							PerfHelper.setInfo("p_share_name_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
							PerfHelper.setInfo("p_share_user_id_setting" + sname, "");
							break;
						case 0:
							msg.what = 10002;
							msg.obj = sname+",获取用户信息失败";
							break;

						default:
							break;
						}
					}
					// Sent inside the try so each path sends exactly one message; the catch sends
					// its own.
					hander.sendMessage(msg);
				} catch (Exception e) {
					// A failed request or a reply that is not JSON is reported as a failure.
					msg.what = 10002;
					msg.obj = sname+",获取用户信息失败";
					hander.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 点击推荐
	 * @throws Exception
	 */
	public static void bind_tuijian(String vbtype, String sug_type, String version,final Handler handler) throws Exception {
		// Fire-and-forget: no Handler message is ever sent and the reply is parsed only so
		// malformed JSON is printed as a stack trace.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sname", vbtype));
		param.add(new BasicNameValuePair("cid", "3"));
		param.add(new BasicNameValuePair("sug_type", sug_type));
		param.add(new BasicNameValuePair("version", version));
		// The list is copied into a final variable so the anonymous thread can capture it.
		final List<NameValuePair> fparam = param;
		new Thread() {
			public void run() {
				try {
					String json = MySSLSocketFactory.getinfo(wb_tuijian, fparam);
					new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
