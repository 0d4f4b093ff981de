/*
 * Sets up process-wide state once when the application starts: the static instance, preferences,
 * storage paths and the image loader. It also builds two display presets that share memory and
 * disk caching and differ only in their placeholder.
 */
package com.ellavel.smsb.application;

import android.app.Application;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.constants.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ThisApplication extends Application {
	public static ThisApplication sInstance;
	/** 内存及磁盘缓存的图片显示配置，可在此基础上再定制 */
	public static DisplayImageOptions.Builder baseDiskBuilder;
	/** 大图占位 */
	public static DisplayImageOptions optionOnDisk;
	/** 小图占位 */
	public static DisplayImageOptions optionOnDisk1;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		PerfHelper.init(this);
		Util.initPath(this);
		// Util.initPath must run first, since baoPath is built from Util.path.
		Constants.baoPath = Util.path + "bao/";
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		// The base builder stays public so others can start from its options. The two presets
		// below copy those options through cloneFrom before adding their placeholders.
		baseDiskBuilder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true);
		optionOnDisk = new DisplayImageOptions.Builder()
				.cloneFrom(baseDiskBuilder.build())
				.showImageOnLoading(R.drawable.default_big)
				.showImageOnFail(R.drawable.default_big).build();
		optionOnDisk1 = new DisplayImageOptions.Builder()
				.cloneFrom(baseDiskBuilder.build())
				.showImageOnLoading(R.drawable.default_icon_small)
				.showImageOnFail(R.drawable.default_icon_small).build();
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
