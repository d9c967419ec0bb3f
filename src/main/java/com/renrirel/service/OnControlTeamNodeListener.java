package com.renrirel.service;

/**
 * 控制编组灯光
 * 
 */
public interface OnControlTeamNodeListener extends OnMessageListener {

	/** 成功 */
	public void onControlLEDTeamSuccess(int teamId,int channel,int value);
	
	/** 失败 */
	public void onControlLEDTeamError(int errorType,int teamId,int channel,int value);
	
	
}
