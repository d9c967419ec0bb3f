package com.renrirel.service;

import android.annotation.SuppressLint;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MessageUtils{

	/** 设置灯名字 */
	public void sendSettingNodeName(String nodeName,
			byte[] macAddr, OnSettingNodeNameListener listener) {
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
		
		int count = 0;
		if(list_add != null && list_remove != null){
			count = list_add.size() + list_remove.size();
		}else if(list_add != null){
			count = list_add.size();
		}else if(list_remove != null){
			count = list_remove.size();
		}
		
		byte[] byteNameArray = CommonUtil.getTeamNameBytes(teamName);
		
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
		
		int timeOut = count * 600 + (DeviceCollector.getInstance().mDeviceBean.is_sendUDP ? 4000 : 10000);
		
		sendMessage(data, true, listener, timeOut);
	}
	
	/** 设置模式 命令号0x0506
	 * @param modelName 名字
	 * @param modelNumber 模式号
	 * @param list_add 要加入该组的灯
	 * @param list_remove 要移出该组的灯*/
	public void sendSettingModel(String modelName, int modelNumber, List<LEDLight> list_add, List<LEDLight> list_remove, OnSettingModelListener listener) {
		
		int count = 0;
		if(list_add != null && list_remove != null){
			count = list_add.size() + list_remove.size();
		}else if(list_add != null){
			count = list_add.size();
		}else if(list_remove != null){
			count = list_remove.size();
		}
		
		byte[] byteNameArray = CommonUtil.getTeamNameBytes(modelName);
		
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
		
		int timeOut = count * 600 + (DeviceCollector.getInstance().mDeviceBean.is_sendUDP ? 4000 : 10000);
		
		sendMessage(data, true, listener, timeOut);
	}
	
	/** 遥控绑定 */
	public void sendBindRemote(RemoteControlBean remoteBean, OnBindRemoteListener listener) {
		byte[] nodeMacArray = CommonUtil.getLightMacArr(remoteBean);
		byte[] teamNumberArray = CommonUtil.getTeamArr(remoteBean);
		byte[] renmote = remoteBean.getArr();
		String type = remoteBean.getDeviceType();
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
			
			System.arraycopy(renmote, 0, arr, 13, renmote.length);
			System.arraycopy(nodeMacArray, 0, arr, 28, nodeMacArray.length);
			
			arr[38] = teamNumberArray[0];
			
			sendMessage(arr, true, listener);
		}else{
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
			System.arraycopy(renmote, 0, arr, 13, renmote.length);
			System.arraycopy(nodeMacArray, 0, arr, 28, nodeMacArray.length);
			
			if(type.equals("0100")){
				sendMessage(arr, true, listener);
			}else{// 末尾追加分组号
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
	
	private void sendMessage(DeviceBean mDeviceBean, byte[] data, boolean isResend, OnMessageListener listener) {
		DeviceBean bean = mDeviceBean;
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
	
}
