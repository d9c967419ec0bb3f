/*
 * A bound service that, while it exists, holds a Wi-Fi multicast lock so the device receives
 * multicast packets. It also listens for connectivity changes through ConnectivityReceiver.
 * onCreate acquires the lock and registers the receiver; onDestroy unregisters it and releases the
 * lock. The binder simply returns this service instance.
 */
package com.renrirel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

public class NotificationService extends Service {
	private NotificationBinder notificationBinder = new NotificationBinder();
	private ConnectivityReceiver connectivityReceiver = null;
	private WifiManager.MulticastLock multicastLock = null;

	public class NotificationBinder extends Binder{
		public NotificationService getService(){
			return NotificationService.this;
		}
	}

	public void onCreate() {
		connectivityReceiver = new ConnectivityReceiver();
		allowMulticast();
		registerConnectivityReceiver();
	}

	public IBinder onBind(Intent intent) {
		return notificationBinder;
	}

	public void onDestroy() {
		unregisterConnectivityReceiver();
		// Releases the lock only if it exists and is still held, so it is never released twice.
		if(null != multicastLock && multicastLock.isHeld()) {
			multicastLock.release();
		}
	}

	/** Register connection broadcaster */
	private void registerConnectivityReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}
	
	/** Unregister connection broadcaster */
	private void unregisterConnectivityReceiver() {
		unregisterReceiver(connectivityReceiver);
	}
	
	/**
	 * Acquired once in onCreate and kept until onDestroy releases it.
	 */
	private void allowMulticast() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("multicast.test");
		multicastLock.acquire();
	}
	
}
