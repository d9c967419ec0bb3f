/*
 * Lists the controller devices held in DeviceCollector's shared list and shows which are online.
 * The user can pick the device in use, delete one, open its settings or search for new ones.
 * Pull-to-refresh marks every device offline, sends a resend request and marks rows online as
 * replies come back, ending on a timeout sized by the list length. The search button makes this
 * activity the online listener for three seconds and adds any unknown device it reports. The
 * button is disabled while a refresh runs so the two searches never overlap, and network
 * broadcasts either start a refresh or mark everything offline.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.service.P2PManagerService;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.XListView;
import com.renrirel.bean.DeviceBean;
import com.renrirel.db.DeviceDao;
import com.renrirel.db.LedLightDao;
import com.renrirel.db.SocketDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeviceOnlineListener;
import com.renrirel.service.P2PConnMgr;
import com.renrirel.util.Constants;
import com.renrirel.util.NetWorkUtil;

import java.util.ArrayList;

//设备管理界面
public class ManageDeviceActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnDeviceOnlineListener {
    /**
     * Message codes for mHandler; with HANDLER_SEARCH_DEVICE_OVER the three values must stay
     * distinct because handleMessage switches on them.
     */
    private static final int HANDLER_PULL_REFRESH_UPDATE_UI = 2;//下拉刷新获取到设备的处理
    private static final int HANDLER_REFRESH_TIMEOUT=3; //刷新设备时超时的处理

    /**
     * Pull-to-refresh list whose row 0 is a header, so the item positions it reports are one more
     * than the index into mList.
     */
    private XListView mDeviceList = null;
    private DeviceAdapter mAdapter = null;
    //设备墙用于刷新时清楚旧数据
    private ArrayList<DeviceBean> mList = DeviceCollector.getInstance().mDeviceList;
    /**
     * Searching dialog, shown for the three-second window of a button search.
     */
    private ProgressDialog mDialog = null;
    private final int HANDLER_SEARCH_DEVICE_OVER=100;
    /**
     * Receiver for the app's network-change broadcasts, registered in onCreate and unregistered in
     * onDestroy.
     */
    private ChangeWifikBoradcast mBroadcast=null;
    //记录搜索前的设备墙的长度,用来提示是否搜索到新设备
    private int mDeviceCount=0;
    /**
     * Search button; onRefresh disables it and updateUI enables it again.
     */
    private ImageView mSearchNewDevice =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_device_layout);
        // initView must run before the receiver is registered, because the receiver uses
        // mDeviceList and mAdapter, which initView creates.
        initView();
        //初始化广播,监听网络变化
        mBroadcast=new ChangeWifikBoradcast();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Constants.CHANGE_HAVE_NETWORK_ACTION);
        intentFilter.addAction(Constants.CHANGE_NO_NETWORK_ACTION);
        registerReceiver(mBroadcast, intentFilter);
    }

    /**
     * Regaining the network starts a pull refresh unless one is already running; losing it marks
     * every device offline and redraws the rows without searching.
     */
    private class ChangeWifikBoradcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.CHANGE_HAVE_NETWORK_ACTION.equals(action)) {
                if(!mDeviceList.isRefreshing())
                    mDeviceList.refreshing();//下拉刷新
            } else if (Constants.CHANGE_NO_NETWORK_ACTION.equals(action)) {
                changeDeviceState();
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    private void initView() {
        mDialog = ProgressDialog.getInstance(this, R.string.searching);
        mSearchNewDevice = (ImageView)findViewById(R.id.iv_search_new_device);
        mSearchNewDevice.setOnClickListener(this);
        Button btnBack =(Button) findViewById(R.id.comeback);
        btnBack.setOnClickListener(this);
        mDeviceList = (XListView) findViewById(R.id.lv_devicelist);
        mDeviceList.setXListViewListener(this);// 设置监听
        mDeviceList.setOnItemLongClickListener(this);
        mDeviceList.setOnItemClickListener(this);
        mAdapter = new DeviceAdapter();
        mDeviceList.setAdapter(mAdapter);
        mDeviceList.refreshing();//下拉刷新
    }

    @Override
    protected void onResume() {
        // Redraws on every return so the rows show the current state of the shared beans.
        super.onResume();
        //刷新本fragment设备墙的UI
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.comeback:
                finish();
                break;
            //点击搜索时，发送过网络判断,有网时发送搜索
            case R.id.iv_search_new_device:
                if(ConnectionUtils.getInstance().
                        showMsgForHaveNetwork(getApplicationContext())){
                    // Only network type 1 is accepted here; any other value shows the not_wifi
                    // toast and no search is sent.
                    int netType = NetWorkUtil.checkNet();
                    if (netType != 1) {
                        ToastUtil.showToast(getApplicationContext(), R.string.not_wifi);
                        return;
                    }
                    //记录原始设备数量，用于比较搜索是否新增
                    mDeviceCount=mList.size();
                    // The count taken just before is compared in HANDLER_SEARCH_DEVICE_OVER: with
                    // 2 devices before and 3 after, onReceiveDeviceOnline added one, so the "not
                    // found" toast is skipped.
                    mDialog.show();
                    // After 3000 ms the handler clears the listener and closes the dialog, so only
                    // replies within that window are added.
                    mHandler.sendEmptyMessageDelayed(HANDLER_SEARCH_DEVICE_OVER, 3000);
                    // The listener is set before the search is sent so an early reply is not
                    // missed; replies arrive in onReceiveDeviceOnline.
                    DeviceCollector.getInstance().setOnDeviceOnlineListener(this);
                    MessageUtils.getInstance().searchDevice();
                }

                break;
            //标明正在使用的主机
            case R.id.iv_is_used:
                //刷新时不响应点击,有网络时才切换正在使用的主机
                if(!mDeviceList.isRefreshing() &&
                        ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())){
                    // The tag is the adapter position set in getView, which counts from the first
                    // device, so it indexes mList directly with no header offset.
                    Integer position = (Integer)v.getTag();
                    //是设置的位置
                    DeviceBean deviceBean =mList.get(position);
                    // Clicking the device already in use does nothing; otherwise only an online
                    // device can become the one in use.
                    if( deviceBean.is_used != 1){
                        if(deviceBean.is_online){

                            // Empties the shared LED list before the current device changes.
                            DeviceCollector.getInstance().mLedList.clear();
                            //更新数据库正在使用主机状态,如果不为1，那么需要相对应的处理
                            //将之前的正在使用的主机设置为不使用
                            DeviceBean tempDeviceBean = DeviceCollector.getInstance().mDeviceBean;
                            // Expects DeviceCollector to already hold a current device; the old
                            // one is saved as unused before the new one is saved as used.
                            tempDeviceBean.is_used = 0;
                            DeviceDao.getInstance().updataDeviceInfo(tempDeviceBean);
                            //设置为正在使用的
                            deviceBean.is_used = 1; //标记设置为正在使用，这个时间正在使用只有一个
                            //设置需要P2P操作的主机为选择正在使用的主机
                            DeviceCollector.getInstance().mDeviceBean=deviceBean;
                            DeviceDao.getInstance().updataDeviceInfo(deviceBean);
                            mAdapter.notifyDataSetChanged();
                            // Starts P2PManagerService only after mDeviceBean points at the newly
                            // chosen device.
                            Intent intent = new Intent(this, P2PManagerService.class);
                            intent.putExtra("key", "value");
                            startService(intent);
                        }else{
                            ToastUtil.showToast(getApplicationContext(), R.string.device_not_online);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Every device is marked offline first, so rows that get no reply before the timeout stay
        // offline.
        changeDeviceState();
        //下拉有网络时进行下拉
        if(ConnectionUtils.getInstance().
                showMsgForHaveNetwork(getApplicationContext())){
            //正在刷新中,让搜索新设备的按钮失效,所以两个任务不要同时进行
            mSearchNewDevice.setEnabled(false);
            mSearchNewDevice.setImageResource(R.drawable.add_node_press_on);
            // Both controls are turned back on only by updateUI, which runs at the timeout or at
            // once when there is no network.
            mDeviceList.setPullRefreshEnable(false); //保证不能连续刷新,刷新成功再打开
            search(true); //这个是下啦刷新发送
        }else{
            // With no network the refresh ends at once and the rows show the offline state just
            // set.
            updateUI();
        }
    }

    @Override
    public void onLoadMore() {
    }

    //不能删除正在使用的主机
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // Row 0 is the header; returning false leaves that long press unhandled.
        if(position==0){
            return false;
        }else{
            //在设备墙setPosition减去了1
            final DeviceBean deviceBean = mList.get(position - 1);
            //判断时候已经在使用请留下一台设备
            if( deviceBean.is_used == 1) {
                ToastUtil.showToast(getApplicationContext(), R.string.not_delete_using_device);
            }else{
                // The positive button is labeled cancel and does nothing; the negative button
                // carries the delete.
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.delete_icon);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.delete_device_warn);
                builder.setPositiveButton(R.string.cancel_model_infomation, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Removes the entry at the index taken at the long press, minus one for the
                // header, then clears the database row, the device's lights and switches, closes
                // its P2P link and unregisters its events.
                builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //从设备墙中移除
                        DeviceBean deviceBean = mList.remove(position - 1);
                        //从数据库中移除此设备主机
                        DeviceDao.getInstance().deleteDevice(deviceBean);
                        //通知本地界面,更新UI
                        mAdapter.notifyDataSetChanged();
                        //清除此设备所有的灯
                        LedLightDao.getInstance().clearLightByDevice(deviceBean);
                        //清除此设备所有的智能开关
                        SocketDao.getInstance().clearSwitchByDevice(deviceBean);
                        P2PConnMgr.getInstance().disconnect(deviceBean);
                        DeviceCollector.getInstance().unRegisterEvent(deviceBean);
                    }
                });
                AlertDialog dialog =builder.create();
                dialog.show();
            }

        }
        // Returning true for device rows, including the one in use, consumes the long press so no
        // item click follows.
        return  true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //列表头部不对应设备
        if (position == 0) {
            return;
        }
        //进入编辑主机界面，刷新时不能点击item
        if(!mDeviceList.isRefreshing()){
            // Offline devices only get a toast; online ones open ModifyMainDeviceActivity with the
            // bean as the device extra.
            DeviceBean deviceBean = mList.get(position - 1);
            if( deviceBean.is_online!=false){
                Intent intent = new Intent(getApplicationContext(),ModifyMainDeviceActivity.class);
                intent.putExtra("device", deviceBean);
                startActivity(intent);
            }else{
                ToastUtil.showToast(getApplicationContext(), R.string.device_not_online);
            }
        }
    }

    private void search(boolean isSearchAllDevice) {
        //先注册监听，再发送，否则存在没有收到回调
        DeviceCollector.getInstance().setOnDeviceOnlineListener(new OnDeviceOnlineListener() {
            @Override
            public void onReceiveDeviceOnline(DeviceBean deviceInfo) {
                // Replies are posted to mHandler so the row update runs on the thread that created
                // the handler, the activity's thread.
                Message message = Message.obtain();
                message.what = HANDLER_PULL_REFRESH_UPDATE_UI;
                message.obj = deviceInfo;
                mHandler.sendMessage(message);
            }
        });
        //isSearchAllDevice 用于标明是按下拉刷新和按钮搜索,true下拉,false按钮
        MessageUtils.getInstance().resendMessage(isSearchAllDevice);
        // The timeout grows with the list: 800 ms per known device plus 2500 ms, so 3 devices give
        // 3*800+2500 = 4900 ms before updateUI ends the refresh.
        int delayTime = mList.size() * 800 + 2500;
        mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_TIMEOUT, delayTime);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PULL_REFRESH_UPDATE_UI:
                    DeviceBean deviceInfo =(DeviceBean) msg.obj;
                    // Only devices already in the list are updated; replies for unknown devices
                    // are ignored during a refresh.
                    if(mList.contains(deviceInfo)){
                        DeviceBean tempDeviceInfo= mList.get(mList.indexOf(deviceInfo));
                        updateListViewItemUI(tempDeviceInfo);
                    }
                    break;
                case HANDLER_REFRESH_TIMEOUT:
                    updateUI();
                    break;
                case HANDLER_SEARCH_DEVICE_OVER:
                    // Clearing the listener ends the search window, so later replies are not
                    // added.
                    DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
                    mDialog.dismiss();
                    mAdapter.notifyDataSetChanged();
                    //搜索后的设备数量和原始大小相同,那么弹出未搜索到新设备的信息
                    if(mList.size()==mDeviceCount){
                        ToastUtil.showToast(getApplicationContext(), R.string.not_searched_new_device);
                    }
                    break;
            }
        }
    };
    /**
     * 变更设备状态-------为离线
     */
    private void changeDeviceState(){
        // Resets the online flag and the UDP and P2P send flags on every shared bean, so other
        // readers of DeviceCollector's list see the change too.
        for (DeviceBean deviceInfo : mList) {
            deviceInfo.is_online = false;
            deviceInfo.is_sendUDP = false;
            deviceInfo.is_sendP2P = false;
        }
    }

    /**
     * 更新UI---------刷新设备结束后的UI
     */
    private void updateUI(){
        //重新让刷新按钮有效
        mSearchNewDevice.setEnabled(true);
        // Runs at the refresh timeout or when there is no network, and undoes what onRefresh
        // disabled.
        mSearchNewDevice.setImageResource(R.drawable.refresh_node_request_selector);
        //重新允许下拉刷新
        mDeviceList.setPullRefreshEnable(true);
        //刷新后下拉
        mDeviceList.stopRefresh();
        //刷新UI
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the shared list; its positions count from the first device, without the header
     * offset that item clicks use.
     */
    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            DeviceBean deviceInfo = mList.get(position);

            // A new row is inflated on every call and convertView is ignored, so each redraw
            // rebuilds the rows from the bean fields.
            view = View.inflate(getApplicationContext(),R.layout.manage_device_listview_item, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvIsOnline = (TextView) view.findViewById(R.id.tv_is_online);
            ImageView ivIsUsed = (ImageView) view.findViewById(R.id.iv_is_used);

            tvName.setText(deviceInfo.device_name);
            if(deviceInfo.is_online){
                tvIsOnline.setText(R.string.device_online);
                tvIsOnline.setTextColor(Color.WHITE);
            }else{
                tvIsOnline.setText(R.string.device_offline);
                tvIsOnline.setTextColor(getResources().getColor(R.color.light_gray));
            }
            ivIsUsed.setBackgroundResource(deviceInfo.is_used==1?R.drawable.common_checkbox_checked:R.drawable.common_checkbox_normal);
            // The position is stored as the tag so onClick can find the device behind this
            // checkbox.
            ivIsUsed.setTag(position);
            ivIsUsed.setOnClickListener(ManageDeviceActivity.this);

            return view;
        }

    }
    public void updateListViewItemUI(DeviceBean deviceInfo) {
        int index = mList.indexOf(deviceInfo);
        if (index > -1) {
            // getChildAt counts only the rows currently laid out, and index + 1 steps past the
            // header; a null child means the row isn't shown and nothing changes. Only the text is
            // set, not the bean.
            LinearLayout view = (LinearLayout) mDeviceList.getChildAt(index + 1);
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.tv_is_online);
                if (textView != null) {
                    textView.setText(R.string.device_online);
                    textView.setTextColor(Color.WHITE);
                }
            }
        }

    }

    @Override
    public void onReceiveDeviceOnline(DeviceBean deviceInfo) {
        // The first device found on an empty list becomes the one in use and DeviceCollector's
        // current device, is saved, and starts P2PManagerService. Later devices are added and
        // saved only when contains finds no match, with is_used left as received.
        if (mList.size() == 0) {
            //默认第一个设置为当前设备
            deviceInfo.is_used = 1;
            DeviceCollector.getInstance().mDeviceBean=deviceInfo;
            mList.add(deviceInfo);
            DeviceDao.getInstance().insert(deviceInfo);
            Intent intent = new Intent(this, P2PManagerService.class);
            intent.putExtra("key", "value");
            startService(intent);
        } else {
            //保证集合中只有一个和is_used是1的,在点击时就行修改
            if (!mList.contains(deviceInfo)) {
                mList.add(deviceInfo);
                DeviceDao.getInstance().insert(deviceInfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared here so DeviceCollector no longer calls into this activity,
        // whichever search set it.
        DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
        unregisterReceiver(mBroadcast);
    }
}
