package com.renrirel.service;

import com.renrirel.bean.ClockBean;

import java.util.ArrayList;

/**
 * 查询定时信息列表
 * 
 */
public interface OnSearchAlarmListener extends OnMessageListener {

	/** 成功
	 * @param alarmList */
	public void onSearchAlarmListSuccess(int lockId,ArrayList<ClockBean> alarmList);
	
	/** 失败 */
	public void onSearchAlarmListError(int lockId);
	
	
}
