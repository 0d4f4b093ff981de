/*
 * Favorites screen: onCreate requests a title-less window before super.onCreate and
 * setContentView, sets the base class's titleStr, then inflates the favorites layout; initView
 * does nothing.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.view.Window;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.smsb.R;

/**
 * 收藏页
 */
public class FavActivity extends BaseActivity {

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.titleStr = "收  藏";
		setContentView(R.layout.activity_favfragment_layout);
	}
}
