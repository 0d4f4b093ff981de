/*
 * Hosts the main screen: a SlidingMenu whose left menu holds settings and links, and whose content
 * area shows a horizontal title list over a fragment container. initView wires the pieces in
 * order: handler and first-launch preferences, the menu and content layouts, their click handlers,
 * and then the initial "re" fragment. setFragment switches sections by tag. It hides the current
 * fragment and either reuses one already in the FragmentManager or creates a new one, and
 * curFragment and curFragmentTag track what is shown. The back key closes the menu; failing that
 * it returns to "re"; failing that it asks before exiting the process.
 */
package com.ellavel.smsb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.constant.Constant;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.libary.view.HorizontalListView;
import com.ellavel.libary.widget.slidingmenu.SlidingMenu;
import com.ellavel.smsb.R;
import com.ellavel.smsb.adapter.MainTitleAdapter;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.fragment.AllFragment;
import com.ellavel.smsb.fragment.AskFragment;
import com.ellavel.smsb.fragment.BaoFragment;
import com.ellavel.smsb.fragment.ClanderFragment;
import com.ellavel.smsb.fragment.HearFragment;
import com.ellavel.smsb.fragment.JiFragment_New;
import com.ellavel.smsb.fragment.ReFragment;
import com.ellavel.smsb.fragment.SeeFragment;
import com.ellavel.smsb.fragment.TuFragment;
import com.ellavel.smsb.fragment.WXFragment;
import com.ellavel.smsb.fragment.WeiBoFragment;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private SlidingMenu main_SlidingMenu;
	private View mRightSettingView;
	private View mCenterContentView;
	private MainTitleAdapter titleAdapter;
	private HorizontalListView listViewTitle;
	private FrameLayout slidingBtn;
	private ImageView redModeIcon;
	private TextView textSizeT, redModeT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initView() {
		// Comes first because initAppSetting and, later, setFragment can post delayed work to
		// handler.
		initHandler();
		initAppSetting();
		ShareSDK.initSDK(this);
		main_SlidingMenu = (SlidingMenu) findViewById(R.id.main_slidingMenu);
		/**
		 * SlidingMenu.LEFT 只有左边滑出菜单 SlidingMenu.RIGHT 只有右边滑出菜单
		 * SlidingMenu.LEFT_RIGHT 左右都可以滑出菜单
		 */
		main_SlidingMenu.setMode(SlidingMenu.LEFT);
		/**
		 * SlidingMenu滑出后主页面显示的剩余宽度，可以用 setBehindWidth(int i) 和
		 * setBehindOffset(int i) 来设置，前者是通过指定滑出后SlidingMenu的宽度，后者是通过指定SlidingMenu滑出后剩余的宽度来设置。
		 */

		// 设置滑动的时候菜单的是否淡入淡出
		main_SlidingMenu.setFadeEnabled(true);

		/**
		 * setTouchModeAbove 设置SlideMenu主页面的触发范围
		 */
		main_SlidingMenu.setTouchModeAbove(0);
		LayoutInflater inflater = LayoutInflater.from(this);

		mRightSettingView = inflater.inflate(R.layout.activity_main_leftlayout, null);
		main_SlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_left_width);
		main_SlidingMenu.setMenu(mRightSettingView);

		mCenterContentView = inflater.inflate(R.layout.activity_main_contentlayout, null);

		// 设置SideMenu主页面的视图
		main_SlidingMenu.setContent(mCenterContentView);

		// Runs after setMenu and setContent, since its findViewById calls look up views inside the
		// two inflated layouts.
		initLeftView();

		initContentView();

		initFragment();
	}

	private void initAppSetting() {
		// Applies only while the "launched" flag reads false. It writes default text size, day
		// mode and picture mode, sets the one-time SHI_FIRST and ARTICLE_FIRST flags, and after
		// 1000 ms opens ContentHelpActivity with flag 1.
		if (!PerfHelper.getBooleanData("launched")) {
			PerfHelper.setInfo("textsize", "m");
			PerfHelper.setInfo(Constant.REDMODE, "day");
			PerfHelper.setInfo("picmode", true);
			
			PerfHelper.setInfo("SHI_FIRST", true);
			PerfHelper.setInfo("ARTICLE_FIRST", true);
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(MainActivity.this, ContentHelpActivity.class);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			}, 1000);
		}
	}

	/**
	 * 初始化中心内容视图
	 */
	private void initContentView() {
		listViewTitle = (HorizontalListView) findViewById(R.id.main_content_hlist);
		titleAdapter = new MainTitleAdapter(this, null);
		listViewTitle.setAdapter(titleAdapter);
		listViewTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setClickPosition returns the String tag for the tapped title, which setFragment
				// then shows.
				setFragment(titleAdapter.setClickPosition(position));
			}
		});
		slidingBtn = (FrameLayout) findViewById(R.id.main_content_sliding);
		slidingBtn.setOnClickListener(this);
	}

	/**
	 * 初始化左边侧滑菜单视图
	 */
	private void initLeftView() {
		LinearLayout textSizeSetting = (LinearLayout) findViewById(R.id.left_textsize_setting);
		LinearLayout modeSetting = (LinearLayout) findViewById(R.id.left_mode_setting);
		LinearLayout feedbackSetting = (LinearLayout) findViewById(R.id.left_feedback_setting);
		LinearLayout searchSetting = (LinearLayout) findViewById(R.id.left_search_setting);
		LinearLayout systemSetting = (LinearLayout) findViewById(R.id.left_setting);
		LinearLayout favSetting = (LinearLayout) findViewById(R.id.left_fav_setting);

		LinearLayout weixin = (LinearLayout) findViewById(R.id.left_weixin);
		LinearLayout weibo = (LinearLayout) findViewById(R.id.left_weibo);
		LinearLayout offical = (LinearLayout) findViewById(R.id.left_offical);

		redModeIcon = (ImageView) findViewById(R.id.left_mode_icon);
		textSizeT = (TextView)findViewById(R.id.left_textsize_text);
		redModeT = (TextView)findViewById(R.id.left_mode_text);

		textSizeSetting.setOnClickListener(this);
		modeSetting.setOnClickListener(this);
		feedbackSetting.setOnClickListener(this);
		searchSetting.setOnClickListener(this);
		systemSetting.setOnClickListener(this);
		favSetting.setOnClickListener(this);

		weixin.setOnClickListener(this);
		weibo.setOnClickListener(this);
		offical.setOnClickListener(this);
		// Any stored mode other than "day", including no value at all, is shown as night mode.
		if ("day".equals(PerfHelper.getStringData(Constant.REDMODE))) {
			redModeT.setText("日间模式");
			redModeIcon.setImageResource(R.drawable.day_icon);
		} else {
			redModeT.setText("夜间模式");
			redModeIcon.setImageResource(R.drawable.night_icon);
		}

	}

	// Fragment 操作
	/**
	 * 缓存上一Fragment，初始化Fragment，以及缓存的Tag
	 */
	private Fragment curFragment;
	/**
	 * Starts empty so that the first setFragment call, which passes "re", never takes the
	 * already-shown branch.
	 */
	private String curFragmentTag = "";

	/**
	 * 初始化主Fragment
	 */
	private void initFragment() {
		// After the activity is recreated, the FragmentManager restores earlier fragments. All of
		// them are hidden here so that only the one setFragment shows stays visible. Because
		// curFragmentTag starts empty again, "re" is found by tag and shown, not added a second
		// time.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null && fragments.size() > 0) {
			FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
			for (Fragment f : fragments) {
				transation.hide(f);
			}
			transation.commit();
		}
		setFragment("re");
	}

	/**
	 * 显示相应Fragment
	 * 
	 * @param taget
	 */
	private void setFragment(String taget) {
		// Example: tapping the current section only closes the menu. Switching to another tag does
		// not close it here.
		if (taget.equals(curFragmentTag)) {
			// 当前已经是该Fragment，关闭菜单栏
			main_SlidingMenu.showContent();
		} else {
			FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
			// Setting the hint to false before hiding lets the outgoing fragment know it is off
			// screen.
			if (curFragment != null) {
				curFragment.setUserVisibleHint(false);
				transation.hide(curFragment);
			}
			// Reusing by tag keeps each section's fragment, and its state, alive across switches
			// instead of creating duplicates.
			Fragment oldResult = getSupportFragmentManager().findFragmentByTag(taget);
			if (oldResult == null) {
				if ("re".equals(taget)) {
					oldResult = ReFragment.getInstance("main");
				} else if ("ji".equals(taget)) {
					oldResult = JiFragment_New.getInstance("zt");
				} else if ("bao".equals(taget)) {
					oldResult = BaoFragment.getInstance("banmian");
				} else if ("quan".equals(taget)) {
					oldResult = AllFragment.getInstance();
				} else if ("kan".equals(taget)) {
					oldResult = SeeFragment.getInstance();
				} else if ("wen".equals(taget)) {
					oldResult = AskFragment.getInstance();
				} else if ("ting".equals(taget)) {
					oldResult = HearFragment.getInstance();
				} else if ("tu".equals(taget)) {
					oldResult = TuFragment.getInstance("tu");
				} else if ("shi".equals(taget)) {
					// The help screen with flag 3 appears only once: SHI_FIRST is cleared before
					// posting, and this branch runs only while no "shi" fragment exists yet.
					if (PerfHelper.getBooleanData("SHI_FIRST")) {
						PerfHelper.setInfo("SHI_FIRST", false);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(MainActivity.this, ContentHelpActivity.class);
								intent.putExtra("flag", 3);
								startActivity(intent);
							}
						}, 1000);
					}
					oldResult = ClanderFragment.getInstance();
				} else if ("xin".equals(taget)) {
					oldResult = WXFragment.getInstance();
				} else if ("bo".equals(taget)) {
					oldResult = WeiBoFragment.getInstance("weibo");
				}
				// An unknown tag leaves oldResult null. Nothing is added, curFragment becomes
				// null, and the next switch hides nothing.
				if (oldResult != null) {
					transation.add(R.id.fragment_layout, oldResult, taget);
				}
			} else {
				oldResult.setUserVisibleHint(true);
				transation.show(oldResult);
			}
			curFragment = oldResult;
			curFragmentTag = taget;
			// commitAllowingStateLoss does not throw if the state was already saved; the switch
			// may then be lost on restore.
			transation.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.main_content_sliding:
			main_SlidingMenu.showMenu();
			break;
		case R.id.left_textsize_setting:
			intent = new Intent(MainActivity.this, ChangeTextSizeActivity.class);
			startActivity(intent);
			Util.activity_In(this);
			break;
		case R.id.left_mode_setting:
			// Toggles between "day" and "night"; an unset value goes to "day". The preference is
			// written before initWindow is called.
			String redMode = PerfHelper.getStringData(Constant.REDMODE);
			if ("day".equals(redMode)) {
				PerfHelper.setInfo(Constant.REDMODE, "night");
				redModeT.setText("夜间模式");
				redModeIcon.setImageResource(R.drawable.night_icon);
			} else {
				PerfHelper.setInfo(Constant.REDMODE, "day");
				redModeT.setText("日间模式");
				redModeIcon.setImageResource(R.drawable.day_icon);
			}
			initWindow();
			break;
		case R.id.left_feedback_setting:
			intent = new Intent(MainActivity.this, FeedBackActivity.class);
			startActivity(intent);
			Util.activity_In(this);
			break;
		case R.id.left_search_setting:
			intent = new Intent(MainActivity.this, SearchActivity.class);
			startActivity(intent);
			Util.activity_In(this);
			break;
		case R.id.left_setting:
			intent = new Intent(MainActivity.this, SettingActivty.class);
			startActivity(intent);
			Util.activity_In(this);
			break;
		case R.id.left_fav_setting:
			intent = new Intent(MainActivity.this, FavActivity.class);
			startActivity(intent);
			Util.activity_In(this);
			break;
		case R.id.left_weixin:
			intent = new Intent(MainActivity.this, AddWxActivity.class);
			startActivity(intent);
			Util.activity_In(this);
			break;
		case R.id.left_weibo:
			// Both link entries open WebActivity and differ only in the "tag" extra, "web" or
			// "www".
			intent = new Intent(MainActivity.this, WebActivity.class);
			intent.putExtra("tag", "web");
			startActivity(intent);
			Util.activity_In(this);
			break;
		case R.id.left_offical:
			intent = new Intent(MainActivity.this, WebActivity.class);
			intent.putExtra("tag", "www");
			startActivity(intent);
			Util.activity_In(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Only the initial press counts; key repeats and other actions go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if (main_SlidingMenu.isSecondaryMenuShowing() || main_SlidingMenu.isMenuShowing()) {
				main_SlidingMenu.showContent();
			} else {
				// A null curFragment, as after an unknown tag, also falls through to the exit
				// dialog.
				if (curFragment != null && !(curFragment instanceof ReFragment)) {
					// Resets the title list's selection to position 0 alongside the switch to
					// "re".
					titleAdapter.setClickPosition(0);
					setFragment("re");
				} else {
					new AlertDialog.Builder(this).setTitle("退出").setMessage("您是否要退出示例资讯?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears the image loader's memory cache, then ends the whole process
							// with System.exit instead of finishing the activity.
							ThisApplication.getImageLoader().clearMemoryCache();
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
			// Returning true consumes the back press, so the default handling never runs on this
			// path.
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
