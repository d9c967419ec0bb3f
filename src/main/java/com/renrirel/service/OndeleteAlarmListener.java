package com.renrirel.service;

/**
 * 删除闹钟
 * 
 */
public interface OndeleteAlarmListener extends OnMessageListener {

	/** 回调 */
	public void onDeleteAlarm(int lockId);
	
	
}
