/*
 * Edits an existing alarm or creates a new one for a team of lights, then sends it to the device.
 * The team is looked up from the "order_number" extra and the alarm from the "clock_bean" extra; a
 * missing alarm gives a fresh ClockBean with id -1. While a seek bar is dragged, live brightness
 * or colour-temperature commands go to the team, throttled to one every 60 ms. On release a final
 * command is sent whose serial number the success and error callbacks match before closing the
 * progress dialog. Saving turns the picked time and weekday flags into start_time and repeat_week;
 * a result of 0 from save or delete finishes with RESULT_OK.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.renrirel.bean.ClockBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.LocalUdpMgr;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnControlTeamNodeListener;
import com.renrirel.service.OnSaveAlarmListener;
import com.renrirel.service.OnDeleteAlarmListener;
import com.renrirel.util.DataConvert;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 编辑团队闹钟、添加团队闹钟
 */
public class GroupAddAlarmActivity extends Activity implements OnClickListener, OnSeekBarChangeListener,
        OnControlTeamNodeListener, OnSaveAlarmListener, OnDeleteAlarmListener{

    private TextView mtvRepeat = null;
    private ProgressDialog mProgress = null;
    private SeekBar cspb = null;
    private SeekBar seekbar = null;
    /**
     * Millisecond timestamps for throttling drags: the start fields hold the time of the last live
     * command sent, the end fields the time of the current progress change.
     */
    private long shineStartTime = 0;
    private long shineEndTime = 0;
    private long temperaturestartTime = 0;
    private long temperatureEndTime = 0;
    /**
     * -1 means the callbacks ignore every reply; otherwise it holds data_serial_number + 1 taken
     * when the command was sent, and only a callback reporting that number dismisses the progress
     * dialog.
     */
    private int command_open_close_serialnumber = -1;   //打开、关闭灯的数据序号

    private TeamBean modelBean = null;
    private PopupWindow mPopupWindow = null;
    private PopupWindow mWeekPopupWindow = null;

    /**
     * Repeat-period labels; the last entry opens the custom weekday picker instead of being a
     * preset.
     */
    private String[] mDateArray = null;
    private String[] mWeekArray = null ;
    /**
     * Index into mDateArray: 0 no repeat (all flags 0), 1 every day, 2 flags 0–4 only, 3 or more
     * custom.
     */
    private int selectedIndex = 0;
    /**
     * Weekday flags (1 set, 0 clear) in mWeekArray order, as the user sees them; only saveAlarm
     * reorders them, and only into a copy.
     */
    private byte[] mDayArray = new byte[7];
    /**
     * Working copy edited in the week popup; it reaches mDayArray only when OK is pressed, so
     * Cancel discards the toggles.
     */
    private byte[] mDayArrayTemp = new byte[7];
    private RepeatAdapter mRepeatAdapter = null;
    private WeekAdapter mWeekAdapter = null ;

    private ClockBean mClockBean = null ;
    private int mHour = 0;
    private int mMinute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_add_alarm_layout);
        
        mDateArray = getResources().getStringArray(R.array.group_alarm_repeat_period);
        mWeekArray = getResources().getStringArray(R.array.group_alarm_custom_period);

        mProgress = ProgressDialog.getInstance(this, R.string.requesting);
        
        initInfomation();
        initView();
    }

    /**
     * 初始化信息
     */
    private void initInfomation() {
    	Intent intent = getIntent();
    	ConnectionUtils.getInstance();
    	// The team with this order number must be in mTeamList, because modelBean is dereferenced
    	// below and by every send method.
    	int orderNumber = intent.getIntExtra("order_number",-1);
    	// 获取team bean
    	List<TeamBean> list=DeviceCollector.getInstance().mTeamList;
    	for(TeamBean team:list){
    		if(team.orderNumber == orderNumber){
    			modelBean = team;
    			break;
    		}
    	}

    	mClockBean = (ClockBean) getIntent().getSerializableExtra("clock_bean");
    	// A new alarm gets seven cleared weekday flags; an edited one has its flags copied into
    	// mDayArray, so the bean is unchanged until saving.
    	if (mClockBean == null) { // 添加闹钟
    		mClockBean = new ClockBean();
    		mClockBean.repeat_week = new byte[7];
    	} else { // 编辑闹钟
    		System.arraycopy(mClockBean.repeat_week, 0, mDayArray, 0, mDayArray.length);
    	}
    	mClockBean.teamNumber = modelBean.orderNumber;
    }

    /**
     * 初始化界面
     */
    private void initView() {
    	TextView tv_back = (TextView) findViewById(R.id.group_add_alarm_tv_back);
    	tv_back.setOnClickListener(this);
        Button btn_save = (Button) findViewById(R.id.group_add_alarm_btn_save);
        btn_save.setOnClickListener(this);

        TimePicker timePicker = (TimePicker) findViewById(R.id.group_add_alarm_time_picker);
        timePicker.setIs24HourView(true);
        // id -1 marks a new alarm: the picker starts at the current time; otherwise at the hour
        // and minute of the stored start_time.
        if (mClockBean.id == -1) {
        	Calendar calendar = Calendar.getInstance();
        	mHour = calendar.get(Calendar.HOUR_OF_DAY);
        	mMinute = calendar.get(Calendar.MINUTE);
        } else {
        	Calendar calendar = DataConvert.transferLongToDate(mClockBean.start_time);
        	mHour = calendar.get(Calendar.HOUR_OF_DAY);
        	mMinute = calendar.get(Calendar.MINUTE);
        }
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);

        //选择时间监听器
        timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });

        LinearLayout layout  = (LinearLayout) findViewById(R.id.group_add_alarm_date_layout);
        layout.setOnClickListener(this);
        mtvRepeat = (TextView) layout.findViewById(R.id.group_add_alarm_tv_repeat_date);
        // A new alarm shows the first label (no repeat); an existing one derives its label and
        // selectedIndex from the copied flags.
        if (mClockBean.id == -1) {
        	mtvRepeat.setText(mDateArray[0]);
        } else {
        	setRepeatValue();
        }

        seekbar = (SeekBar) findViewById(R.id.group_add_alarm_seekbar_light_temperature);
        // Colour temperature runs 0–218 and brightness 0–255; both start from the values stored in
        // the bean.
        seekbar.setMax(218);
        seekbar.setProgress(mClockBean.color_value);
        seekbar.setOnSeekBarChangeListener(this);

        cspb = (SeekBar) findViewById(R.id.group_add_alarm_seekbar_light_shine);
        cspb.setMax(255);
        cspb.setProgress(mClockBean.light_value);
        cspb.setOnSeekBarChangeListener(this);
        
        Button btn_delete = (Button) findViewById(R.id.group_add_alarm_btn_delete);
        // Delete is offered only for an existing alarm, since a new one has nothing on the device
        // to remove.
        if (mClockBean.id == -1) {
        	btn_delete.setVisibility(View.GONE);
        } else {
        	btn_delete.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.group_add_alarm_tv_back:
    		finish();
    		break;
    	case R.id.group_add_alarm_btn_save:
    		saveAlarm();
    		break;
    	case R.id.group_add_alarm_date_layout:
    		showDatePopupWindow();
    		break;
    	case R.id.group_add_alarm_btn_delete:
    		deleteAlarm();
    		break;
    	// Cancel and OK come from the last row of the week popup, wired up in WeekAdapter.getView.
    	case R.id.group_add_alarm_btn_cancel:
            mWeekPopupWindow.dismiss();
    		break;
    	case R.id.group_add_alarm_btn_ok:
            // A copy, not the same array, so later toggles in the popup cannot change the
            // committed days; the label is recomputed from them.
            mDayArray = Arrays.copyOf(mDayArrayTemp, mDayArrayTemp.length);
            mWeekPopupWindow.dismiss();
            setRepeatValue();
            mRepeatAdapter.notifyDataSetChanged();
    		break;
    	}
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
    	case R.id.group_add_alarm_seekbar_light_temperature:
    		temperatureEndTime = System.currentTimeMillis();
    		// Sends a live command only if at least 60 ms passed since the last one, e.g. last at
    		// 1000, change at 1030 skipped, change at 1065 sent and the mark moves to 1065.
    		if (temperatureEndTime - temperaturestartTime >= 60) {
    			temperaturestartTime = temperatureEndTime;
    			sendColorLedOrder(progress, false);
    		}
    		break;
    	case R.id.group_add_alarm_seekbar_light_shine:
    		shineEndTime = System.currentTimeMillis();
    		if(shineEndTime - shineStartTime >= 60){
    			shineStartTime = shineEndTime;
    			sendLightControlOrder(progress, false);
    		}
    		break;
    	}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.group_add_alarm_seekbar_light_shine) {
			shineStartTime = System.currentTimeMillis();
        } else {
        	temperaturestartTime = System.currentTimeMillis();
        }
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only when the network, device and online checks all pass is the final value sent; the
		// progress dialog stays up until a matching callback.
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext()) &&
				ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext()) &&
				ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
			mProgress.show();
			// Sent 300 ms later with the bar itself; what 100 means brightness and 101 colour
			// temperature, and the handler reads the progress when it runs.
			Message msg  = mHandler.obtainMessage();
			msg.obj = seekBar;
			switch (seekBar.getId()) {
	    	case R.id.group_add_alarm_seekbar_light_temperature:
	    		msg.what = 101;
	    		break;
	    	case R.id.group_add_alarm_seekbar_light_shine:
	    		msg.what = 100;
	    		break;
	    	}
			mHandler.sendMessageDelayed(msg, 300);
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// The final value goes out with isRepeat true, so its serial number is recorded
				// and the reply closes the progress dialog.
				SeekBar seekBar = (SeekBar)msg.obj;
				int light_value = seekBar.getProgress();
				//灯光控制
				sendLightControlOrder(light_value, true);							
				break;
			case 101:
				seekBar = (SeekBar)msg.obj;
				int color_value = seekBar.getProgress();	
				//色温
				sendColorLedOrder(color_value, true);
				break;
			}
		}
	};

	private void sendLightControlOrder(int progress, boolean isRepeat) {
		// Live brightness changes strictly between 0 and 255 are not awaited; values 0 and 255,
		// and every final command, record the next serial number so the reply is matched.
		if (progress != 0 && progress != 255 && !isRepeat) {
			command_open_close_serialnumber = -1;
		} else {
			//保存图标开关命令，取消重发
			command_open_close_serialnumber = DeviceCollector.getInstance().mDeviceBean.data_serial_number+1;
		}
		//取消定时器任务
		LocalUdpMgr.getInstance().mMapTask.clear();
		modelBean.lightValue = progress;
		// Type 1 is brightness and type 2 colour temperature; the same codes come back as type in
		// the LED team callbacks.
		MessageUtils.getInstance().sendTeamLightOrColor(1, modelBean, progress, isRepeat, this);
	}

	private void sendColorLedOrder(int progress, boolean isRepeat) {
		// Only the final colour command is awaited; live ones clear the serial so their replies
		// are ignored.
		if (isRepeat) {
			//保存图标开关命令，取消重发
			command_open_close_serialnumber = DeviceCollector.getInstance().mDeviceBean.data_serial_number+1;
		} else {
			command_open_close_serialnumber = -1;
		}
		//取消定时器任务
		LocalUdpMgr.getInstance().mMapTask.clear();
		modelBean.colorValue = progress;
		MessageUtils.getInstance().sendTeamLightOrColor(2, modelBean, progress, isRepeat, this);			
	}

    /**
     * 删除闹钟
     */
	private void deleteAlarm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.delete_icon);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.delete_alarm_warn);
		// The positive button only closes the dialog; deletion sits on the negative button.
		builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), null);
		builder.setNegativeButton(getResources().getString(R.string.delete), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion is sent only after all three connection checks pass;
						// onDeleteAlarm handles the reply.
						if (ConnectionUtils.getInstance().showMsgForHaveNetwork(GroupAddAlarmActivity.this) && 
		        				ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(GroupAddAlarmActivity.this) && 
		        				ConnectionUtils.getInstance().showMsgForDeviceIsOnline(GroupAddAlarmActivity.this)) {
							mProgress.show();
							MessageUtils.getInstance().sendDeleteAlarm(mClockBean, GroupAddAlarmActivity.this);
		        		}
					}
				});
		builder.create().show();
	}
	
	//保存闹钟
	private void saveAlarm() {
		if (ConnectionUtils.getInstance().showMsgForHaveNetwork(this) && 
				ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(this) && 
				ConnectionUtils.getInstance().showMsgForDeviceIsOnline(this)) {
    		Calendar calendar = Calendar.getInstance();
    		int hourCompare = calendar.get(Calendar.HOUR_OF_DAY);
    		int minuteCompare = calendar.get(Calendar.MINUTE);
    		// Current time in whole seconds; the seconds within the current minute carry over into
    		// start_time.
    		long time = calendar.getTime().getTime() / 1000;
    		// A no-repeat alarm whose time is already past today moves to tomorrow. Example: now
    		// 14:30, picked 09:00 gives 32400 - 52200 + 86400 = 66600 seconds after now.
    		if (selectedIndex == 0 &&
    				(mHour < hourCompare ||
    				(mHour == hourCompare && mMinute < minuteCompare))) {
    			mClockBean.start_time = (int) ((mHour * 60 * 60 + mMinute * 60 + time) - (hourCompare * 60 * 60 + minuteCompare * 60) + 24 * 60 * 60);
    		} else {
    			// Repeating alarms, and times still ahead today, are set the same day, so a
    			// repeating start_time can lie earlier than now.
    			mClockBean.start_time = (int) ((mHour * 60 * 60 + mMinute * 60 + time) - (hourCompare * 60 * 60 + minuteCompare * 60));
    		}
    		// The weekdays sent are a shifted copy: mDayArray stays as chosen, so a save that fails
    		// and is pressed again shifts them only once.
    		byte[] dayArray = mDayArray;
    		//选中是否是每天闹钟（每周7天全部选中），每天闹钟不计算时区
    		if (selectedIndex != 0) {
    			// All seven flags set means every day, so no weekday shift is needed.
    			boolean isRepeatEveryDay = true;
    			for (int i = 0; i < mDayArray.length; i++) {
    				if (mDayArray[i] == 0) {
    					isRepeatEveryDay = false;
    					break;
    				}
    			}
    			if (!isRepeatEveryDay) {
    				// Whole hours of the default zone's offset now, truncated; resultHour is the
    				// picked hour moved by that offset, e.g. UTC+8 and 06:00 give -2.
    				int offsetHour = TimeZone.getDefault().getOffset(calendar.getTime().getTime()) / 3600000;
    				int resultHour = mHour - offsetHour;
    				byte[] tempDayArray = new byte[7];
    				// Below 0 the time falls on the previous day, so each flag moves one index
    				// earlier and index 0 wraps to 6.
    				if (resultHour < 0) {
    					tempDayArray[6] = mDayArray[0];
    					tempDayArray[0] = mDayArray[1];
    					tempDayArray[1] = mDayArray[2];
    					tempDayArray[2] = mDayArray[3];
    					tempDayArray[3] = mDayArray[4];
    					tempDayArray[4] = mDayArray[5];
    					tempDayArray[5] = mDayArray[6];
    					dayArray = tempDayArray;
    				} else if (resultHour >= 24) {
    					tempDayArray[1] = mDayArray[0];
    					tempDayArray[2] = mDayArray[1];
    					tempDayArray[3] = mDayArray[2];
    					tempDayArray[4] = mDayArray[3];
    					tempDayArray[5] = mDayArray[4];
    					tempDayArray[6] = mDayArray[5];
    					tempDayArray[0] = mDayArray[6];
    					dayArray = tempDayArray;
    				}
    				Log.d("group_alarm_hou", "用户选择时间mHour=" + mHour + " 时区差=" + offsetHour + " 结果=" + resultHour);
    			}
    		}
    		// repeat_week starts with the last flag, then the first six in order: [1,0,0,0,0,0,1]
    		// becomes [1,1,0,0,0,0,0].
    		mClockBean.repeat_week[0] = dayArray[6];
    		for (int i = 0; i < dayArray.length-1; i++) {
    			mClockBean.repeat_week[i + 1] = dayArray[i];
    		}
    		// Light values come from the bars at save time, not from the last command sent.
    		mClockBean.light_value = cspb.getProgress();
    		mClockBean.color_value = seekbar.getProgress();
    		// The dialog stays up until onSaveAlarm reports the result.
    		mProgress.show();
    		MessageUtils.getInstance().sendSaveAlarm(mClockBean, this);
    	}
	}
	
	//初始化闹钟重复天数
	private void setRepeatValue() {
    	// Classifies the flags: all clear is once, all set is daily, exactly indexes 0–4 set is
    	// preset 2, anything else custom. Example: [1,1,1,1,1,0,0] gives 2, [1,0,1,0,0,0,0] gives
    	// 3.
    	boolean isOnce = true;
    	boolean isMonToFri = true;
    	boolean isDaily = true;
    	for (int i = 0; i < mDayArray.length; i++) {
    		if (mDayArray[i] == 1) {
    			isOnce = false;
    			if (i >= 5) {
    				if (mDayArray[i] == 1) {
    					isMonToFri = false;
    				}
    			}
    		} else {
    			isDaily = false;
    			if (i < 5) {
    				isMonToFri = false;
    			} else {
    				if (mDayArray[i] == 1) {
    					isMonToFri = false;
    				}
    			}
    		}
    	}
    	if (isOnce) {
    		selectedIndex = 0;
    	} else if (isDaily) {
    		selectedIndex = 1;
    	} else if (isMonToFri) {
    		selectedIndex = 2;
    	} else {
    		selectedIndex = 3;
    	}
    	if (selectedIndex < 3) {
    		mtvRepeat.setText(mDateArray[selectedIndex]);
    	} else {
        	// A custom set gets a label listing its days instead of a preset label.
        	showRepeatValue();
    	}
	}
	
	//显示闹钟重复天数
	private void showRepeatValue() {
		// Joins the mWeekArray labels of the set flags, each followed by a space; index i of
		// mDayArray matches label i.
		StringBuilder show_period = new StringBuilder();
		for (int i = 0; i < mDayArray.length; i++) {
			if (mDayArray[i] == 1) {
				show_period.append(mWeekArray[i]).append(" ");
			}
		}
		mtvRepeat.setText(show_period);
	}
	
	private void showDatePopupWindow() {
		// The popup is built on the first call and reused later; each showing dims the activity
		// and dismissing restores full opacity.
		if (mPopupWindow != null) {
			backgroundAlpha(0.5f);
			mPopupWindow.showAtLocation((View) findViewById(R.id.group_add_alarm_layout),
            		Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			View popupWindowView = getLayoutInflater().inflate(R.layout.group_add_alarm_pop_layout, null);
			mPopupWindow = new PopupWindow(popupWindowView, 
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setAnimationStyle(R.style.AnimationBottomFade);
			ColorDrawable dw = new ColorDrawable(-1);
			mPopupWindow.setBackgroundDrawable(dw);
			mPopupWindow.showAtLocation((View) findViewById(R.id.group_add_alarm_layout),
	        		Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			backgroundAlpha(0.5f);
			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			// A touch anywhere on the popup view closes it; returning false lets the list still
			// get the touch.
			popupWindowView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mPopupWindow != null && mPopupWindow.isShowing())	{ 
						mPopupWindow.dismiss(); // 隐藏窗口，所以有layout不会再处理Touch事件
					}
					return false;
				}
			});
			ListView listView = (ListView) popupWindowView.findViewById(R.id.group_add_alarm_listview);
			mRepeatAdapter = new RepeatAdapter();
			listView.setAdapter(mRepeatAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last row opens the week picker on a fresh copy of the committed days, so
					// its toggles start from the current choice.
					if (position == mDateArray.length - 1) {
						mDayArrayTemp = Arrays.copyOf(mDayArray, mDayArray.length);
				        mPopupWindow.dismiss();
				        showWeekPopupWindow();
				    } else if (selectedIndex != position) {
						selectedIndex = position;
						mRepeatAdapter.notifyDataSetChanged();
						setDayValue(position);
						mtvRepeat.setText((mDateArray[selectedIndex]));
				        mPopupWindow.dismiss();
					}
				}
			});
		}
	}
	
    /**
     * 初始化自定义的Week天数
     * @param position
     */
    private void setDayValue(int position) {
        // Positions 0–2 fill mDayArray with a preset; any other position leaves it unchanged.
        if (position == 0) {
            for (int i = 0; i < mDayArray.length; i++) {
                mDayArray[i] = 0;
            }
        } else if (position == 1) {
        	for (int i = 0; i < mDayArray.length; i++) {
        		mDayArray[i] = 1;
        	}
        } else if (position == 2) {
            for (int i = 0; i < mDayArray.length; i++) {
                if (i < 5) {
                    mDayArray[i] = 1;
                } else {
                    mDayArray[i] = 0;
                }
            }
        }
    }
	
	
    private void showWeekPopupWindow() {
    	// On reuse the adapter is refreshed, because mDayArrayTemp was replaced by a new copy
    	// before the popup opens.
    	if (mWeekPopupWindow != null) {
    		backgroundAlpha(0.5f);
    		mWeekPopupWindow.showAtLocation((View) findViewById(R.id.group_add_alarm_layout),
    				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    		mWeekAdapter.notifyDataSetChanged();
    	} else {
    		View popupWindowView = getLayoutInflater().inflate(R.layout.group_add_alarm_pop_layout, null);
    		mWeekPopupWindow = new PopupWindow(popupWindowView, 
    				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    		mWeekPopupWindow.setAnimationStyle(R.style.AnimationBottomFade);
    		ColorDrawable dw = new ColorDrawable(-1);
    		mWeekPopupWindow.setBackgroundDrawable(dw);
    		mWeekPopupWindow.showAtLocation((View) findViewById(R.id.group_add_alarm_layout),
    				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    		backgroundAlpha(0.5f);
    		mWeekPopupWindow.setOnDismissListener(new OnDismissListener() {
    			
    			@Override
    			public void onDismiss() {
    				backgroundAlpha(1f);
    			}
    		});
    		popupWindowView.setOnTouchListener(new OnTouchListener() {
    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (mWeekPopupWindow != null && mWeekPopupWindow.isShowing())	{ 
    					mWeekPopupWindow.dismiss(); // 隐藏窗口，所以有layout不会再处理Touch事件
    				}
    				return false;
    			}
    		});
    		ListView listView = (ListView) popupWindowView.findViewById(R.id.group_add_alarm_listview);
    		mWeekAdapter = new WeekAdapter();
    		listView.setAdapter(mWeekAdapter);
    		listView.setOnItemClickListener(new OnItemClickListener() {
    			
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				// Only day rows toggle a flag; the button row below them is handled by
    				// onClick.
    				if (position < 7) {
    					mDayArrayTemp[position] = (byte) (mDayArrayTemp[position] == 1 ? 0 : 1);
    					mWeekAdapter.notifyDataSetChanged();
    				}
    			}
    		});
    	}
    }
    
	/**
	 * Dims or restores the whole activity window by setting its alpha: 0.5 while a popup shows, 1
	 * after it closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Shows each repeat label; the selected row is red and checked, and the last row, which opens
	 * the week picker, never shows a checkbox.
	 */
	private class RepeatAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mDateArray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every row, so no old colour or check state carries
			// over.
			convertView = getLayoutInflater().inflate(R.layout.group_alarm_date_listview_item, null);
			TextView tv_repeat = (TextView) convertView.findViewById(R.id.group_add_alarm_tv_repeat);
			tv_repeat.setText(mDateArray[position]);
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.group_add_alarm_checkbox);
			if (position == mDateArray.length - 1) {
				checkbox.setVisibility(View.GONE);
			}
			if (selectedIndex == position) {
				tv_repeat.setTextColor(Color.RED);
				if (position != mDateArray.length - 1) {
					checkbox.setChecked(true);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Lists one row per weekday plus a final row holding Cancel and OK, which route to the
	 * activity's onClick.
	 */
	private class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWeekArray.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mWeekArray.length) {
				convertView = getLayoutInflater().inflate(R.layout.group_alarm_date_listview_item, null);
				TextView tv_repeat = (TextView) convertView.findViewById(R.id.group_add_alarm_tv_repeat);
				tv_repeat.setText(mWeekArray[position]);
				CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.group_add_alarm_checkbox);
				// Rows show the uncommitted working copy, not mDayArray.
				if (mDayArrayTemp[position]  == 1) {
					tv_repeat.setTextColor(Color.RED);
					checkbox.setChecked(true);
				}
			} else {
				convertView = getLayoutInflater().inflate(R.layout.group_alarm_date_listview_item2, null);
				Button btn_cancel = (Button) convertView.findViewById(R.id.group_add_alarm_btn_cancel);
				Button btn_ok = (Button) convertView.findViewById(R.id.group_add_alarm_btn_ok);
				btn_cancel.setOnClickListener(GroupAddAlarmActivity.this);
				btn_ok.setOnClickListener(GroupAddAlarmActivity.this);
			}
			return convertView;
		}
	}

	@Override
	public void onControlLEDTeamSuccess(int type, int serialNumber, int value) {
		// A brightness reply matching the awaited serial moves the bar to the reported value; 0
		// moves the bar only, leaving lightValue unchanged.
		if (type == 1) {
			if(command_open_close_serialnumber == serialNumber){
				mProgress.dismiss();
				if(value == 0){				
					cspb.setProgress(0);
				}else{
					modelBean.lightValue = value;
					cspb.setProgress(value);
				}		
			}
		} else {
			// A colour reply only closes the dialog; the bar keeps its position.
			if (command_open_close_serialnumber == serialNumber) {
				mProgress.dismiss();
			}
		}
	}

	@Override
	public void onControlLEDTeamError(int resultError, int type, int serialNumber, int value) {
		// Replies for commands that are not awaited are ignored; the toasts show only in debug,
		// with resultError 1 meaning no response.
		if (command_open_close_serialnumber == serialNumber) {
			if(ConnectionUtils.debug){
				if (resultError == 1) {
					ToastUtil.showToast(getApplicationContext(), 
							"控制组节点(" + (type == 1?"亮度":"色温") + " value=" + value + ")，无响应");
				} else {
					ToastUtil.showToast(getApplicationContext(), 
							"控制组节点(" + (type == 1?"亮度":"色温") + "value=" + value + ")，响应失败");
				}
			}
			mProgress.dismiss();
		}
	}

	@Override
	public void onSaveAlarm(int result) {
		mProgress.dismiss();
		// On failure the activity stays open with all choices kept, so saving can be tried again.
		if (result == 0) {
			setResult(Activity.RESULT_OK);
    		this.finish(); // 结束Activity  
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
		}
	}

	@Override
	public void onDeleteAlarm(int result) {
		mProgress.dismiss();
		// On success the caller gets RESULT_OK; any other result leaves the alarm on screen with a
		// failure toast.
		if (result == 0) {
			setResult(Activity.RESULT_OK);
    		this.finish(); // 结束Activity  
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.operationFailed);
		}
	}
}
