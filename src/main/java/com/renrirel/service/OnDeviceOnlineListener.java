package com.renrirel.service;

import com.renrirel.bean.DeviceBean;

/**
 *  设备上线
 * 
 */
public interface OnDeviceOnlineListener {

	/** 收到设备上线 */
	public void onReceiveDeviceOnline(DeviceBean bean);
	
}
