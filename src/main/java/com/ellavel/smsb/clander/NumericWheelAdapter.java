/*
 * Computes items on demand from the range bounds; e.g. 1 to 12 gives 12 items, and index 0 returns
 * "1".
 */
package com.ellavel.smsb.clander;

/**
 * 时间轮的数字项，从minValue到maxValue(含)
 */
public class NumericWheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return String.valueOf(minValue + index);
	}
}
