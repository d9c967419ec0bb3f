package com.renrirel.service;

/**
 * 删传感器信息
 */
public interface OnDeleteSensorListener extends OnMessageListener {
	
	/** 回调 */
	public void onDeleteSensor(int errorType);
	
}
