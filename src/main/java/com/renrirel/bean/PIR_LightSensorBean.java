package com.renrirel.bean;

/****************************************************************/
/**
 * 名称 ：PIRLightSensorBean.java
 * 包名 : com.renrirel.bean
 * 描述 :PIR_Light传感器基本属性类
 */
/****************************************************************/
public class PIR_LightSensorBean extends PIRSensorBean {

    /****************************************************************/
    /**常量*/
    /****************************************************************/
    /** 序列化号*/
    private static final long serialVersionUID = -5813487051972103542L;
    
    /** 是否关联*/
    public boolean isAssociation;
    
    /** 光强值*/
    public int lightValueRange;
    /****************************************************************/
    /**
     * 默认构造函数
     */
    public PIR_LightSensorBean() {
        // isAssociation stays false and lightValueRange stays 0, the Java defaults. The inherited
        // PIR fields keep their own defaults.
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
    public PIR_LightSensorBean(final byte[] macByteArray, final int type,
            final int eventID, final int electricQuantity,
            final boolean isOnline, final int dataLength, final String name) {
        // Sets only the common sensor fields. The PIR and light settings keep their defaults.
        super(macByteArray, type, eventID, electricQuantity,
                isOnline, dataLength, name);
    }
    
    /**
     * 带参构造函数（全属性）PIR——LIGHT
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
     * @param isAssociation 是否联动
     * @param timeInterval 时间间隔
     * @param lightValueRange 光的阀值
     * @param timeDuration 维持时间
     * @param lightValue 光强
     * @param macArrayLed LED灯的macAddress
     * @param teamNumber 编组号
     * @param pushContent 推送消息
     */
    public PIR_LightSensorBean(final byte[] macByteArray, final int type,
            final int eventID, final int electricQuantity,
            final boolean isOnline, final int dataLength, final String name,
            final boolean isPush, final boolean isControl,
            final int controlType, final boolean isAssociation,
            final int timeInterval, final int lightValueRange,
            final int timeDuration, final int lightValue,
            final byte[] macArrayLed, final int teamNumber,
            final String pushContent) {
        
        // The argument order differs from the parent's. This constructor takes isAssociation after
        // controlType and lightValueRange after timeInterval, so callers must follow this list,
        // not the parent's.
        super(macByteArray, type, eventID, electricQuantity,
                isOnline, dataLength, name, isPush, isControl,
                controlType, timeInterval, timeDuration,
                lightValue, macArrayLed, teamNumber, pushContent);
        
            // Only the two fields this class adds are set here. All other fields come through the
            // parent chain.
            this.isAssociation = isAssociation;
            this.lightValueRange = lightValueRange;
    }
}
