/*
 * Shows activity_ffdywq_layout without a title bar, under the title 付费订阅往期. initView does nothing,
 * so no views are wired here.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.view.Window;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.smsb.R;

public class FfdywqActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		titleStr = "付费订阅往期";
		setContentView(R.layout.activity_ffdywq_layout);
	}

	@Override
	protected void initView() {

	}

}
