/*
 * Host callback for the image load progress of one page.
 */
package com.ellavel.smsb.utils;

/**
 * 图片加载进度回调
 */
public interface PicProgressListener {
	public void onPageIndexChange(int curIndex,float progress);
}
