/*
 * Drives the gateway and product screens through Robolectric against a local Gateway that answers
 * over UDP. Before each test the phone is put on the Wi-Fi network HomeWifi and the Gateway gets
 * one light. Each test then opens screens the way a user would: it clicks a view and builds the
 * activity that the click started. Time is moved by hand with idle and seconds, so countdowns and
 * delayed searches run in a fixed order, while waitFor covers replies handled on other threads.
 * Results are checked in the toasts, the popups, the DeviceCollector singleton and the rows
 * DeviceDao returns.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.SocketBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.db.LedLightDao;
import com.renrirel.db.SocketDao;
import com.renrirel.service.DeviceCollector;
import com.zenronix.led.v1.activity.AddGatewayActivity;
import com.zenronix.led.v1.activity.AddLinuxGatewayActivity;
import com.zenronix.led.v1.activity.AddProductActivity;
import com.zenronix.led.v1.activity.AddProductListActivity;
import com.zenronix.led.v1.activity.DeviceManagementActivity;
import com.zenronix.led.v1.activity.FAQActivity;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.activity.ManageDeviceActivity;
import com.zenronix.led.v1.activity.ModifyMainDeviceActivity;
import com.zenronix.led.v1.activity.SmartConfigActivity;
import com.zenronix.led.v1.activity.SystemSettingActivity;
import com.zenronix.led.v1.activity.UserGuideActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** W1-W7, O1, O2: gateways and products from the system settings, against the gateway stand-in. */
public class GatewaysTest extends AppTestCase {
	/**
	 * Every test shares this one singleton; AppTestCase empties its lists and its current gateway
	 * before each test.
	 */
	private final DeviceCollector collector = DeviceCollector.getInstance();
	/**
	 * This is the eight-byte address of the one light the Gateway holds in every test; w2, w4 and
	 * w6 reuse it for saved lights, a socket and an announce.
	 */
	private static final byte[] LIGHT = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/** The phone is on the Wi-Fi network "HomeWifi" (NetWorkUtil.checkNet() == 1). */
	@Before
	public void onWifi() {
		// A connected Wi-Fi NetworkInfo becomes the active network, and its getTypeName() is set
		// to "WIFI" as well as its type number.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeWifi");
		shadowOf(wm).setConnectionInfo(info);
		// Every test starts with this light on the Gateway, which lets online() wait for a
		// non-empty light list.
		gateway.lights.add(new standin.Gateway.Node(LIGHT, "0101"));
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs every task due by then; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the countdown tick, one second at a time. */
	private static void seconds(int n) {
		// The clock moves in one-second steps instead of one long idle, so a tick that reposts
		// itself a second later runs once per step and the shown count can be checked in between.
		for (int i = 0; i < n; i++) idle(1000);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id, Object... args) {
		return app.getString(id, args);
	}

	/** Taps the view and opens the screen it starts, as the program does. */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the click started a different screen. The new activity receives the started
		// intent and goes through a full create-to-resume set-up.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Swipes the guide's pager to its last page; returns the step shown before. */
	private static String lastPage(Activity a, int pager, int step) {
		// The step text is read before the swipe, so the caller can check the first page's step,
		// such as "1/3".
		String first = ((TextView) a.findViewById(step)).getText().toString();
		ViewPager vp = a.findViewById(pager);
		// The jump has no smooth scroll, so idle(0) is enough for the pager to settle.
		vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
		idle(0);
		return first;
	}

	private SystemSettingActivity settings() {
		return Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
	}

	/** The Lights tab finds the stand-in, saves it as the current gateway and lists its lights. */
	private void online() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		idle(500); // on Wi-Fi the search starts after 500 ms
		// The Gateway answers on another thread, so waitFor polls until the collector holds both
		// the current gateway and its lights.
		waitFor(() -> collector.mDeviceBean != null && !collector.mLedList.isEmpty());
	}

	/** A gateway that is saved but does not answer. */
	private DeviceBean savedGateway(String uuid, int used) {
		DeviceBean b = new DeviceBean();
		b.uuid = uuid;
		b.mac_addr = "01:02:03:04:05:06:";
		// This address is not the Gateway host, so a refresh finds this gateway offline, as w4
		// checks.
		b.ip_address = "127.0.0.9";
		b.device_name = "Old";
		b.device_type = 0x8000;
		// A value of 1 marks the gateway in use; w2 and w4 check that it becomes 0 once another
		// gateway is chosen.
		b.is_used = used;
		DeviceDao.getInstance().insert(b);
		return b;
	}

