/*
 * Shows the about page with a custom title and appends the installed app's version name to the
 * version text view, stretching that view on very tall screens.
 */
package com.ellavel.smsb.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;

/**
 * 关于我们页面
 *
 */
public class AboutUsActivity extends BaseActivity {
	private TextView versionT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The window feature must be requested before any content is added, so this runs ahead of
		 // super.onCreate and setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		titleStr = "关于我们";
		setContentView(R.layout.activity_aboutus);
	}
	@Override
	protected void initView() {
		versionT = (TextView)findViewById(R.id.aboutus_version);
		// When the stored p_height exceeds 2000, the version text gets weight 1 so it takes up the
		// leftover space in its LinearLayout parent.
		if (PerfHelper.getIntData("p_height")>2000) {
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pa.weight = 1.0f;
			versionT.setLayoutParams(pa);
		}
		String version = getVersion();
		// append keeps whatever label text the layout already holds and adds the version after it.
		versionT.append(version);
	}
	
	private String getVersion() {
		// Fallback returned only if the package manager cannot find this app's own package.
		String versionName = "3.0.0";
		PackageManager manager = this.getPackageManager();
	    try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
