/*
 * Lets every picture page reach the pager's two listeners directly through package-private fields.
 * Each page selection becomes an index callback plus flags telling whether a page exists on either
 * side. The adapter's count decides the right-hand flag.
 */
package com.ellavel.libary.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of zoomable pictures. Its GestureImageView pages report their taps through the
 * OnViewListener, and page changes through the OnPageChangeCallback they were given. A zoomed
 * picture keeps horizontal drags until it reaches its edge (GestureImageView.canScrollHorizontally).
 */
public class ImageDetailViewPager extends ViewPager {

	public interface OnViewListener {
		void onSingleTapConfirmed();

		void onDoubleTap();

		void onLongPress();

		/** After a page change: whether a page lies to the left. */
		void onLeftOption(boolean show);

		/** After a page change: whether a page lies to the right. */
		void onRightOption(boolean show);
	}

	/**
	 * Both fields are written directly by GestureImageView.setViewPager and
	 * setOnPageChangeCallback, and either may be null.
	 */
	OnViewListener viewListener;
	GestureImageView.OnPageChangeCallback pageCallback;

	public ImageDetailViewPager(Context context) {
		super(context);
		init();
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageCallback != null)
					pageCallback.changeIndex(position);
				if (viewListener != null) {
					viewListener.onLeftOption(position > 0);
					// e.g. with 5 pages, position 4 reports left true and right false; with no
					// adapter, right is always false.
					viewListener.onRightOption(getAdapter() != null && position < getAdapter().getCount() - 1);
				}
			}
		});
	}

	public void setOnViewListener(OnViewListener listener) {
		viewListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// ViewPager loses track of pointers during a pinch and throws; the gesture is then left
		// to the picture.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
