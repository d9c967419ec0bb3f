/*
 * Login screen that checks an email and password, posts them as JSON through XutilsNetRequest, and
 * on a reply with code "0" saves the session token and email in the "user" preferences and opens
 * MyAccountActivity. onClick runs the checks and sends the request tagged 110. The reply comes
 * back through onSuccess or onFailed, and both dismiss the progress dialog shown before sending.
 * initView prefills the fields from the same preferences that onSuccess writes.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, XutilsNetRequest.NetResponseListener {
	Button btn_login;
	TextView text_register, text_forgot_password;

	EditText edt_login_email;// emailaddress
	EditText edt_login_password;// password
	TextView comeback;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activty);
		// Created once per activity; it is shown in onClick just before the request and dismissed
		// at the start of both network callbacks, so every outcome closes it.
		mProgressDialog = ProgressDialog.getInstance(this, R.string.requesting);
		initView();
	}

	private void initView() {
		// Reads the file that onSuccess writes, so the email of the last successful login is
		// prefilled. onSuccess removes the password key, so after such a login the password field
		// gets the empty default.
		SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		String email = pref.getString("email", "");
		String password = pref.getString("password", "");
		edt_login_email = (EditText) findViewById(R.id.edt_login_email);
		edt_login_email.setText(email);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		edt_login_password.setText(password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		text_register = (TextView) findViewById(R.id.text_register);
		text_forgot_password = (TextView) findViewById(R.id.text_forgot_password);
		text_register.setOnClickListener(this);
		text_forgot_password.setOnClickListener(this);
		comeback = (TextView) findViewById(R.id.comeback);
		comeback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback:
			finish();
			break;
		case R.id.text_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.text_forgot_password:
			Intent forgot = new Intent(this, ForgotPasswordActivity.class);
			startActivity(forgot);
			break;
		case R.id.btn_login:
			// Checks run in this order, and only the first one that fails shows its toast: empty
			// email, empty password, password under six characters, then email format. All of them
			// use trimmed text, so "  abc12 " counts as five characters and is rejected.
			if (edt_login_email.getText().toString().trim().equals("")) { // judgement
																			// email
																			// is
																			// empty
				ToastUtil.showToast(this, getResources().getString(R.string.point_out_no_email));
			} else if (edt_login_password.getText().toString().trim().equals("")) { // judgement
																					// password
																					// is
																					// empty
				ToastUtil.showToast(this, getResources().getString(R.string.point_out_no_password));
			} else if (edt_login_password.getText().toString().trim().length() < 6) { // fewer
																						// than
																						// six
																						// characters
				ToastUtil.showToast(this, getResources().getString(R.string.is_little_six));
			} else if (isEmail(edt_login_email.getText().toString().trim()) == false) { // the
																						// email
																						// is
																						// not
																						// valid
				ToastUtil.showToast(this, getResources().getString(R.string.is_not_email));
			} else {
				mProgressDialog.show();

				try {
					String url = "https://www.vendor.example/api/login";

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("email", edt_login_email.getText().toString().trim());
					map.put("password", MD5Util.encrypt(edt_login_password.getText().toString().trim()));

					// 创建json对象, 对于map直接生成对象就行
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("email", edt_login_email.getText().toString().trim());
					jsonObject.put("password", MD5Util.encrypt(edt_login_password.getText().toString().trim()));

					// Request code 110 is the value onSuccess switches on; a reply carrying any
					// other code is ignored there.
					XutilsNetRequest.getInstance().loginPost(url, jsonObject, 110, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onSuccess(String response, int requestCode) {
		mProgressDialog.dismiss();
		switch (requestCode) {
		case 110:
			try {
				final JSONObject jsonObject = new JSONObject(response);
				// Success is only the field "code" read as the string "0"; any other value shows
				// login_error. A missing field or an unparsable body throws JSONException, which
				// is only printed, so the user sees nothing beyond the dialog closing.
				if (jsonObject.getString("code").equals("0")) {

					JSONObject data=jsonObject.getJSONObject("data");

					SharedPreferences userSettings = getSharedPreferences("user", MODE_PRIVATE);
					SharedPreferences.Editor editor = userSettings.edit();
					//这里把token存下来啊
					editor.putString("token", data.getString("gosessionid"));
					editor.putString("email", edt_login_email.getText().toString().trim());
					// the password itself is not kept (a copy an older version stored is dropped)
					editor.remove("password");
					// commit writes synchronously, so the token and email are stored before
					// MyAccountActivity starts and this screen finishes.
					editor.commit();
					Intent goMyAccount = new Intent(this, MyAccountActivity.class);
					startActivity(goMyAccount);
					finish();
				} else {
					ToastUtil.showToast(this, getResources().getString(R.string.login_error));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onFailed(int requestCode) {
		// Only closes the dialog; no toast is shown for a failed request.
		mProgressDialog.dismiss();
	}

	/**
	 * 校验邮箱地址
	 */
	public boolean isEmail(String email) {
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		if (TextUtils.isEmpty(strPattern)) {
			return false;
		} else {
			return email.matches(strPattern);
		}
	}
}
