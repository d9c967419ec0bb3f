package com.renrirel.service;

import com.renrirel.bean.SensorBean;

/**
 * 查询某个传感器
 */
public interface OnSearchTheSensorListener extends OnMessageListener {
	
	/** 成功 */
	public void onSearchSensorSuccess(SensorBean value);
	
	/** 失败 */
	public void onSearchSensorError(int errorType);
	
}
