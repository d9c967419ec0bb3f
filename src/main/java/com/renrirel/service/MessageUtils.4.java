package com.renrirel.service;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.renrirel.bean.ClockBean;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.bean.SocketBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.DataConvert;
import com.renrirel.util.LogUtil;
import java.util.List;

/**
 * Builds the byte commands sent through sendMessage. In every frame, byte 9 equals the number of
 * bytes from index 11 to the end: 7 for an 18-byte frame, 14 for a 25-byte one, 27 for the 38-byte
 * alarm frame. Keep it in step if a frame's length changes.
 */
@SuppressLint("HandlerLeak")
public class MessageUtils {
    /**
     * These buffers are static, so all instances share them. The send methods rewrite only some
     * bytes in place, so any byte a call does not set keeps its value from the previous call.
     */
    private static byte[] command_delete_team;
    private static byte[] command_use_model;
    private static byte[] command_search_remote;
    private static byte[] command_search_alarm_list;
    private static byte[] command_delete_alarm;
    private static byte[] command_switch_alarm;
    // 时间命令
    byte[] command_set_device_time;

    /**
     * 发送群组开灯+关灯命令(非发送到指定设备)
     *
     * @param isOpen   1：开；其他：关
     * @param listener
     */
    public void sendSwitchAllLights(int isOpen, OnSwitchAllLightsListener listener) {
        // Bytes 11–12 are overwritten with the current device type. Byte 15 is overwritten with
        // the on/off flag.
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X03,
                0X00,
                0X00,
                0X06,
                0X07,
                0X00,
                0X00, // 设备类型
                (byte) 0X80,
                (byte) 0XF0, (byte) 0XF0,
                0X00, // 开关
                0X00, 0X00,};

        // Only 1 means on; any other value, including 0 or a negative number, sends 0xAA.
        command[15] = isOpen == 1 ? (byte) 0X55 : (byte) 0XAA;

        // This is the current device's type as two bytes, stored in returned order. mDeviceBean
        // must be non-null here; only the UTC time methods check it.
        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type[0];
        command[12] = type[1];

