/*
 * Settings screen with four rows and a picture-mode switch, all handled in one onClick. Picture
 * mode and Weibo binding are kept as the booleans "picmode" and "wb_state" in PerfHelper, and
 * their icons are set from those values in initView and after each change. The cache row shows the
 * byte total under Util.path, which getFilesInfo sums into the shared size field. Clearing deletes
 * those files on a background thread, counts again and posts the new label through handler, and
 * the help and about rows open their activities.
 */
package com.ellavel.smsb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.utils.MyUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 
 * 头部主功能设置界面
 * 
 */
public class SettingActivty extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout wbbd,  bzsm,
			 clearCache, aboutus;
	private ImageView st_wbbd,st_wtms;
	private TextView cacheSize;
	/**
	 * Running byte total that getFilesInfo adds to; it must be set to 0 before each count, or the
	 * old total is carried over.
	 */
	long size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		titleStr = "系统设置";
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initView() {
		wbbd = (LinearLayout) findViewById(R.id.setting_wbbd);
		st_wbbd = (ImageView) findViewById(R.id.setting_wbbd_icon);
		bzsm = (LinearLayout) findViewById(R.id.setting_bzsm);
		clearCache = (LinearLayout) findViewById(R.id.setting_clear);
		aboutus = (LinearLayout) findViewById(R.id.setting_aboutus);
		size = 0;
		// Counts on the main thread, before the label shows the formatted size.
		getFilesInfo(Util.path);
		cacheSize = (TextView) findViewById(R.id.st_clear_size);
		cacheSize.setText(MyUtils.formatFileSize(size));
		st_wtms = (ImageView) findViewById(R.id.st_wtms);
		if (PerfHelper.getBooleanData("picmode")){
			st_wtms.setImageResource(R.drawable.pic_icon_open);
		}else{
			st_wtms.setImageResource(R.drawable.pic_icon_close);
		}
		if (PerfHelper.getBooleanData("wb_state")){
			st_wbbd.setImageResource(R.drawable.pic_icon_open);
		}else{
			st_wbbd.setImageResource(R.drawable.pic_icon_close);
		}
		// Sets up handler, which the Weibo and cache-clearing callbacks use to post back to the
		// UI.
		initHandler();
		st_wtms.setOnClickListener(this);
		wbbd.setOnClickListener(this);
		bzsm.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		aboutus.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.st_wtms:
			// The stored flag, not the icon, decides the new state; the icon and the flag are
			// flipped together.
			if (PerfHelper.getBooleanData("picmode")){
				st_wtms.setImageResource(R.drawable.pic_icon_close);
				PerfHelper.setInfo("picmode", false);
			}else {
				st_wtms.setImageResource(R.drawable.pic_icon_open);
				PerfHelper.setInfo("picmode", true);
			}
			break;
		case R.id.setting_wbbd:
			// Unbinding takes effect at once: the flag is cleared, the SinaWeibo platform is
			// unbound and the icon is reset.
			if (PerfHelper.getBooleanData("wb_state")){
				PerfHelper.setInfo("wb_state", false);
				MyUtils.unBindWeiBo(SettingActivty.this, "SinaWeibo");
				Toast.makeText(SettingActivty.this, "解绑成功", Toast.LENGTH_SHORT).show();
				st_wbbd.setImageResource(R.drawable.pic_icon_close);
			}else {
				// Binding is asynchronous; the loading dialog stays up until one of the three
				// callbacks dismisses it.
				Util.showLoadingDialog(SettingActivty.this, "绑定中...", false);
				MyUtils.bindWeiBo("SinaWeibo", SettingActivty.this, false, new PlatformActionListener() {
					
					@Override
					public void onError(Platform platform, int errorCode, Throwable throwable) {
						Util.cancelLoadingDialog();
						Util.Toasts("绑定失败", SettingActivty.this);
					}
					
					@Override
					public void onComplete(Platform platform, int errorCode, HashMap<String, Object> hash) {
						// The bound account's token, name, icon and id are stored before wb_state
						// is set true, and the UI changes go through handler.
						PerfHelper.setInfo("WB_Accesstoken", platform.getDb().getToken());
						PerfHelper.setInfo("WB_UserName", platform.getDb().getUserName());
						PerfHelper.setInfo("WB_UserIcon", platform.getDb().getUserIcon());
						PerfHelper.setInfo("WB_UserId", platform.getDb().getUserId());
						PerfHelper.setInfo("wb_state", true);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Util.cancelLoadingDialog();
								Util.Toasts("绑定成功", SettingActivty.this);
								st_wbbd.setImageResource(R.drawable.pic_icon_open);
							}
						});
					}
					
					@Override
					public void onCancel(Platform platform, int errorCode) {
						Util.cancelLoadingDialog();
						Util.Toasts("绑定取消", SettingActivty.this);
					}
				}, null);
			}
			break;
		case R.id.setting_bzsm:
			Intent bzsmIntent = new Intent(SettingActivty.this,
					ContentHelpActivity.class);
			startActivity(bzsmIntent);
			Util.activity_In(SettingActivty.this);
			break;
		case R.id.setting_clear:
			new AlertDialog.Builder(SettingActivty.this).setMessage("是否清除缓存?")
					.setPositiveButton("清除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new Thread() {
								public void run() {
									// Deletion, the new count and the preference reset run off the
									// main thread; only the label update is posted back through
									// handler.
									deleteFilesInfo(Util.path);
									size=0;
									getFilesInfo(Util.path);
									// Clears the stored newspaper id, title and path along with
									// the files.
									PerfHelper.setInfo("newspaperid", "");
									PerfHelper.setInfo("newspapertitle", "");
									PerfHelper.setInfo("newspaperpath", "");
									handler.post(new Runnable() {

										@Override
										public void run() {

											cacheSize.setText(MyUtils.formatFileSize(size));
										}
									});
								};
							}.start();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

			break;
		case R.id.setting_aboutus:
			Intent aboutusIntent = new Intent(SettingActivty.this,
					AboutUsActivity.class);
			startActivity(aboutusIntent);
			Util.activity_In(SettingActivty.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes every file below path, going into subfolders, but the folders themselves stay.
	 * listFiles returns null for a missing or non-directory path, and then nothing is deleted.
	 */
	public void deleteFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Adds the length of every file below path to size, going into subfolders; files of 1000 and
	 * 2048 bytes add 3048. A missing path adds nothing.
	 */
	private void getFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					getFilesInfo(file.getAbsolutePath());
				} else {
					size += file.length();
				}
			}
		}
	}
}
