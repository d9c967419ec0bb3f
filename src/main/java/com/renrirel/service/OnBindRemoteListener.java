package com.renrirel.service;

/**
 * 绑定嵌入式遥控
 * 
 */
public interface OnBindRemoteListener extends OnNodeListener {

	/** 成功 */
	public void onBindRemoteSuccess();
	
	/** 失败 */
	public void onBindRemoteError(int errorType);
	
	
}
