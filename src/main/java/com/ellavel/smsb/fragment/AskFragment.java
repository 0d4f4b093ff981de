/*
 * Shows a paged list of questions and answers fetched from a server in pages of 20. getHttpCont
 * posts the current page from a background thread, parses the JSON reply and sends a Message to
 * handler. On the UI thread, the handler replaces the list for page 1 (what 1), appends for later
 * pages (what 2), or shows an error toast (what 101). page and askConts are the shared state.
 * Becoming visible and pull-to-refresh both reset them to page 1 and an empty list, load-more
 * increments page, and a failed load-more steps it back.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ConsultationActivity;
import com.ellavel.smsb.activity.ElseArticleActivity;
import com.ellavel.smsb.activity.SearchActivity;
import com.ellavel.smsb.adapter.AskAdapter;
import com.ellavel.smsb.entity.AskCont;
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
public class AskFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener {
	private View mView;
	private XListView listView;
	private LinearLayout loading;
	/**
	 * The rows currently shown. Page 1 replaces it and later pages append to it.
	 */
	private ArrayList<AskCont> askConts;
	private ImageView askImg,searchImg;
	/**
	 * Text shown in the error toast. A reply with a non-success code and a "msg" field overwrites
	 * it.
	 */
	private String httpResult = "暂无数据";
	private AskAdapter adapter;
	/**
	 * Page number, starting at 1. The page size is 20, as sent in the request and used in the
	 * handler's end-of-list checks.
	 */
	private int page = 1;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the user has left the screen is dropped.
			if (getActivity() == null) {
				return;
			}
			if(loading.getVisibility() == View.VISIBLE){
				loading.setVisibility(View.GONE);
			}
			// Stops both pull indicators whatever the outcome, including errors.
			onLoad();
			switch (msg.what) {
			case 1:
				askConts = (ArrayList<AskCont>) msg.obj;
				// A first page of fewer than 20 rows means there is nothing more, so the footer
				// goes and load-more is turned off. Exactly 20 keeps it, and the next load may
				// come back empty.
				if (askConts.size() < 20) {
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
				adapter = new AskAdapter(getActivity(),askConts);
				listView.setAdapter(adapter);
				listView.completeRefresh();
				break;
			case 2:
				askConts.addAll((ArrayList<AskCont>) msg.obj);
				// The total is checked against page*20. For example, on page 3 a total of 55 is
				// below 60, so the partial page was the last one and the footer is removed.
				if (askConts.size() < page*20) {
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
				// Updates the adapter built by an earlier page-1 reply instead of creating a new
				// one.
				adapter.setData(askConts);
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
		};
	};

	public static AskFragment getInstance() {
		AskFragment fragment = new AskFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_ask_fragment_layout, null);
		listView = (XListView) mView.findViewById(R.id.ask_listview);
		loading = (LinearLayout) mView.findViewById(R.id.loading);
		askImg = (ImageView) mView.findViewById(R.id.ask_askimg);
		searchImg = (ImageView) mView.findViewById(R.id.ask_search);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		askImg.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		loading.setVisibility(View.VISIBLE);
		askConts = new ArrayList<AskCont>();
		getHttpCont();
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the tab becomes visible, the list starts again from page 1 with an empty list.
		// Before the view exists, onCreateView does the first load.
		if(isVisibleToUser && loading != null){
			loading.setVisibility(View.VISIBLE);
			askConts = new ArrayList<AskCont>();
			page = 1;
			getHttpCont();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ask_askimg:
			Intent intent = new Intent(getActivity(),ConsultationActivity.class);
			startActivity(intent);
			Util.activity_In(getActivity());
			break;
		case R.id.ask_search:
			Intent searchIntent = new Intent(getActivity(),SearchActivity.class);
			searchIntent.putExtra("act", "questionsearch");
			startActivity(searchIntent);
			Util.activity_In(getActivity());
			break;
		default:
			break;
		}
		
	}

	private void getHttpCont() {
		// The request keeps the page it asks for, and its rows reach askConts on the UI thread.
		final int curPage = page;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://cms.example/api_v2.php";
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				// "offset" carries the page size of 20, matching the thresholds the handler uses.
				param.add(new BasicNameValuePair("offset", "20"));
				param.add(new BasicNameValuePair("page", curPage+""));
				String result = MyUtils.commonHttpPost(url, param,getActivity(),
						"question");
				Message msg = new Message();
				// The list is attached before parsing, so an error message still carries an empty
				// list.
				ArrayList<AskCont> got = new ArrayList<AskCont>();
				msg.obj = got;
				try {
					JSONObject object = new JSONObject(result);
					// A code of 1, as text or as a number, is success; a missing one is an error.
					if ("1".equals(object.optString("code"))) {
						// Each item must have all six fields. A missing one throws JSONException
						// and the whole page becomes an error (101).
						JSONArray array = object.getJSONArray("list");
						for(int i =0;i<array.length();i++){
							AskCont ac = new AskCont();
							JSONObject obj = array.getJSONObject(i);
							ac.setId(obj.getString("id"));
							ac.setTitle(obj.getString("title"));
							ac.setAsk(obj.getString("ask"));
							ac.setAnswer(obj.getString("answer"));
							ac.setAdddate(obj.getString("adddate"));
							ac.setTimestamp(obj.getString("timestamp"));
							got.add(ac);
						}
						// The page asked for picks between replacing the adapter and updating it.
						if(curPage == 1){
							msg.what = 1;
						}else{
							msg.what = 2;
						}
					} else {
						// If "msg" is missing, getString throws and the catch below sends 101 with
						// the previous httpResult text.
						httpResult = object.getString("msg");
						msg.what = 101;
					}
				} catch (JSONException e) {
					msg.what = 101;
				}
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	@Override
	public void onRefresh() {
		// Posting to handler runs the reset on the UI thread, the same thread that reads page and
		// askConts in handleMessage.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				askConts = new ArrayList<AskCont>();
				getHttpCont();
			}
		}, 10);
		
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is raised before the request is sent. A 101 reply lowers it again.
				page++;
				getHttpCont();
			}
		}, 10);
		
	}
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the list header with the current time in yyyy-MM-dd HH:mm:ss form.
		String time = System.currentTimeMillis() + "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long ttt = Long.parseLong(time);
		String re = sdf.format(new Date(ttt));
		listView.setRefreshTime(re);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// XListView positions count its header views, so the header count is subtracted to get the
		// adapter index.
		AskCont ask = (AskCont) adapter.getItem(position-listView.getHeaderViewsCount());
		Intent intent = new Intent(getActivity(),ElseArticleActivity.class);
		intent.putExtra("act", "ask");
		intent.putExtra("id", ask.getId());
		intent.putExtra("title", ask.getTitle());
		intent.putExtra("time", ask.getAdddate());
		intent.putExtra("quote", "");
		startActivity(intent);
		Util.activity_In(getActivity());
	}
}
