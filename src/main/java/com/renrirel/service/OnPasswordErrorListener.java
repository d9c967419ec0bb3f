package com.renrirel.service;

/**
 * 密码错误
 * 
 */
public interface OnPasswordErrorListener extends OnMessageListener {

	/** 密码错误的回调 */
	public void onPasswordError();
	
}
