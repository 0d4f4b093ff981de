/*
 * Shows a fixed newspaper subscription info page under its own title with no title bar; initView
 * has nothing to bind.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.view.Window;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.smsb.R;

/**
 * 报纸订阅说明页面
 *
 */
public class BZDYActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		titleStr = "报纸订阅";
		setContentView(R.layout.activity_bzdy_layout);
	}

	@Override
	protected void initView() {
		
	}

}
