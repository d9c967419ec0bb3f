/*
 * Background service that keeps the push connection alive and turns each incoming push message
 * into a system notification. It registers as push listener on every start. It listens for the
 * app's own network-change broadcasts to run a 30-second watchdog that restarts a stopped push
 * server. On destruction it starts itself again with a marker extra, so the next start restarts
 * the push server. Binding is not supported.
 */
package com.zenronix.led.v1.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.activity.MainActivity;
import com.renrirel.bean.PushMessageBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.OnPushMessageListener;
import com.renrirel.service.PushConnMgr;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;
import com.renrirel.util.NetWorkUtil;

/**
 * @ClassName: P2PManagerService
 * @Description: p2p push service
 * 
 */
public class P2PManagerService extends Service implements
		OnPushMessageListener {
	/**
	 * Watchdog period in milliseconds: 30 * 1000 = 30 s between push-server checks.
	 */
	private final int mTime=30*1000;
	/**
	 * Receiver for the network change actions; registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private ChangeNetworkBoradcast mBroadcast;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mBroadcast=new ChangeNetworkBoradcast();
		IntentFilter inf=new IntentFilter();
		inf.addAction(Constants.CHANGE_NO_NETWORK_ACTION);
		inf.addAction(Constants.CHANGE_HAVE_NETWORK_ACTION);
		registerReceiver(mBroadcast, inf);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("service11","P2P Service onStartCommand()执行");
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Only a start intent whose key extra equals "value", as sent by onDestroy,
				// restarts the push server, and only when NetWorkUtil.checkNet() does not return
				// -1.
				if ("value".equals(extras.getString("key"))) {
					if(NetWorkUtil.checkNet()!=-1){
						LogUtil.d("service11","restartPushServer()执行");
						PushConnMgr.getInstance().restartPushServer();
					}
				}
			}
		}
		// A sticky restart passes a null intent: the push server is not restarted then, but the
		// listener is still registered.
		DeviceCollector.getInstance().addOnPushMessageListener(this);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d("service11","Push Service stopCommApi()执行");
		// Releases the listener and the receiver, then starts the service again with key=value so
		// the next onStartCommand restarts the push server.
		DeviceCollector.getInstance().removeOnPushMessageListener(this);
		unregisterReceiver(mBroadcast);
		// restart itself so push messages keep arriving
		Intent restartIntent = new Intent(this, P2PManagerService.class);
		restartIntent.putExtra("key", "value");
		startService(restartIntent);
	}

	

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onPushMessage(PushMessageBean msg) {
		LogUtil.d("receive_push_message", msg.content);
		// Tapping the notification opens MainActivity in a fresh task, replacing any existing one,
		// with the key1 extra; FLAG_UPDATE_CURRENT makes each push refresh the extras of the same
		// pending intent.
		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.putExtra("key1", "value1");
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		

		Notification notification=null;
		// API 16 and below uses the deprecated getNotification and marks the notification ongoing;
		// newer versions use build without the ongoing flag.
		if (Build.VERSION.SDK_INT <= 16) {
			Notification.Builder builder = new Notification.Builder(this)
					.setAutoCancel(true).setContentTitle(msg.sensorName)
					.setContentText(msg.content)
					.setContentIntent(resultPendingIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis()).setOngoing(true);
			notification = builder.getNotification();
		} else {
			notification = new Notification.Builder(this).setAutoCancel(true)
					.setContentTitle(msg.sensorName).setContentText(msg.content)
					.setContentIntent(resultPendingIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis()).build();
		}

		// Sets count 1, auto-cancel on tap, and the default sound, vibration and lights.
		notification.number = 1;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults = Notification.DEFAULT_ALL;
		NotificationManager mNotificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		// Fixed id 1, so each push replaces the previous notification rather than stacking.
		mNotificationManager.notify(1, notification);
		
		// Turns the screen on, dimmed, for 10 s when a push arrives.
		acquireWakeLock();
	}

	/**
	 * The lock has a 10 s timeout, so the system releases it without an explicit release call.
	 */
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		android.os.PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getCanonicalName());
		mWakeLock.acquire(10 * 1000);
	}

    /**
     * Each message 1 reschedules itself 30 s ahead before checking, forming a repeating watchdog
     * that restarts the push server whenever it reports stopped; the network receiver starts and
     * stops the chain.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	mHandler.sendEmptyMessageDelayed(1, mTime);
		    if(PushConnMgr.getInstance().isStopPushServer()){
		    	PushConnMgr.getInstance().restartPushServer();
		    }
        }
    };

	private class ChangeNetworkBoradcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// No network stops the watchdog by removing pending message 1; when the network
			// returns, the push server restarts at once and the watchdog starts again.
			if(Constants.CHANGE_NO_NETWORK_ACTION.equals(action)){
				mHandler.removeMessages(1);
			}else if(Constants.CHANGE_HAVE_NETWORK_ACTION.equals(action)){
				PushConnMgr.getInstance().restartPushServer();
				mHandler.sendEmptyMessageDelayed(1, mTime);
			}
		}
		
	}
}
