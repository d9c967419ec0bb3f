/*
 * Parses the packet for a device that has not yet joined the network. After BasePacket.decode
 * reads the header, it reads fixed fields from offset 11: MAC 11–16, state 17, IEEE address 18–25,
 * type 26–27 and node type 28–29. Each field is read only when the input reaches its end.
 */
package com.renrirel.bean;

import com.renrirel.util.CommonUtil;

/**
 * 未被取网的设备
 */
public class NewNodeBean extends BasePacket {
	/** serialVersionUID */
	private static final long serialVersionUID = 7942215219560256340L;
	//mac 长度为6byte
	private static final int maclength = 6;
	//状态 一个byte
	private static final int stateLength = 1;
	//IEEE地址 8字节
	private static final int ieeeLength = 8;
	//设备类型
	private static final int typelength = 2;
	//节点的设备类型
	private static final int nodeTypeLength = 2;
	
	/**MAC地址*/
	public String mac_addr=null;
	/**
	 * 设备状态
	 */
	public int state;
	/**
	 * IEEE地址
	 */
	public byte[] ieeeArray=null;
	/**
	 * 设备类型
	 */
	public int type = 0;
	/**
	 * 设备的节点类型
	 */
	public int nodeType = 0;
	
	// 解析具体设备所有信息
	@Override
	public void decode(byte[] dataArray) {
		if(dataArray == null) return;
		// The superclass fills the header fields and the stored frame copy; the fields below are
		// read straight from the input array.
		super.decode(dataArray);
		// 设备信息解析
		int len = PREVIOUS_DATA_LENGTH;
		if(dataArray.length >= len+maclength){
			byte[] mactemp = new byte[]{dataArray[len],dataArray[len+1],dataArray[len+2],dataArray[len+3],dataArray[len+4],dataArray[len+5]};
			// Uppercase hex pairs, each followed by a colon, as DeviceBean renders its mac_addr.
			mac_addr = String.format("%02X:%02X:%02X:%02X:%02X:%02X:", mactemp[0] & 0xff, mactemp[1] & 0xff,
					mactemp[2] & 0xff, mactemp[3] & 0xff, mactemp[4] & 0xff, mactemp[5] & 0xff);
		}
		len += maclength;
		
		if(dataArray.length >= len+stateLength){
			// Masking makes the state an unsigned value from 0 to 255.
			state = dataArray[len]&0xff;
		}
		len += stateLength;
		
		if(dataArray.length >= len+ieeeLength){
			// The eight IEEE bytes are kept raw, not turned into a string.
			ieeeArray=new byte[]{dataArray[len],dataArray[len+1],dataArray[len+2],dataArray[len+3],dataArray[len+4],dataArray[len+5],dataArray[len+6],dataArray[len+7]};
		}
		len += ieeeLength;
		
		if(dataArray.length >= len+typelength){
			// Both this field and the node type below are converted with
			// CommonUtil.little_byteToInt2, as BasePacket does for its length field.
			type = CommonUtil.little_byteToInt2(new byte[]{dataArray[len],dataArray[len+1]});
		}
		len += typelength;
		
		// This is the last field; any bytes after index 29 are not read.
		if(dataArray.length >= len+nodeTypeLength){
			nodeType = CommonUtil.little_byteToInt2(new byte[]{dataArray[len],dataArray[len+1]});
		}
		
	}

}
