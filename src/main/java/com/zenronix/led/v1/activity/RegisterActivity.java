/*
 * Registration form. onClick checks the email and password locally. If they pass, it posts the
 * email and MD5Util.encrypt of the password with request code 120 and shows a progress dialog.
 * Both response callbacks close the dialog; a reply with "code" "0" shows a success toast and
 * finishes the activity, and any other outcome leaves the form open.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.httprequest.MD5Util;
import com.zenronix.led.v1.httprequest.XutilsNetRequest;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener, XutilsNetRequest.NetResponseListener {
	Button btn_register;
	EditText edt_regist_email;
	EditText edt_regist_password;
	private ProgressDialog	mProgressDialog = null; // 注册请求时显示
	TextView comeback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		mProgressDialog = ProgressDialog.getInstance(this, R.string.requesting);
		initView();
	}
	private void initView() {
		edt_regist_email = ((EditText) findViewById(R.id.edt_regist_email));
		edt_regist_password = ((EditText) findViewById(R.id.edt_regist_password));
		btn_register = ((Button) findViewById(R.id.btn_register));
		btn_register.setOnClickListener(this);
		comeback = (TextView)findViewById(R.id.comeback);
		comeback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comeback:
				finish();
				break;
			case R.id.btn_register:
				// Order of checks: empty email, empty password, trimmed password shorter than 6,
				// then email format. For example, " abc12 " trims to 5 characters and is rejected
				// before the email format is checked.
				if (edt_regist_email.getText().toString().trim().equals("")) {
					ToastUtil.showToast(this, this.getResources().getString(R.string.point_out_no_email));
				} else if (edt_regist_password.getText().toString().trim().equals("")) {
					ToastUtil.showToast(this, this.getResources().getString(R.string.point_out_no_password));
				} else if (edt_regist_password.getText().toString().trim().length()<6) {
					ToastUtil.showToast(this, this.getResources().getString(R.string.is_little_six));
				} else if (!isEmail(edt_regist_email.getText().toString().trim())) {
					ToastUtil.showToast(this, this.getResources().getString(R.string.is_not_email));
				} else {
					String url = "https://www.ledcloud.example/api/register";
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("email",edt_regist_email.getText().toString().trim());
						// The request carries the result of MD5Util.encrypt on the trimmed
						// password, not the typed text.
						jsonObject.put("password",MD5Util.encrypt(edt_regist_password.getText().toString().trim()));
						// Shown only after both JSON puts succeed; if a put throws, neither the
						// dialog nor the request happens.
						mProgressDialog.show();
				    	XutilsNetRequest.getInstance().post(url, jsonObject, 120, this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}
	
	@Override
	public void onSuccess(String result, int requestCode) {
		// Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
		mProgressDialog.dismiss();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			switch (requestCode) {
			case 120:
				
				// A non-zero code leaves the user on the form with no message.
				if (jsonObject.getString("code").equals("0")) {
					ToastUtil.showToast(this, "Register success");
					finish();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int requestCode) {
		String error = requestCode + "";
		mProgressDialog.dismiss();
	}
	/**
	 * 判断是否是邮箱
	 */
	public boolean isEmail(String email) {
		// 正确的邮箱正则表达式
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		if (TextUtils.isEmpty(strPattern)) {
			return false;
		} else {
			return email.matches(strPattern);
		}
	}

}
