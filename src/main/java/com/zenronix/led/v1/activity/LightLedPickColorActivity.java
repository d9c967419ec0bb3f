/*
 * Controls either one LED light or one light group, chosen by the "type" and "position" extras,
 * through a color picker, a brightness bar (0–255) and a color-temperature bar (0–218). While a
 * finger moves, color and bar changes are sent at most once per 60 ms as non-repeat commands. On
 * bar release, one repeat command is sent 300 ms later. Replies arrive through the listener
 * callbacks and are matched against command_open_close_serialnumber. That field is set for
 * commands whose reply is awaited and is -1 for live drag updates. isOpenClose blocks bar-driven
 * sends while a switch or the first query is outstanding.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ColorPickView;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.LocalUdpMgr;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnControlNodeListener;
import com.renrirel.service.OnControlTeamNodeListener;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchTheNodeListener;
import com.renrirel.service.OnSettingUTCTimeListener;
import com.renrirel.util.LogUtil;

import java.util.List;

/**
 * 选择颜色
 */
public class LightLedPickColorActivity extends BaseActivity implements View.OnClickListener,
							SeekBar.OnSeekBarChangeListener,OnControlNodeListener,OnControlTeamNodeListener,
							OnSearchTheNodeListener,OnPasswordErrorListener,OnSettingUTCTimeListener{

	private TextView btnBack = null ;
	private Button btnRefresh = null ;
	private ColorPickView colorPick = null ;
	private View colorView = null ;
	private LEDLight mLight = null ;
	private TeamBean mTeam = null ;
	/**
	 * 1 selects the single light (mLight from mLedList); any other value selects the group
	 * (mTeam from mTeamList).
	 */
	private int mType = 1 ;
	private Dialog progressDialog = null ;
	
	/**
	 * Timestamps in milliseconds for the 60 ms throttle; shineStartTime is shared by the
	 * brightness bar and the color picker's live updates.
	 */
	private long shineEndTime ;
	private long shineStartTime ;
	private long temperatureEndTime ;
	private long temperaturestartTime ;
	/**
	 * Serial number a reply must carry to be treated as the answer to the last awaited command; -1
	 * means none is awaited, so no reply matches.
	 */
	private int command_open_close_serialnumber = -1 ;
	/**
	 * While true, onProgressChanged sends nothing. It is set true in onCreate and on a switch
	 * press, and is cleared only by a matching brightness success or a matching control error.
	 */
	private boolean isOpenClose = false ;
	private SeekBar brightnessBar = null ;
	private SeekBar temperatureBar = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_led_pick_color_layout);
		initInfomation();
		initView();
		setOnClick();
		progressDialog = ProgressDialog.getInstance(this, R.string.requesting);
		isOpenClose = true ;
		
		// Only a single light is queried for its current state; a group keeps the values stored in
		// its TeamBean.
		if(mType == 1){
			if( ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
				progressDialog.show();
				MessageUtils.getInstance().searchOneNodeInfo(mLight, this);
			}
		}
		// Sent on every open, for lights and groups alike; the outcome is only logged in
		// onSettingUTCTime.
		MessageUtils.getInstance().sendDeviceUTCTime(this);
	}
	
	private void initInfomation(){
		// position indexes the shared DeviceCollector list, so mLight or mTeam is the list's own
		// object and changes made here are visible to other screens.
		int position = getIntent().getIntExtra("position", 0);
		mType = getIntent().getIntExtra("type", 1);
		if(mType == 1){
			List<LEDLight> lightList = DeviceCollector.getInstance().mLedList;
			mLight =  lightList.get(position);
		}else{
			List<TeamBean> teamList = DeviceCollector.getInstance().mTeamList;
			mTeam = teamList.get(position);
		}
	}
	
	private void initView(){
		TextView tvTitle = (TextView)findViewById(R.id.tv_ledlamp);
		btnBack = (TextView) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		colorView = findViewById(R.id.view_color);
		colorPick = (ColorPickView) findViewById(R.id.view_color_picker);
		Button btnSwitch = (Button)findViewById(R.id.btn_switch_light);
		btnSwitch.setOnClickListener(this);
		colorView.setVisibility(View.GONE);
		
		brightnessBar = (SeekBar)findViewById(R.id.seekbar_light_shine);//亮度
		brightnessBar.setMax(255);
		if(mType == 1){
			brightnessBar.setProgress(mLight.lightValue);
		}else{
			brightnessBar.setProgress(mTeam.lightValue);
		}
		brightnessBar.setOnSeekBarChangeListener(this);
		
		
		temperatureBar = (SeekBar) findViewById(R.id.seekbar_light_temperature);//色温
		temperatureBar.setMax(218);
		if(mType == 1){
			temperatureBar.setProgress(mLight.colorValue);
		}else{
			temperatureBar.setProgress(mTeam.colorValue);
		}
		temperatureBar.setOnSeekBarChangeListener(this);
		
		if(mType == 1){
			tvTitle.setText(mLight.name);
			// The icon shows the action a press will take: a lit light (nonzero brightness) shows
			// the off icon.
			if(mLight.lightValue != 0){
				btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
			}else{
				btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
			}
		}else{
			tvTitle.setText(mTeam.teamName);
			btnRefresh.setVisibility(View.GONE);
			// The group alarm settings button is shown only for devices of command_device_type1.
			if(DeviceCollector.getInstance().mDeviceBean.device_type == MessageUtils.command_device_type1){
				Button btnSetting = (Button)findViewById(R.id.btn_setting);
				btnSetting.setVisibility(View.VISIBLE);
				btnSetting.setOnClickListener(this);
			}
		}
		
	}
	
	private void setOnClick(){
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		colorPick.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChangeOver(int color) {
				LocalUdpMgr.getInstance().mMapTask.clear();
				if(mType == 1){
					// Command kind 3 carries the picked color. The value at the end of a pick is
					// sent with the repeat flag true; live values use false.
					MessageUtils.getInstance().sendLEDLightOrColor(3,mLight,color,true,LightLedPickColorActivity.this);
				}else{
					MessageUtils.getInstance().sendTeamLightOrColor(3,mTeam,color,true,LightLedPickColorActivity.this);
				}
				colorView.setBackgroundColor(color);
			}
			
			@Override
			public void onColorChange(int color) {
				// Example: after a send at t=1000 ms, a change at 1040 ms is dropped, and a change
				// at 1060 ms is sent and becomes the new start.
				shineEndTime = System.currentTimeMillis() ;
				if (shineEndTime - shineStartTime >= 60L) {
					shineStartTime = shineEndTime;
					LocalUdpMgr.getInstance().mMapTask.clear();
					if(mType == 1){
						MessageUtils.getInstance().sendLEDLightOrColor(3,mLight,color,false,LightLedPickColorActivity.this);
					}else{
						MessageUtils.getInstance().sendTeamLightOrColor(3,mTeam,color,false,LightLedPickColorActivity.this);
					}
					colorView.setBackgroundColor(color);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
		break;
		case R.id.btn_refresh:
			if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext()) && 
					ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())&&
						ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
				progressDialog.show();
				MessageUtils.getInstance().searchOneNodeInfo(mLight, this);
			}
		break;
		case R.id.btn_setting:
			Intent intent = new Intent(this, GroupAlarmListActivity.class);
			intent.putExtra("order_number", mTeam.orderNumber);
			startActivity(intent);
		break;
		case R.id.btn_switch_light:
			if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext()) && 
					ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())&& 
						ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
				progressDialog.show();
				isOpenClose = true ;
				// The awaited reply must carry the device's data_serial_number + 1; replies with
				// other numbers are not matched to this press.
				command_open_close_serialnumber = DeviceCollector.getInstance().mDeviceBean.data_serial_number + 1 ;
				LocalUdpMgr.getInstance().mMapTask.clear();
				// A nonzero bar turns the light off by sending brightness 0. A zero bar turns it
				// on with the stored brightness, or with 255 when the stored value is also 0.
				if(brightnessBar.getProgress() != 0){
					if(mType == 1){
						MessageUtils.getInstance().sendLEDLightOrColor(1, mLight, 0, true, this);
					}else{
						MessageUtils.getInstance().sendTeamLightOrColor(1, mTeam, 0, true, this);
					}
				}else{
					if(mType == 1){
						int lightValue = mLight.lightValue ;
						if(lightValue == 0){
							lightValue = 255 ;
						}
						MessageUtils.getInstance().sendLEDLightOrColor(1, mLight, lightValue, true, this);
					}else{
						int lightValue = mTeam.lightValue ;
						if(lightValue == 0){
							lightValue = 255 ;
						}
						MessageUtils.getInstance().sendTeamLightOrColor(1, mTeam, lightValue, true, this);
					}
				}
			}
		break;
		}
	}

	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stamping the start on touch means that changes arriving within 60 ms of the touch are
		// not sent.
		if(seekBar.getId() == R.id.seekbar_light_shine){
			shineStartTime = System.currentTimeMillis(); 
		}else{
			temperaturestartTime = System.currentTimeMillis() ; 
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(!isOpenClose){
			switch(seekBar.getId()){
			case R.id.seekbar_light_temperature:
				temperatureEndTime = System.currentTimeMillis();
				if (temperatureEndTime - temperaturestartTime >= 60L) {
					temperaturestartTime = temperatureEndTime ; 
					sendColorLedOrder(progress,false);
				}
			break;
			case R.id.seekbar_light_shine:
				shineEndTime = System.currentTimeMillis();
				if (shineEndTime - shineStartTime >= 60L) {
					shineStartTime = shineEndTime;
					sendLightControlOrder(progress,false);
				}		
			break;
			}

		}
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The three checks run in order, and each one shows its own message when it fails. The
		// delayed message carries the bar itself, so the handler sends the bar's progress 300 ms
		// after release, not the value at release time.
		if(ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext()) && 
				ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())&&
					ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())){
			progressDialog.show();
			Message msg = mHandler.obtainMessage();
			msg.obj = seekBar;
			switch(seekBar.getId()){
			case R.id.seekbar_light_temperature:
				// 101 routes to the temperature command and 100 to the brightness command in
				// mHandler.
				msg.what = 101 ;
			break;
			case R.id.seekbar_light_shine:
				msg.what = 100 ;
			break;
			}
			mHandler.sendMessageDelayed(msg, 300);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 101:
				SeekBar seekbarTemperature = (SeekBar)msg.obj ;
				int progress = seekbarTemperature.getProgress() ;
				sendColorLedOrder(progress,true);
			break;
			case 100:
				SeekBar seekbarLight = (SeekBar)msg.obj ;
				progress = seekbarLight.getProgress() ;
				sendLightControlOrder(progress,true);
			break;
			}
		};
	};
	
	private void sendLightControlOrder(int progress,boolean isRepeat){
		// A reply is awaited only for repeat sends and for the extremes 0 and 255. For example, a
		// live drag through 128 sets -1, while a live drag that reaches 255 awaits
		// data_serial_number + 1.
		if(progress != 0 && progress != 255 && !isRepeat){
			command_open_close_serialnumber = -1 ;
		}else{
			command_open_close_serialnumber = DeviceCollector.getInstance().mDeviceBean.data_serial_number + 1 ;
		}
		LocalUdpMgr.getInstance().mMapTask.clear();
		if(mType == 1){
			// The model is updated before sending, so a later switch press or reopen starts from
			// this value.
			mLight.lightValue = progress ;
			MessageUtils.getInstance().sendLEDLightOrColor(1, mLight, progress, isRepeat, this);
		}else{
			mTeam.lightValue = progress ;
			MessageUtils.getInstance().sendTeamLightOrColor(1, mTeam, progress, isRepeat, this);
		}
	}
	
	private void sendColorLedOrder(int progress,boolean isRepeat){
		if(isRepeat){
			// Only the repeat send after release awaits a reply; live temperature updates never
			// match one.
			command_open_close_serialnumber = DeviceCollector.getInstance().mDeviceBean.data_serial_number + 1 ;
		}else{
			command_open_close_serialnumber = -1 ;
		}
		LocalUdpMgr.getInstance().mMapTask.clear();
		if(mType == 1){
			mLight.colorValue = progress ;
			MessageUtils.getInstance().sendLEDLightOrColor(2, mLight, progress, isRepeat, this);
		}else{
			mTeam.colorValue = progress ;
			MessageUtils.getInstance().sendTeamLightOrColor(2, mTeam, progress, isRepeat, this);
		}
	}
	
	@Override
	public void onControlNodeSuccess(int type,int serialNumber, int value) {
		Button btnSwitch = (Button)findViewById(R.id.btn_switch_light);
		// For a matching brightness reply, the switch icon and bar follow the reply value: 0 shows
		// the on icon and an empty bar. A non-matching brightness reply only sets the off icon.
		if(type == 1){
			if(command_open_close_serialnumber == serialNumber){
				progressDialog.dismiss();
				if(value == 0){
					btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
					brightnessBar.setProgress(0);
				}else{
					mLight.lightValue = value ;
					btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
					brightnessBar.setProgress(mLight.lightValue);
				}
				// This is cleared after setProgress, so the programmatic bar change above is
				// ignored by onProgressChanged instead of being sent back to the light.
				isOpenClose = false ;
			}else{
				btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
			}
		}else{
			if(command_open_close_serialnumber == serialNumber){
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onControlNodeError(int resultError, int type,int serialNumber, int value) {
		// Errors for other serial numbers are ignored. A matching error ends the wait, and the
		// debug-only toast distinguishes no response (1) from a failed response.
		if(command_open_close_serialnumber == serialNumber){
			if(ConnectionUtils.debug==true){
				if(resultError == 1){
					ToastUtil.showToast(getApplicationContext(), "控制节点(" +( (type == 1)?"亮度":"色温") +" value="+value + ")，无响应");
				}else{
					ToastUtil.showToast(getApplicationContext(), "控制节点亮度("+(type == 1?"亮度":"色温") +"value="+value + ")，响应失败");
				}
			}
			progressDialog.dismiss();
			isOpenClose = false ;
		}
	}

	@Override
	public void onControlLEDTeamSuccess(int type, int serialNumber, int value) {
		Button btnSwitch = (Button)findViewById(R.id.btn_switch_light);
		// Group counterpart of onControlNodeSuccess, with the same matching and icon rules applied
		// to mTeam.
		if(type == 1){
			if(command_open_close_serialnumber == serialNumber){
				progressDialog.dismiss();
				if(value == 0){
					btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
					brightnessBar.setProgress(0);
				}else{
					mTeam.lightValue = value ;
					btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
					brightnessBar.setProgress(value);
				}
				isOpenClose = false ;
			}else{
				btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
			}
		}else{
			if(command_open_close_serialnumber == serialNumber){
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onControlLEDTeamError(int resultError, int type, int serialNumber, int value) {
		// Group counterpart of onControlNodeError.
		if(command_open_close_serialnumber == serialNumber){
			if(ConnectionUtils.debug==true){
				if(resultError == 1){
					ToastUtil.showToast(getApplicationContext(), "控制组节点(" +( (type == 1)?"亮度":"色温") +" value="+value + ")，无响应");
				}else{
					ToastUtil.showToast(getApplicationContext(), "控制组节点(" +( (type == 1)?"亮度":"色温") +"value="+value + ")，响应失败");
				}
			}
			progressDialog.dismiss();
			isOpenClose = false ;
		}
	}

	@Override
	public void onSearchTheLEDSuccess(LEDLight light) {
		progressDialog.dismiss();
		// The reply's values are copied into the shared mLight instead of replacing it, so the
		// list entry stays the same object. Only the brightness bar is refreshed here.
		mLight.colorValue = light.colorValue ;
		mLight.lightValue = light.lightValue ;
		mLight.isTeamFilled = light.isTeamFilled ;
		mLight.teamInfo = light.teamInfo ;
		brightnessBar.setProgress(mLight.lightValue);
		Button btnSwitch = (Button)findViewById(R.id.btn_switch_light);
		if(light.lightValue == 0){
			btnSwitch.setBackgroundResource(R.drawable.icon_light_on);
		}else{
			btnSwitch.setBackgroundResource(R.drawable.icon_light_off);
		}
	}

	@Override
	public void onSearchTheLEDError(int resultError) {
		progressDialog.dismiss();
		if(ConnectionUtils.debug==true){
			if(resultError == 1){
				ToastUtil.showToast(getApplicationContext(), "查询该节点信息，无响应");
			}else{
				ToastUtil.showToast(getApplicationContext(), "查询节点信息，响应失败");
			}
		}
	}

	@Override
	public void onPasswordError() {
		progressDialog.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared group entry's brightness is reset to 0 when the screen closes; a single light
		// keeps its values.
		if(mTeam != null){
			mTeam.lightValue = 0 ;
		}
	}

	@Override
	public void onSettingUTCTime(int result) {
		// Only result 0 is logged; other results produce no output.
		if(result ==0){
			LogUtil.d("mylog", "UTC时间设置成功啦-----");
		}
	}
}
