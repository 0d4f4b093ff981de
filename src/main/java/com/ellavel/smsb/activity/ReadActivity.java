/*
 * Shows the online reading layout without a window title, using the newspaper title saved in
 * preferences as the heading.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;

/**
 * 
 * @description 在线阅读页
 * 
 */
public class ReadActivity extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, which fixes the window features.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		titleStr = PerfHelper.getStringData("newspapertitle");
        setContentView(R.layout.activity_readfragment_layout);
    }
    
	@Override
	protected void initView() {
        // Limits the title to about 12 ems at 18 dip.
        title.setMaxEms(12);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	}
}
