/*
 * Builds TranslateAnimations whose values are fractions of the animated view's own width and
 * height. Thus -1 means one full size left or up, and 0 means the view's resting place.
 */
package com.ellavel.smsb.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides of one own size for the topic tiles: "in" moves a view from beside its place onto it,
 * "out" moves it from its place away to that side. Each call gives a new animation; the caller
 * sets duration and interpolator.
 */
public class MyAnimation {

	/**
	 * e.g. slide(-1, 0, 0, 0) starts one width to the left and ends at rest. Without fillAfter,
	 * the view shows at its place again once an out slide ends.
	 */
	private Animation slide(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
	}

	/** 从上方滑入 */
	public Animation getTop_ta_in() {
		return slide(0, 0, -1, 0);
	}

	/** 向上方滑出 */
	public Animation getTop_ta_out() {
		return slide(0, 0, 0, -1);
	}

	/** 从下方滑入 */
	public Animation getBotton_ta_in() {
		return slide(0, 0, 1, 0);
	}

	/** 向下方滑出 */
	public Animation getBotton_ta_out() {
		return slide(0, 0, 0, 1);
	}

	/** 从左侧滑入 */
	public Animation getLeft_ta_in() {
		return slide(-1, 0, 0, 0);
	}

	/** 向左侧滑出 */
	public Animation getLeft_ta_out() {
		return slide(0, -1, 0, 0);
	}

	/** 从右侧滑入 */
	public Animation getRight_ta_in() {
		return slide(1, 0, 0, 0);
	}

	/** 向右侧滑出 */
	public Animation getRight_ta_out() {
		return slide(0, 1, 0, 0);
	}
}
