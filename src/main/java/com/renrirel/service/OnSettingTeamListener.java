package com.renrirel.service;

import com.renrirel.bean.LEDLight;

import java.util.ArrayList;

/**
 * 编辑编组
 * 
 */
public interface OnSettingTeamListener extends OnMessageListener {

	/** 成功的回调 */
	public void onSettingTeamSuccess(ArrayList<LEDLight> ledList);
	
	/** 失败的回调 */
	public void onSettingTeamError(int errorType);
	
	
}
