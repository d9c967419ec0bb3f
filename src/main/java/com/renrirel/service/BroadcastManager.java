/*
 * Discovers devices on the local network by broadcasting a UDP packet to port 7000 and listening
 * for replies on a socket bound to port 7001. sendMessage starts a SendTask. Its onPreExecute
 * starts the receive thread when no socket is open, and the task then sends the packet four times
 * through the same socket that run() receives on. Each reply is decoded into a DeviceBean, merged
 * into the matching entry of DeviceCollector's device list, and handed to the single registered
 * OnDeviceOnlineListener. The socket and the isConnect flag are shared between the receive thread
 * and the send tasks, and run() closes the socket on exit so that the next send reopens it.
 */
package com.renrirel.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.renrirel.bean.DeviceBean;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;

@SuppressLint("NewApi")
public class BroadcastManager implements Runnable {

    private static BroadcastManager mInstance = new BroadcastManager();
    /**
     * 广播地址
     */
    private static final String BROADCAST_IP = "255.255.255.255";
    /**
     * 广播端口是7000
     */
    private static final int BROADCAST_INT_PORT = 7000;
    /**
     * 监听端口是7001
     */
    private static final int BIND_INT_PORT = 7001;
    /**
     * 缓存长度为512
     */
    private static final int BUFFER_LEN = 512;
    /**
     * 广播重复发送次数为4次
     */
    private static final int mRepeatCount = 4;
    /**
     * 广播间隔时间
     */
    private static final int UDP_RESEND_INTERVAL_TIME = 500;
    /**
     * 设备监听
     */
    private OnDeviceOnlineListener mDeviceOnlineListener = null;

    /**
     * 广播发送任务 SendTask
     */
    private SendTask mTask = null;

    /**
     * Created by the receive thread in run() and used by SendTask for sending; null or closed
     * means no receive thread is active.
     */
    private DatagramSocket server = null;

    /**
     * Keeps connect() from starting a second receive thread; disConnect clears it so that the loop
     * in run() stops after its current receive.
     */
    private boolean isConnect = false;

    private BroadcastManager() {
    }

    /**
     * 获得BroadcastManager实例
     *
     * @return BroadcastManager实例
     */
    public static BroadcastManager getInstance() {
        return mInstance;
    }

    /**
     * 添加（注册）设备在线监听
     *
     * @param onDeviceOnlineListener 设备在线监听
     */
    public void setOnDeviceOnlineListener(
            OnDeviceOnlineListener onDeviceOnlineListener) {
        mDeviceOnlineListener = onDeviceOnlineListener;
    }

    /**
     * 启动接收线程
     */
    private void connect() {
        // This only starts the thread; the socket itself is created later inside run(), on that
        // thread.
        if (!isConnect) {
            isConnect = true;
            new Thread(this).start();
        }
    }

    /**
     * 停止接收并关闭socket
     */
    private void disConnect() {
        // Nulling the socket after closing it lets the next SendTask see that no socket exists and
        // start a fresh receive thread.
        isConnect = false;
        if (server != null && !server.isClosed()) {
            server.close();
            server = null;
            LogUtil.d("udpsocket", "socket(7000) close()");
        }
    }

