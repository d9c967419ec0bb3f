/*
 * Drives the Lights tab and the light screens in Robolectric against an in-process Gateway, whose
 * light list lights() seeds before each test starts any screen. openList() builds MainActivity and
 * waits until the list shows a header row plus one row per gateway light. row() then maps a
 * gateway light to its list position, and open() taps that row and builds whichever screen the tap
 * started. Tests check both the views and the gateway's Node fields, polling with waitUntil
 * because replies come from background work. The gateway, app and waitUntil members come from
 * AppTestCase.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrirel.bean.LEDLight;
import com.renrirel.db.DeviceDao;
import com.renrirel.db.LedLightDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnControlNodeListener;
import com.renrirel.util.CommonUtil;
import com.zenronix.led.v1.activity.LightLedLampActivity;
import com.zenronix.led.v1.activity.LightLedPickColorActivity;
import com.zenronix.led.v1.activity.LightLedSettingActivity;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.utils.ConnectionUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** L1-L6: the Lights tab and the light screens against the gateway stand-in. */
public class LightsTest extends AppTestCase {
	/**
	 * One type code per light, by index. The tests open 01FF as the lamp screen with its colour
	 * bar shown and 01FE as the colour picker. Index 4 repeats index 0's type so that an offline
	 * light of that type exists.
	 */
	private static final String[] TYPES = { "0101", "01FF", "01FE", "0100", "0101" };
	private MainActivity main;
	private ListView list;

	@Before
	public void lights() {
		// Seeds five lights whose MACs end in 10 to 14; this runs before every test, so each test
		// starts from the same five.
		for (int i = 0; i < TYPES.length; i++) gateway.lights.add(new Gateway.Node(mac(i), TYPES[i]));
		// Light 4 is the only offline light, which the offline, join and control tests rely on.
		gateway.lights.get(4).online = false;
	}

