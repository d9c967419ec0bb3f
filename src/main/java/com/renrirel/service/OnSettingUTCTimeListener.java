package com.renrirel.service;

/**
 * 设置设备的UTC时间
 * 
 */
public interface OnSettingUTCTimeListener extends OnMessageListener {

	/** 完成的回调
	 * @param errorType = 0表示成功
	 *  errorType=1失败
	 */
	public void onSettingUTCTime(int errorType);
	
}
