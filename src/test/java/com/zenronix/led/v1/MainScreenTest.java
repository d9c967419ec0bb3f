/*
 * Checks MainActivity's tab bar and side menu in Robolectric: each tab button must leave exactly
 * its own fragment visible, and each side-menu entry must start its screen. Fragment changes run
 * through the main looper, so every tab click is followed by idle() before shown() reads the
 * fragment manager.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenronix.led.v1.activity.GroupFragment;
import com.zenronix.led.v1.activity.LightListFragment;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.activity.SceneFragment1;
import com.zenronix.led.v1.activity.SensorListActivity;
import com.zenronix.led.v1.activity.ShortcutKeyActivity;
import com.zenronix.led.v1.activity.SocketListActivity;
import com.zenronix.led.v1.activity.SystemMessageActivity;
import com.zenronix.led.v1.activity.SystemSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** S2: the tabs switch; the side menu toggles and its entries open their screens. */
public class MainScreenTest extends AppTestCase {

	/**
	 * Returns the one fragment that is not hidden, or null if all are. A second visible fragment
	 * fails the test, because tabs must switch by hiding and showing.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertTrue("one tab at a time", visible == null);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void tabsSwitch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof LightListFragment);
		// Visits group, then scene, then back to light, which must show the first fragment type
		// again.
		main.findViewById(R.id.main_rb_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof GroupFragment);
		main.findViewById(R.id.main_rb_scene).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof SceneFragment1);
		main.findViewById(R.id.main_rb_light).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof LightListFragment);
	}

	@Test
	public void sideMenuTogglesAndOpensScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View menuButton = main.findViewById(R.id.main_menu_open);
		// Opening the menu makes its button INVISIBLE; tapping the smart light entry closes the
		// menu and shows the button again.
		menuButton.performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals(View.INVISIBLE, menuButton.getVisibility());
		main.findViewById(R.id.main_menu_btn_smart_light).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(View.VISIBLE, menuButton.getVisibility());

		// entries and screens pair by index, so both arrays must keep the same length and order.
		// getNextStartedActivity removes each intent it returns, so every pass sees only the
		// screen its own click started.
		int[] entries = { R.id.main_menu_btn_smart_socket, R.id.main_menu_btn_sensor,
				R.id.main_menu_btn_system_setting, R.id.main_menu_btn_shortcut_key, R.id.main_menu_btn_system_message };
		Class<?>[] screens = { SocketListActivity.class, SensorListActivity.class, SystemSettingActivity.class,
				ShortcutKeyActivity.class, SystemMessageActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
