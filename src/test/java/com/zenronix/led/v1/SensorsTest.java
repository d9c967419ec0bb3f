/*
 * Tests the sensor list and its detail screens under Robolectric against the Gateway. sensor()
 * registers Gateway sensors, each with a raw settings block from block(). openList() walks from
 * MainActivity's side menu to SensorListActivity and waits for the load. open() taps a row and
 * builds the detail screen the list asked for. saveAndReturn() saves and hands the result back to
 * the list. Assertions read both the screen's fields and the Gateway sensor's name and settings
 * bytes after a save. openList() sets `list` and `listView` and must come first.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrirel.bean.SensorBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnSearchTheSensorListener;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.activity.SensorDetailActivity;
import com.zenronix.led.v1.activity.SensorListActivity;
import com.zenronix.led.v1.activity.SensorMixDetailActivity;
import com.zenronix.led.v1.widget.XListView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** N1-N4: the sensor list, the PIR / door and light-sensor settings, delete. */
public class SensorsTest extends AppTestCase {
	/**
	 * MAC of the one light openList() adds. n2 also uses it as the LED in a settings block.
	 */
	private static final byte[] LIGHT = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private SensorListActivity list;
	private XListView listView;

	private Gateway.Sensor sensor(int n, String type, String name, byte... settings) {
		// The MAC's last byte and the event id are both n, so sensor n is easy to find in asserts.
		Gateway.Sensor s = new Gateway.Sensor(new byte[] { 0x31, 0, 0, 0, 0, 0, 0, (byte) n }, type);
		s.name = name;
		s.eventId = n;
		s.settings = settings;
		gateway.sensors.add(s);
		return s;
	}

	/** A settings block: flags, the 2-byte LE numbers, light value, LED MAC, group, push text. */
	private static byte[] block(int flags, int[] numbers, int light, byte[] mac, int group, String push) {
		// Layout: flags at byte 0, then each number as two bytes low first, then the light value,
		// 8 MAC bytes, the group, a length byte and the NUL-terminated text. With three numbers,
		// the group falls at byte 16 and the text at byte 18.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(flags);
		// write(int) keeps only the low 8 bits, so v and v >> 8 give the low and high bytes. For
		// example, 300 is written as 44, 1.
		for (int v : numbers) { o.write(v); o.write(v >> 8); }
		o.write(light);
		o.write(mac, 0, 8);
		o.write(group);
		byte[] p = (push + "\0").getBytes(StandardCharsets.UTF_8);
		// The length includes the NUL, so "Dark" gives 5.
		o.write(p.length);
		o.write(p, 0, p.length);
		return o.toByteArray();
	}