	private DeviceBean stored(String uuid) {
		// Reads DeviceDao instead of the collector, so the checks see what was saved; returns null
		// when no row has the uuid.
		for (DeviceBean b : DeviceDao.getInstance().queryDeviceList()) if (b.uuid.equals(uuid)) return b;
		return null;
	}

	private static PopupWindow popup() {
		// The progress and search windows are both read through the application's latest popup.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Search page: the stand-in is found and becomes the current gateway (1 s later the popup closes). */
	private void searchFinds(Activity a, int searchButton) throws Exception {
		a.findViewById(searchButton).performClick();
		assertTrue(popup().isShowing());
		waitFor(() -> collector.mDeviceBean != null && collector.mDeviceBean.is_online);
		idle(1000);
		assertFalse(popup().isShowing());
		assertEquals(str(R.string.new_device), toast());
		// The saved row, not only the collector, must mark the found gateway as the one in use.
		assertEquals(1, stored(collector.mDeviceBean.uuid).is_used);
	}

	@Test
	public void w1_provisioningWithCountdownThenSearch() throws Exception {
		// Goes from settings to the product list to the gateway type; each step uses open, so the
		// started intents are checked too.
		AddProductListActivity list = open(settings(), R.id.more_btn_add_product, AddProductListActivity.class);
		AddLinuxGatewayActivity add = open(list, R.id.add_product_list_btn_gateway, AddLinuxGatewayActivity.class);
		add.findViewById(R.id.add_gateway_setup).performClick();
		// The setup choice swaps in the second layout. Its pager starts at step 1/3, must end at
		// 3/3, and shows the current SSID.
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_gateway_layout2).getVisibility());
		assertEquals("1/3", lastPage(add, R.id.add_gateway_viewpager, R.id.add_gateway_tv_step));
		assertEquals("3/3", ((TextView) add.findViewById(R.id.add_gateway_tv_step)).getText().toString());
		assertEquals("HomeWifi", ((TextView) add.findViewById(R.id.add_product_tv_ssid)).getText().toString());
		((EditText) add.findViewById(R.id.add_product_et_password)).setText("secret123");
		gateway.answersDiscovery = false; // not on the network until provisioned
		try (DatagramSocket ftc = new DatagramSocket(new InetSocketAddress("127.0.0.1", 10000))) {
			ftc.setSoTimeout(5000);
			add.findViewById(R.id.add_product_btn_setup).performClick();
			// FirstTimeConfig sends its sync datagrams to sp_broadcast_ip
			DatagramPacket p = new DatagramPacket(new byte[600], 600);
			ftc.receive(p);
			// Only the length is checked: the datagram caught must be 1 or 3 bytes long.
			assertTrue(p.getLength() == 1 || p.getLength() == 3);
		}
		PopupWindow progress = popup();
		TextView seconds = progress.getContentView().findViewById(R.id.persent_tv);
		// idle(0) runs the first countdown update before the clock moves, so the label starts at
		// 60s.
		idle(0);
		assertEquals("60s", seconds.getText().toString());
		seconds(10);
		assertEquals("50s", seconds.getText().toString());
		// After 10 ticks, 51 more take the count past 60 seconds. The popup must then close with
		// the failure toast, because the Gateway never answered discovery.
		seconds(51);
		assertFalse(progress.isShowing());
		assertEquals(str(R.string.queryAllOutlet_fail), toast());
		// From here the Gateway answers discovery again, so the later search can find it.
		gateway.answersDiscovery = true;
		// the Wi-Fi password is kept for this network
		AddLinuxGatewayActivity again = Robolectric.buildActivity(AddLinuxGatewayActivity.class).setup().get();
		again.findViewById(R.id.add_gateway_setup).performClick();
		lastPage(again, R.id.add_gateway_viewpager, R.id.add_gateway_tv_step);
		assertEquals("secret123", ((EditText) again.findViewById(R.id.add_product_et_password)).getText().toString());
		// back to the choice, then the gateway (now on the network) is found by search and saved
		add.findViewById(R.id.add_gateway_tv_back).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_gateway_layout1).getVisibility());
		add.findViewById(R.id.add_gateway_search).performClick();
		lastPage(add, R.id.add_gateway_viewpager, R.id.add_gateway_tv_step);
		searchFinds(add, R.id.add_product_btn_search);
		// Only one row exists: the search saved the found gateway, and the failed setup saved
		// nothing.
		assertEquals(1, DeviceDao.getInstance().queryDeviceList().size());
	}

	@Test
	public void w1_aPasswordTooLongEndsTheSetupAtOnce() throws Exception {
		AddLinuxGatewayActivity add = Robolectric.buildActivity(AddLinuxGatewayActivity.class).setup().get();
		add.findViewById(R.id.add_gateway_setup).performClick();
		lastPage(add, R.id.add_gateway_viewpager, R.id.add_gateway_tv_step);
		((EditText) add.findViewById(R.id.add_product_et_password)).setText("0123456789".repeat(7));
		// The password is seventy characters. The setup must end at once: after idle(0) no popup
		// shows and the failure toast appears.
		add.findViewById(R.id.add_product_btn_setup).performClick();
		idle(0);
		assertFalse(popup().isShowing());
		assertEquals(str(R.string.queryAllOutlet_fail), toast());
	}

	@Test
	public void w2_searchMakesFoundGatewayCurrent() throws Exception {
		// The old gateway is saved, is current in the collector and holds one light, so the test
		// can see all three get replaced.
		DeviceBean old = savedGateway("OLDGATEWAY0000000000000000", 1);
		collector.mDeviceList.add(old);
		collector.mDeviceBean = old;
		collector.mLedList.add(new LEDLight(old.uuid, "l", LIGHT, "0101"));
		AddLinuxGatewayActivity add = Robolectric.buildActivity(AddLinuxGatewayActivity.class).setup().get();
		add.findViewById(R.id.add_gateway_search).performClick();
		lastPage(add, R.id.add_gateway_viewpager, R.id.add_gateway_tv_step);
		assertEquals(str(R.string.ssid) + ":HomeWifi",
				((TextView) add.findViewById(R.id.add_product_tv_current_wifi)).getText().toString());
		searchFinds(add, R.id.add_product_btn_search);
		assertFalse(collector.mDeviceBean.equals(old));
		// Both gateways stay in the list, but the old gateway's light is dropped from the
		// collector and its row is no longer in use.
		assertEquals(2, collector.mDeviceList.size());
		assertTrue(collector.mLedList.isEmpty());
		assertEquals(0, stored(old.uuid).is_used);
		// A service must have been started from the screen once the new gateway is current.
		assertNotNull(shadowOf(add).getNextStartedService());
	}

	@Test
	public void w3_elianScreensProvisionThenSearch() throws Exception {
		AddGatewayActivity add = Robolectric.buildActivity(AddGatewayActivity.class,
				new Intent(app, AddGatewayActivity.class)).setup().get();
		add.findViewById(R.id.add_gateway_setup).performClick();
		lastPage(add, R.id.add_gateway_viewpager, R.id.add_gateway_tv_step);
		gateway.answersDiscovery = false;
		add.findViewById(R.id.add_product_btn_setup).performClick();
		PopupWindow progress = popup();
		idle(0);
		// Ending the setup with the popup's close button must close it and give the same failure
		// toast as a countdown that runs out.
		progress.getContentView().findViewById(R.id.close_ib).performClick();
		idle(0);
		assertFalse(progress.isShowing());
		assertEquals(str(R.string.queryAllOutlet_fail), toast());
		gateway.answersDiscovery = true;
		add.findViewById(R.id.add_gateway_tv_back).performClick();
		add.findViewById(R.id.add_gateway_search).performClick();
		lastPage(add, R.id.add_gateway_viewpager, R.id.add_gateway_tv_step);
		searchFinds(add, R.id.add_product_btn_search);

		// The collector is reset so that SmartConfigActivity's search finds the gateway anew, and
		// the Gateway stays silent during this screen's setup.
		gateway.answersDiscovery = false;
		collector.mDeviceBean = null;
		collector.mDeviceList.clear();
		SmartConfigActivity sc = Robolectric.buildActivity(SmartConfigActivity.class,
				new Intent(app, SmartConfigActivity.class)).setup().get();
		assertEquals("HomeWifi", ((TextView) sc.findViewById(R.id.ssid)).getText().toString());
		// showPwd and q_setup_ib are only clicked; the popup from q_setup_ib must show, and it is
		// closed before the setup starts.
		sc.findViewById(R.id.showPwd).performClick();
		sc.findViewById(R.id.q_setup_ib).performClick();
		assertTrue(popup().isShowing());
		popup().dismiss();
		sc.findViewById(R.id.startConfig_btn).performClick();
		progress = popup();
		TextView seconds = progress.getContentView().findViewById(R.id.persent_tv);
		idle(0);
		// This screen counts down from 30s, so 31 one-second ticks end it with the failure toast.
		assertEquals("30s", seconds.getText().toString());
		seconds(31);
		assertFalse(progress.isShowing());
		assertEquals(str(R.string.queryAllOutlet_fail), toast());
		gateway.answersDiscovery = true;
		searchFinds(sc, R.id.find_btn);
		sc.findViewById(R.id.back_btn).performClick();
		assertTrue(sc.isFinishing());
	}

	@Test
	public void w4_gatewayListRefreshChooseDelete() throws Exception {
		// The old gateway is saved as in use with one light and one socket, so the later delete
		// can be checked to remove both.
		DeviceBean old = savedGateway("OLDGATEWAY0000000000000000", 1);
		LedLightDao.getInstance().insertListLedLight(Arrays.asList(new LEDLight(old.uuid, "l", LIGHT, "0101")));
		SocketDao.getInstance().insertListSocket(Arrays.asList(new SocketBean(old.uuid, "s", LIGHT, "1001")));
		com.zenronix.led.v1.utils.ConnectionUtils.getInstance().getMainDevice();
		ManageDeviceActivity manage = open(settings(), R.id.more_btn_gateway_list, ManageDeviceActivity.class);
		ListView list = manage.findViewById(R.id.lv_devicelist);
		// Lets the list screen's delayed start-up work run before the search button is pressed.
		idle(3500);
		// search adds the stand-in; it stays unused
		manage.findViewById(R.id.iv_search_new_device).performClick();
		waitFor(() -> collector.mDeviceList.size() == 2);
		idle(3000);
		// The found Gateway becomes the second list entry; searching from this screen saves it but
		// does not make it the one in use.
		DeviceBean found = collector.mDeviceList.get(1);
		assertEquals(0, stored(found.uuid).is_used);
		// pull to refresh: the stand-in answers, the old gateway stays offline
		long t = android.os.SystemClock.uptimeMillis();
		// A drag from y 10 to y 300 with no time between the events is the pull that starts the
		// list's refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
		waitFor(() -> found.is_online);
		// Runs the refresh's delayed steps on the looper clock, so the rows show the answers.
		idle(2 * 800 + 2500);
		// Adapter positions are one ahead of the gateway list: position 1 is the old gateway and
		// position 2 is the found Gateway.
		ViewGroup oldRow = (ViewGroup) list.getAdapter().getView(1, null, list);
		ViewGroup newRow = (ViewGroup) list.getAdapter().getView(2, null, list);
		assertEquals(str(R.string.device_offline), ((TextView) oldRow.findViewById(R.id.tv_is_online)).getText().toString());
		assertEquals(app.getResources().getColor(R.color.light_gray), ((TextView) oldRow.findViewById(R.id.tv_is_online)).getCurrentTextColor());
		assertEquals(str(R.string.device_online), ((TextView) newRow.findViewById(R.id.tv_is_online)).getText().toString());
		// choose the stand-in as the current gateway
		newRow.findViewById(R.id.iv_is_used).performClick();
		assertEquals(found, collector.mDeviceBean);
		assertEquals(1, stored(found.uuid).is_used);
		assertEquals(0, stored(old.uuid).is_used);
		// the one in use cannot be deleted; the old one can, with its lights and sockets
		list.getOnItemLongClickListener().onItemLongClick(list, newRow, 2, 2);
		assertEquals(str(R.string.not_delete_using_device), toast());
		list.getOnItemLongClickListener().onItemLongClick(list, oldRow, 1, 1);
		AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is the one that confirms the delete. Afterwards the old gateway's
		// row, lights and sockets must all be gone.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertNull(stored(old.uuid));
		assertEquals(1, collector.mDeviceList.size());
		assertTrue(LedLightDao.getInstance().getLightListByDevice(old).isEmpty());
		assertTrue(SocketDao.getInstance().getSocketListByDevice(old).isEmpty());
	}

	/** The gateway's edit screen, reached from the gateway list. */
	private ModifyMainDeviceActivity editGateway() throws Exception {
		online();
		ManageDeviceActivity manage = Robolectric.buildActivity(ManageDeviceActivity.class).setup().get();
		waitFor(() -> collector.mDeviceBean.is_online);
		idle(800 + 2500);
		ListView list = manage.findViewById(R.id.lv_devicelist);
		// Position 1 is the row of the current gateway, the only one saved in this test; the
		// click's intent is used to build the edit screen.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(manage).getNextStartedActivity();
		return Robolectric.buildActivity(ModifyMainDeviceActivity.class, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void changePassword(ModifyMainDeviceActivity edit, String old, String new1, String new2) {
		type(edit, R.id.et_original_pwd, old);
		type(edit, R.id.et_new_pwd1, new1);
		type(edit, R.id.et_new_pwd2, new2);
		edit.findViewById(R.id.btn_modify_pwd).performClick();
	}

	@Test
	public void w5_renameAndChangePassword() throws Exception {
		ModifyMainDeviceActivity edit = editGateway();
		DeviceBean bean = collector.mDeviceBean;
		// A name made of one space is refused just like an empty one.
		type(edit, R.id.et_device_name, " ");
		edit.findViewById(R.id.btn_modify_name).performClick();
		assertEquals(str(R.string.please_input_name), toast());
		type(edit, R.id.et_device_name, "Hall");
		edit.findViewById(R.id.btn_modify_name).performClick();
		assertEquals(str(R.string.name_save_success), toast());
		assertEquals("Hall", stored(bean.uuid).device_name);

		// Each row holds an old password, a new one and its repeat. All four are refused on the
		// screen with the matching toast, and the Gateway's password stays 666666.
		String[][] refused = { { "", "1", "1" }, { "666666", "", "1" }, { "666666", "1", "" }, { "666666", "1", "2" } };
		int[] toasts = { R.string.pwd_original_input, R.string.pwd_new1_input, R.string.pwd_new2_input, R.string.pwd_twice_is_not_same };
		for (int i = 0; i < toasts.length; i++) {
			changePassword(edit, refused[i][0], refused[i][1], refused[i][2]);
			assertEquals(str(toasts[i]), toast());
		}
		assertEquals("666666", gateway.password);

		// A valid change waits for the success toast. The new password must then be in the
		// Gateway, in the current DeviceBean and in its saved row.
		changePassword(edit, "666666", "654321", "654321");
		waitFor(() -> str(R.string.pwd_update_success).equals(toast()));
		assertEquals("654321", gateway.password);
		assertEquals("654321", bean.pwd);
		assertEquals("654321", stored(bean.uuid).pwd);
		// the next change goes out under the new password
		changePassword(edit, "654321", "112233", "112233");
		waitFor(() -> "112233".equals(gateway.password));
		waitFor(() -> "112233".equals(bean.pwd));
	}

	@Test
	public void w5_wrongOldPasswordRefused() throws Exception {
		ModifyMainDeviceActivity edit = editGateway();
		// The Gateway refuses a wrong old password, so neither it nor the collector's DeviceBean
		// may change.
		changePassword(edit, "111111", "222222", "222222");
		waitFor(() -> str(R.string.pwd_update_failed).equals(toast()));
		assertEquals("666666", gateway.password);
		assertEquals("666666", collector.mDeviceBean.pwd);
	}

	@Test
	public void w5_aGatewayNoLongerHeldIsNotEdited() throws Exception {
		// as after the process was restored on this screen: the collector holds no gateway
		DeviceBean gone = new DeviceBean();
		gone.uuid = "GONE";
		ModifyMainDeviceActivity edit = Robolectric.buildActivity(ModifyMainDeviceActivity.class,
				new Intent(app, ModifyMainDeviceActivity.class).putExtra("device", gone)).setup().get();
		// The screen must finish during set-up instead of editing a gateway the collector does not
		// hold.
		assertTrue(edit.isFinishing());
	}

	@Test
	public void w6_joinModeAndAnnouncedNode() throws Exception {
		// The light starts offline, so the announce below can be seen bringing it back online.
		gateway.lights.get(0).online = false;
		online();
		assertFalse(collector.mLedList.get(0).isOnLine);
		AddProductListActivity list = open(settings(), R.id.more_btn_add_product, AddProductListActivity.class);
		int[] buttons = { R.id.add_product_list_btn_socket, R.id.add_product_list_btn_sensor, R.id.add_product_list_btn_remote_control };
		for (int i = 0; i < buttons.length; i++) {
			list.findViewById(buttons[i]).performClick();
			// Socket, sensor and remote control, in that order, open the next screen with type 2,
			// 3 and 4.
			assertEquals(i + 2, shadowOf(list).getNextStartedActivity().getIntExtra("type", 0));
		}
		AddProductActivity add = open(list, R.id.add_product_list_btn_light, AddProductActivity.class);
		assertEquals(str(R.string.add_product_light), ((TextView) add.findViewById(R.id.add_product_tv_title)).getText().toString());
		assertEquals("1/3", lastPage(add, R.id.add_product_viewpager, R.id.add_product_tv_step));
		add.findViewById(R.id.add_product_btn_send).performClick();
		// The send button must put the Gateway into permit-join; half a second later the
		// add_new_device toast shows.
		waitFor(() -> gateway.permitJoin);
		idle(500);
		assertEquals(str(R.string.add_new_device), toast());

		// Announcing the known light's address must mark that light online and toast a new light.
		gateway.announce(LIGHT, 0xF0F0, "0101");
		waitFor(() -> collector.mLedList.get(0).isOnLine);
		assertEquals(str(R.string.new_node_joined, str(R.string.new_light)), toast());
		// A new address with type "1101" must toast a new sensor. With networkFull set, a further
		// join must toast new_node_joined_be_full.
		gateway.announce(new byte[] { 9, 9, 9, 9, 9, 9, 9, 9 }, 0xF1F1, "1101");
		waitFor(() -> str(R.string.new_node_joined, str(R.string.new_sensor)).equals(toast()));
		gateway.networkFull = true;
		gateway.announce(new byte[] { 8, 8, 8, 8, 8, 8, 8, 8 }, 0xF0F0, "0101");
		waitFor(() -> str(R.string.new_node_joined_be_full).equals(toast()));
	}

	@Test
	public void w7_clockSetWhenGatewayComesOnline() throws Exception {
		online();
		// Coming online must set the Gateway's clock, and the UTC seconds it received must be
		// within a minute of the test's own clock.
		waitFor(() -> gateway.utcTime != 0);
		assertTrue(Math.abs(gateway.utcTime - System.currentTimeMillis() / 1000) < 60);
	}

	@Test
	public void o1_guideAndFaqShowTheirPages() throws Exception {
		Locale before = Locale.getDefault();
		try {
			// Each page is checked once with the English and once with the Chinese default locale;
			// the Chinese pages carry the _cn suffix.
			for (Locale locale : new Locale[] { Locale.ENGLISH, Locale.CHINESE }) {
				Locale.setDefault(locale);
				// Comparing with == works because locale only ever holds the two constants from
				// the array.
				String cn = locale == Locale.CHINESE ? "_cn" : "";
				int[] buttons = { R.id.userGuide_btn, R.id.faq_btn };
				Class<?>[] screens = { UserGuideActivity.class, FAQActivity.class };
				int[] views = { R.id.userGuide_wv, R.id.faq_wv };
				String[] pages = { "guide" + cn + ".html", "faq" + cn + ".html" };
				for (int i = 0; i < 2; i++) {
					@SuppressWarnings("unchecked")
					Activity page = open(settings(), buttons[i], (Class<Activity>) screens[i]);
					WebView web = page.findViewById(views[i]);
					// The WebView must have loaded the asset file for the locale, and that asset
					// must exist and contain an h1 heading.
					assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
					assertTrue(new String(page.getAssets().open(pages[i]).readAllBytes(), "UTF-8").contains("<h1>"));
					page.findViewById(R.id.back_btn).performClick();
					assertTrue(page.isFinishing());
				}
			}
		} finally {
			// The locale is restored even when an assertion fails, so later tests run in the
			// locale they started with.
			Locale.setDefault(before);
		}
	}

	@Test
	public void o2_deviceManagementShowsItsLayout() {
		Activity a = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
		// The content view has exactly one child: the screen's layout was set and nothing else was
		// added.
		assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
	}
}
