/*
 * The menu is the bottom child and the content the top one; opening only translates the content
 * sideways through setOpen, while layout keeps both at fixed places. onInterceptTouchEvent records
 * each press and whether it may drag; a horizontal move past the touch slop turns it into a drag
 * that follows the finger, and release settles open or closed at the halfway point. menuShowing is
 * the settled state, and onLayout reapplies it unless a drag is under way.
 */
package com.ellavel.libary.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单容器：菜单(setMenu)在下层，主页面(setContent)在上层。打开时主页面移开，只留出
 * behindOffset的宽度；拖动主页面可拉开或合上菜单，点击露出的主页面合上菜单。
 */
public class SlidingMenu extends ViewGroup {
	/** 菜单的位置(setMode)：LEFT 左边滑出，RIGHT 右边滑出，LEFT_RIGHT 左右都可(本容器只有一个菜单，按左边处理) */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/**
	 * LEFT_RIGHT behaves like LEFT because direction() reverses only for RIGHT.
	 */
	public static final int LEFT_RIGHT = 2;

	private int mode = LEFT;
	private boolean fadeEnabled;
	/** setTouchModeAbove：0 从主页面边缘拖出，1 主页面任意处拖出，2 不能拖出 */
	private int touchModeAbove;
	/**
	 * In pixels, set through setBehindOffsetRes; it is 0 until then, so the open menu would take
	 * the full width.
	 */
	private int behindOffset;
	private View menu;
	private View content;
	private boolean menuShowing;

	private final int touchSlop;
	private final int edgeWidth;
	private float downX, downY;
	/**
	 * Open amount when the press began; a drag moves relative to it.
	 */
	private float openAtDown;
	/**
	 * tracking means this press may drag, open or close the menu; dragging means it has already
	 * moved far enough to count as a drag.
	 */
	private boolean tracking;
	private boolean dragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 24 dp edge zone, e.g. 48 px at density 2.
		edgeWidth = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setFadeEnabled(boolean b) {
		fadeEnabled = b;
	}

	public void setTouchModeAbove(int i) {
		touchModeAbove = i;
	}

	/** 菜单打开后主页面留出的宽度 */
	public void setBehindOffsetRes(int resID) {
		behindOffset = getContext().getResources().getDimensionPixelSize(resID);
		requestLayout();
	}

	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		// Index 0 keeps the menu under the content whichever of the two is set first.
		addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOpen(menuShowing ? menuWidth() : 0);
	}

	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOpen(menuShowing ? menuWidth() : 0);
	}

	public void showMenu() {
		menuShowing = true;
		setOpen(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		setOpen(0);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** 没有第二个菜单，始终为false */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	private int menuWidth() {
		// Example: 1080 px wide with behindOffset 180 gives 900, so a fully open menu leaves 180
		// px of content in view.
		return Math.max(0, getWidth() - behindOffset);
	}

	/** 向右(RIGHT模式向左)为正 */
	private int direction() {
		return mode == RIGHT ? -1 : 1;
	}

	/** 主页面移开open像素，菜单随之显示(开启淡入时按打开程度渐显) */
	private void setOpen(float open) {
		int w = menuWidth();
		// Clamped so that a drag cannot push the content past fully open or back past closed.
		open = Math.max(0, Math.min(w, open));
		if (content != null) {
			content.setTranslationX(direction() * open);
		}
		if (menu != null) {
			menu.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
			// With fading on, opacity runs from 0.3 closed to 1 open: half open, 450 of 900, gives
			// 0.3 + 0.35 = 0.65.
			menu.setAlpha(fadeEnabled && w > 0 ? 0.3f + 0.7f * open / w : 1f);
		}
	}

	private float currentOpen() {
		return content == null ? 0 : Math.abs(content.getTranslationX());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (menu != null) {
			// The menu is only as wide as the gap the content leaves when open.
			menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY), hSpec);
		}
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		if (menu != null) {
			// In RIGHT mode the menu sits against the right edge, where the content uncovers it.
			int left = mode == RIGHT ? behindOffset : 0;
			menu.layout(left, 0, left + menu.getMeasuredWidth(), h);
		}
		if (content != null) {
			content.layout(0, 0, w, h);
		}
		// Not reapplied during a drag, or a layout pass would snap the content back to its settled
		// position.
		if (!dragging) {
			setOpen(menuShowing ? menuWidth() : 0);
		}
	}

	/** 触点是否落在(移开后的)主页面上 */
	private boolean onContent(float x) {
		// In RIGHT mode the offset is negative, so the content spans from -open to width - open.
		float left = direction() * currentOpen();
		return x >= left && x < left + getWidth();
	}

	private boolean canStartDrag(float x) {
		// When open, only presses on the visible part of the content can drag or close; the menu
		// keeps its own touches.
		if (menuShowing) {
			return onContent(x);
		}
		if (touchModeAbove == 1) {
			return true;
		}
		if (touchModeAbove == 0) {
			return mode == RIGHT ? x > getWidth() - edgeWidth : x < edgeWidth;
		}
		// touchModeAbove 2, or any other value, never opens by dragging.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			openAtDown = currentOpen();
			dragging = false;
			tracking = canStartDrag(downX);
			// 菜单打开时，主页面上的触摸都由容器处理(点击即合上)
			return menuShowing && tracking;
		case MotionEvent.ACTION_MOVE:
			// Moves are taken from the children only once the gesture has become a horizontal
			// drag.
			return tracking && startDragIfMoved(ev);
		default:
			return false;
		}
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// Horizontal travel must exceed both the slop and the vertical travel, so vertical
		// scrolling inside the content is left alone.
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			// Keeps parent views from intercepting the rest of this drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// tracking was set by onInterceptTouchEvent for this same press
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking && startDragIfMoved(ev)) {
				// Finger travel adds to the open amount in the menu's direction: in RIGHT mode
				// moving 100 px left opens 100 px more.
				setOpen(openAtDown + direction() * (ev.getX() - downX));
			}
			return tracking;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// 拉过一半则打开，否则合上
				if (currentOpen() > menuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (tracking && menuShowing) {
				// A tap on the visible content while the menu is open closes it.
				showContent();
			}
			tracking = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			tracking = false;
			// A cancelled gesture returns to the settled state.
			setOpen(menuShowing ? menuWidth() : 0);
			return true;
		default:
			return tracking;
		}
	}
}
