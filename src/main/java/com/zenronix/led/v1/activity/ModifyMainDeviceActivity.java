/*
 * Lets the user rename one device and change its password. A name change is applied straight away:
 * it is copied onto the matching entry of DeviceCollector's mDeviceList and saved through
 * DeviceDao. A password change is asynchronous: onClick sends it through
 * MessageUtils.sendUpdatePwd with this activity as the listener, and onUpdatePwdCompelete or
 * onPasswordError later either commits the new password to the field, the in-memory list and
 * DeviceDao, or puts back the value saved in mOldPassword.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.DeviceBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnUpdatePwdListener;

public class ModifyMainDeviceActivity extends Activity implements View.OnClickListener,
        OnUpdatePwdListener, OnPasswordErrorListener {

    private EditText mEtName = null; // 设备名字
    private EditText mEtOriginalPwd = null;
    private EditText mEtNewPwd1 = null;
    private EditText mEtNewPwd2 = null;

    /**
     * Taken from DeviceCollector by uuid rather than from the intent, and changed in place by both
     * the rename and the password flows.
     */
    private DeviceBean mDeviceBean = null;

    private ProgressDialog mDialog = null;

    /**
     * The bean's password from before the current change request, so either failure callback can
     * restore it.
     */
    private String mOldPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_main_device_layout);
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mDialog = ProgressDialog.getInstance(this, R.string.requesting);
        TextView tvBack = (TextView) findViewById(R.id.comeback);
        tvBack.setOnClickListener(this);

        Button btnSaveName = (Button) findViewById(R.id.btn_modify_name);
        btnSaveName.setOnClickListener(this);

        Button btnSavePwd = (Button) findViewById(R.id.btn_modify_pwd);
        btnSavePwd.setOnClickListener(this);

        mEtName = (EditText) findViewById(R.id.et_device_name);
        mEtOriginalPwd = (EditText) findViewById(R.id.et_original_pwd);
        mEtNewPwd1 = (EditText) findViewById(R.id.et_new_pwd1);
        mEtNewPwd2 = (EditText) findViewById(R.id.et_new_pwd2);

        // The intent's bean only provides the uuid; the line after it replaces the bean with the
        // collector's record, so the fields show the current name and password rather than the
        // passed copy.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device");
        mDeviceBean = DeviceCollector.getInstance().getDeviceForUUID(mDeviceBean.uuid);

        /**
         * 设置设备名字和旧的密码
         */
        if (mDeviceBean != null) {
            mEtName.setText(mDeviceBean.device_name);
            mEtOriginalPwd.setText(mDeviceBean.pwd);
        } else {
            finish(); // the app no longer holds this device: nothing to edit
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comeback:
            finish(); // 返回
            break;

        case R.id.btn_modify_name: // 修改设备名字
            // Names that are empty or only whitespace are rejected, and the saved name is trimmed,
            // so "  Lamp " is stored as "Lamp".
            if (mEtName.getText().toString().trim().length() == 0) {
                ToastUtil.showToast(getApplicationContext(), R.string.please_input_name);
            } else {
                mDeviceBean.device_name = mEtName.getText().toString().trim();
                /**
                 * 查找当前的已经连接设备队列，如果存在，则进行同步更新
                 */
                for (DeviceBean device : DeviceCollector.getInstance().mDeviceList) {
                    if (device.equals(mDeviceBean)) {
                        device.device_name = mDeviceBean.device_name;
                        break;
                    }
                }
                DeviceDao.getInstance().updataDeviceInfo(mDeviceBean);// 更新设备名字
                ToastUtil.showToast(getApplicationContext(), R.string.name_save_success);
            }
            break;

        case R.id.btn_modify_pwd:
            String pwd_original = mEtOriginalPwd.getText().toString().trim();
            String pwd_new1 = mEtNewPwd1.getText().toString().trim();
            String pwd_new2 = mEtNewPwd2.getText().toString().trim();

            // Checks run in this order and only the first failure shows a toast; for example, new
            // passwords "abc123" and "abc124" pass the empty checks but stop at the mismatch
            // before any request is sent.
            if (pwd_original.length() == 0) {
                ToastUtil.showToast(this, R.string.pwd_original_input, 0);
            } else if (pwd_new1.length() == 0) {
                ToastUtil.showToast(this, R.string.pwd_new1_input, 0);
            } else if (pwd_new2.length() == 0) {
                ToastUtil.showToast(this, R.string.pwd_new2_input, 0);
            } else if (!pwd_new1.equals(pwd_new2)) {
                ToastUtil.showToast(this, R.string.pwd_twice_is_not_same, 0);
            } else {
                // The dialog stays up until one of the callbacks closes it. The bean's pwd is set
                // to the typed original password before sending, and the earlier value is kept so
                // it can be rolled back.
                mDialog.show();
                mOldPassword = mDeviceBean.pwd;
                mDeviceBean.pwd = mEtOriginalPwd.getText().toString().trim();
                MessageUtils.getInstance().sendUpdatePwd(mDeviceBean, pwd_original, pwd_new1, this);
            }
            break;

        default:
            break;
        }
    }

    /**
     * 接收修改密码的结果
     *
     * @param result:修改密码是否完成
     */
    @Override
    public void onUpdatePwdCompelete(int result) {
        mDialog.cancel();
        // Only result 0 commits the change; any other value restores the saved password.
        if (result == 0) {
            // The new password is read again from the field when the callback runs, not taken from
            // the value that was sent.
            mDeviceBean.pwd = mEtNewPwd1.getText().toString().trim();
            mEtOriginalPwd.setText(mDeviceBean.pwd);
            /**
             * 查找当前的已经连接设备队列，如果存在，则进行同步更新
             */
            for (DeviceBean device : DeviceCollector.getInstance().mDeviceList) {
                if (device.equals(mDeviceBean)) {
                    device.pwd = mDeviceBean.pwd;
                    break;
                }
            }

            DeviceDao.getInstance().updataDeviceInfo(mDeviceBean);
            // After success the original field holds the new password and both new-password fields
            // are emptied, ready for another change.
            mEtNewPwd1.setText("");
            mEtNewPwd2.setText("");
            ToastUtil.showToast(getApplicationContext(), R.string.pwd_update_success);
        } else {
            mDeviceBean.pwd = mOldPassword;
            ToastUtil.showToast(getApplicationContext(), R.string.pwd_update_failed);
        }
    }

    @Override
    public void onPasswordError() {
        mDialog.dismiss();
        mDeviceBean.pwd = mOldPassword;
        ToastUtil.showToast(getApplicationContext(), R.string.pwd_update_failed);
    }
}
