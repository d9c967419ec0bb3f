package com.renrirel.service;

/**
 * 删除编组
 * 
 */
public interface OnDeleteTeamListener extends OnMessageListener {

	/** 删除成功的回调 */
	public void onDeleteTeamSuccess(int teamId);
	
	/** 删除失败的回调 */
	public void onDeleteTeamError(int errorType);
	
	
}
