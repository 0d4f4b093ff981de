/*
 * Shows a swipeable header of pictures with a title, description and page counter. setData hides
 * the view for a null or empty list; otherwise initView inflates item_newsheader, builds one
 * ImageView per item and gives them to a ViewPager. Each image keeps its DataEntity as its tag, so
 * notifyDataSetChanged can reload pictures without the list. Pictures load only while the
 * "picmode" preference is true. setClickListener, notifyDataSetChanged and setDesGone work on
 * views that initView creates, so they depend on an earlier setData call with a non-empty list.
 */
package com.ellavel.smsb.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellavel.libary.util.PerfHelper;
import com.ellavel.smsb.R;
import com.ellavel.smsb.adapter.ViewPagerAdapter;
import com.ellavel.smsb.application.ThisApplication;
import com.ellavel.smsb.entity.DataEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动viewpager
 */
public class HeaderPagerFramelayout extends FrameLayout implements
		View.OnClickListener {

	private LinearLayout pointLayout;
	private ViewPager pager;
	private RelativeLayout convertView;
	private List<View> listViews;// 显示图片view list
	private TextView headerText;
	private TextView desText;
	private TextView numText;
	private android.widget.LinearLayout.LayoutParams iconParams;
	private List<DataEntity> listData;
	private LinearLayout textLayout;
	private int selectPosition = 0;
	private int width;
	private Context context;
	private OnClickListener clickListener;
	private LinearLayout desLayout;

	public HeaderPagerFramelayout(Context context) {
		super(context);
		this.context = context;
	}

	public HeaderPagerFramelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public HeaderPagerFramelayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	/**
	 * The listener is stored before any views exist, so getView attaches it to every image that
	 * initView later builds.
	 */
	public HeaderPagerFramelayout(Context context,
			AttributeSet attrs, int defStyle, OnClickListener click) {
		super(context, attrs, defStyle);
		this.context = context;
		clickListener = click;
	}

	/**
	 * Passes no attributes and style 0 to the full constructor.
	 */
	public HeaderPagerFramelayout(Context context,OnClickListener click) {
		this(context,null,0,click);
	}

	/** 数据 */
	public void setData(List<DataEntity> data) {
		width = PerfHelper.getIntData("p_width");
		listData = data;
		if (listData != null && !listData.isEmpty()) {
			this.setVisibility(VISIBLE);
			initView();// 加载界面
		} else {
			this.setVisibility(GONE);
		}
	}
	/** 设置图片点击监听 */
	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
		// Before the first non-empty setData there are no images, but the stored listener is still
		// applied when they are built.
		if (listViews == null) {
			return;
		}
		for(View view:listViews){
			view.setOnClickListener(clickListener);
		}
	}
	/** 刷新adapter数据 */
	public void notifyDataSetChanged() {
		if (pager == null || pager.getAdapter() == null || listViews == null
				|| listViews.isEmpty()) {
			return;
		}
		for (View v : listViews) {// 动态加载头条图
			// The cast and tag read rely on getView, which makes every page an ImageView tagged
			// with its DataEntity.
			DataEntity entity = (DataEntity) ((ImageView) v).getTag();
			if (PerfHelper.getBooleanData("picmode")) {
				ImageLoader.getInstance().displayImage(entity.icon,
						((ImageView) v), ThisApplication.optionOnDisk);
			} else
				((ImageView) v).setImageDrawable(null);
		}
	}

	/** 加载界面 */
	private void initView() {
		// Clearing first means a repeated setData replaces the old header instead of stacking a
		// second one.
		this.removeAllViews();
		listViews = new ArrayList<View>();
		convertView = (RelativeLayout) View.inflate(context, R.layout.item_newsheader, null);
		pointLayout = (LinearLayout) convertView.findViewById(R.id.itemheader_linear_point);
		textLayout = (LinearLayout) convertView.findViewById(R.id.itemheader_layout);// 文字布局
		desLayout = (LinearLayout) convertView.findViewById(R.id.itemheader_deslayout);// 文字布局
		pager = (ViewPager) convertView.findViewById(R.id.itemheader_pager);
		headerText = (TextView) convertView.findViewById(R.id.itemheader_linear_title);
		desText = (TextView) convertView.findViewById(R.id.itemheader_linear_des);
		numText = (TextView) convertView.findViewById(R.id.itemheader_linear_num);

		// With one item the dots row is hidden, since there is nothing to swipe to.
		if (listData.size() <= 1)
			pointLayout.setVisibility(View.GONE);
		else {
			iconParams = new LinearLayout.LayoutParams(10, 10);
			iconParams.setMargins(5, 0, 5, 0);
			pointLayout.setVisibility(View.VISIBLE);
		}
		int viewSize = listData.size();
		for (int i = 0; i < viewSize; i++) {
			DataEntity entity = listData.get(i % listData.size());
			View v = getView(entity.icon, entity);
			listViews.add(v);
		}
		headerText.setText(listData.get(0).title);
		desText.setText(listData.get(0).des);
		// Counter text is the 1-based page over the item count, each at least two digits, so five
		// items start as "01/05".
		numText.setText(String.format("01/%02d", listData.size()));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// The page position maps back to an item by modulo: with three items, page 2 shows
			// item 2 and the counter "03/03".
			public void onPageSelected(int position) {
				int size = listData.size();
				headerText.setText(listData.get(position % size).title);
				desText.setText(listData.get(position % size).des);
				numText.setText(String.format("%02d/%02d", position + 1, size));
			}
		});
		// The adapter is set only after every image is built and the listener is in place, so page
		// selection is reported from the start.
		pager.setAdapter(new ViewPagerAdapter(context, listViews, false));

		// The inflated layout was created with no parent, so it only appears once it is added
		// here.
		HeaderPagerFramelayout.this.addView(convertView);
	}

	public void onClick(View v) {
	}

	/** 封装view控件 */
	public View getView(String imgPath, DataEntity entity) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The default picture is the background, so it stays visible behind the image while it
		// loads or when picmode is off.
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_big));
		if(clickListener !=null){
			imageView.setOnClickListener(clickListener);
		}
		imageView.setTag(entity);
		if (PerfHelper.getBooleanData("picmode")) {
			ImageLoader.getInstance().displayImage(imgPath, imageView,
					ThisApplication.optionOnDisk);
		} else
			imageView.setImageDrawable(null);
		return imageView;
	}
	
	/**
	 * 隐藏下面的内容
	 * **/
	public void setDesGone(){
		// Must run after setData with a non-empty list, because textLayout, desText and desLayout
		// are created in initView.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textLayout.setOrientation(LinearLayout.HORIZONTAL);
		desText.setVisibility(View.GONE);
		desLayout.setLayoutParams(params);
	}
}
