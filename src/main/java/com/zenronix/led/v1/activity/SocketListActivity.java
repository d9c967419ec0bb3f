/*
 * Shows the sockets in DeviceCollector's shared socket list in a pull-to-refresh list, where the
 * user can refresh, rename, switch or delete them. A pull, the refresh started when the view is
 * built, or a network-back broadcast leads to onRefresh. onRefresh either sends a search request
 * through MessageUtils or, when a connection check fails, marks everything offline. The search
 * callbacks then call updateUI to end the refresh. Row buttons open SocketSettingActivity and row
 * taps open SocketSwitchActivity, each passing a list index that those screens read back from the
 * same shared list, while a long press deletes a socket from the device, the database and the
 * list.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.XListView;
import com.zenronix.led.v1.widget.XListView.IXListViewListener;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.SocketBean;
import com.renrirel.db.SocketDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.MessageUtils;
import com.renrirel.service.OnDeleteNodeListener;
import com.renrirel.service.OnPasswordErrorListener;
import com.renrirel.service.OnSearchSocketListListener;
import com.renrirel.util.Constants;
import com.renrirel.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

public class SocketListActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener, IXListViewListener, OnSearchSocketListListener, OnPasswordErrorListener, OnDeleteNodeListener {

    /**
     * Request code for SocketSettingActivity; onActivityResult redraws the list only for this code
     * together with RESULT_OK.
     */
    public static final int UPDATE_SOCKET_INFO = 100;
    private XListView mLvSocket = null;
    private ScoketAdapter mAdapter = null;
    /**
     * Same list object as DeviceCollector's mSocketList, not a copy, so removals here and index
     * lookups in the other socket screens all act on one list.
     */
    private List<SocketBean> mList = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Index into mList of the socket being deleted: the long-pressed list position minus one for
     * the header row.
     */
    private int mIndex_delete_node = 0;
    private ChangeNetworkBoradcast mBroadcast = null;
    /**
     * Message code posted by onRefresh; mHandler ignores the code and always runs searchSocket.
     */
    private final static int HANDLER_PULL_REFRESH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socket_list_layout);
        initView();
    }

    private void initView() {
        mList = DeviceCollector.getInstance().mSocketList;
        mProgressDialog = ProgressDialog.getInstance(this, R.string.requesting);

        mBroadcast = new ChangeNetworkBoradcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.CHANGE_NO_NETWORK_ACTION);
        filter.addAction(Constants.CHANGE_HAVE_NETWORK_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        this.registerReceiver(mBroadcast, filter);

        TextView tvBack = (TextView) findViewById(R.id.socket_tv_back);
        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SocketListActivity.this.finish();
            }
        });

        mLvSocket = (XListView) findViewById(R.id.socket_listview);
        mLvSocket.setOnItemClickListener(this);
        mLvSocket.setOnItemLongClickListener(this);
        mLvSocket.setXListViewListener(this);

        mAdapter = new ScoketAdapter();
        mLvSocket.setAdapter(mAdapter);
        mLvSocket.refreshing();
    }

    @Override
    public void onRefresh() {
        // Pull refresh stays disabled until updateUI turns it back on, so a second pull cannot
        // start another search while one is pending.
        mLvSocket.setPullRefreshEnable(false);
        // All three ConnectionUtils checks must pass; && short-circuits left to right, so once one
        // fails the later checks are not called.
        if (ConnectionUtils.getInstance().showMsgForHaveNetwork(this) && ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(this) && ConnectionUtils.getInstance().showMsgForDeviceIsOnline(this)) {
            // When checkNet() returns 1 the search is delayed 500 ms through mHandler; any other
            // result searches at once.
            if (NetWorkUtil.checkNet() == 1) {
                mHandler.sendEmptyMessageDelayed(HANDLER_PULL_REFRESH, 500);
            } else {
                searchSocket();
            }
        } else {
            // No search is sent on this path, so the refresh has to be ended here instead of in a
            // search callback.
            changeDeviceState();
            updateUI();
        }

    }

    /**
     * Clears the current device's online, P2P and UDP flags and marks every socket in mList
     * offline; a null device bean is skipped, but the sockets are still marked.
     */
    private void changeDeviceState() {
        DeviceBean bean = DeviceCollector.getInstance().mDeviceBean;
        if (bean != null) {
            bean.is_online = false;
            bean.is_sendP2P = false;
            bean.is_sendUDP = false;
        }
        for (SocketBean socket : mList) {
            socket.isOnline = false;
        }
    }

    private void searchSocket() {
        // The reply arrives through onSearchSocketListSuccess or onSearchSocketListError, and both
        // end the refresh through updateUI.
        MessageUtils.getInstance().sendSearchSocketList(this);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            searchSocket();
        }
    };

    @Override
    public void onLoadMore() {
    }

    private class ScoketAdapter extends BaseAdapter {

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
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SocketBean socket = mList.get(position);
            // A new row is inflated on every call without reusing convertView, so the tag and
            // listener below are always set for the row's current position.
            View view = View.inflate(getApplicationContext(), R.layout.socket_list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.socket_tv_name);
            // A socket without a name is shown with the generic new-device label.
            if (socket.name != null) {
                tv.setText(socket.name);
            } else {
                tv.setText(R.string.socket_new_device);
            }

            TextView macIsOnline = (TextView) view.findViewById(R.id.socket_tv_isonline);
            Button setting = (Button) view.findViewById(R.id.socket_btn_setting);
            // The tag is the adapter index into mList, with no header offset; onClick reads it
            // back to open the settings for that socket.
            setting.setTag(position);
            setting.setOnClickListener(SocketListActivity.this);

            if (socket.isOnline) {
                macIsOnline.setText(R.string.device_online);
                macIsOnline.setTextColor(Color.WHITE);
            } else {
                macIsOnline.setText(R.string.device_offline);
                macIsOnline.setTextColor(getResources().getColor(R.color.light_gray));
            }
            return view;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the row settings buttons use this activity as their click listener, so each click
        // here carries an Integer position tag.
        Intent intnet = new Intent(SocketListActivity.this, SocketSettingActivity.class);
        int position = (Integer) v.getTag();
        intnet.putExtra("position", position);
        startActivityForResult(intnet, UPDATE_SOCKET_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPDATE_SOCKET_INFO: // 更新设备信息
                // SocketSettingActivity returns RESULT_OK only after a successful rename has been
                // saved, so the rows are redrawn with the new name.
                if (resultCode == Activity.RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the XListView header row, so list rows start at 1 and are shifted down by
        // one before indexing mList; for example, tapping position 3 opens the socket at index 2.
        if (position != 0 && ConnectionUtils.getInstance().showMsgForHaveNetwork(this)) {
            Intent modifyIntent = null;
            position = position - 1;
            SocketBean socket = mList.get(position);
            // Only online sockets open the switch screen; offline ones just get a toast.
            if (socket.isOnline) {
                modifyIntent = new Intent(this, SocketSwitchActivity.class);
                modifyIntent.putExtra("position", position);
                startActivity(modifyIntent);
            } else {
                ToastUtil.showToast(this, R.string.light_not_online, Toast.LENGTH_SHORT);
            }
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Returning false for the header leaves its long press unhandled, and no dialog is shown.
        if (position == 0) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.drawable.delete_icon));
        builder.setTitle(getResources().getString(R.string.warning));
        builder.setMessage(getResources().getString(R.string.delete_light_warn));
        // The positive button is the cancel action and only closes the dialog; deletion sits on
        // the negative button.
        builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ConnectionUtils.getInstance().showMsgForHaveNetwork(SocketListActivity.this) && ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(SocketListActivity.this)
                        && ConnectionUtils.getInstance().showMsgForDeviceIsOnline(SocketListActivity.this)) {

                    // The progress dialog stays up until onDeleteNodeSuccess, onDeleteNodeError or
                    // onPasswordError dismisses it.
                    mProgressDialog.show();
                    mIndex_delete_node = position - 1;
                    SocketBean socket = mList.get(mIndex_delete_node);
                    ArrayList<SocketBean> list = new ArrayList<SocketBean>();
                    list.add(socket);
                    MessageUtils.getInstance().sendDeleteSocket(list, SocketListActivity.this);
                    // The socket leaves the database and the shared list right after the request
                    // is sent, without waiting for the reply; the delete callbacks only redraw and
                    // dismiss.
                    SocketDao.getInstance().deleteSocket(socket);
                    mList.remove(mIndex_delete_node);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.create().show();
        return true;
    }

    /**
     * Ends the current refresh: turns pulling back on, stops the refresh indicator and redraws the
     * rows from mList.
     */
    private void updateUI() {
        mLvSocket.setPullRefreshEnable(true);
        mLvSocket.stopRefresh();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcast);
    }

    private class ChangeNetworkBoradcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Losing the network marks everything offline without a search; getting it back starts
            // a refresh only if one is not already running, so repeated broadcasts do not stack
            // searches.
            if (Constants.CHANGE_NO_NETWORK_ACTION.equals(action)) {
                changeDeviceState();
                mAdapter.notifyDataSetChanged();
            } else if (Constants.CHANGE_HAVE_NETWORK_ACTION.equals(action)) {
                if (!mLvSocket.isRefreshing()) {
                    mLvSocket.refreshing();
                }
            }
        }
    }

    @Override
    public void onSearchSocketListSuccess() {
        updateUI();
    }

    @Override
    public void onSearchSocketListError(int resultError) {
        // Only result code 1 gets extra handling, and only as a toast when ConnectionUtils.debug
        // is set; every error still ends the refresh.
        if (resultError == 1) {
            if (ConnectionUtils.debug) {
                ToastUtil.showToast(this, "搜索节点信息，无响应");
            }
        }
        updateUI();
    }

    @Override
    public void onPasswordError() {
        // Dismisses the progress shown during a delete and reports the remote password failure.
        mProgressDialog.dismiss();
        ToastUtil.showToast(this, R.string.pwd_remote_failed);
    }

    @Override
    public void onDeleteNodeSuccess() {
        mAdapter.notifyDataSetChanged();
        mProgressDialog.dismiss();
    }

    @Override
    public void onDeleteNodeError(int resultError) {
        mAdapter.notifyDataSetChanged();
        mProgressDialog.dismiss();
    }

}
