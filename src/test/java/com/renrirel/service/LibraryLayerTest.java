/*
 * Checks two parts of the app that need no screen. The application must report its bind as
 * complete once the main looper has run. A gateway reply decoded into a DeviceBean must come back
 * from a DeviceDao insert and query with the same MAC bytes, uuid and device type.
 */
package com.renrirel.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrirel.bean.DeviceBean;
import com.renrirel.db.DeviceDao;
import com.zenronix.led.v1.AppTestCase;
import com.zenronix.led.v1.activity.MainApplication;

import java.util.ArrayList;

import org.junit.Test;

public class LibraryLayerTest extends AppTestCase {

	@Test
	public void applicationReportsBindComplete() {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainApplication.isBindComplete);
	}

	@Test
	public void savedGatewayKeepsItsMacBytes() {
		// Only the bytes the assertions depend on are filled: the MAC at 11 to 16, 32 letters
		// cycling A to Z at 21 to 52, and the pair at 55 and 56 that must read back as type
		// 0x8000.
		byte[] reply = new byte[61];
		byte[] mac = { 0x1A, (byte) 0xB2, 0x03, (byte) 0xFF, 0x00, 0x7E };
		System.arraycopy(mac, 0, reply, 11, 6);
		reply[17] = 127; reply[20] = 1;
		for (int i = 0; i < 32; i++) reply[21 + i] = (byte) ('A' + i % 26);
		reply[55] = 0x00; reply[56] = (byte) 0x80;
		DeviceBean bean = new DeviceBean();
		bean.decode(reply);

		DeviceDao.getInstance().insert(bean);
		ArrayList<DeviceBean> list = DeviceDao.getInstance().queryDeviceList();

		assertEquals(1, list.size());
		assertArrayEquals(mac, list.get(0).mac_addr_array);
		assertEquals(bean.uuid, list.get(0).uuid);
		assertEquals(0x8000, list.get(0).device_type);
	}
}
