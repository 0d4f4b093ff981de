/*
 * Loads a paged feed of day groups, each a showdate with its Items, and shows it in an XListView
 * through a WXAdapter that is rebuilt on every reply. getHttpCont runs the POST and the JSON
 * parsing on a new thread and sends the parsed days, tagged with their page, to handler, which
 * merges them into wxConts. Pull-to-refresh raises page and puts the next page's days above the
 * ones shown, while becoming visible starts again from page 1. The worker thread writes page,
 * offsize and httpResult, and handler reads them.
 */
package com.ellavel.smsb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.adapter.WXAdapter;
import com.ellavel.smsb.entity.Item;
import com.ellavel.smsb.entity.WXCont;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	private View mView;
	private XListView listView;
	private WXAdapter adapter;
	private ArrayList<WXCont> wxConts;
	private LinearLayout loading;
	private String httpResult = "暂无数据";
	/**
	 * page is the page to request, pagesize is sent as the offset field, and offsize is the row
	 * selected after a reply.
	 */
	private int page = 1, pagesize = 2, offsize = 0;

	public static WXFragment getInstance() {
		WXFragment mFragment = new WXFragment();
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_wx_fragment_layout, null);
		listView = (XListView) mView.findViewById(R.id.wx_listview);
		loading = (LinearLayout) mView.findViewById(R.id.loading);
		listView.setXListViewListener(this);
		listView.setVVV();
		loading.setVisibility(View.VISIBLE);
		wxConts = new ArrayList<WXCont>();
		getHttpCont();
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible drops the list and restarts from page 1; before the view exists,
		// onCreateView does the first load.
		if (isVisibleToUser && loading != null) {
			loading.setVisibility(View.VISIBLE);
			wxConts = new ArrayList<WXCont>();
			page = 1;
			getHttpCont();
		}
	}
	private void getHttpCont() {
		// The request runs off the UI thread. Results reach the UI through handler, which binds to
		// the looper of the thread that built this fragment; only there do they join wxConts.
		final int curPage = page;
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.cms.example/api_v2.php";
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("offset", pagesize + ""));
				param.add(new BasicNameValuePair("page", curPage + ""));
				String result = MyUtils.commonHttpPost(url, param, getActivity(), "getwechat");
				// arg1 carries the page this reply answers, so handler can spot a page 1 reply
				// even if page has moved on.
				Message msg = new Message();
				ArrayList<WXCont> got = new ArrayList<WXCont>();
				msg.obj = got;
				msg.arg1 = curPage;
				try {
					JSONObject object = new JSONObject(result);
					if ("1".equals(object.optString("code"))) {
						JSONArray array = object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							WXCont cont = new WXCont();
							JSONObject dayObject = array.getJSONObject(i);
							cont.setShowdate(dayObject.getString("showdate"));
							JSONArray dayArray = dayObject.getJSONArray("list");
							ArrayList<Item> items = new ArrayList<Item>();
							for (int j = 0; j < dayArray.length(); j++) {
								JSONObject jsonOb = dayArray.getJSONObject(j);
								Item item = new Item();
								item.setId(jsonOb.getString("id"));
								item.setTitle(jsonOb.getString("title"));
								item.setThumb(jsonOb.getString("thumb"));
								item.setQuote(jsonOb.getString("quote"));
								item.setIstop(jsonOb.getString("istop"));
								item.setAdddate(jsonOb.getString("adddate"));
								item.setTimestamp(jsonOb.getString("timestamp"));
								items.add(item);
							}
							cont.setList(items);
							// Inserting at index 0 reverses the reply's days: server order D1, D2
							// becomes D2, D1.
							got.add(0, cont);
						}
						// Last index of this reply's days, which handler selects after putting the
						// new days on top; a reply of two days gives 1.
						offsize = array.length() - 1;
						msg.what = 1;
					} else {
						// Any code other than "1" shows the server's msg text.
						httpResult = object.getString("msg");
						msg.what = 101;
					}

				} catch (JSONException e) {
					httpResult = "数据获取异常";
					// After a parse failure page steps back, so the next pull asks for the same
					// page again.
					page = page-1;
					msg.what = 101;
				}
				handler.sendMessage(msg);
			}
		});
		mThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the user has left the screen is dropped.
			if (getActivity() == null) {
				return;
			}
			// Every reply, good or bad, hides the spinner and stops both list indicators.
			if (loading.getVisibility() == View.VISIBLE)
				loading.setVisibility(View.GONE);
			onLoad();
			switch (msg.what) {
			case 1:
				// Page 1 starts the list again, so two loads of it do not list its days twice.
				if (msg.arg1 == 1) {
					wxConts.clear();
				}
				// New days go before the older ones: two days on top of ten gives twelve, and then
				// row offsize is selected.
				wxConts.addAll(0, (ArrayList<WXCont>) msg.obj);
				// Setting a new adapter resets the scroll position, so the selection is applied
				// after it.
				adapter = new WXAdapter(getActivity(), wxConts);
				listView.setAdapter(adapter);
				listView.setSelection(offsize);
				break;

			case 101:
				Util.Toasts(httpResult, getActivity());
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Runs 10 ms later on handler's thread, then requests the next page.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				getHttpCont();
			}
		}, 10);

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Ends both the pull-down and the load-more animations of the list.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

	}
}
