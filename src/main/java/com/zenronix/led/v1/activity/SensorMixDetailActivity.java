/*
 * Shows and edits one sensor's settings: when it starts, it reads a sensor passed in the Intent,
 * sends a query for that sensor and for the team list, and waits for their replies. The sensor
 * reply is kept in mPirSensor and copied into the widgets by updateUI. The radio groups and
 * spinners then write each change straight back into that same object. Save copies the text fields
 * into it, sends it as a setting message, and on success returns it to the caller under the same
 * "sensor" key. Widget callbacks change nothing until the sensor reply has set mPirSensor.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.PIR_LightSensorBean;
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
 * The activity passes itself as the listener for both widget events and MessageUtils replies, so
 * every outcome of a request comes back through the callbacks below.
 */
public class SensorMixDetailActivity extends BaseActivity implements View.OnClickListener, 
                                     RadioGroup.OnCheckedChangeListener, OnSearchTheSensorListener, AdapterView.OnItemSelectedListener, 
                                     OnSettingSensorListener, OnPasswordErrorListener, OnSearchTeamListListener {
	
	// 控件定义
    private TextView mTvBack = null;
    /*--保存--*/private TextView mTvSave = null;

	private EditText mEtName = null;
	private EditText mEtPushContent = null;
	/**
	 * Like mEtLightValueRange, this field is limited to MIN_MARK..MAX_MARK by the watcher added in
	 * setRegion.
	 */
	private EditText mEtLightValue = null;	// 光照值─控制
	
	private RadioGroup mRadioGroupAttention = null;
	private RadioGroup mRadioGroupPush = null;
	private RadioGroup mRadioGroupControl = null;
	
	/*---所在位置区域范围-*/private LinearLayout mLayoutAssociation = null;
	/*------灯数值控制范围-*/private EditText mEtLightValueRange = null;
	/*---------是否联动-*/private RadioGroup mRadioGroupAssociation = null;

	private Spinner mSpinnerControlType = null;
	/**
	 * Entry 0 is the "choose" placeholder, entries 1..mCountLED are LEDs in mLedList order, and
	 * the rest are teams in mTeamList order; onItemSelected and updateUI convert positions using
	 * this layout.
	 */
	private ArrayList<String> mListControlType = new ArrayList<String>();
	private ArrayAdapter<String> mAdapterControlType = null;
	
	private Spinner mSpinnerIntervalMinute = null;
	private Spinner mSpinnerIntervalSecond = null;
	
	private Spinner mSpinnerDurationMinute = null;
	private Spinner mSpinnerDurationSecond = null;
	
	// 光照值的输入范围
	private int MIN_MARK = 0x00000000;
	/**
	 * 0xFF is 255, the highest light value either field accepts; the watcher clamps only while
	 * neither bound is -1.
	 */
	private int MAX_MARK = 0x000000FF;
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Stays null until onSearchSensorSuccess, and each listener checks for null, so widget changes
	 * made before that reply are not stored.
	 */
	private PIR_LightSensorBean mPirSensor = null;
	
	
	/**
	 * LED count taken once in initView and used as the offset of the first team entry in the
	 * control-type list.
	 */
	private int mCountLED = 0;
	/**
	 * Set true after each request is sent, so onPasswordError shows its toast at most once per
	 * request.
	 */
	private boolean isShowPwdErrorToast = false;
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sensor_detail_layout);
		// Keeps the soft keyboard closed when the screen opens, even though the first EditText
		// could take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// initView must run first because getData writes the name into mEtName and the replies
		// need the adapter and spinners to exist.
		initView();
		getData();
	}
	
	
	
	
	/**
	 * 获取相关数据（发送查询传感器信息及组列表）
	 */
	private void getData() {
		mProgressDialog = ProgressDialog.getInstance(this, R.string.requesting);
		
		// Without a "sensor" extra no request is sent, mPirSensor stays null, and Save does
		// nothing.
		SensorBean sensorBean = (SensorBean)getIntent().getSerializableExtra("sensor");
		if (sensorBean != null) {
			mEtName.setText(sensorBean.name);
			mProgressDialog.show();
			// Both requests go out together and their replies can arrive in either order; each
			// reply handler calls updateUI.
			MessageUtils.getInstance().sendSearchTheSensor(sensorBean, this);
			MessageUtils.getInstance().sendSearchTeamList(this);
			
			// Arms the password-error toast for these requests.
			isShowPwdErrorToast = true;
		}
		
	}

	
	/**
	 * 对控件进行初始化
	 */
	private void initView() {
		mCountLED = DeviceCollector.getInstance().mLedList.size();
		
		
		/*+++++++++++++++++----返回----+++++++++++++++++++++*/
		mTvBack = (TextView) findViewById(R.id.comeback);
		mTvBack.setOnClickListener(this);
		
		/*+++++++++++++++++----保存----+++++++++++++++++++++*/
	    mTvSave = (TextView) findViewById(R.id.tv_save);
		mTvSave.setOnClickListener(this);
		
		/*+++++++++++++++++----名称----+++++++++++++++++++++*/
		mEtName = (EditText) findViewById(R.id.sensor_name);
		
		/*+++++++++++++++++----推送内容----+++++++++++++++++++++*/
		mEtPushContent = (EditText) findViewById(R.id.sensor_push_content);
		
		/*+++++++++++++++++----灯控制值----+++++++++++++++++++++*/
		mEtLightValue = (EditText) findViewById(R.id.sensor_control_light_value);
	    
		/*+++++++++++++++++----关注事件----+++++++++++++++++++++*/
		mRadioGroupAttention = (RadioGroup) findViewById(R.id.sensor_is_attention);
		mRadioGroupAttention.setOnCheckedChangeListener(this);
		// The default checks call onCheckedChanged, but it does nothing yet because mPirSensor is
		// still null.
		mRadioGroupAttention.check(R.id.sensor_attention_event_no);
		
		/*+++++++++++++++++----推送----+++++++++++++++++++++*/
		mRadioGroupPush = (RadioGroup) findViewById(R.id.sensor_is_push);
		mRadioGroupPush.setOnCheckedChangeListener(this);
		mRadioGroupPush.check(R.id.sensor_push_no);
		
		/*+++++++++++++++++----灯区域亮度控制----+++++++++++++++++++++*/
		mRadioGroupControl = (RadioGroup) findViewById(R.id.sensor_is_control);
		mRadioGroupControl.setOnCheckedChangeListener(this);
		mRadioGroupControl.check(R.id.sensor_control_no);
		
		/*+++++++++++++++++----所在区域范围----+++++++++++++++++++++*/
		mLayoutAssociation = (LinearLayout) findViewById(R.id.layout_light_value_range);
        mEtLightValueRange = (EditText) findViewById(R.id.sensor_light_value_range);
        
        mRadioGroupAssociation = (RadioGroup) findViewById(R.id.rg_association_light);
        mRadioGroupAssociation.setOnCheckedChangeListener(this);
        mRadioGroupAssociation.check(R.id.sensor_association_no);
        
        // 灯区域与联动都显示
        mLayoutAssociation.setVisibility(View.VISIBLE);
        mRadioGroupAssociation.setVisibility(View.VISIBLE);
        
        /*+++++++++++++++++----控制类型----+++++++++++++++++++++*/
		mSpinnerControlType = (Spinner) findViewById(R.id.spinner_control_type);
		// The list is built to match the position layout described at mListControlType.
		String choose = getResources().getString(R.string.sensor_choose);
		mListControlType.add(choose);
		for (LEDLight light : DeviceCollector.getInstance().mLedList) {
			mListControlType.add(light.name);
		}
		for (TeamBean team : DeviceCollector.getInstance().mTeamList) {
			mListControlType.add(team.teamName);
		}
		// The adapter is backed by mListControlType, so later edits to that list show up after
		// notifyDataSetChanged.
		mAdapterControlType = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_spinner, mListControlType);
		mSpinnerControlType.setAdapter(mAdapterControlType);
		mSpinnerControlType.setOnItemSelectedListener(this);
		
		/*+++++++++++++++++----传感器收数据间隔----+++++++++++++++++++++*/
		mSpinnerIntervalMinute = (Spinner) findViewById(R.id.spinner_interval_minute);
		mSpinnerIntervalMinute.setOnItemSelectedListener(this);
		
		mSpinnerIntervalSecond = (Spinner) findViewById(R.id.spinner_interval_second);
		mSpinnerIntervalSecond.setOnItemSelectedListener(this);
		
		/*+++++++++++++++++----传感器持续时间----+++++++++++++++++++++*/
		mSpinnerDurationMinute = (Spinner) findViewById(R.id.spinner_duration_minute);
		mSpinnerDurationMinute.setOnItemSelectedListener(this);
		
		mSpinnerDurationSecond = (Spinner) findViewById(R.id.spinner_duration_second);
		mSpinnerDurationSecond.setOnItemSelectedListener(this);
		
		// Both light fields get the same 0..255 limit.
		setRegion(mEtLightValue);
		setRegion(mEtLightValueRange);
	}
	
	
	/**
	 * 限制EditText 控件可输入的内容
	 * @param editText
	 */
	private void setRegion(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			/*
			 * 在输入字符前发生的事件
			 * 
			 * start 输入字符开始的位置
			 * count 原字符被替代的字符数量
			 */
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			/*
			 * 输入字符中的变化
			 * 
			 * start 输入字符开始的位置
			 * count 原字符被替代的字符数量
			 * before 新字符串替代原字符串的字符数量
			 * 
			 */

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Clamps only when the edit starts at index 2 or later, that is, from the third
				// digit onward; typing "300" gives start 2 and value 300, which is over 255, so
				// the field becomes "255". That setText replaces the whole text, which reports
				// start 0, so the branch does not run again.
				if (start > 1 && MIN_MARK != -1 && MAX_MARK != -1) {
					int value = Integer.parseInt(s.toString());
	    			// 判断光照值的范围
	    			if (value > MAX_MARK) {
	    				editText.setText(String.valueOf(MAX_MARK));
	    			} else if (value < MIN_MARK) {
	    				String min = String.valueOf(MIN_MARK);
	    				
	    			}
				}
	             
			}

			/**
			 * 输入字符后发生的事件
			 * 
			 */
			public void afterTextChanged(Editable s) {
				// A non-numeric or empty text fails parsing and leaves value at 0, so nothing is
				// clamped.
				if (s != null && !s.equals("") && MIN_MARK != -1 && MAX_MARK != -1) {
	    			int value = 0;
	    			try {
	    				value = Integer.parseInt(s.toString());
	    			} catch (NumberFormatException e) {
	    				
	    			}
	    			
	    			// 判断光照值的范围
	    			if (value > MAX_MARK) {
	    				// Over 255 the user is told the limit, the field is reset to 255, and
	    				// focus returns to it for correction.
	    				ToastUtil.showToast(getApplicationContext(), R.string.sensor_limit_light_value1, 0);
	    				editText.setText(String.valueOf(MAX_MARK));
	    				editText.setFocusable(true);
	    				editText.setFocusableInTouchMode(true);
	    				editText.requestFocus();
	    			}
				}
	    		
			}
		});
		
	}
	
	
	/**
	 * 更新显示界面
	 */
	public void updateUI() {
		// Called after both the sensor reply and the team-list reply; it has an effect only once
		// the sensor has arrived.
		if (this.mPirSensor != null) {
			// 数据长度为 0 时只显示名称
			if (this.mPirSensor.dataLength == 0) {
				mEtName.setText(this.mPirSensor.name);
				return;
			}
			
			this.mEtName.setText(this.mPirSensor.name);
			this.mEtPushContent.setText(this.mPirSensor.pushContent);
			
			// A value of 0 stands for "not set" and leaves the field empty; on save an empty field
			// turns back into 0.
			if (mPirSensor.lightValue != 0) {
				// 控制光照
				this.mEtLightValue.setText(this.mPirSensor.lightValue + "");
			}
			
			if (mPirSensor.lightValueRange != 0) {
				// 控制区域光照强度
				this.mEtLightValueRange.setText(this.mPirSensor.lightValueRange + "");
			}

			// Each check() triggers onCheckedChanged, which writes the same value back into
			// mPirSensor.
			if(this.mPirSensor.isAttention){
				this.mRadioGroupAttention.check(R.id.sensor_attention_event_yes);
			}else{
				this.mRadioGroupAttention.check(R.id.sensor_attention_event_no);
			}
			
			if (this.mPirSensor.isPush) {
				this.mRadioGroupPush.check(R.id.sensor_push_yes);
			} else {
				this.mRadioGroupPush.check(R.id.sensor_push_no);
			}
			
			if (this.mPirSensor.isControl) {
				this.mRadioGroupControl.check(R.id.sensor_control_yes);
			} else {
				this.mRadioGroupControl.check(R.id.sensor_control_no);
			}
			
			if (this.mPirSensor.isAssociation) {
				this.mRadioGroupAssociation.check(R.id.sensor_association_yes);
			} else {
				this.mRadioGroupAssociation.check(R.id.sensor_association_no);
			}
			
			
			// 传感器收数据间隔
			int intervalMinute = this.mPirSensor.timeInterval / 60;
			int intervalSecond = this.mPirSensor.timeInterval % 60;
			
			// 传感器持续时间间隔
			int durationMinute = this.mPirSensor.timeDuration / 60;
			int durationSecond = this.mPirSensor.timeDuration % 60;
			
			// setSelection later triggers onItemSelected, which rebuilds the same total from these
			// positions.
			mSpinnerIntervalMinute.setSelection(intervalMinute);
			mSpinnerIntervalSecond.setSelection(intervalSecond);
			mSpinnerDurationMinute.setSelection(durationMinute);
			mSpinnerDurationSecond.setSelection(durationSecond);
			
			
			
			// The LED is matched by MAC, and 1 is added for the placeholder; with no match, the
			// spinner keeps its current selection.
			if (mPirSensor.controlType == 0) {	// 控制灯
				int index = -1;	// 用于匹配下标
				for (LEDLight light : DeviceCollector.getInstance().mLedList) {
					index ++;
					// 判断设备的mac 地址与灯的mac 是否一致
					if (Arrays.equals(light.mac, this.mPirSensor.macArrayLED)) {
						mSpinnerControlType.setSelection(index + 1);
						break;
					}
				}
				
			} else {	// 控制的为组
				int index = -1;
				for (TeamBean teamBean : DeviceCollector.getInstance().mTeamList) {
					index ++;
					if (teamBean.orderNumber == this.mPirSensor.teamNumber) {
						// The team index is offset past the placeholder and the LEDs; with 3 LEDs,
						// team index 1 is position 3 + 1 + 1 = 5.
						mSpinnerControlType.setSelection(mCountLED + index + 1);
						break;
					}
				}
			}
		}
		
	}
	
	
	/*
	 *
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comeback:
			finish();
			break;
			
		case R.id.tv_save:
			// Save works only after the sensor has loaded, and the name must not be empty.
			if (mPirSensor != null) {
				if (mEtName.getText().length() == 0) {
					ToastUtil.showToast(getApplicationContext(), R.string.sensor_name_is_not_empty);
					mEtName.setFocusable(true);
					mEtName.setFocusableInTouchMode(true);
					mEtName.requestFocus();
					return;
				}
				
				// Both checks must return true before anything in mPirSensor is overwritten or
				// sent.
				if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())) {
					if (ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
						// 读取界面上的最新参数
						mPirSensor.name = mEtName.getText().toString();
						mPirSensor.pushContent = mEtPushContent.getText().toString();
						
						// 判断光照值输入框 是否为空
						if (mEtLightValue.getText().toString().trim().length() == 0) {
							mPirSensor.lightValue = 0;
						} else {
							mPirSensor.lightValue = Integer.parseInt(mEtLightValue.getText().toString());
						}
						
						if (mEtLightValueRange.getText().toString().trim().length() == 0) {
							mPirSensor.lightValueRange = 0;
						} else {
							mPirSensor.lightValueRange = Integer.parseInt(mEtLightValueRange.getText().toString());
						}
						
						// 同步修改手机所维护的传感器列表中的关注状态
						for (SensorBean sensorBean : ConnectionUtils.getInstance().mSensorList) {
							if (Arrays.equals(sensorBean.macByteArray, mPirSensor.macByteArray)) {
								sensorBean.isAttention = this.mPirSensor.isAttention;
								
								break;
							}
						}
						
						// The result arrives in onSettingCompelete; the password-error toast is
						// armed again for this request.
						mProgressDialog.show();
						MessageUtils.getInstance().sendSettingSensor(mPirSensor, this);
						isShowPwdErrorToast = true;
					}
				}
				
				
			}
			break;
			
		default:
			break;
		}
	}
	

	/*
	 *
	 * (non-Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One handler serves all four radio groups because every button id is different; unknown
		// ids leave the sensor unchanged.
		if (this.mPirSensor != null) {
			if(checkedId == R.id.sensor_attention_event_yes){	// 属于关注状态
				this.mPirSensor.isAttention = true;
			}else if(checkedId == R.id.sensor_attention_event_no){// 不属于关注状态
				this.mPirSensor.isAttention = false;
			}else if(checkedId == R.id.sensor_control_yes){ // 属于灯区域亮度控制
				this.mPirSensor.isControl = true;
			}else if(checkedId == R.id.sensor_control_no){// 不属于灯区域亮度控制
				this.mPirSensor.isControl = false;
			}else if(checkedId == R.id.sensor_push_yes){	// 推送
				this.mPirSensor.isPush = true;
			}else if(checkedId == R.id.sensor_push_no){	// 不推送
				this.mPirSensor.isPush = false;
			} else if (checkedId == R.id.sensor_association_yes) {	// 属于联动
				this.mPirSensor.isAssociation = true;
			} else if (checkedId == R.id.sensor_association_no) {	// 不属于联动
				this.mPirSensor.isAssociation = false;
			}
		}
	}

	

	/*
	 *
	 * (non-Javadoc)
	 * @see com.renrirel.service.OnSearchTheSensorListener#onSearchSensorSuccess(com.renrirel.bean.SensorBean)
	 */
	public void onSearchSensorSuccess(SensorBean sensorBean) {
		// The reply is stored as a PIR_LightSensorBean and becomes the object every later edit
		// writes into.
		mProgressDialog.dismiss();
		this.mPirSensor = (PIR_LightSensorBean)sensorBean;
		this.updateUI();
		
	}

	/*
	 *
	 * (non-Javadoc)
	 * @see com.renrirel.service.OnSearchTheSensorListener#onSearchSensorError(int)
	 */
	public void onSearchSensorError(int resultType) {
		mProgressDialog.dismiss();
		ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
		// Without sensor data there is nothing to save, so Save is switched off.
		mTvSave.setEnabled(false);
	}




	/*
	 *
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mPirSensor != null) {	// 确认已获取到 sensor 数据
			if (parent == mSpinnerControlType) {
				// The placeholder clears the target, setting the MAC to null and the team number
				// to 0xFF; controlType keeps its previous value.
				if (position == 0) {
					mPirSensor.macArrayLED = null;
					mPirSensor.teamNumber = 0xFF;
				} else if ((position - 1) < mCountLED) {	// 控制的单独的灯
					mPirSensor.macArrayLED = DeviceCollector.getInstance().mLedList.get(position - 1).mac;
					mPirSensor.teamNumber = 0;
					mPirSensor.controlType = 0;
				} else {	// 控制的整组
					mPirSensor.teamNumber = DeviceCollector.getInstance().mTeamList.get(position - 1 - mCountLED).orderNumber;
					mPirSensor.macArrayLED = null;
					mPirSensor.controlType = 1;
				}
			} else if (parent == mSpinnerIntervalMinute) {
				// Replaces only the minute part; for example, 125 seconds with minute 4 chosen
				// gives 240 + 5 = 245.
				mPirSensor.timeInterval = (position * 60) + mPirSensor.timeInterval % 60;
			} else if (parent == mSpinnerIntervalSecond) {
				// 清零秒的部分，再加上所选秒数
				mPirSensor.timeInterval = (mPirSensor.timeInterval - mPirSensor.timeInterval % 60) + position;
			} else if (parent == mSpinnerDurationMinute) {
				// Duration uses the same minute/second scheme as the interval; for example, 245
				// with second 30 chosen gives 240 + 30 = 270.
				mPirSensor.timeDuration = (position * 60) + mPirSensor.timeDuration % 60;
			} else if (parent == mSpinnerDurationSecond) {
				mPirSensor.timeDuration = (mPirSensor.timeDuration - mPirSensor.timeDuration % 60) + position;
			}
		}
	}




	/*
	 *
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}




	/*
	 *
	 * (non-Javadoc)
	 * @see com.renrirel.service.OnSettingSensorListener#onSettingCompelete(int)
	 */
	public void onSettingCompelete(int result) {
		// A result of 0 means success, and the updated bean goes back to the caller under the same
		// "sensor" key that was read in getData.
		mProgressDialog.dismiss();
		if (result == 0) {
			ToastUtil.showToast(getApplicationContext(), R.string.sensor_save_success);
			
			Intent intent = new Intent();
			intent.putExtra("sensor", mPirSensor);

			this.setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.sensor_save_failed);
		}
		
	}




	/*
	 *
	 * (non-Javadoc)
	 * @see com.renrirel.service.OnPasswordErrorListener#onPasswordError()
	 */
	public void onPasswordError() {
		// Shows the toast and closes the dialog only for the first password error after a request.
		if (isShowPwdErrorToast) {
			isShowPwdErrorToast = false;
			mProgressDialog.dismiss();
			ToastUtil.showToast(getApplicationContext(), R.string.pwd_remote_failed);
		}
		
	}




	/*
	 *
	 * (non-Javadoc)
	 * @see com.renrirel.service.OnSearchTeamListListener#onSearchTeamListSuccess()
	 */
	public void onSearchTeamListSuccess() {
		// The team entries after the LEDs are built again from the refreshed list, one for each
		// team even where names repeat, so position - 1 - mCountLED stays its index.
		mListControlType.subList(mCountLED + 1, mListControlType.size()).clear();
		for (TeamBean teamBean : DeviceCollector.getInstance().mTeamList) {
			mListControlType.add(teamBean.teamName);
		}
		
		
		
		// Makes the spinner show the new team entries.
		mAdapterControlType.notifyDataSetChanged();
		
		// Selects the sensor's team again by index in the refreshed list; if the sensor has not
		// arrived yet, this does nothing.
		updateUI();
	}




	/*
	 *
	 * (non-Javadoc)
	 * @see com.renrirel.service.OnSearchTeamListListener#onSearchTeamListError(int)
	 */
	public void onSearchTeamListError(int errorTipMsgType) {
		// Only error type 1 shows a toast; any other type is ignored here.
		if (errorTipMsgType == 1) {
			ToastUtil.showToast(getApplicationContext(), "搜索组信息，无响应");
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
