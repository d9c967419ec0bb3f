package com.renrirel.service;

import android.annotation.SuppressLint;

import com.renrirel.bean.ClockBean;
import com.renrirel.bean.PIRSensorBean;
import com.renrirel.bean.PIR_LightSensorBean;
import com.renrirel.bean.SensorBean;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.DataConvert;
import com.renrirel.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("HandlerLeak")
public class MessageUtils {

    /**
     * 接收查找传感器
     */

    private void receiveSearchSensor(byte[] receiveDatas,
                                     OnSearchTheSensorListener onSearchTheSensorListener) {
        // Bytes 0 to 27 hold the fixed header (MAC at 12–19, type at 20–21, event ID at 22–23,
        // battery at 24, flags at 25, name length at 26, stream length at 27), so shorter frames
        // are dropped before any index is read.
        if (receiveDatas == null || receiveDatas.length < 28) {
            return;
        }
        byte[] arrMac = new byte[8];// 传感器的MAC地址
        arrMac[0] = receiveDatas[12];
        arrMac[1] = receiveDatas[13];
        arrMac[2] = receiveDatas[14];
        arrMac[3] = receiveDatas[15];
        arrMac[4] = receiveDatas[16];
        arrMac[5] = receiveDatas[17];
        arrMac[6] = receiveDatas[18];
        arrMac[7] = receiveDatas[19];
        // Byte 21 is passed before byte 20, so the later byte leads the type string; the result is
        // matched against the codes 1100, 1101, 1102, 1105 and 1106 below.
        String typeString = CommonUtil.byteToString(new byte[]{receiveDatas[21], receiveDatas[20]});// 传感器类型
        // The event ID is read from bytes 22 and 23 by the little-endian helper.
        int sensorEventID = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[22], receiveDatas[23]});// 传感器事件ID
        // The mask keeps the battery level in 0..255 instead of going negative for bytes above
        // 0x7F.
        int electricQuantity = receiveDatas[24] & 0xFF;// 电池电量
        // Only bit 0 of byte 25 is used, for online status.
        boolean isOnline = CommonUtil.isYesForDataAtIndex(receiveDatas[25], 0);// 传感器是否在线
        int nameLength = receiveDatas[26] & 0xFF;// 传感器名称长度
        String name = null;
        if (nameLength > 0) {//正整数的符号位为0，所以0xFF的结果一直为正
            try {
                // The name starts right after the header at byte 28 and is nameLength bytes long.
                byte[] nameArr = Arrays.copyOfRange(receiveDatas, 28, 28 + nameLength); // 传感器名称
                name = new String(CommonUtil.deleteTheLast0(nameArr), "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        int dataLength = receiveDatas[27];// 流的长度
        // Settings start right after the name, at 28 + nameLength; for example, a 10-byte name
        // puts the settings block at byte 38.
        int offSet = 27 + nameLength + 1;
        // An unrecognised type code keeps type 1 and gets no default name, so name stays null when
        // the frame carries none.
        int sensorType = 1;
        if (typeString.equals("1100")) {
            sensorType = 1;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "光照传感器" : "Light Sensor";
            }
        } else if (typeString.equals("1101")) {
            sensorType = 2;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "PIR传感器" : "PIR Sensor";
            }
        } else if (typeString.equals("1102")) {
            sensorType = 3;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "PIR+光照传感器" : "Light+PIR Sensor";
            }
        } else if (typeString.equals("1105")) {
            sensorType = 4;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "门磁传感器" : "EN-MG Sensor";
            }
        } else if (typeString.equals("1106")) {
            sensorType = 5;
            if (name == null) {
                name = RMTApplication.getInstance().isChineseLanguage
                        ? "门磁+光照传感器" : "EN-MG+Light Sensor";
            }
        }
        // A zero stream length means no settings block follows the name, so the bean is built from
        // the header fields only.
        if (dataLength == 0) {
            SensorBean sensorBean = null;
            if (sensorType == 2 || sensorType == 4) {
                sensorBean = new PIRSensorBean(arrMac, sensorType, sensorEventID, electricQuantity,
                        isOnline, dataLength, name);
            } else if (sensorType == 3 || sensorType == 5) {
                sensorBean = new PIR_LightSensorBean(arrMac, sensorType, sensorEventID,
                        electricQuantity, isOnline, dataLength, name);
            }
            int eventID = CommonUtil.getEventID(sensorBean);
            // A sensor is flagged for attention when its event ID is already in the device's event
            // ID list.
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                sensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(sensorBean);
        } else if (typeString.equals("1101")) {
            // The 16 fixed bytes from offSet to offSet + 15 must be present; the push content
            // follows them. With a 10-byte name, the frame needs at least 54 bytes.
            if (receiveDatas.length < offSet + 16) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            // Bit 2 of the flag byte becomes control type 1 when set and 0 when clear; bits 0 and
            // 1 are the push and link flags.
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 持续时间
            int lightValue = receiveDatas[offSet + 5] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 6];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 7];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 13];
            // The group byte is not masked, so values above 0x7F become negative ints.
            int teamNumber = receiveDatas[offSet + 14]; // 组别
            int pushContentLength = receiveDatas[offSet + 15] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    // The push content starts right after the length byte at offSet + 15.
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 16, offSet + 16 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIRSensorBean pirSensorBean = new PIRSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType,
                    timeInterval, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(pirSensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                pirSensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(pirSensorBean);
        } else if (typeString.equals("1102")) {
            // The PIR+light layout is two bytes longer than the PIR layout because of the 2-byte
            // light threshold at offSet + 3, so every later field shifts by 2 and 18 fixed bytes
            // are required.
            if (receiveDatas.length < offSet + 18) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            // Bit 3 of the flag byte is read only in the light variants (1102 and 1106).
            boolean isAssociation = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 3);
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int lightValueRange = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 光照度阀值
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 5], receiveDatas[offSet + 6]}); // 持续时间
            int lightValue = receiveDatas[offSet + 7] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 13];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 14];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 15];
            int teamNumber = receiveDatas[offSet + 16]; // 组别
            int pushContentLength = receiveDatas[offSet + 17] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 18, offSet + 18 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIR_LightSensorBean pir_light_sensorBean = new PIR_LightSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType, isAssociation, timeInterval,
                    lightValueRange, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(pir_light_sensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                pir_light_sensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(pir_light_sensorBean);
        } else if (typeString.equals("1105")) {
            if (receiveDatas.length < offSet + 16) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 持续时间
            int lightValue = receiveDatas[offSet + 5] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 6];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 7];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 13];
            int teamNumber = receiveDatas[offSet + 14]; // 组别
            int pushContentLength = receiveDatas[offSet + 15] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 16, offSet + 16 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIRSensorBean enmagPirSensorBean = new PIRSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType,
                    timeInterval, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(enmagPirSensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                enmagPirSensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(enmagPirSensorBean);
        } else if (typeString.equals("1106")) {
            if (receiveDatas.length < offSet + 18) {
                return;
            }

            // 是否可推送
            boolean isPush = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 0);
            // 是否可关联
            boolean isControl = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 1);
            int controlType = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 2) ? 1 : 0;
            boolean isAssociation = CommonUtil.isYesForDataAtIndex(receiveDatas[offSet], 3);
            int timeInterval = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 1], receiveDatas[offSet + 2]}); // 时间间隔
            int lightValueRange = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 3], receiveDatas[offSet + 4]}); // 光照度阀值
            int timeDuration = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offSet + 5], receiveDatas[offSet + 6]}); // 持续时间
            int lightValue = receiveDatas[offSet + 7] & 0xFF; // 高亮度值
            byte[] arrMacOfBeRelating;// 关联的MAC
            arrMacOfBeRelating = new byte[8];
            arrMacOfBeRelating[0] = receiveDatas[offSet + 8];
            arrMacOfBeRelating[1] = receiveDatas[offSet + 9];
            arrMacOfBeRelating[2] = receiveDatas[offSet + 10];
            arrMacOfBeRelating[3] = receiveDatas[offSet + 11];
            arrMacOfBeRelating[4] = receiveDatas[offSet + 12];
            arrMacOfBeRelating[5] = receiveDatas[offSet + 13];
            arrMacOfBeRelating[6] = receiveDatas[offSet + 14];
            arrMacOfBeRelating[7] = receiveDatas[offSet + 15];
            int teamNumber = receiveDatas[offSet + 16]; // 组别
            int pushContentLength = receiveDatas[offSet + 17] & 0xFF; // 推送内容长度
            String pushContent = "";
            if (pushContentLength > 0) {
                try {
                    byte[] pushContentArr = Arrays.copyOfRange(receiveDatas, offSet + 18, offSet + 18 + pushContentLength); // 推送内容
                    pushContent = new String(CommonUtil.deleteTheLast0(pushContentArr), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            PIR_LightSensorBean enmag_light_sensorBean = new PIR_LightSensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name, isPush, isControl, controlType, isAssociation, timeInterval,
                    lightValueRange, timeDuration, lightValue, arrMacOfBeRelating,
                    teamNumber, pushContent);
            int eventID = CommonUtil.getEventID(enmag_light_sensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                enmag_light_sensorBean.isAttention = true;
            }
            onSearchTheSensorListener.onSearchSensorSuccess(enmag_light_sensorBean);
        }
    }

    /**
     * 接收查询闹钟
     */
    private void receiveSearchAlarm(byte[] receiveDatas,
                                    OnSearchAlarmListener onSearchAlarmListener) {
        // teamId keeps the group of the last parsed alarm and is reused for the next page request;
        // it stays 0 when no alarm is parsed.
        int teamId = 0x00;
        final int jumpLength = 3;
        // Eight header bytes plus three skipped bytes come first, then three count bytes at 11, 12
        // and 13; the alarm entries start at byte 14.
        if (receiveDatas == null || receiveDatas.length < 8 + jumpLength + 3) {
            return;
        }
        // The total, start index and page count are read without masking, so bytes above 0x7F read
        // as negative.
        int alarmAllCount = receiveDatas[8 + jumpLength];
        int alarmStartIndex = receiveDatas[8 + jumpLength + 1];
        int alarmCount = receiveDatas[8 + jumpLength + 2];
        LogUtil.d("alarm-----", "allCount=" + alarmAllCount +
                ", startIndex=" + alarmStartIndex +
                ", count=" + alarmCount);
        int offset = 8 + jumpLength + 3;
        ArrayList<ClockBean> clockBeans = new ArrayList<ClockBean>();
        for (int i = 0; i < alarmCount; i++) {
            // Only the first 19 bytes of an entry are read, so the check covers just those, even
            // though each entry is 24 bytes long.
            if (offset + 19 > receiveDatas.length) {
                break;
            }
            int id = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offset],
                    receiveDatas[offset + 1]}); // 闹钟ID
            long start_time = CommonUtil.little_byteToInt4(new byte[]{receiveDatas[offset + 2],
                    receiveDatas[offset + 3], receiveDatas[offset + 4], receiveDatas[offset + 5]}); // 开始时间
            boolean isOpen = CommonUtil.isYesForDataAtIndex(receiveDatas[offset + 6], 0); // 是否打开
            // 将第一天移到末尾
            byte[] repeat1 = DataConvert.byteToDaysWeek(receiveDatas[offset + 7]);
            byte[] repeat_week = new byte[7];
            // The week mask is rotated left by one. For example, [d0, d1, d2, d3, d4, d5, d6]
            // becomes [d1, d2, d3, d4, d5, d6, d0].
            repeat_week[6] = repeat1[0];
            for (int j = 1; j < 7; j++) {
                repeat_week[j - 1] = repeat1[j];
            }
            teamId = receiveDatas[offset + 9] & 0xFF; // 组别
            int light_value = receiveDatas[offset + 17] & 0xFF;// 亮度
            int color_value = receiveDatas[offset + 18] & 0xFF;// 色温
            // Each alarm entry is 24 bytes long. The second entry starts at 38 and the third at
            // 62; bytes 8, 10–16 and 19–23 of an entry are skipped.
            offset = offset + 24;
            ClockBean clock = new ClockBean(id, start_time, repeat_week, light_value, color_value,
                    isOpen);
            clock.teamNumber = teamId;
            clockBeans.add(clock);
        }
        // When more alarms remain, the next page is requested from start + count before this page
        // is reported with status 0. Status 1 marks the last page. For example, total 10, start 0
        // and count 4 request the next page from index 4.
        if (alarmStartIndex + alarmCount < alarmAllCount) {
            // The next start index is sent as a single byte, so it wraps above 127.
            byte startIndex = (byte) (alarmStartIndex + alarmCount);
            sendSearchAlarmList(teamId, startIndex, onSearchAlarmListener);
            onSearchAlarmListener.onSearchAlarmListSuccess(0, clockBeans);
        } else {
            onSearchAlarmListener.onSearchAlarmListSuccess(1, clockBeans);
        }
    }

    /**
     * 接收查询传感器列表
     */
    private void receiveSearchSensorList(byte[] receiveDatas,
                                         OnSearchSensorListListener onSearchSensorListListener) {
        // Bytes 12, 13 and 14 hold the total, start and page counts, and the sensor entries begin
        // at byte 15.
        if (receiveDatas == null || receiveDatas.length < 15) {
            return;
        }
        // The counts are masked, so each one ranges from 0 to 255.
        int sensorAllCount = receiveDatas[12] & 0xFF;
        int sensorStartCount = receiveDatas[13] & 0xFF;
        int sensorCount = receiveDatas[14] & 0xFF;
        final int startLength = 15;
        // Each entry has 16 fixed bytes (MAC 0–7, type 8–9, event ID 10–11, battery 12, flags 13,
        // name length 14, stream length 15), and the name follows them.
        int sensorLength = 16;// 前16字节不用于接收传感器名称
        int offset = startLength;
        ArrayList<SensorBean> sensorBeanList = new ArrayList<SensorBean>();
        for (int i = 0; i < sensorCount; i++) {
            // Only the 16 fixed bytes are checked before reading; the loop stops at the first
            // entry whose fixed part does not fit.
            if (offset + sensorLength > receiveDatas.length) {
                break;
            }
            byte[] arrMac = new byte[8];// 传感器的MAC地址
            arrMac[0] = receiveDatas[offset];
            arrMac[1] = receiveDatas[offset + 1];
            arrMac[2] = receiveDatas[offset + 2];
            arrMac[3] = receiveDatas[offset + 3];
            arrMac[4] = receiveDatas[offset + 4];
            arrMac[5] = receiveDatas[offset + 5];
            arrMac[6] = receiveDatas[offset + 6];
            arrMac[7] = receiveDatas[offset + 7];
            // As in the single-sensor frame, the second type byte leads the string.
            String typeString = CommonUtil.byteToString(new byte[]{receiveDatas[offset + 9],
                    receiveDatas[offset + 8]}); // 传感器类型
            int sensorEventID = CommonUtil.little_byteToInt2(new byte[]{receiveDatas[offset + 10],
                    receiveDatas[offset + 11]}); // 传感器事件ID
            int electricQuantity = receiveDatas[offset + 12] & 0xFF;// 电池电量
            boolean isOnline = CommonUtil.isYesForDataAtIndex(receiveDatas[offset + 13], 0);// 传感器是否在线
            int tempNameLength = receiveDatas[offset + 14] & 0xFF; // 传感器名称长度
            // The stream length is stored here but the stream bytes are not parsed or skipped; the
            // next entry is located from the name length alone.
            int dataLength = receiveDatas[offset + 15] & 0xFF; // 流的长度
            String name = null;
            if (tempNameLength > 0) {
                byte[] array = Arrays.copyOfRange(receiveDatas, offset + 16, offset + 16
                        + tempNameLength);
                try {
                    // 传感器名称
                    name = new String(CommonUtil.deleteTheLast0(array), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // 偏移
            offset = offset + sensorLength + tempNameLength;
            int sensorType = 1;
            if (typeString.equals("1100")) {
                sensorType = 1;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "光照传感器" : "Light Sensor";
                }
            } else if (typeString.equals("1101")) {
                sensorType = 2;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "PIR传感器" : "PIR Sensor";
                }
            } else if (typeString.equals("1102")) {
                sensorType = 3;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "PIR+光照传感器" : "Light+PIR Sensor";
                }
            } else if (typeString.equals("1105")) {
                sensorType = 4;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "门磁传感器" : "EN-MG Sensor";
                }
            } else if (typeString.equals("1106")) {
                sensorType = 5;
                if (name == null) {
                    name = RMTApplication.getInstance().isChineseLanguage
                            ? "门磁+光照传感器" : "EN-MG+Light Sensor";
                }
            }
            // The list frame always produces a plain SensorBean, whatever its type; per-type
            // settings come only from the single-sensor search.
            SensorBean sensorBean = new SensorBean(arrMac, sensorType, sensorEventID,
                    electricQuantity, isOnline, dataLength, name);
            int eventID = CommonUtil.getEventID(sensorBean);
            if (DeviceCollector.getInstance().mDeviceBean.listEventID.contains(eventID)) {
                sensorBean.isAttention = true;
            }
            sensorBeanList.add(sensorBean);
        }
        // This follows the same paging rule as the alarm list: request from start + count while
        // sensors remain, report status 0, and report status 1 on the last page.
        if (sensorStartCount + sensorCount < sensorAllCount) {
            // This byte cast wraps past 127 in the same way as the alarm start index.
            byte startIndex = (byte) (sensorStartCount + sensorCount);
            sendSearchSensorList(startIndex, onSearchSensorListListener);
            onSearchSensorListListener.onSearchSensorListSuccess(0, sensorBeanList);
        } else {
            onSearchSensorListListener.onSearchSensorListSuccess(1, sensorBeanList);
        }
    }

}
