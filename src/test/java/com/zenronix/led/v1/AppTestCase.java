/*
 * Base class for the app's Robolectric tests. Before each test it points the saved broadcast
 * address at the Gateway host and resets singleton state by reflection, so nothing carries over
 * between tests in one JVM. It then starts a new Gateway, and after the test it stops that Gateway
 * and clears the DAOs again. Subclasses drive screens on the main looper and use waitFor or
 * waitUntil so that replies arriving on other threads get handled there.
 */
package com.zenronix.led.v1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renrirel.db.DeviceDao;
import com.renrirel.db.LedLightDao;
import com.renrirel.db.PushMessageDao;
import com.renrirel.db.SocketDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.OnPushMessageListener;
import com.renrirel.service.P2PConnMgr;
import com.renrirel.service.PushConnMgr;
import com.renrirel.util.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Gateway;

/**
 * Common set-up: the settings point the app at 127.0.0.1, READ_PHONE_STATE is granted, a fresh gateway
 * stand-in runs, and the app's singletons that outlive a test (one JVM) are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;
	protected Gateway gateway;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app.getSharedPreferences(Constants.SP_SERVER_IP, 0).edit()
				.putString(Constants.SP_BROADCAST_IP, Gateway.HOST).commit();
		// This runs before anything in this set-up or in the test reaches a DAO.
		clearDaos();
		// the P2P and push managers keep the settings object of the test that first loaded them
		SharedPreferences settings = app.getSharedPreferences(Constants.SP_SERVER_IP, 0);
		setField(P2PConnMgr.getInstance(), "sp", settings);
		setField(PushConnMgr.getInstance(), "sp", settings);
		// the push manager keeps the listeners of screens an earlier test left open: drop them
		setField(PushConnMgr.getInstance(), "listPushMessageListener", new ArrayList<OnPushMessageListener>());
		DeviceCollector collector = DeviceCollector.getInstance();
		collector.mDeviceBean = null;
		collector.mDeviceList.clear();
		collector.mLedList.clear();
		collector.mSocketList.clear();
		collector.mTeamList.clear();
		collector.mModelList.clear();
		collector.mPushMessageList.clear();
		// Each test gets a new Gateway, so lights, groups, alarms, password and flags changed by
		// one test start over in the next.
		gateway = new Gateway();
		gateway.start();
	}

	@After
	public void tearDownApp() throws Exception {
		// Because @After runs whether the test passed or failed, the Gateway is always stopped.
		gateway.stop();
		clearDaos();
	}

	/** The DAOs keep a database helper of the application they were first used with (one JVM, many tests). */
	private static void clearDaos() throws Exception {
		clearStatic(DeviceDao.class, "mInstance");
		clearStatic(PushMessageDao.class, "mInstance");
		clearStatic(LedLightDao.class, "mLedLightDao");
		clearStatic(SocketDao.class, "mSocketDao");
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Passing null as the target works only because these fields are static. A renamed field
		// makes getDeclaredField throw, and the set-up fails.
		field.set(null, null);
	}

	/** Sets a field of an object (test plumbing for singletons that outlive a test). */
	protected static void setField(Object target, String name, Object value) throws Exception {
		// The name is looked up only on the object's runtime class, so a field declared in a
		// superclass is not found.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Runs the main looper until the condition holds, and fails if it never does. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitUntil(condition);
		// The condition is checked once more after the loop, so a timeout shows up as a failed
		// assertion instead of a silent pass.
		assertTrue("timed out", condition.call());
	}

	/** Runs the main looper until the condition holds (the replies arrive on other threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// This runs at most 500 rounds of a main-looper idle plus a 20 ms sleep, about ten seconds
		// in all; the sleep gives the other threads time to deliver.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle runs whatever the last reply posted, even when the condition already held
		// at the first check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
