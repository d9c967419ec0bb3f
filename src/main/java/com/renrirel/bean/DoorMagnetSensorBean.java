/*
 * Holds a door sensor's settings on top of the SensorBean fields. These cover whether to push a
 * message and with what text, and whether to drive lights: which type, interval, duration,
 * brightness, LED MAC bytes and group. The constructors pass the first seven arguments to
 * SensorBean unchanged and only store the rest.
 */
package com.renrirel.bean;

/**
 * 门磁的属性对象
 */
public class DoorMagnetSensorBean extends SensorBean{
	/** serialVersionUID */
	private static final long serialVersionUID = -3772610747814369899L;
	/**
	 * 是否推送消息
	 */
	public boolean isPush = false;
	/**
	 * 是否控灯
	 */
	public boolean isControl = false;
	/**
	 * 控灯类型
	 */
	public int controlType = 0;
	/**
	 * 联动的控制时间间隔
	 */
	public int timeInterval = 0;
	/**
	 * 联动的持续时间
	 */
	public int timeDuration = 0;
	/**
	 * 控制亮度 0~100
	 */
	public int lightValue = 0;
	/**
	 * 联控门磁的LED灯的mac数据
	 */
	public byte[] macArrayLED = null;
	/**
	 * 灯群号
	 */
	public int teamNumber = 0;
	/**
	 * 推送内容
	 */
	public String pushContent = null;

	/**
	 * Leaves every setting at its default: no push, no light control, and zero times and
	 * brightness.
	 */
	public DoorMagnetSensorBean(){}

    public DoorMagnetSensorBean(byte[] mac,int devcieType,int supportEvent,int dumy0,boolean isOnLine,int infoByteLength,String name){
        super(mac,devcieType,supportEvent,dumy0,isOnLine,infoByteLength,name);
    }

	/**
	 * macArrayLED and pushContent are stored as the references passed in; the byte array is not
	 * copied.
	 */
	public DoorMagnetSensorBean(byte[] mac,int devcieType,int supportEvent,int dumy0,boolean isOnLine,int infoByteLength,String name,boolean isPush,boolean isControl,int controlType,
			int timeInterval,int timeDuration, int lightValue, byte[] macArrayLED, int teamNumber, String pushContent){
		super(mac,devcieType,supportEvent,dumy0,isOnLine,infoByteLength,name);
		this.isPush = isPush;
		this.isControl = isControl;
		this.controlType = controlType;
		this.timeInterval = timeInterval;
		this.timeDuration = timeDuration;
		this.lightValue = lightValue;
		this.macArrayLED = macArrayLED;
		this.teamNumber = teamNumber;
		this.pushContent = pushContent;
	}

}
