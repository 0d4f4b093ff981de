/*
 * Lets the user move home-screen column icons between a "shown" grid and a "hidden" grid, saving
 * each move through MyDataBaseHelper and then reloading both grids from the database. The top grid
 * holds entities from selectMainAll("1") and the bottom grid those from selectMainAll("0").
 * Tapping a hidden item marks it SHOW with a millisecond timestamp in extra1. Shown items can be
 * hidden only after a long press switches the top adapter into delete mode, and only when isfixed
 * is not "1". Back first leaves delete mode before the activity can close.
 */
package com.ellavel.smsb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.libary.base.activity.BaseActivity;
import com.ellavel.smsb.R;
import com.ellavel.smsb.constants.Main_Column_State;
import com.ellavel.smsb.db.MyDataBaseHelper;
import com.ellavel.smsb.entity.Main_IconEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页新增栏目状态互换:显示/隐藏
 */
public class ColumnActivity extends BaseActivity {
	private List<Main_IconEntity> addData;
	private List<Main_IconEntity> canAddData;
	private GridView addGrid;
	private GridView canAddGrid;
	private GridAdapter addAdapter;
	private GridAdapter canAddApadter;
	private TextView hasAddNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the window feature request
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column_add_del);
	}

	@Override
	protected void initView() {
		hasAddNum = (TextView) findViewById(R.id.column_hasadd);

		// 2种状态状态:SHOW HIDE
		addData = new ArrayList<Main_IconEntity>();
		addGrid = (GridView) findViewById(R.id.column_added_grid);
		// Only the top adapter gets canEdit true, so only it draws delete badges and the white
		// text on the highlighted background.
		addAdapter = new GridAdapter(addData, true);
		addGrid.setAdapter(addAdapter);
		addGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps in the top grid do nothing until a long press has turned delete mode on.
				if (addAdapter.getCanDel()) {// 删除
					// Columns whose isfixed is "1" cannot be hidden, so a tap on them is ignored
					// even in delete mode.
					if (!"1".equals(addData.get(position).isfixed)) {
						// 变更为隐藏状态
						MyDataBaseHelper.getInstance().changeMainIcon(
								addData.get(position),
								Main_Column_State.HIDE);
						// Both lists are reloaded from the database instead of moving the item in
						// memory, so order and count follow the stored state.
						resetView();
					}
				}
			}
		});
		addGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				addAdapter.canDel(true);
				// Returning true consumes the long press, so no item click fires after it.
				return true;
			}
		});

		canAddData = new ArrayList<Main_IconEntity>();
		canAddGrid = (GridView) findViewById(R.id.column_canadded_grid);
		canAddApadter = new GridAdapter(canAddData);
		canAddGrid.setAdapter(canAddApadter);
		canAddGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Main_IconEntity temp = canAddData.get(position);
				// The current epoch time in milliseconds is stored as a decimal string before the
				// state change is saved.
				temp.extra1=new Date().getTime()+"";
				// 添加的栏目,加时间戳到extra1
				MyDataBaseHelper.getInstance().changeMainIcon(temp,
						Main_Column_State.SHOW);
				resetView();
			}
		});
		// Fills both grids once after the adapters are attached.
		resetView();
	}

	private void resetView() {
		// The same list instances the adapters hold are cleared and refilled, so
		// notifyDataSetChanged is enough and no adapter is rebuilt.
		addData.clear();
		canAddData.clear();
		addData.addAll(MyDataBaseHelper.getInstance().selectMainAll("1"));// 取出所有已显示栏目
		addAdapter.notifyDataSetChanged();
		// The count label is built from the column_add format string with the number of shown
		// columns.
		hasAddNum.setText(String.format(getResources().getString(
				R.string.column_add), addData.size()));
		canAddData.addAll(MyDataBaseHelper.getInstance().selectMainAll("0"));// 取出所有已隐藏栏目
		canAddApadter.notifyDataSetChanged();
	}

	class GridAdapter extends BaseAdapter {
		private List<Main_IconEntity> data;
		/**
		 * canEdit is fixed at construction, while canDel is toggled at run time through
		 * canDel(boolean).
		 */
		private boolean canEdit = false;
		private boolean canDel = false;// 删除模式

		public GridAdapter(List<Main_IconEntity> data) {
			this.data = data;
		}

		public GridAdapter(List<Main_IconEntity> data, boolean canEdit) {
			this.data = data;
			this.canEdit = canEdit;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell already carries its ViewHolder as tag, so views are looked up only
			// when a cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ColumnActivity.this).inflate(
						R.layout.item_grid_column, null);
				holder.textV = (TextView) convertView
						.findViewById(R.id.grid_column_name);
				holder.delImg = (ImageView) convertView
						.findViewById(R.id.grid_column_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Main_IconEntity entity = data.get(position);

			// 栏目名称
			String title = entity.title;
			holder.textV.setText(title);
			// 是否可编辑,删除标识显示
			if (canEdit) {
				if (canDel && !"1".equals(entity.isfixed)) {
					holder.delImg.setVisibility(View.VISIBLE);
				} else {
					holder.delImg.setVisibility(View.GONE);
				}
				holder.textV.setTextColor(Color.parseColor("#FFFFFF"));
				holder.textV
						.setBackgroundResource(R.drawable.column_grid_item_rbg);
			}
			return convertView;
		}

		protected void canDel(boolean canDel) {
			this.canDel = canDel;
			// Redraws every visible cell so each badge matches the new mode.
			notifyDataSetChanged();
		}

		public boolean getCanDel() {
			return canDel;
		}
	}

	public static class ViewHolder {
		TextView textV;
		ImageView delImg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// In delete mode the first back press only leaves delete mode and is consumed; a later
			// one reaches the code below.
			if (addAdapter.getCanDel()) {
				addAdapter.canDel(false);
				return true;
			}
		}
		// Runs for every key event that is not consumed above, before the base class handles it.
		setResult(RESULT_OK);
		return super.onKeyDown(keyCode, event);
	}
}
