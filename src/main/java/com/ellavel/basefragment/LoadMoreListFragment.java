/*
 * A list fragment that shows paged items in an XListView with pull-to-refresh and load-more.
 * onCreateView reads the part type from saved state or arguments, inflates the layout once and
 * reuses it on later calls; initListFragment then runs findView, addListener and initData in that
 * order. Refresh and load-more run GetDataTask, which calls reFlush or loadMore off the main
 * thread. Results reach the UI as handler message codes that call update(), which creates or
 * extends the adapter and shows or removes the footer. The isloading flag is set by the task and
 * cleared by update.
 */
package com.ellavel.basefragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.controll.R;
import com.ellavel.entity.AdType;
import com.ellavel.entity.Data;
import com.ellavel.loadimage.Utils;
import com.ellavel.libary.util.PerfHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 可上拉刷新、下拉加载更多的基础fragment(loadmoresinglerlist)
 */
public class LoadMoreListFragment<T extends AdType> extends BaseFragment<T> implements XListView.IXListViewListener {
	/**
	 * Each key gets getId() appended, so several instances in one activity save and restore
	 * separate values.
	 */
	private static final String KEY_CONTENT_NODTA_TIP = "SinglerListFragment:nodata_tip";
	private static final String KEY_CONTENT_LAYOUT_ID = "SinglerListFragment:layout_id";
	private static final String KEY_CONTENT_ADCONTROLL = "SinglerListFragment:layout_adcontroll";
	public XListView mListview;
	public View mList_footer;
	public View mLoading;
	// 无数据时的提示语
	public int nodata_tip = R.string.no_data;
	/**
	 * fragment中包含列表布局的layout id
	 */
	public int layout_id = R.layout.list_loadmoresinglerlist;

	public View mMain_layout;

	public FrameLayout.LayoutParams mHead_Layout;// 图片对于的布局
	public LinearLayout.LayoutParams mIcon_Layout;

	// 返回的根容器
	public LinearLayout mContainers;

	public ProgressBar footer_pb;// 页脚的进度条

