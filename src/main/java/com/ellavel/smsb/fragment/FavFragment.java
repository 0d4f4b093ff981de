/*
 * Shows the user's saved favourites, read from the local database through
 * MyDataBaseHelper.getFavList, in a list whose rows are built by getItemView for the inherited
 * BaseListFAdapter. contentData is the one list shared by the adapter, the click handlers and
 * every reload, and each reload clears it, refills it from the database, then calls getData.
 * getData either shows the no-favourites hint or refreshes the adapter. A long press deletes one
 * favourite by id after confirmation and reloads. A tap opens a screen chosen by the entity's
 * extra_7 value.
 */
package com.ellavel.smsb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.libary.base.fragment.BaseListFragment;
import com.ellavel.libary.util.Dp2Px;
import com.ellavel.libary.util.Util;
import com.ellavel.smsb.R;
import com.ellavel.smsb.activity.ArticleActivity;
import com.ellavel.smsb.activity.ElseArticleActivity;
import com.ellavel.smsb.activity.PicActivity;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.DataEntity;
import com.ellavel.smsb.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表界面 主页面
 */
public class FavFragment extends BaseListFragment implements
		AdapterView.OnItemLongClickListener {
	/**
	 * The adapter holds this same instance, so it must be changed in place with clear and addAll.
	 * Assigning a new list would leave the adapter showing the old rows.
	 */
	private List<DataEntity> contentData;

	private FrameLayout fr;

	/**
	 * Returns the base type but builds the same plain FavFragment as getInstance_2, with no
	 * arguments.
	 */
	public static BaseListFragment getInstance() {
		return FavFragment.getInstance_2();
	}

	public static FavFragment getInstance_2() {
		FavFragment demoPage = new FavFragment();
		return demoPage;
	}

	/**
	 * 初始化
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fr = (FrameLayout) inflater.inflate(R.layout.listview_forviewpager,
				null);
		baseListView = (ListView) fr.findViewById(R.id.schedule_main_listView);
		// A 15dp left inset, converted to pixels for the current screen density.
		baseListView.setPadding(Dp2Px.dip2px(getActivity(), 15), 0, 0, 0);
		contentData = new ArrayList<DataEntity>();
		myAdapter = new BaseListFragment.BaseListFAdapter(contentData);
		baseListView.setOnItemClickListener(this);
		baseListView.setOnItemLongClickListener(this);
		baseListView.setAdapter(myAdapter);
		contentData.addAll(MyDataBaseHelper.getInstance().getFavList());
		initHandler();
		initLoadingLayout(fr, false);
		// getData runs after the loading layout is attached to fr, because it either shows that
		// layout with the hint text or hides it.
		getData();
		return fr;
	}

	/**
	 * 当页面恢复时重新更新页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		List<DataEntity> caList = MyDataBaseHelper.getInstance().getFavList();
		// The list is read again on every resume, and the empty hint follows it.
		contentData.clear();
		contentData.addAll(caList);
		getData();
	}

	/**
	 * 重新设置数据
	 */
	private void resetData() {
		// Same reload as onResume, used after a delete so the removed row disappears at once.
		contentData.clear();
		contentData.addAll(MyDataBaseHelper.getInstance().getFavList());
		getData();
	}

	/**
	 * 获取数据后更新数据或出现暂无收藏的提示
	 */
	private void getData() {
		// An empty list swaps the list for the loading layout in its no-data state, with a 20dp
		// hint. Otherwise that layout is hidden and the adapter is told the rows changed.
		if (contentData.isEmpty()) {
			showLoadingLayoutNodata();
			loadingText.setText("您还没有添加收藏");
			loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		} else {
			hintLoadingLayout();
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 配置每个item
	 */
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled row views keep their TextViews in a ViewHolder tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_fav, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.fav_listitem_title);
			holder.des = (TextView) convertView
					.findViewById(R.id.fav_listitem_from);
			holder.time = (TextView) convertView
					.findViewById(R.id.fav_listitem_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataEntity entity = contentData.get(position);
		holder.title.setText(entity.title);
		// quote may be null and is then shown as an empty string. title and adddate are set as
		// they are.
		holder.des.setText(entity.quote == null ? "" : entity.quote);
		holder.time.setText(entity.adddate);

		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		TextView des;
		TextView time;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
			long arg3) {
		// position counts header rows, so the header count is taken off to index contentData. With
		// one header, position 3 maps to index 2.
		final String itemId = contentData.get(
				position - baseListView.getHeaderViewsCount()).id;
		MyUtils.showDeleteDialog(getActivity(), "请确认是否删除", "", "否", "是",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 转义单引号，避免拼接进条件语句时出错
						String escapedId = itemId == null ? null : itemId.replace("'", "''");
						// Removes the table_collect rows whose c_id equals the id. An id of a'b
						// becomes a''b inside the quotes, so it is read as one literal. The dialog
						// is then closed through MyUtils.dialog and the list is reloaded.
						MyDataBaseHelper.getInstance().deleteByWhere(
								"table_collect",
								"c_id = '" + escapedId + "'");
						MyUtils.dialog.cancel();
						resetData();
					}
				}, null);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * 点击跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int p, long arg3) {
		p = p - baseListView.getHeaderViewsCount();
		Intent intent = null;
		// Empty extra_7 opens ArticleActivity with the id and whole entity. "ask" and "shi" open
		// ElseArticleActivity with act, id, title, time and quote. "pic" opens PicActivity with
		// extra_1 as json and extra_2 as position.
		if (TextUtils.isEmpty(contentData.get(p).extra_7)) {
			intent = new Intent(getActivity(), ArticleActivity.class);
			intent.putExtra("aid", contentData.get(p).id);
			intent.putExtra("entity", contentData.get(p));
		} else if ("ask".equals(contentData.get(p).extra_7)) {
			intent = new Intent(getActivity(), ElseArticleActivity.class);
			intent.putExtra("act", contentData.get(p).extra_7);
			intent.putExtra("id", contentData.get(p).id);
			intent.putExtra("title", contentData.get(p).title);
			intent.putExtra("time", contentData.get(p).adddate);
			intent.putExtra("quote", contentData.get(p).quote);

		} else if ("pic".equals(contentData.get(p).extra_7)) {
			intent = new Intent(getActivity(), PicActivity.class);
			intent.putExtra("json", contentData.get(p).extra_1);
			intent.putExtra("position", contentData.get(p).extra_2);
		} else if ("shi".equals(contentData.get(p).extra_7)) {
			intent = new Intent(getActivity(), ElseArticleActivity.class);
			intent.putExtra("act", contentData.get(p).extra_7);
			intent.putExtra("id", contentData.get(p).id);
			intent.putExtra("title", contentData.get(p).title);
			intent.putExtra("time", contentData.get(p).adddate);
			intent.putExtra("quote", contentData.get(p).quote);
		}

		this.getActivity().startActivity(intent);
		Util.activity_In(getActivity());
	}
}
