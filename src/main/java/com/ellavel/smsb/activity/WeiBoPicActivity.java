/*
 * Full-screen pager over image entries passed in the "data" intent extra, opening on the index
 * given by the string extra "position". A state pager adapter builds one detail fragment per entry
 * and cancels that fragment's work when its page is dropped. changeIndex keeps the "n / total"
 * counter and the single progress bar tied to the current page. Load progress reported through
 * onPageIndexChange is shown only for that page. A single tap or the back key closes the screen.
 */
package com.ellavel.smsb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.zoom.GestureImageView;
import com.ellavel.libary.zoom.ImageDetailViewPager;
import com.ellavel.smsb.R;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.fragment.WeiBoPicDetailFragment;
import com.ellavel.smsb.utils.MyUtils;
import com.ellavel.smsb.utils.PicProgressListener;
import com.ellavel.smsb.view.MyProgressView;

import java.util.ArrayList;

/**
 * 微博图片浏览页
 */
public class WeiBoPicActivity extends BaseActivity implements
		GestureImageView.OnPageChangeCallback, PicProgressListener{
	private ArrayList<DataEntity> contentData;
	private String curPosition;
	private ImageDetailViewPager pager;
	private TextView numText;
	private int curIndex;
	private MyProgressView progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the list is read again from the intent, while the position comes from the
		// bundle written in onSaveInstanceState.
		if (null == contentData && savedInstanceState != null) {
			contentData = getIntent().getParcelableArrayListExtra("data");
			curPosition = savedInstanceState.getString("position");
		}
		setContentView(R.layout.activity_weibo_pic);
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("data", contentData);
		outState.putString("position", curPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initView() {
		curPosition = getIntent().getStringExtra("position");
		contentData = getIntent().getParcelableArrayListExtra("data");
		pager = (ImageDetailViewPager) findViewById(R.id.weibo_pic_pager);
		numText = (TextView) findViewById(R.id.weibo_pic_index);
		progressView = (MyProgressView) findViewById(R.id.weibo_pic_progress);
		initHandler();
		initLoadingLayout(true);
		Boolean picmode = PerfHelper.getBooleanData("picmode");
		if (picmode) {
		}
		pager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {

			@Override
			public void onSingleTapConfirmed() {
				finish();
			}

			@Override
			public void onRightOption(boolean show) {
			}

			@Override
			public void onLongPress() {
			}

			@Override
			public void onLeftOption(boolean show) {
			}

			@Override
			public void onDoubleTap() {
			}
		});
		// An empty or missing list cannot be paged, so the screen shows a toast and closes
		// instead.
		if (null != contentData && contentData.size() > 0) {
			try {
				// The position arrives as text: "3" gives index 3, while null or non-numeric text
				// makes parseInt throw and the pager opens at 0.
				curIndex = Integer.parseInt(curPosition);
			} catch (Exception e) {
				curIndex = 0;
			}
			// A single image needs no counter.
			if (contentData.size() == 1) {
				numText.setVisibility(View.GONE);
			}
			pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
			pager.setCurrentItem(curIndex);
			changeIndex(curIndex);
		} else {
			MyUtils.Toasts("数据传递失败");
			finish();
		}
	}

	/**
	 * 设置序列
	 * 
	 * @param i
	 */
	public void changeIndex(int i) {
		// One progress bar serves every page, so it is reset on each change. For i = 0 with five
		// entries, the counter reads "1 / 5".
		curIndex = i;
		progressView.reset();
		numText.setText((i + 1) + " / " + contentData.size());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press closes the screen; repeats from a held key go
		// to the parent.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment gets its position, the entry's icon and sa values, and the pager
			// itself.
			DataEntity entity = contentData.get(position);
			return WeiBoPicDetailFragment.newInstance(position, entity.icon,
					entity.sa, pager);
		}

		@Override
		public int getCount() {
			return contentData.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The fragment's pending work is cancelled before the page is removed. Any exception
			// from the base removal is printed rather than thrown.
			WeiBoPicDetailFragment fragment = (WeiBoPicDetailFragment) object;
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds names of the form "android:switcher:<viewId>:<index>".
		 */
		public String makeFragmentName(int viewId, int index) {
			return "android:switcher:" + viewId + ":" + index;
		}
	}

	@Override
	public void onPageIndexChange(int index, float progress) {
		// Progress for pages other than the current one is ignored. A value of exactly 1 hides the
		// bar, and any other value shows the bar with that value.
		if(index==curIndex){
			if(progress==1){
				progressView.setVisibility(View.GONE);
			}else{
				progressView.setVisibility(View.VISIBLE);
				progressView.setcurProgress(progress);
			}
		}
	}
}
