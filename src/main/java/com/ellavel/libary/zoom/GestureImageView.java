/*
 * Keeps one matrix that maps the drawable onto the view, plus a zoom factor relative to the fitted
 * size. fit() rebuilds the matrix whenever the drawable or the view size changes. Pinch, double
 * tap and drag then post scales and translations onto the matrix. Every change goes through
 * settle(), which recomputes the picture's on-screen bounds and shifts them back into view before
 * applying the matrix. Taps are forwarded to the listener held by the pager this view was given.
 */
package com.ellavel.libary.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture fitted to the view that zooms with a pinch (up to 4x) or a double tap (2x, and back),
 * and pans while zoomed. Taps go to the pager's OnViewListener.
 */
public class GestureImageView extends ImageView {

	/** Told the new page index when the pager's page changes. */
	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	/**
	 * zoom clamps the scale into [1, MAX_SCALE], so the picture never gets smaller than its fitted
	 * size.
	 */
	private static final float MAX_SCALE = 4f, DOUBLE_TAP_SCALE = 2f;
	private final Matrix matrix = new Matrix();
	/**
	 * Reused by bounds(), so each call overwrites the rectangle an earlier call returned.
	 */
	private final RectF rect = new RectF();
	/** Zoom over the fitted size: 1 is fitted. */
	private float scale = 1;
	private ImageDetailViewPager pager;
	private OnPageChangeCallback callback;
	private GestureDetector gestures;
	private ScaleGestureDetector scaler;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// MATRIX is the scale type under which setImageMatrix takes effect.
		setScaleType(ScaleType.MATRIX);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (pager != null && pager.viewListener != null)
					pager.viewListener.onSingleTapConfirmed();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, the factor 1/scale brings the zoom back to exactly 1; e.g. at scale
				// 3 the factor is 1/3 and next becomes 1. At fitted size it zooms to 2x about the
				// tap point.
				zoom(scale > 1 ? 1 / scale : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				if (pager != null && pager.viewListener != null)
					pager.viewListener.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (pager != null && pager.viewListener != null)
					pager.viewListener.onLongPress();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At fitted size the drag is left alone, and canScrollHorizontally reports false,
				// so the pager can page.
				if (scale > 1) {
					// dx and dy are the distance from the new finger position back to the last
					// one, so moving by their negatives makes the picture follow the finger.
					matrix.postTranslate(-dx, -dy);
					settle();
				}
				return true;
			}
		});
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	/** The pager whose OnViewListener hears this picture's taps. */
	public void setViewPager(ImageDetailViewPager pager) {
		this.pager = pager;
		// Either setter may run first: whichever runs second copies the callback into the pager.
		// The last picture to do so replaces any earlier picture's callback.
		if (pager != null && callback != null)
			pager.pageCallback = callback;
	}

	public void setOnPageChangeCallback(OnPageChangeCallback callback) {
		this.callback = callback;
		if (pager != null)
			pager.pageCallback = callback;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Centres the whole picture at the largest size that fits, and drops any zoom. */
	private void fit() {
		matrix.reset();
		scale = 1;
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// Without a drawable, a laid-out view or an intrinsic size, the matrix stays identity.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// e.g. a 540x540 picture in a 1080x1920 view gives s = min(2, 3.56) = 2 and an offset
			// of (0, 420), which centres it vertically.
			float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
			matrix.postScale(s, s);
			matrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float px, float py) {
		// e.g. at scale 3 a pinch factor of 2 asks for 6 but clamps to 4, so the matrix scales by
		// 4/3 about the focus point, which stays fixed on screen.
		float next = Math.max(1, Math.min(MAX_SCALE, scale * factor));
		matrix.postScale(next / scale, next / scale, px, py);
		scale = next;
		settle();
	}

	/** Keeps the picture on screen: centred along a side shorter than the view, else without gaps. */
	private void settle() {
		RectF r = bounds();
		if (r != null)
			matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * Returns the translation for one axis: a picture no longer than the view is centred,
	 * otherwise a gap at either edge is closed. e.g. start 20, end 520, size 300 gives -20; start
	 * -300, end 200 gives 100.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		return end < size ? size - end : 0;
	}

	/** The picture's bounds on the view, or null without a sized picture. */
	private RectF bounds() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return null;
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// mapRect applies the current scale and translation, turning the intrinsic rectangle into
		// on-screen bounds.
		matrix.mapRect(rect);
		return rect;
	}

	/** A zoomed picture that can still pan that way keeps the drag from the pager. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = bounds();
		if (scale <= 1 || r == null)
			return false;
		// With 1 pixel of slack, a picture resting at its edge counts as unable to move, so the
		// pager takes the drag. direction > 0 asks about content further to the right.
		return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		// While a pinch runs, the parent is told not to intercept, so the pager does not start
		// paging mid-zoom.
		if (scaler.isInProgress() && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		gestures.onTouchEvent(event);
		// Always consuming the event keeps the following moves coming to this view.
		return true;
	}
}
