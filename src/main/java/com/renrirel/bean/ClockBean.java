/*
 * Holds one scheduled light event: a start time, repeat days, brightness and color, plus a group
 * number and an on/off flag. Sorting compares only the hour and minute of start_time, while
 * equality and hashing use id alone.
 */
package com.renrirel.bean;

import com.renrirel.util.DataConvert;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 定时事件对象
 *
 */
public class ClockBean implements Serializable,Comparable<ClockBean>{

    public int teamNumber = -1;
    public int id = -1;
    public long start_time = 0;
    public byte[] repeat_week = null;
    public boolean isOpen = false;
    public int light_value = 0;
    public int color_value = 0;
    public ClockBean(){}

    public ClockBean(int id,long start_time,byte[] repeat_week,int light_value, int color_value){
        this.id = id;
        this.start_time = start_time;
        this.repeat_week = repeat_week;
        this.light_value = light_value;
        this.color_value = color_value;
    }

    public ClockBean(int id, long start_time, byte[] repeat_week, int light_value, int color_value, boolean isOpen) {
        this(id, start_time, repeat_week,light_value,color_value);
        this.isOpen = isOpen;
    }

    @Override
    public int compareTo(ClockBean bean) {
        // DataConvert turns the stored long into a Calendar, so only hour and minute are compared
        // and the date and seconds are ignored.
        Calendar cl = DataConvert.transferLongToDate(this.start_time);
        int hour = cl.get(Calendar.HOUR_OF_DAY);
        int minun = cl.get(Calendar.MINUTE);
        cl = DataConvert.transferLongToDate(bean.start_time);
        int hour_temp = cl.get(Calendar.HOUR_OF_DAY);
        int minun_temp = cl.get(Calendar.MINUTE);
        // The result is a difference, not just its sign. Example: 09:10 against 08:50 returns 1
        // (the hour gap); 08:50 against 08:20 returns 30.
        if(hour!=hour_temp){
            return hour-hour_temp;
        }else{
            return minun-minun_temp;
        }
    }
    
    @Override
    public boolean equals(Object o) {
        // Only id is compared, so two beans still holding the default id of -1 are equal.
        return (o!=null&&o instanceof ClockBean&&this.id == ((ClockBean)o).id);
    }

    @Override
    public int hashCode() {
        // Returns id, which keeps hashing consistent with equals.
        return id;
    }
    
}
