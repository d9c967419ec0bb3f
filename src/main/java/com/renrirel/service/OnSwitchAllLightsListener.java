package com.renrirel.service;

/**
 * 设置haole条所有灯switch的的某个状态
 */
public interface OnSwitchAllLightsListener extends OnMessageListener {

	/** 成功的回调 */
	public void onSwitchAllLightsSuccess(int switchState);
	
	/** 失败的回调 */
	public void onSwitchAllLightsError(int errorType);
	
}
