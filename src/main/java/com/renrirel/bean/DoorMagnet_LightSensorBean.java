/*
 * Extends the door sensor settings with an association flag and a brightness range, for a sensor
 * that works together with light sensing.
 */
package com.renrirel.bean;

/**
 * 门磁与光感灯的属性对象
 */
public class DoorMagnet_LightSensorBean extends DoorMagnetSensorBean{

	/** serialVersionUID */
	private static final long serialVersionUID = -5813487051972103542L;
	/**
	 * 是否关联
	 */
	public boolean isAssociation;
	/**
	 * 亮度范围
	 */
	public int lightValueRange;

	/**
	 * Leaves isAssociation false and lightValueRange 0, their Java defaults.
	 */
	public DoorMagnet_LightSensorBean(){}

	/**
	 * The argument order differs from the parent's: isAssociation comes before timeInterval and
	 * lightValueRange before timeDuration, so positional callers must follow this order.
	 */
	public DoorMagnet_LightSensorBean(byte[] mac,int devcieType,int supportEvent,int dumy0,boolean isOnLine,int infoByteLength,String name,boolean isPush,boolean isControl,int controlType,
			boolean isAssociation, int timeInterval, int lightValueRange, int timeDuration, int lightValue, byte[] macArrayLED, int teamNumber, String pushContent){
		super(mac,devcieType,supportEvent,dumy0,isOnLine,infoByteLength,name,isPush,isControl,controlType,timeInterval,timeDuration,lightValue,macArrayLED,teamNumber,pushContent);
		this.isAssociation = isAssociation;
		this.lightValueRange = lightValueRange;
	}

}
