/*
 * Base list fragment that combines an XListView with pull-to-refresh and load-more, a generic
 * adapter, and the same network-load cycle as the base activity. A subclass supplies contentView
 * and baseXList, then calls setXListViewParam to attach this fragment as listener and to install
 * an adapter whose rows come from getItemView. It also calls initHandler so that results reach its
 * h-method overrides. initData runs getData on a new thread, and getDataByGet or getDataByPost
 * build a Message while posting calls that end the list's animations. After a failure hint, the
 * loading panel can be tapped to retry the stored action.
 */
package com.ellavel.libary.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.libary.base.listener.HandlerOperate;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel_libary.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseListFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, HandlerOperate {
	protected LayoutInflater minflater;
	protected View contentView;
	protected String titleStr;
	/**
	 * onCreateView stores a plain Handler here; initHandler replaces it with the dispatching one,
	 * so initHandler must run after onCreateView, or its handler is overwritten.
	 */
	protected Handler handler;
	protected List<BasicNameValuePair> netParams;
	protected XListView baseXList;
	protected BaseListFAdapter myAdapter;
	protected int page = 1;// 分页起始页，默认为1
	protected int offset = 20;// 分页行数
	/**
	 * These footer views of baseXList are filled in by setXListViewParam.
	 */
	public View mList_footer;
	public View mLoading;
	public ProgressBar footer_pb;
	public TextView footer_text;
	protected String sa;

	protected View headView;
	protected ListView baseListView;

	protected LinearLayout loadingLayout;
	protected ProgressBar loadingProgressBar;
	protected TextView loadingText;
	/**
	 * When this is non-empty, resetLoadingLayoutNodata re-arms it as the tap-to-retry target on
	 * the loading panel.
	 */
	protected String action;

	public static BaseListFragment getInstance() {
		BaseListFragment baseListFragment = new BaseListFragment();
		return baseListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the inflater and a handler bound to the main thread, then returns whatever
		// contentView the subclass has assigned before calling super.
		minflater = LayoutInflater.from(getActivity());
		handler = new Handler();
		return contentView;
	}

	/**
	 * Requires baseXList to be assigned first. The refreshStr is stored as the list's tag, pull-up
	 * loading is enabled, and this fragment becomes the listener, so onRefresh and onLoadMore
	 * below are the subclass's hooks.
	 */
	public <T> void setXListViewParam(List<T> mlist, String refreshStr) {
		baseXList.setTag(refreshStr);
		baseXList.setPullLoadEnable(true);// 必须执行
		baseXList.setXListViewListener(this);// 必须执行

		// mFooterView is read straight from XListView to reach its progress bar and hint text.
		mList_footer = baseXList.mFooterView;
		footer_pb = (ProgressBar) mList_footer
				.findViewById(R.id.xlistview_footer_progressbar);
		footer_text = (TextView) mList_footer
				.findViewById(R.id.xlistview_footer_hint_textview);
		// The adapter keeps a reference to mlist, so changes to that list appear after
		// myAdapter.notifyDataSetChanged().
		myAdapter = new BaseListFAdapter<T>(mlist);
		baseXList.setAdapter(myAdapter);
	}

	/**
	 * Pull-down and pull-up callbacks from XListView; they are empty here, and subclasses override
	 * them to load data.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 返回每一个item view内容
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	protected View getItemView(int position, View convertView,
			ViewGroup parent) {
		// Returns convertView unchanged; subclasses override this to build each row.
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Each row is drawn by the enclosing fragment's getItemView, so the item layout lives in the
	 * fragment subclass. A null list passed to the constructor becomes an empty ArrayList, and
	 * getItemId is simply the position.
	 */
	public class BaseListFAdapter<T> extends BaseAdapter {
		public BaseListFAdapter(List<T> list) {
			this.data = list == null ? new ArrayList<T>() : list;
		}

		List<T> data;

		/**
		 * Stores the given list by reference as it is, then redraws the list.
		 */
		public void setList(List<T> list) {
			this.data = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(position, convertView, parent);
		}

	}

	/**
	 * 初始化数据
	 * 
	 * @param action
	 *            请求地址
	 */

	protected void initData(String loadingText, final String action,
			boolean isNeedLoading) {
		// Works like the activity's check, but uses getActivity() for both the connectivity test
		// and the toast.
		if (!Util.isNetworkAvailable(getActivity())) {
			Util.Toasts("请检查网络连接!", getActivity());

			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						resetLoadingLayoutNodata("网络异常");
					}
				});
			}

		} else {

			if (isNeedLoading) {
				loadingText = TextUtils.isEmpty(loadingText) ? "数据加载中"
						: loadingText;
				Util.showLoadingDialog(getActivity(), loadingText + "...", false);
			}
			// getData runs off the main thread, so an override must send its Message through
			// handler rather than touch views.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getData(action);
				}
			}).start();
		}

	}

	protected void initData(final String action) {
		initData("", action, false);
	}

	/**
	 * 获取网络数据
	 * 
	 * @param action
	 *            请求地址
	 */
	protected void getData(String action) {
		// Subclasses override this, call super for a fresh netParams, then fetch and send the
		// result.
		netParams = new ArrayList<BasicNameValuePair>();
	}

	/**
	 * Performs a blocking GET; the returned Message is not sent yet.
	 */
	protected Message getDataByGet(String action, boolean isFirst) {
		String result = Util.commonHttpGet(action);
		return sendMessage(result, isFirst);

	}

	protected Message getDataByPost(String action, String appName,
			List<BasicNameValuePair> params, boolean isFirst) {
		String result = Util.commonHttpPost(action, params, appName);
		return sendMessage(result, isFirst);

	}

	protected Message sendMessage(final String result, boolean isFirst) {

		// The current handler becomes the target, so the caller sends the message with
		// sendToTarget.
		Message msg = Message.obtain(handler);

		// This method runs on the worker thread, so stopLoadMore and stopRefresh are posted to the
		// handler's thread; this ends both list animations whatever the outcome.
		if (baseXList != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					baseXList.stopLoadMore();
					baseXList.stopRefresh();
				}
			});
		}
		// Empty result gives DATA_NETWORK_FAIL, missing code or bad JSON gives DATA_ERROR. Code "0"
		// gives DATA_NODATA_INIT on the first page, else DATA_NODATA, with obj left null. Code "1"
		// gives DATA_UPDATE with the raw JSON text in obj. Other codes leave what at DATA_START,
		// which reaches hstart.
		if (TextUtils.isEmpty(result)) {
			msg.what = Constant.DATA_NETWORK_FAIL;
		} else {

			try {
				JSONObject obj = new JSONObject(result);

				if (obj.has("code")) {
					// Because getString coerces values, a numeric code of 0 or 1 also matches.
					String code = obj.getString("code");
					if ("0".equals(code)) {
						if (isFirst) {
							msg.what = Constant.DATA_NODATA_INIT;
						} else {
							msg.what = Constant.DATA_NODATA;
						}
					} else if ("1".equals(code)) {
						msg.what = Constant.DATA_UPDATE;
						msg.obj = result;
					}
				} else {
					msg.what = Constant.DATA_ERROR;
				}
			} catch (JSONException e) {
				msg.what = Constant.DATA_ERROR;
			}
		}
		return msg;
	}

	/**
	 * Looks up the panel inside the given fragment view; if there is no loading view, the panel
	 * methods below do nothing.
	 */
	protected void initLoadingLayout(View view, boolean needshow) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
		if (loadingLayout != null) {
			loadingProgressBar = (ProgressBar) view
					.findViewById(R.id.loading_processbar);
			loadingText = (TextView) view.findViewById(R.id.loading_text);
			if (needshow) {
				showLoadingLayout();
			} else {

				hintLoadingLayout();
			}
		}
	}

	/**
	 * Hides the panel but resets the spinner and text, so the next time it is shown it starts in
	 * the loading state.
	 */
	protected void hintLoadingLayout() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingText.setText("正在加载...");

		}
	}

	protected void showLoadingLayout() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingText.setText("正在加载...");
		}
	}

	protected void showLoadingLayoutNodata() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
			loadingText.setText("暂无数据");
		}
	}

	protected void showLoadingLayoutNetWorkError() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
			loadingText.setText("网络异常");
		}
	}

	/**
	 * 加载框的点击事件
	 * 
	 * @param action
	 *            当加载框上点击时的处理事件
	 */
	protected void loadingClick(final String action) {
		if (loadingLayout != null) {
			loadingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showLoadingLayout();
					initData(action);
					loadingLayout.setOnClickListener(null);
				}
			});
		}
	}

	/**
	 * 重置显示文本
	 * 
	 * @param hintText
	 */
	protected void resetLoadingLayoutNodata(String hintText) {
		// Empty hintText returns the panel to loading; other text hides the spinner, shows the
		// text and, when action is non-empty, arms tap-to-retry on the panel.
		if (loadingLayout != null) {
			if (TextUtils.isEmpty(hintText)) {
				loadingProgressBar.setVisibility(View.VISIBLE);
				loadingText.setText("正在加载...");
			} else {
				loadingProgressBar.setVisibility(View.GONE);
				loadingText.setText(hintText);
				if (!TextUtils.isEmpty(action)) {
					loadingClick(action);
				}
			}
		}
		// In every case, the list's refresh and load-more animations are ended through the
		// handler.
		if (baseXList != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					baseXList.stopLoadMore();
					baseXList.stopRefresh();
				}
			});
		}
	}

	/**
	 * 重置显示文本(默认)
	 */
	protected void resetLoadingLayoutNodata() {
		resetLoadingLayoutNodata("");
	}

	protected void initHandler() {
		// Bind this handler on the main thread so the h-methods can update views; what values not
		// listed in the switch are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constant.DATA_START:
					hstart(msg);
					break;
				case Constant.DATA_UPDATE:// 显示数据
					hupdate(msg);
					break;
				case Constant.DATA_NETWORK_FAIL:// 网络异常
					hnetWorkFail(msg);
					break;
				case Constant.DATA_ERROR:// 程序异常
					herror(msg);
					break;
				case Constant.DATA_NODATA:// 表示没有更多数据（上拉更多）
					hnodata(msg);
					break;
				case Constant.DATA_NODATA_INIT:// 表示没有数据（显示加载页面）（点击加载）
					hinitNodata(msg);
					break;
				default:
					break;
				}
			}
		};

	}

	// 一下为实现接口中的方法，用来处理结果

	@Override
	public void hstart(Message msg) {

	}

	/**
	 * These handlers are empty, so any outcome a subclass does not override is dropped.
	 */
	@Override
	public void hnetWorkFail(Message msg) {
	}

	@Override
	public void hnodata(Message msg) {

	}

	@Override
	public void herror(Message msg) {

	}

	@Override
	public void hupdate(Message msg) {

	}

	@Override
	public void hinitNodata(Message msg) {

	}
}
