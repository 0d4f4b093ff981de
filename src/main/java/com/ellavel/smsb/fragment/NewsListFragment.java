/*
 * Shows a paged list of articles plus a separate set of top entries, fetched by POST and rendered
 * through NewSAdapter into an XListView. onCreateView reads the tag and sa arguments, builds the
 * list once and starts the first load. Refresh and load-more recompute page and call initData
 * again, and getData adds sa, page and offset to the request and posts the reply Message to the
 * handler. The handler callbacks then either merge the parsed JSON into headerData and contentData
 * (hupdate) or show an error or no-data state. Tapping an item opens ArticleActivity for that
 * article and records it as read.
 */
package com.ellavel.smsb.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.adapter.NewSAdapter;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseListFragment {

	/**
	 * Inflated list layout, kept across view recreation so the list and its data survive; while it
	 * is null, onCreateView knows this is the first build.
	 */
	private FrameLayout fr;
	private LinearLayout linearLayout;
	/**
	 * Empty until set from the tag argument; it is appended to "news" when the list is configured.
	 */
	private String tag = "";

	/**
	 * 头部数据
	 */
	private List<DataEntity> headerData;
	/**
	 * 主要内容的数据
	 */
	private List<DataEntity> contentData;

	/**
	 * Bound to both lists and reads them directly, so changes to them appear only after
	 * notifyDataSetChanged.
	 */
	private NewSAdapter newsAdapter;

	/**
	 * Puts only a tag in the arguments, so onCreateView reads the default or null for sa.
	 */
	public static NewsListFragment getInstance(String tag) {

		NewsListFragment fragment = new NewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static NewsListFragment getInstance(String tag, String sa) {

		NewsListFragment fragment = new NewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("sa", sa);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (fr == null) {
			Bundle b = getArguments();
			if (b != null) {
				// Bundle.getString with a default value exists only from API 12, so older devices
				// read without one and can get null for a missing key.
				if (Build.VERSION.SDK_INT < 12) {
					tag = b.getString("tag");
					sa = b.getString("sa");
				} else {
					tag = b.getString("tag", "");
					sa = b.getString("sa", "");
				}
			}
			linearLayout = new LinearLayout(getActivity());

			fr = (FrameLayout) inflater.inflate(
					R.layout.xlistview_forviewpager, null);
			fr.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			baseXList = (XListView) fr.findViewById(R.id.schedule_main_listView);
			baseXList.setDivider(null);
			setXListViewParam(null, "news" + tag);

			headerData = new ArrayList<DataEntity>();
			contentData = new ArrayList<DataEntity>();
			newsAdapter = new NewSAdapter(getActivity(), headerData, contentData);
			baseXList.setAdapter(newsAdapter);
			baseXList.setOnItemClickListener(this);
			// Must run before initData below, which posts DATA_START through the handler.
			initHandler();
			initLoadingLayout(fr, true);

			action = "list";

			initData(action);

			linearLayout.addView(fr);
		} else {
			// The old wrapper still holds fr, and a View can have only one parent, so fr is
			// detached before it is added to the new wrapper; otherwise addView would throw.
			linearLayout.removeAllViews();
			linearLayout = new LinearLayout(getActivity());
			linearLayout.addView(fr);
		}
		return linearLayout;
	}

	@Override
	protected void initData(String action) {
		// Signals the start of a load to the handler before the base class goes on.
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	/**
	 * 访问数据获得返回消息
	 */
	protected void getData(String action) {
		super.getData(action);
		// These parameters are added after the base class's getData has run.
		netParams.add(new BasicNameValuePair("sa", sa));
		netParams.add(new BasicNameValuePair("page", page + ""));
		netParams.add(new BasicNameValuePair("offset", offset + ""));
		Message msg = getDataByPost("http://api.cms.example/api_v2.php",
				action, netParams, false);
		handler.sendMessage(msg);
	}

	public void onRefresh() {
		// Pull-to-refresh restarts at the first page, so hupdate replaces contentData instead of
		// appending to it.
		page = 1;
		initData("list");
	}

	public void onLoadMore() {
		// The next page follows from how many items are already loaded: with offset 20 and 40
		// items, page = 40 / 20 + 1 = 3.
		page = contentData.size() / offset + 1;
		initData("list");
	}

	@Override
	public void hstart(Message msg) {
	}

	/**
	 * 网络错误
	 * 
	 * @param msg
	 */
	public void hnetWorkFail(Message msg) {
		// Only a first-page load with nothing on screen swaps to the full error layout. Otherwise
		// the existing items stay and a toast is shown, and only while the user sees this
		// fragment, so pages off screen in a pager stay silent.
		if (page == 1 && contentData.size() == 0 && headerData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if(getUserVisibleHint()){
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			}
			hintLoadingLayout();
		}
	}

	/**
	 * 没有数据
	 * 
	 * @param msg
	 */
	public void hnodata(Message msg) {
		// Same split as hnetWorkFail, using the no-data layout and message.
		if (page == 1 && contentData.size() == 0 && headerData.size() == 0) {
			showLoadingLayoutNodata();
			loadingClick(action);
		} else {
			if(getUserVisibleHint()){
				Util.Toasts("暂无数据", getActivity());
			}
			hintLoadingLayout();
		}
	}

	/**
	 * 网络异常
	 * 
	 * @param msg
	 */
	public void herror(Message msg) {
		if (page == 1 && contentData.size() == 0 && headerData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if(getUserVisibleHint()){
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			}
			hintLoadingLayout();
		}
	}

	@Override
	public void hupdate(Message msg) {
		// The reply body is expected as a String in msg.obj.
		String result = (String) msg.obj;
		try {
			JSONObject j = new JSONObject(result);
			// Articles and top entries are both nested under a "list" object; if it is missing on
			// page 1, the no-data layout is shown.
			JSONObject json = j.optJSONObject("list");
			if (json != null) {
				if (json.has("list")) {
					JSONArray cataListArray = json.getJSONArray("list");
					if (cataListArray != null && cataListArray.length() > 0) {
						// The first page replaces the list and later pages append. An empty array
						// leaves contentData untouched, so a refresh that returns nothing keeps
						// the old items.
						if (page == 1) {
							contentData.clear();
						}
						JSONObject entityJson;
						for (int i = 0; i < cataListArray.length(); i++) {
							entityJson = cataListArray.getJSONObject(i);
							DataEntity myEntity = new DataEntity();

							myEntity.id = entityJson.optString("id");
							myEntity.title = entityJson.optString("title");
							myEntity.icon = entityJson.optString("thumb");
							myEntity.des = entityJson.optString("des");
							myEntity.quote = entityJson.optString("quote");
							myEntity.sa = entityJson.optString("keyword");

							myEntity.adddate = entityJson.optString("adddate");
							myEntity.timestamp = entityJson.optString("addtime");
							myEntity.extra_1 = entityJson.optString("commentnum");
							contentData.add(myEntity);
						}
					}
				}
				if (json.has("top")) {
					JSONArray topArray = json.getJSONArray("top");
					if (topArray != null && topArray.length() > 0) {
						// Top entries are replaced as a whole, and only when the reply carries at
						// least one.
						headerData.clear();
						JSONObject entityJson;
						for (int i = 0; i < topArray.length(); i++) {
							entityJson = topArray.getJSONObject(i);
							DataEntity myEntity = new DataEntity();

							myEntity.id = entityJson.optString("id");
							myEntity.title = entityJson.optString("title");
							myEntity.des = entityJson.optString("des");
							myEntity.icon = entityJson.optString("thumb");

							myEntity.adddate = entityJson.optString("adddate");
							myEntity.timestamp = entityJson.optString("addtime");
							myEntity.extra_1 = entityJson.optString("commentnum");
							headerData.add(myEntity);
						}
					}
				}
			} else {
				if (page == 1) {
					hinitNodata(msg);
				}
			}
		} catch (JSONException e) {
			// A parse error is only logged; the footer, the refresh state and the adapter are
			// still updated below.
			e.printStackTrace();
		}

		// Load-more stays on while the item count is a multiple of 20, read as a full last page:
		// 40 items keeps the footer and 35 removes it. A count of 0 also counts as a multiple and
		// keeps it.
		if (contentData.size() % 20 == 0) {
			int i = baseXList.getFooterViewsCount();
			if (i < 1) {
				baseXList.addFooterView(baseXList.mFooterView);
				baseXList.setPullLoadEnable(true);
			}
		} else {
			int i = baseXList.getFooterViewsCount();
			if (i > 0) {
				baseXList.removeFooterView(baseXList.mFooterView);
				baseXList.setPullLoadEnable(false);
			}
		}
		baseXList.completeRefresh();
		newsAdapter.notifyDataSetChanged();

		// With both lists empty, the no-data state goes through the handler; otherwise the loading
		// overlay is hidden.
		if (contentData.size() == 0 && headerData.size() == 0) {
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		} else {
			hintLoadingLayout();
		}
	}

	@Override
	public void hinitNodata(Message msg) {
		showLoadingLayoutNodata();
		loadingClick(action);
		// Also drops the load-more footer, so an empty list offers no further pages.
		baseXList.removeFooterView(baseXList.mFooterView);
	}

	@Override
	protected Message getDataByPost(String url, String type,
			List<BasicNameValuePair> entityList, boolean api_v2) {

		// Posts through MyUtils.commonHttpPost with the activity and request type, and sendMessage
		// turns the response string into the Message that getData hands on.
		String str = MyUtils.commonHttpPost(url, entityList, getActivity(),
				type);
		return sendMessage(str, api_v2);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter, so the
		// real adapter is unwrapped before its header count is read.
		BaseAdapter adapter = null;
		if (adapterView.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) adapterView
					.getAdapter();
			adapter = (BaseAdapter) listAdapter.getWrappedAdapter();
		} else {
			adapter = (BaseAdapter) adapterView.getAdapter();
		}
		int headerCount = adapter instanceof NewSAdapter?((NewSAdapter) adapter).getHeaderCount():0;
		// Converts the list position to a contentData index: with one list header and an adapter
		// header count of 1, position 2 gives 0.
		int pos = position - baseXList.getHeaderViewsCount()-headerCount;
		// The header pager's row and the list's own header and footer are no articles.
		if (pos < 0 || pos >= contentData.size()) {
			return;
		}
		DataEntity entity = this.contentData.get(pos);
		Intent in = new Intent(getActivity(), ArticleActivity.class);
		in.putExtra("aid", entity.id);
		in.putExtra("entity", entity);
		getActivity().startActivity(in);
		Util.activity_In(getActivity());
		// Marks the article read once, then rebinds its row by calling getView with the clicked
		// view as the recycled view, so the row can redraw in its read state without a full
		// notifyDataSetChanged.
		if (!MyDataBaseHelper.getInstance().getReaded(this.contentData.get(pos).id)) {
			MyDataBaseHelper.getInstance().setReaded(this.contentData.get(pos).id);
			adapter.getView(position - baseXList.getHeaderViewsCount(), view, adapterView);
		}
	}
}
