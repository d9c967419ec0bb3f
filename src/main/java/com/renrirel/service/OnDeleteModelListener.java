package com.renrirel.service;

/**
 * 删除模式
 * 
 */
public interface OnDeleteModelListener extends OnMessageListener {

	/** 成功 */
	public void onDeleteModelSuccess(int return_value);
	
	/** 失败 */
	public void onDeleteModelError(int errorType);

	
}
