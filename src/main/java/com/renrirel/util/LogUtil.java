/*
 * Thin wrappers over android.util.Log. The byte[] forms print each byte as unpadded lowercase hex
 * plus a space, so {0x0A,(byte)0xFF} logs "a ff ".
 */
package com.renrirel.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag,String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag,String msg) {
        Log.e(tag,msg);
    }

    public static void d(String tag,byte[] data) {
        String temp = "";
        for (int i = 0; i < data.length; i++) {
            temp += Integer.toHexString(data[i]&0XFF)+" ";

        }
        Log.d(tag, temp);
    }

    public static void d(String tag,byte[] data,String prompt) {
        String temp = "";
        for (int i = 0; i < data.length; i++) {
            temp += Integer.toHexString(data[i]&0XFF)+" ";
        }
        Log.d(tag, prompt+temp);
    }

}
