/*
 * Binds a list of DataEntity records to item_fav rows that show a title, an optional source and
 * the add date. Each bind asks MyDataBaseHelper whether the entry was read and sets the title
 * color and left icon to match. Rows are recycled through a ViewHolder stored as the view tag, and
 * two shared drawables supply the read and unread icons.
 */
package com.ellavel.smsb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.libary.util.Dp2Px;
import com.ellavel.smsb.R;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;

import java.util.List;

public class JiAdapter extends BaseAdapter {
	private Context context;
	private List<DataEntity> data;

	public JiAdapter(Context context, List<DataEntity> data) {
		this.context = context;
		this.data = data;
	}

	private Drawable readIcon = null;
	private Drawable noReadIcon = null;

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int item) {
		// Returns the position itself, not the entity.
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
			// The icon drawables are reloaded whenever a new row is inflated, and every row shares
			// them.
			readIcon = context.getResources().getDrawable(R.drawable.notice_read);
			noReadIcon = context.getResources().getDrawable(R.drawable.notice_noread);
			int padding_5 = Dp2Px.dip2px(context, 5);
			cachdView = LayoutInflater.from(context).inflate(R.layout.item_fav,
					null);
			holder.title = (TextView) cachdView
					.findViewById(R.id.fav_listitem_title);
			holder.source = (TextView) cachdView
					.findViewById(R.id.fav_listitem_from);
			holder.source.setGravity(Gravity.RIGHT);
			holder.time = (TextView) cachdView
					.findViewById(R.id.fav_listitem_time);
			holder.title.setCompoundDrawablePadding(padding_5);
			cachdView.setTag(holder);
		} else {
			holder = (ViewHolder) cachdView.getTag();
		}
		// pos indexes data directly, because this list has no header row.
		DataEntity en = data.get(pos);
		holder.title.setText(en.title);

		// An empty quote clears the text so a recycled row does not keep a previous source.
		if (!TextUtils.isEmpty(en.quote)) {// 来源
			holder.source.setText("来源: " + en.quote);
		} else {
			holder.source.setText("");
		}
		holder.time.setText(en.adddate);
		// 是否已经读取过确定drawableleft图标
		if (MyDataBaseHelper.getInstance().getReaded(en.id)) {
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first or the icon would not appear.
			readIcon.setBounds(0, 0, readIcon.getMinimumWidth(),readIcon.getMinimumHeight());
			// 设置为已读
			holder.title.setTextColor(Color.parseColor("#949494"));
			holder.title.setCompoundDrawables(readIcon, null, null, null);
		} else {
			noReadIcon.setBounds(0, 0, noReadIcon.getMinimumWidth(),noReadIcon.getMinimumHeight());
			// 设置为未读
			holder.title.setTextColor(Color.parseColor("#202020"));
			holder.title.setCompoundDrawables(noReadIcon, null, null, null);
		}
		return cachdView;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView source;
		public TextView time;
	}
}
