/*
 * Drives the remote-control screens under Robolectric against the Gateway. Each test seeds the
 * Gateway with lights, two groups and sometimes a remote, then calls online() to bring
 * MainActivity up and open SystemSettingActivity, then remoteEntry() to tap the remote entry and
 * capture the screen it starts. online() must run first, because it sets `settings`, which
 * remoteEntry() reads. Bindings are checked twice: in the text of each key row, and in the
 * remote's raw `nodes` and `groups` bytes after the save reaches the Gateway.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.service.DeviceCollector;
import com.zenronix.led.v1.activity.BindDeviceToRemote;
import com.zenronix.led.v1.activity.BindDeviceToRemote1;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.activity.RemoteControlActivity;
import com.zenronix.led.v1.activity.SystemSettingActivity;
import com.zenronix.led.v1.widget.TitleBarView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** R1-R3: the remote from SystemSettingActivity's remote entry, its keys and their bindings. */
public class RemotesTest extends AppTestCase {
	/**
	 * A and B become the two gateway lights in online(). C is only ever written into a remote
	 * slot, so the app has no name for it.
	 */
	private static final byte[] A = { 1, 1, 1, 1, 1, 1, 1, 1 }, B = { 2, 2, 2, 2, 2, 2, 2, 2 }, C = { 3, 3, 3, 3, 3, 3, 3, 3 };
	/**
	 * The remote's own MAC, used both for Gateway.Remote and for RemoteControlBean.setArr.
	 */
	private static final byte[] REMOTE = { 7, 7, 7, 7, 7, 7, 7, 7 };
	private SystemSettingActivity settings;

