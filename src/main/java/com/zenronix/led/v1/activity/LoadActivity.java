/*
 * Splash screen shown at start. Once READ_PHONE_STATE is granted, it loads the main device, starts
 * P2PManagerService and polls MainApplication.isBindComplete through its handler. When binding is
 * complete, it opens MainActivity and finishes. A denied request is asked again, unless the user
 * chose not to be asked again, in which case the activity closes.
 */
package com.zenronix.led.v1.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.service.P2PManagerService;
import com.zenronix.led.v1.utils.ConnectionUtils;

/*************
 * for load
 *
 */
public class LoadActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
	
	private Context context = null;
	
	/**
	 * Message code for polling until the service is bound.
	 */
	private final int MSG_BIND_SERVICE = 1;
	private final int REQUEST_READ_PHONE_STATE = 100;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.load_activity_layout);
        context = this;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if(permissionCheck!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        }
        else{
            // Runs when the permission is already granted; otherwise
            // onRequestPermissionsResult does the same once it is granted.
            ConnectionUtils.getInstance().getMainDevice();
            //startService
            Intent intent = new Intent(this, P2PManagerService.class);
            startService(intent);
            // First poll after 500 ms; later polls come from the handler.
            handler.sendEmptyMessageDelayed(MSG_BIND_SERVICE, 500);
        }

	}
	
	/**
	 * 通过Handler与服务取得连接
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_BIND_SERVICE){
				// Polls once a second with no limit until the bind flag is set.
				if(MainApplication.isBindComplete){
					initLoad();
				}
				else{
					handler.sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);
				}
			}
		};
	};
	
	/**
	 * 初始化主程序
	 */
	private void initLoad(){
		
		ConnectionUtils.getInstance().showMsgForHaveNetwork(context, 1);
		startActivity(new Intent(LoadActivity.this, MainActivity.class));
		// Finishing removes the splash screen, so going back from MainActivity does not return to
		// it.
		finish();
	}
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                // An empty result, as from an interrupted request, fails both length checks and is
                // asked again.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ConnectionUtils.getInstance().getMainDevice();
                    startService(new Intent(this, P2PManagerService.class));
                    // After a grant, the first poll runs at once rather than after 500 ms.
                    handler.sendEmptyMessage(MSG_BIND_SERVICE);
                }
                else if (grantResults.length == 1
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                {
                    // Denied with "don't ask again": a new request is denied at once, so stop asking.
                    finish();
                }
                else
                {
                    //重新申请权限
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE},
                                 REQUEST_READ_PHONE_STATE);
                }

                break;
            }
        }
    }

}
