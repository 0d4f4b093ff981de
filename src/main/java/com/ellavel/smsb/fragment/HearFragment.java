/*
 * Loads an audio list page by page from a remote API on a worker thread and turns its JSON into
 * HearCont rows. The rows reach the UI thread through handler with what 1 (first page, list
 * replaced), 2 (later page, rows appended) or 101 (failure, message toasted). page is shared
 * state: refresh and a new visibility set it to 1, load-more raises it, and a failed load-more
 * lowers it again. The XListView footer, and with it pull-to-load, stays only while full pages of
 * 20 keep arriving. Tapping a row plays it through the adapter when its URL contains "http".
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.adapter.HearAdapter;
import com.ellavel.smsb.entity.HearCont;
import com.ellavel.smsb.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听看主界面第一个页面
 */
@SuppressLint("ValidFragment")
public class HearFragment extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private View mView;
	private LinearLayout loading;
	/**
	 * Text for the failure toast. The worker thread writes it just before sending a 101 message,
	 * and the UI thread reads it on that message.
	 */
	private String httpResult = "暂无数据";
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * fragment, and its messages are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the user has left the screen is dropped.
			if (getActivity() == null) {
				return;
			}
			// Any reply, success or failure, ends the first-load overlay and the pull indicators.
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
			}
			onLoad();
			switch (msg.what) {
			case 1:
				hearConts = (ArrayList<HearCont>) msg.obj;
				// Fewer than 20 rows means no further page, so the footer and pull-to-load go. For
				// example, 12 rows removes them, while 20 rows adds the footer back if it is
				// absent.
				if (hearConts.size() < 20) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(listView.mFooterView);
						listView.setPullLoadEnable(false);
					}
				} else {
					if (listView.getFooterViewsCount() < 1) {
						listView.addFooterView(listView.mFooterView);
						listView.setPullLoadEnable(true);
					}
				}
				// A new adapter is made for each first page. It carries the header picture path
				// the worker read from the same reply.
				adapter = new HearAdapter(getActivity(), hearConts, topImagpath);
				listView.setAdapter(adapter);
				listView.completeRefresh();
				break;
			case 2:
				hearConts.addAll((ArrayList<HearCont>) msg.obj);
				// After appending, the total is checked against page × 20. On page 3, 40 + 15 = 55
				// is below 60, so loading more stops.
				if (hearConts.size() < page * 20) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(listView.mFooterView);
						listView.setPullLoadEnable(false);
					}
				} else {
					if (listView.getFooterViewsCount() < 1) {
						listView.addFooterView(listView.mFooterView);
						listView.setPullLoadEnable(true);
					}
				}
				adapter.setData(hearConts);
				listView.completeRefresh();
				break;
			case 101:
				// A failed load-more asks for the same page next time.
				if (page > 1) {
					page--;
				}
				Util.Toasts(httpResult, getActivity());
				break;
			}
		}
	};
	private XListView listView;
	private String topImagpath = "";
	private ArrayList<HearCont> hearConts;
	private HearAdapter adapter;
	/**
	 * 1-based page number sent to the API. The page size is fixed at 20 in the request.
	 */
	private int page = 1;

	public static HearFragment getInstance() {
		HearFragment fragementone = new HearFragment();
		return fragementone;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.activity_hear_fragment_layout, null);
		listView = (XListView) mView.findViewById(R.id.hear_listview);
		loading = (LinearLayout) mView.findViewById(R.id.loading);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		loading.setVisibility(View.VISIBLE);
		hearConts = new ArrayList<HearCont>();
		getHttpCont();
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setDestroy runs on every visibility change, shown or hidden, before any reload.
		if (adapter != null) {
			adapter.setDestroy();
		}
		// Before the view exists, onCreateView does the first load.
		if (isVisibleToUser && loading != null) {
			loading.setVisibility(View.VISIBLE);
			page = 1;
			// A fresh list plus page 1 makes the reply arrive as what 1, which replaces the shown
			// rows.
			hearConts = new ArrayList<HearCont>();
			getHttpCont();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 访问网络获取听看内容
	 */
	private void getHttpCont() {
		// The request keeps the page it asks for, and its rows reach hearConts on the UI thread.
		final int curPage = page;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.cms.example/api_v2.php";
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("offset", "20"));
				param.add(new BasicNameValuePair("page", curPage + ""));
				String result = MyUtils.commonHttpPost(url, param, getActivity(), "audiolist");
				Message msg = new Message();
				// got is always put in msg.obj, so a 101 message carries an empty list that the
				// handler ignores.
				ArrayList<HearCont> got = new ArrayList<HearCont>();
				msg.obj = got;
				try {
					// A reply that is not valid JSON, or lacks any field read with getString,
					// throws JSONException. That whole page then fails as 101 with the
					// network-error text.
					JSONObject object = new JSONObject(result);
					// Only a code of 1, as text or number, counts as success. Any other code toasts
					// the server's msg.
					if ("1".equals(object.optString("code"))) {
						JSONObject isLei = object.getJSONObject("list");
						// Kept in a field so the what 1 handler can pass it to the new adapter.
						topImagpath = isLei.getString("headerpic");
						JSONArray audios = isLei.getJSONArray("audios");
						for (int i = 0; i < audios.length(); i++) {
							HearCont cont = new HearCont();
							JSONObject object2 = audios.getJSONObject(i);
							cont.setId(object2.getString("id"));
							cont.setTitle(object2.getString("title"));
							cont.setLength(object2.getString("length"));
							cont.setUrl(object2.getString("url"));
							cont.setAdddate(object2.getString("adddate"));
							cont.setTimestamp(object2.getString("timestamp"));
							cont.setPlay(false);
							// Page 1 replaces the list and later pages are appended to it, on the
							// UI thread.
							got.add(cont);
						}
						// The page is chosen from curPage, captured when the request started, not
						// from page, which the UI thread may change meanwhile.
						if (curPage == 1) {
							msg.what = 1;
						} else
							msg.what = 2;
					} else {
						httpResult = object.getString("msg");
						msg.what = 101;
					}
				} catch (JSONException e) {
					httpResult = "网络异常";
					msg.what = 101;
				}
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * 刷新，重新加载数据
	 */
	@Override
	public void onRefresh() {
		// The reload is posted onto the handler's thread after 10ms, so page and hearConts change
		// on the UI thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				hearConts = new ArrayList<HearCont>();
				getHttpCont();
			}
		}, 10);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Raises page by one before the request for the next page.
				page = ++page;
				getHttpCont();
			}
		}, 10);
	}

	/**
	 * 刷新结束后执行
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Labels the pull header with the current local time as yyyy-MM-dd HH:mm:ss.
		String time = System.currentTimeMillis() + "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long ttt = Long.parseLong(time);
		String re = sdf.format(new Date(ttt));
		listView.setRefreshTime(re);
	}

	/**
	 * 监听，播放听看内容
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Row positions include header rows, so their count is taken off. Only an adjusted index
		// above 0 acts, and setChange receives the raw position.
		int indx = arg2 - listView.getHeaderViewsCount();
		if (indx > 0) {
			if (((HearCont) adapter.getItem(indx)).getUrl().contains("http")) {
				adapter.setChange(arg2);
			} else {
				Util.Toasts("该音频无法播放", getActivity());
				adapter.setChange(-1);
			}
		}
	}
}
