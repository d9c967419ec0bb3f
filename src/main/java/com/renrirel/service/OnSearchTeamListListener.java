package com.renrirel.service;

/**
 * 查询编组的列表
 * 
 */
public interface OnSearchTeamListListener extends OnMessageListener {

	/** 成功 */
	public void onSearchTeamListSuccess();
	
	/** 失败 */
	public void onSearchTeamListError(int errorType);
	
	
}
