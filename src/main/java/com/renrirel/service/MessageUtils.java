/*
 * Builds the binary command frames for a controller and the lights, sockets, sensors, teams,
 * scenes, alarms and remotes behind it, sends them, and turns the replies into typed listener
 * callbacks. Each sender puts the command number in bytes 7 and 8 and usually the current device
 * type from DeviceCollector in bytes 11 and 12. It then hands the frame to a sendMessage overload,
 * which adds the serial number and check byte, encrypts with the device password and passes it to
 * LocalUdpMgr or P2PConnMgr. Replies enter through holderMessage, which decodes node and socket
 * list pages itself and posts everything else to mHandler. The handler decrypts, verifies the
 * trailing checksum and switches on the command to the matching listener, using callback for error
 * codes. List queries are paged: each reply decoder compares start plus count with the total and
 * sends the next query itself, gathering results in DeviceCollector lists.
 */
package com.renrirel.service;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import com.renrirel.bean.ClockBean;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.PIRSensorBean;
import com.renrirel.bean.PIR_LightSensorBean;
import com.renrirel.bean.RealModelBean;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.bean.SensorBean;
import com.renrirel.bean.SocketBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.db.LedLightDao;
import com.renrirel.db.SocketDao;
import com.renrirel.iot.RMTApplication;
import com.renrirel.linux.FirstTimeConfig;
import com.renrirel.sc.SmartConnection;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.DataConvert;
import com.renrirel.util.LogUtil;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A single eagerly created instance owns the reply Handler; the HandlerLeak lint warning is
 * suppressed for that anonymous Handler subclass.
 */
@SuppressLint("HandlerLeak")
public class MessageUtils {
	
	/**
	 * Compared with mDeviceBean.device_type throughout. When equal, list replies use 15-byte node
	 * records and 2-byte team info, and team search starts at group 8. Any other type uses 21-byte
	 * records, 8-byte team info and a team search starting at group 32.
	 */
	public static final int command_device_type = 0x8000;
	/**
	 * Tested only by sendSearchTeamList and sendSearchModelList, where it changes byte 14 of the
	 * query frame.
	 */
	public static final int command_device_type1 = 0x8888;
	
	/**
	 * Command numbers as read back from bytes 7 and 8 of a frame with little_byteToInt2. Each
	 * sender writes the same pair so that its reply lands in the matching handler case;
	 * sendSearchTheSensor, for example, writes 0x01 and 7 there and is answered under
	 * COMMAND_SEARCH_ONE_SENSOR (0x701).
	 */
	public static final int COMMAND_SEARCH_NODE_LIST = 0x401;
	public static final int COMMAND_SEARCH_SOCKET_LIST = 0x406;
	public static final int COMMAND_SEARCH_ONE_NODE = 0x420;
	public static final int COMMAND_SWITCH_LIGHT = 0x600;
	
	public static final int COMMAND_SEARCH_SENSOR_LIST = 0x700;
	public static final int COMMAND_SEARCH_ONE_SENSOR = 0x701;
	public static final int COMMAND_SETTING_ONE_SENSOR = 0x710;
	public static final int COMMAND_DELETE_SENSOR = 0x720;
	
	public static final int COMMAND_ARMING_SENSOR = 0x731;
	public static final int COMMAND_SEARCH_ARMING_STATUS = 0x730;
	
	
	public static final int COMMAND_SETTING_MODEL = 0x506;
	public static final int COMMAND_USE_MODEL = 0x505;
	public static final int COMMAND_SEARCH_MODEL = 0x500;
	
	public static final int COMMAND_SETTING_LED = 0x415;
	
	public static final int COMMAND_SEARCH_REMOTE = 0x410;
	
	public static final int COMMAND_SEARCH_TEAM = 0x480;
	public static final int COMMAND_SETTING_TEAM = 0x486;
	/**
	 * Used by team control and team indicator frames; the reply handler reads the sub-command from
	 * byte 14 to tell brightness, colour and switch replies apart.
	 */
	public static final int COMMAND_CONTROL_TEAM = 0xA00;
	
	public static final int COMMAND_UPDATE_PWD = 0x10A;
	
	public static final int COMMAND_SETTING_UTC_TIME = 0x111;
	
	public static final int COMMAND_ADD_NODE = 0x470;
	
	public static final int COMMAND_DELETE_NODE = 0x475;
	
	public static final int COMMAND_SEARCH_ALARM_LIST = 0x800;
	public static final int COMMAND_DELETE_ALARM = 0x803;
	public static final int COMMAND_SWITCH_ALARM = 0x802;
	
	public static final int COMMAND_SAVE_ALARM = 0x801;
	/**
	 * A reply carrying this command is not decrypted by the handler, and an
	 * OnPasswordErrorListener is told through onPasswordError.
	 */
	public static final int COMMAND_DATA_ERROR = 0x1FF;
	
	/**
	 * Shared by single-node control, node indicator, remote binding, node-state and LED-value
	 * frames; the handler separates them by listener type and the sub-command byte.
	 */
	public static final int COMMAND_CONTROL_NODE = 0xB00;
	
