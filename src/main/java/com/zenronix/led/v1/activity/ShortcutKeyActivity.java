/*
 * Lets the user switch all lights on or off, arm or disarm them, and see the current arming
 * status. On creation, and on each of the four command buttons, three ConnectionUtils checks run
 * in a fixed order. Only if all three pass is the shared progress dialog shown and a request sent
 * through MessageUtils with this activity as the listener. Results come back through the listener
 * callbacks, which dismiss the dialog and either update tvArmingStatus or show a toast. When the
 * current device's is_sendUDP flag is set, dismissal after a success is delayed 500 ms through
 * mHandler.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnArmingAllLightsListener;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchArmingStatusListener;
import com.renrirel.service.OnSwitchAllLightsListener;

public class ShortcutKeyActivity extends Activity implements View.OnClickListener,OnSwitchAllLightsListener,OnArmingAllLightsListener,OnPasswordErrorListener,OnSearchArmingStatusListener {

	/**
	 * consts
	 */
	private static final int HANDLER_SWITCH_LIGHT = 1;
	/**
	 * Message codes for mHandler; both cases only dismiss the dialog, and they differ only in
	 * which success callback posted them.
	 */
	private static final int HANDLER_ARMING_LIGHT = 2;
	
	/**
	 * view
	 */
	private TextView tvArmingStatus = null;
	
	/**
	 * other
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_key_layout);
		initView();
		
		// The checks are nested, so each runs only after the one before returns true; if any
		// fails, no request is sent and the dialog is never shown.
		if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())){
			if(ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())){
				if(ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
					progressDialog.show();
					MessageUtils.getInstance().sendSearchArmingStatus(this);
				}
			}
		}
		
	}
	
	private void initView(){
		// One dialog instance serves every request: each send path shows it and each callback,
		// success or error, dismisses it.
		progressDialog = ProgressDialog.getInstance(this, R.string.requesting);
		
		tvArmingStatus = (TextView) findViewById(R.id.shortcut_key_tv_arming_status);
		
		TextView tvBack = (TextView) findViewById(R.id.shortcut_key_tv_back);
		tvBack.setOnClickListener(this);
		
		ImageButton ibtnOpen = (ImageButton) findViewById(R.id.shortcut_key_ibtn_open);
		ibtnOpen.setOnClickListener(this);
		
		ImageButton ibtnClose = (ImageButton) findViewById(R.id.shortcut_key_ibtn_close);
		ibtnClose.setOnClickListener(this);
		
		ImageButton ibtnArming = (ImageButton) findViewById(R.id.shortcut_key_ibtn_arming);
		ibtnArming.setOnClickListener(this);
		
		ImageButton ibtnDisarming = (ImageButton) findViewById(R.id.shortcut_key_ibtn_disarming);
		ibtnDisarming.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.shortcut_key_tv_back:
				finish();
				break;
			case R.id.shortcut_key_ibtn_open:
				if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())){
					if(ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())){
						if(ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
							progressDialog.show();
							// The open button sends 1 and the close button sends 0; otherwise the
							// two cases are identical.
							MessageUtils.getInstance().sendSwitchAllLights(1, this);
						}
					}
				}
				break;
			case R.id.shortcut_key_ibtn_close:
				if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())){
					if(ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())){
						if(ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
							progressDialog.show();
							MessageUtils.getInstance().sendSwitchAllLights(0, this);
						}
					}
				}
				break;
			case R.id.shortcut_key_ibtn_arming:
				if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())){
					if(ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())){
						if(ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
							progressDialog.show();
							// Arming sends 1 and disarming sends 0, matching
							// onArmingAllLightsSuccess, which treats status 1 as armed.
							MessageUtils.getInstance().sendArmingAllLights(1, this);
						}
					}
				}
				break;
			case R.id.shortcut_key_ibtn_disarming:
				if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())){
					if(ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())){
						if(ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
							progressDialog.show();
							MessageUtils.getInstance().sendArmingAllLights(0, this);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages are
	 * handled on that thread's looper and may touch the dialog there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SWITCH_LIGHT:
				progressDialog.dismiss();
				break;
			case HANDLER_ARMING_LIGHT:
				progressDialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onSearchArmingStatusSuccess(int status) {
		progressDialog.dismiss();
		tvArmingStatus.setVisibility(View.VISIBLE);
		// The resource is a format string whose placeholder gets the armed text when status is 1
		// and the disarmed text for any other value.
		String sArmingStatus = getResources().getString(R.string.shortcut_key_arming_status);
		if(status == 1){
			String isArming = getResources().getString(R.string.shortcut_key_already_arming);
			sArmingStatus = String.format(sArmingStatus, isArming);
			tvArmingStatus.setText(sArmingStatus);
		}else{
			String isDisarming = getResources().getString(R.string.shortcut_key_already_disarming);
			sArmingStatus = String.format(sArmingStatus, isDisarming);
			tvArmingStatus.setText(sArmingStatus);
		}
	}

	@Override
	public void onSearchArmingStatusError(int resultError) {
		progressDialog.dismiss();
		tvArmingStatus.setVisibility(View.VISIBLE);
		tvArmingStatus.setText(R.string.shortcut_key_get_arming_status_error);
	}

	@Override
	public void onSwitchAllLightsSuccess(int isOpen) {
		// On the UDP path the dialog stays up for another 500 ms before HANDLER_SWITCH_LIGHT
		// dismisses it; otherwise it closes at once.
		if (DeviceCollector.getInstance().mDeviceBean.is_sendUDP) {
			mHandler.sendEmptyMessageDelayed(HANDLER_SWITCH_LIGHT, 500);
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSwitchAllLightsError(int resultError) {
		progressDialog.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
	}

	@Override
	public void onArmingAllLightsSuccess(int status) {
		if (DeviceCollector.getInstance().mDeviceBean.is_sendUDP) {
			// Only the dismissal is delayed; the status label below is rewritten immediately
			// either way, using the same status-1-means-armed rule as the search callback.
			mHandler.sendEmptyMessageDelayed(HANDLER_ARMING_LIGHT, 500);
		}else{
			progressDialog.dismiss();
		}
		String sArmingStatus = getResources().getString(R.string.shortcut_key_arming_status);
		if(status == 1){
			String isArming = getResources().getString(R.string.shortcut_key_already_arming);
			sArmingStatus = String.format(sArmingStatus, isArming);
			tvArmingStatus.setText(sArmingStatus);
		}else{
			String isDisarming = getResources().getString(R.string.shortcut_key_already_disarming);
			sArmingStatus = String.format(sArmingStatus, isDisarming);
			tvArmingStatus.setText(sArmingStatus);
		}
	}

	@Override
	public void onArmingAllLightsError(int resultError) {
		progressDialog.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
	}

	@Override
	public void onPasswordError() {
		progressDialog.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
		tvArmingStatus.setVisibility(View.VISIBLE);
		tvArmingStatus.setText(R.string.shortcut_key_get_arming_status_error);
	}
	
}
