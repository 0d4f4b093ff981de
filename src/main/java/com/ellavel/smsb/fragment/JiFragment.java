/*
 * Shows a two-column grid of topics fetched through the load cycle inherited from
 * BaseListFragment, with action "getspecial". getData posts the request and hands the reply to the
 * handler, which dispatches to the h* callbacks overridden here. hupdate parses the list into
 * columnData, the list the grid adapter holds, and hstart, hnetWorkFail, herror and hinitNodata
 * switch the loading layout. The inflated frame is built once and cached in fr, and later
 * onCreateView calls wrap it in a new LinearLayout. Tapping a topic opens NewsListActivity with
 * its title and id.
 */
package com.ellavel.smsb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.NewsListActivity;
import com.ellavel.smsb.adapter.Grid_Ji_Adapter;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.entity.Main_IconEntity;
import com.ellavel.smsb.utils.MyUtils;
import com.ellavel.smsb.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
@SuppressLint("NewApi")
public class JiFragment extends BaseListFragment {
	private FrameLayout fr;
	private MyGridView gridView;
	private Grid_Ji_Adapter gridAd;
	private List<Main_IconEntity> columnData;
	/**
	 * Wrapper returned as the fragment's view, so the cached fr can be moved into a new parent on
	 * each onCreateView.
	 */
	private LinearLayout linearLayout; //作为外层容器
	private List<DataEntity> headerData;
	private String tag = "";

	/**
	 * Same as the two-argument form with an empty tag.
	 */
	public static JiFragment getInstance(String sa) {

		return getInstance("", sa);
	}

