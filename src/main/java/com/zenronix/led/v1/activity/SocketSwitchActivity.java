/*
 * Switches one socket on or off; the socket is picked by the "position" index into
 * DeviceCollector's shared socket list. Each button runs the same three ConnectionUtils checks,
 * shows a progress dialog and calls sendSocketOpenOrClose with 1 for open or 0 for close. The
 * control callbacks close the dialog: at once on error, with a failure toast, and on success
 * either at once or, when the device bean's is_sendUDP flag is set, 500 ms later through mHandler.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.SocketBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnControlNodeListener;

public class SocketSwitchActivity extends Activity implements View.OnClickListener, OnControlNodeListener {

    /**
     * Message code that mHandler turns into dismissing the progress dialog.
     */
    private final static int HANDLER_SWITCH_LIGHT = 1;
    private ProgressDialog progressDialog = null;

    private SocketBean mSocketBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socket_switch_layout);
        initView();
    }

    private void initView() {
        int position = this.getIntent().getIntExtra("position", 0);
        // The socket is read by index when the screen opens; SocketListActivity passes the list
        // position already shifted past its header row.
        mSocketBean = DeviceCollector.getInstance().mSocketList.get(position);
        progressDialog = ProgressDialog.getInstance(this, R.string.requesting);
        
        TextView tvTitle = (TextView) findViewById(R.id.led_team_switch_all_tv_title);
        tvTitle.setText(mSocketBean.name);

        TextView tvBack = (TextView) findViewById(R.id.led_team_switch_all_tv_back);
        tvBack.setOnClickListener(this);

        Button btnOpen = (Button) findViewById(R.id.group_btn_open);
        Button btnClose = (Button) findViewById(R.id.group_btn_close);

        btnOpen.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.led_team_switch_all_tv_back:
                finish();
                break;

            case R.id.group_btn_close:
                // The checks short-circuit, so if any of them fails no dialog is shown and nothing
                // is sent.
                if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext()) && ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())
                        && ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
                    progressDialog.show();
                    MessageUtils.getInstance().sendSocketOpenOrClose(mSocketBean, 0, true, this);
                }
                break;

            case R.id.group_btn_open:
                if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext()) && ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())
                        && ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
                    progressDialog.show();
                    MessageUtils.getInstance().sendSocketOpenOrClose(mSocketBean, 1, true, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onControlNodeSuccess(int type, int serialNumber, int value) {
        // Reads the UDP flag on the shared device bean: when it is set, dismissal waits 500 ms,
        // and otherwise it happens at once.
        if (DeviceCollector.getInstance().mDeviceBean.is_sendUDP) {
            mHandler.sendEmptyMessageDelayed(HANDLER_SWITCH_LIGHT, 500);
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onControlNodeError(int resultError, int type, int serialNumber, int value) {
        progressDialog.dismiss();
        ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than HANDLER_SWITCH_LIGHT are ignored.
            switch (msg.what) {
                case HANDLER_SWITCH_LIGHT:
                    progressDialog.dismiss();
                    break;

                default:
                    break;
            }

        }
    };
}
