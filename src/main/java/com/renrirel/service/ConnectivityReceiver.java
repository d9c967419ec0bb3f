/*
 * Turns system connectivity broadcasts into app broadcasts by resending the received intent under
 * one of two actions. The connected action is sent only when the value from NetWorkUtil.getBSSID
 * differs from the last one this receiver saw. The no-network action is sent on every event
 * without an active connection. ssid_new carries the last value across calls on the same receiver
 * instance, and ssid_old holds the current value.
 */
package com.renrirel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;
import com.renrirel.util.NetWorkUtil;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String LogUtilTAG = "ConnectivityReceiver";
    private String ssid_old = null;
    private String ssid_new = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        ssid_old = NetWorkUtil.getBSSID();
        LogUtil.d(LogUtilTAG, "ssid_old=" + ssid_old + ", ssid_new=" + ssid_new);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = manager.getActiveNetworkInfo();
        if (aNetworkInfo != null && aNetworkInfo.isConnected()) {
            LogUtil.d(LogUtilTAG, "Network connected, Type=" + aNetworkInfo.getTypeName() + ", State=" + aNetworkInfo.getState());

            // Repeated connected events with the same value send nothing. After a disconnect,
            // ssid_new is null, so the next connection always broadcasts.
            if (!ssid_old.equals(ssid_new)) {
                intent.setAction(Constants.CHANGE_HAVE_NETWORK_ACTION);
                context.sendBroadcast(intent);
                // The auth mode is saved only when the current value is not empty.
                if (!"".equals(ssid_old)) {
                    saveWifiInfo();
                }
            }
            // Recorded after every connected event so that the next event can be compared against
            // it.
            ssid_new = ssid_old;
        } else {
            ssid_new = null;
            LogUtil.d(LogUtilTAG, "Network unavailable");
            intent.setAction(Constants.CHANGE_NO_NETWORK_ACTION);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 保存当前wifi的认证方式
     */
    public void saveWifiInfo() {
        // Records the auth mode for the current SSID through NetWorkUtil; nothing is saved when
        // the SSID is null.
        String ssid = NetWorkUtil.getWifiSSID();
        if (ssid != null) {
            NetWorkUtil.getInstance().setWifiAuthMode(ssid);
        }
    }

}
