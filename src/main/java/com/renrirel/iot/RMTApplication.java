/*
 * Keeps a process-wide handle to the application and records at startup whether the device
 * language is Chinese. It also binds NotificationService, and once that binding connects it calls
 * the bindCompleted hook that subclasses override.
 */
package com.renrirel.iot;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renrirel.service.NotificationService;

import java.util.Locale;

/**
 * 库的Application: 绑定网络监听服务 NotificationService，绑定完成后通知子类
 */
public class RMTApplication extends Application {
	/**
	 * Set only in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static RMTApplication mInstance = null;
	public boolean isChineseLanguage = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs on the main thread when the service connects; BIND_AUTO_CREATE makes the bind
			// start the service if it is not already running.
			bindCompleted();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public static RMTApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Read once per process, so a language change made later is not seen by this flag.
		isChineseLanguage = Locale.getDefault().getLanguage().equals("zh");
		bindService(new Intent(this, NotificationService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Empty by default; subclasses put work that needs the bound service here.
	 */
	protected void bindCompleted() {
	}
}
