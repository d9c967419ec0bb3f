/*
 * Lists the phone's own devices next to the devices the server holds for the saved email, and lets
 * the user bind or rebind one by tapping it. initData posts the email under request code 1030.
 * onSuccess then rebuilds realList from the shared DeviceCollector list, marks matches as bound
 * and appends server-only devices before setting a fresh adapter. A tap sends a bind (103002) or
 * rebind (103003) request, and a "0" reply to either calls initData again to refresh. Beans in
 * realList are the collector's own objects, so the isBind and webid changes made here are visible
 * wherever that list is used.
 */
package com.zenronix.led.v1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.httprequest.XutilsNetRequest;
import com.zenronix.led.v1.utils.ToastUtil;
import com.zenronix.led.v1.widget.ProgressDialog;
import com.zenronix.led.v1.widget.XListView;
import com.renrirel.bean.DeviceBean;
import com.renrirel.service.DeviceCollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceToServerActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XutilsNetRequest.NetResponseListener, XListView.IXListViewListener {

    private XListView mDeviceList = null;
    private DeviceAdapter mAdapter = null;
    /**
     * Holds the same list object as the collector, not a copy, so later changes to the collector's
     * list show up here on the next refresh.
     */
    private ArrayList<DeviceBean> mList = DeviceCollector.getInstance().mDeviceList;
    private ProgressDialog mDialog = null;
    private Dialog progressDialog;

    /**
     * Created in onCreate before initData runs, because the adapter and the item click handler
     * both read it.
     */
    private List<DeviceBean> realList;
    /**
     * Server-bound devices whose dcode matches no local uuid; cleared and refilled on every 1030
     * response, then appended after the local devices.
     */
    private List<DeviceBean> weblist = new ArrayList<>();
    /**
     * Carries the uuid of the device being rebound from the tap to the 103003 response, which
     * holds only a code.
     */
    private String unBindUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_to_server);
        initView();
        realList = new ArrayList<>();
        initData();
    }

    /**
     * Sends the email saved in the "user" preferences, or an empty string if none is saved. The
     * 1030 branch of onSuccess builds the list from the response. The dialog field is replaced on
     * each call and is only dismissed by the response handlers.
     */
    private void initData() {
        SharedPreferences mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        String userId = mSharedPreferences.getString("email", "");
        progressDialog = ProgressDialog.getInstance(BindDeviceToServerActivity.this,
                R.string.requesting);
        String url = "https://api.ledhub.example/api/devicesByEmail";
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("email", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsNetRequest.getInstance().postAddSion(url, paramObj, 1030, this);
    }

    private void initView() {
        //初始化等待对话框
        mDialog = ProgressDialog.getInstance(this, R.string.searching);
        Button btn_comeback = (Button) findViewById(R.id.comeback);
        btn_comeback.setOnClickListener(this);
        mDeviceList = (XListView) findViewById(R.id.lv_devicelist);
        mDeviceList.setXListViewListener(this);
        mDeviceList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comeback:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Adapter index is one less than the list position, the same offset updateListViewItemUI
        // uses in reverse.
        final DeviceBean device = realList.get(position - 1);
        // A device marked "0" is bound by its uuid and name. Any other value, normally "1", goes
        // to rebind, which needs the server id that the 1030 response stored in webid.
        if (device.isBind.equals("0")) {
            progressDialog.show();
            String bindServerUrl = "https://api.ledhub.example/api/bindDevice";
            SharedPreferences mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
            String account = mSharedPreferences.getString("email", "");
            JSONObject bindDeviceParam = new JSONObject();
            try {
                bindDeviceParam.put("email", account);
                bindDeviceParam.put("dcode", device.uuid);
                bindDeviceParam.put("name", device.device_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            XutilsNetRequest.getInstance().postAddSion(bindServerUrl, bindDeviceParam, 103002, this);
        } else {
            progressDialog.show();
            unBindUuid = "";
            String unBindServerUrl = "https://api.ledhub.example/api/rebindDevice";
            JSONObject unBindDeviceParam = new JSONObject();
            try {
                unBindDeviceParam.put("id", device.webid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            unBindUuid = device.uuid;
            XutilsNetRequest.getInstance().postAddSion(unBindServerUrl, unBindDeviceParam, 103003, this);
        }
    }

    /**
     * Looks the device up in the collector list and takes visible child position + 1. getChildAt
     * returns null for an index outside the rows currently laid out, in which case nothing
     * changes.
     */
    public void updateListViewItemUI(DeviceBean device) {
        int position = mList.indexOf(device);
        if (-1 < position) {
            LinearLayout item = (LinearLayout) mDeviceList.getChildAt(position + 1);
            if (null != item) {
                TextView isOnline = (TextView) item.findViewById(R.id.tv_is_online);
                if (null != isOnline) {
                    isOnline.setText(R.string.device_online);
                    isOnline.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Reads realList live, so clearing or refilling it must be followed by a new or notified
     * adapter. Each getView call inflates a fresh row.
     */
    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return realList.size();
        }

        @Override
        public Object getItem(int position) {
            return realList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceBean device = realList.get(position);
            View v = View.inflate(getApplicationContext(), R.layout.manage_device_listview_item, null);
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            TextView isOnline = (TextView) v.findViewById(R.id.tv_is_online);
            ImageView isUsed = (ImageView) v.findViewById(R.id.iv_is_used);
            name.setText(device.device_name);
            // Only "1" counts as bound (white text, checked box); any other value shows as unbound
            // in light gray.
            if (device.isBind.equals("1")) {
                isOnline.setText(R.string.device_status_bound);
                isOnline.setTextColor(Color.WHITE);
            } else {
                isOnline.setText(R.string.device_status_unbound);
                isOnline.setTextColor(getResources().getColor(R.color.light_gray));
            }
            isUsed.setBackgroundResource(
                    device.isBind.equals("1") ? R.drawable.common_checkbox_checked : R.drawable.common_checkbox_normal);
            return v;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the collector's device-online listener when this screen is destroyed.
        DeviceCollector.getInstance().setOnDeviceOnlineListener(null);
    }


    @Override
    public void onSuccess(String result, int requestCode) {
        // Dismissed for every request code before the reply is parsed.
        progressDialog.dismiss();
        switch (requestCode) {
            case 1030:
                // The list is rebuilt from scratch each time: local devices first, then
                // server-only ones.
                realList.clear();
                weblist.clear();
                //刷新设备并获取所有设备的状态信息
                for (int i = 0; i < mList.size(); i++) {
                    realList.add(mList.get(i));
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("code").equals("0")) {
                        JSONArray array = object.getJSONObject("data").getJSONArray("deviceList");
                        if (array.length() < 1) {
                            mAdapter = new DeviceAdapter();
                            mDeviceList.setAdapter(mAdapter);
                        } else {
                            // Example: local A, B and server dcodes B, C. B equals local B, so
                            // that bean gets isBind "1" and webid, and the loop breaks. C matches
                            // neither A nor B; at j == last a new bean is made and goes to
                            // weblist. The result is A, B(bound), C(bound).
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject webDevice = array.getJSONObject(i);
                                // With no local devices, every server entry becomes a new bound
                                // bean in weblist.
                                if (realList.size() >= 1) {
                                    for (int j = 0; j < realList.size(); j++) {
                                        if (realList.get(j).uuid.equals(webDevice.getString("dcode"))) {
                                            realList.get(j).isBind = "1";
                                            realList.get(j).webid = webDevice.getInt("id");
                                            break;
                                        } else {
                                            if (j == realList.size() - 1) {
                                                DeviceBean bean = new DeviceBean();
                                                bean.device_name = webDevice.getString("name");
                                                bean.isBind = "1";
                                                bean.uuid = webDevice.getString("dcode");
                                                bean.webid = webDevice.getInt("id");
                                                weblist.add(bean);
                                            }
                                        }
                                    }
                                } else {
                                    DeviceBean bean = new DeviceBean();
                                    bean.device_name = webDevice.getString("name");
                                    bean.isBind = "1";
                                    bean.uuid = webDevice.getString("dcode");
                                    bean.webid = webDevice.getInt("id");
                                    weblist.add(bean);
                                }

                            }
                        }
                        // The account's gateways that this phone does not hold are listed after its own.
                        realList.addAll(weblist);
                        mAdapter = new DeviceAdapter();
                        mDeviceList.setAdapter(mAdapter);
                    }
                    // Code "9999" sends the user to log in again and closes this screen; it is
                    // checked after "0", so only one of the two branches acts.
                    if (object.getString("code").equals("9999")) {
                        ToastUtil.showToast(this, getResources().getString(R.string.please_login_again));
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 103002:
                try {
                    JSONObject object = new JSONObject(result);
                    // A successful bind just refreshes; the next 1030 reply marks the device bound
                    // by its dcode.
                    if (object.getString("code").equals("0")) {
                        initData();
                    }
                    if (object.getString("code").equals("9999")) {
                        ToastUtil.showToast(this, getResources().getString(R.string.please_login_again));
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 103003:
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("code").equals("0")) {
                        // The refresh only ever sets isBind to "1", so the rebound device must be
                        // reset to "0" here, or its shared bean would stay marked bound.
                        for (int i = 0; i < realList.size(); i++) {
                            if (realList.get(i).uuid.equals(unBindUuid)) {
                                realList.get(i).isBind = "0";
                            }
                        }
                        initData();
                    }
                    if (object.getString("code").equals("9999")) {
                        ToastUtil.showToast(this, getResources().getString(R.string.add_failed));
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailed(int requestCode) {
        // A failed request only hides the dialog; the list keeps its previous contents.
        progressDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh stops the indicator at once without sending a new request.
        mDeviceList.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }
}