	/** Online as a user gets there, then the side menu's sensor entry; waits for the last page. */
	private void openList(int rows) throws Exception {
		gateway.lights.add(new Gateway.Node(LIGHT, "0101"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> DeviceCollector.getInstance().mDeviceBean != null && !DeviceCollector.getInstance().mLedList.isEmpty());
		main.findViewById(R.id.main_menu_btn_sensor).performClick();
		list = Robolectric.buildActivity(SensorListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		listView = (XListView) list.findViewById(R.id.listview_sensor);
		// Gives the list's load time to start before waiting for the refresh to end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> !listView.isRefreshing());
		assertEquals(rows, adapter().getCount());
	}

	private BaseAdapter adapter() {
		// XListView wraps its adapter for the header. The inner adapter counts sensor rows only,
		// from 0.
		return (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
	}

	private TextView cell(int row, int id) {
		return (TextView) adapter().getView(row, null, listView).findViewById(id);
	}

	/** Taps row n (the header is row 0) and starts the screen the list asks for. */
	private <T extends Activity> T open(Class<T> screen, int row) throws Exception {
		// Clicks pass the position in the wrapped list, where the header is 0, so row 1 is the
		// first sensor.
		listView.performItemClick(null, row, 0);
		// Peeks rather than takes, so saveAndReturn() can later take the same intent.
		Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T detail = Robolectric.buildActivity(screen, intent).setup().get();
		// The screen counts as loaded once the push text is filled in, so open() needs a sensor
		// with non-empty push text.
		waitUntil(() -> ((EditText) detail.findViewById(R.id.sensor_push_content)).length() > 0);
		return detail;
	}

	private static int selected(Activity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItemPosition();
	}

	/** Saves, waits for the screen to close, and hands its result back to the list. */
	private void saveAndReturn(Activity detail) throws Exception {
		detail.findViewById(R.id.tv_save).performClick();
		waitUntil(() -> detail.isFinishing());
		assertEquals(list.getString(R.string.sensor_save_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Hands the list the result for the intent it started, so it can update its row.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(detail).getResultIntent());
	}

	@Test
	public void n1ListsSensorsPagedWithOnlineState() throws Exception {
		for (int i = 1; i <= 5; i++) sensor(i, "1101", "PIR " + i);
		// Index 4 is "PIR 5", the row checked as offline.
		gateway.sensors.get(4).online = false;
		openList(5);
		assertEquals("PIR 5", cell(4, R.id.tv_sensor_name).getText().toString());
		assertEquals(list.getString(R.string.device_online), cell(0, R.id.tv_sensor_isonline).getText().toString());
		TextView offline = cell(4, R.id.tv_sensor_isonline);
		assertEquals(list.getString(R.string.device_offline), offline.getText().toString());
		// the colour value, not the resource id
		assertEquals(list.getResources().getColor(R.color.light_gray), offline.getCurrentTextColor());
	}

	@Test
	public void n2ReadsAndSavesAPirSensor() throws Exception {
		Gateway.Sensor s = sensor(1, "1101", "Hall", block(3, new int[] { 125, 70 }, 100, LIGHT, 0, "Someone"));
		sensor(2, "1105", "Door", block(0, new int[] { 0, 0 }, 0, new byte[8], 0, ""));
		openList(2);
		SensorDetailActivity detail = open(SensorDetailActivity.class, 1);
		assertEquals("Someone", ((EditText) detail.findViewById(R.id.sensor_push_content)).getText().toString());
		assertEquals("100", ((EditText) detail.findViewById(R.id.sensor_control_light_value)).getText().toString());
		assertEquals(R.id.sensor_push_yes, ((RadioGroup) detail.findViewById(R.id.sensor_is_push)).getCheckedRadioButtonId());
		assertEquals(View.GONE, detail.findViewById(R.id.layout_light_value_range).getVisibility());
		// The first number, 125 seconds, splits into 2 minutes and 5 seconds. The second, 70,
		// shows 10 in the second spinner.
		assertEquals(2, selected(detail, R.id.spinner_interval_minute));
		assertEquals(5, selected(detail, R.id.spinner_interval_second));
		assertEquals(10, selected(detail, R.id.spinner_duration_second));
		assertEquals(1, selected(detail, R.id.spinner_control_type));

		EditText name = (EditText) detail.findViewById(R.id.sensor_name);
		// An empty name is refused with a toast, and the Gateway keeps the old name.
		name.setText("");
		detail.findViewById(R.id.tv_save).performClick();
		assertEquals(list.getString(R.string.sensor_name_is_not_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("Hall", s.name);

		name.setText("Stairs");
		((RadioGroup) detail.findViewById(R.id.sensor_is_attention)).check(R.id.sensor_attention_event_yes);
		((Spinner) detail.findViewById(R.id.spinner_duration_minute)).setSelection(3);
		// Lets the spinner's selection listener run before saving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		saveAndReturn(detail);
		assertEquals("Stairs", s.name);
		// The second number's low byte: 3 minutes plus the 10 seconds kept gives 190.
		assertEquals(190, s.settings[3] & 0xFF);
		// attention registers the event 0x21000000 + (event id << 8)
		assertTrue(DeviceCollector.getInstance().mDeviceBean.listEventID.contains(0x21000100));
		assertEquals("Stairs", cell(0, R.id.tv_sensor_name).getText().toString());
	}

	@Test
	public void n3ReadsAndSavesThresholdAndAssociation() throws Exception {
		gateway.groups.put(8, "Kitchen");
		Gateway.Sensor s = sensor(1, "1102", "Porch", block(4 | 8, new int[] { 30, 120, 60 }, 0, new byte[8], 8, "Dark"));
		openList(1);
		SensorMixDetailActivity detail = open(SensorMixDetailActivity.class, 1);
		// Waits for the group list to load, which sets the target to entry 2, group 8.
		waitUntil(() -> selected(detail, R.id.spinner_control_type) == 2);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_light_value_range).getVisibility());
		EditText threshold = (EditText) detail.findViewById(R.id.sensor_light_value_range);
		// The second number (120) is the light threshold. The third, 60, shows as 1 minute.
		assertEquals("120", threshold.getText().toString());
		RadioGroup association = (RadioGroup) detail.findViewById(R.id.rg_association_light);
		assertEquals(R.id.sensor_association_yes, association.getCheckedRadioButtonId());
		assertEquals(1, selected(detail, R.id.spinner_duration_minute));

		threshold.setText("80");
		association.check(R.id.sensor_association_no);
		saveAndReturn(detail);
		// Association off clears the 8 flag, leaving 4.
		assertEquals(4, s.settings[0]);
		// The new threshold lands in the second number's low byte.
		assertEquals(80, s.settings[3]);
		assertEquals(8, s.settings[16]);
		// The push text and its NUL start at byte 18 with three numbers.
		assertEquals("Dark\0", new String(s.settings, 18, 5, StandardCharsets.UTF_8));
	}

	@Test
	public void n3TwoGroupsOfOneNameKeepTheirPlaces() throws Exception {
		gateway.groups.put(8, "Kitchen");
		gateway.groups.put(9, "Kitchen");
		Gateway.Sensor s = sensor(1, "1102", "Porch", block(4 | 8, new int[] { 30, 120, 60 }, 0, new byte[8], 8, "Dark"));
		openList(1);
		SensorMixDetailActivity detail = open(SensorMixDetailActivity.class, 1);
		waitUntil(() -> selected(detail, R.id.spinner_control_type) == 2);
		Spinner target = (Spinner) detail.findViewById(R.id.spinner_control_type);
		// Both groups named Kitchen get their own entries. Entry 3 maps to group 9 by position,
		// not by name.
		assertEquals(4, target.getCount());
		target.setSelection(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		saveAndReturn(detail);
		assertEquals(9, s.settings[16]);
	}

	@Test
	public void aRefreshRedrawsTheListItClears() throws Exception {
		sensor(1, "1101", "Hall");
		openList(1);
		// The Gateway stops answering, so the refresh empties the list and gets no reply.
		gateway.stop(); // no reply yet
		listView.refreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// a finger below the header, where the row was, before the gateway answers
		int y = listView.getChildAt(0).getBottom() + 10;
		listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Waits one tap timeout of looper time, so the press on the emptied list is handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
		assertEquals(1, listView.getCount());
	}

	@Test
	public void n4DeletesFromTheLongPressDialog() throws Exception {
		sensor(1, "1101", "Hall");
		Gateway.Sensor door = sensor(2, "1105", "Door");
		openList(2);
		// Position 1 is the first sensor, Hall. The list's delete answers with the negative
		// button.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> adapter().getCount() == 1);
		assertEquals(1, gateway.sensors.size());
		// Only Door remains, and it moves up to row 0.
		assertTrue(gateway.sensors.contains(door));
		assertEquals("Door", cell(0, R.id.tv_sensor_name).getText().toString());
	}

	@Test
	public void settingsTimeOutDisablesSave() throws Exception {
		sensor(1, "1101", "Hall", block(0, new int[] { 0, 0 }, 0, new byte[8], 0, ""));
		openList(1);
		// The Gateway is stopped before the detail screen asks for the settings, so every send
		// goes unanswered.
		gateway.stop();
		listView.performItemClick(null, 1, 0);
		SensorDetailActivity detail = Robolectric.buildActivity(SensorDetailActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		// each send is an AsyncTask whose resend or time-out is posted when it ends
		for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		}
		assertEquals(list.getString(R.string.operationFailed), ShadowToast.getTextOfLatestToast());
		// After the failure, saving stays disabled.
		assertFalse(detail.findViewById(R.id.tv_save).isEnabled());
	}

	@Test
	public void lightSensorWithoutSettingsGivesABean() throws Exception {
		// A sensor with no settings block.
		Gateway.Sensor light = sensor(1, "1100", "");
		openList(1);
		final SensorBean[] got = new SensorBean[1];
		// Calls the search directly with a bean built from the sensor's MAC. The listener stores
		// whatever comes back.
		MessageUtils.getInstance().sendSearchTheSensor(new SensorBean(light.mac, 1, 1, 0, true, 0, null),
				new OnSearchTheSensorListener() {
					public void onSearchSensorSuccess(SensorBean sensor) { got[0] = sensor; }
					public void onSearchSensorError(int error) { }
				});
		waitUntil(() -> got[0] != null);
		assertNotNull(got[0]);
		// A sensor with an empty name comes back named "Light Sensor".
		assertEquals("Light Sensor", got[0].name);
	}
}
