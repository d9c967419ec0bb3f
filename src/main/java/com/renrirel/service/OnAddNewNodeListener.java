package com.renrirel.service;

/**
 * 加入新设备
 * 
 */
public interface OnAddNewNodeListener extends OnMessageListener {

	/** 成功 */
	public void onAddNewNodeSuccess();
	
	/** 失败 */
	public void onAddNewNodeError(int errorType);
	
	
}
