/*
 * Stores the last Wi-Fi name, and one password per network name, in a private preferences file
 * opened through RMTApplication, so the application must be created before use.
 */
package com.zenronix.led.v1.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrirel.iot.RMTApplication;

/**
 * 保存wifi名称和密码(密码以wifi名称为键)
 */
public class SharePrefUtils {
	private static final String SP_WIFI = "sp_wifi";
	private static final String KEY_WIFI_NAME = "wifi_name";
	private static SharePrefUtils mInstance = new SharePrefUtils();

	public static SharePrefUtils getInstance() {
		return mInstance;
	}

	private SharedPreferences getPrefs() {
		return RMTApplication.getInstance().getSharedPreferences(SP_WIFI, Context.MODE_PRIVATE);
	}

	public void saveWifiName(String ssid) {
		getPrefs().edit().putString(KEY_WIFI_NAME, ssid).apply();
	}

	public void saveWifiPwd(String ssid, String pwd) {
		// The key is "pwd_" plus the network name, so "Home" is saved under "pwd_Home"; saving
		// again for the same name overwrites it.
		getPrefs().edit().putString("pwd_" + ssid, pwd).apply();
	}

	public String getWifiPwd(String ssid) {
		// Returns "" when nothing was saved for that name.
		return getPrefs().getString("pwd_" + ssid, "");
	}
}
