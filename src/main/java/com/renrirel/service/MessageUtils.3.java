package com.renrirel.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.PIRSensorBean;
import com.renrirel.bean.PIR_LightSensorBean;
import com.renrirel.bean.SensorBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.linux.FirstTimeConfig;
import com.renrirel.sc.SmartConnection;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;

@SuppressLint("HandlerLeak")
public class MessageUtils {

	private static final MessageUtils mInstance;

	public static MessageUtils getInstance() {
		return mInstance;
	}

	public void smartConnectionLinux(final FirstTimeConfig firstConfig,
                                     final OnDeviceOnlineListener listener, final int seconds) {

		// The listener is registered before transmission starts, so a device that comes online
		// during the window is reported.
		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnectionLinux(firstConfig, seconds);

	}

	public void smartConnectionLinux(final FirstTimeConfig firstConfig) {
		// With no duration given, the window is 30 seconds.
		smartConnectionLinux(firstConfig, 30);
	}

	public void smartConnectionLinux(final FirstTimeConfig firstConfig,
                                     final OnDeviceOnlineListener listener) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnectionLinux(firstConfig);

	}

	public void smartConnectionLinux(final FirstTimeConfig firstConfig,
                                     final int seconds) {
		// THREAD_POOL_EXECUTOR lets this wait run in parallel rather than queue behind other
		// AsyncTasks on the serial executor.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				/* Transmit the settings, then keep transmitting for the given time */
				firstConfig.transmitSettings();

				try {
					// An interrupt ends the wait early, but onPostExecute still runs and stops
					// transmitting.
					Thread.sleep(seconds * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// This runs on the main thread once the wait has finished.
				firstConfig.stopTransmitting();

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public void smartConnection(final String ssid, final String password, final int seconds) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// 开始配置设备连wifi
				SmartConnection.getInstance().StartSmartConnection(ssid, password);
				try {
					// As above, an interrupt shortens the wait but the stop still runs.
					Thread.sleep(seconds * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// 停止配置
				SmartConnection.getInstance().StopSmartConnection();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public void smartConnection(final String ssid, final String password, final OnDeviceOnlineListener listener, final int seconds) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnection(ssid, password, seconds);
	}

	public void smartConnection(final String ssid, final String password) {
		smartConnection(ssid, password, 30);
	}

	public void smartConnection(final String ssid, final String password, final OnDeviceOnlineListener listener) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnection(ssid, password);
	}

	public void stopConnection() {
		SmartConnection.getInstance().StopSmartConnection();
	}

	public void searchDevice() {

		BroadcastManager.getInstance().sendMessage();
	}

	public void searchDevice(final OnDeviceOnlineListener listener) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		BroadcastManager.getInstance().sendMessage();

	}

	public void resendMessage() {
		resendMessage(false);
	}

	public void resendMessage(boolean isSearchAllDevice) {
		// If sendMessage throws, restartP2P is skipped. Either failure is only logged.
		try {
			BroadcastManager.getInstance().sendMessage();
			P2PConnMgr.getInstance().restartP2P(isSearchAllDevice);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("udpsocket",
					"ConnectionUtils resendMessage() -----" + e.getMessage());
		}
	}

	/** 基础指令 **/
	/**
	 * 改变设备密码
	 * 
	 * @param device
	 * @param originalPwd
	 * @param newPwd
	 * @param listener
	 */
	public void sendUpdatePwd(DeviceBean device, String originalPwd, String newPwd, OnUpdatePwdListener listener) {
		byte[] protocolHead = new byte[11];
		protocolHead[0] = 0x49;
		protocolHead[1] = 0x6f;
		protocolHead[2] = 0x54;
		protocolHead[4] = 16;
		protocolHead[5] = 2;
		protocolHead[7] = 10;
		protocolHead[8] = 1;
		protocolHead[9] = 22;

		byte[] mac = device.mac_addr_array;

		// getBytes() with no argument uses the platform default charset.
		byte[] pwdOld = originalPwd.getBytes();
		byte[] pwdNew = newPwd.getBytes();

		byte[] pwdOld_data = new byte[8];
		byte[] pwdNew_data = new byte[8];

		// Each password is zero-padded to 8 bytes. One that encodes to more than 8 bytes makes
		// arraycopy throw before anything is sent.
		System.arraycopy(pwdOld, 0, pwdOld_data, 0, pwdOld.length);
		System.arraycopy(pwdNew, 0, pwdNew_data, 0, pwdNew.length);
		
		// The frame is the 11-byte head, then the MAC, then the old and new passwords, 8 bytes
		// each, so 11 + mac length + 16 bytes.
		byte[] data = new byte[protocolHead.length + mac.length + pwdOld_data.length + pwdNew_data.length];
		System.arraycopy(protocolHead, 0, data, 0, protocolHead.length);
		System.arraycopy(mac, 0, data, protocolHead.length, mac.length);
		System.arraycopy(pwdOld_data, 0, data, protocolHead.length + mac.length, pwdOld_data.length);
		System.arraycopy(pwdNew_data, 0, data, protocolHead.length + mac.length + pwdOld_data.length, pwdNew_data.length);
		
		sendMessage(device, data, true, listener);

	}

	private String getMacAddrArray(byte[] mac_addr_array) {
		String msg = "";
		// Each byte is written as unpadded hex followed by a space, so {0x0A, 0xFF} gives "a ff ".
		for (int i = 0; i < mac_addr_array.length; i++) {
			msg += Integer.toHexString(mac_addr_array[i] & 0xff) + " ";
		}
		return msg;
	}

	public void sendIndicatorNodeStatus(LEDLight light) {
		sendIndicatorNodeStatus(light, 5);
	}

	public void sendIndicatorNodeStatus(LEDLight light, int second) {

		byte[] data = new byte[26];
		data[0] = 0x49;
		data[1] = 0x6f;
		data[2] = 0x54;
		data[4] = 16;
		data[5] = 3;
		data[8] = 11;
		data[9] = 15;
		data[12] = (byte) 0x80;
		data[23] = (byte) 0x40;
		data[24] = (byte) 5;

		// Bytes 11 and 12 carry the current device_type from DeviceCollector.
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		data[11] = command_type[0];
		data[12] = command_type[1];

		// The duration goes into bytes 24 and 25. The one-argument overload passes 5.
		byte[] durationTimeData = CommonUtil.little_intToByte2(second);
		data[24] = (byte) durationTimeData[0];
		data[25] = (byte) durationTimeData[1];

		// 设置要控制的macAddress
		System.arraycopy(light.mac, 0, data, 13, 8);

		/* 控制值 */
		if (light.type.equals("0101")) {
			// Bytes 21 and 22 are chosen by light.type. Any other type leaves both zero.
			data[21] = 0x01;
			data[22] = 0x01;
		} else if (light.type.equals("01FF")) {
			data[21] = (byte) 0xFF;
			data[22] = 0x01;
		} else if (light.type.equals("01FE")) {
			data[21] = (byte) 0xFE;
			data[22] = 0x01;
		} else if (light.type.equals("0100")) {
			data[21] = 0x00;
			data[22] = 0x01;
		}

		sendMessage(data, true, null);
	}

	public void sendIndicatorTeamStatus(TeamBean team) {
		sendIndicatorTeamStatus(team, 5);
	}

	public void sendIndicatorTeamStatus(TeamBean team, int second) {

		byte[] data = new byte[19];
		data[0] = 0x49;
		data[1] = 0x6f;
		data[2] = 0x54;
		data[4] = 16;
		data[5] = 3;
		data[8] = 10;
		data[9] = 8;
		data[12] = (byte) 0x80;
		// Only the low 8 bits of orderNumber are sent.
		data[13] = (byte) team.orderNumber;
		data[16] = (byte) 0x40;
		data[17] = (byte) 5;

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		data[11] = command_type[0];
		data[12] = command_type[1];

		byte[] durationTimeData = CommonUtil.little_intToByte2(second);
		// The duration goes into bytes 17 and 18. The one-argument overload passes 5.
		data[17] = (byte) durationTimeData[0];
		data[18] = (byte) durationTimeData[1];

		sendMessage(data, true, null);
	}

	/** 获取传感器信息列表指令 **/
	public void sendSearchSensorList(final OnSearchSensorListListener listener) {
		sendSearchSensorList(0, listener);
	}

	private void sendSearchSensorList(int startIndex, final OnSearchSensorListListener listener) {
		byte[] command = new byte[15];
		command[0] = 0x49;
		command[1] = 0x6f;
		command[2] = 0x54;
		command[4] = 16;
		command[5] = 2;
		command[8] = 7;
		command[9] = 4;
		command[12] = (byte) 0x80;
		// The start index is cast to a byte, so only its low 8 bits are sent.
		command[13] = (byte) startIndex;
		command[14] = (byte) 0xff;

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

		command[11] = command_type[0];
		command[12] = command_type[1];

		sendMessage(command, true, listener);
	}

	/** 检索某个传感器信息 **/
	public void sendSearchTheSensor(final SensorBean bean, final OnSearchTheSensorListener listener) {
		byte[] command = new byte[21];
		command[0] = 0x49;
		command[1] = 0x6f;
		command[2] = 0x54;
		command[4] = 16;
		command[5] = 2;
		command[7] = 0x01;
		command[8] = 7;
		command[9] = 10;
		command[12] = (byte) 0x80;

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command[11] = command_type[0];
		command[12] = command_type[1];

		// The MAC is copied from byte 13 at its own length. The frame has room for 8 bytes there,
		// and a longer array throws.
		System.arraycopy(bean.macByteArray, 0, command, 13, bean.macByteArray.length);

		sendMessage(command, true, listener);
	}

	/** 删除某个传感器 **/
	public void sendDeleteSensor(final SensorBean bean, final OnDeleteSensorListener listener) {
		byte[] command = new byte[21];
		command[0] = 0x49;
		command[1] = 0x6f;
		command[2] = 0x54;
		command[4] = 16;
		command[5] = 2;
		// Only byte 7 differs from sendSearchTheSensor (0x20 here, 0x01 there). The rest of the
		// frame is the same.
		command[7] = 0x20;
		command[8] = 7;
		command[9] = 10;
		command[12] = (byte) 0x80;

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command[11] = command_type[0];
		command[12] = command_type[1];

		System.arraycopy(bean.macByteArray, 0, command, 13, bean.macByteArray.length);

		sendMessage(command, true, listener);
	}

	/** 设置传感器信息 **/
	public void sendSettingSensor(final SensorBean sensor, final OnSettingSensorListener listener) {

		// A null sensor returns before any registration or send.
		if (sensor == null) {
			return;
		}

		// Event registration is updated before any frame is built and for every SensorBean. A
		// sensor that is neither PIR subclass still changes registration but sends nothing.
		int eventID = CommonUtil.getEventID(sensor);

		if (sensor.isAttention) {

			// Checked first so the same event ID is never listed twice.
			if (!DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID))
				DeviceCollector.getInstance().mDeviceBean.listEventID.add(eventID);

			P2PConnMgr.getInstance().registerEvent(DeviceCollector.getInstance().mDeviceBean, eventID);

		} else {

			// The cast to Integer makes remove() drop the value rather than the element at that
			// index.
			if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID))
				DeviceCollector.getInstance().mDeviceBean.listEventID.remove((Integer) eventID);

			P2PConnMgr.getInstance().unRegisterEvent(DeviceCollector.getInstance().mDeviceBean, eventID);
		}

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

		// 名称从第25字节开始
		int index_base = 25;

		if (sensor instanceof PIR_LightSensorBean) {
			PIR_LightSensorBean mixSensor = (PIR_LightSensorBean) sensor;

			byte[] byteNameArray = new byte[0];
			if (mixSensor.name != null && mixSensor.name.length() != 0) {
				byteNameArray = CommonUtil.getTeamNameBytes(mixSensor.name);
			}
			byte[] bytePushContentArray = new byte[0];
			if (mixSensor.pushContent != null && mixSensor.pushContent.length() != 0) {
				bytePushContentArray = CommonUtil.getTeamNameBytes(mixSensor.pushContent);
			}

			int index_content_invariant = 18;
			int index_content = index_base + index_content_invariant + byteNameArray.length + bytePushContentArray.length;
			byte[] command = new byte[index_content];

			byte[] commandHead = new byte[11];
			commandHead[0] = (byte) 'I';
			commandHead[1] = (byte) 'o';
			commandHead[2] = (byte) 'T';
			commandHead[4] = 16;
			commandHead[5] = 2;
			commandHead[7] = 16;
			commandHead[8] = 7;
			// Byte 9 holds the count of bytes after the 11-byte head, cast to a byte, so it wraps
			// once that count passes 255. For example, a 4-byte name and a 6-byte push text give
			// 25 + 18 + 4 + 6 = 53 bytes in total and 42 here.
			commandHead[9] = (byte) (command.length - 11);

			System.arraycopy(commandHead, 0, command, 0, commandHead.length);
			/** 命令头 **/

			/** 命令内容 **/
			command[11] = command_type[0];
			command[12] = command_type[1];

			// Exactly 8 MAC bytes are copied, into bytes 13 to 20.
			System.arraycopy(mixSensor.macByteArray, 0, command, 13, 8);

			// Byte 21 is 2 when sensor.type is 3, and 6 for every other type.
			command[21] = (byte) (sensor.type == 3 ? 2 : 6);
			command[22] = 17;

			command[23] = (byte) byteNameArray.length;
			// Byte 24 is the length of the block after the name: the fixed 18 bytes plus the push
			// text, so 24 for a 6-byte push text.
			command[24] = (byte) (index_content_invariant + bytePushContentArray.length);

			System.arraycopy(byteNameArray, 0, command, index_base, byteNameArray.length);

			// Flag bits are 1 for push, 2 for control, 4 for control type 1 and 8 for association.
			// Push plus control gives 3.
			int value = 0;
			if (mixSensor.isPush) {
				value += 1;
			}
			if (mixSensor.isControl) {
				value += 2;
			}
			if (mixSensor.controlType == 1) {
				value += 4;
			}

			if (mixSensor.isAssociation) {
				value += 8;
			}

			// The settings block starts right after the variable-length name, so every offset
			// below is relative to index, not fixed.
			int index = index_base + byteNameArray.length;
			/* 推送 联动等级 时间间隔 光敏阈值 持续时间 光敏顺从百分比 */
			command[index + 0] = (byte) value;

			byte[] byteTimeInterval = CommonUtil.little_intToByte2(mixSensor.timeInterval);
			command[index + 1] = byteTimeInterval[0];
			command[index + 2] = byteTimeInterval[1];

			byte[] byteLightRange = CommonUtil.little_intToByte2(mixSensor.lightValueRange);
			command[index + 3] = byteLightRange[0];
			command[index + 4] = byteLightRange[1];

			byte[] byteTimeDuration = CommonUtil.little_intToByte2(mixSensor.timeDuration);
			command[index + 5] = byteTimeDuration[0];
			command[index + 6] = byteTimeDuration[1];

			command[index + 7] = (byte) mixSensor.lightValue;

			// Only one target is written: an 8-byte LED MAC at index+8 to index+15 when
			// controlType is 0 and a MAC is present, otherwise the team number at index+16. The
			// unused slot stays zero.
			if (mixSensor.controlType == 0 && mixSensor.macArrayLED != null) {
				System.arraycopy(mixSensor.macArrayLED, 0, command, index + 8, 8);
			} else {
				command[index + 16] = (byte) mixSensor.teamNumber;
			}

			// The push text length sits in the last fixed byte, and the text itself starts at
			// index+18.
			command[index + 17] = (byte) bytePushContentArray.length;
			System.arraycopy(bytePushContentArray, 0, command, index + index_content_invariant, bytePushContentArray.length);
			/** 命令内容 **/

			sendMessage(command, true, listener);
		} else if (sensor instanceof PIRSensorBean) {

			PIRSensorBean pirSensor = (PIRSensorBean) sensor;

			byte[] byteNameArray = new byte[0];
			if (pirSensor.name != null && pirSensor.name.length() != 0) {
				byteNameArray = CommonUtil.getTeamNameBytes(pirSensor.name);
			}
			byte[] bytePushContentArray = new byte[0];
			if (pirSensor.pushContent != null && pirSensor.pushContent.length() != 0) {
				bytePushContentArray = CommonUtil.getTeamNameBytes(pirSensor.pushContent);
			}

			int index_content_invariant = 16;
			int index_content = index_base + index_content_invariant + byteNameArray.length + bytePushContentArray.length;
			byte[] command = new byte[index_content];

			byte[] commandHead = new byte[11];
			commandHead[0] = (byte) 'I';
			commandHead[1] = (byte) 'o';
			commandHead[2] = (byte) 'T';
			commandHead[4] = 16;
			commandHead[5] = 2;
			commandHead[7] = 16;
			commandHead[8] = 7;
			commandHead[9] = (byte) (command.length - 11);

			System.arraycopy(commandHead, 0, command, 0, commandHead.length);
			/** 命令头 **/

			/** 命令内容 **/
			command[11] = command_type[0];
			command[12] = command_type[1];

			System.arraycopy(pirSensor.macByteArray, 0, command, 13, 8);

			// Byte 21 is 1 when sensor.type is 2, and 5 for every other type.
			command[21] = (byte) (sensor.type == 2 ? 1 : 5);
			command[22] = 17;

			command[23] = (byte) byteNameArray.length;
			// For example, a 6-byte push text gives 16 + 6 = 22.
			command[24] = (byte) (index_content_invariant + bytePushContentArray.length);

			System.arraycopy(byteNameArray, 0, command, index_base, byteNameArray.length);

			int value = 0;
			if (pirSensor.isPush) {
				value += 1;
			}
			if (pirSensor.isControl) {
				value += 2;
			}
			if (pirSensor.controlType == 1) {
				value += 4;
			}

			// The block here is 16 fixed bytes and carries no association bit. Push plus control
			// gives 3.
			int index = index_base + byteNameArray.length;
			/* 推送 联动等级 时间间隔 持续时间 光敏阈值 */
			command[index + 0] = (byte) value;

			byte[] byteTimeInterval = CommonUtil.little_intToByte2(pirSensor.timeInterval);
			command[index + 1] = byteTimeInterval[0];
			command[index + 2] = byteTimeInterval[1];

			byte[] byteTimeDuration = CommonUtil.little_intToByte2(pirSensor.timeDuration);
			command[index + 3] = byteTimeDuration[0];
			command[index + 4] = byteTimeDuration[1];

			command[index + 5] = (byte) pirSensor.lightValue;

			// The LED MAC goes to index+6 to index+13, otherwise the team number goes to index+14.
			// The other slot stays zero.
			if (pirSensor.controlType == 0 && pirSensor.macArrayLED != null) {
				System.arraycopy(pirSensor.macArrayLED, 0, command, index + 6, 8);
			} else {
				command[index + 14] = (byte) pirSensor.teamNumber;
			}

			command[index + 15] = (byte) bytePushContentArray.length;
			System.arraycopy(bytePushContentArray, 0, command, index + index_content_invariant, bytePushContentArray.length);
			/** 命令内容 **/

			sendMessage(command, true, listener);
		}
	}

	/**** 单色灯指令 ***/
	/** 发送查询节点列表指令 **/
	private static byte[] command_search_node;

	public void sendSearchNodeList(final OnSearchLEDListListener listener) {
		sendSearchNodeList(0, listener);
	}

	private void sendSearchNodeList(int startIndex, final OnSearchLEDListListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		// command_search_node is one static buffer shared by all calls. Only bytes 11 to 13 are
		// rewritten here, so every other byte keeps its earlier value.
		command_search_node[11] = command_type[0];
		command_search_node[12] = command_type[1];

		command_search_node[13] = (byte) startIndex;

		sendMessage(command_search_node, true, listener);
	}

	/** 发送查询智能插座列表指令 **/
	private static byte[] command_search_socket;

	public void sendSearchSocketList(final OnSearchSocketListListener listener) {
		sendSearchSocketList(0, listener);
	}

	private void sendSearchSocketList(int startIndex, final OnSearchSocketListListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		// This buffer is shared in the same way. Only bytes 11 to 13 change per call.
		command_search_socket[11] = command_type[0];
		command_search_socket[12] = command_type[1];

		command_search_socket[13] = (byte) startIndex;

		sendMessage(command_search_socket, true, listener);
	}

	/** 查询LED节点 **/
	private static byte[] command_search_one_node;

	public void searchOneNodeInfo(final LEDLight lightBean, final OnSearchTheNodeListener listener) {
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_one_node[11] = command_type[0];
		command_search_one_node[12] = command_type[1];

		// The MAC length comes from the bean, not a fixed 8 bytes.
		System.arraycopy(lightBean.mac, 0, command_search_one_node, 13, lightBean.mac.length);

		sendMessage(command_search_one_node, true, listener);
	}

	/** 新建节点 **/
	private static byte[] command_add_node;

	public void sendAddNode(final OnAddNewNodeListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_add_node[11] = command_type[0];
		command_add_node[12] = command_type[1];
		sendMessage(command_add_node, true, listener);
	}

	/** 发送查询灯组指令 **/
	private static byte[] command_search_team;

	public void sendSearchTeamList(final OnSearchTeamListListener listener) {

		// The start index depends on device type: 8 for 0x8000, 32 for every other type.
		if (DeviceCollector.getInstance().mDeviceBean.device_type == 0x8000) {
			sendSearchTeamList((byte) 8, listener);
		} else {
			sendSearchTeamList((byte) 32, listener);
		}
	}

	private void sendSearchTeamList(byte startIndex, final OnSearchTeamListListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_team[11] = command_type[0];
		command_search_team[12] = command_type[1];
		command_search_team[13] = startIndex;

		// Byte 14 is written only for type 0x8888. Because the buffer is shared, whatever was
		// there last stays for other types.
		if (DeviceCollector.getInstance().mDeviceBean.device_type == 0x8888) {
			command_search_team[14] = (byte) 0xFF;
		}

		sendMessage(command_search_team, true, listener);
	}

	/** 查询场景 **/
	private static byte[] command_search_scene;

	public void sendSearchModelList(final OnSearchModelListener listener) {
		sendSearchModelList(0, listener);
	}

	private void sendSearchModelList(int startIndex, final OnSearchModelListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_scene[11] = command_type[0];
		command_search_scene[12] = command_type[1];

		command_search_scene[13] = (byte) startIndex;

		// Byte 14 is 0x20 for type 0x8888 and 0x08 for every other type.
		if (DeviceCollector.getInstance().mDeviceBean.device_type == 0x8888) {
			command_search_scene[14] = 0x20;
		} else {
			command_search_scene[14] = 0x08;
		}
		sendMessage(command_search_scene, true, listener);
	}

}
