/*
 * Builds the device-search broadcast packet: command 1, an empty payload and a sequence number
 * from a shared counter that wraps around.
 */
package com.renrirel.service;

import com.renrirel.bean.BasePacket;
import com.renrirel.util.CommonUtil;

public class MsgCreator {
	
	/** counter of all message type, 值循环计数器，每次发包加1，用来标示包序号，用来匹配应答包 */
	public static short msg_counter = 0;
	/**
	 * Resets at the limit and then pre-increments, so 32767 is followed by 1 and 0 is never
	 * returned.
	 */
	private static short getCounter() {
		if(msg_counter >= Short.MAX_VALUE) {
			msg_counter = 0;
		}
		return ++msg_counter;
	}
	
	/**
	 * 创建搜索设备的广播包
	 */
	public static BasePacket createBroadcastPacket() {
		BasePacket packet = new BasePacket();
		// the command is search device
		packet.commandArray = CommonUtil.little_intToByte2(1);
		packet.infoSeqArray = CommonUtil.little_intToByte2(getCounter());
		// Length is 0
		packet.lengthArray = CommonUtil.little_intToByte2(0);
		
		return packet;
	}
	
}
