/*
 * Draws a circular progress ring: a full grey track, a lighter arc for secondary progress and a
 * darker arc for progress, with the progress number in the middle. Both arcs start at twelve
 * o'clock. The setters clamp their values and trigger a redraw.
 */
package com.zenronix.led.v1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: 底圈, 第二进度和进度圆弧, 中间显示进度数字
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Never below 1, so the sweep-angle division in onDraw cannot divide by zero.
	 */
	private int mMax = 100;
	private int mProgress = 0;
	private int mSecondaryProgress = 0;
	private int mPaintWidth = 10;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		mMax = Math.max(1, max);
		invalidate();
	}

	public void setmPaintWidth(int width) {
		mPaintWidth = width;
		invalidate();
	}

	public void setSecondaryProgress(int progress) {
		// Clamped against the max in force at the time of the call, so set the max first.
		mSecondaryProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaintWidth / 2f;
		// Inset by half the stroke so the stroke stays inside the view bounds.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaintWidth);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x90, 0xCA, 0xF9));
		// The sweep is proportional: with max 200 and value 50 the arc spans 90°, clockwise from
		// -90° (the top).
		canvas.drawArc(mOval, -90, 360f * mSecondaryProgress / mMax, false, mPaint);
		mPaint.setColor(Color.rgb(0x19, 0x76, 0xD2));
		// Drawn after the secondary arc so progress sits on top where the two overlap.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(getHeight() / 4f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The baseline is moved down by a third of the text size so the digits sit near the
		// vertical centre.
		canvas.drawText(String.valueOf(mProgress), getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() / 3, mPaint);
	}
}