	/**
	 * MACs differ only in the last byte, 10 + i, so a mac(i) rebuilt later equals the one handed
	 * to the gateway and Arrays.equals finds it.
	 */
	private static byte[] mac(int i) {
		return new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) (10 + i) };
	}

	private void openList() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.light_listview);
		// Header plus lights: five seeded lights give 6 rows.
		waitUntil(() -> list.getAdapter().getCount() == 1 + gateway.lights.size());
	}

	/** The list position (header at 0) of stand-in light i. */
	private int row(int i) {
		// mLedList holds the lights without the header, so index p shows at list position p + 1; a
		// light at index 2 is row 3. The app's order is not the seeding order, hence the search by
		// MAC.
		for (int p = 0; p < DeviceCollector.getInstance().mLedList.size(); p++)
			if (Arrays.equals(DeviceCollector.getInstance().mLedList.get(p).mac, mac(i))) return p + 1;
		throw new AssertionError("light " + i + " not listed");
	}

	private String rowText(int position, int id) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so it
		// works for rows off screen too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Taps light i's row and starts the screen it opens, as the program does. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int i) throws Exception {
		// Taps the row, then builds the started activity from the intent's class name, so the
		// caller gets the lamp or picker screen as the light's type decides. The unchecked cast
		// relies on the caller expecting that type.
		int p = row(i);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		Intent next = shadowOf(main).getNextStartedActivity();
		T screen = (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		// Returns only after the dialog the screen opened with has closed, so the test acts on a
		// screen that has finished loading.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	/**
	 * Plays the end of a user's drag on a seek bar: setProgress alone doesn't end a drag, so the
	 * activity, which is the bar's listener, gets onStopTrackingTouch directly.
	 */
	private void release(Activity screen, int id, int value) {
		SeekBar bar = (SeekBar) screen.findViewById(id);
		bar.setProgress(value);
		((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(bar);
		// Lets main-looper work posted up to 300 ms after the release run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void listFindsSavesAndRefreshes() throws Exception {
		openList();
		TextView title = (TextView) main.findViewById(R.id.tv_title);
		// The offline light counts toward the title as well: five lights, count 5.
		assertEquals(main.getString(R.string.main_tab_light_count, 5), title.getText().toString());
		assertEquals(main.getString(R.string.device_online), rowText(row(0), R.id.light_tv_isonline));
		assertEquals(main.getString(R.string.device_offline), rowText(row(4), R.id.light_tv_isonline));
		// Exactly one gateway record is saved after the first search.
		assertEquals(1, DeviceDao.getInstance().queryDeviceList().size());

		gateway.lights.add(new Gateway.Node(mac(5), "0101"));
		long t = SystemClock.uptimeMillis();
		// A downward drag from y 10 to y 200 makes the list search again; the sixth light added
		// just before must then appear, giving 7 rows and a count of 6.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
		waitUntil(() -> list.getAdapter().getCount() == 7);
		assertEquals(main.getString(R.string.main_tab_light_count, 6), title.getText().toString());
	}

	@Test
	public void lampSwitchesDimsTunesAndRefreshes() throws Exception {
		openList();
		Gateway.Node node = gateway.lights.get(1);
		LightLedLampActivity lamp = open(1);
		// Light 1 (01FF) shows the seekbar_color row.
		assertEquals(View.VISIBLE, lamp.findViewById(R.id.seekbar_color).getVisibility());
		SeekBar shine = (SeekBar) lamp.findViewById(R.id.light_shine);
		// The screen starts at the brightness the gateway reported, 200 here.
		assertEquals(200, shine.getProgress());

		// Switching off sets brightness to 0 on both the bar and the node; switching on brings the
		// bar back to 200.
		lamp.findViewById(R.id.btn_switch_light).performClick();
		waitUntil(() -> shine.getProgress() == 0);
		assertEquals(0, node.brightness);
		lamp.findViewById(R.id.btn_switch_light).performClick();
		waitUntil(() -> shine.getProgress() == 200);

		release(lamp, R.id.light_shine, 120);
		waitUntil(() -> node.brightness == 120);
		release(lamp, R.id.light_Temperature, 90);
		waitUntil(() -> node.colorTemp == 90);

		// The node is changed directly, with no command from the app, so only the refresh button
		// can bring 40 onto the bar.
		node.brightness = 40;
		lamp.findViewById(R.id.btn_refresh).performClick();
		waitUntil(() -> shine.getProgress() == 40);

		// the variants: brightness only (0101), switch only (other types)
		assertEquals(View.GONE, open(0).findViewById(R.id.seekbar_color).getVisibility());
		// Light 0 (0101) hides the colour row; light 3 (0100) hides even the brightness row yet
		// still switches off through the gateway.
		Activity plain = open(3);
		assertEquals(View.GONE, plain.findViewById(R.id.seekbar_light).getVisibility());
		plain.findViewById(R.id.btn_switch_light).performClick();
		waitUntil(() -> !gateway.lights.get(3).on);
	}

	@Test
	public void rgbLightTakesColourBrightnessAndSwitch() throws Exception {
		openList();
		Gateway.Node node = gateway.lights.get(2);
		LightLedPickColorActivity pick = open(2);
		View wheel = pick.findViewById(R.id.view_color_picker);
		// Touches are placed by the wheel's own size, so it must be laid out; the cx > 0 check
		// fails early if it is not.
		float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
		assertTrue(cx > 0);
		long t = SystemClock.uptimeMillis();
		// straight below the centre, half way out: hue 90, saturation 0.5
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy + Math.min(cx, cy) / 2, 0));
		// Waits for the node's hue to leave 0 as the sign that the colour command has arrived.
		waitUntil(() -> node.hue != 0);
		assertEquals(90 * 255 / 360, node.hue);
		assertEquals(127, node.sat);

		release(pick, R.id.seekbar_light_shine, 150);
		waitUntil(() -> node.brightness == 150);
		SeekBar shine = (SeekBar) pick.findViewById(R.id.seekbar_light_shine);
		// Switching the picker's light off zeroes both the picker's brightness bar and the node,
		// as on the lamp screen.
		pick.findViewById(R.id.btn_switch_light).performClick();
		waitUntil(() -> shine.getProgress() == 0);
		assertEquals(0, node.brightness);

		node.brightness = 77;
		pick.findViewById(R.id.btn_refresh).performClick();
		waitUntil(() -> shine.getProgress() == 77);
	}

	@Test
	public void colourReplyKeepsItsHue() throws Exception {
		openList();
		final int[] got = { 0 };
		// row(2) - 1 turns the list position back into the mLedList index. The reply's value
		// reaches the test only through the success callback.
		MessageUtils.getInstance().sendLEDLightOrColor(3, DeviceCollector.getInstance().mLedList.get(row(2) - 1),
				Color.HSVToColor(new float[] { 180, 1, 1 }), true, new OnControlNodeListener() {
					public void onControlNodeSuccess(int type, int serial, int value) {
						got[0] = value;
					}

					public void onControlNodeError(int error, int type, int serial, int value) {
					}
				});
		// got[0] stays 0 until onControlNodeSuccess runs, so 0 marks "no reply yet".
		waitUntil(() -> got[0] != 0);
		float[] hsv = new float[3];
		Color.colorToHSV(got[0], hsv);
		// The tolerance allows one step of a 0 to 255 hue: 180 * 255 / 360 = 127.5, and 127 steps
		// back is about 179.3 degrees, within 1.5 of 180.
		assertEquals(180, hsv[0], 1.5);
	}

	@Test
	public void renameAfterBlinkRefusesEmptyName() throws Exception {
		openList();
		int p = row(0);
		// The row's setting button first makes light 0 blink for 5 seconds on the gateway and then
		// starts the setting screen, whose intent is read next.
		list.getAdapter().getView(p, null, list).findViewById(R.id.light_btn_setting).performClick();
		waitUntil(() -> gateway.lights.get(0).blinkSeconds == 5);
		Intent next = shadowOf(main).getNextStartedActivity();
		LightLedSettingActivity setting = Robolectric.buildActivity(LightLedSettingActivity.class, next).setup().get();
		EditText name = (EditText) setting.findViewById(R.id.light_setting_et_name);
		// A name of spaces only counts as empty: confirming is refused with a toast and the screen
		// stays open.
		name.setText("  ");
		setting.findViewById(R.id.light_setting_btn_confirm).performClick();
		assertEquals(setting.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());

		name.setText("Hall");
		setting.findViewById(R.id.light_setting_btn_confirm).performClick();
		// A valid name finishes the screen with RESULT_OK and is checked in three places: the
		// gateway node, the list row and the LedLightDao record keyed by the MAC's string form.
		waitUntil(setting::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertEquals("Hall", gateway.lights.get(0).name);
		assertEquals("Hall", rowText(p, R.id.light_tv_name));
		assertEquals("Hall", LedLightDao.getInstance().queyLedlight(CommonUtil.byteArr2String(mac(0))).name);
	}

	@Test
	public void deleteFromLongPress() throws Exception {
		openList();
		// The long-press listener is called directly, with position and id both the row; in the
		// dialog it opens, the negative button is the one that deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(0), row(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Deletion removes the light on the gateway, leaving 4, lowers the title count and drops
		// the saved record.
		waitUntil(() -> gateway.lights.size() == 4);
		assertEquals(main.getString(R.string.main_tab_light_count, 4),
				((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		assertNull(LedLightDao.getInstance().queyLedlight(CommonUtil.byteArr2String(mac(0))));
	}

	@Test
	public void joinedNodeShowsOnlineAndToasts() throws Exception {
		openList();
		// Keeps the LEDLight instance itself, so the wait sees the flag flip on the very object
		// the list shows.
		LEDLight off = DeviceCollector.getInstance().mLedList.get(row(4) - 1);
		assertFalse(off.isOnLine);
		// announce reports mac(4) as joined; the app must mark it online, redraw its row and toast
		// new_node_joined filled with new_light.
		gateway.announce(mac(4), 0xF0F0, "0101");
		waitUntil(() -> off.isOnLine);
		assertEquals(main.getString(R.string.device_online), rowText(row(4), R.id.light_tv_isonline));
		assertEquals(String.format(main.getString(R.string.new_node_joined), main.getString(R.string.new_light)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinNoticeAfterAnEmptyOneStillArrives() throws Exception {
		openList();
		LEDLight off = DeviceCollector.getInstance().mLedList.get(row(4) - 1);
		// a join notice with its header only: nothing to decrypt
		byte[] empty = { 'I', 'o', 'T', 0, 0x10, 0, 0, (byte) 0x80, 0, 0, 0 };
		// Bound to a free port (0) on the gateway host, it sends the header-only notice to port
		// 7799 there before the real announce. The test passes only if the later full notice is
		// still handled.
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(Gateway.HOST, 0))) {
			s.send(new DatagramPacket(empty, empty.length, new InetSocketAddress(Gateway.HOST, 7799)));
		}
		gateway.announce(mac(4), 0xF0F0, "0101");
		waitUntil(() -> off.isOnLine);
		assertTrue(off.isOnLine);
	}

	@Test
	public void offlineLightRefusesControl() throws Exception {
		openList();
		int p = row(4);
		// Tapping an offline row must start no screen, so getNextStartedActivity is null, and only
		// toast light_not_online.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.light_not_online), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlTimeOutShowsItsError() throws Exception {
		openList();
		LightLedLampActivity lamp = open(0);
		// With the gateway stopped, no command is answered. ConnectionUtils.debug is static, so
		// the finally block resets it for the tests that follow.
		gateway.stop();
		ConnectionUtils.debug = true;
		try {
			lamp.findViewById(R.id.btn_switch_light).performClick();
			// The wait dialog opens at once on the tap.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// resends go out from a background task: let the clock and the tasks run by turns
			waitUntil(() -> {
				// Each poll moves the main looper 250 ms, so timed resends come due; the first
				// toast ends the wait.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				return ShadowToast.getTextOfLatestToast() != null;
			});
			// Once resends run out, the app toasts an error ending in the suffix checked here and
			// closes the dialog.
			assertTrue(ShadowToast.getTextOfLatestToast().endsWith("无响应"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ConnectionUtils.debug = false;
		}
	}

	@Test
	public void leavingWithinTheSearchTimeOut() throws Exception {
		// With discovery unanswered, the search is still running at 600 ms when the screen is torn
		// down.
		gateway.answersDiscovery = false;
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// pause, stop and destroy run the whole teardown in order. The test has no assertion and
		// passes only if running the clock 9 s afterward throws nothing.
		screen.pause().stop().destroy();
		// the search's 8 s time-out must not reach the destroyed list
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
	}
}
