/*
 * List screen base: a subclass assigns baseXList, passes its list to setListViewParam, and
 * overrides the XListView callbacks and getItemView. The inner adapter reads the caller's list
 * live, so after changing it the subclass must call myAdapter.notifyDataSetChanged. Every result
 * passed through sendMessage also resets both pull indicators before the base class handles it.
 */
package com.ellavel.libary.base.activity;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ellavel.libary.widget.IxListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity form of BaseListFragment: subclasses set baseXList in initView, call setListViewParam,
 * and build rows in getItemView.
 */
public abstract class BaseListActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	protected XListView baseXList;
	protected BaseAdapter myAdapter;

	public <T> void setListViewParam(List<T> mlist, String refreshStr) {
		// baseXList must be assigned before this call; the refresh string is kept as the list's
		// tag. The adapter holds the caller's list itself.
		baseXList.setTag(refreshStr);
		baseXList.setPullLoadEnable(true);
		baseXList.setXListViewListener(this);
		// The list reference is kept, not copied; a null list becomes a private empty list that
		// the caller cannot later fill.
		myAdapter = new BaseListAAdapter<T>(mlist);
		baseXList.setAdapter(myAdapter);
	}

	/**
	 * Returns the row for position; obj is the row's item.
	 */
	protected View getItemView(int position, View convertView,
			ViewGroup parent, Object obj) {
		// Subclasses override this to build rows; the default returns convertView unchanged, which
		// is null for a row not yet recycled.
		return convertView;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * position counts the XListView pull header as row 0, so the first list item arrives as
	 * position 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected Message sendMessage(String result, boolean isFirst) {
		// Runs on the worker thread; whatever the result, the pull indicators are stopped on the
		// handler's thread.
		if (baseXList != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					baseXList.stopLoadMore();
					baseXList.stopRefresh();
				}
			});
		}
		return super.sendMessage(result, isFirst);
	}

	private class BaseListAAdapter<T> extends BaseAdapter {
		List<T> data;

		BaseListAAdapter(List<T> list) {
			this.data = list == null ? new ArrayList<T>() : list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when items are inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(position, convertView, parent, data.get(position));
		}
	}
}
