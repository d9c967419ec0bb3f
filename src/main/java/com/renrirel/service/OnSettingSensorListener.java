package com.renrirel.service;

/**
 * 设置传感器
 */
public interface OnSettingSensorListener extends OnMessageListener {

	/** 编辑完成的回调
	 * @param errorType = 0表示成功
	 */
	public void onSettingCompelete(int errorType);
	
}
