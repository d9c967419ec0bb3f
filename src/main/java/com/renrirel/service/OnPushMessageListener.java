package com.renrirel.service;

import com.renrirel.bean.PushMessageBean;

/**
 * 接收传感器推送消息进行提示
 * 
 */
public interface OnPushMessageListener extends OnMessageListener {

	/** 接收线程的回调 */
	public void onPushMessage(PushMessageBean msgBean);
	
	
}
