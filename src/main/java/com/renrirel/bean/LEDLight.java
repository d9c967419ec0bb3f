/*
 * Holds one lamp's identity and state: its owning device UUID, name, MAC, type, online flag,
 * brightness, color and group info. The four-argument constructor also turns the type string into
 * the numeric typeLED code. Equality compares the MAC bytes only.
 */
package com.renrirel.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 灯的属性对象
 */
public class LEDLight implements Serializable {
	
    private static final long serialVersionUID = 298967179529466559L;
	/**
	 * 设备UUID
	 */
	public String deviceUUID = null;
	/**
	 * 灯名
	 */
	public String name = null;
	/**
	 * 灯mac
	 */
	public byte[] mac = null;
	/**
	 * 灯是否在线，true表示在线
	 */
	public boolean isOnLine = false;
	/**
	 * 灯类型
	 * 01FE表示单色
	 * 01FF表示FFF
	 * 0101表示七彩灯
	 */
	public String type = null;
	/**
	 * 灯的类型数值形式
	 * 1表示七彩灯
	 * 2表示FFF
	 * 3表示单色
	 * 4表示其他类型
	 */
	public int typeLED = 1;
	/**
	 * 表示控制还是查询，0表示控制，1表示查询
	 */
	public int operate = 0;
	/**
	 * 灯的亮度值
	 */
	public int lightValue;
	/**
	 * 是否有复选框按钮
	 */
	public boolean isCheckBox;
	/**
	 * 灯的颜色值，不同的灯类型值不一样
	 */
	public int colorValue;
	/**
	 * 组队信息
	 */
	public String teamInfo;
	/**
	 * 是否写入了组队信息
	 */
	public boolean isTeamFilled;
	
	/**
	 * typeLED keeps its default of 1 here even though type stays null.
	 */
	public LEDLight(){}

	/**
	 * typeLED follows the type string. For example, "0101" gives 1, "01FF" gives 2 and "01FE"
	 * gives 3. Any other string, including null, gives 4; equals is called on the literal, so a
	 * null type is safe.
	 */
	public LEDLight(String deviceUUID,String name,byte[] mac,String type){
		this.deviceUUID = deviceUUID;
		this.name = name;
		this.mac = mac;
		this.type = type;
		//根据灯类型确定typeLED
		if("0101".equals(this.type)){
			typeLED = 1;
		}else if("01FF".equals(this.type)){
			typeLED = 2;
		}else if("01FE".equals(this.type)){
			typeLED = 3;
		}else{
			typeLED = 4;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Arrays.equals compares contents, so two lamps whose mac arrays are both null also count
		// as equal.
		return (obj!=null&&obj instanceof LEDLight&&Arrays.equals(this.mac, ((LEDLight)obj).mac));
	}

	@Override
	public String toString() {
		return "LEDLight [name=" + name + ", mac=" + Arrays.toString(mac)
				+ ", isOnLine=" + isOnLine + ", type=" + type
				+ ", lightValue=" + lightValue + ", isCheckBox=" + isCheckBox
				+ ", colorValue=" + colorValue + ", teamInfo=" + teamInfo
				+ ", isTeamFilled=" + isTeamFilled + "]";
	}
	
	
}
