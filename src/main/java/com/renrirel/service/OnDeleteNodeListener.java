package com.renrirel.service;

/**
 * 删除设备
 * 
 */
public interface OnDeleteNodeListener extends OnMessageListener {

	/** 成功 */
	public void onDeleteNodeSuccess();
	
	/** 失败 */
	public void onDeleteNodeError(int errorType);
	
	
}
