package com.renrirel.service;

/**
 * 查询模式列表
 * 
 */
public interface OnSearchModelListener extends OnMessageListener {

	/** 查看成功 */
	public void onSearchModelListSuccess();
	
	/** 失败 */
	public void onSearchModelListError(int errorType);
	
	
}