	/** Lights A and B on the gateway (C is a light the app does not know), two groups; opens the settings. */
	private void online(int type, int group) throws Exception {
		// Set before MainActivity is built, so the app reads this type on its first connect.
		gateway.deviceType = type;
		String[] names = { "Lamp A", "Lamp B" };
		for (int i = 0; i < 2; i++) {
			// Light 0 is A with type "0101" and light 1 is B with type "01FF". B's type comes back
			// in r2 as the slot bytes 0xFF, 0x01.
			Gateway.Node n = new Gateway.Node(i == 0 ? A : B, i == 0 ? "0101" : "01FF");
			n.name = names[i];
			gateway.lights.add(n);
		}
		// Groups get consecutive numbers. With group 32, Kitchen is 32 and Hall is 33. With group
		// 8, Kitchen is 8 and Hall is 9, which is what r3 saves.
		gateway.groups.put(group, "Kitchen");
		gateway.groups.put(group + 1, "Hall");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the collector holds the device and both lights, so the settings screen
		// starts from a fully loaded app.
		waitUntil(() -> DeviceCollector.getInstance().mDeviceBean != null && DeviceCollector.getInstance().mLedList.size() == 2);
		main.findViewById(R.id.main_menu_btn_system_setting).performClick();
		// getNextStartedActivity consumes the intent MainActivity started, so a later check sees
		// only newer starts.
		settings = Robolectric.buildActivity(SystemSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the remote entry and returns the screen it starts (null: none). */
	private Intent remoteEntry() throws Exception {
		// Clears old toasts, so the wait below ends only on a toast from this tap.
		ShadowToast.reset();
		settings.findViewById(R.id.more_btn_setup_remote_control).performClick();
		// the remote is read 1 s after the groups and lights are asked for
		waitUntil(() -> DeviceCollector.getInstance().mTeamList.size() == 2);
		// Advances the paused main looper's clock by that second, so the delayed remote read runs.
		idle(1000);
		// The wait ends on either outcome. Peeking leaves the intent queued, so the next line can
		// still take it. When only a toast appeared, the method returns null.
		waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Moves the main looper's clock forward, running every task posted within the window.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Builds a fresh row with no recycled view, so it reflects the adapter's current data whether
	 * or not the row is on screen.
	 */
	private static View row(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	/**
	 * Reads the text a key row shows for its binding: a light name, a group name, both, or the
	 * unbound text.
	 */
	private static String bound(ListView l, int pos) {
		return ((TextView) row(l, pos).findViewById(R.id.bind_node_or_team)).getText().toString();
	}

	private static void click(ListView l, int pos) {
		l.performItemClick(row(l, pos), pos, 0);
	}

	/** Slot i's 10-byte record: MAC and type low, high (CommonUtil.getLightMacArr). */
	private static void slot(Gateway.Remote r, int i, byte[] mac, int lo, int hi) {
		// Slot i covers bytes 10*i to 10*i+9: eight MAC bytes, then the type's low byte, then its
		// high byte. For example, slot 3 starts at byte 30 and its type bytes sit at 38 and 39.
		System.arraycopy(mac, 0, r.nodes, 10 * i, 8);
		r.nodes[10 * i + 8] = (byte) lo;
		r.nodes[10 * i + 9] = (byte) hi;
	}

	private static byte[] slot(Gateway.Remote r, int i) {
		// Returns a copy, so assertions never alias the remote's live array.
		return Arrays.copyOfRange(r.nodes, 10 * i, 10 * i + 10);
	}

	/** 30 online lights after the gateway's two, so a pick list scrolls; a remote of the type with lamp A (row 0) on key 0. */
	private RemoteControlBean longLightList(String type) throws Exception {
		// With the two gateway lights, the pick list has 32 rows, enough for row 20 to need
		// scrolling.
		online(0x8000, 8);
		for (int i = 0; i < 30; i++) {
			// Only the last MAC byte varies, so all 30 lights are distinct from each other and
			// from A and B.
			LEDLight l = new LEDLight("GW", "Lamp " + i, new byte[] { 5, 5, 5, 5, 5, 5, 5, (byte) i }, "0101");
			l.isOnLine = true;
			DeviceCollector.getInstance().mLedList.add(l);
		}
		RemoteControlBean bean = new RemoteControlBean();
		bean.setArr(REMOTE);
		bean.setType("0105");
		// The device type picks the screen: "0100" goes to BindDeviceToRemote and "0300" to
		// BindDeviceToRemote1.
		bean.setDeviceType(type);
		// Key 0 starts bound to mLedList.get(0), so row 20 is a new pick rather than an existing
		// binding.
		bean.getMapLedlight().put(0, DeviceCollector.getInstance().mLedList.get(0));
		return bean;
	}

	/** Scrolls row 20 to the top and taps it; returns its check box. */
	private static CheckBox tapRow20(ListView l) {
		l.setSelection(20);
		// Lets the list lay out after the jump. The assertion confirms that row 20 really is the
		// first visible row.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, l.getFirstVisiblePosition());
		// The on-screen, recycled view for row 20, unlike row(). The check box tested is the one
		// the user sees.
		View top = l.getChildAt(0);
		l.performItemClick(top, 20, 0);
		return (CheckBox) top.findViewById(R.id.cb_select);
	}

	@Test
	public void aLightPickedInAScrolledListStaysPicked() throws Exception {
		// BindDeviceToRemote takes the bean under "control", while BindDeviceToRemote1 takes it
		// under "remote_control_bean".
		Intent i = new Intent(app, BindDeviceToRemote.class).putExtra("control", longLightList("0100"));
		BindDeviceToRemote pick = Robolectric.buildActivity(BindDeviceToRemote.class, i).setup().get();
		assertTrue(tapRow20((ListView) pick.findViewById(R.id.lv_led)).isChecked());
		pick.findViewById(R.id.save).performClick();
		// The result carries the picked row's position. The -1 default makes a missing extra fail
		// the assertion.
		assertEquals(20, shadowOf(pick).getResultIntent().getIntExtra("index_node", -1));
	}

	@Test
	public void aSingleKeyRemoteShowsTheLightPickedInAScrolledList() throws Exception {
		Intent i = new Intent(app, BindDeviceToRemote1.class).putExtra("remote_control_bean", longLightList("0300"));
		BindDeviceToRemote1 bind = Robolectric.buildActivity(BindDeviceToRemote1.class, i).setup().get();
		assertTrue(tapRow20((ListView) bind.findViewById(R.id.lv_led)).isChecked());
	}

	@Test
	public void r1ReadsTheRemoteAndOpensTheScreenForItsType() throws Exception {
		online(0x8000, 8);
		// No remote is set on the Gateway yet, so no screen starts and only the not-online toast
		// appears.
		assertEquals(null, remoteEntry());
		assertEquals(settings.getString(R.string.remote_control_not_online), ShadowToast.getTextOfLatestToast());

		gateway.remote = new Gateway.Remote(REMOTE, "0100");
		// Slot 0 holds the unknown light C with type bytes low 0xFE and high 0x01. The bean
		// rebuilds them high first as "01FE".
		slot(gateway.remote, 0, C, 0xFE, 0x01);
		Intent i = remoteEntry();
		assertEquals(RemoteControlActivity.class.getName(), i.getComponent().getClassName());
		RemoteControlBean bean = (RemoteControlBean) i.getSerializableExtra("remote_control_bean");
		assertEquals("0100", bean.getDeviceType());
		// a bound light the app does not know keeps the type the remote reports
		assertEquals("01FE", bean.getMapLedlight().get(0).type);
		ListView keys = (ListView) Robolectric.buildActivity(RemoteControlActivity.class, i).setup().get().findViewById(R.id.remote_listview);
		assertEquals(4, keys.getAdapter().getCount());
		// C has no name in the app, so key 0 shows "New light".
		assertEquals("New light", bound(keys, 0));

		// A second tap with another remote type; remoteEntry() repeats the whole read.
		gateway.remote = new Gateway.Remote(REMOTE, "0315");
		assertEquals(BindDeviceToRemote1.class.getName(), remoteEntry().getComponent().getClassName());
	}

	@Test
	public void r2BindsLightsAndGroupsToTheKeysOfA0200Remote() throws Exception {
		online(0x8888, 32);
		// Slot 3 gets lamp A plus group 33 (Hall), while slot 0 keeps the unknown light.
		Gateway.Remote r = gateway.remote = new Gateway.Remote(REMOTE, "0200");
		slot(r, 0, C, 0xFE, 0x01);
		slot(r, 3, A, 0x01, 0x01);
		r.groups[3] = 33;
		Intent i = remoteEntry();
		RemoteControlActivity keys = Robolectric.buildActivity(RemoteControlActivity.class, i).setup().get();
		// Opening the key screen puts the Gateway's remote into programming mode.
		waitUntil(() -> r.programming);
		assertTrue(r.programming);
		ListView lv = (ListView) keys.findViewById(R.id.remote_listview);
		assertEquals("New light", bound(lv, 0));
		assertEquals("未绑定", bound(lv, 1));
		assertEquals("Lamp A， Hall", bound(lv, 3));

		// key 2: light B and group Kitchen, picked in BindDeviceToRemote
		click(lv, 1);
		Intent pickIntent = shadowOf(keys).getNextStartedActivityForResult().intent;
		// The key row's position goes to the picker, so its result lands on key 2 (position 1).
		assertEquals(1, pickIntent.getIntExtra("position", -1));
		BindDeviceToRemote pick = Robolectric.buildActivity(BindDeviceToRemote.class, pickIntent).setup().get();
		TitleBarView tabs = (TitleBarView) pick.findViewById(R.id.title_bar);
		// The picker opens on the light tab. The group list stays hidden until the right title is
		// tapped.
		assertEquals(pick.getString(R.string.led_node), tabs.getTitleLeft().getText().toString());
		ListView leds = (ListView) pick.findViewById(R.id.lv_led), groups = (ListView) pick.findViewById(R.id.lv_group);
		assertEquals(View.VISIBLE, leds.getVisibility());
		assertEquals(View.GONE, groups.getVisibility());
		// Light row 1 is lamp B. Group row 0 below is Kitchen, group 32.
		click(leds, 1);
		tabs.getTitleRight().performClick();
		assertEquals(View.VISIBLE, groups.getVisibility());
		click(groups, 0);
		pick.findViewById(R.id.save).performClick();
		assertTrue(pick.isFinishing());
		// Activities built separately are not linked by Robolectric, so the picker's result is
		// handed to the key screen here. The idle lets the list redraw.
		shadowOf(keys).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lamp B， Kitchen", bound(lv, 1));

		// key 4 cleared from the long-press dialog
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 3), 3, 0);
		// The dialog's negative button is the clear action.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未绑定", bound(lv, 3));

		keys.findViewById(R.id.remote_bind).performClick();
		// Gives the bind send time to leave, then waits for the screen to close on success.
		idle(500);
		waitUntil(() -> keys.isFinishing());
		assertEquals(keys.getString(R.string.remote_bind_success), ShadowToast.getTextOfLatestToast());
		// Slot 0 is untouched, so it keeps C and 0xFE, 0x01. Slot 1 is B with type "01FF" split
		// into low 0xFF and high 1. Slot 3 was cleared to zeros.
		assertArrayEquals(new byte[] { 3, 3, 3, 3, 3, 3, 3, 3, (byte) 0xFE, 1 }, slot(r, 0));
		assertArrayEquals(new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, (byte) 0xFF, 1 }, slot(r, 1));
		assertArrayEquals(new byte[10], slot(r, 3));
		// Only key 2 keeps a group (32, Kitchen). Hall's 33 on key 4 became -1, like the keys that
		// never had a group.
		assertArrayEquals(new byte[] { -1, 32, -1, -1 }, r.groups);
	}

	@Test
	public void r3BindsAGroupToASingleKeyRemoteAndRefusesNothingPicked() throws Exception {
		online(0x8000, 8);
		Gateway.Remote r = gateway.remote = new Gateway.Remote(REMOTE, "0300");
		ActivityController<BindDeviceToRemote1> c = Robolectric.buildActivity(BindDeviceToRemote1.class, remoteEntry()).setup();
		BindDeviceToRemote1 bind = c.get();
		waitUntil(() -> r.programming);
		assertTrue(r.programming);
		// Saving before anything is picked is refused with a toast, and the screen stays open.
		bind.findViewById(R.id.save).performClick();
		assertEquals(bind.getString(R.string.please_select_a_node_or_group), ShadowToast.getTextOfLatestToast());

		ListView leds = (ListView) bind.findViewById(R.id.lv_led), groups = (ListView) bind.findViewById(R.id.lv_group);
		click(leds, 0);
		TitleBarView tabs = (TitleBarView) bind.findViewById(R.id.title_bar);
		tabs.getTitleRight().performClick();
		assertEquals(View.GONE, leds.getVisibility());
		// Group row 1 is Hall, number 9 (8 + 1). The saved groups array shows it.
		click(groups, 1);
		bind.findViewById(R.id.save).performClick();
		idle(500);
		waitUntil(() -> bind.isFinishing());
		assertEquals(bind.getString(R.string.remote_bind_success), ShadowToast.getTextOfLatestToast());
		// the group replaced the light picked before it
		assertArrayEquals(new byte[10], r.nodes);
		assertArrayEquals(new byte[] { 9 }, r.groups);
		// Destroying the screen takes the remote out of programming mode.
		c.destroy();
		waitUntil(() -> !r.programming);
		assertTrue(!r.programming);
	}
}
