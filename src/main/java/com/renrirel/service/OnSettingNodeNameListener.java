package com.renrirel.service;

/**
 * 设备名称的编辑
 * 
 */
public interface OnSettingNodeNameListener extends OnMessageListener {

	/** 成功 */
	public void onSettingNodeNameSuccess();
	
	/** 失败 */
	public void onSettingNodeNameError(int errorType);
	
	
}
