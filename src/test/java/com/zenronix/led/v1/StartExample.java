/*
 * Follows the launch path from LoadActivity to MainActivity and the permission handling on that
 * screen. The start test gives the Gateway three lights, one offline, launches LoadActivity with
 * the launcher intent, and checks that it starts P2PManagerService. It then advances the main
 * clock so LoadActivity moves on and finishes, builds MainActivity from the intent it queued, and
 * prints and checks the light list and title. The other two tests feed LoadActivity a permission
 * result by hand with request code 100, once granted and once denied.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.bean.DeviceBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.service.DeviceCollector;
import com.zenronix.led.v1.activity.LoadActivity;
import com.zenronix.led.v1.activity.MainActivity;
import com.zenronix.led.v1.service.P2PManagerService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Gateway;

/**
 * The start (README): the gateway stand-in with a few lights, LoadActivity launched as the launcher
 * does, followed to MainActivity, and what the main screen shows printed.
 */
public class StartExample extends AppTestCase {

	@Test
	public void startShowsTheGatewaysLights() throws Exception {
		gateway.lights.add(new Gateway.Node(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, "0101"));
		gateway.lights.add(new Gateway.Node(new byte[] { 1, 2, 3, 4, 5, 6, 7, 9 }, "01FE"));
		// MAC last byte 10 and online false make the third light the offline one.
		Gateway.Node off = new Gateway.Node(new byte[] { 1, 2, 3, 4, 5, 6, 7, 10 }, "01FF");
		off.online = false;
		gateway.lights.add(off);

		LoadActivity load = Robolectric.buildActivity(LoadActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The service must already be started by setup, before any delay runs.
		assertTrue(startedService());
		// Advances the main clock 600 ms, enough for LoadActivity's delayed move to MainActivity
		// to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(load.isFinishing());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.light_listview);
		// Three lights plus one non-light row at position 0 make 4, which is why the print loop
		// starts at 1.
		waitUntil(() -> list.getAdapter().getCount() == 4);

		TextView title = (TextView) main.findViewById(R.id.tv_title);
		System.out.println("Main screen: " + title.getText());
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.light_tv_name)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.light_tv_isonline)).getText());
		}
		// The title counts all three lights, the offline one included, through the
		// main_tab_light_count format string.
		assertEquals(main.getString(R.string.main_tab_light_count, 3), title.getText().toString());
	}

	@Test
	public void permissionGrantedInTheDialogLoadsGatewaysAndStartsTheService() {
		// Denied first, so setup must request READ_PHONE_STATE instead of going on.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertTrue(shadowOf(load).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_PHONE_STATE));
		// The saved gateway is inserted only after setup and before the result, so it is the
		// granted result that loads it from storage.
		DeviceBean saved = new DeviceBean();
		saved.uuid = "SAVEDGATEWAY01234567890123";
		saved.mac_addr = "5A:11:22:33:44:66:";
		saved.is_used = 1;
		DeviceDao.getInstance().insert(saved);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Request code 100 with a granted result is what makes LoadActivity load gateways and
		// start the service.
		load.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(saved.uuid, DeviceCollector.getInstance().mDeviceBean.uuid);
		assertTrue(startedService());
		// Runs the delayed step that starts MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void permissionDeniedWithDontAskAgainStopsAsking() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// A denied result alone must finish the screen, without asking again.
		load.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(load.isFinishing());
	}

	/**
	 * Drains the whole started-service queue and is true if any intent targets P2PManagerService.
	 * Because the queue is emptied, a second call in the same test sees only services started
	 * since.
	 */
	private boolean startedService() {
		boolean serviceStarted = false;
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			serviceStarted |= s.getComponent().getClassName().equals(P2PManagerService.class.getName());
		}
		return serviceStarted;
	}
}
