/*
 * Draws a hue wheel with the picked color as a small disk in its centre. Each touch point becomes
 * a fully bright HSV color: the angle around the centre picks the hue and the distance from it the
 * saturation. Every touch event updates and redraws that color, and listeners hear about moves and
 * the final lift.
 */
package com.zenronix.led.v1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色盘: 角度为色相, 到圆心的距离为饱和度; 触摸移动时回调 onColorChange, 抬起时回调 onColorChangeOver
 */
public class ColorPickView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Seven stops spaced evenly around the sweep put red at 0°, yellow at 60° and so on, matching
	 * HSV hue so the wheel and colorAt agree. Red repeats at the end to close the circle.
	 */
	private final int[] mHues = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };
	private OnColorChangedListener mListener;
	private int mColor = Color.WHITE;

	public interface OnColorChangedListener {
		void onColorChange(int color);

		void onColorChangeOver(int color);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		Shader shader = new SweepGradient(cx, cy, mHues, null);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, Math.min(cx, cy), mPaint);
		mPaint.setShader(null);
		mPaint.setColor(mColor);
		// The centre disk is a quarter of the wheel radius and shows the last picked color.
		canvas.drawCircle(cx, cy, Math.min(cx, cy) / 4, mPaint);
	}

	/** 触点对应的颜色 */
	private int colorAt(float x, float y) {
		float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
		// Kept at least 1 so a view of zero size does not divide by zero.
		float radius = Math.max(1, Math.min(getWidth(), getHeight()) / 2f);
		// Screen y grows downward, so angles run clockwise like the sweep gradient. A point
		// straight right of centre is hue 0 (red), and one straight below is 90°.
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (hue < 0) {
			hue += 360;
		}
		// Clamped to 1, so a touch outside the wheel gives full saturation at that hue, while the
		// exact centre gives white.
		float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
		return Color.HSVToColor(new float[] { hue, saturation, 1f });
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mColor = colorAt(event.getX(), event.getY());
		invalidate();
		if (mListener != null) {
			// ACTION_DOWN updates the color but calls neither listener method.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mListener.onColorChangeOver(mColor);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mListener.onColorChange(mColor);
			}
		}
		// Always consumes the event, so the rest of the gesture keeps coming to this view.
		return true;
	}
}
