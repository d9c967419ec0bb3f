/*
 * Exercises the Groups tab, its group editor, the group colour screen and the group alarm screens
 * against the local Gateway. Each test sets the Gateway's lights, groups, alarms and device type
 * before opening MainActivity. openGroups finds the gateway and switches to the tab; from there
 * openModify, openGroup, openAlarms and openEditor each build the next screen from the intent the
 * previous one started. settle moves the looper clock in small steps until a condition holds.
 * Results are read back from the Gateway's own state and from rows that the adapters build.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrirel.service.DeviceCollector;
import com.zenronix.led.v1.activity.GroupAddAlarmActivity;
import com.zenronix.led.v1.activity.GroupAlarmListActivity;
import com.zenronix.led.v1.activity.GroupModifyActivity;
import com.zenronix.led.v1.activity.LightLedPickColorActivity;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.widget.XListView;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** G1-G8: groups, their control and their alarms, from the Groups tab. */
public class GroupsTest extends AppTestCase {
	/**
	 * The zone is saved when the test object is created, before any test changes the default, and
	 * is put back after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set by openGroups; openModify and openGroup use it to read the intent the tab started.
	 */
	private MainActivity main;
	/**
	 * Set by openEditor; done hands it back to the alarm list so the result reaches the request
	 * that opened the editor.
	 */
	private Intent editorIntent;

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Light i on the stand-in, a member of the given groups (bit n: group n). */
	private Gateway.Node light(int i, long groups) {
		// The last address byte is i, so lights 1 to 16 get distinct addresses. groups is a long
		// so that bits up to 63 fit, for example 1L << 32 for group 32.
		Gateway.Node n = new Gateway.Node(new byte[] { 0x10, 0, 0, 0, 0, 0, 0, (byte) i }, "01FF");
		n.name = "L" + i;
		n.groups = groups;
		gateway.lights.add(n);
		return n;
	}

	/** A 24-byte alarm entry: id, UTC seconds, weekday bits (bit 0 Sunday), group, brightness, colour. */
	private void alarm(int id, int utc, int days, int group, int light, int colour) {
		byte[] e = new byte[24];
		e[0] = (byte) id;
		// The UTC seconds go into bytes 2 to 5, lowest byte first: 8 * 3600 = 28800 = 0x7080 gives
		// 0x80, 0x70, 0, 0.
		for (int i = 0; i < 4; i++) e[2 + i] = (byte) (utc >> (8 * i));
		e[6] = 1;
		e[7] = (byte) days;
		e[9] = (byte) group;
		e[17] = (byte) light;
		e[18] = (byte) colour;
		gateway.alarms.add(e);
	}

