/*
 * Tests the Scenes tab under Robolectric against the Gateway. Tests seed lights and numbered
 * scenes. openScenes() brings MainActivity online, finds SceneFragment1's grid and waits for it to
 * load. Grid cells are found by the tag the adapter gives each tile: the scene number, -2 for add,
 * or -1 for settings. The create, edit and settings screens are started from captured intents, and
 * their results are handed back with receiveResult. Scene pictures are followed through
 * ConnectionUtils' per-scene image paths. `main` and `grid` are set only by openScenes(), which
 * must run before tile(), loaded() or any tap.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renrirel.service.DeviceCollector;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.activity.SceneFragment1;
import com.zenronix.led.v1.activity.SceneModifyActivity;
import com.zenronix.led.v1.activity.SceneSettingActivity;
import com.zenronix.led.v1.utils.ConnectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** C1-C4: the Scenes tab's grid, activating, creating/editing (with a gallery picture) and deleting scenes. */
public class ScenesTest extends AppTestCase {
	private MainActivity main;
	private PullToRefreshGridView grid;

	/**
	 * The MACs differ only in their last byte. The light must be added before openScenes(), whose
	 * wait compares light counts with the Gateway.
	 */
	private Gateway.Node light(int i, boolean online) {
		Gateway.Node n = new Gateway.Node(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) i }, "0101");
		n.online = online;
		gateway.lights.add(n);
		return n;
	}

	/**
	 * Members are Gateway.Node values. A copy with its own brightness, as in the c2 tests, states
	 * what activating the scene sets.
	 */
	private Gateway.Scene scene(int number, String name, Gateway.Node... members) {
		Gateway.Scene s = new Gateway.Scene();
		s.name = name;
		for (Gateway.Node m : members) s.members.add(m);
		gateway.scenes.put(number, s);
		return s;
	}

	/** Brings the app online as a user does and opens the Scenes tab; its grid loads. */
	private void openScenes() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the whole light list, so scene screens that list lights see every Gateway
		// light.
		waitUntil(() -> DeviceCollector.getInstance().mDeviceBean != null
				&& DeviceCollector.getInstance().mLedList.size() == gateway.lights.size());
		main.findViewById(R.id.main_rb_scene).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Runs after the idle, so the tab switch has attached the fragment. grid stays null if the
		// fragment is missing.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof SceneFragment1) grid = (PullToRefreshGridView) f.getView().findViewById(R.id.group_gv_list);
		loaded();
	}

	private void loaded() throws Exception {
		// Waits for the pull-to-refresh load to end, then lays out, so the tiles exist as views.
		waitUntil(() -> !grid.isRefreshing());
		layout();
	}

	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The tile of a scene (or -2 add, -1 settings). */
	private ImageView tile(int tag) {
		// findViewWithTag searches only attached cells, so a scene scrolled off screen gives null.
		return (ImageView) grid.getRefreshableView().findViewWithTag(tag);
	}

	private static String name(View tile) {
		// The name label is a sibling of the tile inside the cell.
		return ((TextView) ((View) tile.getParent()).findViewById(R.id.group_item_tv_name)).getText().toString();
	}

	/** Width of the picture set as the view's background (the default icon is 48 wide). */
	private static int pictureWidth(View v) {
		Drawable bg = v.getBackground();
		// Gives -1 when the background is not a bitmap. Width alone tells the test picture (3)
		// from the default icon (48).
		return bg instanceof BitmapDrawable ? ((BitmapDrawable) bg).getBitmap().getWidth() : -1;
	}

	private File image() throws Exception {
		File f = new File(app.getFilesDir(), "scene.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 3 by 5 picture, so a width of 3 can only come from this file.
			Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id) {
		return app.getString(id);
	}

	/** Starts the screen the last click asked for, and waits for its light list. */
	private SceneModifyActivity modify(Intent intent) throws Exception {
		SceneModifyActivity a = Robolectric.buildActivity(SceneModifyActivity.class, intent).setup().get();
		// Assumes the screen shows a loading dialog. It returns once that dialog has closed.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		layout();
		return a;
	}

	private static View row(Activity a, int i) {
		// Counts only visible children, which covers the short light lists used here.
		return ((ListView) a.findViewById(R.id.team_list)).getChildAt(i);
	}

	private void save(SceneModifyActivity a) throws Exception {
		a.findViewById(R.id.confirm).performClick();
		waitUntil(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void c1_gridShowsScenesPagedWithPictures() throws Exception {
		// Scene 20 gets a real picture. Slot 5 gets a path although no scene 5 exists.
		gateway.deviceType = 0x8888;
		light(1, true);
		scene(1, "Morning");
		scene(20, "Night");
		ConnectionUtils.getInstance().setImageURL(app, 20, image().getPath());
		ConnectionUtils.getInstance().setImageURL(app, 5, "/gone.png");
		openScenes();

		// Two scenes plus the add and settings tiles.
		assertEquals(4, grid.getRefreshableView().getAdapter().getCount());
		assertEquals(str(R.string.main_group_item_add), name(tile(-2)));
		assertEquals(str(R.string.main_group_item_setting), name(tile(-1)));
		assertEquals("Morning", name(tile(1)));
		assertEquals("Night", name(tile(20)));
		assertEquals(3, pictureWidth(tile(20)));
		assertEquals(48, pictureWidth(tile(1)));
		assertEquals("an empty slot's picture is forgotten", "", ConnectionUtils.getInstance().getImageURL(app, 5));
	}

	@Test
	public void c2_tapActivatesSceneAndMarksIt() throws Exception {
		Gateway.Node lamp = light(1, true);
		// A copy of lamp's MAC and type with brightness 40. Activating scene 0 must set the real
		// lamp to 40.
		Gateway.Node dim = new Gateway.Node(lamp.mac, lamp.type);
		dim.brightness = 40;
		scene(0, "Reading", dim);
		scene(1, "Party");
		openScenes();

		tile(0).performClick();
		waitUntil(() -> str(R.string.control_success).equals(toast()));
		assertEquals(40, lamp.brightness);
		layout();
		// The active scene is marked by the image drawable on its tile, and an unmarked tile has
		// none.
		assertNotNull("active scene marked", tile(0).getDrawable());
		assertNull(tile(1).getDrawable());
	}

	/** The user closes the wait and scrolls the tapped scene away before the gateway answers. */
	@Test
	public void c2_sceneScrolledAwayIsMarkedWhenShownAgain() throws Exception {
		gateway.deviceType = 0x8888;
		// Sixteen scenes, so scrolling one grid height takes scene 0 off screen.
		for (int i = 0; i < 16; i++) scene(i, "S" + i);
		openScenes();
		tile(0).performClick();
		// Closes the wait dialog before the Gateway answers, which lets the user scroll.
		ShadowDialog.getLatestDialog().findViewById(R.id.progress_colse).performClick();
		grid.getRefreshableView().scrollListBy(grid.getHeight());
		assertNull(tile(0));
		waitUntil(() -> str(R.string.control_success).equals(toast()));
		grid.getRefreshableView().scrollListBy(-grid.getHeight());
		layout();
		// The mark must be applied when the tile is rebuilt, even though its view was gone when
		// the answer came.
		assertNotNull(tile(0).getDrawable());
	}

	@Test
	public void c3_createAndEditSceneWithGalleryPicture() throws Exception {
		// Rows 0, 1 and 2 of the create list are a, the offline light and b, in that order.
		Gateway.Node a = light(1, true);
		light(2, false);
		Gateway.Node b = light(3, true);
		scene(0, "Reading");
		openScenes();

		tile(-2).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		// Scene 0 exists, so the new scene takes number 1. It appears later as
		// gateway.scenes.get(1).
		assertEquals(1, add.getIntExtra("modelNumber", -1));
		SceneModifyActivity create = modify(add);
		assertEquals(str(R.string.create_scene_now), ((TextView) create.findViewById(R.id.tv_ledlamp)).getText().toString());
		TextView offline = (TextView) row(create, 1).findViewById(R.id.isTeamFilled);
		assertEquals(app.getResources().getColor(R.color.light_gray), offline.getCurrentTextColor());

		// An empty name is refused with a toast, and the screen stays open.
		create.findViewById(R.id.confirm).performClick();
		assertEquals(str(R.string.please_input_name), toast());
		assertFalse(create.isFinishing());

		((EditText) create.findViewById(R.id.et_model_name)).setText("Evening");
		// Ticks lights a and b, skipping the offline row.
		row(create, 0).findViewById(R.id.select_light).performClick();
		row(create, 2).findViewById(R.id.select_light).performClick();
		create.findViewById(R.id.model_picture).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File picture = image();
		// The gallery's answer is a file Uri to the 3-wide picture, which the preview then shows.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(3, pictureWidth(create.findViewById(R.id.model_picture)));
		save(create);
		assertEquals("Evening", gateway.scenes.get(1).name);
		assertEquals(2, gateway.scenes.get(1).members.size());
		// Saving records the picture path under scene number 1.
		assertEquals(picture.getPath(), ConnectionUtils.getInstance().getImageURL(app, 1));

		// edit from the settings list: rename, the picture stays
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
		loaded();
		tile(-1).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		SceneSettingActivity settings = Robolectric.buildActivity(SceneSettingActivity.class, list).setup().get();
		layout();
		ListView scenes = (ListView) settings.findViewById(R.id.setting_model_list_lv_scene);
		assertEquals(2, scenes.getCount());
		// Row 1 is Evening, listed after Reading.
		scenes.performItemClick(scenes.getChildAt(1), 1, 1);
		Intent edit = shadowOf(settings).getNextStartedActivity();
		SceneModifyActivity editor = modify(edit);
		assertEquals(str(R.string.Modify_scene_information), ((TextView) editor.findViewById(R.id.tv_ledlamp)).getText().toString());
		EditText nameField = (EditText) editor.findViewById(R.id.et_model_name);
		assertEquals("Evening", nameField.getText().toString());
		nameField.setText("Late");
		// the members are ticked; unticking one takes it out of the scene
		assertTrue(((CheckBox) row(editor, 0).findViewById(R.id.select_light)).isChecked());
		assertFalse(((CheckBox) row(editor, 1).findViewById(R.id.select_light)).isChecked());
		// Unticks b, leaving only a in the scene.
		row(editor, 2).findViewById(R.id.select_light).performClick();
		save(editor);
		assertEquals("Late", gateway.scenes.get(1).name);
		assertEquals(1, gateway.scenes.get(1).members.size());
		assertTrue(java.util.Arrays.equals(a.mac, gateway.scenes.get(1).members.get(0).mac));
		assertEquals(0, b.groups);
		assertEquals(picture.getPath(), ConnectionUtils.getInstance().getImageURL(app, 1));
		// The settings list closes once the edit result comes back.
		shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, null);
		assertTrue(settings.isFinishing());
		shadowOf(main).receiveResult(list, Activity.RESULT_OK, null);
		loaded();
		assertEquals("Late", name(tile(1)));
		// The reloaded grid shows the new name with the picture kept from creation.
		assertEquals(3, pictureWidth(tile(1)));
	}

	@Test
	public void c3_lightLimitToastNamesTheLimit() throws Exception {
		// Sixteen online lights, one more than the limit in the toast.
		for (int i = 0; i < 16; i++) light(i, true);
		openScenes();
		tile(-2).performClick();
		SceneModifyActivity create = modify(shadowOf(main).getNextStartedActivity());
		ListView lights = (ListView) create.findViewById(R.id.team_list);
		waitFor(() -> lights.getAdapter().getCount() == 16);
		for (int i = 0; i < 16; i++) lights.performItemClick(lights.getAdapter().getView(i, null, lights), i, i);
		// The 16th tick is refused, and the toast names the limit of 15.
		assertEquals(String.format(str(R.string.limit_operate_count), 15), toast());
	}

	@Test
	public void c4_longPressDeletesSceneWithoutActivatingIt() throws Exception {
		Gateway.Node lamp = light(1, true);
		Gateway.Node dim = new Gateway.Node(lamp.mac, lamp.type);
		dim.brightness = 40;
		scene(0, "Reading", dim);
		scene(1, "Party");
		ConnectionUtils.getInstance().setImageURL(app, 0, image().getPath());
		openScenes();

		ImageView t = tile(0);
		// A press held for 1000 ms of looper time, long enough for a long press, then released on
		// the same tile.
		long down = SystemClock.uptimeMillis();
		t.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		t.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The latest dialog is still the delete alert, so no activation wait dialog followed the
		// release.
		assertSame("no activation follows the long press", dialog, ShadowDialog.getLatestDialog());
		assertNull(t.getAnimation());

		// The negative button confirms the delete.
		dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> DeviceCollector.getInstance().mModelList.size() == 1);
		layout();
		assertFalse(gateway.scenes.containsKey(0));
		// The lamp is still at 200, not the scene's 40, so the scene was never activated.
		assertEquals(200, lamp.brightness);
		// Party plus the add and settings tiles.
		assertEquals(3, grid.getRefreshableView().getAdapter().getCount());
		assertNull(tile(0));
		// Deleting scene 0 also resets its picture path to "".
		assertEquals("", ConnectionUtils.getInstance().getImageURL(app, 0));
	}
}
