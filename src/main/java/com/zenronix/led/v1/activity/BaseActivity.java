/*
 * Keeps the application's activity list in step with the lifecycle: each subclass adds itself
 * after onCreate and removes itself after onDestroy.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * activity基类, 创建时登记到应用的activity列表，销毁时从列表移除
 *
 */
public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getMainApplication().getListActivity().add(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getMainApplication().getListActivity().remove(this);
	}
}
