package com.renrirel.service;

/**
 * 删除闹钟
 * 
 */
public interface OnDeleteAlarmListener extends OnMessageListener {

	/** 回调 */
	public void onDeleteAlarm(int lockId);
	
	
}
