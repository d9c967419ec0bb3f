package com.mediatek.elian;

/**
 * Stand-in for MediaTek's native Wi-Fi provisioning library (libelianjni), which is not available
 * here. Only the members the app calls; it sends nothing and reports success.
 */
public class ElianNative {
	public static boolean LoadLib() {
		return true;
	}

	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		return 0;
	}

	public int StopSmartConnection() {
		return 0;
	}
}
