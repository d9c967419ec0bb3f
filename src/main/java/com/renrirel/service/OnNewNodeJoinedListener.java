package com.renrirel.service;

import com.renrirel.bean.NewNodeBean;

/**
 * 新设备接入
 * 
 */
public interface OnNewNodeJoinedListener {

	/** 成功 */
	public void onNewNodeJoined(NewNodeBean bean);
	
}
