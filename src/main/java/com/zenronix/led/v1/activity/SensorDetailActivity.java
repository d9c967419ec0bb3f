/*
 * Screen for viewing and editing one PIR sensor's settings. initView fills the control-target
 * spinner with a placeholder, then every LED, then every team, and getData then asks the device
 * for the sensor and the team list. Replies arrive through the listener callbacks, which store the
 * sensor in mPirSensor and redraw the form through updateUI. Radio groups and spinners write
 * straight into mPirSensor, but their handlers return at once while it is null. Save copies the
 * text fields in and sends the setting; a successful reply hands the sensor back to the caller as
 * the result and closes the screen.
 */
package com.zenronix.led.v1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.PIRSensorBean;
import com.renrirel.bean.SensorBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchTeamListListener;
import com.renrirel.service.OnSearchTheSensorListener;
import com.renrirel.service.OnSettingSensorListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 传感器设置界面
 *
 */
public class SensorDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnSearchTheSensorListener, AdapterView.OnItemSelectedListener, OnSettingSensorListener, OnPasswordErrorListener, OnSearchTeamListListener{
	/**返回事件*/
	private TextView mTvBack = null;
	/**保存数据*/
	private TextView mTvSave = null;
	/**传感器名称*/
	private EditText mEtName = null;
	/**推送内容*/
	private EditText mEtPushContent = null;
	/**控制后灯的亮度值*/
	private EditText mEtLightValue = null;
	/**是否关注事件*/
	private RadioGroup mRadioGroupAttention = null;
	/**是否推送事件*/
	private RadioGroup mRadioGroupPush = null;
	/**是否控制灯*/
	private RadioGroup mRadioGroupControl = null;
	/**控制的类型*/
	private Spinner mSpinnerControlType = null;
	/**下拉列表中的数据*/
	private ArrayList<String> mListControlType = new ArrayList<String>();
	/**下拉列表的适配器*/
	private ArrayAdapter<String> mAdapterControlType = null;
	/**灯亮时间间隔 分*/
	private Spinner mSpinnerIntervalMinute = null;
	/**灯亮时间间隔 秒*/
	private Spinner mSpinnerIntervalSecond = null;
	/**灯亮持续时间 分*/
	private Spinner mSpinnerDurationMinute = null;
	/**灯亮持续时间 秒*/
	private Spinner mSpinnerDurationSecond = null;

	/**
	 * Bounds for the light-value field. The watcher replaces anything above MAX_MARK with
	 * MAX_MARK, and a value of -1 in either bound turns the checks off.
	 */
	private int MIN_MARK = 0x00;
	private int MAX_MARK = 0xFF;
	/** 进度对话框 */
	private ProgressDialog mProgressDialog = null;

	/**传感器的实体*/
	private PIRSensorBean mPirSensor = null;
	/**灯列表中灯的数量*/
	private int mCountLED = 0;
	/**是否显示密码错误提示*/
	private boolean isShowPwdErrorToast= false;

