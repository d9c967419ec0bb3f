/*
 * Base record for a sensor, holding its MAC bytes, type, battery level, online flag, data count,
 * name, attention flag and event ID as public fields. Identity is the MAC alone: equals and
 * hashCode both work on the array contents, so beans can be looked up by MAC in lists and hash
 * sets. PIRSensorBean and PIR_LightSensorBean inherit this identity.
 */
package com.renrirel.bean;

import java.io.Serializable;
import java.util.Arrays;

/****************************************************************/
/**
 * 名称 ：传感器基本属性类
 * 包名 : com.renrirel.bean
 */
/****************************************************************/
public class SensorBean implements Serializable {
    
    /****************************************************************/
    /**常量*/
    /****************************************************************/
    /** 序列化号*/
    private static final long serialVersionUID = -5294239734897019644L;
    
    /****************************************************************/
    /**成员变量*/
    /****************************************************************/
    
    // mac地址
    public byte[] macByteArray = null;
    // 传感器类型 
    public int type = 0;
    // 电量
    public int electricQuantity = 0;
    // 是否在线
    public boolean isOnline = false;
    // 最后一次收到的数据 或者 在数据库中存的条数
    public int dataLength = 0;
    // 名字
    public String name = null;
    // 是否处于关注状态
    public boolean isAttention = false;
    // 事件ID
    public int eventID = 0;
    
    /****************************************************************/
    /**
     * 默认构造函数
     */
    public SensorBean() {
        
    }

    /**
     * 带参构造函数
     * @param macByteArray mac地址 
     * @param type 设备类型
     * @param eventId 事件ID
     * @param electricQuantity 电量
     * @param isOnline 是否在线
     * @param dataLength 数据库数据长度
     * @param name 设备名字
     */
    public SensorBean(final byte[] macByteArray, final int type, final int eventId, 
            final int electricQuantity, final boolean isOnline, 
            final int dataLength, final String name) {
        
        // The array reference is stored as given, so later changes to the caller's array show up
        // here and in equals and hashCode.
        this.macByteArray = macByteArray;
        this.type = type;
        this.eventID = eventId;
        this.electricQuantity = electricQuantity;
        this.isOnline = isOnline;
        this.dataLength = dataLength;
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        
        // 如果两者的MAC地址一样，就认为是同一个传感器
        boolean result = false;
        
        if (o != null && (o instanceof SensorBean)) {
            SensorBean sb = (SensorBean) o;
            // Arrays.equals compares contents, so two distinct arrays with the same bytes match
            // and two null arrays match, but null against a non-null array does not. A PIR bean
            // and a plain SensorBean with the same MAC also compare equal.
            result = Arrays.equals(macByteArray, sb.macByteArray);
        }
        
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same array contents that equals compares, which keeps the two consistent; a
        // null MAC hashes to 0.
        return Arrays.hashCode(macByteArray);
    }
    
}
