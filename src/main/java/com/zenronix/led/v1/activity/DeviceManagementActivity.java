/*
 * Shows the device management layout and does nothing more: no listeners, no data loading.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenronix.led.v1.R;

public class DeviceManagementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_management);

    }
}
