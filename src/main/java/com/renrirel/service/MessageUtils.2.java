package com.renrirel.service;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Silences the lint warning for the anonymous Handler below, which keeps a reference to this
 * MessageUtils instance.
 */
@SuppressLint("HandlerLeak")
public class MessageUtils {

	byte command_set_device_time[] = new byte[] { (byte) 0x49, (byte) 0x6f,
			(byte) 0x54, (byte) 0x00, (byte) 0x10, (byte) 0x02, (byte) 0x00,
			(byte) 0x11, (byte) 0x01, (byte) 0x04, (byte) 0x00 };

	// Decodes device replies and passes the results to the registered listeners.
	protected Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// 1000 and 1001 are handled identically. The map must hold an Integer under
			// "commandData", because unboxing a missing one throws.
			if (msg.what == 1000) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				int commandData = (Integer) map.get("commandData");
				callback(listener, commandData, 2);
				return;
			}

			// No instanceof check here: the listener must implement OnSearchLEDListListener, or
			// the cast throws ClassCastException. 101 below has the same rule for
			// OnSearchSocketListListener.
			if (msg.what == 100) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				((OnSearchLEDListListener) listener).onSearchLEDListSuccess();
				return;
			}

			if (msg.what == 1001) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				int commandData = (Integer) map.get("commandData");
				callback(listener, commandData, 2);
				return;
			}

			if (msg.what == 101) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				OnMessageListener listener = (OnMessageListener) map
						.get("listener");
				((OnSearchSocketListListener) listener).onSearchSocketListSuccess();
				return;
			}

			// All remaining what values are reply states. obj must be a HashMap holding "device",
			// "listener" and "data"; msg.what is the state.
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			DeviceBean bean = (DeviceBean) map.get("device");
			OnMessageListener listener = (OnMessageListener) map
					.get("listener");
			byte[] data = (byte[]) map.get("data");

			// With no listener, the reply is dropped without being decoded.
			if (listener != null) {
				try {

				int state = msg.what;
				// data[7..8] hold the command code that drives all the dispatch below. An array
				// shorter than 9 bytes throws here and goes to the catch block.
				int command = CommonUtil.little_byteToInt2(new byte[] { data[7],
						data[8] });

				// 0x1FF skips the encryption step. If the listener is not an
				// OnPasswordErrorListener, handling still goes on to the state checks below.
				if(command==0x1FF){
					if (listener instanceof OnPasswordErrorListener) {
						((OnPasswordErrorListener) listener).onPasswordError();
						return;
					}
				} else {
					// Runs for every command except 0x1FF, and before the checksum test. A
					// non-zero result ends handling with code 2. bean must be non-null here; only
					// ArrayIndexOutOfBoundsException is caught below.
					int find = CommonUtil.encryption(data, CommonUtil.getCRC16ForU(bean.pwd),
							CommonUtil.getCRC16ForX0(data));
					LogUtil.d("receive_message", data, CommonUtil.byteToString(new byte[] { data[8], data[7] })+"接收数据，加密后=");
					if (find != 0) {
						int commandData = CommonUtil
								.little_byteToInt2(new byte[] { data[7], data[8] });
						callback(listener, commandData, 2);
						return;
					}
				}

				if (state == 1) {

					// The last byte is the checksum. Only frames whose checksum matches reach the
					// command switch.
					byte dataCheckNumber = (byte) (data[data.length - 1] & 0xff);
					if (dataCheckNumber == MessageUtils.getInstance().getDataCheckNumber(data)) {// 接收的数据校验码正确

						// For most replies data[11] is the status byte: 0 is success, and any
						// other value is reported to the listener as 2.
						switch (command) {
						case 0x010A:// 更新设备密码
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
						// Unlike the other replies, the raw status byte is passed on unchanged in
						// both branches.
						case 0x0111:// 设置UTC时间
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

						case 0x0406:
							if (listener instanceof OnSearchSocketListListener) {
								// The decoder is picked from DeviceCollector's current device
								// type, not from the device stored in this message.
								int attributeTag = DeviceCollector.getInstance().mDeviceBean.device_type;
								if (attributeTag == 32768) {
									receiveSearchSocket(data, (OnSearchSocketListListener) listener);
								} else {
									receiveSearchSocket1(data,(OnSearchSocketListListener) listener);
								}

							}
							break;

						case 0x0410:
							if (listener instanceof OnSearchRemoteListener) {
								int error = (int) data[11];

								// Status 0x70 is reported as success with a null bean rather than
								// as an error.
								if (error == 0) {
									RemoteControlBean bean2 = decodeRemoteBean(data);
									((OnSearchRemoteListener) listener).onSearchRemoteSuccess(bean2);
								} else if (error == 0x70) {
									((OnSearchRemoteListener) listener).onSearchRemoteSuccess(null);
								} else {
									((OnSearchRemoteListener) listener).onSearchRemoteError(2);
								}

							}
							break;
						case 0x0415:
							if (listener instanceof OnSettingNodeNameListener) {
								int error = (int) data[11];
								if (error == 0) {
									((OnSettingNodeNameListener) listener).onSettingNodeNameSuccess();
								} else {
									((OnSettingNodeNameListener) listener).onSettingNodeNameError(error);
								}

							}

							break;
						case 0x0420:
							if (listener instanceof OnSearchTheNodeListener) {
								int error = (int) data[11];
								if (error == 0) {

									int attributeTag = DeviceCollector.getInstance().mDeviceBean.device_type;
									LEDLight lightBean = null;
									if (attributeTag == 32768) {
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
						case 0x0470:
							if (listener instanceof OnAddNewNodeListener) {
								byte error = data[11];
								if (error == 0) {
									((OnAddNewNodeListener) listener).onAddNewNodeSuccess();
								} else {
									((OnAddNewNodeListener) listener).onAddNewNodeError(2);
								}

							}

							break;
						case 0x0475:
							if (listener instanceof OnDeleteNodeListener) {
								byte error = data[11];
								if (error == 0) {
									((OnDeleteNodeListener) listener).onDeleteNodeSuccess();
								} else {
									((OnDeleteNodeListener) listener).onDeleteNodeError(2);
								}

							}
							break;

						case 0x0480:
							if (listener instanceof OnSearchTeamListListener) {
								receiveSearchTeamList(data,
										(OnSearchTeamListListener) listener);
							}
							break;

						// Two listener kinds share 0x0486. The delete listener is tested first, so
						// a listener implementing both only ever gets the delete callback.
						case 0x0486:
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
						case 0x0500:
							if (listener instanceof OnSearchModelListener) {
								receiveSearchModelList(data,
										(OnSearchModelListener) listener);
							}
							break;

						case 0x0505:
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

						case 0x0506:
							
							// Same rule as 0x0486: delete is checked before setting. The delete
							// reply carries the model index at data[12], whereas 0x0505 reads it
							// from data[13].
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

						case 0x0600:
							if (listener instanceof OnSwitchAllLightsListener) {

								int error = (int) data[11];
								// 0x55 means on and is passed as 1; any other byte is passed as 0.
								int onOrOffState = (int) data[14] & 0xFF;// off：00

								if (error == 0) {
									((OnSwitchAllLightsListener) listener).onSwitchAllLightsSuccess(onOrOffState == 0x55 ? 1 : 0);
								} else {
									((OnSwitchAllLightsListener) listener).onSwitchAllLightsError(2);
								}
							}

							break;

						case 0x0700:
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
						case 0x0701:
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
						case 0x0710:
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
						case 0x0720:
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

						case 0x0730:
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
						case 0x0731:
							if (listener instanceof OnArmingAllLightsListener) {

								// Unlike the other replies, the status here is masked, but the
								// zero test gives the same result.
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

						case 0x0800:
							if(listener instanceof OnSearchAlarmListener){
								receiveSearchAlarm(data,(OnSearchAlarmListener)listener);
							}


							break;
						case 0x0801:
							if (listener instanceof OnSaveAlarmListener) {
								int error = (int) data[11];
								((OnSaveAlarmListener) listener)
								.onSaveAlarm(error);
								}
							break;
						case 0x0802:
							if (listener instanceof OnSwitchAlarmListener) {
								int error = (int) data[11];
								// masterId comes from data[12..13]. On/off is read from data[14],
								// where 0x55 means on.
								int masterId= CommonUtil.little_byteToInt2(new byte[] {data[12], data[13] });
								
							int onOrOffState = (int) data[14] & 0xFF;// off：00
							((OnSwitchAlarmListener) listener)
								.onSwitchAlarm(error,masterId,onOrOffState==0x55);
								}
							

							break;

						case 0x0803:
							if (listener instanceof OndeleteAlarmListener) {
								int error = (int) data[11];
								((OndeleteAlarmListener) listener)
								.onDeleteAlarm(error);
							}

							break;

						// Team control reply: id from data[5..6], sub-command at data[14], status
						// at data[15], values from data[16]. Sub-commands map to callback types
						// 0x18→1, 0x20→2, 0x22→3 (colour), 0x10→4 (on/off). Any other sub-command
						// produces no callback.
						case 0x0A00:
							if (listener instanceof OnControlTeamNodeListener) {
								int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
								int subCommand = (int) data[14];
								int error = (int) data[15];
								if (error == 0) {
									if(subCommand==0x20||subCommand==0x18){
										int value = data[16] & 0xFF;
										((OnControlTeamNodeListener) listener).onControlLEDTeamSuccess(subCommand==0x18?1:2, id,value);
									}else if(subCommand==0x22){
										float a = data[16] & 0xFF;
										float b = data[17] & 0xFF;
										float c = data[18] & 0xFF;
										// Saturation and value bytes are scaled to 0..1; for
										// example, 128 gives about 0.502 and 255 gives 1.0.
										float[] hsv = { (366 * a / 255), b / 255, c / 255 };
										int color = Color.HSVToColor(hsv);
										((OnControlTeamNodeListener) listener).onControlLEDTeamSuccess(3, id,color);
									}else if(subCommand==0x10){
										int value = data[16] & 0xFF;
										if(value == 0x55){
											value = 1;
										}else{
											value = 0;
										}
										((OnControlTeamNodeListener) listener).onControlLEDTeamSuccess(4, id,value);
									}
									
								} else {
									if(subCommand==0x20||subCommand==0x18){
										int value = data[16] & 0xFF;
										((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,subCommand==0x18?1:2, id,value);
									}else if(subCommand==0x22){
										float a = data[16] & 0xFF;
										float b = data[17] & 0xFF;
										float c = data[18] & 0xFF;
										float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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

						// Node replies put the sub-command at data[21], the status at data[22] and
						// values from data[23], seven bytes later than team replies. Which meaning
						// a sub-command has depends on the listener type: for a non-control
						// OnNodeListener, 0x20 is a bind result.
						case 0x0B00:
							if (listener instanceof OnNodeListener) {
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
											float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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
											float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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
										// The mask is required for the 0xAA test: without it byte
										// 0xAA is read as -86 and never equals 0xAA, so the state
										// would always come out 0. Here the on/off byte comes
										// before the status byte, the reverse of the other
										// replies.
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
								int subCommand = (int) data[21];
								int error = (int) data[22];
								int[] values = new int[1];
								if (subCommand == 0x11) {
									// No mask is needed here because 0x55 is below 0x80, so the
									// signed byte compares equal.
									values[0] = (data[23] == 0x55)?1:0;
									if (error == 0) {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDSuccess(4, values);
									} else {
										((OnSearchLEDValuesListener) listener)
												.onSearchTheLEDError(2, 4);
									}
								} else if (subCommand == 0x30) {
									values = new int[3];
									float a = (int) data[23] & 0xFF; // H
									float b = (int) data[24] & 0xFF;// S
									float c = (int) data[25] & 0xFF;// V
									float[] hsv = { (366 * a / 255), b / 255, c / 255 };
									int color = Color.HSVToColor(hsv);
									// The first two entries come from data[27] and then data[26],
									// in reverse byte order; the colour goes last.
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
						// The checksum failed, but the sub-command and requested value are still
						// decoded so the error callback can carry the id and value. The error code
						// is 2.
						LogUtil.d("udpsocket", data, "数据校验码错误 data=");
						if(command == 0x0B00&&listener instanceof OnNodeListener){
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
									float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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
									callback(listener, command, 2);
								}
							}
						}else if(command == 0x0B00&&listener instanceof OnSearchLEDValuesListener){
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
								float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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
						}else if(command == 0x0A00&&listener instanceof OnControlTeamNodeListener){
							int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
							int subCommand = (int) data[14];

							if(subCommand==0x20||subCommand==0x18){
								int value = data[16] & 0xFF;
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(2,subCommand==0x18?1:2, id,value);
							}else if(subCommand==0x22){
								float a = data[16] & 0xFF;
								float b = data[17] & 0xFF;
								float c = data[18] & 0xFF;
								float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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
							callback(listener, command, 2);
						}
					}

				} else if (state == 2) {

						// State 2 frames are laid out differently: the node sub-command sits at
						// data[23] and its value at data[24], two bytes later than in state 1,
						// with no status byte in between. Errors on this path are reported with
						// code 1 instead of 2.
						if(command == 0x0B00&&listener instanceof OnNodeListener){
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
									float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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
						}else if(command == 0x0B00&&listener instanceof OnSearchLEDValuesListener){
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
						}else if(command == 0x0A00&&listener instanceof OnControlTeamNodeListener){
							int id = CommonUtil.little_byteToInt2(new byte[] {data[5], data[6] });
							// The team layout shifts the same way: sub-command at data[16] instead
							// of data[14], and value at data[17] instead of data[16].
							int subCommand = (int) data[16];
							if(subCommand==0x20||subCommand==0x18){
								int value = data[17] & 0xFF;
								((OnControlTeamNodeListener) listener).onControlLEDTeamError(1,subCommand==0x18?1:2, id,value);
							}else if(subCommand==0x22){
								float a = data[17] & 0xFF;
								float b = data[18] & 0xFF;
								float c = data[19] & 0xFF;
								float[] hsv = { (366 * a / 255), b / 255, c / 255 };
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
					// Any other command in state 2 gets code 1. States other than 1 and 2 get no
					// callback beyond the encryption check.
					callback(listener, command, 1);
						}
				}
				} catch (ArrayIndexOutOfBoundsException e) {
					// A frame too short for an index used above lands here. A callback with code 2
					// is made only if bytes 7 and 8 exist, so frames of 8 bytes or fewer are just
					// logged.
					LogUtil.d("udpsocket", data, "数据长度错误 data=");
					if (data.length > 8) {
						callback(listener, CommonUtil.little_byteToInt2(new byte[] { data[7], data[8] }), 2);
					}
				}
			}
		}

	};

	/**
	 * Private, so instances are only made inside this class; the handler reaches the checksum
	 * through getInstance().
	 */
	private MessageUtils() {
	}

}
