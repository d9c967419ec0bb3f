/*
 * Byte and number helpers for a binary device protocol: little-endian packing, hex, MAC and
 * bit-string text, a nibble-table CRC16, and a fixed-point logistic-map cipher. getCRC16ForU turns
 * a password into u, and getCRC16ForX0 turns the first 11 bytes of a frame into x0. encryption
 * takes those two values and scrambles, in place, the bytes after those 11. Other helpers build
 * payload pieces from bean state and append a one-byte sum checksum.
 */
package com.renrirel.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.bean.SensorBean;
import com.renrirel.bean.TeamBean;

import java.util.HashMap;

public class CommonUtil {
    /**
     * Indexed only by a 4-bit value; CRC16 feeds each byte through it as two nibbles, so it must
     * keep exactly 16 entries.
     */
    private final static int[] wCRCTalbeAbs = {           // CRC 余式表
            0x0000, 0xCC01, 0xD801, 0x1400,
            0xF001, 0x3C00, 0x2800, 0xE401,
            0xA001, 0x6C00, 0x7800, 0xB401,
            0x5000, 0x9C01, 0x8801, 0x4400
    };

    /**
     * Needs at least 4 bytes; each is masked so a signed byte prints unsigned, e.g. (byte)0xFF
     * shows as 255.
     */
    public static String bytesToIp(byte[] bytes) {
        return new StringBuffer().append(bytes[0] & 0xFF).append('.').append(bytes[1] & 0xFF).append('.').append(bytes[2] & 0xFF).append('.').append(bytes[3] & 0xFF).toString();
    }

    /**
     * Unsigned little-endian read of b[0..3] into a long, so four 0xFF bytes give 4294967295,
     * where little_byteToInt gives -1.
     */
    public static long little_byteToInt4(byte[] b) {
        return (b[0] & 0xffL) << 0 | (b[1] & 0xffL) << 8 | (b[2] & 0xffL) << 16 | (b[3] & 0xffL) << 24;
    }


