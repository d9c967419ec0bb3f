package com.renrirel.service;

import com.renrirel.bean.LEDLight;

import java.util.ArrayList;

/**
 * 设置联动模式
 * 
 */
public interface OnSettingModelListener extends OnMessageListener {

	/** 成功 */
	public void onSettingModelSuccess(ArrayList<LEDLight> ledList);
	
	/** 失败 */
	public void onSettingModelError(int errorType);
	
	
}
