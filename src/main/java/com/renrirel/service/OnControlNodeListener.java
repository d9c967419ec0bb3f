package com.renrirel.service;

/**
 * 控制灯光
 * 
 */
public interface OnControlNodeListener extends OnNodeListener {

	/** 成功 */
	public void onControlNodeSuccess(int nodeId,int channelNumber, int value);
	
	/** 失败 */
	public void onControlNodeError(int errorType,int nodeId,int channelNumber, int value);
	
	
}