    /**
     * 执行发送广播相关任务
     */
    public void sendMessage() {
        // Each call creates a new task, and mTask keeps only the latest one. The thread pool lets
        // several sends run at once instead of queuing behind each other.
        mTask = new SendTask();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as above, but sends the given bytes instead of building the default discovery
     * packet.
     */
    public void sendMessage(byte[] packetData) {
        mTask = new SendTask(packetData);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * (非 Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            // Because sends go through this socket too, outgoing broadcasts leave from port 7001,
            // the port being listened on.
            if (server == null) {
                server = new DatagramSocket(BIND_INT_PORT);
                server.setBroadcast(true);
            }
            LogUtil.d("udpsocket", "socket(7000) server start");
            byte data[] = new byte[BUFFER_LEN];
            DatagramPacket dataPacket = new DatagramPacket(data, data.length);
            while (isConnect) {
                // Blocks until a datagram arrives, so isConnect is only checked between receives.
                server.receive(dataPacket);//接收设备发送过来数据
                LogUtil.d("udpsocket", "socket(7000) getMessage() ip=" + dataPacket.getAddress().getHostAddress() + " port=" + BIND_INT_PORT);
                processPacket(dataPacket);//处理数据
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception ends listening, including a failed bind on 7001 or a receive on a
            // closed socket.
            e.printStackTrace();
            LogUtil.e("udpsocket", "socket(7000) getMessage() exception=" + e.getMessage());
        } finally {
            // Runs on every exit so that a later sendMessage can restart listening.
            disConnect();
        }
    }

    /**
     * 处理来自设备的数据
     *
     * @param datagramPacket 来自设备的数据
     */
    public void processPacket(DatagramPacket datagramPacket) {
        // getData returns the whole reused 512-byte buffer, so decode works on that buffer and not
        // on a copy trimmed to getLength.
        byte[] data = datagramPacket.getData();
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.decode(data);
        DeviceBean currBean;
        deviceBean.is_sendUDP = true;
        deviceBean.is_online = true;
        // The default name goes only to the new bean and is never copied into existing list
        // entries.
        if (RMTApplication.getInstance().isChineseLanguage) {
            deviceBean.device_name = "新设备";
        } else {
            deviceBean.device_name = "New Device";
        }
        // Packets whose decode leaves uuid null are dropped after a log line.
        if (deviceBean.uuid == null) {
            LogUtil.d("main_device", "主控的uuid值为空，不能使用");
        } else if (deviceBean.device_type == MessageUtils.command_device_type || deviceBean.device_type == MessageUtils.command_device_type1) {
            List<DeviceBean> list = DeviceCollector.getInstance().mDeviceList;
            for (DeviceBean bean : list) {
                // The first entry equal to the new bean keeps its other fields, such as a user-set
                // name, and gets its MAC, IP, online flags, P2P flag and version overwritten. For
                // example, a known device that reappears at a new IP keeps its stored name but
                // gets the new address.
                if (!bean.equals(deviceBean)) continue;
                currBean = bean;
                currBean.mac_addr_array = deviceBean.mac_addr_array;
                currBean.ip_address = deviceBean.ip_address;
                currBean.is_online = deviceBean.is_online;
                currBean.is_sendUDP = deviceBean.is_sendUDP;
                currBean.is_sendP2P = deviceBean.is_sendP2P;
                currBean.version = deviceBean.version;
                break;
            }
            LogUtil.d("main_device", deviceBean.toString());
            // The listener gets the freshly decoded bean, not the list entry, whether or not a
            // match was found, and it is called on the receive thread.
            if (mDeviceOnlineListener != null) {
                mDeviceOnlineListener.onReceiveDeviceOnline(deviceBean);
            }
        } else {
            LogUtil.d("main_device", "主控的设备类型不是0x8000或0x8888，不能使用");
        }
    }

    /**
     * 发送广播任务
     */
    private class SendTask extends AsyncTask<Object, Void, Void> {
        /**
         * When this is null, doInBackground builds the default broadcast packet.
         */
        private byte[] data = null;

        public SendTask() {
        }

        public SendTask(byte[] packetData) {
            this.data = packetData;
        }

        @Override
        protected void onPreExecute() {
            // When no open socket exists, this starts listening and then sleeps 100 ms to give the
            // new thread time to create the socket that doInBackground sends through.
            if (server == null || server.isClosed()) {
                connect();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                if (data == null) {
                    data = MsgCreator.createBroadcastPacket().source();
                }
                // 广播地址可由设置 sp_broadcast_ip 指定
                String broadcastIp = RMTApplication.getInstance().getSharedPreferences(Constants.SP_SERVER_IP, Context.MODE_PRIVATE)
                        .getString(Constants.SP_BROADCAST_IP, BROADCAST_IP);
                DatagramPacket data_packet = new DatagramPacket(data, data.length, new InetSocketAddress(broadcastIp, BROADCAST_INT_PORT));
                int i = 0;
                // Sends the same packet 4 times with a 500 ms sleep after each send, including the
                // last one, so one call takes about 2 s.
                while (i < mRepeatCount) {
                    LogUtil.d("udpsocket", "socket(7000) send message() ip=" + broadcastIp + " port=" + BROADCAST_INT_PORT);
                    ++i;
                    // If the receive thread has not created the socket yet, server is null here;
                    // the exception is caught below and the remaining sends are skipped.
                    server.send(data_packet);
                    Thread.sleep(UDP_RESEND_INTERVAL_TIME);
                }
            } catch (Exception e) {
                // Failures are only logged, and the task always returns null.
                LogUtil.e("udpsocket", "socket(7000) sendMessage() exception=" + e.toString() + ", message=" + e.getMessage());
            }
            return null;
        }
    }

}
