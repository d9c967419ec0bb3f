/*
 * Tests the socket screens opened from the side menu, against Gateway sockets whose online and on
 * flags the assertions read back. openList() brings the app online, creates SocketListActivity
 * without laying it out, waits in settle() until the shared socket list is filled, and only then
 * starts, resumes and shows it. Assertions compare adapter rows, which start with one non-socket
 * row, with gateway.sockets and with SocketDao's stored sockets for the current gateway. Dialog
 * and refresh timing is driven by idling the main looper while real time passes for the receive
 * thread.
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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.bean.SocketBean;
import com.renrirel.db.SocketDao;
import com.renrirel.service.DeviceCollector;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.activity.SocketListActivity;
import com.zenronix.led.v1.activity.SocketSettingActivity;
import com.zenronix.led.v1.activity.SocketSwitchActivity;
import com.zenronix.led.v1.widget.XListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** K1-K4: the socket screens from the side menu's socket entry. */
public class SocketsTest extends AppTestCase {
	/**
	 * Set by openList(); every test calls it first.
	 */
	private SocketListActivity list;
	private XListView lv;

	/**
	 * One light so the Lights tab finds the gateway online, plus five sockets whose MAC ends in 0
	 * to 4. Sockets 0 to 3 are online and socket 4 is offline.
	 */
	@Before
	public void sockets() {
		gateway.lights.add(new Gateway.Node(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, "0101"));
		for (int i = 0; i < 5; i++) {
			Gateway.Node s = new Gateway.Node(new byte[] { 9, 9, 9, 9, 9, 9, 9, (byte) i }, "0201");
			s.name = "Socket " + i;
			s.online = i != 4;
			gateway.sockets.add(s);
		}
	}

	/** Brings the app online (Lights tab) and opens the socket list from the side menu. */
	private void openList() throws Exception {
		// Waiting for the lights shows the gateway answered before the socket entry is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> DeviceCollector.getInstance().mDeviceBean != null && !DeviceCollector.getInstance().mLedList.isEmpty());
		main.findViewById(R.id.main_menu_btn_smart_socket).performClick();
		// Only created here: start, resume and visible follow after settle(), so no layout runs
		// while the receive thread is still filling the list.
		ActivityController<SocketListActivity> c = Robolectric.buildActivity(SocketListActivity.class, shadowOf(main).getNextStartedActivity()).create();
		list = c.get();
		lv = (XListView) list.findViewById(R.id.socket_listview);
		settle(gateway.sockets.size());
		c.start().resume().visible();
		// The first load shows the refresh state; the tests read rows only after it ends.
		waitUntil(() -> !lv.isRefreshing());
	}

