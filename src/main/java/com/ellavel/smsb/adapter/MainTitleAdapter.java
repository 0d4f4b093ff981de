/*
 * Shows a fixed strip of ten title icons, drawing the icon at clickPosition from click_path and
 * every other icon from icon_path. The three static arrays are parallel by index, so one position
 * picks both of its icons and its code string. setClickPosition moves the highlight, redraws the
 * strip and returns that code.
 */
package com.ellavel.smsb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellavel.smsb.R;

import java.util.List;

public class MainTitleAdapter extends BaseAdapter {
	private Context context;

	private static final int[] click_path = { R.drawable.re_icon_c,
		R.drawable.ting_icon_c, R.drawable.wen_icon_c,
		R.drawable.ji_icon_c, R.drawable.tu_icon_c,
		R.drawable.bao_icon_c, R.drawable.kan_icon_c,
		R.drawable.time_icon_c, R.drawable.xin_icon_c, R.drawable.bo_icon_c };
	private static final int[] icon_path = { R.drawable.re_icon_u,
			R.drawable.ting_icon_u, R.drawable.wen_icon_u,
			R.drawable.ji_icon_u, R.drawable.tu_icon_u, R.drawable.bao_icon_u,
			R.drawable.kan_icon_u, R.drawable.time_icon_u,
			R.drawable.xin_icon_u, R.drawable.bo_icon_u };
	
	/**
	 * Codes returned by setClickPosition; e.g. position 7 returns "shi".
	 */
	private static final String[] saArray = new String[] { "re", "ting", "wen",
		"ji", "tu", "bao","kan", "shi", "xin", "bo" };
	
	private int clickPosition = 0;

	/**
	 * Only the context is kept, and the row count comes from saArray.
	 */
	public MainTitleAdapter(Context context, List<String> sas) {
		this.context = context;
	}

	/**
	 * clickPosition must be 0 to 9, since any other value makes the saArray lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String setClickPosition(int clickPosition) {
		this.clickPosition = clickPosition;
		this.notifyDataSetChanged();
		return saArray[clickPosition];
	}

	@Override
	public int getCount() {
		return saArray.length;
	}

	@Override
	public Object getItem(int item) {
		return item;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View cachdView, ViewGroup parent) {
		ViewHolder holder;
		if (cachdView == null) {
			holder = new ViewHolder();
			cachdView = LayoutInflater.from(context).inflate(
					R.layout.item_main_title, null);
			holder.itemImg = (ImageView) cachdView
					.findViewById(R.id.item_main_title_img);
			cachdView.setTag(holder);
		} else {
			holder = (ViewHolder) cachdView.getTag();
		}
		// Every bind sets the image again, so a recycled view never keeps a stale highlight.
		if (clickPosition == pos) {
			holder.itemImg.setImageResource(click_path[pos]);
		} else {
			holder.itemImg.setImageResource(icon_path[pos]);
		}
		return cachdView;
	}

	public static class ViewHolder {
		public ImageView itemImg;
	}
}
