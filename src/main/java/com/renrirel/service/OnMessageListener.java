/*
 * Common parent of the request listeners; holds their shared error codes.
 */
package com.renrirel.service;

public interface OnMessageListener {
	
	/** 错误的类型 */
	public static final int ERROR_NO_RESPONSE = 1;
	public static final int ERROR_OTHER_RESPONSE = 2;

	
}