	/**
	 * Reusable query frames, each one shared array. Senders overwrite the device type at 11 and 12
	 * and their own arguments before every send. Any byte a sender does not set keeps its value
	 * from the array's last use.
	 */
	private static byte[] command_search_node = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,0x01 ,04,04 
		,00,00 ,(byte) 0x80
		,00, (byte) 0xFF};
	
	private static byte[] command_search_socket = new byte[] {0x49,0x6F ,0x54,00 ,0x10,0x01 ,00,0x6 ,04,04 
		,00,00 ,(byte) 0x80
		,00,(byte) 0xFF};
	
	
	/**
	 * searchOneNodeInfo copies the node MAC into bytes 13 onward; the eight trailing zero bytes
	 * give it room.
	 */
	private static byte[] command_search_one_node = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,0x20 ,04, 0x0A
		,00,00 ,(byte) 0x80
		,00, 00, 00, 00, 00, 00, 00, 00};
	
	
	/**
	 * sendSearchModelList writes the start model at byte 13 and a value chosen by device type at
	 * byte 14.
	 */
	private static byte[] command_search_scene = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,00 ,05, 04
		,00,00 ,(byte) 0x80
		,00, (byte) 0x08};
	
	/**
	 * sendAddNode patches only the device type before sending.
	 */
	private static byte[] command_add_node = new byte[] {0x49,0x6F ,0x54,00 ,0x10,02 ,00,0x70 ,04, 03
		,00,00 ,(byte) 0x80
		,(byte) 0x40};
	
	/**
	 * sendSearchTeamList writes the first group number at byte 13 and, for command_device_type1,
	 * 0xFF at byte 14.
	 */
	private static byte[] command_search_team = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,(byte) 0x80 ,04, 04
		,00,00 ,(byte) 0x80
		,0x08, 0x10};
	
	/**
	 * sendDeleteTeam writes the team number at byte 13; the reply handler reads the deleted team
	 * back from byte 12 of the answer.
	 */
	private static byte[] command_delete_team = new byte[] {0x49,0x6F ,0x54,00 ,0x10,00 ,03,(byte) 0x86 ,04, 06
		,00,00 ,(byte) 0x80
		,00, 00, 01, 00};
	
	/**
	 * sendUseModel writes the model number into both byte 13 and byte 14.
	 */
	private static byte[] command_use_model = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,05 ,05, 04
		,00,00 ,(byte) 0x80
		,00,00};
	/**
	 * There are no argument bytes; sendSearchRemote patches only the device type.
	 */
	private static byte[] command_search_remote = new byte[] {0x49,0x6F ,0x54,00 ,0x10,02 ,00,0x10, 04, 02
			,00,00 ,(byte) 0x80};
	/**
	 * Bytes 11 and 12 stay as written here instead of taking the device type. sendSearchAlarmList
	 * puts the team number at byte 14 and the start index at byte 22.
	 */
	private static byte[] command_search_alarm_list = new byte[] {0x49,0x6F ,0x54,00 ,0x10,01 ,00,0x00, 0x08, 0x0D
			,00,(byte) 0x88, (byte) 0x88, (byte) 0x82
			,00,00,00,00,00,00,00,00,00,(byte) 0xFF};
	
	/**
	 * sendDeleteAlarm writes the alarm id into bytes 13 and 14.
	 */
	private static byte[] command_delete_alarm = new byte[] {0x49,0x6F ,0x54,00 ,0x10,01 ,00,0x03, 0x08, 0x04
		,00,(byte) 0x88,(byte) 0x88
		,00,00};
	
	/**
	 * sendSwitchAlarm writes the alarm id into bytes 13 and 14 and the requested state into byte
	 * 15.
	 */
	private static byte[] command_switch_alarm = new byte[] {0x49,0x6F ,0x54,00 ,0x10,01 ,00,0x02, 0x08, 0x05
		,00,(byte) 0x88, (byte) 0x88
		,00,00,00};
	/**
	 * Created when the class loads, so the instance field mHandler is built at that moment and
	 * binds to the Looper of the thread that first touches MessageUtils.
	 */
	private static final MessageUtils mInstance = new MessageUtils();

	/**
	 * Frame prefix for sendDeviceUTCTime, which copies it and appends the current time bytes; its
	 * bytes 7 and 8 (0x11, 0x01) match COMMAND_SETTING_UTC_TIME. No method writes into this array.
	 */
	byte command_set_device_time[] = new byte[] { (byte) 0x49, (byte) 0x6f,
			(byte) 0x54, (byte) 0x00, (byte) 0x10, (byte) 0x02, (byte) 0x00,
			(byte) 0x11, (byte) 0x01, (byte) 0x04, (byte) 0x00 };

	// Decodes device replies and passes the results to the registered listeners.
	protected Handler mHandler = new Handler() {

		// Runs on mHandler's Looper thread, and msg.what selects the job. 1000 and 1001 report a
		// node or socket list page that failed decryption, and 100 and 101 report a finished list.
		// Any other value is the receive state passed on by holderMessage, with the raw frame in
		// the map in msg.obj.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Posted by holderMessage as 0x3e8 when a node list page fails decryption; callback
			// turns the command into error code 2 for the listener.
			if (msg.what == 1000) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				int commandData = (Integer) map.get("commandData");
				callback(listener, commandData, 2);
				return;
			}

			// Posted by receiveSearchNode00 and receiveSearchNode11 once the last page has been
			// stored in LedLightDao.
			if (msg.what == 100) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				((OnSearchLEDListListener) listener).onSearchLEDListSuccess();
				return;
			}

			// Posted by holderMessage as 0x3e9 when a socket list page fails decryption.
			if (msg.what == 1001) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				int commandData = (Integer) map.get("commandData");
				callback(listener, commandData, 2);
				return;
			}

			// Posted by receiveSearchSocket00 and receiveSearchSocket11 once the last page has
			// been stored in SocketDao.
			if (msg.what == 101) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				((OnSearchSocketListListener) listener).onSearchSocketListSuccess();
				return;
			}

			// Generic reply: holderMessage put the device, the listener and the frame into the map
			// and the state into msg.what.
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			DeviceBean bean = (DeviceBean) map.get("device");
			OnMessageListener listener = (OnMessageListener) map
					.get("listener");
			byte[] data = (byte[]) map.get("data");

			// With no listener the reply is dropped without any further work.
			if (listener != null) {
				try {

				int state = msg.what;
				// The command is read before decryption, so bytes 7 and 8 are taken as they
				// arrived.
				int command = CommonUtil.little_byteToInt2(new byte[] { data[7],
						data[8] });

				// For COMMAND_DATA_ERROR nothing is decrypted. A listener that is not an
				// OnPasswordErrorListener goes on to the state handling below with the frame as
				// received.
				if(command==COMMAND_DATA_ERROR){
					if (listener instanceof OnPasswordErrorListener) {
						((OnPasswordErrorListener) listener).onPasswordError();
						return;
					}
				} else {
					// Decrypts using CRC values of the device password and of the frame. A nonzero
					// result is reported through callback with error 2 and handling stops. This
					// runs for every state, not only state 1.
					int stateEncryption = CommonUtil.encryption(data, CommonUtil.getCRC16ForU(bean.pwd),
							CommonUtil.getCRC16ForX0(data));
					LogUtil.d("receive_message", data, CommonUtil.byteToString(new byte[] { data[8], data[7] })+"接收数据，加密后=");
					if (stateEncryption != 0) {
						int commandData = CommonUtil
								.little_byteToInt2(new byte[] { data[7], data[8] });
						callback(listener, commandData, 2);
						return;
					}
				}

				// In state 1 the decrypted frame's last byte must equal getDataCheckNumber over
				// the other bytes. Otherwise the frame goes to the checksum-failure branch further
				// down.
				if (state == 1) {

					byte dataCheckNumber = (byte) (data[data.length - 1] & 0xff);
					if (dataCheckNumber == MessageUtils.getInstance().getDataCheckNumber(data)) {// 接收的数据校验码正确

						// Most replies carry the device's result code in byte 11, zero meaning
						// success. Most cases collapse any nonzero code to 2 before calling the
						// listener.
						switch (command) {
						// Success passes 0 to the listener; any nonzero device code becomes 2.
						case COMMAND_UPDATE_PWD:// 更新设备密码
							if (listener instanceof OnUpdatePwdListener) {
								int error = (int) data[11];
								if (error == 0) {
									((OnUpdatePwdListener) listener)
											.onUpdatePwdCompelete(error);
								} else {
									((OnUpdatePwdListener) listener)
											.onUpdatePwdCompelete(2);
								}
							}
							break;
						// Both branches pass the device code unchanged, so the listener receives
						// the raw value.
						case COMMAND_SETTING_UTC_TIME:// 设置UTC时间
							if (listener instanceof OnSettingUTCTimeListener) {
								int error = (int) data[11];
								if (error == 0) {
									((OnSettingUTCTimeListener) listener)
											.onSettingUTCTime(error);
								} else {
									((OnSettingUTCTimeListener) listener)
											.onSettingUTCTime(error);
								}
							}
							break;

						// The layout follows the current device type: receiveSearchSocket reads
						// 15-byte records and receiveSearchSocket1 reads 21-byte records.
						case COMMAND_SEARCH_SOCKET_LIST:
							if (listener instanceof OnSearchSocketListListener) {
								int deviceType = DeviceCollector.getInstance().mDeviceBean.device_type;
								if (deviceType == command_device_type) {
									receiveSearchSocket(data, (OnSearchSocketListListener) listener);
								} else {
									receiveSearchSocket1(data,(OnSearchSocketListListener) listener);
								}

							}
							break;

						// A device code of 0x70 is treated as success with a null bean; any other
						// nonzero code becomes error 2.
						case COMMAND_SEARCH_REMOTE:
							if (listener instanceof OnSearchRemoteListener) {
								int error = (int) data[11];

								if (error == 0) {
									RemoteControlBean remoteBean = decodeRemoteBean(data);
									((OnSearchRemoteListener) listener).onSearchRemoteSuccess(remoteBean);
								} else if (error == 0x70) {
									((OnSearchRemoteListener) listener).onSearchRemoteSuccess(null);
								} else {
									((OnSearchRemoteListener) listener).onSearchRemoteError(2);
								}

							}
							break;
						// The raw device code goes to onSettingNodeNameError.
						case COMMAND_SETTING_LED:
							if (listener instanceof OnSettingNodeNameListener) {
								int error = (int) data[11];
								if (error == 0) {
									((OnSettingNodeNameListener) listener).onSettingNodeNameSuccess();
								} else {
									((OnSettingNodeNameListener) listener).onSettingNodeNameError(error);
								}

							}

							break;
						// decodeLEDLightBean reads 2-byte team info at 22 and 23, and
						// decodeLEDLightBean1 reads 8-byte team info from 22 to 29, matching the
						// current device type.
						case COMMAND_SEARCH_ONE_NODE:
							if (listener instanceof OnSearchTheNodeListener) {
								int error = (int) data[11];
								if (error == 0) {

									int deviceType = DeviceCollector.getInstance().mDeviceBean.device_type;
									LEDLight lightBean = null;
									if (deviceType == command_device_type) {
										lightBean = decodeLEDLightBean(data);
									} else {
										lightBean = decodeLEDLightBean1(data);
									}

									((OnSearchTheNodeListener) listener).onSearchTheLEDSuccess(lightBean);

								} else {
									((OnSearchTheNodeListener) listener).onSearchTheLEDError(2);
								}

							}

							break;
						// A zero byte 11 reports success; any other value becomes error 2, the
						// same rule as the delete case below.
						case COMMAND_ADD_NODE:
							if (listener instanceof OnAddNewNodeListener) {
								byte error = data[11];
								if (error == 0) {
									((OnAddNewNodeListener) listener).onAddNewNodeSuccess();
								} else {
									((OnAddNewNodeListener) listener).onAddNewNodeError(2);
								}

							}

							break;
						case COMMAND_DELETE_NODE:
							if (listener instanceof OnDeleteNodeListener) {
								byte error = data[11];
								if (error == 0) {
									((OnDeleteNodeListener) listener).onDeleteNodeSuccess();
								} else {
									((OnDeleteNodeListener) listener).onDeleteNodeError(2);
								}

							}
							break;

						// No result byte is checked here; receiveSearchTeamList parses the names
						// and may send the next page query.
						case COMMAND_SEARCH_TEAM:
							if (listener instanceof OnSearchTeamListListener) {
								receiveSearchTeamList(data,
										(OnSearchTeamListListener) listener);
							}
							break;

						// OnDeleteTeamListener is tested first, so a listener implementing both
						// interfaces is treated as a deletion, with the team number taken from
						// byte 12. A settings reply passes on the lights that could not be added.
						case COMMAND_SETTING_TEAM:
							if (listener instanceof OnDeleteTeamListener) {
								int error = (int) data[11];
								int teamIndex = (int) data[12];
								if (error == 0) {
									((OnDeleteTeamListener) listener).onDeleteTeamSuccess(teamIndex);
								} else {
									((OnDeleteTeamListener) listener).onDeleteTeamError(2);
								}
							}else if (listener instanceof OnSettingTeamListener) {
								int error = (int) data[11];
								if (error == 0) {
									ArrayList<LEDLight> addFailedLights=    getaddFailedLightForGroup(data);
									((OnSettingTeamListener) listener).onSettingTeamSuccess(addFailedLights);
								} else {
									((OnSettingTeamListener) listener).onSettingTeamError(2);
								}
							}
							break;
						// Decoding and paging happen in receiveSearchModelList.
						case COMMAND_SEARCH_MODEL:
							if (listener instanceof OnSearchModelListener) {
								receiveSearchModelList(data,
										(OnSearchModelListener) listener);
							}
							break;

						// The model number comes back at byte 13, the position sendUseModel filled
						// in the request.
						case COMMAND_USE_MODEL:
							if (listener instanceof OnUseModelListener) {
								int error = (int) data[11];
								int modelIndex = (int) data[13];
								if (error == 0) {
									((OnUseModelListener) listener).onUseModelSuccess(modelIndex);
								} else {
									((OnUseModelListener) listener).onUseModelError(2);
								}
							}

							break;

						// As with teams, deletion wins when a listener implements both interfaces.
						// For a settings reply, getaddFailedLightForSensor reads the failed
						// lights, whose count is at byte 14.
						case COMMAND_SETTING_MODEL:
							
							if (listener instanceof OnDeleteModelListener) {
								int error = (int) data[11];
								int modelIndex = (int) data[12];
								if (error == 0) {
									((OnDeleteModelListener) listener).onDeleteModelSuccess(modelIndex);
								} else {
									((OnDeleteModelListener) listener).onDeleteModelError(2);
								}
							}else if (listener instanceof OnSettingModelListener) {
								int error = (int) data[11];
								if (error == 0) {
									ArrayList<LEDLight> addFailedLights=    getaddFailedLightForSensor(data);
									((OnSettingModelListener) listener).onSettingModelSuccess(addFailedLights);
								} else {
									((OnSettingModelListener) listener).onSettingModelError(2);
								}
							}
							
							break;

						// A byte 14 of 0x55 reports 1 (on); any other value reports 0.
						case COMMAND_SWITCH_LIGHT:
							if (listener instanceof OnSwitchAllLightsListener) {

								int error = (int) data[11];
								int onOrOffState = (int) data[14] & 0xFF;// off：00

								if (error == 0) {
									((OnSwitchAllLightsListener) listener).onSwitchAllLightsSuccess(onOrOffState == 0x55 ? 1 : 0);
								} else {
									((OnSwitchAllLightsListener) listener).onSwitchAllLightsError(2);
								}
							}

							break;

						// The page is parsed by receiveSearchSensorList only when the result byte
						// is zero.
						case COMMAND_SEARCH_SENSOR_LIST:
							if (listener instanceof OnSearchSensorListListener) {
								int error = (int) data[11];
 
								if (error == 0) {
									receiveSearchSensorList(
											data,
											(OnSearchSensorListListener) listener);
								} else {
									((OnSearchSensorListListener) listener).onSearchSensorListError(2);

								}
							}

							break;
						// receiveSearchSensor may return without calling the listener when the
						// frame is shorter than its layout needs.
						case COMMAND_SEARCH_ONE_SENSOR:
							if (listener instanceof OnSearchTheSensorListener) {
								int error = (int) data[11];
								if (error == 0) {
									receiveSearchSensor(
											data,
											(OnSearchTheSensorListener) listener);
								} else {
									((OnSearchTheSensorListener) listener)
											.onSearchSensorError(2);
								}
							}
							break;
						// Success passes 0, and any failure passes 2.
						case COMMAND_SETTING_ONE_SENSOR:
							if (listener instanceof OnSettingSensorListener) {
								int error = (int) data[11];
								if (error == 0) {
									((OnSettingSensorListener) listener)
											.onSettingCompelete(error);
								} else {
									((OnSettingSensorListener) listener)
											.onSettingCompelete(2);
								}
							}

							break;
						case COMMAND_DELETE_SENSOR:
							if (listener instanceof OnDeleteSensorListener) {
								int error = (int) data[11];
								if (error == 0) {
									((OnDeleteSensorListener) listener)
											.onDeleteSensor(error);
								} else {
									((OnDeleteSensorListener) listener)
											.onDeleteSensor(2);
								}
							}

							break;

						// A byte 12 of 0x55 gives 1, and anything else gives 0.
						case COMMAND_SEARCH_ARMING_STATUS:
							if (listener instanceof OnSearchArmingStatusListener) {

								int error = (int) data[11];
								int armingState = (int) data[12] & 0xFF;// 0x55打开
																	// 0x00关闭

								if (error == 0) {
									((OnSearchArmingStatusListener) listener)
											.onSearchArmingStatusSuccess(armingState == 0x55 ? 1
													: 0);
								} else {
									((OnSearchArmingStatusListener) listener)
											.onSearchArmingStatusError(2);
								}
							}
							break;
						// The result byte is masked to 0..255 here, and only zero counts as
						// success.
						case COMMAND_ARMING_SENSOR:
							if (listener instanceof OnArmingAllLightsListener) {

								int error = (int) data[11] & 0xFF;
								int armingState = (int) data[12] & 0xFF;// 0x55打开
																	// 0x00关闭

								if (error == 0) {
									((OnArmingAllLightsListener) listener)
											.onArmingAllLightsSuccess(armingState == 0x55 ? 1
													: 0);
								} else {
									((OnArmingAllLightsListener) listener).onArmingAllLightsError(2);
								}

							}

							break;

						// The alarm list is parsed without checking a result byte.
						case COMMAND_SEARCH_ALARM_LIST:
							if(listener instanceof OnSearchAlarmListener){
								receiveSearchAlarm(data,(OnSearchAlarmListener)listener);
							}


							break;
						// The raw device code is passed on for both success and failure.
						case COMMAND_SAVE_ALARM:
							if (listener instanceof OnSaveAlarmListener) {
								int error = (int) data[11];
								((OnSaveAlarmListener) listener)
								.onSaveAlarm(error);
								}
							break;
						// The alarm id comes from bytes 12 and 13 and the state from byte 14, with
						// true passed only for 0x55. The device code goes through unchanged.
						case COMMAND_SWITCH_ALARM:
							if (listener instanceof OnSwitchAlarmListener) {
								int error = (int) data[11];
								int masterId= CommonUtil.little_byteToInt2(new byte[] {data[12], data[13] });
								
							int onOrOffState = (int) data[14] & 0xFF;// off：00
							((OnSwitchAlarmListener) listener)
								.onSwitchAlarm(error,masterId,onOrOffState==0x55);
								}
							

							break;

						// The raw device code is passed on for both outcomes.
						case COMMAND_DELETE_ALARM:
							if (listener instanceof OnDeleteAlarmListener) {
								int error = (int) data[11];
								((OnDeleteAlarmListener) listener)
								.onDeleteAlarm(error);
							}

							break;

						// For a team control reply, the id comes from bytes 5 and 6, the position
						// sendMessage logs as the serial number. The sub-command is at byte 14,
						// the result at byte 15, and the value starts at byte 16.
						case COMMAND_CONTROL_TEAM:
							if (listener instanceof OnControlTeamNodeListener) {
								int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
								int subCommand = (int) data[14];
								int error = (int) data[15];
								if (error == 0) {
									// Sub-command 0x18 maps to kind 1 and 0x20 to kind 2; these
									// are the bytes sendTeamLightOrColor writes for its brightness
									// kinds 1 and 2.
									if(subCommand==0x20||subCommand==0x18){
										int value = data[16] & 0xFF;
										((OnControlTeamNodeListener) listener).onControlLEDTeamSuccess(subCommand==0x18?1:2, id,value);
									}else if(subCommand==0x22){
										// Turns the three 0-255 bytes back into HSV. A hue byte of
										// 0x80 gives 360*128/255, about 180.7 degrees. Saturation
										// and value are divided by 255 into 0..1 before
										// Color.HSVToColor packs the colour.
										float a = data[16] & 0xFF;
										float b = data[17] & 0xFF;
										float c = data[18] & 0xFF;
										float[] hsv = { (360 * a / 255), b / 255, c / 255 };
										int color = Color.HSVToColor(hsv);
										((OnControlTeamNodeListener) listener).onControlLEDTeamSuccess(3, id,color);
									}else if(subCommand==0x10){
										// A switch reply is kind 4: 0x55 becomes 1 and anything
										// else 0. Sub-commands other than these four produce no
										// callback.
										int value = data[16] & 0xFF;
										if(value == 0x55){
											value = 1;
										}else{
											value = 0;
										}
										((OnControlTeamNodeListener) listener).onControlLEDTeamSuccess(4, id,value);
									}
									
								} else {
									// The failure branch decodes the same values and reports error
									// 2 together with the kind, id and value.
									if(subCommand==0x20||subCommand==0x18){
										int value = data[16] & 0xFF;
										((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,subCommand==0x18?1:2, id,value);
									}else if(subCommand==0x22){
										float a = data[16] & 0xFF;
										float b = data[17] & 0xFF;
										float c = data[18] & 0xFF;
										float[] hsv = { (360 * a / 255), b / 255, c / 255 };
										int color = Color.HSVToColor(hsv);
										((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,3, id,color);
									}else if(subCommand==0x10){
										int value = data[16] & 0xFF;
										if(value == 0x55){
											value = 1;
										}else{
											value = 0;
										}
										((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,4, id,value);
									}
								}
							}
							break;

						// Single-node replies put the sub-command at byte 21, the result at 22 and
						// values from 23. OnNodeListener covers the control, binding and
						// node-state listeners, and OnSearchLEDValuesListener covers the value
						// queries.
						case COMMAND_CONTROL_NODE:
							if (listener instanceof OnNodeListener) {
								// Sub-commands 0x18, 0x20, 0x22 and 0x10 map to kinds 1 to 4,
								// matching what sendLEDLightOrColor writes at byte 23 of the
								// request.
								if (listener instanceof OnControlNodeListener) {
									int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
									int subCommand = (int) data[21];
									int error = (int) data[22];
									if (error == 0) {
										if(subCommand==0x20||subCommand==0x18){
											int value = data[23] & 0xFF;
											((OnControlNodeListener) listener).onControlNodeSuccess(subCommand==0x18?1:2, id,value);
										}else if(subCommand==0x22){
											float a = data[23] & 0xFF;
											float b = data[24] & 0xFF;
											float c = data[25] & 0xFF;
											float[] hsv = { (360 * a / 255), b / 255, c / 255 };
											int color = Color.HSVToColor(hsv);
											((OnControlNodeListener) listener).onControlNodeSuccess(3, id,color);
										}else if(subCommand==0x10){
											int value = data[23] & 0xFF;
											if(value == 0x55){
												value = 1;
											}else{
												value = 0;
											}
											((OnControlNodeListener) listener).onControlNodeSuccess(4, id, value);
										}
									} else {
										if(subCommand==0x20||subCommand==0x18){
											int value = data[23] & 0xFF;
											((OnControlNodeListener) listener).onControlNodeError(2,subCommand==0x18?1:2, id,value);
										}else if(subCommand==0x22){
											float a = data[23] & 0xFF;
											float b = data[24] & 0xFF;
											float c = data[25] & 0xFF;
											float[] hsv = { (360 * a / 255), b / 255, c / 255 };
											int color = Color.HSVToColor(hsv);
											((OnControlNodeListener) listener).onControlNodeError(2,3, id,color);
										}else if(subCommand==0x10){
											int value = data[23] & 0xFF;
											if(value == 0x55){
												value = 1;
											}else{
												value = 0;
											}
											((OnControlNodeListener) listener).onControlNodeError(2,4, id, value);
										}
									}
								} else {
									// For the remaining OnNodeListener types, 0x20 is a remote
									// binding reply with its result at 22. 0x30 is a node-state
									// reply whose state is at 22 and result at 23, and 0xAA gives
									// 1.
									int subCommand = (int) data[21];
									if (subCommand == 0x20) {
										if (listener instanceof OnBindRemoteListener) {
											int error = (int) data[22];
											if (error == 0) {
												((OnBindRemoteListener) listener)
														.onBindRemoteSuccess();
											} else {
												((OnBindRemoteListener) listener)
														.onBindRemoteError(2);
											}
										}
									} else if (subCommand == 0x30 && listener instanceof OnControlNodeStateListener) {
										int onOrOffState = (int) data[22] & 0xFF;
										int error = (int) data[23];
										if (error == 0) {
											((OnControlNodeStateListener) listener)
													.onControlNodeStateSuccess(onOrOffState == 0xAA ? 1
															: 0);
										} else {
											((OnControlNodeStateListener) listener)
													.onControlNodeStateError(2,onOrOffState == 0xAA ? 1: 0);
										}
									}
								}
							} else if (listener instanceof OnSearchLEDValuesListener) {
								// For an LED value query, sub-command 0x11 reports kind 4, 0x30
								// kind 3, 0x21 kind 2 and 0x19 kind 1.
								int subCommand = (int) data[21];
								int error = (int) data[22];
								int[] values = new int[1];
								if (subCommand == 0x11) {
									values[0] = (data[23] == 0x55)?1:0;
									if (error == 0) {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDSuccess(4, values);
									} else {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDError(2, 4);
									}
								} else if (subCommand == 0x30) {
									// Kind 3 carries three values: byte 27, byte 26, and the
									// colour rebuilt from the HSV bytes 23 to 25.
									values = new int[3];
									float a = (int) data[23] & 0xFF; // H
									float b = (int) data[24] & 0xFF;// S
									float c = (int) data[25] & 0xFF;// V
									float[] hsv = { (360 * a / 255), b / 255, c / 255 };
									int color = Color.HSVToColor(hsv);
									values[0] =(int)data[27] & 0xFF; 
									values[1] = (int)data[26] & 0xFF;
									values[2] = color;
									if (error == 0) {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDSuccess(3, values);
									} else {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDError(2, 3);
									}
								} else if (subCommand == 0x21) {
									values[0] = (int) data[23] & 0xFF;
									if (error == 0) {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDSuccess(2, values);
									} else {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDError(2, 2);
									}
								} else if (subCommand == 0x19) {
									values[0] = (int) data[23] & 0xFF;
									if (error == 0) {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDSuccess(1, values);
									} else {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDError(2, 1);
									}
								}
							}
							break;

						default:
							break;
						}
					}else{
						// When the checksum does not match, node and team control replies still
						// decode their kind, id and value from the usual offsets. Every listener
						// call in this branch uses error 2.
						LogUtil.d("udpsocket", data, "数据校验码错误 data=");
						if(command == COMMAND_CONTROL_NODE&&listener instanceof OnNodeListener){
							if (listener instanceof OnControlNodeListener) {
								int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
								int subCommand = (int) data[21];
								if(subCommand==0x20||subCommand==0x18){
									int value = data[23] & 0xFF;
									((OnControlNodeListener) listener).onControlNodeError(2,subCommand==0x18?1:2, id,value);
								}else if(subCommand==0x22){
									float a = data[23] & 0xFF;
									float b = data[24] & 0xFF;
									float c = data[25] & 0xFF;
									float[] hsv = { (360 * a / 255), b / 255, c / 255 };
									int color = Color.HSVToColor(hsv);
									((OnControlNodeListener) listener).onControlNodeError(2,3, id,color);
								}else if(subCommand==0x10){
									int value = data[23] & 0xFF;
									if(value == 0x55){
										value = 1;
									}else{
										value = 0;
									}
									((OnControlNodeListener) listener).onControlNodeError(2,4, id, value);
								}
							} else {
								int subCommand = (int) data[21];
								if (subCommand == 0x30 && listener instanceof OnControlNodeStateListener) {
									int onOrOffState = (int) data[22] & 0xFF;// off：00
									((OnControlNodeStateListener) listener)
											.onControlNodeStateError(2,onOrOffState == 0xAA ? 1
													: 0);
								} else {
									// Other node listeners, binding ones included, go through
									// callback with error 2.
									callback(listener, command, 2);
								}
							}
						}else if(command == COMMAND_CONTROL_NODE&&listener instanceof OnSearchLEDValuesListener){
							// Each known sub-command reports its own kind with error 2.
							int subCommand = (int) data[21];
							int[] values = new int[1];
							if (subCommand == 0x11) {
								values[0] = (data[23] == 0x55)?1:0;
									((OnSearchLEDValuesListener) listener).onSearchTheLEDError(2, 4);
								
							} else if (subCommand == 0x30) {
								values = new int[3];
								float a = (int) data[23] & 0xFF; // H
								float b = (int) data[24] & 0xFF;// S
								float c = (int) data[25] & 0xFF;// V
								float[] hsv = { (360 * a / 255), b / 255, c / 255 };
								int color = Color.HSVToColor(hsv);
								values[0] =(int)data[27] & 0xFF; 
								values[1] = (int)data[26] & 0xFF;
								values[2] = color;
								((OnSearchLEDValuesListener) listener).onSearchTheLEDError(2, 3);
								
							} else if (subCommand == 0x21) {
								values[0] = (int) data[23] & 0xFF;
									((OnSearchLEDValuesListener) listener).onSearchTheLEDError(2, 2);
								
							} else if (subCommand == 0x19) {
								values[0] = (int) data[23] & 0xFF;
									((OnSearchLEDValuesListener) listener)
											.onSearchTheLEDError(2, 1);
								
							}
						}else if(command == COMMAND_CONTROL_TEAM&&listener instanceof OnControlTeamNodeListener){
							// Same offsets as the team success path: the sub-command at 14 and the
							// values from 16.
							int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
							int subCommand = (int) data[14];

							if(subCommand==0x20||subCommand==0x18){
								int value = data[16] & 0xFF;
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,subCommand==0x18?1:2, id,value);
							}else if(subCommand==0x22){
								float a = data[16] & 0xFF;
								float b = data[17] & 0xFF;
								float c = data[18] & 0xFF;
								float[] hsv = { (360 * a / 255), b / 255, c / 255 };
								int color = Color.HSVToColor(hsv);
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,3, id,color);
							}else if(subCommand==0x10){
								int value = data[16] & 0xFF;
								if(value == 0x55){
									value = 1;
								}else{
									value = 0;
								}
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,4, id,value);
								
							}
						}else {
							// Every other command goes through callback with error 2.
							callback(listener, command, 2);
						}
					}

				} else if (state == 2) {

						// State 2 reports every failure with error code 1. Node frames read the
						// sub-command from byte 23 and values from 24, two bytes later than in
						// state 1. Team frames read the sub-command at 16 and values from 17.
						if(command == COMMAND_CONTROL_NODE&&listener instanceof OnNodeListener){
							if (listener instanceof OnControlNodeListener) {
								int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
								int subCommand = (int) data[23];
								if(subCommand==0x20||subCommand==0x18){
									int value = data[24] & 0xFF;
									((OnControlNodeListener) listener).onControlNodeError(1,subCommand==0x18?1:2, id,value);
								}else if(subCommand==0x22){
									float a = data[24] & 0xFF;
									float b = data[25] & 0xFF;
									float c = data[26] & 0xFF;
									float[] hsv = { (360 * a / 255), b / 255, c / 255 };
									int color = Color.HSVToColor(hsv);
									((OnControlNodeListener) listener).onControlNodeError(1,3, id,color);
								}else if(subCommand==0x10){
									int value = data[24] & 0xFF;
									if(value == 0x55){
										value = 1;
									}else{
										value = 0;
									}
									((OnControlNodeListener) listener).onControlNodeError(1,4, id, value);
									
								}
							} else {
								int subCommand = (int) data[23];
								if (subCommand == 0x30 && listener instanceof OnControlNodeStateListener) {
									int onOrOffState = (int) data[24] & 0xFF;// off：00
									((OnControlNodeStateListener) listener)	.onControlNodeStateError(1,onOrOffState == 0xAA ? 1: 0);
								} else {
									callback(listener, command, 1);
								}
							}
						}else if(command == COMMAND_CONTROL_NODE&&listener instanceof OnSearchLEDValuesListener){
							int subCommand = (int) data[23];
							if (subCommand == 0x11) {
								((OnSearchLEDValuesListener) listener).onSearchTheLEDError(1, 4);								
							} else if (subCommand == 0x30) {
								((OnSearchLEDValuesListener) listener).onSearchTheLEDError(1, 3);
								
							} else if (subCommand == 0x21) {
								((OnSearchLEDValuesListener) listener).onSearchTheLEDError(1, 2);
								
							} else if (subCommand == 0x19) {
								((OnSearchLEDValuesListener) listener).onSearchTheLEDError(1, 1);
								
							}
						}else if(command == COMMAND_CONTROL_TEAM&&listener instanceof OnControlTeamNodeListener){
							int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
							int subCommand = (int) data[16];
							if(subCommand==0x20||subCommand==0x18){
								int value = data[17] & 0xFF;
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(1,subCommand==0x18?1:2, id,value);
							}else if(subCommand==0x22){
								float a = data[17] & 0xFF;
								float b = data[18] & 0xFF;
								float c = data[19] & 0xFF;
								float[] hsv = { (360 * a / 255), b / 255, c / 255 };
								int color = Color.HSVToColor(hsv);
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(1,3, id,color);
							}else if(subCommand==0x10){
								int value = data[17] & 0xFF;
								if(value == 0x55){
									value = 1;
								}else{
									value = 0;
								}
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(1,4, id,value);
								
							}
						}else {
					callback(listener, command, 1);
						}
				}
				} catch (ArrayIndexOutOfBoundsException e) {
					// A frame shorter than the offsets a case reads ends up here. If it still has
					// both command bytes, the listener gets error 2 through callback.
					LogUtil.d("udpsocket", data, "数据长度错误 data=");
					if (data.length > 8) {
						callback(listener, CommonUtil.little_byteToInt2(new byte[] { data[7], data[8] }), 2);
					}
				}
			}
		}

	};

	/**
	 * Private, so getInstance is the only way to reach the shared instance.
	 */
	private MessageUtils() {
	}



	/**
	 * Returns the instance created at class load; there is no lazy creation or locking.
	 */
	public static MessageUtils getInstance() {
		return mInstance;
	}

	/**
	 * Registers the online listener with BroadcastManager before starting the timed transmission.
	 */
	public void smartConnectionLinux(final FirstTimeConfig firstConfig,
                                     final OnDeviceOnlineListener listener, final int seconds) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnectionLinux(firstConfig, seconds);

	}

	/**
	 * Transmits for 30 seconds.
	 */
	public void smartConnectionLinux(final FirstTimeConfig firstConfig) {
		smartConnectionLinux(firstConfig, 30);
	}

	public void smartConnectionLinux(final FirstTimeConfig firstConfig,
                                     final OnDeviceOnlineListener listener) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnectionLinux(firstConfig);

	}

	/**
	 * Runs on AsyncTask.THREAD_POOL_EXECUTOR. It calls transmitSettings, blocks the worker thread
	 * for the given number of seconds, then calls stopTransmitting from onPostExecute on the main
	 * thread.
	 */
	public void smartConnectionLinux(final FirstTimeConfig firstConfig,
                                     final int seconds) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				/* Transmit the settings, then keep transmitting for the given time */
				firstConfig.transmitSettings();

				try {
					// An interrupt cuts the wait short; the stack trace is printed and
					// stopTransmitting still runs afterwards.
					Thread.sleep(seconds * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				firstConfig.stopTransmitting();

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Same timed pattern with SmartConnection: start with the SSID and password, sleep for the
	 * given seconds, and stop in onPostExecute.
	 */
	public void smartConnection(final String ssid, final String password, final int seconds) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// 开始配置设备连wifi
				SmartConnection.getInstance().StartSmartConnection(ssid, password);
				try {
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

	/**
	 * The listener overloads only register the OnDeviceOnlineListener first; they do not wait for
	 * the device to appear.
	 */
	public void smartConnection(final String ssid, final String password, final OnDeviceOnlineListener listener, final int seconds) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnection(ssid, password, seconds);
	}

	/**
	 * Defaults to 30 seconds.
	 */
	public void smartConnection(final String ssid, final String password) {
		smartConnection(ssid, password, 30);
	}

	public void smartConnection(final String ssid, final String password, final OnDeviceOnlineListener listener) {

		BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
		smartConnection(ssid, password);
	}

	/**
	 * Stops at once; any timed task still sleeping calls StopSmartConnection again when it
	 * finishes.
	 */
	public void stopConnection() {
		SmartConnection.getInstance().StopSmartConnection();
	}

	/**
	 * Broadcasts a search without replacing the online listener already registered.
	 */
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

	/**
	 * Re-broadcasts and restarts P2P. An exception from either is logged and swallowed, so the P2P
	 * restart is skipped if the broadcast throws.
	 */
	public void resendMessage(boolean isSearchAllDevice) {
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
		// Builds the password-change frame: an 11-byte header whose bytes 7 and 8 (10, 1) give
		// COMMAND_UPDATE_PWD, then the device MAC, then the old and new passwords, each
		// zero-padded to 8 bytes. It goes to the given device rather than the current one.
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

		// getBytes uses the platform default charset. A password longer than 8 bytes makes
		// System.arraycopy throw IndexOutOfBoundsException.
		byte[] pwdOld = originalPwd.getBytes();
		byte[] pwdNew = newPwd.getBytes();

		byte[] pwdOld_data = new byte[8];
		byte[] pwdNew_data = new byte[8];

		System.arraycopy(pwdOld, 0, pwdOld_data, 0, pwdOld.length);
		System.arraycopy(pwdNew, 0, pwdNew_data, 0, pwdNew.length);
		
		// The frame is 27 bytes plus the MAC length.
		byte[] data = new byte[protocolHead.length + mac.length + pwdOld_data.length + pwdNew_data.length];
		System.arraycopy(protocolHead, 0, data, 0, protocolHead.length);
		System.arraycopy(mac, 0, data, protocolHead.length, mac.length);
		System.arraycopy(pwdOld_data, 0, data, protocolHead.length + mac.length, pwdOld_data.length);
		System.arraycopy(pwdNew_data, 0, data, protocolHead.length + mac.length + pwdOld_data.length, pwdNew_data.length);
		
		sendMessage(device, data, true, listener);

	}

	/**
	 * Writes each byte as unpadded lower-case hex followed by a space: {0x0A, 0xFF} gives "a ff ".
	 */
	private String getMacAddrArray(byte[] mac_addr_array) {
		String msg = "";
		for (int i = 0; i < mac_addr_array.length; i++) {
			msg += Integer.toHexString(mac_addr_array[i] & 0xff) + " ";
		}
		return msg;
	}

	/**
	 * Uses a duration of 5.
	 */
	public void sendIndicatorNodeStatus(LEDLight light) {
		sendIndicatorNodeStatus(light, 5);
	}

	public void sendIndicatorNodeStatus(LEDLight light, int second) {

		// Builds a 26-byte COMMAND_CONTROL_NODE frame (byte 7 = 0, byte 8 = 11): device type at
		// 11-12, node MAC at 13-20, node type at 21-22, 0x40 at 23 and the duration at 24-25.
		// Types "0101", "01FF", "01FE" and "0100" put their second hex pair at byte 21 and 0x01 at
		// 22, as sendLEDLightOrColor does. Any other type leaves both bytes zero.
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

		// The 0x80 written at byte 12 above is overwritten here by the device type.
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		data[11] = command_type[0];
		data[12] = command_type[1];

		// Replaces the placeholder 5 at byte 24 with the two bytes of the requested duration.
		byte[] durationTimeData = CommonUtil.little_intToByte2(second);
		data[24] = durationTimeData[0];
		data[25] = durationTimeData[1];

		// 设置要控制的macAddress
		System.arraycopy(light.mac, 0, data, 13, 8);

		/* 控制值 */
		if (light.type.equals("0101")) {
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

		// Sent with a null listener, so no result reaches the caller.
		sendMessage(data, true, null);
	}

	public void sendIndicatorTeamStatus(TeamBean team) {
		sendIndicatorTeamStatus(team, 5);
	}

	/**
	 * Team variant: a 19-byte COMMAND_CONTROL_TEAM frame (byte 8 = 10) with the team's orderNumber
	 * at 13, 0x40 at 16 and the duration at 17-18.
	 */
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
		data[13] = (byte) team.orderNumber;
		data[16] = (byte) 0x40;
		data[17] = (byte) 5;

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		data[11] = command_type[0];
		data[12] = command_type[1];

		byte[] durationTimeData = CommonUtil.little_intToByte2(second);
		data[17] = durationTimeData[0];
		data[18] = durationTimeData[1];

		sendMessage(data, true, null);
	}

	/** 获取传感器信息列表指令 **/
	public void sendSearchSensorList(final OnSearchSensorListListener listener) {
		// Starts paging at index 0; receiveSearchSensorList requests the later pages itself.
		sendSearchSensorList(0, listener);
	}

	/**
	 * Writes the start index at byte 13 and 0xFF at 14; bytes 7 and 8 (0, 7) give
	 * COMMAND_SEARCH_SENSOR_LIST. receiveSearchSensorList calls this again with the next start
	 * index.
	 */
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
		command[13] = (byte) startIndex;
		command[14] = (byte) 0xff;

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

		command[11] = command_type[0];
		command[12] = command_type[1];

		sendMessage(command, true, listener);
	}

	/** 检索某个传感器信息 **/
	public void sendSearchTheSensor(final SensorBean bean, final OnSearchTheSensorListener listener) {
		// Builds a 21-byte frame whose bytes 7 and 8 (0x01, 7) give COMMAND_SEARCH_ONE_SENSOR,
		// with the sensor MAC from byte 13. A MAC longer than 8 bytes does not fit.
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

		System.arraycopy(bean.macByteArray, 0, command, 13, bean.macByteArray.length);

		sendMessage(command, true, listener);
	}

	/** 删除某个传感器 **/
	public void sendDeleteSensor(final SensorBean bean, final OnDeleteSensorListener listener) {
		// Same 21-byte layout as sendSearchTheSensor with command byte 0x20, which gives
		// COMMAND_DELETE_SENSOR.
		byte[] command = new byte[21];
		command[0] = 0x49;
		command[1] = 0x6f;
		command[2] = 0x54;
		command[4] = 16;
		command[5] = 2;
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

		// A null sensor returns without any callback.
		if (sensor == null) {
			return;
		}

		// Brings the device's listEventID and the P2P event registration in line with isAttention
		// before any frame is built. This method adds the id only when it is absent.
		int eventID = CommonUtil.getEventID(sensor);

		if (sensor.isAttention) {

			if (!DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID))
				DeviceCollector.getInstance().mDeviceBean.listEventID.add(eventID);

			P2PConnMgr.getInstance().registerEvent(DeviceCollector.getInstance().mDeviceBean, eventID);

		} else {

			if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID))
				DeviceCollector.getInstance().mDeviceBean.listEventID.remove((Integer) eventID);

			P2PConnMgr.getInstance().unRegisterEvent(DeviceCollector.getInstance().mDeviceBean, eventID);
		}

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

		// 名称从第25字节开始
		int index_base = 25;

		// There are two layouts. A sensor that is neither bean type sends nothing, although its
		// event registration above has already changed.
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
			// The frame is 25 header bytes, 18 fixed setting bytes, the name and the push text.
			// With a 4-byte name and 6-byte push text it is 53 bytes: byte 9 = 42, byte 23 = 4,
			// byte 24 = 24, settings from 29, push length at 46 and push text at 47-52.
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
			// Body length after the 11-byte header, as with every frame here. It is held in one
			// byte, so values over 255 wrap. Bytes 7 and 8 (16, 7) give
			// COMMAND_SETTING_ONE_SENSOR.
			commandHead[9] = (byte) (command.length - 11);

			System.arraycopy(commandHead, 0, command, 0, commandHead.length);
			/** 命令头 **/

			/** 命令内容 **/
			command[11] = command_type[0];
			command[12] = command_type[1];

			System.arraycopy(mixSensor.macByteArray, 0, command, 13, 8);

			// Writes the low byte of the sensor's type string: type 3 (1102) writes 2 and any
			// other type 6, matching 1106 for type 5. Byte 22 gets 17 (0x11), the high byte.
			command[21] = (byte) (sensor.type == 3 ? 2 : 6);
			command[22] = 17;

			command[23] = (byte) byteNameArray.length;
			command[24] = (byte) (index_content_invariant + bytePushContentArray.length);

			System.arraycopy(byteNameArray, 0, command, index_base, byteNameArray.length);

			// Flags byte: push adds 1, control 2, controlType 1 adds 4 and association 8, so a
			// pushing, controlling sensor sends 3. These are positions 0 to 3, the same ones
			// receiveSearchSensor reads back.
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

			int index = index_base + byteNameArray.length;
			/* 推送 联动等级 时间间隔 光敏阈值 持续时间 光敏顺从百分比 */
			command[index + 0] = (byte) value;

			// Interval, light range and duration each take two bytes from little_intToByte2; the
			// light value keeps only its low byte.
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

			// With controlType 0 and a linked LED, the LED MAC goes to index+8 to index+15.
			// Otherwise only the team number at index+16 is set and the MAC bytes stay zero.
			if (mixSensor.controlType == 0 && mixSensor.macArrayLED != null) {
				System.arraycopy(mixSensor.macArrayLED, 0, command, index + 8, 8);
			} else {
				command[index + 16] = (byte) mixSensor.teamNumber;
			}

			// Push text length goes at index+17 and the text from index+18 to the end of the
			// frame.
			command[index + 17] = (byte) bytePushContentArray.length;
			System.arraycopy(bytePushContentArray, 0, command, index + index_content_invariant, bytePushContentArray.length);
			/** 命令内容 **/

			sendMessage(command, true, listener);
		} else if (sensor instanceof PIRSensorBean) {

			// PIR variant: 16 fixed setting bytes, with no light range and no association bit.
			// Type 2 (1101) writes 1 at byte 21, and any other type 5.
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

			command[21] = (byte) (sensor.type == 2 ? 1 : 5);
			command[22] = 17;

			command[23] = (byte) byteNameArray.length;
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

			// Settings start after the name: flags, interval at +1, duration at +3, light value at
			// +5, then either the LED MAC at +6 to +13 or the team at +14, and the push length at
			// +15.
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

	public void sendSearchNodeList(final OnSearchLEDListListener listener) {
		// Starts at node index 0; receiveSearchNode00 or receiveSearchNode11 request the later
		// pages.
		sendSearchNodeList(0, listener);
	}

	/**
	 * Writes the device type and start index into the shared command_search_node frame.
	 */
	private void sendSearchNodeList(int startIndex, final OnSearchLEDListListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_node[11] = command_type[0];
		command_search_node[12] = command_type[1];

		command_search_node[13] = (byte) startIndex;

		sendMessage(command_search_node, true, listener);
	}

	/** 发送查询智能插座列表指令 **/

	public void sendSearchSocketList(final OnSearchSocketListListener listener) {
		sendSearchSocketList(0, listener);
	}

	/**
	 * Socket list page query. The reply decoders call this again with start plus count until the
	 * total is reached.
	 */
	private void sendSearchSocketList(int startIndex, final OnSearchSocketListListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_socket[11] = command_type[0];
		command_search_socket[12] = command_type[1];

		command_search_socket[13] = (byte) startIndex;

		sendMessage(command_search_socket, true, listener);
	}

	/** 查询LED节点 **/

	public void searchOneNodeInfo(final LEDLight lightBean, final OnSearchTheNodeListener listener) {
		// Writes the device type at 11-12; the node MAC follows at 13.
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_one_node[11] = command_type[0];
		command_search_one_node[12] = command_type[1];

		// The MAC fills bytes 13 to 20; one longer than 8 bytes does not fit the 21-byte frame.
		System.arraycopy(lightBean.mac, 0, command_search_one_node, 13, lightBean.mac.length);

		sendMessage(command_search_one_node, true, listener);
	}

	/** 新建节点 **/

	public void sendAddNode(final OnAddNewNodeListener listener) {

		// Only the device type changes; the reply reaches OnAddNewNodeListener.
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_add_node[11] = command_type[0];
		command_add_node[12] = command_type[1];
		sendMessage(command_add_node, true, listener);
	}

	/** 发送查询灯组指令 **/

	public void sendSearchTeamList(final OnSearchTeamListListener listener) {

		// The first group number depends on the device type: 8 for command_device_type, 32
		// otherwise. receiveSearchTeamList clears the team list when a reply starts at that same
		// number.
		if (DeviceCollector.getInstance().mDeviceBean.device_type == command_device_type) {
			sendSearchTeamList((byte) 8, listener);
		} else {
			sendSearchTeamList((byte) 32, listener);
		}
	}

	/**
	 * receiveSearchTeamList also calls this with the next group number.
	 */
	private void sendSearchTeamList(byte startIndex, final OnSearchTeamListListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_team[11] = command_type[0];
		command_search_team[12] = command_type[1];
		command_search_team[13] = startIndex;

		// Only command_device_type1 writes byte 14; other types leave it as the shared array holds
		// it.
		if (DeviceCollector.getInstance().mDeviceBean.device_type == command_device_type1) {
			command_search_team[14] = (byte) 0xFF;
		}

		sendMessage(command_search_team, true, listener);
	}

	/** 查询场景 **/

	public void sendSearchModelList(final OnSearchModelListener listener) {
		sendSearchModelList(0, listener);
	}

	/**
	 * Writes the start model at 13; byte 14 is 0x20 for command_device_type1 and 0x08 for any
	 * other type.
	 */
	private void sendSearchModelList(int startIndex, final OnSearchModelListener listener) {

		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		command_search_scene[11] = command_type[0];
		command_search_scene[12] = command_type[1];

		command_search_scene[13] = (byte) startIndex;

		if (DeviceCollector.getInstance().mDeviceBean.device_type == command_device_type1) {
			command_search_scene[14] = 0x20;
		} else {
			command_search_scene[14] = 0x08;
		}
		sendMessage(command_search_scene, true, listener);
	}



    /**
     * 发送群组开灯+关灯命令(非发送到指定设备)
     *
     * @param isOpen   1：开；其他：关
     * @param listener
     */
    public void sendSwitchAllLights(int isOpen, OnSwitchAllLightsListener listener) {
        // An 18-byte COMMAND_SWITCH_LIGHT frame (bytes 7-8 = 0, 6): device type at 11-12, 0xF0
        // 0xF0 at 13-14 and the on/off byte at 15.
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X03,
                0X00,
                0X00,
                0X06,
                0X07,
                0X00,
                0X00, // 设备类型
                (byte) 0X80,
                (byte) 0XF0, (byte) 0XF0,
                0X00, // 开关
                0X00, 0X00,};

        // A value of 1 sends 0x55; any other value sends 0xAA.
        command[15] = isOpen == 1 ? (byte) 0X55 : (byte) 0XAA;

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type[0];
        command[12] = type[1];

        sendMessage(command, true, listener);
    }

    /**
     * 查询布防撤防的状态
     *
     * @param listener
     */
    public void sendSearchArmingStatus(OnSearchArmingStatusListener listener) {
        // A 13-byte COMMAND_SEARCH_ARMING_STATUS frame (0x30, 7) in which only the device type is
        // filled in.
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X01,
                (byte) 0X00,
                (byte) 0X30,
                0X07,
                0X02,
                0X00,
                0X00, // 设备类型
                (byte) 0X80,};

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type[0];
        command[12] = type[1];
        sendMessage(command, true, listener);
    }

    /**
     * 布防、撤防
     *
     * @param isArming 1-布防；其他-撤防
     * @param listener
     */
    public void sendArmingAllLights(int isArming, OnArmingAllLightsListener listener) {
        // A 14-byte COMMAND_ARMING_SENSOR frame (0x31, 7).
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X01,
                0X00,
                (byte) 0X31,
                0X07,
                0X03,
                0X00,
                0X00, // 设备类型
                (byte) 0X80,
                0x00, // 撤防为0XAA,布防为0X55
        };

        command[13] = isArming == 1 ? (byte) 0X55 : (byte) 0XAA;

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type[0];
        command[12] = type[1];

        sendMessage(command, true, listener);
    }

    /**
     * 删除节点命令--灯
     *
     * @param nodes    要删除的节点
     * @param listener
     */
    public void sendDeleteLEDLight(List<LEDLight> nodes, OnDeleteNodeListener listener) {
        // A null or empty list sends nothing and calls no listener.
        if (nodes == null || nodes.size() <= 0) {
            return;
        }
        int node_num = nodes.size();

        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X03,
                0X00,
                (byte) 0X75, // 删除节点命令
                0X04,
                0X00, 0X00, // 命令长度 = 6 + 节点数量*8
                0X00, (byte) 0X80, // 设备类型
                (byte) 0XF0, (byte) 0XF0,
                0X00,
                0X00, // 要删除的设备总数
                // 后面是所有节点（节点数量*8）
        };

        // The node count is one byte, so more than 255 nodes wraps.
        command[16] = (byte) node_num;

        // The length field at 9-10 is 6 plus 8 per node. Three nodes give 30, and the frame is 17
        // + 24 = 41 bytes, which is 30 past the 11-byte header.
        byte[] delete_nodes_len = CommonUtil.little_intToByte2(6 + 8 * node_num);
        command[9] = delete_nodes_len[0];
        command[10] = delete_nodes_len[1];

        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type_id[0];
        command[12] = type_id[1];

        // 添加上选中的节点
        byte[] nodes_data = new byte[8 * node_num];

        // Each MAC goes into its own 8-byte slot; a MAC shorter than 8 bytes leaves zeros behind
        // it.
        for (int i = 0; i < node_num; i++) {
            LEDLight node = nodes.get(i);
            // 获取节点对应的byte
            byte[] temp = node.mac;
            System.arraycopy(temp, 0, nodes_data, 8 * i, temp.length);
        }

        byte[] data = new byte[command.length + nodes_data.length];
        System.arraycopy(command, 0, data, 0, command.length);
        System.arraycopy(nodes_data, 0, data, command.length, nodes_data.length);

        sendMessage(data, true, listener);
    }

    /**
     * 删除节点命令--开关
     *
     * @param nodes    要删除的节点
     * @param listener
     */
    public void sendDeleteSocket(List<SocketBean> nodes, OnDeleteNodeListener listener) {
        // Same frame as sendDeleteLEDLight except for 0xF2 0xF2 at bytes 13-14.
        if (nodes == null || nodes.size() <= 0) {
            return;
        }
        int node_num = nodes.size();

        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X03,
                0X00,
                (byte) 0X75, // 删除节点命令
                0X04,
                0X00, 0X00, // 命令长度 = 6 + 节点数量*8
                0X00, (byte) 0X80, // 设备类型
                (byte) 0XF2, (byte) 0XF2,
                0X00,
                0X00, // 要删除的设备总数
                // 后面是所有节点（节点数量*8）
        };

        command[16] = (byte) node_num;

        byte[] delete_nodes_len = CommonUtil.little_intToByte2(6 + 8 * node_num);
        command[9] = delete_nodes_len[0];
        command[10] = delete_nodes_len[1];

        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type_id[0];
        command[12] = type_id[1];

        // 添加上选中的节点
        byte[] nodes_data = new byte[8 * node_num];

        for (int i = 0; i < node_num; i++) {
            SocketBean node = nodes.get(i);
            // 获取节点对应的byte
            byte[] temp = node.mac;
            System.arraycopy(temp, 0, nodes_data, 8 * i, temp.length);
        }

        byte[] data = new byte[command.length + nodes_data.length];
        System.arraycopy(command, 0, data, 0, command.length);
        System.arraycopy(nodes_data, 0, data, command.length, nodes_data.length);

        sendMessage(data, true, listener);
    }

    /**
     * 控制单个灯
     *
     * @param type     1、2：调节数值；3：颜色；4：开关
     * @param node     灯
     * @param value    数值、颜色或开关(1开)
     * @param isResend
     * @param listener
     */
    public void sendLEDLightOrColor(int type, LEDLight node, int value, boolean isResend, OnControlNodeListener listener) {
        // A null node sends nothing. Kind 3 sends a colour, kinds 1 and 2 a level byte with
        // sub-command 24 or 32, and kind 4 on/off; any other kind sends nothing. Each sub-command
        // is the one the reply handler maps back to the same kind.
        if (node == null) {
            return;
        }
        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

        if (type == 3) {
            byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                    0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X10, 0X00,
                    0X00, (byte) 0X80, // 设备类型
                    0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                    0X00, 0X00, // 节点类型
                    0X22,
                    0X00, 0X00, 0X00, // H S V
            };

            command[11] = type_id[0];
            command[12] = type_id[1];

            // 拷贝节点mac地址
            System.arraycopy(node.mac, 0, command, 13, node.mac.length);

            // node.type must be four hex digits. Its second pair goes to byte 21 and its first to
            // 22, so "01FE" gives 0xFE then 0x01.
            command[21] = (byte) Integer.parseInt(node.type.substring(2, 4), 16);
            command[22] = (byte) Integer.parseInt(node.type.substring(0, 2), 16);

            float[] hsv = new float[3];
            Color.colorToHSV(value, hsv);
            // Hue is scaled from 0-360 to 0-255 and truncated, so 180 degrees gives 127.
            // Saturation and value scale from 0-1, and 0.5 gives 127.
            command[24] = (byte) ((int) (hsv[0] * 255 / 360) & 0xff);
            command[25] = (byte) ((int) (hsv[1] * 255) & 0xff);
            command[26] = (byte) ((int) (hsv[2] * 255) & 0xff);
            sendMessage(command, isResend, listener);
        } else if (type == 1 || type == 2) {
            byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                    0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X0E, 0X00,
                    0X00, 0X00, // 设备类型
                    0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                    0X00, 0X00, // 节点类型
                    0X00,
                    0X00, // 数值
            };

            command[11] = type_id[0];
            command[12] = type_id[1];

            command[21] = (byte) Integer.parseInt(node.type.substring(2, 4), 16);
            command[22] = (byte) Integer.parseInt(node.type.substring(0, 2), 16);
            // Sub-command 24 (0x18) for kind 1 or 32 (0x20) for kind 2. The value is cast to one
            // byte, so 300 becomes 44.
            command[23] = (byte) (type == 1 ? 24 : 32);
            command[24] = (byte) value;

            byte[] temp_mac = node.mac;
            // 拷贝节点mac地址
            for (int i = 0; i < temp_mac.length; i++) {
                // The MAC is placed from byte 13 onward, as in the other kinds.
                command[11 + 2 + i] = temp_mac[i];
            }

            sendMessage(command, isResend, listener);
        } else if (type == 4) {
            // On/off frame: sub-command 0x10 at byte 23 and 0x55 or 0xAA at 24.
            byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                    0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X0E, 0X00,
                    0X00, (byte) 0X80, // 设备类型
                    0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                    0X00, 0X00, // 节点类型
                    0X10,
                    0X00, // control (0x55 开，0xaa 关)
            };

            command[11] = type_id[0];
            command[12] = type_id[1];

            // 拷贝节点mac地址
            System.arraycopy(node.mac, 0, command, 13, node.mac.length);

            command[21] = (byte) Integer.parseInt(node.type.substring(2, 4), 16);
            command[22] = (byte) Integer.parseInt(node.type.substring(0, 2), 16);
            // 控制开关
            command[24] = value == 1 ? (byte) 0X55 : (byte) 0XAA;

            sendMessage(command, isResend, listener);
        }
    }

    /**
     * 开/关开关节点
     *
     * @param socket
     * @param isOpen   1开，其他关
     * @param isResend
     * @param listener
     */
    public void sendSocketOpenOrClose(SocketBean socket, int isOpen, boolean isResend,
                                      OnControlNodeListener listener) {
        // Same as sendLEDLightOrColor kind 4, built from the socket's MAC and type; a null socket
        // sends nothing.
        if (socket == null) {
            return;
        }

        byte[] command = new byte[]{(byte) 0X49, (byte) 0X6F, (byte) 0X54, // 包头
                0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X0E, 0X00,
                0X00, (byte) 0X80, // 设备类型
                0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                0X00, 0X00, // 节点类型
                0X10,
                0X00, // control (0x55 开，0xaa 关)
        };

        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type_id[0];
        command[12] = type_id[1];

        // 拷贝节点mac地址
        System.arraycopy(socket.mac, 0, command, 13, socket.mac.length);

        // 设置类型
        command[21] = (byte) Integer.parseInt(socket.type.substring(2, 4), 16);
        command[22] = (byte) Integer.parseInt(socket.type.substring(0, 2), 16);
        // 控制开关
        command[24] = isOpen == 1 ? (byte) 0X55 : (byte) 0XAA;

        sendMessage(command, isResend, listener);
    }

    /**
     * 控制团队灯
     *
     * @param type     1、2：调节数值；3：颜色；其他：开关
     * @param team     团队
     * @param value    数值、颜色或开关(1开)
     * @param isResend
     * @param listener
     */
    public void sendTeamLightOrColor(int type, TeamBean team, int value, boolean isResend, OnControlTeamNodeListener listener) {
        // A null team sends nothing. The 18-byte frame carries the team at 13, two bytes at 14-15,
        // the sub-command at 16 and the value at 17. Kind 3 replaces it with a 20-byte frame that
        // carries H, S and V at 17-19.
        if (team == null) {
            return;
        }

        byte[] command = new byte[]{
                // 包头
                (byte) 0X49,
                (byte) 0X6F,
                (byte) 0X54,
                (byte) 0X00,
                (byte) 0X10,
                (byte) 0X03,
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X0A,
                (byte) 0X07,
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X80,
                (byte) 0X00,// 团队
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X00,};

        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

        // 设置团队号
        command[13] = (byte) team.orderNumber;
        command[11 + 0] = type_id[0];
        command[11 + 1] = type_id[1];
        // Kind 1 writes sub-command 24 (0x18), kind 2 writes 32 (0x20), and any kind other than 1
        // to 3 writes 16 (0x10) for on/off. The reply handler maps these back to 1, 2 and 4.
        if (type == 1) {
            command[14] = 0;
            command[15] = 1;
            command[16] = 24;
            command[17] = (byte) value;
        } else if (type == 2) {
            command[14] = (byte) 0XFF;
            command[15] = 1;
            command[16] = 32;
            command[17] = (byte) value;
        } else if (type == 3) {
            byte[] command2 = new byte[]{
                    // 包头
                    (byte) 0X49,
                    (byte) 0X6F,
                    (byte) 0X54,
                    (byte) 0X00,
                    (byte) 0X10,
                    (byte) 0X03,
                    (byte) 0X00,
                    (byte) 0X00,
                    (byte) 0X0A,
                    (byte) 0X09,// 长度
                    (byte) 0X00,
                    (byte) 0X00,
                    (byte) 0X80,
                    (byte) 0X00,// 团队
                    (byte) 0XFE,
                    (byte) 0X01,
                    (byte) 0X22,
                    (byte) 0X00,// H
                    (byte) 0X00, // s
                    (byte) 0X00,};// v

            // 设置团队号
            command2[13] = (byte) team.orderNumber;
            command2[11 + 0] = type_id[0];
            command2[11 + 1] = type_id[1];
            float[] hsv = new float[3];
            Color.colorToHSV(value, hsv);
            // Same HSV scaling as the single-node colour frame.
            command2[17] = (byte) ((int) (hsv[0] * 255 / 360) & 0xFF);
            command2[18] = (byte) ((int) (hsv[1] * 255) & 0xFF);
            command2[19] = (byte) ((int) (hsv[2] * 255) & 0xFF);

            command = command2;
        } else {
            command[14] = 1;
            command[15] = 0;
            command[16] = 16;
            // 控制开关 (0x55 开，0xaa 关)
            command[17] = value == 1 ? (byte) 0X55 : (byte) 0XAA;
        }
        sendMessage(command, isResend, listener);
    }

    /**
     * 使用模板
     *
     * @param modelNumber
     * @param listener
     */
    public void sendUseModel(int modelNumber, OnUseModelListener listener) {

        // Fills the shared command_use_model frame; the reply reports the model number from byte
        // 13.
        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command_use_model[11 + 0] = type[0];
        command_use_model[11 + 1] = type[1];

        command_use_model[11 + 2] = (byte) modelNumber;
        command_use_model[11 + 3] = (byte) modelNumber;

        sendMessage(command_use_model, true, listener);
    }

    /**
     * 删除指定模板
     *
     * @param modelNumber
     * @param listener
     */
    public void sendDeleteModel(int modelNumber, OnDeleteModelListener listener) {
        // An 18-byte frame whose bytes 7-8 (0x06, 0x05) give COMMAND_SETTING_MODEL. Its reply
        // shares a case with sendSettingModel and is told apart by the OnDeleteModelListener type.
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, 0X00, 0X10, 0X03, 0X00,
                (byte) 0X06, (byte) 0X05, (byte) 0X07, 0X00, (byte) 0X00, (byte) 0X80,
                (byte) 0X00,// 模板number
                (byte) 0X00,// 模板number
                (byte) 0X00, 0x01, 0X00,};

        command[13] = (byte) modelNumber;
        command[14] = (byte) modelNumber;

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command[11 + 0] = type[0];
        command[11 + 1] = type[1];

        sendMessage(command, true, listener);
    }

    /**
     * 删除指定团队
     *
     * @param teamNumber
     * @param listener
     */
    public void sendDeleteTeam(int teamNumber, OnDeleteTeamListener listener) {

        // Uses command_delete_team, whose command bytes give COMMAND_SETTING_TEAM, so the reply is
        // told apart from sendSettingTeam by listener type.
        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command_delete_team[11 + 0] = type[0];
        command_delete_team[11 + 1] = type[1];

        command_delete_team[13] = (byte) teamNumber;

        sendMessage(command_delete_team, true, listener);
    }

    /**
     * 设置控制器的UTC时间
     */
    public void sendDeviceUTCTime(OnSettingUTCTimeListener listener) {
        // Sends only when a current device exists and is online; otherwise nothing is sent and the
        // listener is not called.
        DeviceBean currentDevice = DeviceCollector.getInstance().mDeviceBean;
        // 控制器在线，才能发送
        if (currentDevice != null && currentDevice.is_online) {

            // 当前时间
            byte[] timeArray = DataConvert.currentTimeToByte();

            byte[] bytes = new byte[command_set_device_time.length + timeArray.length];
            System.arraycopy(command_set_device_time, 0, bytes, 0, command_set_device_time.length);
            System.arraycopy(timeArray, 0, bytes, command_set_device_time.length, timeArray.length);

            sendMessage(bytes, true, listener);
        }
    }

    /**
     * 设置控制器的UTC时间
     */
    public void sendDeviceUTCTime(OnSettingUTCTimeListener listener, boolean isResend) {
        // Same as above, with the resend flag chosen by the caller.
        DeviceBean currentDevice = DeviceCollector.getInstance().mDeviceBean;
        // 控制器在线，才能发送
        if (currentDevice != null && currentDevice.is_online) {

            // 当前时间
            byte[] timeArray = DataConvert.currentTimeToByte();

            byte[] bytes = new byte[command_set_device_time.length + timeArray.length];
            System.arraycopy(command_set_device_time, 0, bytes, 0, command_set_device_time.length);
            System.arraycopy(timeArray, 0, bytes, command_set_device_time.length, timeArray.length);

            sendMessage(bytes, isResend, listener);
        }
    }

    /**
     * 搜索指定团队中全部闹钟列表
     *
     * @param teamNumber
     * @param listener
     */
    public void sendSearchAlarmList(int teamNumber, OnSearchAlarmListener listener) {
        // Starts at alarm index 0; receiveSearchAlarm requests the later pages.
        sendSearchAlarmList(teamNumber, 0, listener);
    }

    /**
     * 搜索指定团队中全部闹钟列表
     *
     * @param teamNumber
     * @param inx        索引
     * @param listener
     */
    public void sendSearchAlarmList(int teamNumber, int inx, OnSearchAlarmListener listener) {
        // 设置团队号
        command_search_alarm_list[14] = (byte) teamNumber;
        // Bytes 14 and 22 of the shared frame take the team and the start index, each cast to a
        // single byte.
        command_search_alarm_list[22] = (byte) inx;

        sendMessage(command_search_alarm_list, true, listener);
    }

    /**
     * 开关闹钟
     *
     * @param clockBean
     * @param listener
     */
    public void sendSwitchAlarm(ClockBean clockBean, OnSwitchAlarmListener listener) {
        // Writes the id into bytes 13-14. Byte 15 is 0xAA when the bean's isOpen is true and 0x55
        // when it is false.
        byte[] idArray = CommonUtil.little_intToByte2(clockBean.id);
        command_switch_alarm[13] = idArray[0];
        command_switch_alarm[14] = idArray[1];
        command_switch_alarm[15] = (byte) (clockBean.isOpen ? 0XAA : 0X55);

        sendMessage(command_switch_alarm, true, listener);
    }

    /**
     * 保存闹钟(新增或者修改)
     *
     * @param clockBean
     * @param listener
     */
    public void sendSaveAlarm(ClockBean clockBean, OnSaveAlarmListener listener) {

        // A 38-byte COMMAND_SAVE_ALARM frame (0x01, 0x08). Byte 9 = 0x1B = 27, the body after the
        // 11-byte header, and bytes 11-12 are fixed at 0x88 0x88 rather than the device type.
        byte[] command_save_alarm = new byte[38];
        command_save_alarm[0] = (byte) 0x49;
        command_save_alarm[1] = (byte) 0X6F;
        command_save_alarm[2] = (byte) 0x54;
        command_save_alarm[4] = 0X10;
        command_save_alarm[5] = 0X01;
        command_save_alarm[7] = 0X01;
        command_save_alarm[8] = 0X08;
        command_save_alarm[9] = 0X1B;
        command_save_alarm[11] = (byte) 0X88;
        command_save_alarm[12] = (byte) 0X88;
        // An id of -1 creates an alarm, with 0x55 at 13 and status 1 at 20. Any other id edits
        // one: 0xAA at 13, the id at 14-15 and the status from isOpen.
        if (clockBean.id == -1) {
            // 新增
            command_save_alarm[13] = 0x55;
            // 状态
            command_save_alarm[20] = 0x01;
        } else {// 修改
            // 设置id
            command_save_alarm[13] = (byte) 0xAA;
            byte[] temp = CommonUtil.little_intToByte2(clockBean.id);
            command_save_alarm[14] = temp[0];
            command_save_alarm[15] = temp[1];

            // 状态
            command_save_alarm[20] = (byte) (clockBean.isOpen ? 0X01 : 0X00);
        }
        // 设置开关时间
        byte[] start_time_temp = CommonUtil.little_intToByte4((int) clockBean.start_time);
        // start_time is cast to int and written as 4 bytes at 16-19.
        System.arraycopy(start_time_temp, 0, command_save_alarm, 16, start_time_temp.length);

        // 闹钟周期，每个重复的星期占一位
        int repeat = 0;
        // Day i sets bit i, and only the value 1 counts: repeat_week {1,0,1,0,0,0,0} gives 5.
        byte[] week = clockBean.repeat_week;
        for (byte b = 0; b < week.length; ++b) {
            byte tempWeek = week[b];
            if (tempWeek == 1) {
                repeat = repeat + (1 << b);
            }
        }
        LogUtil.d("周期", Integer.toHexString(repeat & 0xff));

        // Byte 21 holds the repeat bits. Byte 22 then gets 2 + 16 + 32 = 50, and byte 23 the team
        // number.
        command_save_alarm[21] = (byte) repeat;
        // 设置过渡时间
        command_save_alarm[22] = (byte) (int) (2 + Math.pow(2, 4) + Math.pow(2, 5));

        // 设置团队序号
        command_save_alarm[23] = (byte) clockBean.teamNumber;

        // 设置闹钟亮度
        command_save_alarm[31] = (byte) clockBean.light_value;
        // The colour value goes at 32 after the light value at 31, each one byte; byte 36 is set
        // to 1.
        command_save_alarm[32] = (byte) clockBean.color_value;

        command_save_alarm[36] = (byte) 0x01;

        sendMessage(command_save_alarm, true, listener);
    }

    /**
     * 删除闹钟
     *
     * @param clockBean
     * @param listener
     */
    public void sendDeleteAlarm(ClockBean clockBean, OnDeleteAlarmListener listener) {

        // Writes the id into the shared command_delete_alarm frame.
        byte[] temp = CommonUtil.little_intToByte2(clockBean.id);
        command_delete_alarm[13] = temp[0];
        command_delete_alarm[14] = temp[1];

        sendMessage(command_delete_alarm, true, listener);
    }

    /**
     * 搜索全部遥控列表
     *
     * @param listener
     */
    public void sendSearchRemote(OnSearchRemoteListener listener) {
        // Only the device type changes in command_search_remote.
        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command_search_remote[11 + 0] = type[0];
        command_search_remote[11 + 1] = type[1];

        sendMessage(command_search_remote, true, listener);
    }

    /**
     * 回复或修改控制节点的状态
     *
     * @param bean
     * @param isReplay 1：0XAA；其他：0X00
     * @param listener
     */
    public void sendControlNodeState(RemoteControlBean bean, int isReplay, OnControlNodeStateListener listener) {
        // A null bean sends nothing. bean.getArr() is copied from byte 13 and the bean type into
        // 21-22. A value of 1 writes 0xAA at 24 and anything else 0x00.
        if (bean == null) {
            return;
        }
        byte[] bean_state = bean.getArr();

        byte state = isReplay == 1 ? (byte) 0XAA : (byte) 0X00;
        byte[] command = new byte[]{(byte) 0X49, (byte) 0X6F, (byte) 0X54, 0X00, 0X10, 0X03, 0X00,
                0X00, 0X0B, 0X0E, 0X00,
                0X00, (byte) 0X80, // 设备类型
                0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // 节点状态
                0X00, 0X00, // 节点类型
                0X30,
                0X00, // 目标状态值
        };

        // getType must be four hex digits; its second pair is written first, as in the node
        // frames.
        command[21] = (byte) Integer.parseInt(bean.getType().substring(2, 4), 16);
        command[22] = (byte) Integer.parseInt(bean.getType().substring(0, 2), 16);
        command[24] = state;

        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type_id[0];
        command[12] = type_id[1];

        // 拷贝节点状态
        for (int i = 0; i < bean_state.length; i++) {
            command[11 + 2 + i] = bean_state[i];
        }

        // Sent with isResend false, unlike most frames here.
        sendMessage(command, false, listener);
    }

	/** 设置灯名字 */
	public void sendSettingNodeName(String nodeName,
			byte[] macAddr, OnSettingNodeNameListener listener) {
		// The frame is 13 header bytes, the MAC, a name-length byte and the name, 22 plus the name
		// bytes; it fits exactly when macAddr has 8 bytes. Bytes 7-8 (0x15, 0x04) give
		// COMMAND_SETTING_LED.
		byte[] byteNameArray = CommonUtil.getTeamNameBytes(nodeName);
		byte[] data = new byte[ 22 + byteNameArray.length];
		byte[] command_set_led_name_header = new byte[13];
		command_set_led_name_header[0] = 'I';
		command_set_led_name_header[1] = 'o';
		command_set_led_name_header[2] = 'T';
		command_set_led_name_header[4] = 0x10;
		command_set_led_name_header[5] = 0x01;
		command_set_led_name_header[7] = 0x15;
		command_set_led_name_header[8] = 0x04;
		command_set_led_name_header[9] = 0x1B;
		command_set_led_name_header[11] = (byte)0x88;
		command_set_led_name_header[12] = (byte)0x88;
		// Replaces the 0x1B just written at byte 9 with name length + 11 across bytes 9-10: a
		// 6-byte name gives 17 in a 28-byte frame.
		byte[] data_block_length = CommonUtil.little_intToByte2(byteNameArray.length + 11);
		command_set_led_name_header[9] = data_block_length[0];
		command_set_led_name_header[10] = data_block_length[1];
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector
						.getInstance().mDeviceBean.device_type);
		command_set_led_name_header[11] = command_type[0];
		command_set_led_name_header[12] = command_type[1];
		byte[] macArray = macAddr;
		
		System.arraycopy(command_set_led_name_header, 0, data, 0,
				command_set_led_name_header.length);
		System.arraycopy(macArray, 0, data,
				command_set_led_name_header.length, macArray.length);
		data[command_set_led_name_header.length + macArray.length] = (byte) byteNameArray.length;
		System.arraycopy(byteNameArray, 0, data,
				command_set_led_name_header.length + macArray.length + 1, byteNameArray.length);
		
		sendMessage(data, true, listener);
	}

	/** 设置分组 命令号0x0486
	 * @param teamName 名称
	 * @param teamNumber 分组号
	 * @param list_add 要加入该分组的灯
	 * @param list_remove 要移出该分组的灯
	 * @param listener*/
	public void sendSettingTeam(String teamName, int teamNumber, List<LEDLight> list_add, List<LEDLight> list_remove, OnSettingTeamListener listener) {
		
		// The count covers both lists, and a null list counts as empty. Each node becomes a 9-byte
		// entry: 8 MAC bytes, then 0x01 to add or 0x00 to remove, with the additions first.
		int count = 0;
		if(list_add != null && list_remove != null){
			count = list_add.size() + list_remove.size();
		}else if(list_add != null){
			count = list_add.size();
		}else if(list_remove != null){
			count = list_remove.size();
		}
		
		byte[] byteNameArray = CommonUtil.getTeamNameBytes(teamName);
		
		// Layout: a 16-byte head, 9 bytes per node, then the name. Two nodes and a 4-byte name
		// give 38 bytes, and the length field at 9-10 is 5 + 4 + 18 = 27, which is 38 minus the
		// 11-byte header.
		byte[] data = new byte[16 + 9 * count + byteNameArray.length];
		byte[] data_head = new byte[16];
		data_head[0] = 'I';
		data_head[1] = 'o';
		data_head[2] = 'T';
		data_head[4] = 0x10;
		data_head[5] = 0x03;
		data_head[7] = (byte)0x86;
		data_head[8] = 0x04;
		data_head[12] = (byte)0x80;
		data_head[13] = (byte)teamNumber;
		data_head[14] = (byte)count;
		data_head[15] = (byte)byteNameArray.length;
		byte[] data_block_length = CommonUtil.little_intToByte2(5 + byteNameArray.length + 9 * count);
		data_head[9] = data_block_length[0];
		data_head[10] = data_block_length[1];
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		data_head[11] = command_type[0];
		data_head[12] = command_type[1];
		
		byte[] macArray = new byte[9 * count];
		if(list_add != null && list_remove != null){
			for (int i = 0; i < count; i++) {
				if(i < list_add.size()){
					byte[] LedMacArray = list_add.get(i).mac;
					System.arraycopy(LedMacArray, 0, macArray, i*9,
							LedMacArray.length);
					macArray[(i + 1) * 9 - 1] = 0x01;
				}else{
					// Past the additions the index moves into list_remove: with 2 additions, i = 2
					// reads list_remove.get(0).
					byte[] LedMacArray = list_remove.get(i - list_add.size()).mac;
					System.arraycopy(LedMacArray, 0, macArray, i*9,
							LedMacArray.length);
					macArray[(i + 1) * 9 - 1] = 0x00;
				}
				
			}
		}else if(list_add != null){
			for (int i = 0; i < count; i++) {
				byte[] LedMacArray = list_add.get(i).mac;
				System.arraycopy(LedMacArray, 0, macArray, i*9,
						LedMacArray.length);
				macArray[(i + 1) * 9 - 1] = 0x01;
			}
		}else if(list_remove != null){
			for (int i = 0; i < count; i++) {
				byte[] LedMacArray = list_remove.get(i).mac;
				System.arraycopy(LedMacArray, 0, macArray, i*9,
						LedMacArray.length);
				macArray[(i + 1) * 9 - 1] = 0x00;
			}
		}
		
		System.arraycopy(data_head, 0, data, 0,
				data_head.length);
		System.arraycopy(macArray, 0, data,
				data_head.length, macArray.length);
		System.arraycopy(byteNameArray, 0, data,
				data_head.length + macArray.length, byteNameArray.length);
		
		// The reply timeout grows with the node count: 600 per node plus 4000 over UDP or 10000
		// otherwise, so 3 nodes over UDP give 5800.
		int timeOut = count * 600 + (DeviceCollector.getInstance().mDeviceBean.is_sendUDP ? 4000 : 10000);
		
		sendMessage(data, true, listener, timeOut);
	}
	
	/** 设置模式 命令号0x0506
	 * @param modelName 名字
	 * @param modelNumber 模式号
	 * @param list_add 要加入该组的灯
	 * @param list_remove 要移出该组的灯*/
	public void sendSettingModel(String modelName, int modelNumber, List<LEDLight> list_add, List<LEDLight> list_remove, OnSettingModelListener listener) {
		
		// Same entry scheme as sendSettingTeam, with a 17-byte head that carries the model number
		// at both 13 and 14.
		int count = 0;
		if(list_add != null && list_remove != null){
			count = list_add.size() + list_remove.size();
		}else if(list_add != null){
			count = list_add.size();
		}else if(list_remove != null){
			count = list_remove.size();
		}
		
		byte[] byteNameArray = CommonUtil.getTeamNameBytes(modelName);
		
		// Two nodes and a 4-byte name give 39 bytes; the length field is 6 + 4 + 18 = 28, again
		// the total minus 11.
		byte[] data = new byte[17 + 9 * count + byteNameArray.length];
		byte[] data_head = new byte[17];
		data_head[0] = 'I';
		data_head[1] = 'o';
		data_head[2] = 'T';
		data_head[4] = 0x10;
		data_head[5] = 0x03;
		data_head[7] = (byte)0x06;
		data_head[8] = 0x05;
		data_head[12] = (byte)0x80;
		data_head[13] = (byte)modelNumber;
		data_head[14] = (byte)modelNumber;
		data_head[15] = (byte)count;
		data_head[16] = (byte)byteNameArray.length;
		byte[] data_block_length = CommonUtil.little_intToByte2(6 + byteNameArray.length + 9 * count);
		data_head[9] = data_block_length[0];
		data_head[10] = data_block_length[1];
		byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
		data_head[11] = command_type[0];
		data_head[12] = command_type[1];
		
		byte[] macArray = new byte[9 * count];
		if(list_add != null && list_remove != null){
			for (int i = 0; i < count; i++) {
				if(i < list_add.size()){
					byte[] LedMacArray = list_add.get(i).mac;
					System.arraycopy(LedMacArray, 0, macArray, i*9,
							LedMacArray.length);
					macArray[(i + 1) * 9 - 1] = 0x01;
				}else{
					byte[] LedMacArray = list_remove.get(i - list_add.size()).mac;
					System.arraycopy(LedMacArray, 0, macArray, i*9,
							LedMacArray.length);
					macArray[(i + 1) * 9 - 1] = 0x00;
				}
				
			}
		}else if(list_add != null){
			for (int i = 0; i < count; i++) {
				byte[] LedMacArray = list_add.get(i).mac;
				System.arraycopy(LedMacArray, 0, macArray, i*9,
						LedMacArray.length);
				macArray[(i + 1) * 9 - 1] = 0x01;
			}
		}else if(list_remove != null){
			for (int i = 0; i < count; i++) {
				byte[] LedMacArray = list_remove.get(i).mac;
				System.arraycopy(LedMacArray, 0, macArray, i*9,
						LedMacArray.length);
				macArray[(i + 1) * 9 - 1] = 0x00;
			}
		}
		
		System.arraycopy(data_head, 0, data, 0,
				data_head.length);
		System.arraycopy(macArray, 0, data,
				data_head.length, macArray.length);
		System.arraycopy(byteNameArray, 0, data,
				data_head.length + macArray.length, byteNameArray.length);
		
		// Same timeout rule as sendSettingTeam.
		int timeOut = count * 600 + (DeviceCollector.getInstance().mDeviceBean.is_sendUDP ? 4000 : 10000);
		
		sendMessage(data, true, listener, timeOut);
	}
	
	/** 遥控绑定 */
	public void sendBindRemote(RemoteControlBean remoteBean, OnBindRemoteListener listener) {
		// Both layouts send COMMAND_CONTROL_NODE (bytes 7-8 = 0, 0x0B) with sub-command 0x20 at
		// byte 23, which the reply handler routes to OnBindRemoteListener. The remote's getArr
		// bytes go to 13 and the node MAC block from getLightMacArr to 28.
		byte[] nodeMacArray = CommonUtil.getLightMacArr(remoteBean);
		byte[] teamNumberArray = CommonUtil.getTeamArr(remoteBean);
		byte[] remoteMac = remoteBean.getArr();
		String type = remoteBean.getDeviceType();
		// Types 0300, 0310 and 0315 use a 39-byte frame (byte 9 = 0x1C = 28) with one team number
		// at byte 38; the MAC block must fit in bytes 28-37.
		if(type.equals("0300") || type.equals("0310") || type.equals("0315")){
			// 只发送一个分组号
			byte[] arr = new byte[39];
			arr[0] = 'I';
			arr[1] = 'o';
			arr[2] = 'T';
			arr[4] = 0x10;
			arr[5] = 0x03;
			arr[8] = (byte)0x0B;
			arr[9] = (byte)0x1C;
			arr[12] = (byte)0x80;
			arr[21] = 0x05;
			arr[22] = 0x01;
			arr[23] = 0x20;
			arr[25] = 0x03;
			arr[26] = 0x01;
			arr[27] = 0x01;
			arr[38] = (byte)0xFF;
			// Bytes 24-25 carry the remote type with its second pair first, so 0310 gives 0x10
			// then 0x03. For 0300, byte 24 stays 0 and byte 25 is 3.
			if(type.equals("0310")){
				arr[24] = 0x10;
				arr[25] = 0x03;
			}else if(type.equals("0315")){
				arr[24] = 0x15;
				arr[25] = 0x03;
			}
			byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
			arr[11] = command_type[0];
			arr[12] = command_type[1];
			
			System.arraycopy(remoteMac, 0, arr, 13, remoteMac.length);
			System.arraycopy(nodeMacArray, 0, arr, 28, nodeMacArray.length);
			
			// Only the first team number is sent, replacing the 0xFF placeholder.
			arr[38] = teamNumberArray[0];
			
			sendMessage(arr, true, listener);
		}else{
			// Other types use a 68-byte frame (byte 9 = 0x39 = 57) whose MAC block may fill bytes
			// 28-67, 40 bytes in all.
			byte[] arr = new byte[68];
			arr[0] = 'I';
			arr[1] = 'o';
			arr[2] = 'T';
			arr[4] = 0x10;
			arr[5] = 0x03;
			arr[8] = (byte)0x0B;
			arr[9] = (byte)0x39;
			arr[12] = (byte)0x80;
			arr[21] = 0x05;
			arr[22] = 0x01;
			arr[23] = 0x20;
			arr[25] = 0x01;
			arr[26] = 0x04;
			byte[] command_type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
			arr[11] = command_type[0];
			arr[12] = command_type[1];
			System.arraycopy(remoteMac, 0, arr, 13, remoteMac.length);
			System.arraycopy(nodeMacArray, 0, arr, 28, nodeMacArray.length);
			
			// Type 0100 sends the 68 bytes as they are.
			if(type.equals("0100")){
				sendMessage(arr, true, listener);
			}else{// 末尾追加分组号
				// Other types grow to 72 bytes, with byte 9 = 0x3D = 61 and the team numbers
				// appended; teamNumberArray must be at most 4 bytes.
				byte[] data = new byte[ 72];
				arr[9] = (byte)0x3D;
				arr[25] = 0x02;
				arr[27] = 0x04;
				System.arraycopy(arr, 0, data, 0, arr.length);
				System.arraycopy(teamNumberArray, 0, data, arr.length, teamNumberArray.length);
				
				sendMessage(data, true, listener);
			}
		}
	}
	
	/**
	 * Sends to the given device in order: serial number, then getCheckNumber builds the frame to
	 * send, then encryption with the password CRC. A nonzero encryption result is logged and
	 * nothing is sent. An offline device only produces a log line, and no listener is called in
	 * these cases.
	 */
	private void sendMessage(DeviceBean bean, byte[] data, boolean isResend, OnMessageListener listener) {
		if (bean != null && bean.is_online) {
			CommonUtil.addSerialNumber(data, bean);
			byte[] command = CommonUtil.getCheckNumber(data);
			LogUtil.d("send_message", command, "-----发送数据 command="
					+ CommonUtil.byteToString(new byte[] { data[8], data[7] })
					+ " 序号="
					+ CommonUtil
							.little_byteToInt2(new byte[] { data[5], data[6] })
					+ " data=");
			int state = CommonUtil.encryption(command,
					CommonUtil.getCRC16ForU(bean.pwd),
					CommonUtil.getCRC16ForX0(command));
			LogUtil.d("send_message", command, CommonUtil.byteToString(
					new byte[] { data[8], data[7] }) + "发送数据，加密后=");
			if (state == 0) {
				// UDP takes precedence when both flags are set, and only the UDP path gets the
				// resend flag; a device with neither flag receives nothing.
				if (bean.is_sendUDP) {
					// 发送UDP
					LocalUdpMgr.getInstance().sendMessage(bean, command,
							isResend, listener);
				} else if (bean.is_sendP2P) {
					// 发送P2P
					P2PConnMgr.getInstance().sendMessage(bean, command, listener);
				}
			} else {
				LogUtil.d("message", "发送数据，数据加密失败state=" + state);
			}
		} else if (bean != null && !bean.is_online) {
			// 主控不在线
			LogUtil.d("udpsocket", "主控不在线");
		}
	}
	
	/**
	 * Same pipeline for the current device from DeviceCollector; a null current device sends
	 * nothing.
	 */
	private void sendMessage(byte[] data, boolean isResend, OnMessageListener listener) {
		DeviceBean bean = DeviceCollector.getInstance().mDeviceBean;
		if (bean != null && bean.is_online) {
			CommonUtil.addSerialNumber(data, bean);
			byte[] command = CommonUtil.getCheckNumber(data);
			LogUtil.d("send_message", command, "-----发送数据 command="
					+ CommonUtil.byteToString(new byte[] { data[8], data[7] })
					+ " 序号="
					+ CommonUtil
							.little_byteToInt2(new byte[] { data[5], data[6] })
					+ " data=");
			int state = CommonUtil.encryption(command,
					CommonUtil.getCRC16ForU(bean.pwd),
					CommonUtil.getCRC16ForX0(command));
			LogUtil.d("send_message", command, CommonUtil.byteToString(
					new byte[] { data[8], data[7] }) + "发送数据，加密后=");
			if (state == 0) {
				if (bean.is_sendUDP) {
					// 发送UDP
					LocalUdpMgr.getInstance().sendMessage(bean, command,
							isResend, listener);
				} else if (bean.is_sendP2P) {
					// 发送P2P
					P2PConnMgr.getInstance().sendMessage(bean, command, listener);
				}
			} else {
				LogUtil.d("message", "发送数据，数据加密失败state=" + state);
			}
		} else if (bean != null && !bean.is_online) {
			// 主控不在线
			LogUtil.d("udpsocket", "主控不在线");
		}

	}
	

	/**
	 * Variant used by sendSettingTeam and sendSettingModel; it passes the caller's timeout to
	 * whichever transport is chosen.
	 */
	private void sendMessage(byte[] data, boolean isResend, OnMessageListener listener, int timeOut) {
		DeviceBean bean = DeviceCollector.getInstance().mDeviceBean;
			CommonUtil.addSerialNumber(data, bean);
			byte[] command = CommonUtil.getCheckNumber(data);
			LogUtil.d("send_message", command, "-----发送数据 command="
					+ CommonUtil.byteToString(new byte[] { data[8], data[7] })
					+ " 序号="
					+ CommonUtil
							.little_byteToInt2(new byte[] { data[5], data[6] })
					+ " data=");
			int state = CommonUtil.encryption(command,
					CommonUtil.getCRC16ForU(bean.pwd),
					CommonUtil.getCRC16ForX0(command));
			LogUtil.d("send_message", command, CommonUtil.byteToString(
					new byte[] { data[8], data[7] }) + "发送数据，加密后=");
			if (state == 0) {
				if (bean.is_sendUDP) {
					// 发送UDP
					LocalUdpMgr.getInstance().sendMessage(bean, command,
							isResend, timeOut, listener);
				} else if (bean.is_sendP2P) {
					// 发送P2P
					P2PConnMgr.getInstance().sendMessage(bean, command, listener, timeOut);
				}
			} else {
				LogUtil.d("message", "发送数据，数据加密失败state=" + state);
			}

	}
	

    /**
     * 接收查找传感器
     */

    private void receiveSearchSensor(byte[] receiveDatas,
                                     OnSearchTheSensorListener onSearchTheSensorListener) {
        // Decodes one sensor reply: header fields up to byte 27, the name from 28, then
        // type-specific settings. A frame shorter than 28 bytes, or shorter than its settings
        // need, returns without calling the listener.
        if (receiveDatas == null || receiveDatas.length < 28) {
            return;
        }
        byte[] arrMac = new byte[8];// 传感器的MAC地址
        arrMac[0] = receiveDatas[12];
        arrMac[1] = receiveDatas[13];
        arrMac[2] = receiveDatas[14];
        arrMac[3] = receiveDatas[15];
        arrMac[4] = receiveDatas[16];
        arrMac[5] = receiveDatas[17];
        arrMac[6] = receiveDatas[18];
        arrMac[7] = receiveDatas[19];
        // Bytes 21 then 20 form the type string compared below with values such as "1101".
        String typeString = CommonUtil.byteToString(new byte[]{receiveDatas[21], receiveDatas[20]});// 传感器类型
        int sensorEventID = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[22], receiveDatas[23]});// 传感器事件ID
        int electricQuantity = receiveDatas[24] & 0xFF;// 电池电量
        boolean isOnline = CommonUtil.isYesForDataAtIndex(receiveDatas[25], 0);// 传感器是否在线
        int nameLength = receiveDatas[26] & 0xFF;// 传感器名称长度
        String name = null;
        if (nameLength > 0) {//正整数的符号位为0，所以0xFF的结果一直为正
            try {
                byte[] nameArr = Arrays.copyOfRange(receiveDatas, 28, 28 + nameLength); // 传感器名称
                name = new String(CommonUtil.deleteTheLast0(nameArr), "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // Read as a signed byte, so any nonzero value counts as settings present.
        int dataLength = receiveDatas[27];// 流的长度
        // Settings start after the name: a 5-byte name puts them at 33, and a 1101 reply then
        // needs at least 49 bytes.
        int offSet = 27 + nameLength + 1;
        int sensorType = 1;
        // Type 1100 maps to 1, 1101 to 2, 1102 to 3, 1105 to 4 and 1106 to 5; an unknown string
        // keeps 1. A missing name gets a default in the app's language.
        if (typeString.equals("1100")) {
            sensorType = 1;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "光照传感器" : "Light Sensor";
            }
        } else if (typeString.equals("1101")) {
            sensorType = 2;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "PIR传感器" : "PIR Sensor";
            }
        } else if (typeString.equals("1102")) {
            sensorType = 3;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "PIR+光照传感器" : "Light+PIR Sensor";
            }
        } else if (typeString.equals("1105")) {
            sensorType = 4;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "门磁传感器" : "EN-MG Sensor";
            }
        } else if (typeString.equals("1106")) {
            sensorType = 5;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "门磁+光照传感器" : "EN-MG+Light Sensor";
            }
        }
        // With no settings, types 2 and 4 get a PIRSensorBean, 3 and 5 a PIR_LightSensorBean, and
        // the rest a plain SensorBean. When settings are present but the type is 1100 or unknown,
        // no branch below matches and the listener is not called.
        if (dataLength == 0) {
            SensorBean sensorBean = null;
            if (sensorType == 2 || sensorType == 4) {
                sensorBean = new PIRSensorBean(arrMac, sensorType, sensorEventID, electricQuantity,
                        isOnline, dataLength, name);
            } else if (sensorType == 3 || sensorType == 5) {
                sensorBean = new PIR_LightSensorBean(arrMac, sensorType, sensorEventID,
                        electricQuantity, isOnline, dataLength, name);
            } else {
                // A light sensor (1100) or an unknown type gets a plain bean.
                sensorBean = new SensorBean(arrMac, sensorType, sensorEventID,
                        electricQuantity, isOnline, dataLength, name);
            }
            int eventID = CommonUtil.getEventID(sensorBean);
            // isAttention is set when the device's event list already holds this sensor's event
            // id, the list sendSettingSensor maintains.
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                sensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(sensorBean);
        } else if (typeString.equals("1101")) {
            // 1101 settings: flags, interval at +1, duration at +3, light value at +5, linked MAC
            // from +6, team at +14, push length at +15 and text from +16. This is the layout
            // sendSettingSensor writes for PIRSensorBean.
            if (receiveDatas.length < offSet + 16) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 持续时间
            int lightValue = receiveDatas[offSet + 5] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 6];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 7];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 13];
            int teamNumber = receiveDatas[offSet + 14]; // 组别
            int pushContentLength = receiveDatas[offSet + 15] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 16, offSet + 16 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIRSensorBean pirSensorBean = new PIRSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType,
                    timeInterval, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(pirSensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                pirSensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(pirSensorBean);
        } else if (typeString.equals("1102")) {
            // 1102 settings add the association flag and a two-byte light range at +3. This moves
            // the duration to +5, light value to +7, MAC to +8, team to +16 and push text to +18.
            if (receiveDatas.length < offSet + 18) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            boolean isAssociation = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 3);
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int lightValueRange = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 光照度阀值
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 5], receiveDatas[offSet + 6]}); // 持续时间
            int lightValue = receiveDatas[offSet + 7] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 13];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 14];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 15];
            int teamNumber = receiveDatas[offSet + 16]; // 组别
            int pushContentLength = receiveDatas[offSet + 17] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 18, offSet + 18 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIR_LightSensorBean pir_light_sensorBean = new PIR_LightSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType, isAssociation, timeInterval,
                    lightValueRange, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(pir_light_sensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                pir_light_sensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(pir_light_sensorBean);
        } else if (typeString.equals("1105")) {
            // Same layout as 1101.
            if (receiveDatas.length < offSet + 16) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 持续时间
            int lightValue = receiveDatas[offSet + 5] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 6];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 7];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 13];
            int teamNumber = receiveDatas[offSet + 14]; // 组别
            int pushContentLength = receiveDatas[offSet + 15] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 16, offSet + 16 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIRSensorBean enmagPirSensorBean = new PIRSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType,
                    timeInterval, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(enmagPirSensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                enmagPirSensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(enmagPirSensorBean);
        } else if (typeString.equals("1106")) {
            // Same layout as 1102.
            if (receiveDatas.length < offSet + 18) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            boolean isAssociation = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 3);
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int lightValueRange = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 光照度阀值
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 5], receiveDatas[offSet + 6]}); // 持续时间
            int lightValue = receiveDatas[offSet + 7] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 13];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 14];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 15];
            int teamNumber = receiveDatas[offSet + 16]; // 组别
            int pushContentLength = receiveDatas[offSet + 17] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 18, offSet + 18 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIR_LightSensorBean enmag_light_sensorBean = new PIR_LightSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType, isAssociation, timeInterval,
                    lightValueRange, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(enmag_light_sensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                enmag_light_sensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(enmag_light_sensorBean);
        }
    }

    /**
     * 接收查询闹钟
     */
    private void receiveSearchAlarm(byte[] receiveDatas,
                                    OnSearchAlarmListener onSearchAlarmListener) {
        // The reply header at bytes 11-13 holds the total alarms, the start index and the count in
        // this page; records follow from 14.
        int teamId = 0x00;
        final int jumpLength = 3;
        if (receiveDatas == null || receiveDatas.length < 8 + jumpLength + 3) {
            return;
        }
        int alarmAllCount = receiveDatas[8 + jumpLength];
        int alarmStartIndex = receiveDatas[8 + jumpLength + 1];
        int alarmCount = receiveDatas[8 + jumpLength + 2];
        LogUtil.d("alarm-----", "allCount=" + alarmAllCount +
                ", startIndex=" + alarmStartIndex +
                ", count=" + alarmCount);
        int offset = 8 + jumpLength + 3;
        ArrayList<ClockBean> clockBeans = new ArrayList<ClockBean>();
        for (int i = 0; i < alarmCount; i++) {
            // Each record needs 19 bytes; a short frame ends the loop with the alarms read so far.
            if (offset + 19 > receiveDatas.length) {
                break;
            }
            int id = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offset],
                    receiveDatas[offset + 1]}); // 闹钟ID
            long start_time = CommonUtil.little_byteToInt4(new byte[]{receiveDatas[offset + 2],
                    receiveDatas[offset + 3], receiveDatas[offset + 4], receiveDatas[offset + 5]}); // 开始时间
            boolean isOpen = CommonUtil.isYesForDataAtIndex(receiveDatas[offset + 6], 0); // 是否打开
            // 将第一天移到末尾
            byte[] daysWeek = DataConvert.byteToDaysWeek(receiveDatas[offset + 7]);
            // daysWeek {a,b,c,d,e,f,g} becomes repeat_week {b,c,d,e,f,g,a}.
            byte[] repeat_week = new byte[7];
            repeat_week[6] = daysWeek[0];
            for (int j = 1; j < 7; j++) {
                repeat_week[j - 1] = daysWeek[j];
            }
            // The team from the last record read is also used for the next page request below; if
            // no record was read it stays 0.
            teamId = receiveDatas[offset + 9] & 0xFF; // 组别
            int light_value = receiveDatas[offset + 17] & 0xFF;// 亮度
            int color_value = receiveDatas[offset + 18] & 0xFF;// 色温
            // Records are 24 bytes apart, although only 19 are read.
            offset = offset + 24;
            ClockBean clock = new ClockBean(id, start_time, repeat_week, light_value, color_value,
                    isOpen);
            clock.teamNumber = teamId;
            clockBeans.add(clock);
        }
        // With 5 alarms in total, a page starting at 0 with 3 records requests index 3, then
        // passes the 3 alarms with flag 0. The next page (start 3, count 2) reaches 5 and passes
        // flag 1.
        if (alarmStartIndex + alarmCount < alarmAllCount) {
            byte startIndex = (byte) (alarmStartIndex + alarmCount);
            sendSearchAlarmList(teamId, startIndex, onSearchAlarmListener);
            onSearchAlarmListener.onSearchAlarmListSuccess(0, clockBeans);
        } else {
            onSearchAlarmListener.onSearchAlarmListSuccess(1, clockBeans);
        }
    }

    /**
     * 接收查询传感器列表
     */
    private void receiveSearchSensorList(byte[] receiveDatas,
                                         OnSearchSensorListListener onSearchSensorListListener) {
        // The header at 12-14 holds the total, start and count. Each record is 16 fixed bytes plus
        // its name, so offsets come from walking the records in order.
        if (receiveDatas == null || receiveDatas.length < 15) {
            return;
        }
        int sensorAllCount = receiveDatas[12] & 0xFF;
        int sensorStartCount = receiveDatas[13] & 0xFF;
        int sensorCount = receiveDatas[14] & 0xFF;
        final int startLength = 15;
        int sensorLength = 16;// 前16字节不用于接收传感器名称
        int offset = startLength;
        ArrayList<SensorBean> sensorBeanList = new ArrayList<SensorBean>();
        for (int i = 0; i < sensorCount; i++) {
            // A record whose fixed part runs past the end of the frame ends the page.
            if (offset + sensorLength > receiveDatas.length) {
                break;
            }
            byte[] arrMac = new byte[8];// 传感器的MAC地址
            arrMac[0] = receiveDatas[offset];
            arrMac[1] = receiveDatas[offset + 1];
            arrMac[2] = receiveDatas[offset + 2];
            arrMac[3] = receiveDatas[offset + 3];
            arrMac[4] = receiveDatas[offset + 4];
            arrMac[5] = receiveDatas[offset + 5];
            arrMac[6] = receiveDatas[offset + 6];
            arrMac[7] = receiveDatas[offset + 7];
            String typeString = CommonUtil.byteToString(new byte[]{receiveDatas[offset + 9],
                    receiveDatas[offset + 8]}); // 传感器类型
            int sensorEventID = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offset + 10],
                    receiveDatas[offset + 11]}); // 传感器事件ID
            int electricQuantity = receiveDatas[offset + 12] & 0xFF;// 电池电量
            boolean isOnline = CommonUtil.isYesForDataAtIndex(receiveDatas[offset + 13], 0);// 传感器是否在线
            int tempNameLength = receiveDatas[offset + 14] & 0xFF; // 传感器名称长度
            int dataLength = receiveDatas[offset + 15] & 0xFF; // 流的长度
            String name = null;
            // The name starts 16 bytes into the record. The first record at 15 has its name at 31,
            // and a 4-byte name moves the next record to 15 + 16 + 4 = 35.
            if (tempNameLength > 0) {
                byte[] array = Arrays.copyOfRange(receiveDatas, offset + 16, offset + 16
                        + tempNameLength);
                try {
                    // 传感器名称
                    name = new String(CommonUtil.deleteTheLast0(array), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // 偏移
            offset = offset + sensorLength + tempNameLength;
            int sensorType = 1;
            if (typeString.equals("1100")) {
                sensorType = 1;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "光照传感器" : "Light Sensor";
                }
            } else if (typeString.equals("1101")) {
                sensorType = 2;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "PIR传感器" : "PIR Sensor";
                }
            } else if (typeString.equals("1102")) {
                sensorType = 3;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "PIR+光照传感器" : "Light+PIR Sensor";
                }
            } else if (typeString.equals("1105")) {
                sensorType = 4;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "门磁传感器" : "EN-MG Sensor";
                }
            } else if (typeString.equals("1106")) {
                sensorType = 5;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "门磁+光照传感器" : "EN-MG+Light Sensor";
                }
            }
            // Every list entry is a plain SensorBean whatever its type; settings are fetched
            // separately with sendSearchTheSensor.
            SensorBean sensorBean = new SensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name);
            int eventID = CommonUtil.getEventID(sensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                sensorBean.isAttention = true;
            }
            sensorBeanList.add(sensorBean);
        }
        // Same paging as receiveSearchAlarm: the next page is requested before this page is passed
        // on with flag 0.
        if (sensorStartCount + sensorCount < sensorAllCount) {
            byte startIndex = (byte) (sensorStartCount + sensorCount);
            sendSearchSensorList(startIndex, onSearchSensorListListener);
            onSearchSensorListListener.onSearchSensorListSuccess(0, sensorBeanList);
        } else {
            onSearchSensorListListener.onSearchSensorListSuccess(1, sensorBeanList);
        }
    }



	/**
	 * Decodes a node list page in the 15-byte record layout of command_device_type. Results build
	 * up in DeviceCollector.mLedListTemp across pages. On the last page they replace the device's
	 * rows in LedLightDao, and a what = 100 message tells the listener on mHandler's thread.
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
		// Stored lights are read for each page so that a name saved earlier survives a refresh.
		ArrayList<LEDLight> listTemp = LedLightDao.getInstance()
				.getLightListByDevice(DeviceCollector.getInstance().mDeviceBean);
		List<LEDLight> list = DeviceCollector.getInstance().mLedListTemp;
		// A page starting at 0 begins a new search and clears the list built up so far.
		if (macStartCount == 0) {
			list.clear();
		}
		for (int i = 0; i < macCount; i++) {
			int num = i * longNumber;
			// Record i starts at 14 + 15 i; a record that does not fit ends the page.
			if (startIndex + num + longNumber > data.length) {
				break;
			}
			// The flags byte at +12 gives complete info at index 2, online at 0 and team full at
			// 1. Records not marked complete are skipped.
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 12],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				String type = CommonUtil.byteToString(new byte[] {data[startIndex + num + 9], data[startIndex + num + 8] });
				// The team info string is built from +11 then +10 through get2From16.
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
					// Only 01FF lights take a colour value, from +13; all others keep 0.
					colorTemperature = data[startIndex + num + 13];
					light.name = RMTApplication.getInstance().isChineseLanguage ? "色温灯" : "Color light";
				} else if ("01FE".equals(type)) {// 灯的类型是3
					light.typeLED = 3;
					light.name = RMTApplication.getInstance().isChineseLanguage ? "RGB颜色灯" : "RGB light";
				} else {// 灯的类型是4
					light.typeLED = 4;
					light.name = RMTApplication.getInstance().isChineseLanguage ? "新灯泡" : "New light";
				}
				// Brightness comes from +14 and is masked to 0-255 below.
				byte luminance = data[startIndex + num + 14];
				light.isOnLine = isOnline;
				light.mac = arrMac;
				light.type = type;
				light.teamInfo = teamInfo;
				light.isTeamFilled = isTeamFilled;
				light.lightValue = luminance & 0xff;
				light.colorValue = colorTemperature & 0xff;
				LogUtil.d("ledlight", light.toString());
				// Uses LEDLight equality to find the stored copy and keep its name.
				if (listTemp.contains(light)) {
					LEDLight lightTemp = listTemp.get(listTemp.indexOf(light));
					light.name = lightTemp.name;
				}
				list.add(light);
			}
		}
		// While start plus count is below the total, the next page is requested. With a total of
		// 40, a page at 0 with 20 records asks for 20, and the page starting at 20 finishes.
		if (macStartCount + macCount < macAllCount) {
			byte number = (byte) (macStartCount + macCount);
			sendSearchNodeList(number, listener);
		} else {
			// Clears this device's stored lights before inserting the whole gathered list.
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
	 * Longer layout: each record has 21 fixed bytes, a name length at +21 and the name from +22.
	 * Its size therefore varies, and nameLenAndDataByteCountSum adds up the extra bytes of earlier
	 * records.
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
			// If record 0 has a 4-byte name the sum becomes 5, so record 1 starts at 14 + 21 + 5 =
			// 40, right after record 0's 26 bytes.
			int num = i * longNumber + nameLenAndDataByteCountSum;
			// The test uses >= so that the name-length byte at +21 exists.
			if (startIndex + num + longNumber >= data.length) {
				break;
			}
			// The flags byte at +18 gives complete at index 2, online at 0 and team full at 1.
			boolean infoComplete = CommonUtil.isYesForDataAtIndex(data[startIndex + num + 18],
					2);
			if (infoComplete) {
				byte[] arrMac = { data[startIndex + num + 0], data[startIndex + num + 1], data[startIndex + num + 2],
						data[startIndex + num + 3], data[startIndex + num + 4], data[startIndex + num + 5],
						data[startIndex + num + 6], data[startIndex + num + 7] };
				String type = CommonUtil.byteToString(new byte[] {data[startIndex + num + 9], data[startIndex + num + 8] });
				// The team info comes from the 8 bytes from +17 down to +10.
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
				// A name running past the end of the frame ends the page without adding this
				// record.
				if (startIndex + num + 22 + nameLen > data.length) {
					break;
				}
				nameLenAndDataByteCountSum ++;
				byte[] nameData = new byte[nameLen];
				System.arraycopy(data, startIndex + num + 22, nameData, 0, nameLen);
				nameLenAndDataByteCountSum += nameLen;
				String ledName = "";
				// Names of 0 or 1 byte are ignored, and the type's default name is used instead.
				if (nameLen > 1) {
					try {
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
					colorTemperature = data[startIndex + num + 19];// after the flags byte, as in decodeLEDLightBean1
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
				// Brightness comes from +20, after the flags byte.
				byte luminance = data[startIndex + num + 20];
				light.isOnLine = isOnline;
				light.mac = arrMac;
				light.type = type;
				light.teamInfo = teamInfo;
				light.isTeamFilled = isTeamFilled;
				light.lightValue = luminance & 0xff;
				light.colorValue = colorTemperature & 0xff;
				list.add(light);
			} else {
				// A record without complete info still carries its name length and name.
				nameLenAndDataByteCountSum += 1 + (data[startIndex + num + 21] & 0xff);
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
	 * Socket page in the 15-byte layout, called from the handler case. Unlike
	 * receiveSearchSocket00, it calls the listener directly once the last page is stored.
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
				// The name starts null and is replaced by the stored name when SocketBean equality
				// finds one.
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
		// Further pages are requested through sendSearchSocketList from start plus count.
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
	 * Same decoding as receiveSearchSocket, but the final success is posted as what = 101 and runs
	 * on mHandler's thread. holderMessage calls this one for command_device_type.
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
	 * 21-byte records without names: flags at +18 and the on state at +20, with 0x55 meaning on.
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
	 * Variable-length records as in receiveSearchNode11: on state at +20, name length at +21 and
	 * name from +22. The finished list is posted as what = 101.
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
				// An empty or 1-byte name gets a default in the app's language; stored names are
				// not looked up here.
				SocketBean switchBean = new SocketBean(DeviceCollector.getInstance().mDeviceBean.uuid,
						socketName.equals("") ?
							RMTApplication.getInstance().isChineseLanguage ? "新插座" : "New socket"
							: socketName,
						arrMac, type, isOn, isOnline);
				list.add(switchBean);
			} else {
				// A record without complete info still carries its name length and name.
				nameLenAndDataByteCountSum += 1 + (data[startIndex + num + 21] & 0xff);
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

	
	
	// ========================================== 获取全部组别的回调 =================================================    
    private void receiveSearchTeamList(byte[] data,OnSearchTeamListListener listener){
    	// Team list page: total at 11, start group at 12, count at 13, one length byte per team
    	// from 14, then the names back to back.
    	int allGroupCount = data[11];//设备中的总组数量
    	byte startGroupNumber = data[12]; //返回的起始组号
    	byte teamNumber=data[13];//返回的组数量
    	
    	int startPlace = 14;
    	// Names start after the length bytes, at 17 when there are 3 teams.
    	startPlace+=teamNumber;
    	
    	List<TeamBean> list = DeviceCollector.getInstance().mTeamList;
    	//缓存组灯光信息
    	ArrayList<TeamBean> tempList = new ArrayList<TeamBean>();
    	// Copy of the previous list, taken before any clear, so that light and colour values can
    	// be carried over.
    	tempList.addAll(list);
    	
    	// The first page of a search starts at 8 or 32 depending on the device type, as
    	// sendSearchTeamList chose; only then is the list cleared.
    	if(DeviceCollector.getInstance().mDeviceBean.device_type == command_device_type){
    		if(startGroupNumber==0x8){
        		list.clear();//开始查找的组号=8，清空列表
        	}
    	}else{
    		if(startGroupNumber==0x20){
	    		list.clear();//开始查找的组号=32，清空列表
	    	}
    	}
		
    	// With lengths {4, 0, 3}, team 0 reads 17-20, team 1 skips one byte to 22, and team 2
    	// reads 22-24. A length of 0 or 1 still moves on by one byte.
    	for (int i = 0; i < teamNumber && 14+i < data.length; i++) {
    		int len = CommonUtil.getInt8(data[14+i]);
    		if(len>1){
    			if(startPlace+len>data.length){
    				break;
    			}
    			byte[] teamNameBytes = Arrays.copyOfRange(data,startPlace, startPlace+len);
        		try {
        			String teamName = new String(CommonUtil.deleteTheLast0(teamNameBytes), "utf-8");
            		//组灯光信息，再次刷新的时候可以直接使用
            		TeamBean bean = new TeamBean(i+startGroupNumber,teamName);
            		// The order number is the start group plus i; an earlier bean equal to the new
            		// one lends its light and colour values.
            		if(tempList.contains(bean)){
            			TeamBean tempBean = tempList.get(tempList.indexOf(bean));
            			bean.lightValue=tempBean.lightValue;
            			bean.colorValue=tempBean.colorValue;
            		}
            		list.add(bean);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		startPlace+=len;
    		}else{
    			startPlace+=1;
    		}
		}
    	
    	// The bytes are signed, so counts above 127 read as negative. Otherwise group requests
    	// repeat until start plus count reaches the total.
    	if(startGroupNumber+teamNumber<allGroupCount){
    		byte number = (byte) (startGroupNumber+teamNumber);
    		sendSearchTeamList(number,listener);
    	}else{//查找完成
			listener.onSearchTeamListSuccess();
    	}
    }
    
    /**
     * Model list page: total at 11, start at 12, count at 13, then two bytes per model from 14
     * with the name length in the second, then the names.
     */
    private void receiveSearchModelList(byte[] data,OnSearchModelListener listener){
    	int allModelCount = data[11];//设备中的总模型数量
    	byte startModelNumber = data[12]; //返回的起始模型号
    	byte modelNumber=data[13];//返回的模型数量
    	
    	int startPlace = 14;
    	startPlace+=modelNumber*2;//前面每个模型占两个字节，其中第二个字节是名称长度
    	
    	List<RealModelBean> list = DeviceCollector.getInstance().mModelList;
    	// A page starting at model 0 clears the list.
    	if(startModelNumber==0){
    		list.clear();//开始查找的模型号=0，清空列表
    	}
    	
    	// With 2 models the length bytes are at 15 and 17, and the names begin at 18.
    	for (int i = 0; i < modelNumber && 14+i*2+1 < data.length; i++) {
    		byte orderNum = (byte) (startModelNumber+i); 
    		
    		int len = CommonUtil.getInt8(data[14+i*2+1]);//模型名称字符串的长度
    		if(len>1){
    			if(startPlace+len>data.length){
    				break;
    			}
    			byte[] modelName = Arrays.copyOfRange(data,startPlace, startPlace+len);
        		String name = null;
				try {
					name = new String(CommonUtil.deleteTheLast0(modelName), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
        		// A failed string decode leaves the name null, but the bean is still added.
        		RealModelBean bean = new RealModelBean();
        		bean.name = name;
        		bean.modelNumber = orderNum;
        		
        		list.add(bean);
        		
        		startPlace+=len;//设置下一个模型名称字符串的起始位置
    		}else{
    			startPlace+=1;
    		}
		}
    	// Requests the next page from start plus count until the total is reached.
    	if(startModelNumber+modelNumber<allModelCount){
    		sendSearchModelList(startModelNumber+modelNumber, listener);
    	}else{//查找完成
			listener.onSearchModelListSuccess();
    	}
    	
    }
    
	
    /**
     * Sums every byte except the last as 0-255 and keeps the low 8 bits. 0x49, 0x6F, 0x54 followed
     * by the check byte give 73 + 111 + 84 = 268, so the result is 12 (0x0C).
     */
    public byte getDataCheckNumber(byte[] data){
    	int total = 0;
    	for (int i = 0; i < data.length-1; i++) {
			total+=((int)data[i]) & 0x00FF;
		}
    	return (byte) (total & 0x000000FF);
    }
    
	
    // ================================================== 通用 ===============================================================
	
    /**
     * 获取组下添加失败的灯光列表
     */
    private ArrayList<LEDLight> getaddFailedLightForGroup(byte[] data){
    	// Failed-light list from a team settings reply: count at 13, then 9-byte entries from 14
    	// with the MAC first. MACs not found in mLedList are left out.
    	ArrayList<LEDLight> list = new ArrayList<LEDLight>();
    	
		int startNumber = 14;
		int longNumber = 9;
    	int count = data[13];
    	for (int i = 0; i < count && startNumber+i*longNumber+7 < data.length; i++) {
    		int num = i*longNumber;
    		byte[] arrMac = new byte[]{data[startNumber+num+0],data[startNumber+num+1],data[startNumber+num+2],
    				data[startNumber+num+3],data[startNumber+num+4],data[startNumber+num+5],
    				data[startNumber+num+6],data[startNumber+num+7]};
    		LEDLight ledLightFromMac = getLEDLightFromMac(arrMac);
    		if(ledLightFromMac!=null){
    			list.add(ledLightFromMac);
    		}
		}
    	return list;
    }
    
    /**
     * 获取传感器下添加失败的灯光列表
     */
    private ArrayList<LEDLight> getaddFailedLightForSensor(byte[] data){
    	// Same as the team version for the model reply, with the count at 14 and entries from 15.
    	ArrayList<LEDLight> list = new ArrayList<LEDLight>();
    	
    	int startNumber = 15;
		int longNumber = 9;
    	int count = data[14];
    	for (int i = 0; i < count && startNumber+i*longNumber+7 < data.length; i++) {
    		int num = i*longNumber;
    		byte[] arrMac = new byte[]{data[startNumber+num+0],data[startNumber+num+1],data[startNumber+num+2],
    				data[startNumber+num+3],data[startNumber+num+4],data[startNumber+num+5],
    				data[startNumber+num+6],data[startNumber+num+7]};
    		LEDLight ledLightFromMac = getLEDLightFromMac(arrMac);
    		if(ledLightFromMac!=null){
    			list.add(ledLightFromMac);
    		}
		}
    	return list;
    }
    
    
    /**
     * Compares the byteArr2String forms of both MACs and returns the first match, or null.
     */
    private LEDLight getLEDLightFromMac(byte[] arr){
    	String macStr = CommonUtil.byteArr2String(arr);
    	LEDLight ledLight = null;
    	for (LEDLight lightBean : DeviceCollector.getInstance().mLedList) {
			if(CommonUtil.byteArr2String(lightBean.mac).equals(macStr)){
				ledLight = lightBean;
				break;
			}
		}
    	return ledLight;
    }
    
    
    /**
     * Tests whether the first eight bytes are all zero; the array must hold at least 8.
     */
    private static boolean isMacEmpty(byte[] arr){
    	boolean b = false;
    	if(arr[0]==0x00&&arr[1]==0x00&&arr[2]==0x00&&arr[3]==0x00
    			&&arr[4]==0x00&&arr[5]==0x00&&arr[6]==0x00&&arr[7]==0x00){
    		b = true;
    	}
    	return b;
    }
    
    /**
     * Arrays.equals requires equal length and contents; returns the first match or null.
     */
    private static LEDLight getLEDlightFromList(byte[] mac){
    	LEDLight ledLt = null;
		for (LEDLight ledLight : DeviceCollector.getInstance().mLedList) {
			if(Arrays.equals(mac, ledLight.mac)){
				ledLt = ledLight;
				break;
			}
		}
    	return ledLt;
    }
    
    /**
     * Order numbers below 8 never match.
     */
    private static TeamBean getTeamBeanFromList(List<TeamBean> list,byte number){
    	TeamBean team = null;
		for (TeamBean bean : list) {
			if(number == bean.orderNumber && bean.orderNumber>=0x08 ){
				team = bean;
				break;
			}
		}
    	return team;
    }
    
    
    /**
     * Maps each node slot index to its light, or to null for an all-zero MAC. A MAC not in
     * mLedList yields a new LEDLight named "New light" with the type taken from the entry.
     */
    @SuppressLint("UseSparseArrays") 
	private static HashMap<Integer, LEDLight> getLedlightMap(byte nodeCount,byte[] data){
    	HashMap<Integer, LEDLight> mapLedlight = new HashMap<Integer, LEDLight>();
    	
    	// Node entries are 10 bytes each from offset 24: 8 MAC bytes, then the type at +8 (low)
    	// and +9 (high), as CommonUtil.getLightMacArr writes it.
    	int startNumber = 24;
    	int number = 10;
    	if(data.length>startNumber){
    		// The guard needs i*10 + 34 < length, which keeps the whole entry inside the array.
    		for (int i = 0; i < nodeCount && i*number+startNumber+number < data.length; i++) {
        		//获取LED灯mac数组
        		byte[] arr = new byte[]{data[i*number+startNumber+0],data[i*number+startNumber+1],data[i*number+startNumber+2],
        				data[i*number+startNumber+3],data[i*number+startNumber+4],data[i*number+startNumber+5],
        				data[i*number+startNumber+6],data[i*number+startNumber+7]};
        		//如果mac地址存在
        		if(isMacEmpty(arr) == false){
        			//根据mac地址获取灯光信息，首先在列表中找，有就直接返回，没有就新建
        			LEDLight ledLight = getLEDlightFromList(arr);
        			if(ledLight ==null){
        				ledLight = new LEDLight();
        				ledLight.name = "New light";
        				ledLight.mac = arr;
        				ledLight.type =CommonUtil.byteToString(new byte[]{data[i*number+startNumber+9],data[i*number+startNumber+8]});//通过设备数据信息获取
            		}
                    mapLedlight.put(i, ledLight);
        		}else{
        			mapLedlight.put(i, null);
        		}
    		}
    	}
    	return mapLedlight;
    }
    
    @SuppressLint("UseSparseArrays")
	private static HashMap<Integer, TeamBean> getRemoteBindTeam(int nodeCount,int teamCount,byte[] data){
    	HashMap<Integer,TeamBean> mapTeam = new HashMap<Integer, TeamBean>();
    	List<TeamBean> teamList = DeviceCollector.getInstance().mTeamList;
    	int number = 10;
    	// Team numbers follow the node entries, one byte each; with 2 nodes they start at 24 + 20
    	// = 44.
    	int startNumber = 24+nodeCount*number;
    	for (int i = 0; i < teamCount && startNumber+i >= 0 && startNumber+i < data.length; i++) {
    		byte teamNumber = data[startNumber+i];
    		// 0xFF marks an empty slot. The byte is signed, so 0x80 to 0xFE also fail the >= 0x08
    		// test and map to null, as do 0 to 7.
    		if((teamNumber&0xFF)!=0xFF && teamNumber>=0x08){
    			TeamBean teamBean = getTeamBeanFromList(teamList,teamNumber);
    			if(teamBean == null){
    				// An unknown team number gets an empty TeamBean named with the placeholder
    				// literal.
    				teamBean = new TeamBean();
    				teamBean.teamName="新组";
    			}
    			mapTeam.put(i, teamBean);
    		}else{
    			mapTeam.put(i, null);
    		}
		}
    	return mapTeam;
    }
    
    /**
     * 解码遥控器详细信息
     */
    private RemoteControlBean decodeRemoteBean(byte[] data){
    	// Remote detail reply: MAC at 12-19, type from 21 then 20, node count at 22 and team count
    	// at 23, then node entries from 24 with the team bytes after them.
    	byte[] arr = new byte[]{data[12],data[13],data[14],data[15],data[16],data[17],data[18],data[19]};
    	String type = CommonUtil.byteToString(new byte[]{data[21],data[20]});
    	byte nodeCount = data[22];
    	byte teamCount = data[23];
    	
    	HashMap<Integer, LEDLight> mapLedlight = null;
    	// The counts are signed bytes, so a count above 127 reads as negative and leaves its map
    	// null.
    	if(nodeCount>0){
    		mapLedlight = getLedlightMap(nodeCount,data);
    	}
    	HashMap<Integer, TeamBean> mapTeam = null;
    	if(teamCount>0){
    		mapTeam = getRemoteBindTeam(nodeCount,teamCount,data);
    	}
    	
    	RemoteControlBean bean = new RemoteControlBean();
    	// The type is set to the fixed value 0105; the remote's own type goes to setDeviceType.
    	bean.setType("0105");
    	bean.setDeviceType(type);
    	bean.setNodeNumber(nodeCount);
    	bean.setTeamNumber(teamCount);
    	bean.setMapLedlight(mapLedlight);
    	bean.setMapTeam(mapTeam);
    	bean.setArr(arr);
    	return bean;
    }
    
    //解码灯光设备信息（组号占2字节）
    private LEDLight decodeLEDLightBean(byte[] data){
    	//设备的mac地址
    	byte[] mac =new byte[]{data[12],data[13],data[14],data[15],data[16],data[17],data[18],data[19]};
    	// Reply layout for command_device_type: MAC at 12-19, type from 21 then 20, team info from
    	// 23 and 22, flags at 24, colour at 25 and brightness at 26.
    	String type =CommonUtil.byteToString(new byte[]{data[21],data[20]});
    	//所在组的组号
    	String teamInfo = String.valueOf(CommonUtil.get2From16(data[23]))+String.valueOf(CommonUtil.get2From16(data[22]));
    	
    	boolean isOnline = CommonUtil.isYesForDataAtIndex(data[24], 0);//判断灯光是否在线
        boolean isTeamFilled = CommonUtil.isYesForDataAtIndex(data[24], 1); //判断灯光是否已经组满
        
        LEDLight light = new LEDLight();
        light.mac = mac;
        light.type = type;
        light.isOnLine = isOnline;
        light.isTeamFilled = isTeamFilled;
        light.teamInfo = teamInfo;
        light.colorValue =(data[25] & 0xff);
        light.lightValue =(data[26] & 0xff);
        
        if("0101".equals(type)){
        	light.typeLED = 1;
        }else if("01FF".equals(type)){
        	light.typeLED = 2;
        }else if("01FE".equals(type)){
        	light.typeLED = 3;
        }else{
        	light.typeLED = 4;
        }
        LogUtil.d("ledlight",light.toString());
    	return light;
    }
    
    //解码灯光设备信息（组号占8字节）
    private LEDLight decodeLEDLightBean1(byte[] data){
    	//设备的mac地址
    	byte[] mac =new byte[]{data[12],data[13],data[14],data[15],data[16],data[17],data[18],data[19]};
    	// Longer layout: team info from 29 down to 22, flags at 30, colour at 31 and brightness at
    	// 32.
    	String type =CommonUtil.byteToString(new byte[]{data[21],data[20]});
    	//所在组的组号
    	String teamInfo = String.valueOf(CommonUtil.get2From16(data[29]))+String.valueOf(CommonUtil.get2From16(data[28]))+
    			String.valueOf(CommonUtil.get2From16(data[27]))+String.valueOf(CommonUtil.get2From16(data[26]))+
    			String.valueOf(CommonUtil.get2From16(data[25]))+String.valueOf(CommonUtil.get2From16(data[24]))+
    			String.valueOf(CommonUtil.get2From16(data[23]))+String.valueOf(CommonUtil.get2From16(data[22]));
    	
    	boolean isOnline = CommonUtil.isYesForDataAtIndex(data[30], 0);//判断灯光是否在线
        boolean isTeamFilled = CommonUtil.isYesForDataAtIndex(data[30], 1); //判断灯光是否已经组满
        
        LEDLight light = new LEDLight();
        light.mac = mac;
        light.type = type;
        light.isOnLine = isOnline;
        light.isTeamFilled = isTeamFilled;
        light.teamInfo = teamInfo;
        light.colorValue =(data[31] & 0xff);
        light.lightValue =(data[32] & 0xff);
        
        if("0101".equals(type)){
        	light.typeLED = 1;
        }else if("01FF".equals(type)){
        	light.typeLED = 2;
        }else if("01FE".equals(type)){
        	light.typeLED = 3;
        }else{
        	light.typeLED = 4;
        }
        LogUtil.d("ledlight",light.toString());
    	return light;
    }
    
    /**
     * 根据返回的command做出相应的解析
     */
    protected void holderMessage(DeviceBean bean, OnMessageListener listener, byte[] data, int state) {
    	// Entry point for received frames. Node and socket list replies in state 1 are decrypted
    	// and decoded right here, with the short or long record decoder chosen by device type. Any
    	// other frame, or any state other than 1, is posted to mHandler with msg.what = state.
    	int command = CommonUtil.little_byteToInt2(new byte[]{data[7],data[8]});
    	//灯光列表和插座列表的返回在这里直接解码
    	if(command==COMMAND_SEARCH_NODE_LIST && state==1){
    		// An encryption result of 0 means success, as in the handler.
    		int stateEncryption = CommonUtil.encryption(data, CommonUtil.getCRC16ForU(bean.pwd),
					CommonUtil.getCRC16ForX0(data));
			LogUtil.d("receive_message", data,CommonUtil.byteToString(new byte[]{data[8],data[7]})+ "接收数据，加密后=");
    		
    		//解码成功则解析，否则通知解码失败
			if(stateEncryption == 0){
				//根据设备类型做相应的解码
				if(DeviceCollector.getInstance().mDeviceBean.device_type == command_device_type){
					receiveSearchNode00(data, (OnSearchLEDListListener) listener);
				}else{
					receiveSearchNode11(data, (OnSearchLEDListListener) listener);
				}
				
			}else{
				int commandData = CommonUtil.little_byteToInt2(new byte[]{data[7],data[8]});
				Message msg = Message.obtain();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("listener", listener);
				map.put("commandData", commandData);
				msg.obj = map;
				// 0x3e8 is 1000, the handler's code for a node list failure.
				msg.what = 0x3e8;
				mHandler.sendMessage(msg);
			}
    		
    	}else if(command==COMMAND_SEARCH_SOCKET_LIST && state==1){
    		int stateEncryption = CommonUtil.encryption(data, CommonUtil.getCRC16ForU(bean.pwd),
					CommonUtil.getCRC16ForX0(data));
			LogUtil.d("receive_message", data,CommonUtil.byteToString(new byte[]{data[8],data[7]})+ "接收数据，加密后=");
    		
    		//解码成功则解析，否则通知解码失败
			if(stateEncryption == 0){
				//根据设备类型做相应的解码
				if(DeviceCollector.getInstance().mDeviceBean.device_type == command_device_type){
					// The socket decoders used here post their final success through mHandler
					// instead of calling the listener directly.
					receiveSearchSocket00(data, (OnSearchSocketListListener) listener);
				}else{
					receiveSearchSocket11(data, (OnSearchSocketListListener) listener);
				}
			}else{
				int commandData = CommonUtil.little_byteToInt2(new byte[]{data[7],data[8]});
				Message msg = Message.obtain();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("listener", listener);
				map.put("commandData", commandData);
				msg.obj = map;
				// 0x3e9 is 1001, the handler's code for a socket list failure.
				msg.what = 0x3e9;
				mHandler.sendMessage(msg);
			}
    	}
    	else{
    		Message msg = Message.obtain();
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("device", bean);
    		map.put("listener", listener);
    		map.put("data", data);
    		
    		msg.obj=map;
    		// Carries the caller's state as the message code, so a state of 100, 101, 1000 or 1001
    		// would be taken for one of the special codes above.
    		msg.what = state;
    		mHandler.sendMessage(msg);
    	}
    }
    
    
    /**
     * Passes errorState to the listener method that matches the command when the listener has that
     * type. An unknown command, or a listener of another type, does nothing.
     */
    public void callback(OnMessageListener listener, int command, int errorState) {
    	switch (command) {
		
    	
    	case COMMAND_UPDATE_PWD://修改密码
			// The handler passes 2 for decryption, checksum and length failures and 1 for state-2
			// replies.
			if (listener instanceof OnUpdatePwdListener)
				((OnUpdatePwdListener)listener).onUpdatePwdCompelete(errorState);
			break;

    	case COMMAND_SETTING_UTC_TIME://设置UTC时间 
    		if (listener instanceof OnSettingUTCTimeListener)
				((OnSettingUTCTimeListener)listener).onSettingUTCTime(errorState);
			break;

    	// ============================================ Node ====================================================
    	case COMMAND_SEARCH_NODE_LIST://灯光列表搜索
    		if(listener instanceof OnSearchLEDListListener)
    			((OnSearchLEDListListener)listener).onSearchLEDListError(errorState);
    		break;
    		
    	case COMMAND_SEARCH_SOCKET_LIST:
			if (listener instanceof OnSearchSocketListListener)
				((OnSearchSocketListListener) listener).onSearchSocketListError(errorState);
			break;
    		
    	case COMMAND_SEARCH_REMOTE://寻找遥控器
    		if(listener instanceof OnSearchRemoteListener)
    			((OnSearchRemoteListener)listener).onSearchRemoteError(errorState);
    		break;
    		
    	case COMMAND_SETTING_LED://设置灯名称
    		if(listener instanceof OnSettingNodeNameListener)
    			((OnSettingNodeNameListener)listener).onSettingNodeNameError(errorState);
    		break;
    		
    	case COMMAND_SEARCH_ONE_NODE://寻找某个灯
    		if(listener instanceof OnSearchTheNodeListener)
    			((OnSearchTheNodeListener)listener).onSearchTheLEDError(errorState);
    		break;
    		
    	case COMMAND_ADD_NODE:
    		if(listener instanceof OnAddNewNodeListener)
    			((OnAddNewNodeListener)listener).onAddNewNodeError(errorState);
    		break;
    		
    	case COMMAND_DELETE_NODE:
    		if(listener instanceof OnDeleteNodeListener)
    			((OnDeleteNodeListener)listener).onDeleteNodeError(errorState);
    		break;

    	// ======================================= Team ===============================================
    	
    	case COMMAND_SEARCH_TEAM://搜索组列表
    		if(listener instanceof OnSearchTeamListListener){
    			((OnSearchTeamListListener)listener).onSearchTeamListError(errorState);
    		}
    			
    		break;
    		
    	// Deletion listeners win when a listener implements both interfaces, as in the handler.
    	case COMMAND_SETTING_TEAM://设置组 && 删除组
    		if(listener instanceof OnDeleteTeamListener)
    			((OnDeleteTeamListener)listener).onDeleteTeamError(errorState);
    		else if(listener instanceof OnSettingTeamListener){
    			((OnSettingTeamListener)listener).onSettingTeamError(errorState);
    		}
    		break;
    		
    	case COMMAND_SEARCH_MODEL://搜索模型列表
    		if (listener instanceof OnSearchModelListener)
					((OnSearchModelListener)listener).onSearchModelListError(errorState);
    		break;
    	case COMMAND_USE_MODEL:
    		if (listener instanceof OnUseModelListener)
				((OnUseModelListener)listener).onUseModelError(errorState);
    		break;
    	case COMMAND_SETTING_MODEL://设置模型 && 删除模型
    		if(listener instanceof OnDeleteModelListener)
    			((OnDeleteModelListener)listener).onDeleteModelError(errorState);
    		else if(listener instanceof OnSettingModelListener)
    			((OnSettingModelListener)listener).onSettingModelError(errorState);
    		break;

    		
    	// =============================================== Sensor ======================================================
    	
    	case COMMAND_SEARCH_SENSOR_LIST://搜索组传感器列表
				if(listener instanceof OnSearchSensorListListener)
					((OnSearchSensorListListener)listener).onSearchSensorListError(errorState);
				break;
				
    	case COMMAND_SEARCH_ONE_SENSOR://寻找传感器
			if (listener instanceof OnSearchTheSensorListener)
				((OnSearchTheSensorListener)listener).onSearchSensorError(errorState);
			break;
			
    	case COMMAND_SETTING_ONE_SENSOR://联动传感器设置
			if (listener instanceof OnSettingSensorListener)
				((OnSettingSensorListener)listener).onSettingCompelete(errorState);
			break;
			
    	case COMMAND_DELETE_SENSOR://联动传感器解绑
			if (listener instanceof OnDeleteSensorListener)
				((OnDeleteSensorListener)listener).onDeleteSensor(errorState);
			break;
			
		case COMMAND_SEARCH_ARMING_STATUS://安防组传感器搜索
			if(listener instanceof OnSearchArmingStatusListener)
				((OnSearchArmingStatusListener)listener).onSearchArmingStatusError(errorState);
			break;

		case COMMAND_ARMING_SENSOR://设置安放开关
			if(listener instanceof OnArmingAllLightsListener)
				((OnArmingAllLightsListener)listener).onArmingAllLightsError(errorState);
			break;
			
		case COMMAND_SWITCH_LIGHT://所有灯开关
    		if (listener instanceof OnSwitchAllLightsListener)
				((OnSwitchAllLightsListener)listener).onSwitchAllLightsError(errorState);
			break;
		// =================================================== 闹钟 ========================================================
		case COMMAND_SEARCH_ALARM_LIST://获取闹钟列表
			if(listener instanceof OnSearchAlarmListener)
				((OnSearchAlarmListener)listener).onSearchAlarmListError(errorState);
			break;
				
		case COMMAND_SAVE_ALARM://设置、修改闹钟
			if (listener instanceof OnSaveAlarmListener)
				((OnSaveAlarmListener)listener).onSaveAlarm(errorState);
			break;
				
		case COMMAND_SWITCH_ALARM://打开、关闭闹钟
			// The error is passed with id 0 and false, since no reply values are available here.
			if(listener instanceof OnSwitchAlarmListener)
				((OnSwitchAlarmListener)listener).onSwitchAlarm(errorState,0,false);
			break;
			
		case COMMAND_DELETE_ALARM://删除闹钟
			if (listener instanceof OnDeleteAlarmListener)
				((OnDeleteAlarmListener)listener).onDeleteAlarm(errorState);
			break;
					
		// =================================================== 遥控器相关命令 ===========================================
		case COMMAND_CONTROL_NODE://绑定遥控器
				// For node control only a binding listener is told here; the handler reports the
				// other node listeners itself.
				if(listener instanceof OnBindRemoteListener)
					((OnBindRemoteListener)listener).onBindRemoteError(errorState);
				break;
				
		default:
			break;
		}
    }
    
    /**
     * Cancels pending requests in both transports.
     */
    public void cancelAllRequest(){
    	LocalUdpMgr.getInstance().cancelAllRequest();
    	P2PConnMgr.getInstance().cancelAllRequest();
    }
   
}
