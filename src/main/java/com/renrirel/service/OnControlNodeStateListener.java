package com.renrirel.service;

/**
 * 控制开关
 * 
 */
public interface OnControlNodeStateListener extends OnNodeListener {

	/** 成功 */
	public void onControlNodeStateSuccess(int state);
	
	/** 失败 */
	public void onControlNodeStateError(int errorType,int onOff);
	
	
}
