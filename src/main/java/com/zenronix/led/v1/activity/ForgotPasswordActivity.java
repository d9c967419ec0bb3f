/*
 * Takes an email address and posts it to the sendEmail endpoint under request code 130, with a
 * progress dialog shown while the request runs. A reply whose code is "0" shows a toast telling
 * the user to check their email and closes the screen. Any other code, a reply that is not valid
 * JSON, or a failed request dismisses the dialog and leaves the user on the form with no message.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.httprequest.XutilsNetRequest;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener,
        XutilsNetRequest.NetResponseListener {

    EditText edt_forgot_email;
    Button btn_next;
    TextView comeback;
    /**
     * Built once in onCreate, before any click, so onClick can show it and both callbacks can
     * dismiss it.
     */
    private ProgressDialog mProgressDialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mProgressDialog = ProgressDialog.getInstance(ForgotPasswordActivity.this, R.string.requesting);
        initView();
    }

    private void initView(){

        edt_forgot_email = (EditText) findViewById(R.id.edt_forgot_email);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        comeback = (TextView) findViewById(R.id.comeback);
        comeback.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comeback:
                finish();
                break;
            case R.id.btn_next:
                String url = "https://api.ledhub.example/api/sendEmail";
                try {
                    JSONObject params = new JSONObject();
                    // The text is trimmed but not checked, so an empty field is still sent as an
                    // empty email.
                    params.put("email",edt_forgot_email.getText().toString().trim());
                    // Shown only after the parameters are built; if put throws, neither the dialog
                    // nor the request happens.
                    mProgressDialog.show();
                    XutilsNetRequest.getInstance().post(url, params, 130, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        mProgressDialog.dismiss();
        try {
            JSONObject jsonObject= new JSONObject(result);
            // Only code 130 is handled. A reply without a "code" field throws, which is caught and
            // logged below.
            switch (requestCode){
                case 130:
                    if (jsonObject.getString("code").equals("0")){
                        ToastUtil.showToast(this,getResources().getString(R.string.point_out_check_email));
                        finish();
                    }
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailed(int requestCode) {
        mProgressDialog.dismiss();
    }
}
