package com.renrirel.bean;

import java.io.Serializable;
import java.util.Arrays;

/****************************************************************/
/**
 * 名称 ：Socket开关Bean类
 * 包名 : com.renrirel.bean
 */
/****************************************************************/
public class SocketBean implements Serializable {

    /****************************************************************/
    /**常量*/
    /****************************************************************/
    /** 序列化号*/
    private static final long serialVersionUID = 4196055232061885427L;
    
    /****************************************************************/
    /**成员变量*/
    /****************************************************************/
    // socket所属设备ＩＤ
    public String deviceUUID = null;
    
    // socket的名字
    public String name = null;
    
    // socket的MAC地址
    public byte[] mac = null;
    
    // socket的类型
    public String type = null;
    
    // 是否在线
    public boolean isOnline = false;
    // 是否开
    public boolean isOn = false;
    
    /****************************************************************/
    /**
     * 默认构造函数
     */
    public SocketBean() {
    }

    /**
     * 构造函数
     * @param deviceUUID 设备ＩＤ
     * @param name socket的名字
     * @param mac socket的MAC地址
     * @param type socket的类型
     */
    public SocketBean(final String deviceUUID, final String name,
            final byte[] mac, final String type) {
        
        // isOn and isOnline stay false.
        this.deviceUUID = deviceUUID;
        this.name = name;
        this.mac = mac;
        this.type = type;
    }
    
    /**
     * 构造函数
     * @param deviceUUID 设备ＩＤ
     * @param name socket的名字
     * @param mac socket的MAC地址
     * @param type socket的类型
     * @param isOn 是否开
     * @param isOnline 是否在线
     */
    public SocketBean(final String deviceUUID, final String name,
            final byte[] mac, final String type,
            final boolean isOn, final boolean isOnline) {
        
        // Reuses the four-field setup, then adds the two state flags.
        this(deviceUUID, name, mac, type);
        
        this.isOn = isOn;
        this.isOnline = isOnline;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        
        if (obj != null && obj instanceof SocketBean) {
            SocketBean bean = (SocketBean) obj;
            // Only the MAC bytes count. Sockets under different deviceUUID values with the same
            // MAC are equal, and so are two null MACs.
            result = Arrays.equals(mac, bean.mac);
        }
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // deviceUUID is left out of the text.
        return "Socket [name=" + name + ", mac=" + Arrays.toString(mac)
                + ", type=" + type + ", isOn=" + isOn + ", isOnline="
                + isOnline + "]";
    }
    
}
