package com.renrirel.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.SocketBean;
import com.renrirel.db.LedLightDao;
import com.renrirel.db.SocketDao;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses paged search replies that list the LED and socket nodes of the current device
 * (DeviceCollector.mDeviceBean), fetches further pages as needed and saves the finished list per
 * device.
 */
@SuppressLint("HandlerLeak")
public class MessageUtils {
	/**
	 * Must be assigned before the last page of a search arrives, since completion is posted
	 * through it.
	 */
	protected Handler mHandler;

	/**
	 * Reply layout: byte 11 total count, byte 12 index of the first record here, byte 13 record
	 * count, then 15-byte records from byte 14.
	 */
	private void receiveSearchNode00(byte[] data, OnSearchLEDListListener listener) {
		if (data == null || data.length < 14) {
			return;
		}
		int macAllCount = data[11] & 0xff;
		int macStartCount = data[12] & 0xff;
		int macCount = data[13] & 0xff;
		int startIndex = 14;
		int longNumber = 15;
		ArrayList<LEDLight> listTemp = LedLightDao.getInstance()
				.getLightListByDevice(DeviceCollector.getInstance().mDeviceBean);
		List<LEDLight> list = DeviceCollector.getInstance().mLedListTemp;
		// Only the first page resets the shared list, so later pages append to what earlier pages
		// collected.
		if (macStartCount == 0) {
			list.clear();
		}
		for (int i = 0; i < macCount; i++) {
			int num = i * longNumber;
			// Record i starts at 14 + i*15, e.g. i=2 starts at 44 and needs bytes up to 58; a
			// short packet stops parsing rather than reading past the end.
			if (startIndex + num + longNumber > data.length) {
				break;
			}
			// Records whose status flag at index 2 is not set are dropped. Flag 0 gives online and
			// flag 1 gives team-filled.
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				// Bytes 9 and 8 are read in that order, so byte 9 leads the type string.
				String type = CommonUtil.byteToString(new byte[] {data[startIndex + num + 9], data[startIndex + num + 8] });
				// Group bits are built from the high byte (11) then the low byte (10).
				String teamInfo = String
						.valueOf(CommonUtil.get2From16((byte) (data[startIndex + num + 11] & 0xff)))
						+ CommonUtil.get2From16((byte) (data[startIndex + num + 10] & 0xff));
				boolean isOnline = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
						0);
				boolean isTeamFilled = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
						1);
				LEDLight light = new LEDLight();
				light.deviceUUID = DeviceCollector.getInstance().mDeviceBean.uuid;
				int colorTemperature = 0;
				if ("0101".equals(type)) {// 灯的类型是1
					light.typeLED = 1;
					light.name = RMTApplication.getInstance().isChineseLanguage ? "亮度灯" : "Bright light";
				} else if ("01FF".equals(type)) {// 灯的类型是2
					light.typeLED = 2;
					colorTemperature = data[startIndex + num + 13];
					light.name = RMTApplication.getInstance().isChineseLanguage ? "色温灯" : "Color light";
				} else if ("01FE".equals(type)) {// 灯的类型是3
					light.typeLED = 3;
					light.name = RMTApplication.getInstance().isChineseLanguage ? "RGB颜色灯" : "RGB light";
				} else {// 灯的类型是4
					light.typeLED = 4;
					light.name = RMTApplication.getInstance().isChineseLanguage ? "新灯泡" : "New light";
				}
				byte luminance = data[startIndex + num + 14];
				light.isOnLine = isOnline;
				light.mac = arrMac;
				light.type = type;
				light.teamInfo = teamInfo;
				light.isTeamFilled = isTeamFilled;
				light.lightValue = luminance & 0xff;
				light.colorValue = colorTemperature & 0xff;
				LogUtil.d("ledlight", light.toString());
				// A light already stored for this device, matched by LEDLight.equals, keeps its
				// saved name instead of the default.
				if (listTemp.contains(light)) {
					LEDLight lightTemp = listTemp.get(listTemp.indexOf(light));
					light.name = lightTemp.name;
				}
				list.add(light);
			}
		}
		// More records remain, so the next page is requested from index start+count. The cast
		// keeps only the low 8 bits, e.g. 120+10 gives the byte 0x82.
		if (macStartCount + macCount < macAllCount) {
			byte number = (byte) (macStartCount + macCount);
			sendSearchNodeList(number, listener);
		} else {
			// The stored lights for this device are replaced as a whole by everything gathered
			// across pages, so an interrupted search never reaches this point.
			LedLightDao.getInstance().clearLightByDevice(DeviceCollector.getInstance().mDeviceBean);
			LedLightDao.getInstance().insertListLedLight(list);
			Message msg = Message.obtain();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("listener", listener);
			msg.obj = map;
			// 100 is the completion code for light searches; sockets use 101.
			msg.what = 100;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same paging as receiveSearchNode00, but each record has 21 fixed bytes, a name-length byte
	 * at offset 21 and that many name bytes.
	 */
	private void receiveSearchNode11(byte[] data, OnSearchLEDListListener listener) {
		if (data == null || data.length < 14) {
			return;
		}
		int macAllCount = data[11] & 0xff;
		int macStartCount = data[12] & 0xff;
		int macCount = data[13] & 0xff;
		int startIndex = 14;
		int longNumber = 21;
		// 每条记录后跟名称长度和名称数据，累计这些额外字节以求下一条记录的位置
		int nameLenAndDataByteCountSum = 0;
		List<LEDLight> list = DeviceCollector.getInstance().mLedListTemp;
		if (macStartCount == 0) {
			list.clear();
		}
		for (int i = 0; i < macCount; i++) {
			// Example: if the first record's name is 5 bytes, the second starts at 14 + 21 + 1 + 5
			// = 41.
			int num = i * longNumber + nameLenAndDataByteCountSum;
			// Uses >= so the name-length byte at offset 21 also lies inside the packet.
			if (startIndex + num + longNumber >= data.length) {
				break;
			}
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				String type = CommonUtil.byteToString(new byte[] {data[startIndex + num + 9], data[startIndex + num + 8] });
				// Eight group bytes, read from offset 17 down to 10.
				String teamInfo = String.valueOf(CommonUtil.get2From16((byte) (data[startIndex + num + 17] & 0xff))) +
						CommonUtil.get2From16((byte) (data[startIndex + num + 16] & 0xff)) +
						CommonUtil.get2From16((byte) (data[startIndex + num + 15] & 0xff)) +
						CommonUtil.get2From16((byte) (data[startIndex + num + 14] & 0xff)) +
						CommonUtil.get2From16((byte) (data[startIndex + num + 13] & 0xff)) +
						CommonUtil.get2From16((byte) (data[startIndex + num + 12] & 0xff)) +
						CommonUtil.get2From16((byte) (data[startIndex + num + 11] & 0xff)) +
						CommonUtil.get2From16((byte) (data[startIndex + num + 10] & 0xff));
				boolean isOnline = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
						0);
				boolean isTeamFilled = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
						1);
				int nameLen = data[startIndex+ num + 21] & 0xff;
				// Stop if the declared name runs past the packet end.
				if (startIndex + num + 22 + nameLen > data.length) {
					break;
				}
				nameLenAndDataByteCountSum ++;
				byte[] nameData = new byte[nameLen];
				System.arraycopy(data, startIndex + num + 22, nameData, 0, nameLen);
				nameLenAndDataByteCountSum += nameLen;
				String ledName = "";
				// Names of 0 or 1 byte count as empty, so the type's default name is used.
				if (nameLen > 1) {
					try {
						// UTF-8 is always supported, so the catch leaves ledName empty only in
						// theory.
						ledName = new String(CommonUtil.deleteTheLast0(nameData),"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				LEDLight light = new LEDLight();
				light.deviceUUID = DeviceCollector.getInstance().mDeviceBean.uuid;
				int colorTemperature = 0;
				if ("0101".equals(type)) {// 灯的类型是1
					light.typeLED = 1;
					if(ledName.equals("")){
						if (RMTApplication.getInstance().isChineseLanguage) {
							ledName = "亮度灯";
						} else {
							ledName = "Bright light";
						}
					}
					light.name = ledName;
				} else if ("01FF".equals(type)) {// 灯的类型是2
					light.typeLED = 2;
					colorTemperature = data[startIndex + num + 13];
					if(ledName.equals("")){
						if (RMTApplication.getInstance().isChineseLanguage) {
							ledName = "色温灯";
						} else {
							ledName = "Color light";
						}
					}
					light.name = ledName;
				} else if ("01FE".equals(type)) {// 灯的类型是3
					light.typeLED = 3;
					if(ledName.equals("")){
						if (RMTApplication.getInstance().isChineseLanguage) {
							ledName = "RGB颜色灯";
						} else {
							ledName = "RGB light";
						}
					}
					light.name = ledName;
				} else {// 灯的类型是4
					light.typeLED = 4;
					if(ledName.equals("")){
						if (RMTApplication.getInstance().isChineseLanguage) {
							ledName = "新灯泡";
						} else {
							ledName = "New light";
						}
					}
					light.name = ledName;
				}
				byte luminance = data[startIndex + num + 14];
				light.isOnLine = isOnline;
				light.mac = arrMac;
				light.type = type;
				light.teamInfo = teamInfo;
				light.isTeamFilled = isTeamFilled;
				light.lightValue = luminance & 0xff;
				light.colorValue = colorTemperature & 0xff;
				list.add(light);
			}
		}
		if (macStartCount + macCount < macAllCount) {
			byte number = (byte) (macStartCount + macCount);
			sendSearchNodeList(number, listener);
		} else {
			LedLightDao.getInstance().clearLightByDevice(DeviceCollector.getInstance().mDeviceBean);
			LedLightDao.getInstance().insertListLedLight(list);
			Message msg = Message.obtain();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("listener", listener);
			msg.obj = map;
			msg.what = 100;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Socket variant with 15-byte records. Byte 14 of a record is the on/off state, and completion
	 * is reported directly on the calling thread.
	 */
	private void receiveSearchSocket(byte[] data, OnSearchSocketListListener listener) {
		if (data == null || data.length < 14) {
			return;
		}
		int macAllCount = data[11] & 0xff;
		int macStartCount = data[12] & 0xff;
		int macCount = data[13] & 0xff;
		int startIndex = 14;
		int longNumber = 15;
		ArrayList<SocketBean> listTemp = SocketDao.getInstance()
				.getSocketListByDevice(DeviceCollector.getInstance().mDeviceBean);
		List<SocketBean> list = DeviceCollector.getInstance().mSocketList;
		if (macStartCount == 0) {
			list.clear();
		}
		for (int i = 0; i < macCount; i++) {
			int num = i * longNumber;
			if (startIndex + num + longNumber > data.length) {
				break;
			}
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				String type = CommonUtil.byteToString(new byte[] {
						data[startIndex + num + 9], data[startIndex + num + 8] });
				boolean isOnline = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
						0);
				// 0x55 表示插座处于打开状态
				boolean isOn = (data[startIndex + num + 14] & 0xff ) == 0x55;
				SocketBean switchBean = new SocketBean(DeviceCollector.getInstance().mDeviceBean.uuid, null,
						arrMac, type, isOn, isOnline);
				LogUtil.d("switch", switchBean.toString());
				if (listTemp.contains(switchBean)) {
					SocketBean switchTemp = listTemp.get(listTemp.indexOf(switchBean));
					switchBean.name = switchTemp.name;
				}
				list.add(switchBean);
			}
		}
		if (macStartCount + macCount < macAllCount) {
			byte number = (byte) (macStartCount + macCount);
			sendSearchSocketList(number, listener);
		} else {
			SocketDao.getInstance().clearSwitchByDevice(DeviceCollector.getInstance().mDeviceBean);
			SocketDao.getInstance().insertListSocket(list);
			listener.onSearchSocketListSuccess();
		}
	}

	/**
	 * Same parsing as receiveSearchSocket, but completion is posted to mHandler with code 101
	 * instead of calling the listener directly.
	 */
	private void receiveSearchSocket00(byte[] data, OnSearchSocketListListener listener) {
		if (data == null || data.length < 14) {
			return;
		}
		int macAllCount = data[11] & 0xff;
		int macStartCount = data[12] & 0xff;
		int macCount = data[13] & 0xff;
		int startIndex = 14;
		int longNumber = 15;
		ArrayList<SocketBean> listTemp = SocketDao.getInstance()
				.getSocketListByDevice(DeviceCollector.getInstance().mDeviceBean);
		List<SocketBean> list = DeviceCollector.getInstance().mSocketList;
		if (macStartCount == 0) {
			list.clear();
		}
		for (int i = 0; i < macCount; i++) {
			int num = i * longNumber;
			if (startIndex + num + longNumber > data.length) {
				break;
			}
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				String type = CommonUtil.byteToString(new byte[] {
						data[startIndex + num + 9], data[startIndex + num + 8] });
				boolean isOnline = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
						0);
				boolean isOn = (data[startIndex + num + 14] & 0xff ) == 0x55;
				SocketBean switchBean = new SocketBean(DeviceCollector.getInstance().mDeviceBean.uuid, null,
						arrMac, type, isOn, isOnline);
				LogUtil.d("switch", switchBean.toString());
				if (listTemp.contains(switchBean)) {
					SocketBean switchTemp = listTemp.get(listTemp.indexOf(switchBean));
					switchBean.name = switchTemp.name;
				}
				list.add(switchBean);
			}
		}
		if (macStartCount + macCount < macAllCount) {
			byte number = (byte) (macStartCount + macCount);
			sendSearchSocketList(number, listener);
		} else {
			SocketDao.getInstance().clearSwitchByDevice(DeviceCollector.getInstance().mDeviceBean);
			SocketDao.getInstance().insertListSocket(list);
			Message msg = Message.obtain();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("listener", listener);
			msg.obj = map;
			msg.what = 101;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Socket variant with 21-byte records. The state byte is at offset 20 and status flags at
	 * offset 18.
	 */
	private void receiveSearchSocket1(byte[] data, OnSearchSocketListListener listener) {
		if (data == null || data.length < 14) {
			return;
		}
		int macAllCount = data[11] & 0xff;
		int macStartCount = data[12] & 0xff;
		int macCount = data[13] & 0xff;
		int startIndex = 14;
		int longNumber = 21;
		ArrayList<SocketBean> listTemp = SocketDao.getInstance()
				.getSocketListByDevice(DeviceCollector.getInstance().mDeviceBean);
		List<SocketBean> list = DeviceCollector.getInstance().mSocketList;
		if (macStartCount == 0) {
			list.clear();
		}
		for (int i = 0; i < macCount; i++) {
			int num = i * longNumber;
			if (startIndex + num + longNumber > data.length) {
				break;
			}
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				String type = CommonUtil.byteToString(new byte[] {
						data[startIndex + num + 9], data[startIndex + num + 8] });
				boolean isOnline = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
						0);
				boolean isOn = (data[startIndex + num + 20] & 0xff ) == 0x55;
				SocketBean switchBean = new SocketBean(DeviceCollector.getInstance().mDeviceBean.uuid, null,
						arrMac, type, isOn, isOnline);
				LogUtil.d("switch", switchBean.toString());
				if (listTemp.contains(switchBean)) {
					SocketBean switchTemp = listTemp.get(listTemp.indexOf(switchBean));
					switchBean.name = switchTemp.name;
				}
				list.add(switchBean);
			}
		}
		if (macStartCount + macCount < macAllCount) {
			byte number = (byte) (macStartCount + macCount);
			sendSearchSocketList(number, listener);
		} else {
			SocketDao.getInstance().clearSwitchByDevice(DeviceCollector.getInstance().mDeviceBean);
			SocketDao.getInstance().insertListSocket(list);
			listener.onSearchSocketListSuccess();
		}
	}

	/**
	 * Socket variant with a name after each 21-byte record, laid out as in receiveSearchNode11.
	 * Stored names are not consulted; the packet name or a default is used.
	 */
	private void receiveSearchSocket11(byte[] data, OnSearchSocketListListener listener) {
		if (data == null || data.length < 14) {
			return;
		}
		int macAllCount = data[11] & 0xff;
		int macStartCount = data[12] & 0xff;
		int macCount = data[13] & 0xff;
		int startIndex = 14;
		int longNumber = 21;
		int nameLenAndDataByteCountSum = 0;
		List<SocketBean> list = DeviceCollector.getInstance().mSocketList;
		if (macStartCount == 0) {
			list.clear();
		}
		for (int i = 0; i < macCount; i++) {
			int num = i * longNumber + nameLenAndDataByteCountSum;
			if (startIndex + num + longNumber >= data.length) {
				break;
			}
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				String type = CommonUtil.byteToString(new byte[] {
						data[startIndex + num + 9], data[startIndex + num + 8] });
				boolean isOnline = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
						0);
				boolean isOn = (data[startIndex + num + 20] & 0xff ) == 0x55;
				// Offset 21 is inside the packet because of the >= check above.
				int nameLen = data[startIndex + num + 21] & 0xff;
				if (startIndex + num + 22 + nameLen > data.length) {
					break;
				}
				nameLenAndDataByteCountSum ++;
				byte[] nameData = new byte[nameLen];
				System.arraycopy(data, startIndex + num + 22, nameData, 0, nameLen);
				nameLenAndDataByteCountSum += nameLen;
				String socketName = "";
				if (nameLen > 1) {
					try {
						socketName = new String(CommonUtil.deleteTheLast0(nameData), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// An empty decoded name falls back to a language-dependent default.
				SocketBean switchBean = new SocketBean(DeviceCollector.getInstance().mDeviceBean.uuid,
						socketName.equals("") ?
							RMTApplication.getInstance().isChineseLanguage ? "新插座" : "New socket"
							: socketName,
						arrMac, type, isOn, isOnline);
				list.add(switchBean);
			}
		}
		if (macStartCount + macCount < macAllCount) {
			byte number = (byte) (macStartCount + macCount);
			sendSearchSocketList(number, listener);
		} else {
			// As with lights, the device's stored sockets are replaced only after the final page.
			SocketDao.getInstance().clearSwitchByDevice(DeviceCollector.getInstance().mDeviceBean);
			SocketDao.getInstance().insertListSocket(list);
			Message msg = Message.obtain();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("listener", listener);
			msg.obj = map;
			msg.what = 101;
			mHandler.sendMessage(msg);
		}
	}

}
