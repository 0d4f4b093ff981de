/*
 * Draws the current item and its neighbours as text rows centred on a highlight band, all shifted
 * by a drag offset. Touch moves add to that offset and step the current item each time it passes
 * half a row. Each step goes through setCurrentItem, which notifies the listeners. Lifting the
 * finger drops whatever offset remains.
 */
package com.ellavel.smsb.clander;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间轮：竖直拖动选择一项，中间一行为当前项(带label)，上下各显示两项
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private NumericWheelAdapter adapter;
	private String label = "";
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;
	/** 拖动中尚未换项的距离 */
	private float offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Row height 40dp and text size 18dp, converted to pixels with the screen density.
		itemHeight = (int) (40 * density);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/**
	 * 设置当前项，改变时通知监听
	 */
	public void setCurrentItem(int index) {
		// Out-of-range indices and the current index are ignored, so listeners hear only real
		// changes. Before setAdapter, nothing can be selected.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()
				|| index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2;
		paint.setColor(Color.parseColor("#FFEEEEEE"));
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		if (adapter == null) {
			return;
		}
		// ascent is negative and descent positive, so subtracting their mean puts the middle of
		// the text on the centre line.
		float baseline = center + offset - (paint.ascent() + paint.descent()) / 2;
		// Runs from -3 to 3, one row beyond the five visible on each side, so rows sliding in
		// during a drag are drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.parseColor("#FF333333") : Color.parseColor("#FFAAAAAA"));
			String text = i == 0 ? adapter.getItem(index) + label : adapter.getItem(index);
			canvas.drawText(text, getWidth() / 2, baseline + i * itemHeight, paint);
		}
	}

	/**
	 * 手指上移一项高度换到下一项，下移换到上一项，抬起时回到整项位置
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// e.g. with 120px rows, dragging down 70px passes 60, selects the item above and
			// leaves offset -50, so the text stays under the finger. At the first or last item the
			// offset keeps growing.
			while (offset > itemHeight / 2 && currentItem > 0) {
				setCurrentItem(currentItem - 1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && adapter != null
					&& currentItem < adapter.getItemsCount() - 1) {
				setCurrentItem(currentItem + 1);
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing the finger snaps back to the current row without choosing another.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
