/*
 * Contract for activities hosting a SlidingMenu: set the view shown behind the content, reach the
 * menu, and switch between content, primary menu and secondary menu.
 */
package com.zenronix.led.v1.activity.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

import com.zenronix.led.v1.widget.SlidingMenu;

public interface SlidingActivityBase {
    void setBehindContentView(int layoutResID);

    void setBehindContentView(View view);

    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    SlidingMenu getSlidingMenu();

    void toggle();

    void showContent();

    void showMenu();

    void showSecondaryMenu();

    void setSlidingActionBarEnabled(boolean enabled);
}
