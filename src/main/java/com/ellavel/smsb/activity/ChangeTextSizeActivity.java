/*
 * Lets the user pick the body text size from three options: the current choice is marked with a
 * check drawable on the right, and tapping moves the mark and saves the choice to the textsize
 * preference, which the article page sends as fontsize.
 */
package com.ellavel.smsb.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;

/**
 * 设置正文字号页面
 * 
 *
 */
public class ChangeTextSizeActivity extends BaseActivity implements View.OnClickListener {
	private Drawable checkedDraw;
	private TextView oldView;
	private TextView textSizeB, textSizeM, textSizeS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		titleStr = "正文字号";
		setContentView(R.layout.activity_changetextsize_layout);
	}

	@Override
	protected void initView() {
		checkedDraw = this.getResources().getDrawable(R.drawable.change_textsize_s);
		String textsize = PerfHelper.getStringData("textsize");
		textSizeB = (TextView)findViewById(R.id.textsize_b);
		textSizeM = (TextView)findViewById(R.id.textsize_m);
		textSizeS = (TextView)findViewById(R.id.textsize_s);
		textSizeB.setOnClickListener(this);
		textSizeM.setOnClickListener(this);
		textSizeS.setOnClickListener(this);
		// setCompoundDrawables draws using the drawable's own bounds, so these are set to its
		// minimum size before it is attached.
		checkedDraw.setBounds(0, 0, checkedDraw.getMinimumWidth(), checkedDraw.getMinimumHeight());
		if ("b".equals(textsize)) {
			textSizeB.setCompoundDrawables(null, null, checkedDraw, null);
			oldView = textSizeB;
		} else if ("m".equals(textsize)) {
			textSizeM.setCompoundDrawables(null, null, checkedDraw, null);
			oldView = textSizeM;
		} else {
			textSizeS.setCompoundDrawables(null, null, checkedDraw, null);
			oldView = textSizeS;
		}
	}
	@Override
	public void onClick(View v) {
		checkedDraw.setBounds(0, 0, checkedDraw.getMinimumWidth(), checkedDraw.getMinimumHeight());
		// Clears the mark from the previous choice before it is set on the tapped view.
		if (oldView!=null) {
			oldView.setCompoundDrawables(null, null, null, null);
		}
		switch (v.getId()) {
		case R.id.textsize_b:
			textSizeB.setCompoundDrawables(null, null, checkedDraw, null);
			break;
		case R.id.textsize_m:
			textSizeM.setCompoundDrawables(null, null, checkedDraw, null);
			break;
		case R.id.textsize_s:
			textSizeS.setCompoundDrawables(null, null, checkedDraw, null);
			break;
		}
		// The stored value is the tapped view's tag, which initView compares against b and m on
		// the next open.
		PerfHelper.setInfo("textsize", String.valueOf(v.getTag()));
		oldView = (TextView)v;
	}
}
