package com.renrirel.bean;

import java.sql.Date;

/****************************************************************/
/**
 * 名称 ：PushMessageBean.java
 * 包名 : com.renrirel.bean
 * 描述 :推送消息的实体类
 */
/****************************************************************/
public class PushMessageBean {
    
    /****************************************************************/
    /**常量*/
    /****************************************************************/
    public static final String INDENTITY_ID = "message_id";
    public static final String SENSOR_NAME = "sensor_name";
    public static final String CONTENT = "content";
    public static final String PUSH_TIME = "push_time";
    
    /****************************************************************/
    /**成员变量*/
    /****************************************************************/
    public int messageId = 0;
    
    // Zigbee的MAC地址
    public byte[] ieeeAddress = null;
    
    // 传感器的名字
    public String sensorName = null;
    
    // 内容
    public String content = null;
    
    // 推送时间
    public Date pushTime = null;
    
    // 是否已经读
    public boolean isRead = false;
    
    
    /****************************************************************/
    /**
     * 默认构造函数
     */
    public PushMessageBean() {
    }
    /**
     * 不带主键id
     * @param sensorName
     * @param content
     * @param pushTime
     */
    public PushMessageBean(final String sensorName,
            final String content, final Date pushTime
            ) {
        // messageId stays 0, isRead stays false and ieeeAddress stays null.
        this.sensorName = sensorName;
        this.content = content;
        this.pushTime = pushTime;
    }
    /**
     * 构造函数
     * @param id 主键id
     * @param sensorName 传感器名
     * @param content 推送内容
     * @param pushTime 推送时间
     */
    public PushMessageBean(final int id, final String sensorName,
            final String content, final Date pushTime
            ) {
        // Delegates first so the three shared fields are set in one place, then adds the id.
        this(sensorName,
                content, pushTime
                );
        messageId = id;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        // Two messages are equal when their push times match to the millisecond, or both have none.
        // Id, sensor name and content are ignored.
        if (!(object instanceof PushMessageBean)) return false;
        Date other = ((PushMessageBean) object).pushTime;
        return pushTime == null ? other == null : other != null && other.getTime() == pushTime.getTime();
    }
}
