package com.renrirel.service;

import com.renrirel.bean.SensorBean;

import java.util.ArrayList;

/**
 * 查询传感器信息列表
 * 
 */
public interface OnSearchSensorListListener extends OnMessageListener {

	/** 成功
	 * @param sensorList */
	public void onSearchSensorListSuccess(int resultState,ArrayList<SensorBean> sensorList);
	
	/** 失败 */
	public void onSearchSensorListError(int errorType);
	
	
}
