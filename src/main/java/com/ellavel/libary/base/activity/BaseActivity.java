/*
 * Base activity that gives subclasses a common title bar, loading panel and network-load cycle.
 * Overriding setContentView makes a subclass's layout call fill the title and back button, cache
 * the screen size, apply the window dimming mode and then call initView. initData checks
 * connectivity and runs getData on a new thread. An overriding getData fetches through
 * getDataByGet or getDataByPost, which turn the response into a Message that the subclass must
 * send itself. initHandler must run first so that handler exists and routes each message kind to
 * its h-method, which subclasses override to update views.
 */
package com.ellavel.libary.base.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.libary.base.listener.HandlerOperate;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel_libary.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements
		HandlerOperate {
	protected boolean isFirstInit;
	protected String titleStr = "";
	protected int BACK_FLAG = 2;// 当等于1的时候标题左边显示“返回” 其他状态均显示“”
	/**
	 * Created by initHandler and null until then; while it is null, initData's network-failure
	 * post is skipped and messages built by sendMessage have no target.
	 */
	protected Handler handler;
	/**
	 * Replaced by a new empty list at the start of each getData call on the worker thread, so an
	 * overriding getData should add its parameters after calling super.
	 */
	protected List<BasicNameValuePair> netParams;

	// 顶部布局
	protected TextView title;// 标题
	protected TextView backBtn;// 返回
	protected TextView rightBtn;// 右边按钮

	// 加载布局
	protected LinearLayout loadingLayout;
	protected ProgressBar loadingProgressBar;
	protected TextView loadingText;

	// 分页参数
	protected int page = 1;// 分页起始页，默认为1
	protected int offset = 20;// 分页行数

	/**
	 * The setup runs after the layout is inflated because every findViewById below needs the
	 * inflated views; initView is called last, so it already sees title, backBtn and the window
	 * alpha in place.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		Util.initPath(this);
		title = (TextView) findViewById(R.id.title_layout_title);
		if (title != null) {
			// A titleStr set before setContentView wins; otherwise the intent's "title" extra is
			// used, or "" when it is absent, so titleStr is never left null once the title view
			// exists.
			if (titleStr != null && titleStr.trim().length() > 0) {
				title.setText(titleStr);
			} else {
				titleStr = getIntent().getStringExtra("title") == null ? ""
						: getIntent().getStringExtra("title");
				title.setText(titleStr);
			}
		}
		backBtn = (TextView) findViewById(R.id.title_layout_back);
		if (backBtn != null) {
			if (BACK_FLAG == 1) {
				backBtn.setText("返回");
			} else
				backBtn.setText("");
		}
		// 获取屏幕宽高
		if (PerfHelper.getIntData("p_width") == 0
				|| PerfHelper.getIntData("p_height") == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			PerfHelper.setInfo("p_width", dm.widthPixels);
			PerfHelper.setInfo("p_height", dm.heightPixels);
		}
		initWindow();
		initView();
	}

	/**
	 * 初始化控件时调用
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 * 
	 * @param action
	 *            请求地址
	 */

	protected void initData(String loadingText, final String action,
			boolean isNeedLoading) {
		// Without a connection no thread starts: a toast is shown and, if a handler exists, the
		// loading panel text becomes 网络异常 on the handler's thread.
		if (!Util.isNetworkAvailable(this)) {
			Util.Toasts("请检查网络连接!", this);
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
				// An empty loadingText becomes 数据加载中, so the dialog reads 数据加载中...; nothing in
				// this method dismisses the dialog.
				loadingText = TextUtils.isEmpty(loadingText) ? "数据加载中"
						: loadingText;
				Util.showLoadingDialog(this, loadingText + "...", false);
			}
			// Each call starts a fresh thread, so getData must not touch views and should hand its
			// results back through handler.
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
		// Subclasses override this, call super to get a fresh netParams, then fetch and send the
		// resulting Message.
		netParams = new ArrayList<BasicNameValuePair>();
	}

	protected void initWindow() {

		// The mode stored under Constant.REDMODE selects the window alpha: "night" gives 0.5, and
		// any other value, or none, gives full opacity 1.0.
		final String mode = PerfHelper.getStringData(Constant.REDMODE);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		if ("night".equals(mode)) {
			lp.alpha = 0.5f;
		} else {
			lp.alpha = 1.0f;
		}
		this.getWindow().setAttributes(lp);

	}

	/**
	 * Click target that replays a back key-down through onKeyDown, so it closes the activity the
	 * same way the hardware key does.
	 */
	public void back_To(View v) {
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
	}

	public void go_To(View v) {

	}

	protected void initRightBtn(String text) {
		// The right button is looked up and made visible only once; later calls reuse it and
		// change only the text, and empty text keeps the old label.
		if (rightBtn == null) {
			rightBtn = (TextView) findViewById(R.id.title_layout_rightBtn);
			if (rightBtn != null)
				rightBtn.setVisibility(View.VISIBLE);
		}
		if (rightBtn != null && !TextUtils.isEmpty(text)) {
			rightBtn.setText(text);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Only the first back key-down (repeat count 0) finishes the activity and runs
		// Util.activity_Out; held-key repeats and all other keys go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			Util.activity_Out(this);
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * Performs a blocking HTTP GET, so call it from the getData worker thread; the returned
	 * Message has not been sent yet.
	 */
	protected Message getDataByGet(String action, boolean isFirst) {
		String result = Util.commonHttpGet(action);
		return sendMessage(result, isFirst);

	}

	protected Message getDataByPost(String action, String appName,
			List<BasicNameValuePair> params, boolean isFirst) {
		// Same as getDataByGet, but sends params by POST under appName.
		String result = Util.commonHttpPost(action, params, appName);
		return sendMessage(result, isFirst);

	}

	/**
	 * Builds but does not send the message; callers send it. Empty result gives DATA_NETWORK_FAIL,
	 * missing code or bad JSON gives DATA_ERROR. Code "0" gives DATA_NODATA_INIT on the first page,
	 * else DATA_NODATA, with the "msg" field in obj. Code "1" gives DATA_UPDATE with the raw JSON
	 * text in obj. Any other code leaves what at DATA_START, which reaches hstart.
	 */
	protected Message sendMessage(String result, boolean isFirst) {
		// Message.obtain(handler) makes the current handler the target, so the caller can deliver
		// the message to the initHandler dispatcher with sendToTarget.
		Message msg = Message.obtain(handler);
		if (TextUtils.isEmpty(result)) {
			msg.what = Constant.DATA_NETWORK_FAIL;
		} else {

			try {
				JSONObject obj = new JSONObject(result);
				if (obj.has("code")) {
					// getString coerces non-string values to text, so both {"code":1} and
					// {"code":"1"} match "1".
					String code = obj.getString("code");
					if ("0".equals(code)) {
						if (isFirst) {
							msg.what = Constant.DATA_NODATA_INIT;
						} else {
							msg.what = Constant.DATA_NODATA;
						}
						// opt returns null when "msg" is absent, so obj may be null for the
						// no-data handlers.
						Object m = obj.opt("msg");
						msg.obj = m;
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
	 * If the layout has no loading view, loadingLayout stays null and every panel method below
	 * does nothing.
	 */
	protected void initLoadingLayout(boolean needshow) {
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		if (loadingLayout != null) {
			loadingProgressBar = (ProgressBar) findViewById(R.id.loading_processbar);
			loadingText = (TextView) findViewById(R.id.loading_text);
			if (needshow) {
				showLoadingLayout();
			} else {

				hintLoadingLayout();
			}
		}
	}

	/**
	 * Hides the panel but restores the spinner and 正在加载..., so the next time it is shown it starts
	 * in the loading state.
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

	/**
	 * 重置显示文本
	 * 
	 * @param hintText
	 */
	protected void resetLoadingLayoutNodata(String hintText) {
		// Leaves the panel's visibility alone: empty hintText restores the spinner with 正在加载...,
		// and any other text hides the spinner and shows that text.
		if (loadingLayout != null) {
			if (TextUtils.isEmpty(hintText)) {
				loadingProgressBar.setVisibility(View.VISIBLE);
				loadingText.setText("正在加载...");
			} else {
				loadingProgressBar.setVisibility(View.GONE);
				loadingText.setText(hintText);
			}

		}
	}

	/**
	 * 重置显示文本(默认)
	 */
	protected void resetLoadingLayoutNodata() {
		resetLoadingLayoutNodata("");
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
		// On tap the panel switches to loading and reloads action, then drops its own listener, so
		// further taps start no more loads until loadingClick is called again.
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

	protected void initHandler() {
		// new Handler() binds to the calling thread's looper, so initHandler belongs on the main
		// thread for the h-methods to update views; what values not listed in the switch are
		// ignored.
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
	 * These result handlers are empty, so any outcome a subclass does not override is dropped.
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