	/**
	 * The app fills the shared socket list on its receive thread and redraws later on the main
	 * thread: no layout may run in between, so this waits for the list without idling the looper.
	 */
	private static void settle(int size) throws Exception {
		// Polls up to 250 times at 20 ms, about 5 s, for the expected count, then waits 200 ms
		// more so the pending redraw can be queued. It falls through silently on a timeout, and
		// the assertions then fail.
		for (int n = 0; n < 250 && DeviceCollector.getInstance().mSocketList.size() != size; n++) Thread.sleep(20);
		Thread.sleep(200);
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due; no real time passes.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Builds position pos afresh with no convertView; position 0 is the non-socket row, so socket
	 * i sits at i + 1.
	 */
	private View row(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void k1ListsSocketsOfA8888GatewayPagedWithOnlineStateAndRefreshes() throws Exception {
		// Set before openList() so the gateway answers with that device type's socket data, which
		// carries names.
		gateway.deviceType = 0x8888;
		openList();
		// Five sockets plus the leading row make 6.
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("Socket 0", text(row(lv, 1), R.id.socket_tv_name));
		assertEquals(list.getString(R.string.device_online), text(row(lv, 1), R.id.socket_tv_isonline));
		TextView off = (TextView) row(lv, 5).findViewById(R.id.socket_tv_isonline);
		assertEquals(list.getString(R.string.device_offline), off.getText().toString());
		// the offline label is drawn in light_gray, not in the colour the resource id would make
		assertEquals(list.getResources().getColor(R.color.light_gray), off.getCurrentTextColor());
		// All five listed sockets are also saved for the current gateway.
		assertEquals(5, SocketDao.getInstance().getSocketListByDevice(DeviceCollector.getInstance().mDeviceBean).size());

		// Socket 4 comes online and socket 0 goes away. After the refresh, the former socket 4 is
		// fourth of four, at row 4, and there are 5 rows in all.
		gateway.sockets.get(4).online = true;
		gateway.sockets.remove(0);
		lv.refreshing();
		settle(4);
		// Runs the refresh's delayed UI work before waiting for the refresh state to end.
		idle(600);
		waitUntil(() -> !lv.isRefreshing());
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals(list.getString(R.string.device_online), text(row(lv, 4), R.id.socket_tv_isonline));
	}

	@Test
	public void k2SwitchesASocketOffAndOn() throws Exception {
		openList();
		// the 0x8000 layout carries no names: the stored ones (none yet) or the default
		assertEquals(list.getString(R.string.socket_new_device), text(row(lv, 2), R.id.socket_tv_name));
		// Row 2 is mSocketList index 1, which starts switched on.
		assertTrue(DeviceCollector.getInstance().mSocketList.get(1).isOn);
		lv.performItemClick(row(lv, 2), 2, 0);
		Intent i = shadowOf(list).getNextStartedActivity();
		// The switch screen gets the list index, the row position minus one, so row 2 passes 1.
		assertEquals(1, i.getIntExtra("position", -1));
		SocketSwitchActivity sw = Robolectric.buildActivity(SocketSwitchActivity.class, i).setup().get();
		sw.findViewById(R.id.group_btn_close).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the dialog closes 500 ms after the reply
		for (int n = 0; n < 100 && ShadowDialog.getLatestDialog().isShowing(); n++) {
			idle(50);
			Thread.sleep(20);
		}
		// Checked after the dialog closes, since the dialog only closes after the reply.
		assertFalse(gateway.sockets.get(1).on);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		sw.findViewById(R.id.group_btn_open).performClick();
		waitUntil(() -> gateway.sockets.get(1).on);
		assertTrue(gateway.sockets.get(1).on);
	}

	@Test
	public void anOfflineSocketIsRefused() throws Exception {
		openList();
		// Row 5 is socket 4, the offline one.
		lv.performItemClick(row(lv, 5), 5, 0);
		// Refused before any navigation: no activity is queued, only the toast.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(list.getString(R.string.light_not_online), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void k3RenamesASocketAndRefusesAnEmptyName() throws Exception {
		openList();
		// Row 1 is socket 0, and its settings button starts the settings screen for a result.
		row(lv, 1).findViewById(R.id.socket_btn_setting).performClick();
		Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
		SocketSettingActivity set = Robolectric.buildActivity(SocketSettingActivity.class, i).setup().get();
		EditText name = (EditText) set.findViewById(R.id.socket_setting_et_name);
		assertEquals(list.getString(R.string.socket_new_device), name.getText().toString());
		// A whitespace-only name is refused, so the check trims before testing for empty.
		name.setText("  ");
		set.findViewById(R.id.socket_setting_btn_confirm).performClick();
		assertEquals(list.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());

		name.setText("Desk lamp");
		set.findViewById(R.id.socket_setting_btn_confirm).performClick();
		// The screen finishes once the gateway accepts the name; gateway.sockets index 0 is the
		// renamed socket.
		waitUntil(() -> set.isFinishing());
		assertEquals("Desk lamp", gateway.sockets.get(0).name);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Hands the result back to the list by hand, which makes it redraw row 1 with the new
		// name.
		shadowOf(list).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals("Desk lamp", text(row(lv, 1), R.id.socket_tv_name));
		// kept in the stored sockets, so the next 0x8000 list shows it
		SocketBean stored = SocketDao.getInstance().getSocketListByDevice(DeviceCollector.getInstance().mDeviceBean).get(0);
		assertEquals("Desk lamp", stored.name);
	}

	@Test
	public void k4DeletesASocketFromTheLongPressDialog() throws Exception {
		openList();
		// Row 3 is socket 2, whose MAC ends in 2.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 3), 3, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.delete_light_warn), shadowOf(dialog).getMessage().toString());
		// The delete is on the negative button.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> gateway.sockets.size() == 4);
		assertEquals(4, gateway.sockets.size());
		// Four sockets plus the leading row leave 5 rows.
		assertEquals(5, lv.getAdapter().getCount());
		for (SocketBean s : SocketDao.getInstance().getSocketListByDevice(DeviceCollector.getInstance().mDeviceBean)) {
			// No stored socket keeps MAC last byte 2, so the deleted one left storage too.
			assertFalse(s.mac[7] == 2);
		}
		assertEquals(4, SocketDao.getInstance().getSocketListByDevice(DeviceCollector.getInstance().mDeviceBean).size());
	}

	@Test
	public void theListRedrawsAsSoonAsASocketIsDeleted() throws Exception {
		openList();
		// With the gateway stopped the delete gets no reply, so the count below can only come from
		// the list acting on its own.
		gateway.stop(); // no reply yet
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 3), 3, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Zero-length idle runs the main-thread work that the confirmation already posted.
		idle(0);
		// a finger on the list before the gateway answers
		View r = lv.getChildAt(1);
		// Touches the second visible child and holds past the tap timeout, which makes the list
		// touch its rows. Five rows then show the deleted socket already gone before any reply.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, r.getTop() + 10, 0));
		idle(ViewConfiguration.getTapTimeout());
		assertEquals(5, lv.getCount());
	}
}
