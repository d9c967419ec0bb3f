package com.renrirel.service;

import com.renrirel.bean.RemoteControlBean;

/**
 * 查看遥控
 * 
 */
public interface OnSearchRemoteListener extends OnMessageListener {

	/** 成功 */
	public void onSearchRemoteSuccess(RemoteControlBean bean);
	
	/** 失败 */
	public void onSearchRemoteError(int errorType);
	
	
}
