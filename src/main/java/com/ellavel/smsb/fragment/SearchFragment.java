/*
 * Shows keyword search results as a paged list, built on the shared base list fragment whose
 * loading and handler hooks it overrides. A caller creates it through getInstance and passes each
 * query to searchData. onRefresh and onLoadMore only change page and reuse the stored keyword.
 * getData posts keyword, page and offset under the action taken from the host Activity's "act"
 * extra. hupdate turns the JSON "list" into DataEntity rows in contentData, which getItemView
 * reads. The failure and no-data hooks pick between the full loading layout and a toast, depending
 * on whether the first page is still empty.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.Dp2Px;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.activity.ElseArticleActivity;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseListFragment {

	private FrameLayout fr;
	/**
	 * Rows shown by the list. hupdate fills it, searchData clears it, and onLoadMore works out the
	 * next page from its size.
	 */
	private List<DataEntity> contentData;
	private String tag = "";
	/**
	 * Empty until searchData sets it; every request sends whatever value it holds at that moment.
	 */
	private String keyword = "";

	/**
	 * Stores tag and sa in the arguments. onCreateView reads them back, and tag also becomes part
	 * of the key passed to setXListViewParam.
	 */
	public static SearchFragment getInstance(String tag, String sa) {
		SearchFragment fn = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("sa", sa);
		fn.setArguments(bundle);
		return fn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bun = getArguments();
		if (bun != null) {
			// Bundle.getString with a default exists only from API 12. On older versions a missing
			// key leaves tag or sa null instead of empty.
			if (Build.VERSION.SDK_INT < 12) {
				tag = bun.getString("tag");
				sa = bun.getString("sa");
			} else {
				tag = bun.getString("tag", "");
				sa = bun.getString("sa", "");
			}
		}
		fr = (FrameLayout) inflater.inflate(R.layout.xlistview_forviewpager,
				null);
		fr.setPadding(Dp2Px.dip2px(getActivity(), 15), 0, 0, 0);
		baseXList = (XListView) fr.findViewById(R.id.schedule_main_listView);
		contentData = new ArrayList<DataEntity>();
		setXListViewParam(contentData, "SearchFragment" + tag);
		baseXList.setOnItemClickListener(this);
		initHandler();
		initLoadingLayout(fr, false);
		// The action decides both the server request and, in onItemClick, which screen opens.
		// Without an "act" extra it falls back to "searchlist".
		action = getActivity().getIntent().getStringExtra("act");
		if (action == null) {
			action = "searchlist";
		}
		return fr;
	}

	@Override
	protected void initData(String action) {
		// DATA_START goes to the handler before the base class starts the load.
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	@Override
	protected void getData(String action) {
		// The base call runs first, and the search parameters are then appended to netParams
		// before the post.
		super.getData(action);
		netParams.add(new BasicNameValuePair("keyword", keyword));
		netParams.add(new BasicNameValuePair("page", page + ""));
		netParams.add(new BasicNameValuePair("offset", offset + ""));
		Message msg = getDataByPost("http://cms.example/api_v2.php", action,
				netParams, false);
		handler.sendMessage(msg);
	}

	@Override
	public void onRefresh() {
		page = 1;
		initData(action);
	}

	@Override
	public void onLoadMore() {
		// The next page follows from the rows already held: with 40 rows and an offset of 20, page
		// becomes 40 / 20 + 1 = 3.
		page = contentData.size() / offset + 1;
		initData(action);
	}

	@Override
	public void hnetWorkFail(Message msg) {
		// Only an empty first page switches to the full error layout. Once rows exist they stay on
		// screen, and a toast appears only while the fragment is visible to the user.
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			if (getUserVisibleHint())
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void hnodata(Message msg) {
		// An empty first load shows the no-results layout, while an empty later page means the
		// list has reached its end.
		if (page == 1 && contentData.size() == 0) {
			Util.Toasts("没有搜索到相关新闻", getActivity());
			showLoadingLayoutNodata();
			loadingClick(action);
		} else {
			Util.Toasts("无更多数据", getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void herror(Message msg) {
		// Same split as hnetWorkFail, but the toast here is shown whether or not the fragment is
		// visible.
		if (page == 1 && contentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			Util.Toasts("网络异常，请检查网络配置", getActivity());
			hintLoadingLayout();
		}
	}

	@Override
	public void hupdate(Message msg) {
		// A missing or empty "list" leaves contentData unchanged. A JSONException stops parsing at
		// the failing row, but rows already added are kept and the layout is still hidden in
		// finally.
		String json = (String) msg.obj;
		try {
			JSONObject jobj = new JSONObject(json);
			JSONArray array = jobj.optJSONArray("list");
			if (array != null && array.length() > 0) {
				// A first page with rows replaces the list; later pages are appended to it.
				if (page == 1)
					contentData.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jj = array.getJSONObject(i);
					DataEntity myEntity = new DataEntity();
					myEntity.id = jj.optString("id");
					myEntity.title = jj.optString("title");
					myEntity.icon = jj.optString("thumb");
					// Rows come in two shapes. quote and des are used when present, otherwise ask
					// and answer; addtime is preferred over timestamp.
					if (jj.has("quote")) {
						myEntity.quote = jj.optString("quote");
					} else {
						myEntity.quote = jj.optString("ask");
					}
					if (jj.has("des")) {
						myEntity.des = jj.optString("des");
					} else {
						myEntity.des = jj.optString("answer");
					}
					myEntity.sa = jj.optString("keyword");
					myEntity.adddate = jj.optString("adddate");
					if (jj.has("addtime")) {
						myEntity.timestamp = jj.optString("addtime");
					} else {
						myEntity.timestamp = jj.optString("timestamp");
					}
					contentData.add(myEntity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			hintLoadingLayout();
		}
		// A size that is a multiple of 20 is taken to mean more pages may follow, so 40 rows keep
		// the load-more footer and 45 remove it. An empty list also counts as a multiple, but the
		// DATA_NODATA_INIT message sent below reaches hinitNodata, which removes the footer again.
		if (contentData.size() % 20 == 0) {
			if (baseXList.getFooterViewsCount() < 1) {
				baseXList.addFooterView(baseXList.mFooterView);
				baseXList.setPullLoadEnable(true);
			}
		} else {
			if (baseXList.getFooterViewsCount() > 0) {
				baseXList.removeFooterView(baseXList.mFooterView);
				baseXList.setPullLoadEnable(false);
			}
		}
		baseXList.completeRefresh();
		myAdapter.notifyDataSetChanged();
		if (contentData.size() == 0) {
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		}
	}

	@Override
	public void hinitNodata(Message msg) {
		showLoadingLayoutNodata();
		loadingClick(action);
		baseXList.removeFooterView(baseXList.mFooterView);
	}

	/**
	 * Posts through MyUtils.commonHttpPost and wraps the response with the base sendMessage. The
	 * Message it returns is what getData passes to the handler.
	 */
	@Override
	protected Message getDataByPost(String url, String action,
			List<BasicNameValuePair> param, boolean isFirst) {
		String json = MyUtils.commonHttpPost(url, param, getActivity(), action);
		return sendMessage(json, isFirst);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_search, null);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.item_search_text);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.title.setText(contentData.get(position).title);
		return convertView;
	}

	/**
	 * A new keyword starts again from page 1 with an empty list; the current action is reused.
	 */
	public void searchData(String keyword) {
		this.keyword = keyword;
		page = 1;
		contentData.clear();
		myAdapter.notifyDataSetChanged();
		showLoadingLayout();
		initData(action);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows, so the header count is subtracted to index
		// contentData.
		DataEntity nat = contentData.get(position
				- baseXList.getHeaderViewsCount());
		Intent intent;
		// Question searches open ElseArticleActivity with the row's des as title and an empty
		// quote. Any other action opens ArticleActivity with the id and the whole entity.
		if (action.equals("questionsearch")) {
			intent = new Intent(getActivity(), ElseArticleActivity.class);
			intent.putExtra("act", "ask");
			intent.putExtra("id", nat.id);
			intent.putExtra("title", nat.des);
			intent.putExtra("time", nat.adddate);
			intent.putExtra("quote", "");
		} else {
			intent = new Intent(getActivity(), ArticleActivity.class);
			intent.putExtra("aid", nat.id);
			intent.putExtra("entity", nat);
		}
		getActivity().startActivity(intent);
		Util.activity_In(getActivity());
	}

	public static class ViewHolder {
		TextView title;
	}

}
