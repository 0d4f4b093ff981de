/*
 * Shows a paged list of videos and plays the chosen one through an external viewer. getHttpCont
 * runs the POST on a new thread, parses the JSON rows into a fresh list and sends it to the
 * handler with a code. The handler then swaps in or appends the rows, sets the load-more footer
 * and rebinds the adapter. page and seeConts are the shared state: onCreateView, refresh and the
 * visibility hint reset them, while load-more advances page. A load starts when the view is
 * created, when the fragment becomes visible, and on pull-to-refresh or load-more.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import com.ellavel.smsb.adapter.SeeAdapter;
import com.ellavel.smsb.entity.SeeCont;
import com.ellavel.smsb.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SeeFragment extends Fragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	public static SeeFragment getInstance() {
		SeeFragment fn = new SeeFragment();
		return fn;
	}
	private View mView;
	private XListView listView;
	private ArrayList<SeeCont> seeConts;
	private SeeAdapter adapter;
	private LinearLayout loading;
	/**
	 * The page the next request asks for. It starts at 1, and each page holds 20 rows.
	 */
	private int page = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_see_fragment_layout, null);
		listView = (XListView) mView.findViewById(R.id.see_listview);
		loading = (LinearLayout) mView.findViewById(R.id.loading);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		loading.setVisibility(View.VISIBLE);
		seeConts = new ArrayList<SeeCont>();
		getHttpCont();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows when the fragment resumes; before the first response there is no
		// adapter yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before the view exists, onCreateView does the first load.
		if (isVisibleToUser && loading != null) {
			loading.setVisibility(View.VISIBLE);
			page = 1;
			seeConts = new ArrayList<SeeCont>();
			getHttpCont();
		}
	}
	/**
	 * Text toasted for code 101. The worker sets it to the server's msg, or to a network error
	 * text, before sending that code.
	 */
	private String httpResult = "暂无数据";
	private void getHttpCont() {
		// The request keeps the page it asks for, and its rows reach seeConts on the UI thread.
		final int curPage = page;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://cms.example/api_v2.php";
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				// This page size of 20 is the same number the handler uses to decide whether more
				// pages follow.
				param.add(new BasicNameValuePair("offset", 20 + ""));
				param.add(new BasicNameValuePair("page", curPage + ""));
				String result = MyUtils.commonHttpPost(url, param,
						getActivity(), "videolist");
				Message msg = new Message();
				ArrayList<SeeCont> got = new ArrayList<SeeCont>();
				msg.obj = got;
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Only a code of "1" counts as success. Any other code carries the server's
					// msg text as the failure message.
					if ("1".equals(jsonObj.optString("code"))) {
						JSONArray array = jsonObj.getJSONArray("list");
						// getString throws on a missing field, which turns the whole response into
						// a failure; the rows shown before stay.
						for (int i = 0; i < array.length(); i++) {
							SeeCont cont = new SeeCont();
							JSONObject entityObj = array.getJSONObject(i);
							cont.setId(entityObj.getString("id"));
							cont.setTitle(entityObj.getString("title"));
							cont.setThumb(entityObj.getString("thumb"));
							cont.setLength(entityObj.getString("length"));
							cont.setUrl(entityObj.getString("url"));
							cont.setAdddate(entityObj.getString("adddate"));
							cont.setTimestamp(entityObj.getString("timestamp"));
							got.add(cont);
						}
						// The request's own page, not the current field, picks the code, so a
						// first-page response always replaces the list.
						if (curPage == 1) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
					} else {
						httpResult = jsonObj.getString("msg");
						msg.what = 101;
					}
				} catch (JSONException e) {
					httpResult = "网络异常";
					msg.what = 101;
				}
				// The worker never touches views; the handler delivers the message to
				// handleMessage.
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	@Override
	public void onRefresh() {
		// The reset runs through the handler after 10 ms rather than directly inside the listener
		// call.
		handler.postDelayed(new Runnable() {
			public void run() {
				page = 1;
				seeConts = new ArrayList<SeeCont>();
				getHttpCont();
			}
		}, 10);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			public void run() {
				// Page is advanced before the request and stepped back if the request fails.
				page++;
				getHttpCont();
			}
		}, 10);
	}
	// 1: first page loaded, 2: further page loaded, 101: request failed
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the user has left the screen is dropped.
			if (getActivity() == null) {
				return;
			}
			// The first response of a load hides the full loading view. onLoad then ends the pull
			// indicators and records the refresh time.
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.GONE);
			}
			onLoad();
			switch (msg.what) {
			case 1:
				seeConts = (ArrayList<SeeCont>) msg.obj;
				// Fewer than 20 rows on page 1 means there is no further page, so the footer and
				// load-more are turned off. With exactly 20 they stay on.
				if (seeConts.size() < 20) {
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
				adapter = new SeeAdapter(getActivity(), seeConts);
				listView.setAdapter(adapter);
				listView.completeRefresh();
				break;
			case 2:
				seeConts.addAll((ArrayList<SeeCont>) msg.obj);
				// More pages are expected only while the total keeps up with page times 20. On
				// page 2, 40 rows keep load-more and 35 turn it off.
				if (seeConts.size() < page * 20) {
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
				adapter.setData(seeConts);
				listView.completeRefresh();
				break;
			case 101:
				// page goes back to the page already shown, so a later load-more asks for the
				// failed page again.
				if (page > 1) {
					page--;
				}
				Util.Toasts(httpResult, getActivity());
				// On failure the list is rebuilt from the rows shown before; load-more stays on
				// only if there are at least 20.
				if (seeConts != null && seeConts.size() < 20) {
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
				adapter = new SeeAdapter(getActivity(), seeConts);
				listView.setAdapter(adapter);
				listView.completeRefresh();
				break;
				
			default:
				break;
			}
		};
	};
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		String time = System.currentTimeMillis()+"";
		// Formats the current time as yyyy-MM-dd HH:mm:ss for the list header's last-refresh
		// label.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lcc_time = Long.parseLong(time);
		String time1 = sdf.format(new Date(lcc_time));
		listView.setRefreshTime(time1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list counts header rows, so they are subtracted before asking the adapter for the
		// item.
		SeeCont acCont = (SeeCont) adapter.getItem(position- listView.getHeaderViewsCount());
		String url = acCont.getUrl().trim();
		// A URL plays only if it contains "http" and ends in one of the listed extensions. It is
		// then handed to ACTION_VIEW typed video/mp4; anything else just gets a toast.
		if (url.contains("http")) {
			if (url.endsWith(".mp3") || url.endsWith(".mp4")
					|| url.endsWith(".MP3") || url.endsWith(".MP4")
					|| url.endsWith(".avi")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(acCont.getUrl()), "video/mp4");
				startActivity(intent);
			} else {
				Util.Toasts("该视频无法播放", getActivity());
			}
		} else {
			Util.Toasts("该视频无法播放", getActivity());
		}

	}
}
