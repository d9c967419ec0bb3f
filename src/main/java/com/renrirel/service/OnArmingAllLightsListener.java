package com.renrirel.service;

/**
 * 设置haole条所有灯的布防和撒法某个状态
 */
public interface OnArmingAllLightsListener extends OnMessageListener {

	/** 成功的回调 */
	public void onArmingAllLightsSuccess(int armingState);
	
	/** 失败的回调 */
	public void onArmingAllLightsError(int errorType);
	
}
