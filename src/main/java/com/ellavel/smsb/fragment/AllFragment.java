/*
 * Fragment for an "all"/about-style screen that shows the installed version name and three
 * tappable rows. The first row opens AddWxActivity. The other two open WebActivity with a "tag"
 * extra of "web" or "www", which tells that activity which page to show. Each navigation is
 * followed by Util.activity_In on the host activity.
 */
package com.ellavel.smsb.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.AddWxActivity;
import com.ellavel.smsb.activity.WebActivity;

public class AllFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private TextView bbTextView;
	private LinearLayout lin_wb,lin_sina,lin_www;

	public static AllFragment getInstance() {
		AllFragment fragment = new AllFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied from
		// the container.
		mView = inflater.inflate(R.layout.activity_allfragment_layout, null);

		bbTextView = (TextView) mView.findViewById(R.id.all_bb_num);
		lin_wb = (LinearLayout) mView.findViewById(R.id.all_lin1);
		lin_sina = (LinearLayout) mView.findViewById(R.id.all_lin2);
		lin_www = (LinearLayout) mView.findViewById(R.id.all_lin3);

		// Shows "版本号:" followed by the manifest versionName, or "1.0.0" when the package lookup
		// fails.
		bbTextView.setText("版本号:"+getVersion());
		
		lin_wb.setOnClickListener(this);
		lin_sina.setOnClickListener(this);
		lin_www.setOnClickListener(this);
		
	
		return mView;
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_lin1:
		{
			Intent intent = new Intent(getActivity(),AddWxActivity.class);
			startActivity(intent);
			Util.activity_In(getActivity());
		}
			break;
		case R.id.all_lin2:
			Intent intent = new Intent(getActivity(),WebActivity.class);
			// WebActivity reads the "tag" extra. This row sends "web" and the next row sends
			// "www".
			intent.putExtra("tag", "web");
			startActivity(intent);
			Util.activity_In(getActivity());
			break;
		case R.id.all_lin3:
			Intent intent1 = new Intent(getActivity(),WebActivity.class);
			intent1.putExtra("tag", "www");
			startActivity(intent1);
			Util.activity_In(getActivity());
			break;
		
		default:
			break;
		}
		
	}
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	private String getVersion() {
	    PackageManager manager = getActivity().getPackageManager();
	    // Fallback kept when getPackageInfo throws NameNotFoundException. Otherwise it is replaced
	    // by the installed versionName.
	    String version = "1.0.0";
	    try {
	        PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
	        version = info.versionName;
	       }catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return version;
	}

}
