/*
 * Renames one socket from DeviceCollector's shared socket list, picked by the "position" extra.
 * Confirming sends the trimmed name with the socket's mac through MessageUtils. Only when
 * onSettingNodeNameSuccess fires is the name written to the bean and SocketDao and RESULT_OK
 * returned, which makes SocketListActivity redraw its rows.
 */
package com.zenronix.led.v1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ToastUtil;
import com.renrirel.bean.SocketBean;
import com.renrirel.db.SocketDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnSettingNodeNameListener;

public class SocketSettingActivity extends BaseActivity implements View.OnClickListener, OnSettingNodeNameListener {

    private EditText mEtSocketName = null;
    private Button mBtnConfirm = null;
    private SocketBean mSocketBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socket_setting_layout);
        initInfomation();
        initView();
    }

    private void initInfomation() {
        // A missing extra falls back to index 0, and the index must be valid for the shared list
        // when this screen opens.
        int position = this.getIntent().getIntExtra("position", 0);
        mSocketBean = DeviceCollector.getInstance().mSocketList.get(position);
    }

    private void initView() {
        TextView tvBack = (TextView) findViewById(R.id.socket_setting_back);
        tvBack.setOnClickListener(this);

        mEtSocketName = (EditText) findViewById(R.id.socket_setting_et_name);
        // A null name fills the field with the generic new-device label, so confirming without
        // editing sends that label text as the name.
        if (mSocketBean.name != null) {
            mEtSocketName.setText(mSocketBean.name);
        } else {
            mEtSocketName.setText(R.string.socket_new_device);
        }
        mBtnConfirm = (Button) findViewById(R.id.socket_setting_btn_confirm);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.socket_setting_back:
                finish();
                break;
            case R.id.socket_setting_btn_confirm:
                confirmModify();
                break;
            default:
                break;
        }
    }

    private void confirmModify() {
        String name = mEtSocketName.getText().toString().trim();
        // Input made only of whitespace trims to empty and is rejected with a prompt, and no
        // request is sent.
        if (name.length() != 0) {
            MessageUtils.getInstance().sendSettingNodeName(name, mSocketBean.mac, this);
        } else {
            ToastUtil.showToast(this.getApplicationContext(), R.string.please_input_name);
            mEtSocketName.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSettingNodeNameSuccess() {
        // The name is read again from the field when the reply arrives, rather than kept from the
        // request.
        String name = mEtSocketName.getText().toString().trim();
        mSocketBean.name = name;
        SocketDao.getInstance().updateSocketInfo(mSocketBean);
        // SocketListActivity redraws its list only for RESULT_OK under its update request code.
        setResult(RESULT_OK, null);
        finish();
    }

    @Override
    public void onSettingNodeNameError(int resultError) {
    }
}
