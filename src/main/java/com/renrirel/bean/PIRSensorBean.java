package com.renrirel.bean;

/****************************************************************/
/**
 * 名称 ：PIR类型传感器基本属性类
 * 包名 : com.renrirel.bean
 */
/****************************************************************/
public class PIRSensorBean extends SensorBean {

    /****************************************************************/
    /**常量*/
    /****************************************************************/
    /** 序列化号*/
    private static final long serialVersionUID = -3140174425857891939L;
    
    /****************************************************************/
    /**成员变量*/
    /****************************************************************/
    // 是否是推送消息
    public boolean isPush = false;
    // 是否支持控制
    public boolean isControl = false;
    // 远程控制模式
    public int controlType = 0;
    // 时间间隔
    public int timeInterval = 0;
    // 时间释放值
    public int timeDuration = 0;
    // 光强值
    public int lightValue = 0;
    // 联动灯的MAC地址
    public byte[] macArrayLED = null;
    // 编组号
    public int teamNumber = 0;
    // 推送消息
    public String pushContent = null;
    
    /****************************************************************/
    /**
     * 默认构造函数
     */
    public PIRSensorBean() {
        // Leaves every PIR field at its declared default: no push, no control, zero interval,
        // duration and light value, and a null LED address and push text.
        super();
    }

    /**
     * 带参构造函数
     * @param macByteArray mac地址 
     * @param type 设备类型
     * @param eventID 事件ID
     * @param electricQuantity 电量
     * @param isOnline 是否在线
     * @param dataLength 数据库数据长度
     * @param name 设备名字
     */
    public PIRSensorBean(final byte[] macByteArray, final int type,
            final int eventID, final int electricQuantity,
            final boolean isOnline, final int dataLength, final String name) {
        // Sets only the common sensor fields. The PIR settings keep their defaults until they are
        // assigned directly.
        super(macByteArray, type, eventID, electricQuantity,
                isOnline, dataLength, name);
    }
    
    /**
     * 带参构造函数（全属性）PIR
     * @param macByteArray mac地址 
     * @param type 设备类型
     * @param eventID 事件ID
     * @param electricQuantity 电量
     * @param isOnline 是否在线
     * @param dataLength 数据库数据长度
     * @param name 设备名字
     * @param isPush 是否是推送消息
     * @param isControl 是否支持控制
     * @param controlType 远程控制模式
     * @param timeInterval 时间间隔
     * @param timeDuration 维持时间
     * @param lightValue 光的阀值
     * @param macArrayLED LED的macAddress
     * @param teamNumber 编组号
     * @param pushContent 推送消息
     */
    public PIRSensorBean(final byte[] macByteArray, final int type,
            final int eventID, final int electricQuantity,
            final boolean isOnline, final int dataLength, final String name,
            final boolean isPush, final boolean isControl,
            final int controlType, final int timeInterval,
            final int timeDuration, final int lightValue,
            final byte[] macArrayLED, final int teamNumber,
            final String pushContent) {
        
        // The common fields go through the parent constructor first, because Java requires that
        // call before any field here is assigned.
        super(macByteArray, type, eventID, electricQuantity,
                isOnline, dataLength, name);
        
        this.isPush = isPush;
        this.isControl = isControl;
        this.controlType = controlType;
        this.timeInterval = timeInterval;
        this.timeDuration = timeDuration;
        this.lightValue = lightValue;
        // Keeps the caller's array reference, so later changes to that array also show through
        // this bean.
        this.macArrayLED = macArrayLED;
        this.teamNumber = teamNumber;
        this.pushContent = pushContent;
    }

}
