/*
 * Shows a fixed page from its layout; the back control finishes the activity and then plays the
 * shared exit transition through Util.activity_Out.
 */
package com.ellavel.smsb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;

/**
 * 添加微信，微信公众账号号码
 *
 */
public class AddWxActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addwx_layout);
		findViewById(R.id.add_wx_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Util.activity_Out(AddWxActivity.this);
			}
		});
	}
}
