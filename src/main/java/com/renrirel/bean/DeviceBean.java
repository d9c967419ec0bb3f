/*
 * Parses a device-information packet and also carries app-side state such as the password, online
 * flags and P2P channel. After BasePacket.decode fills the common header, decode reads fixed
 * fields from offset 11. These are a 6-byte MAC, a 4-byte IP and a 32-byte UUID, then 2 skipped
 * company bytes, a 2-byte device type and 4 version/status bytes. Each field is read only if the
 * input reaches its end, so a short packet leaves the later fields unchanged. Equality is by uuid,
 * which makes a parsed bean match a stored one for the same device.
 */
package com.renrirel.bean;

import android.util.Log;

import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;
import com.renrirel.util.StringAndByteArrayInterConversionUtils;

import java.util.ArrayList;

/**
 * 设备信息包
 * 包括设备相关的所有信息
 */

public class DeviceBean extends BasePacket implements Cloneable {

	private static final long serialVersionUID = 2265255081350334139L;
	/** 数据地址 */
	public static final String INDENTITY_ID = "device_id";
	/** 数据地址 */
	public static final String MACADDRESS = "mac_address"; 
	/** 数据地址 */
	public static final String MACADDRESS_TEMP = "mac_address_temp"; 
	/** 是否使用 */
	public static final String iS_USED = "is_used"; 
	/** 数据地址 */
	public static final String IPADDRESS = "ip_address"; 
	/** 数据地址 */
	public static final String DEVICENAME = "device_name";
	/** 数据地址 */
	public static final String UID = "uuid";  //用来作为标识使用
	/** 数据地址 */
	public static final String DEVICETYPE = "device_type"; 
	/** 数据地址 */
	public static final String PASSWORD = "password"; 
	/** 数据地址 */
	public static final String VERSION = "version";
	/** 数据地址 */
	public static final String VENDORNAME = "vendor_name";
	/**
	 * These lengths set the offsets decode uses: MAC 11–16, IP 17–20, UUID 21–52, company 53–54,
	 * type 55–56, version 57–60.
	 */
	private static final int macLen = 6;
	private static final int ipLen = 4;
	private static final int uidLen = 32;
	private static final int deviceTypeLen = 2;
	private static final int companyLen = 2;
	private static final int deviceStatusLen = 4;
	/**
	 * 是否使用
	 */
	public int is_used = 0;
	/**
	 * P2P信道id
	 */
	public int p2p_channel_id = 0;
	/**
	 * 所使用事件列表
	 */
	public ArrayList<Integer> listEventID = new ArrayList<Integer>();
	/**
	 * IP地址
	 */
	public String ip_address=null;
	/**
	 * MAC_address; 
	 */
	public String mac_addr_temp=null;
	/**
	 * MAC_address; 
	 */
	public String mac_addr=null;
	/**
	 * MAC_address; 
	 */
	public byte[] mac_addr_array = new byte[0];
	/**
	 * device_name; 
	 */
	public String device_name=null;
	/**
	 * device_type; 
	 */
	public int device_type=0;
	/**
	 * uuid; 
	 */
	public String uuid=null;
	/**
	 * command; 
	 */
	public int command=0;
	/**
	 * pwd; 
	 */
	public String pwd="666666";
	/**
	 * vendor_name; 
	 */
	public String vendor_name=null;
	/**
	 * is_online; 
	 */
	public boolean is_online=false;
	/**
	 * is_sendUDP; 
	 */
	public boolean is_sendUDP=false;
	/**
	 * is_sendP2P; 
	 */
	public boolean is_sendP2P=false;
	
	/**
	 * 消息包编号
	 */
	public int data_serial_number = 0;
	/**
	 * data_serial_number; 
	 */
	public int data_serial_number_last = 0;
	/**
	 * 用于保存设备的版本号
	 */
	public String version = null;
	/**
	 * 设备与用户的绑定状态
	 */
	public String isBind = "0";
	public int webid = 0;

