/*
 * Holds the process-wide device, light, socket, model, team and push-message lists in one
 * singleton and forwards listener registration to BroadcastManager, P2PConnMgr, LocalUdpMgr and
 * PushConnMgr. The instance is created at class load. At that point it loads cached push messages
 * from PushMessageDao and computes a phone identifier and model name once. The lists are public
 * and are changed directly by other classes; for example, BroadcastManager updates entries of
 * mDeviceList in place from its receive thread. The lookup methods scan mDeviceList in order and
 * return the first match or null.
 */
package com.renrirel.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.PushMessageBean;
import com.renrirel.bean.RealModelBean;
import com.renrirel.bean.SocketBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.db.PushMessageDao;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("HandlerLeak")
public class DeviceCollector {
    /**
     * Built eagerly, so the first getInstance call triggers the database query for push messages
     * and the telephony and settings reads in the constructor.
     */
    private static DeviceCollector mInstance = new DeviceCollector();

    /**
     * 设备实例
     */
    public DeviceBean mDeviceBean = null;
    /**
     * 总的设备列表
     */
    public ArrayList<DeviceBean> mDeviceList = new ArrayList<DeviceBean>();
    /**
     * led灯列表
     */
    public List<LEDLight> mLedList = new CopyOnWriteArrayList<LEDLight>();
    /**
     * led灯列表副本
     */
    public List<LEDLight> mLedListTemp = new ArrayList<LEDLight>();

    /**
     * 插座列表
     */
    public List<SocketBean> mSocketList = new CopyOnWriteArrayList<SocketBean>();

    /**
     * 模型列表
     */
    public List<RealModelBean> mModelList = new CopyOnWriteArrayList<RealModelBean>();

    /**
     * 团队列表
     */
    public List<TeamBean> mTeamList = new CopyOnWriteArrayList<TeamBean>();

    /**
     * 消息缓存列表
     */
    public LinkedList<PushMessageBean> mPushMessageList = PushMessageDao.getInstance().queryList();

    /**
     * Set once in the constructor from getuniqueId.
     */
    public String androidIdString = null;

    public String androidNameString = null;

    private DeviceCollector() {
        // There is only one instance, so this branch runs once per process.
        if (androidIdString == null) {
            androidIdString = getuniqueId();
            androidNameString = android.os.Build.MODEL;
        }
    }

    public static DeviceCollector getInstance() {
        return mInstance;
    }

    /**
     * 添加（注册）设备上线监听
     *
     * @param listener 设备上线监听
     */
    public void setOnDeviceOnlineListener(OnDeviceOnlineListener listener) {
        // The same listener is given to both BroadcastManager and P2PConnMgr. BroadcastManager
        // keeps only one listener, so a later call replaces the earlier one there.
        BroadcastManager.getInstance().setOnDeviceOnlineListener(listener);
        P2PConnMgr.getInstance().setOnDeviceOnlineListener(listener);
    }

    /**
     * 添加（注册）新节点加入监听
     *
     * @param newNodeJoinedListener 新节点加入监听
     */
    public void setOnNewNodeJoinedListener(OnNewNodeJoinedListener newNodeJoinedListener) {
        // 向LocalUdpMgr添加监听
        LocalUdpMgr.getInstance().setOnNewNodeJoinListener(newNodeJoinedListener);
        // 向P2PConnMgr添加监听
        P2PConnMgr.getInstance().setOnNewNodeJoinListener(newNodeJoinedListener);
    }

    /**
     * 添加（注册）推送消息监听
     *
     * @param listener 推送消息监听
     */
    public void addOnPushMessageListener(OnPushMessageListener listener) {
        // Pair this with removeOnPushMessageListener and pass the same instance.
        PushConnMgr.getInstance().addOnPushMessageListener(listener);
    }

    /**
     * 删除推送消息监听
     *
     * @param listener 推送消息监听
     */
    public void removeOnPushMessageListener(OnPushMessageListener listener) {
        PushConnMgr.getInstance().removeOnPushMessageListener(listener);
    }

    /**
     * 根据设备IP地址 找出设备
     *
     * @param ip_address 设备ip地址
     * @return 设备
     */
    public DeviceBean getDeviceForIp(String ip_address) {
        for (DeviceBean bean : mDeviceList) {
            // The first entry with an equal address wins when several share it.
            if (bean.ip_address.equals(ip_address)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 根据设备UUID 找出设备
     *
     * @param uuid 设备UUID
     * @return 设备
     */
    public DeviceBean getDeviceForUUID(String uuid) {
        for (DeviceBean bean : mDeviceList) {
            // The comparison is called on each stored bean's uuid, and the first equal one is
            // returned.
            if (bean.uuid.equals(uuid)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 根据设备p2p通道ID 找出设备
     *
     * @param p2p_channel_id 设备p2p通道ID
     * @return 设备
     */
    public DeviceBean getDeviceForP2PChannelId(int p2p_channel_id) {
        for (DeviceBean bean : mDeviceList) {
            // Plain int comparison; the first matching channel id is returned.
            if (bean.p2p_channel_id == p2p_channel_id) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 取消注册 事件
     *
     * @param bean 设备
     */
    public void unRegisterEvent(DeviceBean bean) {
        // The bean's own event-id list is emptied before P2PConnMgr is told to unregister.
        bean.listEventID.clear();
        P2PConnMgr.getInstance().unRegisterEvent(bean);
    }

    /**
     * 获得android手机唯一标识
     *
     * @return 返回uniqueID
     */
    public String getuniqueId() {
        final TelephonyManager tm = (TelephonyManager) RMTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing "" turns a null result into the string "null", so the hashCode calls below
        // always have a string.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(RMTApplication.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits are the androidId hash, and the low 64 bits put the device-id hash in
        // the upper half and the serial hash in the lower half. For example, hashes 5, 1 and 2
        // give 00000000-0000-0005-0000-000100000002.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        // The result depends only on the three identifiers, so it repeats for as long as they stay
        // the same.
        String uniqueId = deviceUuid.toString();
        LogUtil.d("deviceP2P", "get android phone id=" + uniqueId);
        return uniqueId;
    }

}
