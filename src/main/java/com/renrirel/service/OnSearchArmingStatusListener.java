package com.renrirel.service;

/**
 * 查询哈乐条灯是否布防
 */
public interface OnSearchArmingStatusListener extends OnMessageListener {

	/** 成功的回调 */
	public void onSearchArmingStatusSuccess(int armingStatus);
	
	/** 失败的回调 */
	public void onSearchArmingStatusError(int errorType);
	
}