	// 解析出设备所有信息
	@Override
	public void decode(byte[] dataArray) {
		if(dataArray == null) return;
		super.decode(dataArray);
		// The command is taken from header bytes 7–8 through CommonUtil.little_byteToInt2.
		command = CommonUtil.little_byteToInt2(commandArray);//命令字段
		int len = PREVIOUS_DATA_LENGTH;
		if(dataArray.length >= len+macLen){
			byte[] macBytes = new byte[]{dataArray[len],dataArray[len+1],dataArray[len+2],dataArray[len+3],dataArray[len+4],dataArray[len+5]};
			mac_addr_array = macBytes;
			// Each byte becomes two uppercase hex digits followed by a colon, including after the
			// last byte. For example, bytes 0A 1B 2C 3D 4E 5F give "0A:1B:2C:3D:4E:5F:".
			mac_addr = (String.format("%02X",(macBytes[0] & 0xff))+":")
					+(String.format("%02X",(macBytes[1] & 0xff))+":")
					+(String.format("%02X",(macBytes[2] & 0xff))+":")
					+(String.format("%02X",(macBytes[3] & 0xff))+":")
					+(String.format("%02X",(macBytes[4] & 0xff))+":")
					+(String.format("%02X",(macBytes[5] & 0xff))+":");
			this.mac_addr_temp=StringAndByteArrayInterConversionUtils.toHexString(mac_addr_array);
		}
		len += macLen;
		
		if(dataArray.length >= len+ipLen){
			byte[] ip = new byte[]{dataArray[len],dataArray[len+1],dataArray[len+2],dataArray[len+3]};
			// CommonUtil.bytesToIp turns the four bytes at offset 17 into the address string.
			ip_address = CommonUtil.bytesToIp(ip);
			Log.d("retinfp", ip_address);
		}
		len += ipLen;
		
		if(dataArray.length >= len+uidLen){
			byte[] uuidBytes = new byte[]{dataArray[len],dataArray[len+1],dataArray[len+2],dataArray[len+3],dataArray[len+4],dataArray[len+5],dataArray[len+6],dataArray[len+7],
					dataArray[len+8],dataArray[len+9],dataArray[len+10],dataArray[len+11],dataArray[len+12],dataArray[len+13],dataArray[len+14],dataArray[len+15],
					dataArray[len+16],dataArray[len+17],dataArray[len+18],dataArray[len+19],dataArray[len+20],dataArray[len+21],dataArray[len+22],dataArray[len+23],
					dataArray[len+24],dataArray[len+25],dataArray[len+26],dataArray[len+27],dataArray[len+28],dataArray[len+29],dataArray[len+30],dataArray[len+31]};
			boolean isZero = true;
			// 最后一个字节不参与检查
			for(int i = len;i<len+uidLen-1;i++){
				if(dataArray[i]!=0){
					isZero = false;
					break;
				}
			}
			if(isZero){//uuid全为0时视为无效
				LogUtil.d("udpsocket", "设备的UUID的每一个字节位都为0");
				return;
			}
			// The raw bytes go through two CommonUtil conversions before they are stored as uuid.
			uuid = CommonUtil.byteToString(uuidBytes);
			uuid = CommonUtil.uuidToAscii(uuid);
		}
		len += uidLen;
		
		// The company bytes at 53–54 are skipped without being parsed.
		len += companyLen;
		
		if(dataArray.length >= len+deviceTypeLen){
			byte[] deviceType = new byte[]{dataArray[len],dataArray[len+1]};
			device_type = CommonUtil.little_byteToInt2(deviceType);
		}
		len += deviceTypeLen;
		
		if(dataArray.length >= len+deviceStatusLen){
			byte[] versions = new byte[]{dataArray[len],dataArray[len+1],dataArray[len+2],dataArray[len+3]};
			// Only bytes 60 and 59 are used, printed as signed decimals in that order. Example: 00
			// 00 03 01 gives "1.3", and a byte of 0x80 would print as -128.
			version = versions[3]+"."+versions[2];
		}
		
		// This is reached only when the UUID was nonzero or the packet was too short to hold one.
		is_online=true;
	}
	@Override 
	public String toString() {
		return "version="+version+", name="+device_name+", uuid="+uuid+", online="+is_online+", pwd="+pwd+
				", ip="+ip_address+", mac_address="+mac_addr+", mac_addr_array="+ getMacAddrArray() +
				", mac_addr_temp="+mac_addr_temp+", udp="+is_sendUDP+", p2p="+is_sendP2P;
	}
	/**
	 * Each byte becomes lowercase hex with no zero padding, followed by a space; for example, 0x0A
	 * and 0xFF give "a ff ".
	 */
	private String getMacAddrArray(){
		String msg = "";
		for(int i = 0;i<mac_addr_array.length;i++){
			msg += Integer.toHexString(mac_addr_array[i] & 0xFF)+" ";
		}
		return msg;
	}
	@Override
	public boolean equals(Object o) {
		// Equality is by uuid alone; a bean with no uuid equals no other.
		return (o!=null&&o instanceof DeviceBean&&this.uuid!=null&&
				this.uuid.equals(((DeviceBean)o).uuid));
	}
	/**
	 * Object.clone copies only references, so the clone shares listEventID, mac_addr_array and the
	 * BasePacket arrays with the original.
	 */
	@Override
	public DeviceBean clone() throws CloneNotSupportedException {
		return (DeviceBean)super.clone();
	}
}
