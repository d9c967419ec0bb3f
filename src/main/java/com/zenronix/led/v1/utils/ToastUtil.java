/*
 * Shows toasts from a string or a string resource, mapping a duration argument onto the platform's
 * two toast lengths.
 */
package com.zenronix.led.v1.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具: 第三个参数为显示时长(0/Toast.LENGTH_SHORT, 1/Toast.LENGTH_LONG, 或毫秒数)
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		showToast(context, msg, 0);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), 0);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(Context context, String msg, int duration) {
		// Toast.LENGTH_LONG (1) or any value over 2000 gives the long toast; 0, 1500 and 2000 give
		// the short one.
		int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		// Uses the application context so the toast holds no reference to the calling activity.
		Toast.makeText(context.getApplicationContext(), msg, length).show();
	}
}