	public TextView footer_text;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * 继承本类为主列表的界面或者需要在fragment以上显示的内容，先引入 list_loadmoresinglerlist.xml 修改之后，在onCreatedView 方法后面执行 super.onCreatedView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		// Saved values are used only when mPartType is still empty and the bundle holds this
		// instance's key; otherwise the arguments supply mPartType and mOldType.
		if ((mPartType == null || mPartType.equals("")) && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT_NODTA_TIP + getId())) {
			nodata_tip = savedInstanceState.getInt(KEY_CONTENT_NODTA_TIP + getId());
			layout_id = savedInstanceState.getInt(KEY_CONTENT_LAYOUT_ID + getId());
			isShowAD = savedInstanceState.getBoolean(KEY_CONTENT_ADCONTROLL + getId());
		} else {
			if (getArguments() != null && getArguments().containsKey("mPartType")) {
				mPartType = getArguments().getString("mPartType");
				mOldtype = getArguments().getString("mOldType");
			}

		}
		System.out.println(mOldtype + "===" + mPartType);
		super.onCreateView(inflater, vgroup, savedInstanceState);

		// mMain_layout outlives view recreation, so a later call re-parents it into a new
		// container instead of inflating again; removeAllViews first detaches it from the old
		// container, because a view with a parent cannot be added elsewhere.
		if (mMain_layout == null) {
			mContainers = new LinearLayout(mContext);
			mMain_layout = inflater.inflate(layout_id, null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		} else {
			mContainers.removeAllViews();
			mContainers = new LinearLayout(getActivity());
			mContainers.addView(mMain_layout);
		}
		return mContainers;
	}

	/**
	 * 保持运行状态
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_CONTENT_NODTA_TIP + getId(), nodata_tip);
		outState.putInt(KEY_CONTENT_LAYOUT_ID + getId(), layout_id);
		outState.putBoolean(KEY_CONTENT_ADCONTROLL + getId(), isShowAD);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化进入界面
	 */
	public void initListFragment(LayoutInflater inflater) {
		// Icon size scales from phone width against a 480 base with truncating division; a width
		// of 720 gives 720*99/480 = 148 by 720*88/480 = 132.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99 / 480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		// findView must come first because addListener attaches to mListview, and addListener
		// creates mHandler, which initfooter and update post to.
		findView();
		addListener();
		initData();
	}

	/**
	 * 1查找控件
	 */
	public void findView() {
		mListview = (XListView) mMain_layout.findViewById(R.id.list_id_list);
		mListview.setTag(mOldtype);
		mListview.setPullLoadEnable(true);
		mListview.setXListViewListener(this);
		mLoading = mMain_layout.findViewById(R.id.loading);
		mList_footer = mListview.mFooterView;
		// A placeholder empty adapter; update() installs a new adapter keyed by mPartType while
		// mlistAdapter is null.
		mListview.setAdapter(new ListAdapter(new ArrayList<T>(), mOldtype));
		footer_pb = (ProgressBar) mList_footer.findViewById(R.id.xlistview_footer_progressbar);
		footer_text = (TextView) mList_footer.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/**
	 * Posting to mHandler runs the footer reset on the main thread, so the background task can
	 * call this indirectly.
	 */
	public void initfooter() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				footer_text.setText(mContext.getResources().getString(R.string.xlistview_footer_hint_normal));
				footer_pb.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Subclasses return true to handle the click themselves and skip the default activity launch.
	 */
	public boolean dealClick(T li, int position) {
		return false;
	}

	/**
	 * 2 添加监听
	 */
	@Override
	public void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				@SuppressWarnings("unchecked")
				T li = (T) parent.getItemAtPosition(position);
				if (!dealClick(li, position)) {
					if (mlistAdapter != null && mlistAdapter.datas.size() > 0) {
						Intent intent = new Intent();
						intent.setAction(mContext.getResources().getString(R.string.activity_article));
						intent.putExtra("item", li);
						intent.putExtra("items", (Serializable) mlistAdapter.datas);
						// Subtracting the header count makes the position index into
						// mlistAdapter.datas rather than into the list view rows.
						intent.putExtra("position", position - mListview.getHeaderViewsCount());
						startActivity(intent);
					}
				}
			}
		});
		// Every message hides the loading view first. 1001 shows new data, 1002 removes the footer
		// to end paging, 1004 reports an error, 1006 adds the footer, 1007 ends paging with a
		// no-data toast, 1011 rebuilds the adapter.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mLoading.setVisibility(View.GONE);
				switch (msg.what) {
				case 1001:
					update();
					break;

				case 1002:
					// 停止加载更多
					if (mListview != null && mList_footer != null) {
						if (mListview.getFooterViewsCount() > 0) {
							try {
								mListview.removeFooter();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					initfooter();
					break;

				case 1004:
					initfooter();
					// When offline, the generic network error is shown even if msg.obj carries a
					// message.
					if (!Utils.isNetworkAvailable(mContext)) {
						Utils.showToast(R.string.network_error);
					} else if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(R.string.network_error);
					}
					break;

				case 1006:
					// 显示加载更多
					if (mListview != null && mList_footer != null) {
						if (mListview.getFooterViewsCount() == 0) {
							mListview.addFooter();
						}
					}
					break;
				case 1007:
					// Queuing 1002 instead of removing the footer inline runs the removal as a
					// separate message after this one.
					mHandler.sendEmptyMessage(1002);
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(nodata_tip);
					}
					break;

				case 1011:// 刷新数据
					// Dropping the adapter makes update() build a new one from mData.list instead
					// of appending, so refreshed data replaces the old rows before ads are filled
					// again.
					if (mlistAdapter != null && mlistAdapter.datas != null) {
						mlistAdapter = null;
					}
					update();
					fillAd(mlistAdapter);// 重新填充广告
					break;
				}
			};
		};
	}

	public void onupdate(Data data) {

	}

	/**
	 * 更新界面
	 */
	public void update() {
		initfooter();
		// 获取到数据之后把加载中隐藏掉
		mLoading.setVisibility(View.GONE);
		// With no data, update only resets the footer and hides the loading view.
		if (mData != null) {
			System.out.println(mData.list.size() + "====" + mFooter_limit + "===" + mData.type);
			onupdate(mData);
			isloading = false;
			if (mlistAdapter == null) {
				mlistAdapter = new ListAdapter(mData.list, mPartType);
				mListview.setAdapter(mlistAdapter);
				// The footer stays only when a full page arrived and type is nonzero; with
				// mFooter_limit 20, 20 items of type 1 send 1006, while 12 items send 1002.
				if (mData.list.size() >= mFooter_limit && mData.type != 0) {
					mHandler.sendEmptyMessage(1006);
				} else {
					mHandler.sendEmptyMessage(1002);
				}
			} else {
				mlistAdapter.addDatas(mData.list);
				if (mData.list.size() >= mFooter_limit && mData.type != 0) {
					mHandler.sendEmptyMessage(1006);
				} else {
					mHandler.sendEmptyMessage(1002);
				}
			}
		}
	}

	@Override
	public View getListHeadview(T li) {
		return null;
	}

	@Override
	public View getListItemview(View view, T li, int position) {
		return null;
	}

	/**
	 * 1刷新
	 */
	@Override
	public void onRefresh() {
		new GetDataTask().execute();
	}

	/**
	 * 2加载更多
	 */
	@Override
	public void onLoadMore() {
		// Load-more runs only while the footer is attached, so once 1002 removes it, further pulls
		// fetch nothing.
		if (mListview.getFooterViewsCount() > 0) {
			new GetDataTask().execute("loadmore");
		}
	}

	/**
	 * 停止刷新和加载更多
	 */
	private void onLoad() {
		// Both states end whichever gesture started the task; the time is stored per mOldtype so
		// each list keeps its own last-refresh time.
		mListview.stopRefresh();
		mListview.stopLoadMore();
		String time = sdf.format(new Date());
		PerfHelper.setInfo("pull_update_time" + mOldtype, time);
		mListview.setRefreshTime(time);
	}

	@Override
	public View createOtherAd(String key, String keyword, String type) {
		return null;
	}

	/**
	 * 刷新或加载更多任务
	 */
	public class GetDataTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// While isloading is set, the task loads nothing; onLoad() still ends the pull or
			// load-more state. Only load-more sets the flag; update() clears it.
			if (isloading) {
				return true;
			}
			// No argument means a refresh; any argument, such as the "loadmore" passed by
			// onLoadMore, means the next page.
			if (params == null || params.length == 0) {// 刷新
				reFlush();
			} else {// 加载更多
				try {
					isloading = true;
					loadMore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// doInBackground returns true on every path, so onLoad always runs on the main thread
			// after the task.
			if (result) {
				onLoad();
			}
			super.onPostExecute(result);
		}
	}

}