	/** 重写的 onCreate() */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_detail_layout);
		// The keyboard starts hidden even though the screen opens with text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run first, because getData writes the passed name into mEtName and starts
		// requests whose callbacks use the views and the adapter.
		initView();
		getData();
	}

	/**查询传感器的信息*/
	private void getData(){
		// The dialog is created before the null check, so the callbacks always have a dialog to
		// dismiss.
		mProgressDialog = ProgressDialog.getInstance(this, R.string.requesting);
		SensorBean sensor = (SensorBean) getIntent().getSerializableExtra("sensor");
		// Without a sensor extra nothing is requested, mPirSensor stays null and Save does
		// nothing.
		if (sensor  != null) {
			mEtName.setText(sensor.name);
			mProgressDialog.show();
			// Either reply may come first. The team reply calls updateUI, which returns early
			// until the sensor reply has set mPirSensor, so both orders end with a filled form.
			MessageUtils.getInstance().sendSearchTheSensor(sensor, this);
			MessageUtils.getInstance().sendSearchTeamList(this);
			// Arms onPasswordError, so a password failure on these requests shows its toast once.
			isShowPwdErrorToast = true;
		}
	}

	/** 初始化视图*/
	private void initView() {
		// Taken once here. onItemSelected, updateUI and onSearchTeamListSuccess use it as the
		// offset where team entries begin in the spinner list.
		mCountLED = DeviceCollector.getInstance().mLedList.size();
		mTvBack = (TextView) findViewById(R.id.comeback);
		mTvBack.setOnClickListener(this);

		mTvSave = (TextView) findViewById(R.id.tv_save);
		mTvSave.setOnClickListener(this);

		mEtName = (EditText) findViewById(R.id.sensor_name);
		mEtPushContent = (EditText) findViewById(R.id.sensor_push_content);
		mEtLightValue = (EditText) findViewById(R.id.sensor_control_light_value);

		mRadioGroupAttention = (RadioGroup) findViewById(R.id.sensor_is_attention);
		mRadioGroupAttention.setOnCheckedChangeListener(this);
		// These default checks call onCheckedChanged, which ignores them because mPirSensor is
		// still null.
		mRadioGroupAttention.check(R.id.sensor_attention_event_no);

		mRadioGroupPush = (RadioGroup) findViewById(R.id.sensor_is_push);
		mRadioGroupPush.setOnCheckedChangeListener(this);
		mRadioGroupPush.check(R.id.sensor_push_no);

		mRadioGroupControl = (RadioGroup) findViewById(R.id.sensor_is_control);
		mRadioGroupControl.setOnCheckedChangeListener(this);
		mRadioGroupControl.check(R.id.sensor_control_no);

		mSpinnerControlType = (Spinner) findViewById(R.id.spinner_control_type);
		String choose = getResources().getString(R.string.sensor_choose);
		// Position 0 is the placeholder, so LED i sits at i+1 and team j at mCountLED + j + 1.
		// With 3 LEDs, team 0 is at position 4.
		mListControlType.add(choose);
		for (LEDLight ledLight : DeviceCollector.getInstance().mLedList) {
			mListControlType.add(ledLight.name);
		}
		for (TeamBean teamBean : DeviceCollector.getInstance().mTeamList) {
			mListControlType.add(teamBean.teamName);
		}
		mAdapterControlType = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, mListControlType);
		mSpinnerControlType.setAdapter(mAdapterControlType);
		mSpinnerControlType.setOnItemSelectedListener(this);

		// Each time spinner's position is used as the number of minutes or seconds itself, in both
		// onItemSelected and updateUI.
		mSpinnerIntervalMinute = (Spinner) findViewById(R.id.spinner_interval_minute);
		mSpinnerIntervalMinute.setOnItemSelectedListener(this);

		mSpinnerIntervalSecond = (Spinner) findViewById(R.id.spinner_interval_second);
		mSpinnerIntervalSecond.setOnItemSelectedListener(this);

		mSpinnerDurationMinute = (Spinner) findViewById(R.id.spinner_duration_minute);
		mSpinnerDurationMinute.setOnItemSelectedListener(this);

		mSpinnerDurationSecond = (Spinner) findViewById(R.id.spinner_duration_second);
		mSpinnerDurationSecond.setOnItemSelectedListener(this);
		
		setRegion(mEtLightValue);
	}
	
	/** 限制输入的数值范围
	 * @param et 设置EditText
	 */
	private void setRegion(final EditText et){
	          //数据改变的事件监听
	          et.addTextChangedListener(new TextWatcher(){  
	            //文本变化之前的回调方法
	           public void beforeTextChanged(CharSequence s, int start, int count,  
	                    int after) {
	                        
	            }  
	                                  //文本变化之时的回调方法
	            public void onTextChanged(CharSequence s, int start, int before,  
	                    int count) {
	              // Checks only when the edit starts at the third character or later, so only
	              // values of three or more digits are clamped while typing.
	              if(start>1){
	                 if(MIN_MARK != -1 && MAX_MARK != -1){
	                     int checknum=Integer.parseInt(s.toString());
	                  // A number above MAX_MARK is replaced, so typing 300 leaves 255 in the
	                  // field.
	                  if(checknum>MAX_MARK){
                        et.setText(String.valueOf(MAX_MARK));
	                  }
	                  if(checknum<MIN_MARK){
                          String  MinWithHex= String.valueOf(MIN_MARK);
                        } 
	                }                                     
	            }
	        }
            //文本变化之后将的回调方法
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					if (!s.equals("")) {
						if (MIN_MARK == -1 || MAX_MARK == -1) {
							return;
						}
						// Text that does not parse as an integer counts as 0 and passes the check.
						int checkNum = 0;
						try {
							checkNum = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
						}
						// The upper clamp is repeated here, with a toast and focus moved back to
						// the field.
						if (checkNum > MAX_MARK) {
							ToastUtil.showToast(getApplicationContext(),
									R.string.sensor_limit_light_value1,
									Toast.LENGTH_SHORT);
							et.setText(String.valueOf(MAX_MARK));
							et.setFocusable(true);
							et.setFocusableInTouchMode(true);
							et.requestFocus();
						}
					}
				}
			}
		});
	}

	/** 更新UI*/
	public void updateUI() {
		// Runs after the sensor reply and again after each team-list reply.
		if (mPirSensor == null) {
			return;
		}
		// With dataLength 0 only the name is shown, and every other control keeps its current
		// value.
		if (mPirSensor.dataLength == 0) {
			mEtName.setText(mPirSensor.name);
			return;
		}
		mEtName.setText(mPirSensor.name);
		mEtPushContent.setText(mPirSensor.pushContent);
		// A light value of 0 leaves the field empty. Save turns an empty field back into 0.
		if (mPirSensor.lightValue != 0) {
			mEtLightValue.setText(mPirSensor.lightValue + "");
		}
		if (mPirSensor.isAttention) {
			mRadioGroupAttention.check(R.id.sensor_attention_event_yes);
		} else {
			mRadioGroupAttention.check(R.id.sensor_attention_event_no);
		}
		if (mPirSensor.isPush) {
			mRadioGroupPush.check(R.id.sensor_push_yes);
		} else {
			mRadioGroupPush.check(R.id.sensor_push_no);
		}
		if (mPirSensor.isControl) {
			mRadioGroupControl.check(R.id.sensor_control_yes);
		} else {
			mRadioGroupControl.check(R.id.sensor_control_no);
		}
		//灯亮时间间隔
		int intervalMinute = mPirSensor.timeInterval/60;
		// Times are stored as whole seconds and split for the spinners. For example, 125 seconds
		// gives minute position 2 and second position 5.
		int intervalSecond = mPirSensor.timeInterval%60;
		//灯亮持续时间
		int durationMinute = mPirSensor.timeDuration/60;
		int durationSecond = mPirSensor.timeDuration%60;
		mSpinnerIntervalMinute.setSelection(intervalMinute);
		mSpinnerIntervalSecond.setSelection(intervalSecond);
		mSpinnerDurationMinute.setSelection(durationMinute);
		mSpinnerDurationSecond.setSelection(durationSecond);

		// controlType 0 selects the LED whose MAC bytes match; any other value selects the team
		// whose orderNumber matches. If nothing matches, the spinner keeps its selection.
		if (mPirSensor.controlType == 0) {
			///LED灯
			int i =-1;
			for (LEDLight led : DeviceCollector.getInstance().mLedList) {
				i++;
				if (Arrays.equals(led.mac, mPirSensor.macArrayLED)) {
					// The +1 skips the placeholder entry.
					mSpinnerControlType.setSelection(i+1);
					break;
				}
			}
		} else {
			///组
			int i = -1;
			for (TeamBean team : DeviceCollector.getInstance().mTeamList) {
				i++;
				if (team.orderNumber == mPirSensor.teamNumber) {
					// Skips the placeholder and all LED entries to reach team i.
					mSpinnerControlType.setSelection(mCountLED + i + 1);
					break;
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback:
			finish();
			break;
		case R.id.tv_save:
			// Save does nothing until the sensor has been loaded.
			if (mPirSensor == null) {
				return;
			}
			if (mEtName.getText().length() == 0) {
				ToastUtil.showToast(getApplicationContext(), R.string.sensor_name_is_not_empty);
				mEtName.setFocusable(true);
				mEtName.setFocusableInTouchMode(true);
				mEtName.requestFocus();
				return;
			}
			// Both checks must return true before any field is copied into the sensor.
			if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())) {
				if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
					mPirSensor.name = mEtName.getText().toString();
					mPirSensor.pushContent = mEtPushContent.getText().toString();
					// A blank field saves as 0, matching how updateUI leaves the field empty for
					// 0.
					if (mEtLightValue.getText().toString().trim().length() == 0) {
						mPirSensor.lightValue = 0;						
					} else {						
						mPirSensor.lightValue = Integer.parseInt(mEtLightValue.getText().toString());
					}					
					// The attention flag is also written into the matching entry of the shared
					// sensor list, found by MAC bytes, before the device replies.
					for (SensorBean sensor : ConnectionUtils.getInstance().mSensorList) {
						if (Arrays.equals(sensor.macByteArray, mPirSensor.macByteArray)) {
							sensor.isAttention = mPirSensor.isAttention;
							break;
						}
					}
					mProgressDialog.show();
					MessageUtils.getInstance().sendSettingSensor(mPirSensor, this);
					isShowPwdErrorToast = true;
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Selections made before the sensor loads are dropped, including the defaults set in
		// initView.
		if (mPirSensor == null) {
			return;
		}
		if (checkedId == R.id.sensor_attention_event_yes) {
			//是否关注此事件
			mPirSensor.isAttention = true;
		} else if (checkedId == R.id.sensor_attention_event_no) {
			mPirSensor.isAttention = false;
		} else if (checkedId == R.id.sensor_control_yes) {
			mPirSensor.isControl =true;
		}  else if (checkedId == R.id.sensor_control_no) {
			mPirSensor.isControl = false;
		} else if (checkedId == R.id.sensor_push_yes) {
			mPirSensor.isPush = true;
		} else if (checkedId == R.id.sensor_push_no) {
			mPirSensor.isPush = false;
		}
	}

	@Override
	public void onSearchSensorSuccess(SensorBean sensor) {
		mProgressDialog.dismiss();
		// The cast requires the reply for this screen to be a PIRSensorBean, the type whose fields
		// this form edits.
		mPirSensor = (PIRSensorBean) sensor;
		updateUI();
	}

	@Override
	public void onSearchSensorError(int resultError) {
		mProgressDialog.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
		// After a failed read, Save stays disabled for the rest of this screen's life.
		mTvSave.setEnabled(false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The four time spinners each replace only their own part of the stored seconds. For
		// example, an interval of 125 with minute position 4 becomes 4*60 + 5 = 245, and second
		// position 30 then gives 240 + 30 = 270.
		if (mPirSensor == null) {
			return;
		}
		if (parent == mSpinnerControlType) {
			// Position 0 clears both targets and leaves controlType unchanged. Positions 1 to
			// mCountLED pick LED position-1, and later positions pick team position-1-mCountLED.
			// With 3 LEDs, position 5 is team 1.
			if (position == 0) {
				mPirSensor.macArrayLED = null;
				mPirSensor.teamNumber = 255;
			} else if (position-1 < mCountLED) {
				mPirSensor.macArrayLED = DeviceCollector.getInstance().mLedList.get(position-1).mac;
				mPirSensor.teamNumber = 0x00;
				mPirSensor.controlType = 0;
			} else {
				mPirSensor.teamNumber = DeviceCollector.getInstance().mTeamList.get(position-1-mCountLED).orderNumber;
				mPirSensor.macArrayLED = null;
				mPirSensor.controlType = 1;
			}		
		} else if(parent == mSpinnerIntervalMinute){
			//灯亮时间间隔(分)
			mPirSensor.timeInterval = position * 60 + mPirSensor.timeInterval%60;			
		} else if(parent == mSpinnerIntervalSecond){
			//灯亮时间间隔(秒)
			mPirSensor.timeInterval = mPirSensor.timeInterval - mPirSensor.timeInterval%60 + position;
		} else if (parent == mSpinnerDurationMinute) {
			//灯亮持续时间(分)
			mPirSensor.timeDuration = position * 60 + mPirSensor.timeDuration%60;
		} else if (parent == mSpinnerDurationSecond) {
			//灯亮持续时间(秒)
			mPirSensor.timeDuration = mPirSensor.timeDuration - mPirSensor.timeDuration%60 + position;
		}
	}
	

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onSettingCompelete(int result) {
		mProgressDialog.dismiss();
		// On result 0 the updated sensor goes back to SensorListActivity's onActivityResult, which
		// copies its name. Any other result keeps the screen open so the user can try again.
		if (result == 0) {
			ToastUtil.showToast(getApplicationContext(), R.string.sensor_save_success);
			Intent intent = new Intent();
			intent.putExtra("sensor", mPirSensor);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.sensor_save_failed);
		}
		
	}
	
	@Override
	public void onPasswordError() {
		// Only the first password error after a request dismisses the dialog and shows the toast.
		// Later ones are dropped until another request sets the flag again.
		if (isShowPwdErrorToast) {
			isShowPwdErrorToast = false;		
			mProgressDialog.dismiss();
			ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
		}
	}

	@Override
	public void onSearchTeamListSuccess() {
		// The team entries after the LEDs are built again from the refreshed list, one for each
		// team even where names repeat, so position - 1 - mCountLED stays its index.
		mListControlType.subList(mCountLED + 1, mListControlType.size()).clear();
		for (TeamBean teamBean : DeviceCollector.getInstance().mTeamList) {
			mListControlType.add(teamBean.teamName);
		}
		mAdapterControlType.notifyDataSetChanged();
		// updateUI runs again so the spinner can select a team that was missing from the list
		// built in initView.
		updateUI();
	}

	@Override
	public void onSearchTeamListError(int resultError) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
