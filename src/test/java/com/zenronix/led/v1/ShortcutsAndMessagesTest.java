/*
 * Tests the shortcut-key screen, the push channel and the stored message list by driving the real
 * activities and service against the local Gateway and PushServer. online() builds MainActivity
 * and waits until the DeviceCollector singleton holds a gateway and its lights. pushRunning()
 * builds on that: it points the push server address at Gateway.HOST, starts P2PManagerService from
 * the intent MainActivity issued, and waits for the push loop's mbRun flag. push() then sends UDP
 * datagrams to that loop, and the assertions read the DeviceCollector and PushMessageDao
 * singletons. Those singletons outlive a test, so stopPush() must shut the loop down before the
 * next test.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.db.PushMessageDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.PushConnMgr;
import com.renrirel.util.Constants;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.activity.ShortcutKeyActivity;
import com.zenronix.led.v1.activity.SystemMessageActivity;
import com.zenronix.led.v1.service.P2PManagerService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import standin.Gateway;
import standin.PushServer;

/** H1 to H4: shortcut keys (all lights, arming), a sensor's push message, the message list. */
public class ShortcutsAndMessagesTest extends AppTestCase {
	/**
	 * Only set by pushRunning() or by tests that rebuild the service; it stays null for tests that
	 * never start it, and stopPush() skips it then.
	 */
	private ServiceController<P2PManagerService> service;

	/**
	 * Destroys the service first, then ends the push loop only if its mbRun flag is still set. It
	 * polls up to 100 times at 20 ms, about 2 s, until the loop reports it has stopped, so the
	 * next test does not inherit a live socket thread.
	 */
	@After
	public void stopPush() throws Exception {
		if (service != null) service.destroy();
		if (!running()) return;
		DeviceCollector.getInstance().mDeviceBean = null; // no restart once the push thread ends
		PushConnMgr.getInstance().stopCommApi();
		for (int i = 0; i < 100 && running(); i++) Thread.sleep(20);
	}

	/**
	 * Reads the private mbRun flag of the PushConnMgr singleton by reflection, because the tests
	 * need to know whether the receive loop is still alive and nothing public exposes that.
	 */
	private static boolean running() throws Exception {
		Field f = PushConnMgr.class.getDeclaredField("mbRun");
		f.setAccessible(true);
		return f.getBoolean(PushConnMgr.getInstance());
	}

