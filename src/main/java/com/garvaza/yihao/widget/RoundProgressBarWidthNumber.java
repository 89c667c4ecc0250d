/*
 * Draws a horizontal-style, determinate ProgressBar as a square ring: a dark filled disk, a light
 * gray full circle, an orange arc swept clockwise from the top in proportion to progress/max, and
 * the progress number with a percent sign in the middle. onMeasure forces a square of at most
 * 48dp, and onDraw fits everything into the smaller side.
 */
package com.garvaza.yihao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆环进度条（水平样式的 ProgressBar，0-100），圆环中间画出当前进度数字。
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final float mRingWidth, mDefaultSize;

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		// The horizontal style makes getProgress and getMax meaningful; setIndeterminate(false)
		// below keeps it out of the spinning mode.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		float density = getResources().getDisplayMetrics().density;
		mRingWidth = 3 * density;
		mDefaultSize = 48 * density;
		mPaint.setTextSize(13 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setIndeterminate(false);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller resolved side becomes both sides. At density 2 the default is 96px; with the
		// width fixed at 80px the view is 80x80.
		int size = Math.min(resolveSize((int) mDefaultSize, widthMeasureSpec),
				resolveSize((int) mDefaultSize, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float half = mRingWidth / 2;
		// Insetting by half the stroke width keeps the whole ring stroke inside the view instead
		// of clipped at the edges.
		mOval.set(half, half, size - half, size - half);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x88000000);
		// The dark disk stops a ring width short of the edge, so it sits inside the ring.
		canvas.drawCircle(size / 2, size / 2, size / 2 - mRingWidth, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xFFFF8800);
		// Starts at -90 degrees, the top. With progress 25 and max 100 the sweep is 90 degrees, a
		// quarter turn clockwise.
		canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		// Lowering the baseline by a third of the text size roughly centres the digits vertically.
		canvas.drawText(getProgress() + "%", size / 2, size / 2 + mPaint.getTextSize() / 3, mPaint);
	}
}
