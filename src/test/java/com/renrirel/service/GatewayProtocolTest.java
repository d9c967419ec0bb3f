package com.renrirel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.util.Constants;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Gateway;

@RunWith(RobolectricTestRunner.class)
public class GatewayProtocolTest {

	/**
	 * A new gateway for each test; tearDown stops it so it does not keep answering during the next
	 * test.
	 */
	private final Gateway gw = new Gateway();

	/** Records what the app reports to its listeners. */
	static class Result implements OnSearchLEDListListener, OnSearchSocketListListener, OnPasswordErrorListener,
			OnSettingUTCTimeListener {
		/**
		 * Volatile because listener calls may come from another thread while the test thread
		 * polls; it holds the last callback seen.
		 */
		volatile String text;
		public void onSearchLEDListSuccess() { text = "ok"; }
		public void onSearchSocketListSuccess() { text = "ok"; }
		public void onSearchSocketListError(int e) { text = "error " + e; }
		public void onSearchLEDListError(int e) { text = "error " + e; }
		public void onPasswordError() { text = "password"; }
		public void onSettingUTCTime(int e) { text = "time " + e; }
	}

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Points the broadcast address at loopback so discovery reaches the local gateway. commit
		// writes the value before the test continues.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_SERVER_IP, 0).edit()
				.putString(Constants.SP_BROADCAST_IP, "127.0.0.1").commit();
		// DeviceCollector is a singleton shared across tests, so the previous test's gateways are
		// cleared here.
		DeviceCollector.getInstance().mDeviceList.clear();
		DeviceCollector.getInstance().mDeviceBean = null;
	}

	@After
	public void tearDown() {
		gw.stop();
	}

	/** Discovery, joined the way LightListFragment.onReceiveDeviceOnline does it. */
	private DeviceBean join(int type) throws Exception {
		gw.deviceType = type;
		gw.start();
		// The listener removes itself and keeps only the first gateway that answers.
		DeviceCollector.getInstance().setOnDeviceOnlineListener(new OnDeviceOnlineListener() {
			public void onReceiveDeviceOnline(DeviceBean bean) {
				DeviceCollector dc = DeviceCollector.getInstance();
				if (dc.mDeviceBean == null) {
					dc.setOnDeviceOnlineListener(null);
					dc.mDeviceList.add(bean);
					dc.mDeviceBean = bean;
				}
			}
		});
		MessageUtils.getInstance().searchDevice();
		waitFor(() -> DeviceCollector.getInstance().mDeviceBean != null);
		return DeviceCollector.getInstance().mDeviceBean;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times with 20 ms sleeps, about five seconds, running pending main-looper
		// tasks each round so callbacks posted there are delivered. The final assert fails the
		// test on timeout.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private Gateway.Node light(int n, String type, int brightness, int colorTemp, long groups, String name) {
		// The last MAC byte is the light's number, which later asserts use to identify records.
		Gateway.Node l = new Gateway.Node(new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) n }, type);
		l.brightness = brightness;
		l.colorTemp = colorTemp;
		l.groups = groups;
		l.name = name;
		// Light 2 is always offline, so tests can check how offline nodes are reported.
		l.online = n != 2;
		gw.lights.add(l);
		return l;
	}

	private List<LEDLight> searchLights(String expected) throws Exception {
		Result r = new Result();
		MessageUtils.getInstance().sendSearchNodeList(r);
		waitFor(() -> r.text != null);
		assertEquals(expected, r.text);
		// Returns the temporary list that the search fills, not mLedList.
		return DeviceCollector.getInstance().mLedListTemp;
	}

	@Test
	public void searchDeviceFindsTheGatewayAndSetsItsTime() throws Exception {
		DeviceBean bean = join(0x8888);
		assertEquals("127.0.0.1", bean.ip_address);
		assertTrue(bean.is_online);
		assertEquals(0x8888, bean.device_type);
		// Only the first 26 characters of the gateway id are kept as the uuid.
		assertEquals(gw.id.substring(0, 26), bean.uuid);
		assertEquals(bean, DeviceCollector.getInstance().getDeviceForIp("127.0.0.1"));

		Result r = new Result();
		MessageUtils.getInstance().sendDeviceUTCTime(r);
		waitFor(() -> r.text != null);
		assertEquals("time 0", r.text);
		// The gateway's clock must be within a minute of the phone's time in seconds.
		assertTrue(Math.abs(gw.utcTime - new java.util.Date().getTime() / 1000) < 60);
	}

	@Test
	public void lightListOf8000GatewayIsReadPageByPage() throws Exception {
		// Five lights with brightness 100 + n, colour value 70 and group bit 9; the third is of
		// type "01FF".
		for (int i = 1; i <= 5; i++) light(i, i == 3 ? "01FF" : "0101", 100 + i, 70, 1 << 9, "");
		// Index 3 is light 4; an off light is reported with brightness 0.
		gw.lights.get(3).on = false;
		join(0x8000);
		List<LEDLight> list = searchLights("ok");
		assertEquals(5, list.size());
		LEDLight third = list.get(2);
		assertEquals("01FF", third.type);
		assertEquals(103, third.lightValue);
		assertEquals(70, third.colorValue);
		// Group bit 9 appears as the tenth character from the right in a 16-character string.
		assertEquals("0000001000000000", third.teamInfo);
		// Index 1 is light 2, which light() always marks offline.
		assertEquals(false, list.get(1).isOnLine);
		assertEquals(0, list.get(3).lightValue);
		assertEquals(5, list.get(4).mac[7]);
	}

	@Test
	public void lightListOf8888GatewayReadsColourAndBrightnessAfterTheFlags() throws Exception {
		light(1, "01FF", 180, 90, 0x0000000F_0F000000L, "Desk");
		light(2, "01FE", 60, 0, 0, "");
		join(0x8888);
		List<LEDLight> list = searchLights("ok");
		assertEquals(2, list.size());
		assertEquals("Desk", list.get(0).name);
		assertEquals(180, list.get(0).lightValue);
		assertEquals(90, list.get(0).colorValue);
		assertEquals(60, list.get(1).lightValue);
		// A light without a name gets a default one, here "RGB light" for type "01FE".
		assertEquals("RGB light", list.get(1).name);
	}

	@Test
	public void recordsAfterAnIncompleteNamedRecordOf8888GatewayAreReadInPlace() throws Exception {
		// An incomplete record must be skipped without shifting the records that follow it.
		light(1, "0101", 100, 0, 0, "Hall").complete = false;
		light(3, "01FF", 120, 40, 0, "Desk");
		Gateway.Node socket = new Gateway.Node(new byte[] { 9, 9, 9, 9, 9, 9, 9, 1 }, "0201");
		socket.name = "Fan";
		socket.complete = false;
		gw.sockets.add(socket);
		gw.sockets.add(new Gateway.Node(new byte[] { 9, 9, 9, 9, 9, 9, 9, 2 }, "0201"));
		join(0x8888);
		List<LEDLight> list = searchLights("ok");
		// Only light 3 is kept, read with its own MAC and brightness.
		assertEquals(1, list.size());
		assertEquals("Desk", list.get(0).name);
		assertEquals(3, list.get(0).mac[7]);
		assertEquals(120, list.get(0).lightValue);

		Result r = new Result();
		MessageUtils.getInstance().sendSearchSocketList(r);
		waitFor(() -> r.text != null);
		assertEquals(1, DeviceCollector.getInstance().mSocketList.size());
		// The incomplete socket is dropped and the complete second one is kept.
		assertEquals(2, DeviceCollector.getInstance().mSocketList.get(0).mac[7]);
	}

	@Test
	public void anotherPasswordGivesPasswordError() throws Exception {
		// The gateway expects a password other than the one the app sends, so the reply is a
		// password error instead of a list.
		gw.password = "123456";
		join(0x8000);
		searchLights("password");
	}

	@Test
	public void noReplyGivesTimeOutError() throws Exception {
		join(0x8000);
		// Stopped after joining, so the request gets no reply.
		gw.stop();
		Result r = new Result();
		MessageUtils.getInstance().sendSearchNodeList(r);
		for (int i = 0; i < 100 && r.text == null; i++) {
			// idleFor advances the main looper's clock by 500 ms each round, so delayed timeout
			// tasks fire without a real-time wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
		// Error code 1 is what the timeout reports.
		assertEquals("error 1", r.text);
	}
}
