package com.renrirel.util;

import android.util.Log;

public class LogUtil {
    public static void d(String s,String s2) {
        Log.d(s, s2);
    }

    public static void e(String s,String s2) {
        Log.e(s,s2);
    }

    public static void d(String s,byte[] data) {
        String temp = "";
        for (int i = 0; i < data.length; i++) {
            temp += Integer.toHexString(data[i]&0XFF)+" ";

        }
        Log.d(s, temp);
    }

    public static void d(String s,byte[] data,String prompt) {
        String temp = "";
        for (int i = 0; i < data.length; i++) {
            temp += Integer.toHexString(data[i]&0XFF)+" ";
        }
        Log.d(s, prompt+temp);
    }

}
