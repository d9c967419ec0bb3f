package com.renrirel.service;

/**
 * 获取LED的列表
 * 
 */
public interface OnSearchLEDListListener extends OnMessageListener {

	/** 成功 */
	public void onSearchLEDListSuccess();
	
	/** 失败 */
	public void onSearchLEDListError(int errorType);
	
	
}
