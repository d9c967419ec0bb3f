package com.renrirel.service;

/**
 * 设备监听
 * 
 */
public interface OnNodeListener extends OnMessageListener {

	
}
