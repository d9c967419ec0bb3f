package com.renrirel.service;

/**
 * 修改密码的接口
 * 
 */
public interface OnUpdatePwdListener extends OnMessageListener {

	/** 完成的回调
	 * @param errorType = 0表示成功
	 */
	public void onUpdatePwdCompelete(int errorType);
	
}
