package com.renrirel.service;

/**
 * 查看大灯/路灯列表
 * 
 */
public interface OnSearchSocketListListener extends OnMessageListener {

	/** 查看成功 */
	public void onSearchSocketListSuccess();
	
	/** 失败 */
	public void onSearchSocketListError(int errorType);
	
	
}
