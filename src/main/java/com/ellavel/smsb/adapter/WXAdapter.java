/*
 * Each list row is one day: it shows the date and rebuilds a vertical list of article views from
 * that day's items. Top items get the large layout, and thumbnails are loaded through the shared
 * image loader. Clicking an article copies its fields into a DataEntity and starts the article
 * screen with it.
 */
package com.ellavel.smsb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.libary.util.PerfHelper;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.entity.Item;
import com.ellavel.smsb.entity.WXCont;

import java.util.ArrayList;

/**
 * 微信精选：一行为一天，日期下面是当天的文章，istop为"1"的文章大图显示。点击文章打开文章页。
 */
public class WXAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WXCont> wxConts;

	public WXAdapter(Context context, ArrayList<WXCont> wxConts) {
		this.context = context;
		this.wxConts = wxConts;
	}

	@Override
	public int getCount() {
		return wxConts == null ? 0 : wxConts.size();
	}

	@Override
	public Object getItem(int position) {
		return wxConts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wx_listview, null);
		}
		WXCont cont = wxConts.get(position);
		((TextView) convertView.findViewById(R.id.wx_item_date)).setText(cont
				.getShowdate());
		LinearLayout list = (LinearLayout) convertView
				.findViewById(R.id.wx_item_list);
		// A recycled row still holds the previous day's article views, so they are removed before
		// this day's are added.
		list.removeAllViews();
		for (final Item item : cont.getList()) {
			View view = LayoutInflater.from(context).inflate(
					"1".equals(item.getIstop()) ? R.layout.item_wx_top
							: R.layout.item_wx_item, list, false);
			((TextView) view.findViewById(R.id.wx_article_title)).setText(item
					.getTitle());
			ImageView img = (ImageView) view.findViewById(R.id.wx_article_img);
			// A thumbnail loads only when the picmode preference is on and the thumb URL is
			// non-empty; otherwise the image view is emptied.
			if (PerfHelper.getBooleanData("picmode") && item.getThumb().length() > 0) {
				ThisApplication.getImageLoader().displayImage(item.getThumb(), img,
						ThisApplication.optionOnDisk1);
			} else {
				img.setImageDrawable(null);
			}
			// item is final, so each click listener opens the article it was built for.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openArticle(item);
				}
			});
			list.addView(view);
		}
		return convertView;
	}

	/**
	 * 与新闻列表一样以文章id和实体打开文章页
	 */
	private void openArticle(Item item) {
		// The id travels twice, as "aid" and inside the parcelled entity. DataEntity fields with
		// no counterpart in Item keep their "" defaults.
		DataEntity entity = new DataEntity();
		entity.id = item.getId();
		entity.title = item.getTitle();
		entity.quote = item.getQuote();
		entity.icon = item.getThumb();
		entity.adddate = item.getAdddate();
		entity.timestamp = item.getTimestamp();
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra("aid", entity.id);
		intent.putExtra("entity", entity);
		context.startActivity(intent);
		if (context instanceof Activity) {
			Util.activity_In((Activity) context);
		}
	}
}
