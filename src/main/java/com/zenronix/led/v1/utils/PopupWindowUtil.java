/*
 * Applies a common setup to popup windows, and dismisses a popup only when it is showing.
 */
package com.zenronix.led.v1.utils;

import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

/**
 * 弹出窗口工具
 */
public class PopupWindowUtil {

	public static void initPopup(PopupWindow popupWindow, Drawable background) {
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setOutsideTouchable(false);
		// Focusable, so the popup receives key events such as back while it is shown.
		popupWindow.setFocusable(true);
	}

	public static void disPopup(PopupWindow popupWindow) {
		// Null-safe, and does nothing for a popup that is already hidden.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
