package com.renrirel.service;

import com.renrirel.bean.LEDLight;

/**
 * 查看某个小灯的当前实时值
 * 
 */
public interface OnSearchTheNodeListener extends OnMessageListener {

	/** 成功 */
	public void onSearchTheLEDSuccess(LEDLight light);
	
	/** 失败 */
	public void onSearchTheLEDError(int errorType);
	
	
}
