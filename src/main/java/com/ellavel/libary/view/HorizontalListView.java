/*
 * Keeps exactly one child per adapter item, index for index, and positions the children itself. A
 * drag goes through the GestureDetector, which adds each scroll distance to scrollX and requests a
 * layout; onLayout then clamps scrollX and places the children starting at -scrollX. The observer
 * rebinds on any data change, and setAdapter swaps observers and starts again at the left edge.
 */
package com.ellavel.libary.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的每一项从左到右排成一行，超出宽度时可左右拖动；点击某项回调OnItemClickListener。
 * 数据变化(notifyDataSetChanged)时各项以原有view重新绑定。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollX;
	private int contentWidth;
	private final GestureDetector gesture;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what makes the detector deliver the scroll and tap
				// events that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current one, so moving the finger left
				// gives a positive value and shifts the row left.
				scrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Testing x alone is enough because the children sit in one row, and child
					// index equals item position.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
		// 不识别双击，连续点击各项都算单击
		gesture.setOnDoubleTapListener(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The old children belong to the previous adapter, so they are dropped rather than offered
		// as convertView.
		removeAllViewsInLayout();
		scrollX = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 每一项对应一个子view，已有的子view作为convertView交给适配器重用 */
	private void bindViews() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View v = adapter.getView(i, old, this);
			// A view the adapter reused is already in place; only a different view replaces the
			// old child at the same index.
			if (v != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = v.getLayoutParams();
				if (lp == null) {
					// Items without layout params take their own width and the full row height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(v, i, lp, true);
			}
		}
		// Children left over after the data shrinks are removed from the end.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(count));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
			// Width is unspecified so each item takes its natural width; height is capped by the
			// parent's size unless the parent is unbounded.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Width follows the parent's spec; height is the exact size when one is given, otherwise
		// the tallest child.
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top;
		// Summed fresh on every pass so the clamp uses current widths: 500 px of items in a 300 px
		// view keep scrollX within 0..200, and content narrower than the view forces 0.
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		// 拖动不超出两端
		scrollX = Math.max(0, Math.min(scrollX, contentWidth - (right - left)));
		int x = -scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Children shorter than the row are centred vertically.
			int y = (height - h) / 2;
			child.layout(x, y, x + w, y + h);
			x += w;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gesture.onTouchEvent(ev);
	}
}
