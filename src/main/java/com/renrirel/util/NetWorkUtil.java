/*
 * Reads connectivity and Wi-Fi state through the system services of the RMTApplication instance.
 * The static checks inspect the active network, while getWifiSSID and getBSSID read the current
 * Wi-Fi connection. setWifiAuthMode, the one instance method, scans for a named network and stores
 * a security code in SmartConnection's singleton, so that value reflects the latest call.
 * getInstance creates the single object on first use, without synchronization.
 */
package com.renrirel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renrirel.iot.RMTApplication;
import com.renrirel.sc.SmartConnection;

import java.util.List;

public class NetWorkUtil {

    private static NetWorkUtil instance = null;
    /**
     * Codes passed to SmartConnection.setmAuthMode; AuthModeOpen also covers WEP, no match, and
     * Wi-Fi switched off.
     */
    private byte AuthModeOpen = 0;
    private byte AuthModeWPA = 3;
    private byte AuthModeWPAPSK = 4;
    private byte AuthModeWPA2 = 6;
    private byte AuthModeWPA2PSK = 7;
    private byte AuthModeWPA1WPA2 = 8;
    private byte AuthModeWPA1PSKWPA2PSK = 9;


    private NetWorkUtil() {
    }

    public static NetWorkUtil getInstance() {
        if (instance == null) {
            instance = new NetWorkUtil();
        }
        return instance;
    }

    public static boolean checkPermission(String permission) {
        PackageManager packageManager = RMTApplication.getInstance()
                .getPackageManager();
        // Checks the permission against this app's own package name.
        if (packageManager.checkPermission(permission,
                RMTApplication.getInstance().getPackageName()) == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    public static int checkNet() {
        // Returns -1 with no connected network, 1 for Wi-Fi, 2 for mobile GPRS or EDGE, and 3 for
        // any other connected network, including other mobile subtypes and non-mobile types.
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) RMTApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else {
                int subtype = networkInfo.getSubtype();
                if ((subtype == TelephonyManager.NETWORK_TYPE_GPRS)
                        || (subtype == TelephonyManager.NETWORK_TYPE_EDGE))
                {
                    netType = 2;
                } else{
                    netType =3;
                }
            }
        }
        return netType;
    }

    /**
     * 当前网络是否为wifi
     */
    public static boolean networkTypeIsWifi() {
        boolean result = false;
        // False without the INTERNET permission; unlike checkNet it needs only isAvailable, not
        // isConnected, and matches the type name "WIFI".
        if (checkPermission("android.permission.INTERNET")) {
            ConnectivityManager ctManager = (ConnectivityManager) RMTApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (ctManager != null) {
                NetworkInfo info = ctManager.getActiveNetworkInfo();
                if ((info != null) && info.isAvailable()) {
                    if (info.getTypeName().equals("WIFI")) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 当前网络是否可用
     */
    public static boolean networkIsActive() {
        boolean result = false;
        if (checkPermission("android.permission.INTERNET")) {
            ConnectivityManager ctManager = (ConnectivityManager) RMTApplication
                    .getInstance().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (ctManager != null) {
                NetworkInfo info = ctManager.getActiveNetworkInfo();
                // isConnected is not checked, so an available but not yet connected network also
                // returns true.
                if ((info != null) && info.isAvailable()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 获取当前连接的wifi SSID
     */
    public static String getWifiSSID() {
        // Stays null when Wi-Fi is off or no connection info exists.
        String ssid = null;
        WifiManager mWifiManager = (WifiManager) RMTApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    int len = ssid.length();
                    // Android wraps SSIDs that decode as UTF-8 in double quotes. Stripping them
                    // gives the bare name, the form ScanResult.SSID uses and setWifiAuthMode
                    // compares against.
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, len - 1);
                    }
                }
            }
        }
        return ssid;
    }

    public void setWifiAuthMode(String ssidAcount) {
        // Stays the open code when Wi-Fi is off, no scan result has this SSID, or no capability
        // check matches.
        byte mAuthMode = AuthModeOpen;
        WifiManager mWifiManager = (WifiManager) RMTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            ScanResult accessPoint = null;
            int len = scanResults.size();
            for (int i = 0; i < len; i++) {

                accessPoint = scanResults.get(i);
                // Exact case-sensitive comparison, so a quoted SSID never matches.
                if (accessPoint.SSID.equals(ssidAcount)) {
                    boolean wpa_psk = accessPoint.capabilities.contains("WPA-PSK");

                    boolean wpa2_psk = accessPoint.capabilities.contains("WPA2-PSK");

                    boolean wpa_peap = accessPoint.capabilities.contains("WPA-EAP");

                    boolean wpa2_peap = accessPoint.capabilities.contains("WPA2-EAP");

                    // Checks run in this order: WEP, then personal (PSK) before enterprise (EAP),
                    // with both versions together tested before either alone. The first match ends
                    // the loop, e.g. "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives AuthModeWPA1PSKWPA2PSK.
                    if (accessPoint.capabilities.contains("WEP")) {
                        mAuthMode = AuthModeOpen;
                        break;
                    } else if (wpa_psk && wpa2_psk) {
                        mAuthMode = AuthModeWPA1PSKWPA2PSK;
                        break;
                    } else if (wpa2_psk) {
                        mAuthMode = AuthModeWPA2PSK;
                        break;
                    } else if (wpa_psk) {
                        mAuthMode = AuthModeWPAPSK;
                        break;
                    } else if (wpa_peap && wpa2_peap) {
                        mAuthMode = AuthModeWPA1WPA2;
                        break;
                    } else if (wpa2_peap) {
                        mAuthMode = AuthModeWPA2;
                        break;
                    } else if (wpa_peap) {
                        mAuthMode = AuthModeWPA;
                        break;
                    } else {
                        // No break here, so a later scan entry with the same SSID can still set a
                        // different code.
                        mAuthMode = AuthModeOpen;
                    }

                }
            }
        }
        // Always stores the result, even the default open code, replacing any earlier value.
        SmartConnection.getInstance().setmAuthMode(mAuthMode);
    }

    /**
     * <p/>
     * Return the MAC address of the current WIFI.
     * </p>
     * <p/>
     * Where fail it will return "".
     * </p>
     */
    public static String getBSSID() {
        // Returns "" rather than null when Wi-Fi info or the BSSID is missing, and prints and
        // swallows any exception.
        String bssid = "";
        try {
            WifiManager wifiMgr = (WifiManager) RMTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
            if (null != info && info.getBSSID() != null) {
                bssid = info.getBSSID();
            }
            if (bssid == null)
                bssid = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }
}
