/*
 * Renames one light, taken from DeviceCollector's shared list at the "position" extra. Confirm
 * sends the trimmed name to the device, addressed by the light's MAC. Only the success callback
 * stores the name in the shared object and persists it through LedLightDao, then returns RESULT_OK
 * and closes. A failure shows a toast and keeps the screen open.
 */
package com.zenronix.led.v1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ToastUtil;
import com.renrirel.bean.LEDLight;
import com.renrirel.db.LedLightDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnSettingNodeNameListener;

import java.util.List;

/**
 * 设备名称
 */
public class LightLedSettingActivity extends BaseActivity implements View.OnClickListener,OnSettingNodeNameListener {
	
	private EditText mEtDeviceName = null ;
	private Button mBtnConfirm = null ;
	private LEDLight mLight = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_led_setting_layout);
		initInfomation();
		initView();
	}
	
	private void initInfomation(){
		int position = getIntent().getIntExtra("position", 0);
		List<LEDLight> lightList = DeviceCollector.getInstance().mLedList;
		mLight =  lightList.get(position);
	}

	private void initView(){
		TextView tvBack = (TextView)findViewById(R.id.light_setting_back);
		tvBack.setOnClickListener(this);
		mEtDeviceName = (EditText)findViewById(R.id.light_setting_et_name);
		mEtDeviceName.setText(mLight.name);
		mBtnConfirm = (Button)findViewById(R.id.light_setting_btn_confirm);
		mBtnConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.light_setting_back:
			finish();
		break;
		case R.id.light_setting_btn_confirm:
			confirmModify();
		break;
		}
	}

	private void confirmModify(){
		String name = mEtDeviceName.getText().toString().trim() ;
		// A name that is empty after trimming is not sent; the user is prompted and the field
		// regains focus.
		if(name.length() != 0){
			MessageUtils.getInstance().sendSettingNodeName(name, mLight.mac, this);
		}else{
			ToastUtil.showToast(getApplicationContext(), R.string.please_input_name);
			mEtDeviceName.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSettingNodeNameSuccess() {
		// The field is read again when the reply arrives, so the text present at that moment is
		// what gets saved, which may differ from the name that was sent.
		String name = mEtDeviceName.getText().toString().trim() ;
		mLight.name = name ;
		LedLightDao.getInstance().updateLightInfo(mLight);
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	public void onSettingNodeNameError(int resultError) {
		ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
	}
}
