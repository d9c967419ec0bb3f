package com.renrirel.service;

/**
 * 设置闹钟的开关
 * 
 */
public interface OnSwitchAlarmListener extends OnMessageListener {

	/** 回调 */
	public void onSwitchAlarm(int lockId, int alarmID, boolean onOff);
	
	
}
