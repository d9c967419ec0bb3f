package com.renrirel.service;

/**
 * 保存闹钟
 * 
 */
public interface OnSaveAlarmListener extends OnMessageListener {

	/** 回调 */
	public void onSaveAlarm(int lockId);
	
	
}
