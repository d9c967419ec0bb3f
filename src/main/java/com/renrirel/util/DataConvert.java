/*
 * Converts between seconds-based timestamps and Calendar objects, formatted text, and 4-byte
 * little-endian fields built through CommonUtil.little_intToByte4. It also unpacks one byte into
 * eight per-bit flags.
 */
package com.renrirel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataConvert {

    public static Calendar transferLongToDate(long time)
    {
        Calendar calendar = Calendar.getInstance();
        // time is in seconds, hence the factor of 1000.
        calendar.setTimeInMillis(time*1000);
        return calendar;
    }

    public static byte[] currentTimeToByte(){
        Calendar cal=Calendar.getInstance();
        Date utc_date=cal.getTime();
        long utc_time=utc_date.getTime()/1000;
        // Seconds since the epoch are cast to int and sent low byte first.
        int time = (int) utc_time;//UTC 时间
        return CommonUtil.little_intToByte4(time);
    }

    public static String transferLongToDate(String dateFormat, long time) {
        long rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // The raw offset excludes daylight saving. Subtracting it before formatting in the default
        // zone shows UTC wall-clock time when daylight saving is not in effect.
        Date date = new Date(time * 1000 - rawOffset);
        return sdf.format(date);
    }
    public static byte[] byteToDaysWeek(byte data){
        byte[] weeks  = new byte[8];
        for (byte i = 0; i < 8; i++) {
            // Bit i becomes weeks[i], so 0x05 gives {1,0,1,0,0,0,0,0}.
            if ( ((data & 0xFF) >> i & 1) == 1){
                weeks[i] = 1;
            }
        }
        return weeks;
    }
    public static String bytesToMac(byte[] bytes) {
        String value = "";
        for (int i = 0; i < bytes.length; i++) {
            String sTemp = String.format("%02x", 0xFF & bytes[i]);
            value = value + sTemp + ":";
        }
        value = value.substring(0, value.lastIndexOf(":"));
        return value;
    }
}
