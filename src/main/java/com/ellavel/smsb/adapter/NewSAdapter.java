/*
 * Lists news items, with an optional slide header at row 0 built from headerData and content rows
 * from contentData below it. getCount sets headerSize to 1 or 0, and getView subtracts it, so a
 * content row at position p reads contentData.get(p - headerSize). The header view is built once
 * and cached until setCachesView clears it. Content rows reuse a ViewHolder and color each title
 * by its read state from MyDataBaseHelper.
 */
package com.ellavel.smsb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ellavel.libary.util.Dp2Px;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.view.HeaderPagerFramelayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewSAdapter extends BaseAdapter {
	private Context context;
	private List<DataEntity> headerData;
	private List<DataEntity> contentData;
	private SimpleDateFormat sdf;
	private LinearLayout.LayoutParams imgParams;
	public NewSAdapter(Context context, List<DataEntity> hData, List<DataEntity> cData) {
		this.context = context;
		headerData = hData;
		contentData = cData;
		// Null lists become empty lists so getView and getCount can call size() without checks.
		if(contentData == null){
			contentData = new ArrayList<DataEntity>();
		}
		if(headerData == null){
			headerData = new ArrayList<DataEntity>();
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Icon width is a quarter of the stored screen width, or 110 dp when none is stored, and
		// height is two thirds of that plus 3 px; e.g. 720 px gives 180 by 123.
		int width = PerfHelper.getIntData("p_width");
		if(width != 0){
			width = width/4;
		}else{
			width = Dp2Px.dip2px(context, 110);
		}
		imgParams = new LinearLayout.LayoutParams(width,width*2/3+3);
		readColor = Color.parseColor("#202020");
		readedColor = Color.parseColor("#949494");
	}

	@Override
	public int getCount() {
		int contentSize = contentData == null ? 0 : contentData.size();
		// headerSize is stored here as a side effect and used by getView and getHeaderCount, so it
		// reflects headerData as of the last getCount call.
		headerSize = headerData == null || headerData.size() == 0 ? 0 : 1;
		return contentSize+headerSize;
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
	public View getView(int pos, View views, ViewGroup parent) {
		// The header row ignores convertView and returns the cached pager, so the pager is built
		// only once while cachesView is set.
		if(pos == 0 && headerData.size() > 0){
			if(cachesView != null){
				views = cachesView;
			}else{
				views = new HeaderPagerFramelayout(context,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked view's tag must be the DataEntity to open, and context must
						// be an Activity because of the cast used for the transition.
						Intent intent = new Intent(context,ArticleActivity.class);
						intent.putExtra("aid", ((DataEntity)v.getTag()).id);
						intent.putExtra("entity", ((DataEntity)v.getTag()));
						context.startActivity(intent);
						Util.activity_In((Activity)context);
					}
				});
				((HeaderPagerFramelayout)views).setData(headerData);
				((HeaderPagerFramelayout)views).setDesGone();
				// Header height keeps a 640:427 ratio to the screen width, e.g. 640 px gives 427
				// px.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, PerfHelper.getIntData("p_width")*427/640);
				views.setLayoutParams(params);
				cachesView = views;
			}
			
		}else{
			ViewHolder holder;
			// A convertView without a tag is not reused, and a new row is inflated instead.
			if (views == null || views.getTag() == null) {
				holder = new ViewHolder();
				views = LayoutInflater.from(context).inflate(R.layout.item_newslist, null);
				holder.icon = (ImageView) views.findViewById(R.id.newsitem_icon);
				holder.title = (TextView) views.findViewById(R.id.newsitem_title);
				holder.keyword = (TextView) views.findViewById(R.id.newsitem_sign);
				holder.des = (TextView) views.findViewById(R.id.newsitem_cont);
				holder.from = (TextView) views.findViewById(R.id.newsitem_from);
				holder.time = (TextView) views.findViewById(R.id.newsitem_time);
				// imgParams is one LayoutParams object shared by every row's icon, with a 15 px
				// right margin.
				imgParams.setMargins(0, 0, 15, 0);
				holder.icon.setLayoutParams(imgParams);
				views.setTag(holder);
			}else{
				holder = (ViewHolder) views.getTag();
			}
			// When a header exists, row 1 maps to the first content item; without one, row 0 does.
			DataEntity entity = contentData.get(pos - headerSize);
			if (!TextUtils.isEmpty(entity.icon)) {
				// With picmode off, the icon is cleared but stays visible and keeps its space.
				if(PerfHelper.getBooleanData("picmode")){
					ImageLoader.getInstance().displayImage(entity.icon, holder.icon,ThisApplication.optionOnDisk);
				}else{
					holder.icon.setImageDrawable(null);
				}
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}
			holder.title.setText(entity.title);
			holder.des.setText(entity.des);
			holder.from.setText(entity.quote);
			holder.time.setText(entity.extra_1);
			if (MyDataBaseHelper.getInstance().getReaded(entity.id)) {
				// 设置为已读
				holder.title.setTextColor(readedColor);
			} else {
				// 设置为未读
				holder.title.setTextColor(readColor);
			}
			// The keyword label shows only when sa is set; otherwise it is hidden and cleared so
			// recycled rows carry no old text.
			if (!TextUtils.isEmpty(entity.sa)) {
				holder.keyword.setVisibility(View.VISIBLE);
				holder.keyword.setText(entity.sa);
			} else {
				holder.keyword.setVisibility(View.GONE);
				holder.keyword.setText("");
			}
		}
		return views;
	}

	public static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView time;
		TextView from;
		TextView des;
		TextView keyword;
	}

	/**
	 * Drops the cached header so the next bind of row 0 builds a new pager from headerData; call
	 * it after the header data changes.
	 */
	public void setCachesView(){
		cachesView = null;
	}
	
	private View cachesView;
	private int headerSize = 0;
	/**
	 * readColor is the unread title color and readedColor the read one.
	 */
	private int readColor;
	private int readedColor;
	/**
	 * Returns the value stored by the last getCount call, which is 0 or 1.
	 */
	public int getHeaderCount(){
		return headerSize;
	}
}
