/*
 * Backs a list with a fixed string array, one text row per entry. Recycled rows are reused and
 * only their text is reset.
 */
package com.ellavel.smsb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.smsb.R;

/**
 * 弹出选择框的选项，一行一个
 */
public class PopAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public PopAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must not be null; an empty array gives an empty list.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout, so only the text needs setting.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pop_listview, null);
		}
		((TextView) convertView.findViewById(R.id.pop_item_text))
				.setText(items[position]);
		return convertView;
	}
}
