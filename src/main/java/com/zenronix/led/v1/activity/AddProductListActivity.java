/*
 * Shows a menu of buttons and opens the next screen for the one tapped. The gateway button opens
 * AddLinuxGatewayActivity, and the light, socket, sensor and remote control buttons each open
 * AddProductActivity with a "type" extra of 1 to 4 that selects its title. onClick fills one
 * Intent per tap and starts it once after the switch.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenronix.led.v1.R;

public class AddProductListActivity extends Activity implements View.OnClickListener {

	/** 连接LINUX网关按钮 * */
	private Button mBtnAddGateway = null;

	/** 添加灯、插座、传感器、遥控器List */
	private Button mBtnLightList = null;
	private Button mBtnSocketList = null;
	private Button mBtnSensorList = null;
	private Button mBtnRemoteControlList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product_list_layout);

		initView();

	}

	private void initView() {
		TextView tvBack = (TextView) findViewById(R.id.add_product_list_tv_back);
		tvBack.setOnClickListener(this);

		mBtnAddGateway = (Button) findViewById(R.id.add_product_list_btn_gateway);
		mBtnLightList = (Button) findViewById(R.id.add_product_list_btn_light);
		mBtnSocketList = (Button) findViewById(R.id.add_product_list_btn_socket);

		mBtnSensorList = (Button) findViewById(R.id.add_product_list_btn_sensor);
		mBtnRemoteControlList = (Button) findViewById(R.id.add_product_list_btn_remote_control);

		mBtnAddGateway.setOnClickListener(this);
		mBtnLightList.setOnClickListener(this);
		mBtnSocketList.setOnClickListener(this);

		mBtnSensorList.setOnClickListener(this);
		mBtnRemoteControlList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each case only fills this Intent; the single startActivity after the switch launches it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.add_product_list_tv_back:
			finish();
			// Returns rather than breaks, so going back never reaches startActivity.
			return;

		case R.id.add_product_list_btn_gateway:
			intent.setClass(getApplicationContext(), AddLinuxGatewayActivity.class);
			break;

		case R.id.add_product_list_btn_light:
			// Values 1 to 4 match the title cases in AddProductActivity.initView.
			intent.putExtra("type", 1);
			intent.setClass(getApplicationContext(), AddProductActivity.class);
			break;

		case R.id.add_product_list_btn_socket:
			intent.putExtra("type", 2);
			intent.setClass(getApplicationContext(), AddProductActivity.class);
			break;

		case R.id.add_product_list_btn_sensor:
			intent.putExtra("type", 3);
			intent.setClass(getApplicationContext(), AddProductActivity.class);
			break;

		case R.id.add_product_list_btn_remote_control:
			intent.putExtra("type", 4);
			intent.setClass(getApplicationContext(), AddProductActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}
}