    // byte 数组与 int 的相互转换
    public static int little_byteToInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }


    public static int little_byteToInt2(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8;
    }

    /**
     * Keeps only the low 16 bits, low byte first, e.g. 0x11234 gives {0x34,0x12};
     * little_byteToInt2 reads it back.
     */
    public static byte[] little_intToByte2(int i) {
        byte[] targets = {
                (byte) ((i >> 0) & 0xFF),
                (byte) ((i >> 8) & 0xFF)
        };
        return targets;
    }


    public static byte[] little_intToByte4(int i) {
        byte[] targets = {
                (byte) ((i >> 0) & 0xFF),
                (byte) ((i >> 8) & 0xFF),
                (byte) ((i >> 16) & 0xFF),
                (byte) ((i >> 24) & 0xFF)
        };
        return targets;
    }

    /**
     * Starts at 0xFFFF and folds each byte in low nibble then high nibble. The value never leaves
     * 0..0xFFFF, and an empty array returns 0xFFFF.
     */
    public static int CRC16(byte[] pchMsg) {
        // 计算CRC需要校验的字节数组的CRC余值
        final int wMax = pchMsg.length;
        int wCRC = 0xFFFF;
        int wChar = 0;

        for (int i = 0; i < wMax; i++) {
            wChar = pchMsg[i];
            wCRC = wCRCTalbeAbs[(wCRC ^ wChar) & 0x0F] ^ (wCRC >> 4); // 低四位
            wCRC = wCRCTalbeAbs[(wCRC ^ (wChar >> 4)) & 0x0F] ^ (wCRC >> 4); // 高四位
        }

        return wCRC;
    }

    // 定点数形式的 logistic 映射迭代一次
    public static int logistic(int u, int xi) {
        // x is scaled so U_UPPER (2^29) is 1.0 and u is scaled by 2^28, matching the shifts by 28
        // and 29 below. For x in 0..U_UPPER, both long products stay under 2^59.
        final long U_UPPER = 0x20000000;
        int tempx0 = 0;
        int tempx1 = 0;

        // tempx0 always holds the larger of x and 1-x and tempx1 the smaller; the product is
        // symmetric, so only the truncation after the first shift depends on this choice.
        if (xi > 0x10000000) {
            tempx0 = xi;
            tempx1 = (int) (U_UPPER - xi);
        } else {
            tempx0 = (int) (U_UPPER - xi);
            tempx1 = xi;
        }


        long tempu64 = ((long) u * (long) tempx0) >> 28;

        // Example: u=0x3E5C417F with x=0x10000000 (one half) gives tempx0=tempx1=2^28, so the
        // result is u>>1 = 0x1F2E20BF.
        return (int) ((tempu64 * tempx1) >> 29);
    }

    // 加密
    public static int encryption(byte[] arr, int u, int x0) {
        // Returns 0 when done, 1 for null or 11 bytes or fewer, 2 for u outside [0x3E5C417F,
        // 0x40000000), and 3 for x0 equal to 0 or at least 0x20000000. arr is changed only when 0
        // is returned.
        int status;
        int temp_u32 = x0;
        int temp_ui16_x = 0;
        int k = 0;

        status = 0;

        /**< 判断数组是否为空以及长度是否大于11 */
        if ((null != arr) && (arr.length > 11)) {
            /**< 先判断u的取值范围 */
            if ((u >= 0x3E5C417F) && (u < 0x40000000)) {
                /**< 接着判断x0的取值范围，肯定要大于零 */
                if ((0 == x0) || (x0 >= 0x20000000)) {
                    status = 3;
                } else {
                    /**< 判断通过后，先迭代60次 */
                    for (k = 0; k < 60; k++) {
                        temp_u32 = logistic(u, temp_u32);
                    }

                    /**< 加密需要加密的数据，跳过前11个字节 */
                    for (k = 11; k < arr.length; k++) {
                        // Bytes 0-10 stay untouched; they are the bytes getCRC16ForX0 reads, so x0
                        // can still be recomputed from an encrypted frame.
                        temp_u32 = logistic(u, temp_u32);

                        arr[k] = (byte) (arr[k] ^ (temp_u32 & 0xFF));

                        // This sums bits 8-23 of each iterate, not the data. The new u and the
                        // whole keystream therefore depend only on u, x0 and arr.length, so a
                        // second call with the same u and x0 restores the original bytes.
                        temp_ui16_x += (temp_u32 >> 8) & 0xFFFF;
                    }

                    /**< 根据加密后的用户数据更新u */
                    u += temp_ui16_x & 0xFFFF;

                    for (k = 11; k < arr.length; k++) {
                        temp_u32 = logistic(u, temp_u32);

                        arr[k] = (byte) ((arr[k] & 0xFF) ^ (byte) (temp_u32 & 0xFF));
                    }
                }
            } else {
                status = 2;
            }
        } else {
            status = 1;
        }

        return status;
    }

    /**
     * Gives lowercase hex pairs joined by colons, e.g. {0x0A,(byte)0xBC} gives "0a:bc". With no
     * bytes, lastIndexOf returns -1 and substring throws.
     */
    public static String bytesToMac(byte[] bytes) {
        String value = "";
        for (int i = 0; i < bytes.length; i++) {
            String sTemp = String.format("%02x", 0xFF & bytes[i]);
            value = value + sTemp + ":";
        }
        value = value.substring(0, value.lastIndexOf(":"));
        return value;
    }

    /**
     * Uppercase hex with no separators, e.g. {0x0A,(byte)0xFF} gives "0AFF"; null or empty input
     * gives "".
     */
    public static String byteToString(byte[] data) {
        String ret = "";
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                ret += String.format("%02X", data[i]);
            }
            return ret;
        }
        return ret;
    }

    /**
     * Reads 26 hex pairs from offsets 0-51, so uuid needs at least 52 characters; each pair
     * becomes one char, e.g. "41" gives 'A'.
     */
    public static String uuidToAscii(String uuid) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 51; i += 2) {
            String data = uuid.substring(i, i + 2);
            int value = Integer.parseInt(data, 16);
            char result = (char) value;
            sb.append(result);
        }
        return sb.toString();
    }

    /**
     * 1046233471 is 0x3E5C417F, the lowest u that encryption accepts. The CRC adds at most 0xFFFF,
     * so the result always passes that range check. getBytes uses the default charset.
     */
    public static int getCRC16ForU(String pwd) {
        byte[] pwd_data = pwd.getBytes();
        int wCRC = CommonUtil.CRC16(pwd_data);
        int u = wCRC + 1046233471;
        return u;
    }

    /**
     * Needs at least 11 bytes. 226306041 is 0x0D7D27F9, so x0 falls between 0x0D7D27F9 and
     * 0x0D7E27F8, which is nonzero and below 0x20000000 as encryption requires.
     */
    public static int getCRC16ForX0(byte[] data) {
        byte[] protocolStr = {
                data[0], data[1], data[2], data[3],
                data[4], data[5], data[6], data[7],
                data[8], data[9], data[10]
        };
        int wCRC1 = CommonUtil.CRC16(protocolStr);
        int x0 = wCRC1 + 226306041;
        return x0;
    }

    /**
     * 数组变字符串
     * @param mac mac地址
     * @return 字符串Mac
     */
    public static String byteArr2String(byte[] mac) {
        // Writes each byte as signed decimal, e.g. {1,(byte)0xFF} gives "1:-1", the form
        // Str2byteArr parses. An empty array throws at deleteCharAt(-1).
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(b + ":");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * mac地址 字符串变数组
     * @param str 字符串Mac
     * @return mac地址
     */
    public static byte[] Str2byteArr(String str){
        // Decimal parts are cast to byte, so "-1" and "255" both give 0xFF; a non-numeric part
        // throws NumberFormatException.
        String[] parts = str.split(":");
        byte[] mac = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            int value = Integer.parseInt(parts[i]);
            mac[i] = (byte)value;
        }
        return mac;
    }

    public static void addSerialNumber(byte[] data,DeviceBean bean){
        // Changes the bean's shared counter, which wraps from 65535 to 0. It is written
        // little-endian into data[5..6], so data needs at least 7 bytes.
        bean.data_serial_number++;
        bean.data_serial_number&=65535;
        byte[] serialNumberByte = CommonUtil.little_intToByte2(bean.data_serial_number);
        data[5] = serialNumberByte[0];
        data[6] = serialNumberByte[1];
    }

    public static byte[] getCheckNumber(byte[] data){
        // Returns a copy that is one byte longer, ending in the low 8 bits of the unsigned sum.
        // For example, {0xFF,0x02} sums to 257 and gets 0x01 appended.
        byte[] dataBytes = new byte[data.length+1];
        int total = 0;
        int i = 0;
        for (i = 0;i<data.length;i++){
            total = total + (data[i]&255);
            dataBytes[i] = data[i];
        }
        dataBytes[i] = (byte) (total & 255);
        return dataBytes;
    }
    public static String get2From16(String str){
        int i = Integer.parseInt(str,16);
        return Integer.toBinaryString(i);
    }

    final static char[] ASCII = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    public static String get2From16(byte inData){
        String type = "";
        // Always eight characters, most significant bit first, e.g. 0x05 gives "00000101"; the &1
        // mask means only ASCII[0] and ASCII[1] are read.
        type = type + ASCII[(inData >> 7)&1]
                + ASCII[(inData >> 6)&1]
                + ASCII[(inData >> 5)&1]
                + ASCII[(inData >> 4)&1]
                + ASCII[(inData >> 3)&1]
                + ASCII[(inData >> 2)&1]
                + ASCII[(inData >> 1)&1]
                + ASCII[(inData >> 0)&1];
        return type;
    }
    public static int getInt8(byte inData){
        return inData&0xFF;
    }

    public static byte[] deleteTheLast0(byte[] arr){
        byte[] result = new byte[arr.length - 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = arr[i];
        }
        return result;
    }

    public static boolean isYesForDataAtIndex(int value,int index){
        boolean temp;
        // Accepts positions 0-8; value 5 with index 2 gives true and with index 1 gives false.
        if (index<0||index>8){
            temp = false;
        }else if ((((1 << index)&value ) == 0)){
            temp = false;
        }else{
            temp = true;
        }
        return temp;
    }
    public static byte[] getTeamNameBytes(String teamName) {
        byte[] bytes = teamName.getBytes();
        byte[] teamBytes = new byte[bytes.length+1];
        System.arraycopy(bytes,0,teamBytes,0,bytes.length);
        teamBytes[bytes.length]=0;
        return teamBytes;
    }


    public static byte[] getTeamArr(RemoteControlBean remoteBean) {
        int groupCount = remoteBean.getTeamNumber();
        HashMap<Integer,TeamBean> mapTeam = remoteBean.getMapTeam();
        // Looks up map keys 0..getTeamNumber()-1; orderNumber is truncated to a byte and a missing
        // key gives -1 (0xFF).
        byte[] teamArr = new byte[groupCount];
        for (int i = 0; i < groupCount; i++) {
            TeamBean teamBean = mapTeam.get(i);
            if (teamBean!=null){
                teamArr[i] = (byte) teamBean.orderNumber;
            }else {
                teamArr[i] = -1;
            }
        }
        return teamArr;
    }
    public static byte[] getLightMacArr(RemoteControlBean remoteBean){
        int nodeCount = remoteBean.getNodeNumber();
        HashMap<Integer,LEDLight> mapNode = remoteBean.getMapLedlight();

        // Node i fills 10 bytes from offset 10*i: mac from +0, then a 4-hex-digit type with its
        // last two digits at +8 and first two at +9, so "1A2B" stores 0x2B, 0x1A. Absent nodes
        // stay all zero.
        byte[] arr = new byte[nodeCount*10];//每个node 10字节：mac + 2字节type
        final int recordSize = 10;
        for(int i = 0;i<nodeCount;i++){
            LEDLight ledLight = mapNode.get(i);
            if (ledLight!=null){
                String type = ledLight.type;
                byte[] mac = ledLight.mac;
                for (int j = 0; j < mac.length; j++){
                    arr[recordSize *i+j] = mac[j];
                }
                arr[recordSize *i+8] = (byte) Integer.parseInt(type.substring(2,4),16);
                arr[recordSize *i+9] = (byte) Integer.parseInt(type.substring(0,2),16);
            }else {
                for (int j = 0; j < 10; j++){
                    arr[recordSize *i+j] = 0;
                }
            }
        }

        return arr;
    }

    public static int getEventID(SensorBean sensor) {
        // Fixed high bits 0x21000000 plus sensor.eventID from bit 8 up, low byte 0, e.g. eventID 3
        // gives 0x21000300.
        int eventID = 0 | 2 << 28 | 1 << 24;
        eventID = eventID + (sensor.eventID <<8) + 0;
        return eventID;
    }

    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
