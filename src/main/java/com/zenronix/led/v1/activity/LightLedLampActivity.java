/*
 * Shows and controls one LED light, taken from the shared DeviceCollector list at the intent's
 * "position". It builds the brightness image, the brightness slider and, depending on typeLED, a
 * colour-temperature slider, then asks the device for the light's current state if the device is
 * online. Switch, refresh and slider actions pass ConnectionUtils checks and then call
 * MessageUtils with this activity as listener. Replies arrive through the control, search and
 * password callbacks. command_open_close_serialnumber marks which reply should close the progress
 * dialog, and isOpenClose stops slider changes from sending commands while a tracked switch
 * command is pending.
 */
package com.zenronix.led.v1.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.LocalUdpMgr;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnControlNodeListener;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchTheNodeListener;

import java.util.List;

/**
 * UDP 灯光
 */
public class LightLedLampActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, OnControlNodeListener,OnSearchTheNodeListener,OnPasswordErrorListener {

    /**
     * Range is 0 to 255, set in initView, and its progress also decides whether the switch button
     * turns the light off or on.
     */
    private SeekBar brightnessBar=null;// 开关灯
    private ImageView mIvLight;// 灯泡
    /**
     * Has 26 frames, indexed by brightness / 10, so 0..255 maps to 0..25; for example 137 gives
     * frame 13.
     */
    private int[] brightnessImages = {R.drawable.p0, R.drawable.p1, R.drawable.p2, R.drawable.p3,
            R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8, R.drawable.p9,
            R.drawable.p10, R.drawable.p11, R.drawable.p12, R.drawable.p13, R.drawable.p14,
            R.drawable.p15, R.drawable.p16, R.drawable.p17, R.drawable.p18, R.drawable.p19,
            R.drawable.p20, R.drawable.p21, R.drawable.p22, R.drawable.p23, R.drawable.p24,
            R.drawable.p25};
    /**
     * This is the element object held in DeviceCollector's mLedList, so field writes here change
     * that shared list entry.
     */
    LEDLight mLight = null;//点击的灯
    /**
     * -1 means no reply is tracked. Otherwise it holds the device bean's data_serial_number plus
     * one, taken just before a tracked send, and is compared with the serialNumber given to the
     * control callbacks.
     */
    private int command_open_close_serialnumber = -1;//开关灯 长按拖动
    /**
     * While true, onProgressChanged sends nothing. It is set in onCreate and by the switch button,
     * and cleared by a tracked brightness reply or a tracked error.
     */
    private boolean isOpenClose=false;//开灯
    private Dialog progressDialog = null;
    private SeekBar temperatureBar;// 色温

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initInfomation must run before initView because initView reads mLight's name, values and
        // typeLED.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newledlamp);
        initInfomation();
        initView();
        progressDialog = ProgressDialog.getInstance(this, R.string.requesting);
        // Stops the setProgress calls made when the search reply arrives from sending live
        // commands.
        isOpenClose=true;
        // When the device is offline, no query is sent and the dialog is not shown, so the screen
        // keeps the cached values.
        if (ConnectionUtils.getInstance()
                .showMsgForDeviceIsOnline(getApplicationContext())) {// 设备在线就刷新灯的数据
        	progressDialog.show();
        	MessageUtils.getInstance().searchOneNodeInfo(mLight, this);
        }
    }

    private void initInfomation() {
        // Falls back to index 0 when the extra is missing.
        int position = getIntent().getIntExtra("position", 0);
        List<LEDLight> lightList=DeviceCollector.getInstance().mLedList;
        mLight = lightList.get(position);
    }

    private void initView() {

        TextView tvTitle = (TextView) findViewById(R.id.tv_ledlamp);
        tvTitle.setText(mLight.name);

        TextView back = (TextView) findViewById(R.id.come_back);
        back.setOnClickListener(this);

        // 刷新
        Button refresh = (Button) findViewById(R.id.btn_refresh);
        refresh.setOnClickListener(this);

        // 开关
        Button btnSwitch = (Button) findViewById(R.id.btn_switch_light);
        btnSwitch.setOnClickListener(this);
        // 开灯 -- 关灯
        if (mLight.lightValue != 0) {
            btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
        } else {
            btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
        }

        mIvLight = (ImageView) findViewById(R.id.imageView2);
        // For example, a lightValue of 255 gives 25, the last frame.
        int number = mLight.lightValue / 10;
        mIvLight.setBackgroundResource(brightnessImages[number]);

        // 亮度
        brightnessBar = (SeekBar) findViewById(R.id.light_shine);
        brightnessBar.setMax(255);
        brightnessBar.setProgress(mLight.lightValue);
        brightnessBar.setOnSeekBarChangeListener(this);
        brightnessBar.setVisibility(View.VISIBLE);
        View colorLinarlayout=findViewById(R.id.seekbar_color);
        View lightLinearLayout = findViewById(R.id.seekbar_light);
        View lightPercentLayout = findViewById(R.id.layout_light_percent);
        
        // typeLED 2 shows the temperature slider. typeLED 1 hides that row and moves the button
        // layout down. Any other type hides both sliders and the percent row.
        if(mLight.typeLED == 2) {
        	colorLinarlayout.setVisibility(View.VISIBLE);
        	// 色温
        	temperatureBar = (SeekBar) findViewById(R.id.light_Temperature);
        	temperatureBar.setMax(218);
        	temperatureBar.setProgress(mLight.colorValue);
        	temperatureBar.setOnSeekBarChangeListener(this);
        } else if(mLight.typeLED == 1){
        	colorLinarlayout.setVisibility(View.GONE);
        	DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        	LinearLayout layoutButton = (LinearLayout) findViewById(R.id.layout_button);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	// Converts 50 dp to pixels; for example, density 2.0 gives a top margin of 100 px.
        	layoutParams.setMargins(0, (int)(50*dm.density), 0, 0);
            layoutButton.setLayoutParams(layoutParams);
        } else {
        	lightPercentLayout.setVisibility(View.GONE);
        	colorLinarlayout.setVisibility(View.GONE);
        	lightLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.come_back) {// 返回
            finish();
        } else if (v.getId() == R.id.btn_refresh) {// 刷新
            // Network, device presence and online state are checked in that order. The first
            // failing check shows its own message, and the method returns without sending.
            if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(
                    getApplicationContext())) {
                return;
            }
            if (!ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(
                    getApplicationContext())) {
                return;
            }
            if (!ConnectionUtils.getInstance().showMsgForDeviceIsOnline(
                    getApplicationContext())) {
                return;
            }
            progressDialog.show();
            MessageUtils.getInstance().searchOneNodeInfo(mLight,this);
        }
        // 开关
        else {
            if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(
                    getApplicationContext())) {
                return;
            }
            if (!ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(
                    getApplicationContext())) {
                return;
            }
            if (!ConnectionUtils.getInstance().showMsgForDeviceIsOnline(
                    getApplicationContext())) {
                return;
            }
            progressDialog.show();
            isOpenClose = true;
            // Tracks this switch command, so its reply closes the dialog and updates the button,
            // image and bar.
            command_open_close_serialnumber = DeviceCollector.getInstance().mDeviceBean.data_serial_number + 1;//用于判断它是不是开头处理一次值
            // Clears LocalUdpMgr's pending task map before queuing the new command.
            LocalUdpMgr.getInstance().mMapTask.clear();//清空弱刷任务

            // The current state is read from the slider, not from mLight.lightValue. That is
            // because an off reply leaves lightValue at the last brightness.
            if (brightnessBar.getProgress() != 0) {//关灯
                if(mLight.typeLED == 2 || mLight.typeLED == 1){
                    // Types 1 and 2 use command 1, and every other type uses command 4. Value 0
                    // turns the light off.
                    MessageUtils.getInstance().sendLEDLightOrColor(1,
                            mLight, 0, true, this);
                }
                else{
                    MessageUtils.getInstance().sendLEDLightOrColor(4,
                            mLight, 0, true, this);
                }
            } else {//开灯
                if(mLight.typeLED == 2 || mLight.typeLED == 1){
                    //亮度为0时按最大亮度开灯
                    int tmpValue = (mLight.lightValue==0?255:mLight.lightValue);
                    MessageUtils.getInstance().sendLEDLightOrColor(1,
                            mLight, tmpValue, true, this);
                }
                else{
                    // Command 4 takes 1 as its "on" value instead of a brightness level.
                    MessageUtils.getInstance().sendLEDLightOrColor(4,
                            mLight, 1, true, this);
                }
            }

        }

    }

    /**
     * These start times are used to throttle live slider sends; each is reset whenever a send goes
     * out.
     */
    private long shineStartTime;// 调亮度开始触摸的时间
    private long shineEndTime;// 调亮度结束触摸的时间

    private long temperatureEndTime;// 结束时间
    private long temperaturestartTime;// 开始触摸的时间

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	// 类型4的灯不调节亮度
    	if(mLight.typeLED == 4) {
    		return;
    	}
        if (seekBar.getId() == R.id.light_shine) {//亮度调节开始
            shineStartTime = System.currentTimeMillis();
        } else {//色温调节开始
            temperaturestartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Sends at most one command per 60 ms while dragging. For example, with a start at 1000
        // ms, a change at 1030 is skipped, and a change at 1065 is sent and resets the start to
        // 1065.
        if (!isOpenClose) {
            switch (seekBar.getId()) {
                case R.id.light_Temperature: {//色温
                    temperatureEndTime = System.currentTimeMillis();
                    if (temperatureEndTime - temperaturestartTime >= 60) {
                        temperaturestartTime = temperatureEndTime;
                        sendColorLedOrder(progress, false);
                    }
                }
                break;
                case R.id.light_shine: {//亮度
                    shineEndTime = System.currentTimeMillis();
                    if (shineEndTime - shineStartTime >= 60) {
                        shineStartTime = shineEndTime;
                        sendLightControlOrder(progress, false);
                    }
                }
                break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	// 类型4的灯不调节亮度
    	if(mLight.typeLED == 4) {
    		return;
    	}
        // Release runs the same three checks as the buttons, then sends the final value as a
        // tracked command.
        if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(
                getApplicationContext())) {
            return;
        }
        if (!ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(
                getApplicationContext())) {
            return;
        }
        if (!ConnectionUtils.getInstance().showMsgForDeviceIsOnline(
                getApplicationContext())) {
            return;
        }
        progressDialog.show();
        // The message carries the SeekBar itself, so the handler reads the bar's progress after
        // the 300 ms delay rather than the value at release.
        Message msg = mHandler.obtainMessage();
        msg.obj = seekBar;
        switch (seekBar.getId()) {
            case R.id.light_Temperature: {
                msg.what = 101;
                break;
            }
            case R.id.light_shine: {
                msg.what = 100;
            }
            break;
            default:
                break;
        }
        // An unknown bar id leaves what at 0, which the handler ignores.
        mHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * 下发设置亮度
     *
     * @param progress 亮度值
     * @param isRepeat 是否为松手后下发
     */
    private void sendLightControlOrder(int progress, boolean isRepeat) {

        // The image is updated before sending, so it follows the finger even for sends whose reply
        // is never tracked.
        int number = progress / 10;
        mIvLight.setBackgroundResource(brightnessImages[number]);

        //当progress值 0或255 时，或松手后下发时，记录序号
        if (progress == 0 || progress == 255 || isRepeat) {
            command_open_close_serialnumber =DeviceCollector.getInstance().mDeviceBean.data_serial_number + 1;
        } else {
            command_open_close_serialnumber = -1;
        }
        // Stored in the shared light, so the switch button later switches back on at this level.
        mLight.lightValue = progress;
        LocalUdpMgr.getInstance().mMapTask.clear();
        MessageUtils.getInstance().sendLEDLightOrColor(1,
                mLight, progress, isRepeat, this);

    }
    /**
     * 下发设置色温
     * @param progress 色温值
     * @param isRepeat 是否为松手后下发
     */
    private void sendColorLedOrder(int progress, boolean isRepeat) {
        // Temperature replies are tracked only for the release send; live drag sends use -1.
        if (isRepeat) {
            command_open_close_serialnumber = DeviceCollector.getInstance().mDeviceBean.data_serial_number + 1;
        } else {
            command_open_close_serialnumber = -1;
        }
        // Stored in the shared light, so it is shown again the next time this screen opens.
        mLight.colorValue = progress;
        LocalUdpMgr.getInstance().mMapTask.clear();
        MessageUtils.getInstance().sendLEDLightOrColor(2,
                mLight, progress, isRepeat, this);

    }


    @Override
    protected void onStop() {
        super.onStop();
        // 亮度条为0时记录灯为关
        if (brightnessBar.getProgress() == 0) {
            mLight.lightValue = 0;
        }
    }

    @Override
    public void onControlNodeSuccess(int type, int serialNumber, int value) {
        Button btnSwitch = (Button) findViewById(R.id.btn_switch_light);
        // Brightness replies are handled here. A tracked reply rebuilds the whole switch state,
        // while an untracked one only marks the light as on.
        if (type == 1) {//亮度
            if (command_open_close_serialnumber == serialNumber) {//开灯或关灯
                progressDialog.dismiss();
                // On an off reply, lightValue is left unchanged, so the next switch-on restores
                // the previous level.
                if (value == 0) {//value=0,灯为关
                    btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
                    mIvLight.setBackgroundResource(brightnessImages[0]);
                    brightnessBar.setProgress(0);
                } else {//灯开
                    mLight.lightValue = value;
                    btnSwitch.setBackgroundResource(R.drawable.icon_light_off);

                    // Uses the brightness echoed by the device, so the image, bar and stored value
                    // agree with the hardware.
                    int number = mLight.lightValue / 10;
                    mIvLight.setBackgroundResource(brightnessImages[number]);
                    brightnessBar.setProgress(mLight.lightValue);
                }
                isOpenClose = false;//恢复变量
            } else {//拖动
                // A drag reply for a nonzero level means the light is lit, so the button offers
                // "off".
                btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
            }
        } else {//其它类型
            // For other types, only the dialog depends on the serial match. The type 4 on/off
            // display updates for any matching reply, which it shows as full or empty brightness.
            if (command_open_close_serialnumber == serialNumber) {
                progressDialog.dismiss();
            }
            if (type == 4 && value == 0){//关灯
                mIvLight.setBackgroundResource(brightnessImages[0]);
                btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
                brightnessBar.setProgress(0);
            }
            else if (type == 4 && value == 1){//开灯
                btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
                mIvLight.setBackgroundResource(brightnessImages[25]);
                brightnessBar.setProgress(255);
            }
        }
    }

    @Override
    public void onControlNodeError(int resultError, int type, int serialNumber, int value) {
        // Errors for untracked drag sends are ignored. A tracked error closes the dialog and
        // re-enables live slider sends.
        if (command_open_close_serialnumber == serialNumber) {
            // Toasts appear only in debug mode. resultError 1 is reported as no response, and any
            // other value as a failed response.
            if (ConnectionUtils.debug) {
                if (resultError == 1) {
                    ToastUtil.showToast(getApplicationContext(),
                            "控制节点(" + (type == 1 ? "亮度" : "色温")
                                    + " value=" + value + ")，无响应");
                } else {
                    ToastUtil.showToast(
                            getApplicationContext(),
                            "控制节点亮度(" + (type == 1 ? "亮度" : "色温")
                                    + "value=" + value + ")，响应失败");
                }
            }
            progressDialog.dismiss();
            isOpenClose = false;//恢复变量
        }

    }

    @Override
    public void onSearchTheLEDSuccess(LEDLight light) {
    	
    	// 对象赋值，为了界面显示的同步
    	progressDialog.dismiss();
        // The fields are copied into the existing shared object rather than replacing mLight, so
        // the list entry stays the same instance.
        mLight.colorValue = light.colorValue;//色温
        mLight.lightValue = light.lightValue;//亮度
        mLight.isTeamFilled = light.isTeamFilled;
        mLight.teamInfo = light.teamInfo;
        Button btnSwitch = (Button) findViewById(R.id.btn_switch_light);
        if (light.typeLED == 4) {
        	// 类型4: 亮度值 0x55 为开，其它为关
            if (light.lightValue == 85) { // 开
            	mIvLight.setBackgroundResource(brightnessImages[25]); // 亮 表示开
            } else { // 关
            	mIvLight.setBackgroundResource(brightnessImages[0]); // 暗 表示关
            }
            // Type 4 has no brightness scale, so the bar is set to 0 or 255 to match the switch
            // state that onClick reads.
            if (light.lightValue == 85) { // 开
            	btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
                brightnessBar.setProgress(255);
            } else { // 关
            	btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
                brightnessBar.setProgress(0);
            }
        } else {
            // 设置亮度显示
	        int num = mLight.lightValue / 10;

	        // The result of this setProgress call is not sent back to the device while isOpenClose
	        // is still set.
	        brightnessBar.setProgress(mLight.lightValue);
	        mIvLight.setBackgroundResource(brightnessImages[num]);
	
	        // The color temperature bar exists only for typeLED 2; on other types temperatureBar stays
	        // null.
	        if (light.typeLED == 2) {
	            temperatureBar.setProgress(mLight.colorValue);//色温----有颜色灯进行显示
	        }
	
	        // Zero brightness means off, so the button offers "on"; any other level offers "off".
	        if (light.lightValue == 0){
	            btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
	        }else{
	            btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
	        }
        }

       
    }

    @Override
    public void onSearchTheLEDError(int resultError) {
        // Closes the dialog for every search error, so the screen stays usable with the cached
        // values.
        progressDialog.dismiss();
        if (ConnectionUtils.debug) {
            if (resultError == 1) {
                ToastUtil.showToast(getApplicationContext(), "查询该节点信息，无响应");
            } else {
                ToastUtil.showToast(getApplicationContext(), "查询节点信息，响应失败");
            }
        }
    }


    /**
     * Created without a Looper argument, it runs on the thread that builds the activity, so it can
     * touch the views. It carries the delayed release sends.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    // Sends the release value as a tracked command, so its reply closes the dialog
                    // opened in onStopTrackingTouch.
                    sendLightControlOrder(((SeekBar) msg.obj).getProgress(), true);
                }
                break;
                case 101: {
                    sendColorLedOrder(((SeekBar) msg.obj).getProgress(), true);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 密码错误
     */
    @Override
    public void onPasswordError()
    {
        // Called by MessageUtils when the device rejects the password. It closes any open dialog
        // and shows the failure message.
        progressDialog.dismiss();
        ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
