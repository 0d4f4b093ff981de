/*
 * Shows a paged list of articles for one topic inside a pager, loading pages by POST and opening
 * an article on tap. The view is built once and cached in fr. During that build, initHandler runs
 * before initLoadingLayout and initData so that loading messages have a handler. Network results
 * come back as handler messages to the h* callbacks. hupdate parses the JSON into contentData,
 * which backs the adapter. The same list drives page numbers, the load-more footer and click
 * positions.
 */
package com.ellavel.smsb.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.adapter.NewSAdapter;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialFragment extends BaseListFragment {
	private NewSAdapter newsAdapter;
	private List<DataEntity> contentData;
	private FrameLayout fr;
	private String tag = "";
	private ImageView image;

	/**
	 * tag is stored in the arguments. When it is non-empty it serves both as the list key suffix
	 * ("news" + tag) and as the source of the header image.
	 */
	public static SpecialFragment getInstance(String tag) {
		SpecialFragment scf = new SpecialFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		scf.setArguments(bundle);
		return scf;
	}

	/**
	 * sa is also stored, and getData later sends it as the "sid" parameter.
	 */
	public static SpecialFragment getInstance(String tag, String sa) {
		SpecialFragment scf = new SpecialFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putString("sa", sa);
		scf.setArguments(bundle);
		return scf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fr caches the view, so arguments, adapter and the first load are set up only once per
		// instance. Later calls return the same view.
		if (fr == null) {
			Bundle bun = this.getArguments();
			if (bun != null) {
				// Bundle.getString with a default value exists only from API 12. Below that,
				// missing keys give null, and TextUtils.isEmpty then treats a null tag as having
				// no header.
				if (Build.VERSION.SDK_INT < 12) {
					tag = bun.getString("tag");
					sa = bun.getString("sa");
				}else{
					tag = bun.getString("tag","");
					sa = bun.getString("sa","");
				}
			}
			fr = (FrameLayout) inflater.inflate(R.layout.xlistview_forviewpager,
					null);
			fr.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// 获取控件
			baseXList = (XListView) fr.findViewById(R.id.schedule_main_listView);
			// 设置参数
			setXListViewParam(null,"news"+tag);
			contentData = new ArrayList<DataEntity>();
			newsAdapter = new NewSAdapter(getActivity(), null, contentData);
			baseXList.setDivider(null);
			baseXList.setAdapter(newsAdapter);
			baseXList.setOnItemClickListener(this);
			// The header image is added only for a non-empty tag. It is loaded only when the
			// "picmode" preference is on; otherwise the default drawable stays.
			if(!TextUtils.isEmpty(tag)){
				image = new ImageView(getActivity());
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setBackgroundResource(R.drawable.default_big);
				if(PerfHelper.getBooleanData("picmode")){
					ThisApplication.getImageLoader().displayImage(tag, image, ThisApplication.optionOnDisk);
				}
				// The height keeps a 64:30 ratio to the stored width, using integer math: a width
				// of 640 gives 300.
				int Height = PerfHelper.getIntData("p_width") * 30 / 64;
				image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Height));
				// The header is not selectable, but it still counts in item positions, which
				// onItemClick subtracts.
				baseXList.addHeaderView(image, "view", false);
			}
			// 初始化
			initHandler();
			// 初始化加载布局
			initLoadingLayout(fr, true);
			// 加载数据
			action = "speciallist";
			initData(action);
		}
		return fr;
	}

	protected void initData(String action) {
		// DATA_START is posted before the base load starts; hstart ignores it here.
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	protected void getData(String action) {
		super.getData(action);
		// Each request adds topic id, page and page size to the parameters prepared by
		// super.getData.
		netParams.add(new BasicNameValuePair("sid", sa));
		netParams.add(new BasicNameValuePair("page", "" + page));
		netParams.add(new BasicNameValuePair("offset", "" + offset));
		// The response is wrapped into a Message with isFirst false and posted to the handler
		// below.
		Message msg = getDataByPost(
				"http://news-service.example/api_v2.php", action, netParams,
				false);
		handler.sendMessage(msg);
	}

	@Override
	public void onRefresh() {
		page = 1;
		initData(action);
	}

	@Override
	public void onLoadMore() {
		// The next page is derived from the items held: 40 items with offset 20 gives page 3.
		page = contentData.size() / offset + 1;
		initData(action);
	}

	@Override
	public void hstart(Message msg) {
	}

	@Override
	public void hnetWorkFail(Message msg) {
		// The full-screen error with retry appears only when the first page has nothing to show.
		// Otherwise the list stays, and a toast appears only if the fragment is visible.
		if (page == 1 && contentData.size() == 0) {
			// 显示网络错误
			showLoadingLayoutNetWorkError();
			// 添加重新加载监听
			loadingClick(action);
		} else {
			if (getUserVisibleHint()) {
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			}
			hintLoadingLayout();
		}

	}

	@Override
	public void hnodata(Message msg) {
		// This follows the same rule as the network failure case, but shows the empty layout
		// instead.
		if (page == 1 && contentData.size() == 0) {
			// 显示没有数据
			showLoadingLayoutNodata();
			// 添加重新加载监听
			loadingClick(action);
		} else {
			if (getUserVisibleHint()) {
				Util.Toasts("暂无数据", getActivity());
			}
			hintLoadingLayout();
		}

	}

	@Override
	public void herror(Message msg) {
		if (page == 1 && contentData.size() == 0) {
			// 显示网络异常
			showLoadingLayoutNetWorkError();
			// 添加重新加载监听
			loadingClick(action);
		} else {
			if (getUserVisibleHint()) {
				Util.Toasts("网络异常，请检查网络配置", getActivity());
			}
			hintLoadingLayout();
		}

	}

	public void hupdate(Message msg) {
		String json = (String) msg.obj;
		try {
			// A missing or empty "list" goes to hinitNodata. Old items are cleared only on page 1
			// and only when new items arrived, so an empty refresh keeps the current list.
			JSONArray listArray = new JSONObject(json).optJSONArray("list");
			if (listArray != null && listArray.length() > 0) {
				if (page == 1)
					contentData.clear();
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject entityObj = listArray.getJSONObject(i);
					DataEntity myEntity = new DataEntity();
					myEntity.id = entityObj.optString("id");
					myEntity.title = entityObj.optString("title");
					myEntity.des = entityObj.optString("des");
					myEntity.adddate = entityObj.optString("adddate");
					myEntity.timestamp = entityObj.optString("addtime");
					myEntity.icon = entityObj.optString("thumb");
					myEntity.quote = entityObj.optString("quote");
					myEntity.sa = entityObj.optString("keyword");
					myEntity.extra_1 = entityObj.optString("commentnum");
					contentData.add(myEntity);
				}
			} else {
				hinitNodata(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			herror(msg);
		} finally {
			hintLoadingLayout();
		}
		// The footer is shown when the count is a multiple of 20, which includes 0. For example,
		// 20 items add the footer and 33 items remove it.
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
		newsAdapter.notifyDataSetChanged();
		// An empty list after the update posts DATA_NODATA_INIT so the handler reports the empty
		// state.
		if (contentData.size() == 0) {
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		}
	}

	@Override
	public void hinitNodata(Message msg) {
		// 显示空布局
		showLoadingLayoutNodata();
		// 添加重新加载监听
		loadingClick(action);
		// The footer is removed so load-more is not offered on an empty list.
		baseXList.removeFooterView(baseXList.mFooterView);
	}

	@Override
	protected Message getDataByPost(String url, String action,
			List<BasicNameValuePair> param, boolean isFirst) {
		// 访问获取json字符串

		String json = MyUtils.commonHttpPost(url, param, getActivity(), action);
		return sendMessage(json, isFirst);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts ListView headers plus the adapter's own header rows. With the one header
		// image and adapter header count 0, position 1 maps to item 0.
		int i = 0;
		BaseAdapter adapter;
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) parent
					.getAdapter();
			adapter = (BaseAdapter) listAdapter.getWrappedAdapter();
		} else {
			adapter = (BaseAdapter) parent.getAdapter();
		}
		if (adapter instanceof NewSAdapter) {
			NewSAdapter newsAd = (NewSAdapter) adapter;
			i = newsAd.getHeaderCount();
		}
		int cposition = position - baseXList.getHeaderViewsCount() - i;
		DataEntity nat = contentData.get(cposition);
		Intent intent = new Intent(getActivity(), ArticleActivity.class);
		intent.putExtra("aid", nat.id);
		intent.putExtra("entity", nat);
		getActivity().startActivity(intent);
		Util.activity_In(getActivity());
		// An item is marked read only once. getView is called again with the clicked row as
		// convertView to redraw that row alone, using the position without ListView headers.
		if (!MyDataBaseHelper.getInstance().getReaded(contentData.get(cposition).id)) {
			MyDataBaseHelper.getInstance().setReaded(contentData.get(cposition).id);
			adapter.getView(position - baseXList.getHeaderViewsCount(), view,
					parent);
		}
	}
}
