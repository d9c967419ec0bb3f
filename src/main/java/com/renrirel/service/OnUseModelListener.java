package com.renrirel.service;

/**
 * 使用模式
 * 
 */
public interface OnUseModelListener extends OnMessageListener {

	/** 成功 */
	public void onUseModelSuccess(int return_value);
	
	/** 失败 */
	public void onUseModelError(int errorType);

	
}
