/*
 * Runs the app against a gateway that is first reached on the LAN and then, with discovery
 * unanswered, only through the P2P relay. onlineThroughRelay() builds that state in each test: a
 * first MainActivity finds and saves the gateway, then the collector is cleared, the server
 * address is saved in preferences and LoadActivity launches the app again. The tests then switch a
 * light and receive join notices over the relay. stopRelay() ends the P2P thread after each test,
 * so the next test starts without it.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.bean.LEDLight;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.P2PConnMgr;
import com.renrirel.util.Constants;
import com.zenronix.led.v1.activity.LightLedLampActivity;
import com.zenronix.led.v1.activity.LoadActivity;
import com.zenronix.led.v1.activity.MainActivity;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** W8: a saved gateway that does not answer on the LAN is reached through the P2P relay stand-in. */
public class RelayTest extends AppTestCase {
	private MainActivity main;
	private ListView list;

	@After
	public void stopRelay() throws Exception {
		DeviceCollector.getInstance().mDeviceBean = null; // no restart once the P2P thread ends
		// destory() asks the P2P manager to stop; its private mbRun flag is then polled up to 100
		// times at 20 ms, about 2 s, so the thread has ended before the next test.
		P2PConnMgr.getInstance().destory();
		Field run = P2PConnMgr.class.getDeclaredField("mbRun");
		run.setAccessible(true);
		for (int i = 0; i < 100 && run.getBoolean(P2PConnMgr.getInstance()); i++) Thread.sleep(20);
	}

	private static byte[] mac(int i) {
		// Last bytes 20 + i keep these MACs apart from LightsTest's 10 + i.
		return new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) (20 + i) };
	}

	private static LEDLight listed(int i) {
		for (LEDLight l : DeviceCollector.getInstance().mLedList) if (Arrays.equals(l.mac, mac(i))) return l;
		throw new AssertionError("light " + i + " not listed");
	}

	/**
	 * The gateway is found and saved on the LAN; then the app starts again away from it (discovery
	 * unanswered, the relay set) and lists its lights, one of them new, through the relay.
	 */
	private void onlineThroughRelay() throws Exception {
		// A single 0100 light is seen on the LAN first.
		gateway.lights.add(new Gateway.Node(mac(0), "0100"));
		Robolectric.buildActivity(MainActivity.class).setup();
		DeviceCollector collector = DeviceCollector.getInstance();
		// The first launch is done once a gateway record exists and at least one light is listed.
		waitUntil(() -> collector.mDeviceBean != null && !collector.mLedList.isEmpty());

		// Clearing the collector forgets the LAN session. The second light is added offline, so it
		// is listed only after the relay start.
		collector.mDeviceBean = null;
		collector.mDeviceList.clear();
		collector.mLedList.clear();
		gateway.answersDiscovery = false;
		Gateway.Node away = new Gateway.Node(mac(1), "0101");
		away.online = false;
		gateway.lights.add(away);
		// Saving Gateway.HOST under SP_SERVER_IP1 gives the second start a saved gateway to try.
		app.getSharedPreferences(Constants.SP_SERVER_IP, 0).edit().putString(Constants.SP_SERVER_IP1, Gateway.HOST).commit();

		LoadActivity load = Robolectric.buildActivity(LoadActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// After 600 ms LoadActivity has started MainActivity, and that intent builds the next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(load).getNextStartedActivity()).setup().get();
		list = (ListView) main.findViewById(R.id.light_listview);
		// 3 rows: the header plus two lights. is_sendUDP being false on the saved device shows the
		// listing came over the relay.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertFalse(collector.mDeviceBean.is_sendUDP);
	}

	@Test
	public void listAndSwitchALightThroughTheRelay() throws Exception {
		onlineThroughRelay();
		assertEquals(main.getString(R.string.main_tab_light_count, 2),
				((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		// 1 + index turns the mLedList index into the list position past the header.
		int p = 1 + DeviceCollector.getInstance().mLedList.indexOf(listed(0));
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		Intent next = shadowOf(main).getNextStartedActivity();
		LightLedLampActivity lamp = Robolectric.buildActivity(LightLedLampActivity.class, next).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The switch command must reach the gateway over the relay and turn light 0 off.
		lamp.findViewById(R.id.btn_switch_light).performClick();
		waitUntil(() -> !gateway.lights.get(0).on);
		assertFalse(gateway.lights.get(0).on);
	}

	@Test
	public void joinNoticeArrivesThroughTheRelay() throws Exception {
		onlineThroughRelay();
		LEDLight away = listed(1);
		assertFalse(away.isOnLine);
		// mac(1) was added offline, so this announce over the relay must flip it online and toast
		// new_node_joined.
		gateway.announce(mac(1), 0xF0F0, "0101");
		waitUntil(() -> away.isOnLine);
		assertTrue(away.isOnLine);
		assertEquals(String.format(main.getString(R.string.new_node_joined), main.getString(R.string.new_light)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinNoticeAfterAnEmptyOneArrivesThroughTheRelay() throws Exception {
		onlineThroughRelay();
		LEDLight away = listed(1);
		// a join notice with its header only (nothing to decrypt), to the relay channel the gateway answers
		byte[] empty = { 'I', 'o', 'T', 0, 0x10, 0, 0, (byte) 0x80, 0, 0, 0 };
		// peer is private in Gateway and read by reflection; sending there puts the empty notice
		// on the same channel as the announce that follows.
		Field peer = Gateway.class.getDeclaredField("peer");
		peer.setAccessible(true);
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(Gateway.HOST, 0))) {
			s.send(new DatagramPacket(empty, empty.length, (SocketAddress) peer.get(gateway)));
		}
		gateway.announce(mac(1), 0xF0F0, "0101");
		waitUntil(() -> away.isOnLine);
		assertTrue(away.isOnLine);
	}
}