	/** The Lights tab finds the gateway and lists its lights. */
	private MainActivity online() throws Exception {
		// Two lights that differ only in the last MAC byte (8 and 9), so tests can tell them apart
		// as gateway.lights index 0 and 1.
		gateway.lights.add(new Gateway.Node(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, "0101"));
		gateway.lights.add(new Gateway.Node(new byte[] { 1, 2, 3, 4, 5, 6, 7, 9 }, "01FE"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both conditions are needed: the gateway bean is set before the light list arrives, and
		// the shortcut tests act on both lights.
		waitUntil(() -> DeviceCollector.getInstance().mDeviceBean != null && !DeviceCollector.getInstance().mLedList.isEmpty());
		return main;
	}

	/** Online, then the service the Lights tab started runs and starts the push channel. */
	private MainActivity pushRunning() throws Exception {
		// Written before MainActivity starts, so the push channel connects to the same host that
		// push() sends its datagrams to.
		app.getSharedPreferences(Constants.SP_SERVER_IP, 0).edit()
				.putString(Constants.SP_PUSH_SERVER_IP1, Gateway.HOST).commit();
		MainActivity main = online();
		Intent started = null;
		// Drains every service intent the Lights tab started and keeps the last one whose "key"
		// extra equals "value". If none matches, started stays null and the service is built with
		// no intent.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			if ("value".equals(s.getStringExtra("key"))) started = s;
		}
		// The arguments are flags 0 and startId 1.
		service = Robolectric.buildService(P2PManagerService.class, started).create().startCommand(0, 1);
		// Returns only once the push loop has set mbRun, so a datagram sent afterwards has a
		// receiver.
		waitUntil(ShortcutsAndMessagesTest::running);
		return main;
	}

	/** A push as the push server sends it: event id, device id, UTC seconds, name, content. */
	private static void push(String deviceId, long utc, String name, String content) throws Exception {
		// Builds a 28-byte header followed by the name and content, each ended by a zero byte.
		// Bytes 4 to 11 hold the first 8 ASCII bytes of deviceId, so an id shorter than 8
		// characters makes arraycopy throw. Bytes 22 to 25 hold utc low byte first: 1700000000 is
		// 0x6553F100 and goes out as 00 F1 53 65. Bytes 26 and 27 hold each text length plus its
		// terminator, so "Door" gives 5.
		byte[] n = name.getBytes(StandardCharsets.UTF_8), c = content.getBytes(StandardCharsets.UTF_8);
		byte[] head = new byte[28];
		head[0] = 0x05;
		head[2] = 0x01;
		System.arraycopy(deviceId.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 8);
		for (int i = 0; i < 4; i++) head[22 + i] = (byte) (utc >> (8 * i));
		head[26] = (byte) (n.length + 1);
		head[27] = (byte) (c.length + 1);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(head);
		o.write(n);
		o.write(0);
		o.write(c);
		o.write(0);
		byte[] d = o.toByteArray();
		// Sent as one datagram from a throwaway socket to PushServer.PORT on Gateway.HOST; UDP
		// gives no delivery report, so callers wait on the app's own state instead.
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(d, d.length, new InetSocketAddress(Gateway.HOST, PushServer.PORT)));
		}
	}

	/** A door push from the current gateway, and the notification it shows. */
	private Notification pushDoorNotified() throws Exception {
		push(knownId(), 1700000000L, "Door", "The door opened");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the one the app posts for a push; the wait covers the receive
		// thread storing the push and then notifying.
		waitUntil(() -> shadowOf(nm).getNotification(1) != null);
		return shadowOf(nm).getNotification(1);
	}

	private static String knownId() {
		// Takes the first 8 characters of the current gateway's uuid, which is exactly what push()
		// copies into the header's device field. It needs mDeviceBean to be set, so it only works
		// after online().
		return DeviceCollector.getInstance().mDeviceBean.uuid.substring(0, 8);
	}

	/**
	 * Clicks the menu entry, then builds the activity from the intent that the click queued. If
	 * the click started nothing, the intent is null.
	 */
	private static <T extends Activity> T open(Activity from, int menuEntry, Class<T> type) {
		from.findViewById(menuEntry).performClick();
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Renders row i afresh with no convertView and reads one TextView from it, so it shows what
	 * the adapter holds now, not a recycled view.
	 */
	private static String row(ListView list, int i, int view) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(view)).getText().toString();
	}

	/**
	 * The delete action sits on the negative button of the latest alert. Idling the main looper
	 * afterwards runs the list update that the click posts, before the caller asserts on counts.
	 */
	private static void confirmDelete() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void allLightsOffAndOn() throws Exception {
		// Both lights must be on the gateway's list before the shortcut screen opens, or the
		// all-off command would reach fewer lights.
		MainActivity main = online();
		ShortcutKeyActivity keys = open(main, R.id.main_menu_btn_shortcut_key, ShortcutKeyActivity.class);
		keys.findViewById(R.id.shortcut_key_ibtn_close).performClick();
		// The commands travel to the gateway asynchronously, so the test waits for the gateway's
		// own on flags rather than any UI state.
		waitUntil(() -> !gateway.lights.get(0).on && !gateway.lights.get(1).on);
		assertFalse(gateway.lights.get(0).on || gateway.lights.get(1).on);
		keys.findViewById(R.id.shortcut_key_ibtn_open).performClick();
		waitUntil(() -> gateway.lights.get(0).on && gateway.lights.get(1).on);
		assertTrue(gateway.lights.get(0).on && gateway.lights.get(1).on);
	}

	@Test
	public void armingStatusShownThenDisarmAndArm() throws Exception {
		// The gateway starts armed, so the first status the screen fetches must read as armed.
		gateway.armed = true;
		MainActivity main = online();
		ShortcutKeyActivity keys = open(main, R.id.main_menu_btn_shortcut_key, ShortcutKeyActivity.class);
		TextView status = (TextView) keys.findViewById(R.id.shortcut_key_tv_arming_status);
		// Both expected labels fill the same status format string, one with the armed word and one
		// with the disarmed word, so the assertions compare the full sentences.
		String armed = keys.getString(R.string.shortcut_key_arming_status, keys.getString(R.string.shortcut_key_already_arming));
		String disarmed = keys.getString(R.string.shortcut_key_arming_status, keys.getString(R.string.shortcut_key_already_disarming));
		// The status label stays hidden until the gateway's reply arrives, so the wait is on
		// visibility.
		waitUntil(() -> status.getVisibility() == View.VISIBLE);
		assertEquals(armed, status.getText().toString());
		keys.findViewById(R.id.shortcut_key_ibtn_disarming).performClick();
		waitUntil(() -> status.getText().toString().equals(disarmed));
		assertEquals(disarmed, status.getText().toString());
		// Checks that the button changes the gateway itself, not just the label.
		assertFalse(gateway.armed);
		keys.findViewById(R.id.shortcut_key_ibtn_arming).performClick();
		waitUntil(() -> status.getText().toString().equals(armed));
		assertTrue(gateway.armed);
	}

	@Test
	public void pushIsStoredNotifiedAndOpensTheMessages() throws Exception {
		pushRunning();
		Notification n = pushDoorNotified();
		assertEquals("Door", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("The door opened", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The DAO's first entry shows the push was stored as well as shown.
		assertEquals("Door", PushMessageDao.getInstance().queryList().getFirst().sensorName);

		// The tap target is the intent saved in the notification's PendingIntent. It opens
		// MainActivity, which must immediately forward to SystemMessageActivity during setup.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SystemMessageActivity.class.getName(), next.getComponent().getClassName());
		SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class, next).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		// A single push gives exactly one row, so the list holds no duplicate for the notified
		// message.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("The door opened", row(list, 0, R.id.tv_push_content));
	}

	@Test
	public void pushFromAnUnknownDeviceIsDropped() throws Exception {
		pushRunning();
		// The unknown id is sent first; once the known one is seen, the extra 100 ms gives any
		// wrongly kept packet time to land before the counts are checked.
		push("UNKNOWN1", 1700000000L, "Stranger", "not ours");
		push(knownId(), 1700000060L, "Door", "The door opened");
		waitUntil(() -> !DeviceCollector.getInstance().mPushMessageList.isEmpty());
		Thread.sleep(100);
		assertEquals(1, DeviceCollector.getInstance().mPushMessageList.size());
		assertEquals(1, PushMessageDao.getInstance().queryList().size());
		assertEquals("Door", DeviceCollector.getInstance().mPushMessageList.getFirst().sensorName);
	}

	@Test
	public void messageListNewestFirstDeleteOneThenAll() throws Exception {
		MainActivity main = pushRunning();
		push(knownId(), 1700000000L, "Door", "The door opened");
		// Waiting for the first push to land before sending the second fixes their arrival order,
		// so ordering below comes from the timestamps and not from the network.
		waitUntil(() -> DeviceCollector.getInstance().mPushMessageList.size() == 1);
		push(knownId(), 1700000600L, "Hall", "Motion in the hall");
		waitUntil(() -> DeviceCollector.getInstance().mPushMessageList.size() == 2);
		// Hall carries a timestamp 600 s later, and the DAO lists it first, so the store is newest
		// first.
		assertEquals("Hall", PushMessageDao.getInstance().queryList().getFirst().sensorName);

		SystemMessageActivity messages = open(main, R.id.main_menu_btn_system_message, SystemMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lv_message);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Hall", row(list, 0, R.id.tv_sensor_name));
		assertEquals("Door", row(list, 1, R.id.tv_sensor_name));

		// Long-presses row 0 (Hall) through the list's own listener, which opens the delete
		// confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		confirmDelete();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Door", row(list, 0, R.id.tv_sensor_name));
		// After the single delete, Door must be the only stored message, in the list and in the
		// DAO alike.
		assertEquals("Door", PushMessageDao.getInstance().queryList().getFirst().sensorName);
		assertEquals(1, PushMessageDao.getInstance().queryList().size());

		// The clear button asks for the same confirmation and then empties both the list and the
		// store.
		messages.findViewById(R.id.message_clear).performClick();
		confirmDelete();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(PushMessageDao.getInstance().queryList().isEmpty());
	}

	@Test
	public void pushWakesTheScreenForAWhileOnly() throws Exception {
		pushRunning();
		pushDoorNotified();
		// Advances the main looper clock by one minute; the wake lock taken for the push must have
		// been released within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pushWhileTheServiceIsGoneIsStored() throws Exception {
		pushRunning();
		// the service stops (and asks to be started again) while the push channel still runs
		service.destroy();
		// Cleared so stopPush() does not destroy the same service a second time.
		service = null;
		push(knownId(), 1700000000L, "Door", "The door opened");
		// Reception relies only on the push loop, which kept running after the service was
		// destroyed.
		waitFor(() -> !DeviceCollector.getInstance().mPushMessageList.isEmpty());
		assertEquals("Door", PushMessageDao.getInstance().queryList().getFirst().sensorName);
	}

	@Test
	public void destroyedServiceLeavesNoReceiver() throws Exception {
		// Builds a fresh service, creates it and destroys it at once. Any receiver still
		// registered whose class is nested in P2PManagerService fails the check.
		Robolectric.buildService(P2PManagerService.class).create().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			assertNotEquals(P2PManagerService.class, w.getBroadcastReceiver().getClass().getEnclosingClass());
	}

	@Test
	public void stickyRestartStillNotifies() throws Exception {
		pushRunning();
		service.destroy();
		// the system restarts the sticky service with no intent
		service = Robolectric.buildService(P2PManagerService.class).create();
		// Called with a null intent and startId 2, as on a sticky restart. The later notification
		// proves the service copes with having no intent.
		service.get().onStartCommand(null, 0, 2);
		assertEquals("Door", pushDoorNotified().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
