/*
 * Shows the comments of one article, whose id comes from the "id" intent extra, in a paged list,
 * and lets the user post a new comment. Loading and posting share one path: initData sends
 * DATA_START and defers to the base class, and getData chooses the request by action.
 * "commentlist" requests a page, and any other action posts commentStr through comment(). The h*
 * callbacks react to each kind of result, and hupdate parses a page into commentData, which
 * getItemView renders. The write panel replaces the bottom bar while open, and back closes it
 * first.
 */
package com.ellavel.smsb.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.libary.base.activity.BaseListActivity;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.widget.IxListView.XListView;
import com.ellavel.smsb.R;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseListActivity implements
		View.OnClickListener {
	/**
	 * Holds the list action reused by refresh, load-more and retry; posting passes "comment"
	 * directly and leaves this field unchanged.
	 */
	private String action;
	private String aid = ""; // 文章的id
	private List<DataEntity> commentData;
	private TextView writeSomeThing, cancelBtn, submitBtn; // 写评论View
	private LinearLayout writeLayout, bottomLayout; // 显示输入评论布局
	private EditText commentEdit; // 评论内容
	/**
	 * Trimmed text captured on submit; comment() reads it later when the request is built.
	 */
	private String commentStr = ""; // 评论的文字
	private TextView commentTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		titleStr = "评论";
		setContentView(R.layout.activity_commentlist_layout);
	}

	@Override
	protected void initView() {
		// The article id is sent as "id" both when listing and when posting.
		aid = getIntent().getStringExtra("id");
		commentData = new ArrayList<DataEntity>();
		baseXList = (XListView) findViewById(R.id.comment_listView);
		setListViewParam(commentData, "comment");
		baseXList.mFooterView.setVisibility(View.VISIBLE);
		writeSomeThing = (TextView) findViewById(R.id.comment_write); // 底部写一写
		cancelBtn = (TextView) findViewById(R.id.comment_cancel); // 写一点取消按钮
		submitBtn = (TextView) findViewById(R.id.comment_submit); // 提交评论
		writeLayout = (LinearLayout) findViewById(R.id.comment_write_frame);
		bottomLayout = (LinearLayout) findViewById(R.id.comment_bottom_layout);
		commentEdit = (EditText) findViewById(R.id.comment_edittext);
		commentTitle = (TextView) findViewById(R.id.comment_article_title);
		String articleTitle = getIntent().getStringExtra("atitle");
		if (!TextUtils.isEmpty(articleTitle)) {
			commentTitle.setText(articleTitle);
		}
		// The handler is set up before the first load because initData sends to it at once.
		initHandler();
		initListener();
		initLoadingLayout(true);
		action = "commentlist";
		initData(action);
	}

	private void initListener() {
		writeSomeThing.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void initData(String action) {
		handler.sendEmptyMessage(Constant.DATA_START);
		super.initData(action);
	}

	@Override
	protected void getData(String action) {
		super.getData(action);
		// Any action other than "commentlist" is treated as posting a comment.
		if (action.equals("commentlist")) {
			netParams.add(new BasicNameValuePair("id", aid));
			netParams.add(new BasicNameValuePair("page", page + ""));
			netParams.add(new BasicNameValuePair("offset", offset + ""));
			// The resulting Message is handed to the handler, which leads to the matching h*
			// callback.
			Message result = getDataByPost("http://news.example/api_v2.php", action,
					netParams, false);
			handler.sendMessage(result);
		} else {
			comment(action);
		}
	}

	/**
	 * 用户发布评论
	 * 
	 */
	private void comment(String action) {
		final String UserIcon;
		final String UserName;
		// With wb_state true the saved Weibo name and avatar are sent; otherwise the comment goes
		// out as "匿名" with an empty avatar.
		final boolean logined = PerfHelper.getBooleanData("wb_state");
		if (logined) { // 根据微博用户名来提交评论，没有绑定微博的用户默认为匿名
			UserName = PerfHelper.getStringData("WB_UserName"); // 微博用户名
			UserIcon = PerfHelper.getStringData("WB_UserIcon"); // 微博用户头像
		} else {
			UserIcon = "";
			UserName = "匿名";

		}
		netParams.add(new BasicNameValuePair("id", aid));
		netParams.add(new BasicNameValuePair("head", UserIcon));
		netParams.add(new BasicNameValuePair("name", UserName));
		try {
			// Content is URL-encoded as UTF-8, which getItemView undoes with URLDecoder; if
			// encoding throws, the content parameter is left out.
			netParams.add(new BasicNameValuePair("content", URLEncoder.encode(
					commentStr, "utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final Message result = getDataByPost("http://news.example/api_v2.php", action,
				netParams, false);
		// The request has already finished here; only the UI updates are posted to run on the
		// handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The loading dialog is closed first, whatever the outcome.
				Util.cancelLoadingDialog();
				// DATA_UPDATE means the post succeeded: the input is cleared and any "list" text from
				// the server is shown as a toast. A JSON error is only logged, and the input stays
				// cleared.
				if (result.what == Constant.DATA_UPDATE) {
					commentEdit.setText("");
					String json = (String) result.obj;
					try {
						JSONObject obj = new JSONObject(json);
						if (obj.has("list")) { // 有list时提示其内容
							Util.Toasts(obj.optString("list"),
									CommentListActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (result.obj != null) {
					Util.Toasts(String.valueOf(result.obj),
							CommentListActivity.this);
				} else {
					Util.Toasts("评论失败", CommentListActivity.this);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Page 1 makes hupdate replace the list rather than append to it.
		page = 1;
		initData(action);
	}

	@Override
	public void onLoadMore() {
		// Next page from the loaded count: with offset 20 and 40 comments, 40/20+1 = 3; with 45 it
		// is also 3.
		page = commentData.size() / offset + 1;
		initData(action);
	}

	@Override
	public void hstart(Message msg) {

	}

	@Override
	public void hnetWorkFail(Message msg) {
		// Only an empty first page gets the full-screen error layout and is handed to
		// loadingClick; otherwise a toast is shown and the list is kept.
		if (page == 1 && commentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			Util.Toasts("网络异常，请检查网络配置", this);
			hintLoadingLayout();
		}
	}

	@Override
	public void hnodata(Message msg) {
		if (page == 1 && commentData.size() == 0) {
			showLoadingLayoutNodata();
			loadingClick(action);
		} else {
			Util.Toasts("暂无数据", this);
			hintLoadingLayout();
		}
	}

	@Override
	public void herror(Message msg) {
		if (page == 1 && commentData.size() == 0) {
			showLoadingLayoutNetWorkError();
			loadingClick(action);
		} else {
			Util.Toasts("网络异常，请检查网络配置", this);
			hintLoadingLayout();
		}
	}

	@Override
	public void hupdate(Message msg) {
		String json = (String) msg.obj;
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has("list")) {
				JSONArray listArray = jsonObj.getJSONArray("list");
				if (listArray != null && listArray.length() > 0) {
					// The clear on page 1 happens only when new items arrived, so an empty
					// first-page response leaves the old entries in place.
					if (page == 1)
						commentData.clear();
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject entityObj = listArray.getJSONObject(i);
						DataEntity myEntity = new DataEntity();
						myEntity.id = entityObj.optString("id");
						myEntity.title = entityObj.optString("name");// 评论昵称
						myEntity.icon = entityObj.optString("head");// 评论人头像
						myEntity.des = entityObj.optString("content"); // 评论内容

						myEntity.quote = entityObj.optString("quote");
						myEntity.adddate = entityObj.optString("adddate"); // 提交评论时间
						myEntity.sa = entityObj.optString("keyword");
						myEntity.timestamp = entityObj.optString("addtime");// 提交评论时间
						commentData.add(myEntity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The loading overlay is hidden even when parsing fails.
			hintLoadingLayout();
		}
		// A count that is a whole multiple of 20 is taken to mean more pages may exist: 40 adds
		// the footer and enables load-more, 45 removes it. 0 also counts as a multiple.
		if (commentData.size() % 20 == 0) {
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
		// An empty list after the update sends DATA_NODATA_INIT, the message whose handler shows
		// the no-data layout.
		if (commentData.size() == 0) {
			handler.sendEmptyMessage(Constant.DATA_NODATA_INIT);
		}

	}

	@Override
	protected View getItemView(int position, View convertView,
			ViewGroup parent, Object obj) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this).inflate(
					R.layout.item_commentlist, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.commentlist_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.commentlist_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads from commentData by position and ignores the obj argument.
		DataEntity entity = commentData.get(position);
		holder.name.setText(entity.title);
		try {
			// If decoding throws, a recycled view keeps the content text of its earlier row.
			holder.content.setText(URLDecoder.decode(entity.des, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void hinitNodata(Message msg) {
		showLoadingLayoutNodata();
		loadingClick(action);
	}

	public static class ViewHolder {
		TextView name;
		TextView content;
	}

	@Override
	protected Message getDataByPost(String url, String action,
			List<BasicNameValuePair> param, boolean isFirst) {
		// The server's JSON string is turned into a Message by sendMessage, with isFirst passed
		// through.
		String json = MyUtils.commonHttpPost(url, param, this, action);
		return sendMessage(json, isFirst);
	}

	@Override
	public void onClick(View v) {
		if (v == writeSomeThing) { // 点击底部写一写
			showEditLayout(true);
		} else if (v == cancelBtn) { // 点击写一写取消按钮
			showEditLayout(false);
		} else if (v == submitBtn) { // 点击写一写提交按钮
			// Trimming means whitespace-only input counts as empty and is refused.
			commentStr = commentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(commentStr)) {
				Util.Toasts("请输入评论", this);
			} else {
				// The "comment" action sends this request down getData's posting branch.
				initData("评论发送中...", "comment", true);
			}
		}
	}

	/**
	 * 显示或隐藏写评论布局
	 */
	private void showEditLayout(boolean isShow) {
		if (isShow) {
			writeLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			// Focuses the input and asks the input method to show the soft keyboard.
			commentEdit.requestFocus();
			commentEdit.requestFocusFromTouch();
			commentEdit.setFocusable(true);
			commentEdit.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
		} else {
			writeLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			Util.hideInputMethod(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the write panel is visible only closes the panel and is consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& writeLayout.getVisibility() == View.VISIBLE) {
			showEditLayout(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
