/*
 * Shows one full-screen help picture and closes on any tap. The flag passed in the intent is used
 * only to decide where to go next.
 */
package com.ellavel.smsb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ellavel.smsb.R;

/**
 * 使用帮助页：flag 1首页、2文章、3日历、5首次启动，无flag为设置中的帮助。点击关闭，首次启动(5)关闭后进入首页
 */
public class ContentHelpActivity extends Activity implements View.OnClickListener {
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = getIntent().getIntExtra("flag", 0);
		ImageView help = new ImageView(this);
		// FIT_XY stretches the picture to fill the whole view, ignoring its proportions.
		help.setScaleType(ImageView.ScaleType.FIT_XY);
		help.setImageResource(R.drawable.help_bg);
		help.setOnClickListener(this);
		setContentView(help);
	}

	@Override
	public void onClick(View v) {
		if (flag == 5) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
