/*
 * Each page's key object is the view itself. isViewFromObject compares that key by identity, and
 * destroyItem removes the same view from the container.
 */
package com.ellavel.smsb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over ready-made views, one page each. With loop set the pages repeat without end, page n
 * showing view n % size.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private boolean loop;

	public ViewPagerAdapter(Context context, List<View> views, boolean loop) {
		this.views = views;
		this.loop = loop;
	}

	@Override
	public int getCount() {
		// An empty list stays at 0 pages even with loop set, so instantiateItem never takes a
		// modulo by zero.
		return loop && views.size() > 0 ? Integer.MAX_VALUE : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// e.g. with 3 views, position 7 shows view 1.
		View v = views.get(position % views.size());
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
