/*
 * Shows the lights of the current gateway and keeps their online state current. mList holds the
 * same list object as DeviceCollector's mLedList, so changes made there show after
 * notifyDataSetChanged. A refresh (on start, by pull, when the network returns or when the gateway
 * changes) marks the gateway and every light offline. It then listens for the gateway, resends the
 * query and arms an 8 s timeout. A gateway reply asks for the node list, and
 * onSearchLEDListSuccess replaces or merges the lights from mLedListTemp. New-node events go
 * through mHandler, while delete, password and UTC replies come back through the listener methods.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.activity.slidingmenu.SlidingFragmentActivity;
import com.zenronix.led.v1.service.P2PManagerService;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.XListView;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.NewNodeBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.db.LedLightDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeleteNodeListener;
import com.renrirel.service.OnDeviceOnlineListener;
import com.renrirel.service.OnNewNodeJoinedListener;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchLEDListListener;
import com.renrirel.service.OnSettingUTCTimeListener;
import com.renrirel.service.P2PConnMgr;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;
import com.renrirel.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/******灯的界面********/
public class LightListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemLongClickListener, OnDeviceOnlineListener, OnSearchLEDListListener, OnPasswordErrorListener, 
OnDeleteNodeListener,OnNewNodeJoinedListener, OnSettingUTCTimeListener
{

    /**
     * Passed to startActivityForResult for the settings screen; onActivityResult redraws the list
     * only when this code returns with RESULT_OK.
     */
    public static final int UPDATE_LED_INFO = 100; // 灯设置页面的请求码
    
    private Context mContext = null;
    
    /**
     * What mHandler does for each code: a delayed search start, the end of a search that got no
     * reply in time, and a new node reported by DeviceCollector.
     */
    private final static int HANDLER_PULL_REFRESH = 1;
    private final static int HANDLER_REFRESH_TIMEOUT = 2;
    private final static int HANDLER_NEW_NODE_JOINED = 3;
    
    private XListView mDeviceList = null;
    private LedLightListAdapter mAdapter = null;
    /**
     * Same object as DeviceCollector's mLedList. List-view position 0 is ignored by the click
     * handlers, which index this list with position - 1, so position 3 opens mList.get(2), while
     * adapter rows use the index directly.
     */
    private List<LEDLight> mList = null;
    private ProgressDialog mProgressDialog = null;
    private ChangeNetworkBoradcast mBroadcast = null;
    /**
     * Gateway the list was last built for; onResume compares its uuid with the collector's gateway
     * to detect a change.
     */
    private DeviceBean mDevice = null;
    
    /**
     * Index of the light chosen in the delete dialog, set just before that light is removed from
     * mList.
     */
    private int mIndex_delete_node = 0; // 删除的灯的index
    
    private TextView mTvTitle = null;
    
    public LightListFragment(){}
    
    private SlidingFragmentActivity mMainActivity = null;
    
    /**
     * The menu button toggles the sliding menu of the activity passed here (of the host when the
     * system re-creates the fragment through the constructor above).
     */
    public LightListFragment(SlidingFragmentActivity main)
    {
        mMainActivity = main;
    }
    
    public Button mBtnMenu = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set first, because initInfomation registers the receiver and builds the progress dialog
        // with this context.
        mContext = getActivity();
        // Covers the no-argument constructor, which leaves the activity unset.
        if (mMainActivity == null)
            mMainActivity = (SlidingFragmentActivity) getActivity();
        View view = inflater.inflate(R.layout.light_list_fragment, container, false);
        initInfomation();
        // Registered before initView starts the search, whose reply unregisters it.
        DeviceCollector.getInstance().setOnDeviceOnlineListener(this);
        initView(view);

        // Registered after initView, so new-node events can reach mHandler and mAdapter from now
        // on.
        DeviceCollector.getInstance().setOnNewNodeJoinedListener(this);
        
        // Read after initView; if no gateway is known yet this stays null, and onResume treats any
        // gateway found later as a change.
        this.mDevice = DeviceCollector.getInstance().mDeviceBean;
        return view;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
        //---网关变化时，清空灯列表并重新刷新---
    	if (DeviceCollector.getInstance().mDeviceBean != null)
    	{
    		// A null mDevice counts as a change, so a gateway found since the view was created
    		// also clears the list and refreshes it.
    		if(mDevice == null || !mDevice.uuid.equals(DeviceCollector.getInstance().mDeviceBean.uuid))
    		{
    			// Clears DeviceCollector's shared light list too, because mList is that same
    			// object.
    			mList.clear();
    			mAdapter.notifyDataSetChanged();
    			mDevice = DeviceCollector.getInstance().mDeviceBean;
    			// The guard keeps a refresh that is already running from being restarted.
    			if(! mDeviceList.isRefreshing()){
    				mDeviceList.refreshing();
    			}
    		}
    		else
    			mAdapter.notifyDataSetChanged();
    	}
    	// Fills the count into the title's format string; updateUI and the delete dialog do the
    	// same after the list changes.
    	String string_message =  getResources().getString(R.string.main_tab_light_count);
        String messsage = String.format(string_message, mList.size());
        mTvTitle.setText(messsage);
    }

    private void initInfomation()
    {
        mList = DeviceCollector.getInstance().mLedList;
        // Shown while a delete request is sent; onDeleteNodeSuccess, onDeleteNodeError and
        // onPasswordError dismiss it.
        mProgressDialog = ProgressDialog.getInstance(mContext, R.string.requesting);
        
        mBroadcast = new ChangeNetworkBoradcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.CHANGE_NO_NETWORK_ACTION);
        filter.addAction(Constants.CHANGE_HAVE_NETWORK_ACTION);
        // The receiver is unregistered in onDestroy.
        mContext.registerReceiver(mBroadcast, filter);
    }
    
    private void initView(View view)
    {
        mBtnMenu = (Button) view.findViewById(R.id.main_menu_open);
        mBtnMenu.setOnClickListener(this);
        
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mDeviceList = (XListView) view.findViewById(R.id.light_listview);
        
        mDeviceList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Touching the list during a refresh cancels it: pull is enabled again, the
                // refresh indicator stops and every pending request is dropped.
                if(scrollState==SCROLL_STATE_TOUCH_SCROLL && mDeviceList.isRefreshing()){
                	
                	mDeviceList.setPullRefreshEnable(true);
                	mDeviceList.stopRefresh();
                	MessageUtils.getInstance().cancelAllRequest();
        		}
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                
            }
        });
        
        mDeviceList.setXListViewListener(this);
        mDeviceList.setOnItemLongClickListener(this);
        mDeviceList.setOnItemClickListener(this);
        
        mAdapter = new LedLightListAdapter();
        mDeviceList.setAdapter(mAdapter);
        // Assumes the host is MainActivity. A "key1" extra starts search() at once without the
        // refresh state, so its reply takes the merge path in onSearchLEDListSuccess; otherwise
        // the list shows its refresh state.
        String keyValue1 = ((MainActivity)mContext).getIntent().getStringExtra("key1");
        if( keyValue1 != null)
        {
        	Log.d("listfragment", "search");
        	search();
        }
        else{
        	Log.d("listfragment", "refresh");
        	mDeviceList.refreshing();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (position == 0)
        {
            return;
        }
        
        // The light screen opens only while this check reports a network.
        if(ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext))
        {
            int pos = position - 1;
            LEDLight light = mList.get(pos);
            if (light.isOnLine)
            {
            	
                Intent intent = new Intent();
                
                // typeLED 3 opens the colour picker screen; every other type opens the lamp
                // screen.
                if(light.typeLED == 3)
                    intent.setClass(mContext, LightLedPickColorActivity.class); 
                else
                    intent.setClass(mContext, LightLedLampActivity.class); 
                
                // Passes the index into the shared list, already shifted down by one from the
                // list-view position.
                intent.putExtra("type", 1);
                intent.putExtra("position", pos);
                startActivity(intent);
            }
            else
            {
            	ToastUtil.showToast(mContext, R.string.light_not_online, 0);
            }
        }
    }
    
    /**
     * Ends a refresh: pull is enabled again, the indicator stops, and the rows and the title count
     * are redrawn.
     */
    private void updateUI()
    {
        mDeviceList.setPullRefreshEnable(true);   
        mDeviceList.stopRefresh();
        mAdapter.notifyDataSetChanged();
        
        String string_message =  getResources().getString(R.string.main_tab_light_count);
        String messsage = String.format(string_message, mList.size());
        mTvTitle.setText(messsage);
    }
    
    
    @SuppressLint("ResourceAsColor")
    private class LedLightListAdapter extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            return mList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so ids can't tell rows apart.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LEDLight item = mList.get(position);
            View view = convertView;
            // A recycled row is reused as is; every field is set again below, so no stale name or
            // state stays.
            if(view == null){
                view = View.inflate(mContext, R.layout.light_fragment_item, null);
            }
            
            TextView tv = (TextView) view.findViewById(R.id.light_tv_name);
            tv.setText(item.name);
            
            TextView macIsOnline = (TextView) view.findViewById(R.id.light_tv_isonline);
            Button setting = (Button) view.findViewById(R.id.light_btn_setting);
            // The tag holds the adapter position, which onClick uses directly as the mList index,
            // with no offset.
            setting.setTag(position);
            setting.setOnClickListener(LightListFragment.this);
            
            if (item.isOnLine)
            {
                macIsOnline.setText(LightListFragment.this.getResources().getString(R.string.device_online));
                macIsOnline.setTextColor(Color.WHITE);
            }
            else
            {
                macIsOnline.setText(LightListFragment.this.getResources().getString(R.string.device_offline));
                macIsOnline.setTextColor(LightListFragment.this.getResources().getColor(R.color.light_gray));
            }
            
            return view;
        }
    }
    
    @Override
    public void onClick(View v)
    {
    	switch(v.getId())
    	{
    	case R.id.main_menu_open:
    		mMainActivity.getSlidingMenu().toggle();
    		break;
    		
    	case R.id.light_btn_setting:
    		// The tag set in getView is the index into mList, with no header offset.
    		int position = (Integer) v.getTag();
    		
    		LEDLight light = mList.get(position);
            // 查询节点状态
            MessageUtils.getInstance().sendIndicatorNodeStatus(light);
    		
    		Intent modifyIntent = new Intent(mContext, LightLedSettingActivity.class);
    		modifyIntent.putExtra("position", position);
    		// The result comes back in onActivityResult with UPDATE_LED_INFO.
    		startActivityForResult(modifyIntent, UPDATE_LED_INFO);
    		break;
    		
    	default:
    		break;
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is a static constant, reached here through the activity instance.
        if(requestCode == UPDATE_LED_INFO && resultCode == getActivity().RESULT_OK)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh()
    {
    	// Pull stays off until updateUI runs or a touch scroll cancels the refresh, so a second
    	// pull can't start while this one runs.
    	mDeviceList.setPullRefreshEnable(false);
    	// 判断网络状态
        if(ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext))
        {
            // When checkNet returns 1, the search starts 500 ms later through mHandler; any other
            // value starts it at once.
            if(NetWorkUtil.checkNet()==1)
                mHandler.sendEmptyMessageDelayed(HANDLER_PULL_REFRESH, 500);
            else
            	search();
        }
        else
        {
            // With no network, the gateway and all lights are marked offline and the refresh ends
            // at once.
            changeDeviceState();
            updateUI();
        }
    }
    
    @Override
    public void onLoadMore()
    {
        
    }
    
    /**
     * Created during field setup, so it uses the looper of the thread that builds the fragment;
     * the UI work below runs there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_PULL_REFRESH:
                {
                    search();
                    break;
                }
                case HANDLER_REFRESH_TIMEOUT:
                {
                    // No gateway answered within 8 s: stop listening and end the refresh, leaving
                    // the lights offline as changeDeviceState left them.
                    DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
                	updateUI();
                    break;
                }
                case HANDLER_NEW_NODE_JOINED:
                    // The new node is matched to a known light by comparing MAC bytes; only the
                    // first match is marked online and redrawn.
                    NewNodeBean newNode = (NewNodeBean)msg.obj;

                    // 查询新节点状态
                    for (LEDLight light : DeviceCollector.getInstance().mLedList)
                    {
                        if (Arrays.equals(light.mac, newNode.ieeeArray))
                        {
                            light.isOnLine = true;
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    
                    // State 128 gets its own message; any other state gets a "new node joined"
                    // message with a label picked below.
                    if (newNode.state == 128)
                    {
                        ToastUtil.showToast(mContext, R.string.new_node_joined_be_full, 5000);
                    }
                    else 
                    {
                        String showMessage = "";
                        // The label depends on both type and nodeType. For example, nodeType 256
                        // with type 261 gives the remote-control label, and with type 61680 the
                        // light label; a pair in no list gets the generic device label.
                        if (newNode.type == 61680 &&
                                (newNode.nodeType == 257 ||
                                 newNode.nodeType == 511 ||
                                 newNode.nodeType == 510 ||
                                 newNode.nodeType == 256))
                        {
                            showMessage = getString(R.string.new_light);
                        }
                        else if (newNode.type == 261 &&
                                (newNode.nodeType == 256 ||
                                 newNode.nodeType == 512 ||
                                 newNode.nodeType == 768 ||
                                 newNode.nodeType == 784 ||
                                 newNode.nodeType == 789))
                        {
                            showMessage = getString(R.string.new_remote_control);
                        }
                        else if (newNode.type == 61937 &&
                                (newNode.nodeType == 4352 ||
                                 newNode.nodeType == 4353 ||
                                 newNode.nodeType == 4354 ||
                                 newNode.nodeType == 4357 ||
                                 newNode.nodeType == 4358)) 
                        {
                            showMessage = getString(R.string.new_sensor);
                        }
                        else
                        {
                            showMessage = getString(R.string.new_node_device);
                        }
                        // The chosen label fills the placeholder of the new_node_joined format
                        // string.
                        showMessage = String.format(getString(R.string.new_node_joined), showMessage);
                        ToastUtil.showToast(mContext, showMessage, 5000);
                    }
                    break;
            }
        }
    };
    
    /**
     * The listener is set before the query is resent, so an early reply is not missed. Resetting
     * the state first means only lights that answer become online again. The 8 s timeout is
     * removed when the gateway replies.
     */
    private void search()
    {
        // 设置接口监听
    	DeviceCollector.getInstance().setOnDeviceOnlineListener(this);
        
    	changeDeviceState();
    	
        // 发送查询指令
    	MessageUtils.getInstance().resendMessage();
        
        mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_TIMEOUT, 8000);
    }
    
    /**
     *改变设备状态
     */
    private void changeDeviceState(){
    	// Clears the gateway's online and P2P/UDP send flags and marks every light in the shared
    	// list offline.
    	DeviceBean deviceBean = DeviceCollector.getInstance().mDeviceBean;
    	if (deviceBean != null)
    	{
    		deviceBean.is_online = false;
    		deviceBean.is_sendP2P = false;
    		deviceBean.is_sendUDP = false;
    	}
    	//---灯泡连接状态为false---
    	for (LEDLight led : mList)
    	{
    		led.isOnLine = false;
    	}
    }

    @Override
    public void onReceiveDeviceOnline(DeviceBean deviceBean)
    {
        // The reply is used only when no gateway is known yet or it equals the current one; any
        // other gateway is ignored and the listener stays set until the timeout.
        Intent intent;
    	// 判断服务器是否为空
    	if(DeviceCollector.getInstance().mDeviceBean == null)
    	{
    		// 取消查询接口监听
    		DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
    		
    	    // A first gateway is adopted: marked used, saved as current, added to the collector's
    	    // list and stored in the database.
    	    deviceBean.is_used = 1;
    	    this.mDevice = deviceBean;
    		DeviceCollector.getInstance().mDeviceBean = deviceBean;
            DeviceCollector.getInstance().mDeviceList.add(deviceBean);
            DeviceDao.getInstance().insert(deviceBean);
	    	MessageUtils.getInstance().sendSearchNodeList(this); // 查询灯的节点
	    	// Without the timeout, the refresh now ends through the node-list callbacks, which
	    	// call updateUI.
	    	mHandler.removeMessages(HANDLER_REFRESH_TIMEOUT);
    		
	    	// Only a newly adopted gateway restarts P2P; the current-gateway branch below starts
	    	// the service without it.
	    	P2PConnMgr.getInstance().restartP2P(false);
            intent = new Intent(mContext, P2PManagerService.class);
            intent.putExtra("key", "value");
            mContext.startService(intent);
            MessageUtils.getInstance().sendDeviceUTCTime(this); // 设置灯UTC时间
    	}
    	// 判断是否为当前的服务器
    	else if(DeviceCollector.getInstance().mDeviceBean.equals(deviceBean))
    	{
    	    // 取消查询接口监听
            DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
            
            MessageUtils.getInstance().sendSearchNodeList(this); // 查询灯的节点
            mHandler.removeMessages(HANDLER_REFRESH_TIMEOUT);
            
            intent = new Intent(mContext, P2PManagerService.class);
            intent.putExtra("key", "value");
            mContext.startService(intent);
            MessageUtils.getInstance().sendDeviceUTCTime(this); // 设置灯UTC时间
    	}
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // Returning false for position 0 leaves the long press unconsumed.
        if (position == 0)
        {
            return false;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(getResources().getDrawable(R.drawable.delete_icon));
        builder.setTitle(getResources().getString(R.string.warning));
        builder.setMessage(getResources().getString(R.string.delete_light_warn));
        // The positive button only closes the dialog; the delete action is on the negative button.
        builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        
        builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // All three checks must pass: network, a known gateway and that gateway online; a
                // check that fails stops the later ones.
                if (ConnectionUtils.getInstance().showMsgForHaveNetwork(mContext)
                        &&ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(mContext)
                        && ConnectionUtils.getInstance().showMsgForDeviceIsOnline(mContext))
                {
                    mProgressDialog.show();
                    
                    mIndex_delete_node = position - 1;
                    LEDLight ledLight = mList.get(mIndex_delete_node);
                    
                    ArrayList<LEDLight> deleteLeds = new ArrayList<LEDLight>();
                    deleteLeds.add(ledLight);
                    // The delete is sent, then the light is removed from the database and the list
                    // at once, without waiting for the reply; the delete callbacks only redraw and
                    // dismiss the dialog.
                    MessageUtils.getInstance().sendDeleteLEDLight(deleteLeds, LightListFragment.this);
                    
                    LedLightDao.getInstance().deleLight(ledLight);
                    // Removed by index from the shared list, so DeviceCollector's list loses it
                    // too.
                    mList.remove(mIndex_delete_node);
                    
                    String string_message =  getResources().getString(R.string.main_tab_light_count);
                    String messsage = String.format(string_message, mList.size());
                    mTvTitle.setText(messsage);
                }
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
        return true;
    }

    @Override
    public void onSearchLEDListSuccess()
    {
    	// With no refresh running, only the online state is merged, matched by equals. For
    	// example, with mList A, B and a reply A (online), C: A becomes online, B stays offline
    	// and C is not added.
    	if (! mDeviceList.isRefreshing())
    	{
    		List<LEDLight> temp = DeviceCollector.getInstance().mLedListTemp;
	        for (LEDLight light : temp)
	        {
	            for (LEDLight m : mList)
	            {
	                if (light.equals(m))
	                {
	                    m.isOnLine = light.isOnLine;
	                    break;
	                }
	            }
	        }
	        // The reply buffer is cleared only on this merge path.
	        temp.clear();
	        mAdapter.notifyDataSetChanged();
            return;
	      }
        
        // During a refresh, the reply replaces the shared list's contents in place, keeping the
        // list object that mList refers to.
        DeviceCollector.getInstance().mLedList.clear();
        DeviceCollector.getInstance().mLedList.addAll(DeviceCollector.getInstance().mLedListTemp);
        updateUI();
    }

    @Override
    public void onSearchLEDListError(int resultError)
    {
    	// Error 1 shows a toast only when ConnectionUtils.debug is set; every error still ends the
    	// refresh.
    	if(resultError==1)
    	{
	    	if(ConnectionUtils.debug)
	    		ToastUtil.showToast(mContext, "搜索节点信息，无响应");
    	}
        updateUI();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Ends a running search as its 8 s timeout does, without the update: the timeout or a late
        // reply would update the list of a fragment that has no context any more.
        mHandler.removeCallbacksAndMessages(null);
        DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initInfomation.
        mContext.unregisterReceiver(mBroadcast);
    }
    
    private class ChangeNetworkBoradcast extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Losing the network marks everything offline without a search; getting it back starts
            // a refresh unless one is running.
            if(Constants.CHANGE_NO_NETWORK_ACTION.equals(action))
            {
            	changeDeviceState();
                mAdapter.notifyDataSetChanged();
            }
            else if (Constants.CHANGE_HAVE_NETWORK_ACTION.equals(action))
            {
            	if(! mDeviceList.isRefreshing()){
	            	mDeviceList.refreshing();
            	}
            }
        }
        
    }

    @Override
    public void onPasswordError()
    {
        // The refresh ends and the progress dialog closes before the failure toast shows.
        updateUI();
        
        mProgressDialog.dismiss();
        ToastUtil.showToast(mContext, R.string.pwd_remote_failed);
    }

    @Override
    public void onDeleteNodeSuccess()
    {
        // The light was already removed when the delete was sent, so success and error both only
        // redraw and close the dialog.
        mAdapter.notifyDataSetChanged();
        mProgressDialog.dismiss();
    }

    @Override
    public void onDeleteNodeError(int resultCode)
    {
        mAdapter.notifyDataSetChanged();
        mProgressDialog.dismiss();
    }

    
    @Override
    public void onNewNodeJoined(NewNodeBean newNode)
    {
        // Passed to mHandler so the list and toast work runs on the handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = HANDLER_NEW_NODE_JOINED;
        msg.obj = newNode;

        mHandler.sendMessage(msg);
    }

    @Override
    public void onSettingUTCTime(int result)
    {
        // Only result 0 is logged; any other result is ignored.
        if (result == 0)
        {
            LogUtil.d("mylog", "UTC时间设置成功啦-----");
        }
    }
    
    
}