	/**
	 * 传入标识和参数，生成专题列表
	 */
	public static JiFragment getInstance(String tag, String sa) {
		JiFragment demoPage = new JiFragment();
		Bundle b = new Bundle();
		b.putString("tag", tag);
		b.putString("sa", sa);
		demoPage.setArguments(b);
		return demoPage;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fr survives view recreation, so arguments are read, the grid is set up and the first
		// load starts only once.
		if (fr == null) {
			Bundle bun = getArguments();
			if (bun != null) {
				// The two-argument getString with a default exists only from API 12. Below
				// it, missing keys leave null.
				if (Build.VERSION.SDK_INT < 12) {
					tag = bun.getString("tag");
					sa = bun.getString("sa");
				} else {
					tag = bun.getString("tag", "");
					sa = bun.getString("sa", "");
				}
			}
			columnData = new ArrayList<Main_IconEntity>();
			linearLayout = new LinearLayout(getActivity());
			fr = (FrameLayout)inflater.inflate(R.layout.fragment_re,
					null);
			fr.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			fr.scrollTo(0, 0);
			gridView = (MyGridView) fr.findViewById(R.id.re_gridview);
			gridView.setNumColumns(2);
			gridView.setPadding(0, 0, 0, 0);
			gridView.setFocusable(false);
			gridView.setFocusableInTouchMode(false);
			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {

				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {

				}
			});
			// The adapter gets columnData itself, and hupdate refills that same list before
			// notifying it.
			gridAd = new Grid_Ji_Adapter(columnData, getActivity(),2);
			gridView.setAdapter(gridAd);
			gridView.setOnItemClickListener(this);
			headerData = new ArrayList<DataEntity>();
			initHandler();
			initLoadingLayout(fr, true);
			// action is an inherited field. It is set before initData so retries and visibility
			// reloads reuse it.
			this.action = "getspecial";
			initData(action);
			linearLayout.addView(fr);
		} else {
			// fr is detached from the old wrapper first, because a view can have only one parent,
			// then added to a new one.
			linearLayout.removeAllViews();
			linearLayout = new LinearLayout(getActivity());
			linearLayout.addView(fr);
		}
		return linearLayout;
	}

	/**
	 * 第一次设置显示标识时或者再次设置显示标识时
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads when shown with nothing loaded. columnData is null until the first onCreateView,
		// which skips this.
		if (isVisibleToUser && columnData != null && columnData.size() == 0) {
			initData(this.action);
		}
	}

	@Override
	protected void initData(String action) {
		// The DATA_START message reaches hstart, which shows the loading layout before the
		// inherited load begins.
		handler.sendEmptyMessage(Constant.DATA_START); // 显示loading
		super.initData(action);
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void getData(String action) {
		super.getData(action);
		// Posts the inherited netParams under the current action with isFirst false, then hands
		// the resulting Message to the handler.
		Message result = getDataByPost("http://api.cms.example/api_v2.php", action, netParams, false);
		handler.sendMessage(result);

	}

	/**
	 * 正在加载中
	 */
	@Override
	public void hstart(Message msg) {
		this.showLoadingLayout();
	}

	/**
	 * 未连接网络时
	 */
	@Override
	public void hnetWorkFail(Message msg) {
		// With page 1 and headerData empty, a failure fills the screen with the network-error
		// layout and a tap-to-retry. Otherwise the layout is hidden, with a toast only while the
		// page is visible.
		if (page == 1 && headerData.size() == 0) {
			this.showLoadingLayoutNetWorkError();
			this.loadingClick(this.action);
		} else {
			if (this.getUserVisibleHint())
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			this.hintLoadingLayout();
		}

	}
	
	@Override
	public void hnodata(Message msg) {
		this.hintLoadingLayout();
	}

	@Override
	public void herror(Message msg) {
		if (this.getUserVisibleHint())
			Util.Toasts("网络异常，请检查网络配置", getActivity());
		this.hintLoadingLayout();
	}
	/**
	 * 更新数据
	 */
	@Override
	public void hupdate(Message msg) {
		String json = (String) msg.obj;
		try {
			JSONObject jsonObj = null;
			JSONArray listArray = null;
			JSONObject entityObj = null;
			jsonObj = new JSONObject(json);
			// A missing or empty "list" keeps the previous topics. A parse error calls
			// hinitNodata, and the finally block then hides the loading layout.
			if (jsonObj.has("list")) {
				listArray = jsonObj.getJSONArray("list");
				if (listArray != null && listArray.length() > 0) {
					columnData.clear();
					Main_IconEntity myEntity;
					for (int i = 0; i < listArray.length(); i++) {
						entityObj = listArray.getJSONObject(i);
						myEntity = new Main_IconEntity();
						myEntity.id = entityObj.optString("id");
						myEntity.title = entityObj.optString("title");
						myEntity.icon_path = entityObj.optString("icon");
						columnData.add(myEntity);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			this.hinitNodata(msg);
		} finally {
			this.hintLoadingLayout();
		}
		gridAd.notifyDataSetChanged();
		// Nothing parsed, now or before, queues a DATA_NODATA_INIT message to the handler.
		if (columnData.size() == 0) {
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		}
	}

	/**
	 * 没有数据时，显示重新加载
	 */
	@Override
	public void hinitNodata(Message msg) {
		this.showLoadingLayoutNodata();
		this.loadingClick(this.action);
	}
	
	/**
	 * 点击事件，跳到该专题对应新闻列表页面
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The grid has no header views, so the position indexes columnData directly.
		String title = columnData.get(arg2).title;
		String sid = columnData.get(arg2).id;
		
		Intent newsIntent = new Intent(getActivity(), NewsListActivity.class);
		newsIntent.putExtra("title", title);
		newsIntent.putExtra("sid", sid);
		startActivity(newsIntent);
		Util.activity_In(getActivity());
	}

	@Override
	protected Message getDataByPost(String url, String action,
			List<BasicNameValuePair> param, boolean isFirst) {
		// Posts the request and wraps the returned JSON text into a Message through the inherited
		// sendMessage.
		String json = MyUtils.commonHttpPost(url, param, getActivity(), action);
		return sendMessage(json, isFirst);
	}

}
