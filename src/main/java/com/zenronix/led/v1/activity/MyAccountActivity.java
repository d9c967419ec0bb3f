/*
 * Account menu with four actions: go back, open BindDeviceToServerActivity, request a
 * password-change email, or sign out. The email request posts the email stored in the "user"
 * preferences, and onSuccess uses the request code to pick out its reply, showing a prompt to
 * check the mailbox only when the reply's "code" is "0". Signing out blanks the stored token and
 * closes the screen.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.httprequest.XutilsNetRequest;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements View.OnClickListener, XutilsNetRequest.NetResponseListener {
	private Dialog progressDialog = null;
	Button btn_change_password;
	Button btn_sign_out;
	Button btn_device_manager;
	TextView 			comeback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_activity);
		progressDialog = ProgressDialog.getInstance(this, R.string.requesting);
		initView();
	
	}
	/**初始化UI控件*/
	private void initView() {
		
		btn_change_password = (Button) findViewById(R.id.btn_change_password);
		btn_sign_out = (Button) findViewById(R.id.btn_sign_out);
		btn_device_manager = (Button) findViewById(R.id.btn_device_manager);
		btn_device_manager.setOnClickListener(this);
		btn_change_password.setOnClickListener(this);
		btn_sign_out.setOnClickListener(this);
		
		comeback = (TextView)findViewById(R.id.comeback);
		comeback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback:
			finish();
			break;
		case R.id.btn_device_manager:
			//添加设备
			Intent bindIntent = new Intent(this,BindDeviceToServerActivity.class);
			startActivity(bindIntent);
			break;
		case R.id.btn_change_password:
			String url = "https://www.ledcloud.example/api/sendEmail";
			// Reads the "email" key from the "user" preferences. If no email was saved, the
			// lookup's default value is sent.
			SharedPreferences userSettings = getSharedPreferences("user", 0);
	        String	email = userSettings.getString("email", "");
			progressDialog = ProgressDialog.getInstance(this, R.string.requesting);
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("email",email);
		    	// Request code 110201 lets onSuccess recognise this reply.
		    	XutilsNetRequest.getInstance().post(url, jsonObject, 110201, this);
		
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.btn_sign_out:
			
			userSettings = getSharedPreferences("user", 0);
			SharedPreferences.Editor editor = userSettings.edit();
			// The token key is overwritten rather than removed. commit writes it synchronously, so
			// it is stored before finish runs.
			editor.putString("token", "");
			editor.commit();
			finish();
			
			break;
		}
	}
	@Override
	public void onSuccess(String result, int requestCode) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			switch (requestCode) {
			case 110201:
				// Other codes give no message. A reply that is not JSON, or has no "code" key,
				// throws JSONException, which is caught and logged.
				if (jsonObject.getString("code").equals("0")) {
					ToastUtil.showToast(this, this.getResources().getString(R.string.point_out_check_email));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}
	@Override
	public void onFailed(int requestCode) {
		
	}
}