        sendMessage(command, true, listener);
    }

    /**
     * 查询布防撤防的状态
     *
     * @param listener
     */
    public void sendSearchArmingStatus(OnSearchArmingStatusListener listener) {
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X01,
                (byte) 0X00,
                (byte) 0X30,
                0X07,
                0X02,
                0X00,
                0X00, // 设备类型
                (byte) 0X80,};

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type[0];
        command[12] = type[1];
        sendMessage(command, true, listener);
    }

    /**
     * 布防、撤防
     *
     * @param isArming 1-布防；其他-撤防
     * @param listener
     */
    public void sendArmingAllLights(int isArming, OnArmingAllLightsListener listener) {
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X01,
                0X00,
                (byte) 0X31,
                0X07,
                0X03,
                0X00,
                0X00, // 设备类型
                (byte) 0X80,
                0x00, // 撤防为0XAA,布防为0X55
        };

        // Only 1 arms; every other value sends 0xAA, as the comment on byte 13 says.
        command[13] = isArming == 1 ? (byte) 0X55 : (byte) 0XAA;

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type[0];
        command[12] = type[1];

        sendMessage(command, true, listener);
    }

    /**
     * 删除节点命令--灯
     *
     * @param nodes    要删除的节点
     * @param listener
     */
    public void sendDeleteLEDLight(List<LEDLight> nodes, OnDeleteNodeListener listener) {
        // A null or empty list sends nothing, and the listener is never called.
        if (nodes == null || nodes.size() <= 0) {
            return;
        }
        int node_num = nodes.size();

        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X03,
                0X00,
                (byte) 0X75, // 删除节点命令
                0X04,
                0X00, 0X00, // 命令长度 = 6 + 节点数量*8
                0X00, (byte) 0X80, // 设备类型
                (byte) 0XF0, (byte) 0XF0,
                0X00,
                0X00, // 要删除的设备总数
                // 后面是所有节点（节点数量*8）
        };

        // Only the low 8 bits of the count are kept.
        command[16] = (byte) node_num;

        // Length counts bytes 11–16 plus 8 per node. For 3 nodes this is 6 + 24 = 30.
        byte[] delete_nodes_len = CommonUtil.little_intToByte2(6 + 8 * node_num);
        command[9] = delete_nodes_len[0];
        command[10] = delete_nodes_len[1];

        byte[] type3 = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type3[0];
        command[12] = type3[1];

        // 添加上选中的节点
        byte[] nodes_data = new byte[8 * node_num];

        // Each node takes an 8-byte slot at offset 8*i. The mac array must not be longer than 8,
        // or it spills into the next slot or past the end.
        for (int i = 0; i < node_num; i++) {
            LEDLight node = nodes.get(i);
            // 获取节点对应的byte
            byte[] temp = node.mac;
            System.arraycopy(temp, 0, nodes_data, 8 * i, temp.length);
        }

        byte[] data = new byte[command.length + nodes_data.length];
        System.arraycopy(command, 0, data, 0, command.length);
        System.arraycopy(nodes_data, 0, data, command.length, nodes_data.length);

        sendMessage(data, true, listener);
    }

    /**
     * 删除节点命令--开关
     *
     * @param nodes    要删除的节点
     * @param listener
     */
    public void sendDeleteSocket(List<SocketBean> nodes, OnDeleteNodeListener listener) {
        if (nodes == null || nodes.size() <= 0) {
            return;
        }
        int node_num = nodes.size();

        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                0X00,
                0X10,
                0X03,
                0X00,
                (byte) 0X75, // 删除节点命令
                0X04,
                0X00, 0X00, // 命令长度 = 6 + 节点数量*8
                0X00, (byte) 0X80, // 设备类型
                (byte) 0XF2, (byte) 0XF2,
                0X00,
                0X00, // 要删除的设备总数
                // 后面是所有节点（节点数量*8）
        };

        command[16] = (byte) node_num;

        byte[] delete_nodes_len = CommonUtil.little_intToByte2(6 + 8 * node_num);
        command[9] = delete_nodes_len[0];
        command[10] = delete_nodes_len[1];

        byte[] type3 = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type3[0];
        command[12] = type3[1];

        // 添加上选中的节点
        byte[] nodes_data = new byte[8 * node_num];

        for (int i = 0; i < node_num; i++) {
            SocketBean node = nodes.get(i);
            // 获取节点对应的byte
            byte[] temp = node.mac;
            System.arraycopy(temp, 0, nodes_data, 8 * i, temp.length);
        }

        byte[] data = new byte[command.length + nodes_data.length];
        System.arraycopy(command, 0, data, 0, command.length);
        System.arraycopy(nodes_data, 0, data, command.length, nodes_data.length);

        sendMessage(data, true, listener);
    }

    /**
     * 控制单个灯
     *
     * @param type     1、2：调节数值；3：颜色；4：开关
     * @param node     灯
     * @param value    数值、颜色或开关(1开)
     * @param isResend
     * @param listener
     */
    public void sendLEDLightOrColor(int type, LEDLight node, int value, boolean isResend, OnControlNodeListener listener) {
        if (node == null) {
            return;
        }
        // The device type is read once and shared by all three branches. Any type other than 1–4
        // sends nothing.
        byte[] type3 = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

        if (type == 3) {
            byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                    0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X10, 0X00,
                    0X00, (byte) 0X80, // 设备类型
                    0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                    0X00, 0X00, // 节点类型
                    0X22,
                    0X00, 0X00, 0X00, // H S V
            };

            command[11] = type3[0];
            command[12] = type3[1];

            // 拷贝节点mac地址
            System.arraycopy(node.mac, 0, command, 13, node.mac.length);

            // node.type must be a hex string of at least 4 characters. Its two byte pairs are
            // stored swapped: "0102" puts 0x02 at 21 and 0x01 at 22. Non-hex text makes parseInt
            // throw.
            command[21] = (byte) Integer.parseInt(node.type.substring(2, 4), 16);
            command[22] = (byte) Integer.parseInt(node.type.substring(0, 2), 16);

            float[] hsv = new float[3];
            Color.colorToHSV(value, hsv);
            // Hue 0–360 is scaled to 0–255; saturation and value 0–1 are scaled to 0–255. For
            // example, pure red (hue 0, s 1, v 1) gives 0, 255, 255, and hue 180 gives 127.
            command[24] = (byte) ((int) (hsv[0] * 255 / 360) & 0xff);
            command[25] = (byte) ((int) (hsv[1] * 255) & 0xff);
            command[26] = (byte) ((int) (hsv[2] * 255) & 0xff);
            sendMessage(command, isResend, listener);
        } else if (type == 1 || type == 2) {
            byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                    0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X0E, 0X00,
                    0X00, 0X00, // 设备类型
                    0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                    0X00, 0X00, // 节点类型
                    0X00,
                    0X00, // 数值
            };

            command[11] = type3[0];
            command[12] = type3[1];

            command[21] = (byte) Integer.parseInt(node.type.substring(2, 4), 16);
            command[22] = (byte) Integer.parseInt(node.type.substring(0, 2), 16);
            // Byte 23 selects the setting: 24 for type 1, 32 for type 2. The value is cut to its
            // low 8 bits.
            command[23] = (byte) (type == 1 ? 24 : 32);
            command[24] = (byte) value;

            byte[] temp_mac = node.mac;
            // 拷贝节点mac地址
            for (int i = 0; i < temp_mac.length; i++) {
                // The mac fills bytes 13–20, so it must be at most 8 bytes long or it overwrites
                // the node type.
                command[11 + 2 + i] = temp_mac[i];
            }

            sendMessage(command, isResend, listener);
        } else if (type == 4) {
            byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, // 包头
                    0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X0E, 0X00,
                    0X00, (byte) 0X80, // 设备类型
                    0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                    0X00, 0X00, // 节点类型
                    0X10,
                    0X00, // control (0x55 开，0xaa 关)
            };

            command[11] = type3[0];
            command[12] = type3[1];

            // 拷贝节点mac地址
            System.arraycopy(node.mac, 0, command, 13, node.mac.length);

            command[21] = (byte) Integer.parseInt(node.type.substring(2, 4), 16);
            command[22] = (byte) Integer.parseInt(node.type.substring(0, 2), 16);
            // 控制开关
            command[24] = value == 1 ? (byte) 0X55 : (byte) 0XAA;

            sendMessage(command, isResend, listener);
        }
    }

    /**
     * 开/关开关节点
     *
     * @param socket
     * @param isOpen   1开，其他关
     * @param isResend
     * @param listener
     */
    public void sendSocketOpenOrClose(SocketBean socket, int isOpen, boolean isResend,
                                      OnControlNodeListener listener) {
        if (socket == null) {
            return;
        }

        // The socket's mac must fit in bytes 13–20. The type string follows the same
        // 4-hex-character, swapped-pair rule as the light commands.
        byte[] command = new byte[]{(byte) 0X49, (byte) 0X6F, (byte) 0X54, // 包头
                0X00, 0X10, 0X03, 0X00, 0X00, 0X0B, 0X0E, 0X00,
                0X00, (byte) 0X80, // 设备类型
                0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // mac
                0X00, 0X00, // 节点类型
                0X10,
                0X00, // control (0x55 开，0xaa 关)
        };

        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type_id[0];
        command[12] = type_id[1];

        // 拷贝节点mac地址
        System.arraycopy(socket.mac, 0, command, 13, socket.mac.length);

        // 设置类型
        command[21] = (byte) Integer.parseInt(socket.type.substring(2, 4), 16);
        command[22] = (byte) Integer.parseInt(socket.type.substring(0, 2), 16);
        // 控制开关
        command[24] = isOpen == 1 ? (byte) 0X55 : (byte) 0XAA;

        sendMessage(command, isResend, listener);
    }

    /**
     * 控制团队灯
     *
     * @param type     1、2：调节数值；3：颜色；其他：开关
     * @param team     团队
     * @param isOpen   数值、颜色或开关(1开)
     * @param isResend
     * @param listener
     */
    public void sendTeamLightOrColor(int type, TeamBean team, int isOpen, boolean isResend, OnControlTeamNodeListener listener) {
        if (team == null) {
            return;
        }

        byte[] command = new byte[]{
                // 包头
                (byte) 0X49,
                (byte) 0X6F,
                (byte) 0X54,
                (byte) 0X00,
                (byte) 0X10,
                (byte) 0X03,
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X0A,
                (byte) 0X07,
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X80,
                (byte) 0X00,// 团队
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X00,
                (byte) 0X00,};

        // The type and team number are set on this 18-byte frame first. The color branch replaces
        // it with a separate 20-byte frame and sets them again there.
        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);

        // 设置团队号
        command[13] = (byte) team.orderNumber;
        command[11 + 0] = type_id[0];
        command[11 + 1] = type_id[1];
        // Bytes 14–17 differ by type. Type 1 uses 0/1/24, type 2 uses 0xFF/1/32, and any type
        // other than 1–3 is treated as on/off with 1/0/16.
        if (type == 1) {
            command[14] = 0;
            command[15] = 1;
            command[16] = 24;
            command[17] = (byte) isOpen;
        } else if (type == 2) {
            command[14] = (byte) 0XFF;
            command[15] = 1;
            command[16] = 32;
            command[17] = (byte) isOpen;
        } else if (type == 3) {
            // This frame is 2 bytes longer to hold H, S and V, so byte 9 is 0x09 instead of 0x07.
            byte[] command2 = new byte[]{
                    // 包头
                    (byte) 0X49,
                    (byte) 0X6F,
                    (byte) 0X54,
                    (byte) 0X00,
                    (byte) 0X10,
                    (byte) 0X03,
                    (byte) 0X00,
                    (byte) 0X00,
                    (byte) 0X0A,
                    (byte) 0X09,// 长度
                    (byte) 0X00,
                    (byte) 0X00,
                    (byte) 0X80,
                    (byte) 0X00,// 团队
                    (byte) 0XFE,
                    (byte) 0X01,
                    (byte) 0X22,
                    (byte) 0X00,// H
                    (byte) 0X00, // s
                    (byte) 0X00,};// v

            // 设置团队号
            command2[13] = (byte) team.orderNumber;
            command2[11 + 0] = type_id[0];
            command2[11 + 1] = type_id[1];
            float[] hsv = new float[3];
            Color.colorToHSV(isOpen, hsv);
            command2[17] = (byte) ((int) (hsv[0] * 255 / 360) & 0xFF);
            command2[18] = (byte) ((int) (hsv[1] * 255) & 0xFF);
            command2[19] = (byte) ((int) (hsv[2] * 255) & 0xFF);

            // From here on command points to the 20-byte color frame, so the send below uses it.
            command = command2;
        } else {
            command[14] = 1;
            command[15] = 0;
            command[16] = 16;
            // 控制开关 (0x55 开，0xaa 关)
            command[17] = isOpen == 1 ? (byte) 0X55 : (byte) 0XAA;
        }
        sendMessage(command, isResend, listener);
    }

    /**
     * 使用模板
     *
     * @param modelNumber
     * @param listener
     */
    public void sendUseModel(int modelNumber, OnUseModelListener listener) {

        // The shared static buffer is changed in place. The model number goes into both byte 13
        // and byte 14.
        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command_use_model[11 + 0] = type[0];
        command_use_model[11 + 1] = type[1];

        command_use_model[11 + 2] = (byte) modelNumber;
        command_use_model[11 + 3] = (byte) modelNumber;

        sendMessage(command_use_model, true, listener);
    }

    /**
     * 删除指定模板
     *
     * @param modelNumber
     * @param listener
     */
    public void sendDeleteModel(int modelNumber, OnDeleteModelListener listener) {
        byte[] command = new byte[]{(byte) 0x49, (byte) 0X6F, (byte) 0x54, 0X00, 0X10, 0X03, 0X00,
                (byte) 0X06, (byte) 0X05, (byte) 0X07, 0X00, (byte) 0X00, (byte) 0X80,
                (byte) 0X00,// 模板number
                (byte) 0X00,// 模板number
                (byte) 0X00, 0x01, 0X00,};

        // The model number is written to both bytes, cut to its low 8 bits.
        command[13] = (byte) modelNumber;
        command[14] = (byte) modelNumber;

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command[11 + 0] = type[0];
        command[11 + 1] = type[1];

        sendMessage(command, true, listener);
    }

    /**
     * 删除指定团队
     *
     * @param teamNumber
     * @param listener
     */
    public void sendDeleteTeam(int teamNumber, OnDeleteTeamListener listener) {

        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command_delete_team[11 + 0] = type[0];
        command_delete_team[11 + 1] = type[1];

        command_delete_team[13] = (byte) teamNumber;

        sendMessage(command_delete_team, true, listener);
    }

    /**
     * 设置控制器的UTC时间
     */
    public void sendDeviceUTCTime(OnSettingUTCTimeListener listener) {
        // If there is no current device or it is offline, nothing is sent and the listener is not
        // called.
        DeviceBean currentDevice = DeviceCollector.getInstance().mDeviceBean;
        // 控制器在线，才能发送
        if (currentDevice != null && currentDevice.is_online) {

            // 当前时间
            byte[] timeArray = DataConvert.currentTimeToByte();

            // The device's current time, from DataConvert, is appended after the fixed command
            // bytes.
            byte[] bytes = new byte[command_set_device_time.length + timeArray.length];
            System.arraycopy(command_set_device_time, 0, bytes, 0, command_set_device_time.length);
            System.arraycopy(timeArray, 0, bytes, command_set_device_time.length, timeArray.length);

            sendMessage(bytes, true, listener);
        }
    }

    /**
     * 设置控制器的UTC时间
     */
    public void sendDeviceUTCTime(OnSettingUTCTimeListener listener, boolean isResend) {
        DeviceBean currentDevice = DeviceCollector.getInstance().mDeviceBean;
        // 控制器在线，才能发送
        if (currentDevice != null && currentDevice.is_online) {

            // 当前时间
            byte[] timeArray = DataConvert.currentTimeToByte();

            byte[] bytes = new byte[command_set_device_time.length + timeArray.length];
            System.arraycopy(command_set_device_time, 0, bytes, 0, command_set_device_time.length);
            System.arraycopy(timeArray, 0, bytes, command_set_device_time.length, timeArray.length);

            sendMessage(bytes, isResend, listener);
        }
    }

    /**
     * 搜索指定团队中全部闹钟列表
     *
     * @param teamNumber
     * @param listener
     */
    public void sendSearchAlarmList(int teamNumber, OnSearchAlarmListener listener) {
        // The one-argument form starts the search at index 0.
        sendSearchAlarmList(teamNumber, 0, listener);
    }

    /**
     * 搜索指定团队中全部闹钟列表
     *
     * @param teamNumber
     * @param inx        索引
     * @param listener
     */
    public void sendSearchAlarmList(int teamNumber, int inx, OnSearchAlarmListener listener) {
        // 设置团队号
        command_search_alarm_list[14] = (byte) teamNumber;
        // The team number goes to byte 14 and the index to byte 22 of the shared buffer. Both are
        // cut to 8 bits.
        command_search_alarm_list[22] = (byte) inx;

        sendMessage(command_search_alarm_list, true, listener);
    }

    /**
     * 开关闹钟
     *
     * @param clockBean
     * @param listener
     */
    public void sendSwitchAlarm(ClockBean clockBean, OnSwitchAlarmListener listener) {
        byte[] timeArray = CommonUtil.little_intToByte2(clockBean.id);
        command_switch_alarm[13] = timeArray[0];
        command_switch_alarm[14] = timeArray[1];
        // A clock currently marked open sends 0xAA, the byte other commands here use for off. A
        // closed one sends 0x55.
        command_switch_alarm[15] = (byte) (clockBean.isOpen ? 0XAA : 0X55);

        sendMessage(command_switch_alarm, true, listener);
    }

    /**
     * 保存闹钟(新增或者修改)
     *
     * @param clockBean
     * @param listener
     */
    public void sendSaveAlarm(ClockBean clockBean, OnSaveAlarmListener listener) {

        byte[] command_save_alarm = new byte[38];
        command_save_alarm[0] = (byte) 0x49;
        command_save_alarm[1] = (byte) 0X6F;
        command_save_alarm[2] = (byte) 0x54;
        command_save_alarm[4] = 0X10;
        command_save_alarm[5] = 0X01;
        command_save_alarm[7] = 0X01;
        command_save_alarm[8] = 0X08;
        command_save_alarm[9] = 0X1B;
        command_save_alarm[11] = (byte) 0X88;
        command_save_alarm[12] = (byte) 0X88;
        // An id of -1 marks a new clock, which is always saved enabled no matter what isOpen says.
        // Any other id edits that clock and stores isOpen as 1 or 0.
        if (clockBean.id == -1) {
            // 新增
            command_save_alarm[13] = 0x55;
            // 状态
            command_save_alarm[20] = 0x01;
        } else {// 修改
            // 设置id
            command_save_alarm[13] = (byte) 0xAA;
            byte[] temp = CommonUtil.little_intToByte2(clockBean.id);
            command_save_alarm[14] = temp[0];
            command_save_alarm[15] = temp[1];

            // 状态
            command_save_alarm[20] = (byte) (clockBean.isOpen ? 0X01 : 0X00);
        }
        // 设置开关时间
        byte[] start_time_temp = CommonUtil.little_intToByte4((int) clockBean.start_time);
        // The start time is cast to int, and all 4 bytes fill positions 16–19.
        System.arraycopy(start_time_temp, 0, command_save_alarm, 16, start_time_temp.length);

        // 闹钟周期，每个重复的星期占一位
        int repeat = 0;
        byte[] week = clockBean.repeat_week;
        // Bit b is set only where repeat_week[b] is exactly 1. For {1,0,1,0,0,0,0} the result is
        // 0b101 = 5. Bits past 7 are lost in the byte cast.
        for (byte b = 0; b < week.length; ++b) {
            byte tempWeek = week[b];
            if (tempWeek == 1) {
                repeat = repeat + (1 << b);
            }
        }
        LogUtil.d("周期", Integer.toHexString(repeat & 0xff));

        // The next line stores the transition time as 2 + 16 + 32 = 50 (0x32).
        command_save_alarm[21] = (byte) repeat;
        // 设置过渡时间
        command_save_alarm[22] = (byte) (int) (2 + Math.pow(2, 4) + Math.pow(2, 5));

        // 设置团队序号
        command_save_alarm[23] = (byte) clockBean.teamNumber;

        // 设置闹钟亮度
        command_save_alarm[31] = (byte) clockBean.light_value;
        // Light and color values are each cut to their low 8 bits.
        command_save_alarm[32] = (byte) clockBean.color_value;

        command_save_alarm[36] = (byte) 0x01;

        sendMessage(command_save_alarm, true, listener);
    }

    /**
     * 删除闹钟
     *
     * @param clockBean
     * @param listener
     */
    public void sendDeleteAlarm(ClockBean clockBean, OndeleteAlarmListener listener) {

        // The clock id is written in two bytes to positions 13–14 of the shared delete buffer.
        byte[] temp = CommonUtil.little_intToByte2(clockBean.id);
        command_delete_alarm[13] = temp[0];
        command_delete_alarm[14] = temp[1];

        sendMessage(command_delete_alarm, true, listener);
    }

    /**
     * 搜索全部遥控列表
     *
     * @param listener
     */
    public void sendSearchRemote(OnSearchRemoteListener listener) {
        byte[] type = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        // 设置设备类型
        command_search_remote[11 + 0] = type[0];
        command_search_remote[11 + 1] = type[1];

        sendMessage(command_search_remote, true, listener);
    }

    /**
     * 回复或修改控制节点的状态
     *
     * @param bean
     * @param isReplay 1：0XAA；其他：0X00
     * @param listener
     */
    public void sendControlNodeState(RemoteControlBean bean, int isReplay, OnControlNodeStateListener listener) {
        if (bean == null) {
            return;
        }
        // Bytes 21–22 are written before this array is copied to byte 13 onward. An array longer
        // than 8 bytes would overwrite the node type.
        byte[] bean_state = bean.getArr();

        // Only 1 gives 0xAA; anything else sends 0x00.
        byte state = isReplay == 1 ? (byte) 0XAA : (byte) 0X00;
        byte[] command = new byte[]{(byte) 0X49, (byte) 0X6F, (byte) 0X54, 0X00, 0X10, 0X03, 0X00,
                0X00, 0X0B, 0X0E, 0X00,
                0X00, (byte) 0X80, // 设备类型
                0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, // 节点状态
                0X00, 0X00, // 节点类型
                0X30,
                0X00, // 目标状态值
        };

        command[21] = (byte) Integer.parseInt(bean.getType().substring(2, 4), 16);
        command[22] = (byte) Integer.parseInt(bean.getType().substring(0, 2), 16);
        command[24] = state;

        byte[] type_id = CommonUtil.little_intToByte2(DeviceCollector.getInstance().mDeviceBean.device_type);
        command[11] = type_id[0];
        command[12] = type_id[1];

        // 拷贝节点状态
        for (int i = 0; i < bean_state.length; i++) {
            command[11 + 2 + i] = bean_state[i];
        }

        // This command is always sent with isResend false.
        sendMessage(command, false, listener);
    }
}
