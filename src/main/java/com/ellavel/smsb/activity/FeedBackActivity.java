/*
 * Collects feedback text and an optional contact and sends them as a POST. The submit button
 * starts disabled, and a text watcher on the feedback box enables it only while that box holds
 * non-blank text. A click on submit runs send, which validates the input, URL-encodes the feedback
 * into infoStr, stores contactStr and calls initData with the action "suggest". getData then reads
 * those two fields into netParams, posts them through getDataByPost and reports the result through
 * handler. Two static helpers count characters, counting any char above 127 as two.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.utils.MyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText info, contact;
	private FrameLayout submit;
	public int num = 280;
	private String infoStr, contactStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		titleStr = "意见反馈";
		setContentView(R.layout.activity_st_feedback);
	}

	@Override
	protected void initView() {
		submit = (FrameLayout)this.findViewById(R.id.title_layout_submit);
		submit.setVisibility(View.VISIBLE);
		// Stays disabled until afterTextChanged sees non-blank feedback. Only this view gets the
		// click listener; title_layout_submit2 is just disabled.
		submit.setEnabled(false);
		info = (EditText) this.findViewById(R.id.feedback_content);
		contact = (EditText) this.findViewById(R.id.feedback_contact);
		this.findViewById(R.id.title_layout_submit2).setEnabled(false);
		submit.setOnClickListener(this);
		initHandler();
		addListener();
	}

	public void send() {
		// Feedback is trimmed before the empty check, so whitespace-only input counts as empty.
		// The contact is not trimmed.
		infoStr = info.getText().toString().trim();
		if (TextUtils.isEmpty(infoStr)) {
			Util.Toasts("请输入意见", FeedBackActivity.this);
		} else {
			contactStr = contact.getText().toString();
			// An empty contact is allowed; a non-empty one must pass MyUtils.isEAndP.
			if (TextUtils.isEmpty(contactStr) || MyUtils.isEAndP(contactStr)) {
				try {
					infoStr = URLEncoder.encode(infoStr, "utf-8");// 涉及到中文的URL要先转码
				} catch (UnsupportedEncodingException e) {
					// If this is thrown, infoStr keeps the trimmed, unencoded text and the request
					// still goes out.
					e.printStackTrace();
				}
				initData("意见提交中...", "suggest", true);
			} else {
				Util.Toasts("联系方式格式错误", FeedBackActivity.this);
			}
		}
	}

	@Override
	protected void getData(String action) {
		super.getData(action);
		// infoStr and contactStr are the values send stored just before initData, so send must
		// have run first.
		netParams.add(new BasicNameValuePair("suggest", infoStr));
		netParams.add(new BasicNameValuePair("contact", contactStr));
		final Message result = getDataByPost("http://cms.example/api_v2.php", action, netParams, false);
		// The UI work is posted through handler. The result has what DATA_UPDATE on success;
		// otherwise obj, if present, is shown as the server message.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Util.cancelLoadingDialog();
				if (result.what == Constant.DATA_UPDATE) {
					Util.Toasts("发送成功", FeedBackActivity.this);
					// Clearing the feedback box fires afterTextChanged, which disables submit
					// again.
					info.setText("");
					contact.setText("");
				} else if (result.obj != null) {
					Util.Toasts(String.valueOf(result.obj), FeedBackActivity.this);
				} else {
					Util.Toasts("发送失败", FeedBackActivity.this);
				}
			}
		});
	}

	@Override
	protected Message getDataByPost(String url, String action, List<BasicNameValuePair> param, boolean isFirst) {
		String json = MyUtils.commonHttpPost(url, param, this, action);
		return sendMessage(json, isFirst);
	}

	public void addListener() {
		info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() == 0) {
					submit.setEnabled(false);
				} else {
					submit.setEnabled(true);
				}
			}
		});
	}

	/**
	 * 获取字符数（一个中文为两个字符，英文字符为一个字符）
	 * 
	 * @param content
	 *            需要统计的字符
	 * @return int
	 */
	public static int getCharacterNum(String content) {
		if (content == null || "".equals(content)) {
			return 0;
		} else {
			// Example: "ab中" gives length 3 plus 1 wide char, so 4. Null or empty input gives 0.
			return content.length() + getChineseNum(content);
		}
	}

	/**
	 * 获取中文字符的个数
	 */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Casting to byte keeps the low 8 bits as a signed value, and casting back
			// sign-extends, so only chars 0 to 127 survive unchanged. 'a' (97) round-trips, while
			// 'é' (233) becomes 0xFFE9 and is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	@Override
	public void onClick(View v) {
		if (v == submit) {
			send();
		}
	}

}
