/*
 * Binds SeeCont items to item_see_listview rows showing a title, a formatted length and a
 * thumbnail whose fixed height is derived from the screen width. Rows reuse a ViewHolder kept as
 * the view tag. Thumbnails load through ImageLoader only when picmode is on.
 */
package com.ellavel.smsb.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.SeeCont;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;

@TargetApi(8)
public class SeeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SeeCont> seeConts;
	private int imgHeight = 0;

	public SeeAdapter(Context context, ArrayList<SeeCont> seeConts) {
		this.context = context;
		this.seeConts = seeConts;
		// Thumbnail height is (width - 20) * 30 / 62, e.g. a 640 px width gives 300 px.
		imgHeight = (PerfHelper.getIntData("p_width") - 20) * 30 / 62;
	}

	public void setData(ArrayList<SeeCont> seeConts) {
		this.seeConts = seeConts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null or empty data gives zero rows.
		return seeConts == null || seeConts.size() <= 0 ? 0 : seeConts.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no header row, so the position is the list index.
		return seeConts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_see_listview, null);
			holder.img = (ImageView) convertView.findViewById(R.id.see_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.see_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.see_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SeeCont seeCont = seeConts.get(position);
		holder.title.setText(seeCont.getTitle());
		// getLength must parse as an integer, or Integer.parseInt throws.
		holder.time.setText(MyUtils.secToTime(Integer.parseInt(seeCont
				.getLength())));
		if (seeCont.getThumb() != null && seeCont.getThumb().length() > 0) {
			if(PerfHelper.getBooleanData("picmode")){
				ImageLoader.getInstance().displayImage(seeCont.getThumb(), holder.img,ThisApplication.optionOnDisk1);
			}else{
				// With picmode off the image is cleared, so a recycled row shows no previous
				// thumbnail.
				holder.img.setImageDrawable(null);
			}
		} else {
			// No thumbnail: a recycled row drops the picture it showed and any load still coming.
			ImageLoader.getInstance().displayImage(null, holder.img, ThisApplication.optionOnDisk1);
		}
		// Layout params are set on every bind so each row's image fills the width at imgHeight.
		holder.img.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, imgHeight));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView time;
	}
}
