/*
 * Grid adapter for icon tiles, each an equal share of the stored screen width: square with three
 * columns, two-thirds as high otherwise. Each tile gets a 1-pixel right and bottom padding, except
 * in the last column and the last row. A tile titled "default" shows only an add image in place of
 * its icon and text. Icons load through ImageLoader with the application's disk options, or fall
 * back to a local drawable when the path is empty.
 */
package com.ellavel.smsb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.Main_IconEntity;

import java.util.List;

/**
 * 图标网格适配器
 */
public class Grid_Ji_Adapter extends BaseAdapter {
	private List<Main_IconEntity> data;
	private Context context;
	private int column;
	private int width;
	private int height;

	public Grid_Ji_Adapter(List<Main_IconEntity> data, Context context,int column) {
		super();
		this.data = data;
		this.context = context;
		this.column=column;
		// A width of 1080 with 3 columns gives 360 x 360 tiles; with 2 columns it gives 540 x 360.
		width=PerfHelper.getIntData("p_width")/column;
		if(column==3)
			height=width;
		else
			height=width*2/3;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Two columns use item_grid_ji and any other count uses item_grid_re; the same four
			// view ids are looked up in either layout.
			if(column==2)
				convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_ji, null);
			else
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_re, null);
			
			holder.textV = (TextView) convertView.findViewById(R.id.item_re_textView);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_re_icon);
			holder.add = (ImageView) convertView.findViewById(R.id.item_re_add);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.item_re_layout);
			
			convertView.setTag(holder);
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		}

		Main_IconEntity item = data.get(position);
		
		holder = (ViewHolder) convertView.getTag();

		holder.textV.setText(item.title);
		int rightpadding=1;
		// Position 0 is excluded, so with one column every tile but the first loses its right
		// padding.
		if(position%column==column-1&&position>0){
			rightpadding=0;
		}
		// This is the index of the last tile before the final row. With 7 tiles in 3 columns it is
		// 7 - 1 - 1 = 5, so only tile 6 loses its bottom padding. With 6 tiles it is 6 - 1 - 3 =
		// 2, so tiles 3 to 5 do.
		int cachePosition=data.size()-1-(data.size()%column==0?column:data.size()%column);
		int bottompadding=1;
		if(position>cachePosition){
			bottompadding=0;
		}
		
		convertView.setPadding(0, 0, rightpadding, bottompadding);
		if ("default".equals(item.title)) {
			// INVISIBLE, not GONE, keeps the hidden content's space inside the tile.
			holder.layout.setVisibility(View.INVISIBLE);
			holder.add.setVisibility(View.VISIBLE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
			holder.add.setVisibility(View.GONE);
			if (TextUtils.isEmpty(item.icon_path)) {
				holder.icon.setImageResource(R.drawable.djbd_icon_s);
			} else {
				ImageLoader.getInstance().displayImage(
						item.icon_path,
						holder.icon,
						ThisApplication.optionOnDisk);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		TextView textV;
		ImageView icon;
		ImageView add;
		LinearLayout layout;
	}
}
