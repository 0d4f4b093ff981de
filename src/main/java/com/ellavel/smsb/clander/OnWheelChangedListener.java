package com.ellavel.smsb.clander;

/**
 * 时间轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	/**
	 * @param oldValue 原来的项
	 * @param newValue 新的当前项
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
