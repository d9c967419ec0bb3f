/*
 * Wraps the native ElianNative smart-connection library in an eagerly created singleton that loads
 * the native library once and sends Wi-Fi credentials together with a stored auth mode.
 * setmAuthMode should be called before StartSmartConnection, because otherwise the field's default
 * of 0 is sent.
 */
package com.renrirel.sc;

import com.mediatek.elian.ElianNative;
import com.renrirel.util.LogUtil;

public class SmartConnection {
    private static SmartConnection mInstance = new SmartConnection();
    private ElianNative elian = null;
    private byte mAuthMode;

    private SmartConnection() {
        if (elian == null) {
            // A failed load is only logged, and construction still goes on to create the
            // ElianNative object.
            boolean isLloading = ElianNative.LoadLib();
            if (isLloading == false) {
                LogUtil.e("udpsocket", "can't load elianjni lib");
            }
            elian = new ElianNative();
        }
    }

    public static SmartConnection getInstance() {
        return mInstance;
    }

    public byte getmAuthMode() {
        return mAuthMode;
    }

    public void setmAuthMode(byte authMode) {
        this.mAuthMode = authMode;
    }

    public int StartSmartConnection(String ssid, String password) {
        // Every start re-runs the native init before sending the ssid, the password, an empty
        // string and the current mAuthMode.
        elian.InitSmartConnection(null, 1, 1);
        return elian.StartSmartConnection(ssid, password, "", mAuthMode);
    }

    public int StopSmartConnection() {
        // -1 is returned only when elian is null; otherwise the native result is passed through
        // unchanged.
        int result = -1;
        if (null != elian) {
            result = elian.StopSmartConnection();
        }
        return result;
    }

}
