/*
 * Draws a white arc as a circular progress indicator. onLayout records the view size.
 * setcurProgress turns progress into a sweep angle and, on its first call, fixes the arc bounds.
 * onDraw draws only once those bounds exist, so the bounds use the size known at that first call.
 */
package com.ellavel.smsb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MyProgressView extends View {
	RectF rectf;
	private float sweepAngle;

	private int width;
	private int height;

	private int dip_50;

	private Paint paint;

	public MyProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyProgressView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		dip_50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, getResources().getDisplayMetrics());
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(9);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.width = right - left;
		this.height = bottom - top;
	}

	/**
	 * Values above 1 are taken as degrees; others as a fraction of a turn, so 0.25 sweeps 90
	 * degrees.
	 */
	public void setcurProgress(float progress) {
		if (progress > 1)
			this.sweepAngle = progress;
		else
			this.sweepAngle = 360 * progress;
		if (rectf == null) {
			int mleft = 0;
			int mtop = 0;
			int mright = width;
			int mbottom = height;
			// Each side is limited to 50dp centred only when larger: width 300px with 50dp = 150px
			// gives left 75 and right 225.
			if (width > dip_50)
				mleft = width / 2 - dip_50 / 2;
			if (height > dip_50)
				mtop = height / 2 - dip_50 / 2;
			if (width > dip_50)
				mright = width / 2 + dip_50 / 2;
			if (height > dip_50)
				mbottom = height / 2 + dip_50 / 2;
			rectf = new RectF(mleft, mtop, mright, mbottom);
		}
		// postInvalidate lets progress be set from a non-UI thread.
		postInvalidate();
	}

	public void reset() {
		// The cleared angle shows at the next redraw.
		sweepAngle = 0;
	}

	protected void onDraw(Canvas canvas) {
		if (rectf != null)
			canvas.drawArc(rectf, -90, sweepAngle, false, paint);
	}
}