	/** Idles the main looper with its clock moving (delayed redraws and sends) until c holds. */
	private static void settle(Callable<Boolean> c) throws Exception {
		// Runs up to 250 rounds of 20 ms of looper clock plus 10 ms of real sleep, then asserts
		// the condition.
		for (int i = 0; i < 250 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue(c.call());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The app finds the gateway as a user starts it, then the Groups tab lists its groups. */
	private XListView openGroups() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This uses waitUntil, not waitFor, so nothing fails here if the gateway is not found; the
		// later checks catch that.
		waitUntil(() -> DeviceCollector.getInstance().mDeviceBean != null && !DeviceCollector.getInstance().mLedList.isEmpty());
		main.findViewById(R.id.main_rb_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		XListView list = (XListView) main.findViewById(R.id.all_model);
		// Rows are read only after the tab's list has finished refreshing from the Gateway.
		settle(() -> !list.isRefreshing());
		return list;
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Opens GroupModifyActivity as the tab does and waits for its light list. */
	private GroupModifyActivity openModify() throws Exception {
		// The tab starts the editor for a result, and the shadow's record of that start supplies
		// the intent.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		GroupModifyActivity modify = Robolectric.buildActivity(GroupModifyActivity.class, intent).setup().get();
		ListView lights = (ListView) modify.findViewById(R.id.team_list);
		// Waits until every Gateway light has a row laid out, since tap and ticked reach rows
		// through getChildAt.
		settle(() -> lights.getChildCount() == gateway.lights.size());
		return modify;
	}

	private static void tap(GroupModifyActivity modify, int position) {
		ListView lights = (ListView) modify.findViewById(R.id.team_list);
		lights.performItemClick(lights.getChildAt(position), position, 0);
	}

	private static boolean ticked(GroupModifyActivity modify, int position) {
		ListView lights = (ListView) modify.findViewById(R.id.team_list);
		return ((CheckBox) lights.getChildAt(position).findViewById(R.id.select_light)).isChecked();
	}

	@Test
	public void listsGroupsInPagesOf8888() throws Exception {
		// Groups 32 to 63 live on a 0x8888 gateway. The adapter shows one row more than the 32
		// groups, with G32 at position 1 and G63 at position 32.
		gateway.deviceType = 0x8888;
		light(1, 0);
		for (int g = 32; g < 64; g++) gateway.groups.put(g, "G" + g);
		XListView list = openGroups();
		assertEquals(33, list.getAdapter().getCount());
		assertEquals("G32", row(list, 1, R.id.name_model));
		assertEquals("G63", row(list, 32, R.id.name_model));
		// The 32nd group in the collector has orderNumber 63, matching the Gateway's group id.
		assertEquals(63, DeviceCollector.getInstance().mTeamList.get(31).orderNumber);
	}

	@Test
	public void fullGroupsRefuseAnotherOn8000() throws Exception {
		light(1, 0);
		// Eight groups, 8 to 15, with the default device type: the add button must toast
		// team_is_full and start no screen.
		for (int g = 8; g < 16; g++) gateway.groups.put(g, "G" + g);
		XListView list = openGroups();
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(8, DeviceCollector.getInstance().mTeamList.get(0).orderNumber);
		main.findViewById(R.id.add_model).performClick();
		assertEquals(main.getString(R.string.team_is_full), toast());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void createsAGroupWithinTheLimit() throws Exception {
		for (int i = 1; i <= 16; i++) light(i, 0);
		openGroups();
		main.findViewById(R.id.add_model).performClick();
		GroupModifyActivity modify = openModify();
		View confirm = modify.findViewById(R.id.confirm);
		confirm.performClick();
		assertEquals(modify.getString(R.string.please_input_name), toast());
		((EditText) modify.findViewById(R.id.et_model_name)).setText("Kitchen");
		confirm.performClick();
		assertEquals(modify.getString(R.string.has_no_node), toast());
		// Tapping all 16 lights: the 16th is refused with the limit toast for 15, so rows 0 to 14
		// are ticked and row 15 is not.
		for (int i = 0; i < 16; i++) tap(modify, i);
		assertEquals(modify.getString(R.string.limit_operate_count, 15), toast());
		assertTrue(ticked(modify, 14));
		assertFalse(ticked(modify, 15));
		confirm.performClick();
		settle(() -> modify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		assertEquals(modify.getString(R.string.update_team_over), toast());
		// The new group is saved as id 8, and only the 15 ticked lights get bit 8 (1L << 8 = 256).
		assertEquals("Kitchen", gateway.groups.get(8));
		for (int i = 0; i < 16; i++) assertEquals(i < 15 ? 1L << 8 : 0L, gateway.lights.get(i).groups);
	}

	@Test
	public void editsAGroupAndReportsFailedLights() throws Exception {
		gateway.deviceType = 0x8888;
		gateway.groups.put(32, "Hall");
		// Lights 1 and 2 are in group 32, light 3 is in no group, and light 4 is offline.
		light(1, 1L << 32);
		light(2, 1L << 32);
		Gateway.Node third = light(3, 0);
		light(4, 0).online = false;
		XListView list = openGroups();
		// The setting button in row 1 opens the editor for group 32, the only group.
		list.getChildAt(1).findViewById(R.id.setting_model).performClick();
		GroupModifyActivity modify = openModify();
		assertEquals("Hall", ((EditText) modify.findViewById(R.id.et_model_name)).getText().toString());
		assertTrue(ticked(modify, 0) && ticked(modify, 1) && !ticked(modify, 2));
		ListView lights = (ListView) modify.findViewById(R.id.team_list);
		TextView offline = (TextView) lights.getChildAt(3).findViewById(R.id.isTeamFilled);
		assertEquals(modify.getString(R.string.device_offline), offline.getText().toString());
		assertEquals(modify.getResources().getColor(R.color.light_gray), offline.getCurrentTextColor());
		// An offline light cannot be picked; tapping it gives light_not_online.
		tap(modify, 3);
		assertEquals(modify.getString(R.string.light_not_online), toast());
		// Light 2 is unticked and light 3 ticked before the save.
		tap(modify, 1);
		tap(modify, 2);
		third.online = false; // it drops out before the save: the gateway reports it failed
		((EditText) modify.findViewById(R.id.et_model_name)).setText("Hall 2");
		modify.findViewById(R.id.confirm).performClick();
		settle(() -> modify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		// The result is still RESULT_OK, but the toast must not be the plain success one, because
		// light 3 failed.
		assertNotEquals(modify.getString(R.string.update_team_over), toast());
		assertEquals("Hall 2", gateway.groups.get(32));
		assertEquals(1L << 32, gateway.lights.get(0).groups);
		assertEquals(0L, gateway.lights.get(1).groups);
		assertEquals(0L, third.groups);
	}

	@Test
	public void deletesAGroupFromTheLongPressDialog() throws Exception {
		gateway.groups.put(8, "Desk");
		gateway.groups.put(9, "Bed");
		light(1, 1L << 8 | 1L << 9);
		XListView list = openGroups();
		// Position 1 is the first group, Desk (id 8), and the negative button confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(() -> list.getAdapter().getCount() == 2);
		assertEquals("Bed", row(list, 1, R.id.name_model));
		assertFalse(gateway.groups.containsKey(8));
		// The light keeps only its bit for the remaining group 9.
		assertEquals(1L << 9, gateway.lights.get(0).groups);
	}

	/** Opens a group's colour screen from its row, as a tap on the Groups tab does. */
	private LightLedPickColorActivity openGroup(XListView list, int position) {
		// A tap on a group row starts the colour screen with a plain start, which is read here
		// from main.
		list.performItemClick(list.getChildAt(position), position, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LightLedPickColorActivity.class, intent).setup().get();
	}

	/** Group 32's alarm list, from its colour screen's setting button (a 0x8888 gateway). */
	private GroupAlarmListActivity openAlarms() throws Exception {
		gateway.deviceType = 0x8888;
		gateway.groups.put(32, "Hall");
		light(1, 1L << 32);
		LightLedPickColorActivity pick = openGroup(openGroups(), 1);
		View setting = pick.findViewById(R.id.btn_setting);
		// On a 0x8888 gateway the colour screen shows the setting button that leads to the alarms;
		// controlsAGroup sees the same button hidden for group 8.
		assertEquals(View.VISIBLE, setting.getVisibility());
		setting.performClick();
		Intent intent = shadowOf(pick).getNextStartedActivity();
		GroupAlarmListActivity alarms = Robolectric.buildActivity(GroupAlarmListActivity.class, intent).setup().get();
		XListView list = (XListView) alarms.findViewById(R.id.group_alarm_list_lv);
		settle(() -> !list.isRefreshing());
		return alarms;
	}

	@Test
	public void controlsAGroup() throws Exception {
		gateway.groups.put(8, "Desk");
		// Lights a and b are in group 8 and other is in no group, so any change that reaches other
		// would show a command sent beyond the group.
		Gateway.Node a = light(1, 1L << 8), b = light(2, 1L << 8), other = light(3, 0);
		LightLedPickColorActivity pick = openGroup(openGroups(), 1);
		assertEquals("Desk", ((TextView) pick.findViewById(R.id.tv_ledlamp)).getText().toString());
		assertEquals(View.GONE, pick.findViewById(R.id.btn_setting).getVisibility());
		SeekBar shine = (SeekBar) pick.findViewById(R.id.seekbar_light_shine);
		shine.setProgress(100);
		// setProgress does not end a touch, so the screen's end-of-drag handler is called by hand.
		pick.onStopTrackingTouch(shine);
		settle(() -> a.brightness == 100 && b.brightness == 100);
		SeekBar temperature = (SeekBar) pick.findViewById(R.id.seekbar_light_temperature);
		temperature.setProgress(150);
		pick.onStopTrackingTouch(temperature);
		settle(() -> a.colorTemp == 150 && b.colorTemp == 150);
		View onOff = pick.findViewById(R.id.btn_switch_light);
		// The switch turns the group off (brightness 0, slider at 0); a second press must restore
		// 100, the value from before.
		onOff.performClick();
		settle(() -> a.brightness == 0 && shine.getProgress() == 0);
		onOff.performClick();
		settle(() -> a.brightness == 100 && shine.getProgress() == 100);
		View picker = pick.findViewById(R.id.view_color_picker);
		// An ACTION_UP at the picker's right edge, halfway down, must give both lights a
		// saturation above 0.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth() - 1, picker.getHeight() / 2f, 0));
		settle(() -> a.sat > 0 && b.sat > 0);
		// The light outside the group keeps its untouched values, brightness 200 and saturation 0.
		assertEquals(200, other.brightness);
		assertEquals(0, other.sat);
	}

	/** Taps a row (add: the add button) and opens the editor with the intent the list sends. */
	private GroupAddAlarmActivity openEditor(GroupAlarmListActivity alarms, int position) {
		XListView list = (XListView) alarms.findViewById(R.id.group_alarm_list_lv);
		// Position 0 means the add button; any other position is an item click on that row.
		if (position == 0) alarms.findViewById(R.id.group_alarm_list_btn_add).performClick();
		else list.performItemClick(null, position, 0);
		editorIntent = shadowOf(alarms).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(GroupAddAlarmActivity.class, editorIntent).setup().get();
	}

	/** The editor saves or deletes, finishes with RESULT_OK, and the list reloads. */
	private void done(GroupAlarmListActivity alarms, GroupAddAlarmActivity editor) throws Exception {
		settle(() -> editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		XListView list = (XListView) alarms.findViewById(R.id.group_alarm_list_lv);
		// Delivers RESULT_OK to the alarm list as the finished editor would, which makes the list
		// reload.
		shadowOf(alarms).receiveResult(editorIntent, Activity.RESULT_OK, null);
		settle(() -> !list.isRefreshing());
	}

	@Test
	public void addsAndEditsAnAlarm() throws Exception {
		// In UTC the local time equals the gateway's time, so 06:45 must show as 06:45 with no
		// weekday shift.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		GroupAlarmListActivity alarms = openAlarms();
		GroupAddAlarmActivity editor = openEditor(alarms, 0);
		assertEquals(View.GONE, editor.findViewById(R.id.group_add_alarm_btn_delete).getVisibility());
		TimePicker picker = (TimePicker) editor.findViewById(R.id.group_add_alarm_time_picker);
		picker.setCurrentHour(6);
		picker.setCurrentMinute(45);
		editor.findViewById(R.id.group_add_alarm_date_layout).performClick();
		// Item 2 of the repeat popup's list is expected to give Monday to Friday.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.group_add_alarm_listview)).performItemClick(null, 2, 0);
		TextView repeat = (TextView) editor.findViewById(R.id.group_add_alarm_tv_repeat_date);
		assertEquals("Monday to Friday", repeat.getText().toString());
		((SeekBar) editor.findViewById(R.id.group_add_alarm_seekbar_light_shine)).setProgress(128);
		((SeekBar) editor.findViewById(R.id.group_add_alarm_seekbar_light_temperature)).setProgress(109);
		editor.findViewById(R.id.group_add_alarm_btn_save).performClick();
		done(alarms, editor);
		byte[] e = gateway.alarms.get(0);
		// 0x3E is 0b0111110: bits 1 to 5 set, with bit 0 standing for Sunday.
		assertEquals(0x3E, e[7]); // Monday to Friday, Sunday-first bits
		assertEquals(32, e[9]);
		assertEquals(128, e[17] & 0xFF);
		assertEquals(109, e[18] & 0xFF);
		ListView list = (ListView) alarms.findViewById(R.id.group_alarm_list_lv);
		assertEquals("06:45", row(list, 1, R.id.group_alarm_tv_time));
		assertEquals("Mon Tue Wed Thu Fri", row(list, 1, R.id.group_alarm_tv_repeat_date).trim());
		// Brightness 128 of 255 shows as 50%, and 255 later shows as 100%.
		assertEquals(alarms.getString(R.string.group_alarm_brightness) + " 50%", row(list, 1, R.id.group_alarm_tv_light_value));

		editor = openEditor(alarms, 1);
		assertEquals("Monday to Friday", ((TextView) editor.findViewById(R.id.group_add_alarm_tv_repeat_date)).getText().toString());
		((SeekBar) editor.findViewById(R.id.group_add_alarm_seekbar_light_shine)).setProgress(255);
		editor.findViewById(R.id.group_add_alarm_btn_save).performClick();
		done(alarms, editor);
		// Editing replaces the entry, so there is still one alarm, now with brightness 255.
		assertEquals(1, gateway.alarms.size());
		assertEquals(255, gateway.alarms.get(0)[17] & 0xFF);
		assertEquals(alarms.getString(R.string.group_alarm_brightness) + " 100%", row(list, 1, R.id.group_alarm_tv_light_value));
	}

	@Test
	public void deletesAnAlarm() throws Exception {
		// Alarm id 5 is at 08:00 UTC for group 32, with days 0x7F (all seven bits set), so its row
		// must read as every day.
		alarm(5, 8 * 3600, 0x7F, 32, 255, 0);
		GroupAlarmListActivity alarms = openAlarms();
		ListView list = (ListView) alarms.findViewById(R.id.group_alarm_list_lv);
		assertEquals(alarms.getString(R.string.group_repeat_everyday), row(list, 1, R.id.group_alarm_tv_repeat_date));
		GroupAddAlarmActivity editor = openEditor(alarms, 1);
		editor.findViewById(R.id.group_add_alarm_btn_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		done(alarms, editor);
		assertTrue(gateway.alarms.isEmpty());
		// Only the list's extra row remains once the last alarm is gone.
		assertEquals(1, list.getAdapter().getCount());
	}

	/** Monday 07:00 at UTC+8 is Sunday 23:00 at the gateway: the week moves one day, once. */
	@Test
	public void alarmWeekdaysShiftOnlyOnce() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		alarm(1, 23 * 3600, 0x01, 32, 200, 0);
		GroupAlarmListActivity alarms = openAlarms();
		ListView list = (ListView) alarms.findViewById(R.id.group_alarm_list_lv);
		// Building the row three times must not move the weekday again; every build shows 07:00
		// Monday.
		for (int i = 0; i < 3; i++) {
			assertEquals("07:00", row(list, 1, R.id.group_alarm_tv_time));
			assertEquals("Mon", row(list, 1, R.id.group_alarm_tv_repeat_date).trim());
		}
		GroupAddAlarmActivity editor = openEditor(alarms, 1);
		assertEquals("Mon", ((TextView) editor.findViewById(R.id.group_add_alarm_tv_repeat_date)).getText().toString().trim());
		// With the entry taken away the first save fails, and the same editor is then used for a
		// second save.
		byte[] kept = gateway.alarms.remove(0); // gone from the gateway: the save fails
		View save = editor.findViewById(R.id.group_add_alarm_btn_save);
		save.performClick();
		settle(() -> editor.getString(R.string.operationFailed).equals(toast()));
		gateway.alarms.add(kept);
		save.performClick();
		done(alarms, editor);
		// After the failed save and the retry, the stored days must still be 0x01, Sunday at the
		// gateway, which shows the shift back happened once.
		assertEquals(0x01, gateway.alarms.get(0)[7]);
		assertEquals("Mon", row(list, 1, R.id.group_alarm_tv_repeat_date).trim());
	}
}
