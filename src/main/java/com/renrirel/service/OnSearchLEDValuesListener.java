package com.renrirel.service;

/**
 * 查看某个小灯的当前实时值
 * 
 */
public interface OnSearchLEDValuesListener extends OnMessageListener {

	/** 成功 */
	public void onSearchTheLEDSuccess(int type, int[] values);
	
	/** 失败 */
	public void onSearchTheLEDError(int errorType, int type);
	
	
}
