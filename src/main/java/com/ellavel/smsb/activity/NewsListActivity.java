/*
 * Shows a single list fragment chosen from the launching intent. An "sa" extra selects
 * NewsListFragment for that value; otherwise the "sid" and "top" extras feed SpecialFragment, with
 * "top" as its type.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.smsb.R;
import com.ellavel.smsb.fragment.NewsListFragment;
import com.ellavel.smsb.fragment.SpecialFragment;

public class NewsListActivity extends BaseActivity {

	private String sa;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// When "sa" is present, "sid" and "top" are ignored.
		if (getIntent().hasExtra("sa")) {
			sa = getIntent().getStringExtra("sa");
			tag = "news";
		} else {
			sa = getIntent().getStringExtra("sid");
			tag=getIntent().getStringExtra("top");
		}
		setContentView(R.layout.activity_listfragment_layout);
	}

	@Override
	protected void initView() {
		setFragment();
	}

	private void setFragment() {
		FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
		// The list is added once under the fixed tag "xbzx_list"; a recreated activity finds the
		// restored one there and adds no second list.
		Fragment oldResult = getSupportFragmentManager().findFragmentByTag("xbzx_list");
		if (oldResult != null) {
			return;
		}
		if ("news".equals(tag)) {
			oldResult = NewsListFragment.getInstance("newslist", sa);
		} else {
			oldResult=SpecialFragment.getInstance(tag, sa);
		}
		if (oldResult != null) {
			transation.add(R.id.fragment_layout, oldResult, "xbzx_list");
			transation.commitAllowingStateLoss();
			// Marks this sole content fragment as visible once its add has been committed.
			oldResult.setUserVisibleHint(true);
		}
	}
}
