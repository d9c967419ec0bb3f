/*
 * Application class that keeps a static reference to itself, holds the shared activity list that
 * MainActivity adds to and removes from, and sets a flag when the base class calls bindCompleted.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;

import com.renrirel.iot.RMTApplication;
import com.renrirel.service.LocalUdpMgr;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.P2PConnMgr;

import java.util.ArrayList;

import org.xutils.x;

public class MainApplication extends RMTApplication {
	private static MainApplication mApplication = null;
	public static boolean isBindComplete = false;

	// Activity 集合
	private ArrayList<Activity> mListActivity = new ArrayList<Activity>();

	public static RMTApplication getInstance() {
		return getMainApplication();
	}

	@Override
	public void onCreate() {
		// Reset before super.onCreate, so a bindCompleted call made during super.onCreate is not
		// overwritten afterwards.
		isBindComplete = false;

		super.onCreate();
		mApplication = this;
		x.Ext.init(this);

		LocalUdpMgr.getInstance();
		P2PConnMgr.getInstance();
		MessageUtils.getInstance();
	}

	public static MainApplication getMainApplication() {
		return mApplication;
	}

	public ArrayList<Activity> getListActivity() {
		return mListActivity;
	}

	@Override
	protected void bindCompleted() {
		isBindComplete = true;
	}
}
