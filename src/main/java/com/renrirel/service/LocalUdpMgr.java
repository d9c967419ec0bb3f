/*
 * Sends command datagrams to devices over UDP and matches each reply to the listener that sent the
 * request. Each send wraps the device, bytes and listener in a TaskBean keyed by device IP plus
 * serial number. A SendMessageAsyncTask then starts the receive thread if needed, records itself
 * in mMapTask and sends the packet. After each send, mHandler schedules either a resend or a
 * timeout. The receive loop in run() removes the matching entry when a reply arrives, so later
 * handler messages find nothing and do nothing. Replies reach MessageUtils with result 1 and
 * timeouts with result 2; command 128 from the current device is decrypted, checksum-checked and
 * passed to the new-node listener.
 */
package com.renrirel.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.NewNodeBean;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UDP直接发送命令的管理
 * 
 */
@SuppressLint("NewApi")
public class LocalUdpMgr implements Runnable {

	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	private static LocalUdpMgr mInstance = new LocalUdpMgr();

	public static LocalUdpMgr getInstance() {
		return mInstance;
	}

	/**
	 * One socket is bound to this port and used both to receive replies and to send commands to
	 * the device port below.
	 */
	private final static int BIND_INT_PORT = 7799;// 接收的端口
	@SuppressLint("HandlerLeak")
	private final static int BIND_SEND_PORT = 7788;// 发送的端口
	/**
	 * Created by run() and shared with every sending task; disconnect() closes it and sets it back
	 * to null.
	 */
	private DatagramSocket socketLocal = null;// 绑定Udp的7799端口
	private byte[] msgRecv = new byte[2048];// 接收消息的缓冲区
	/**
	 * Set before the receive thread starts, so repeated connect() calls never start a second loop;
	 * it is cleared again when the loop ends.
	 */
	private boolean isConnect = false;
	/**
	 * An entry means a request is still waiting; it is removed by a matching reply, by the timeout
	 * message or by cancelAllRequest().
	 */
	public ConcurrentHashMap<String, SendMessageAsyncTask> mMapTask = new ConcurrentHashMap<String, SendMessageAsyncTask>();

	private OnNewNodeJoinedListener mNewNodeJoinedListener = null;

	public void setOnNewNodeJoinListener(OnNewNodeJoinedListener listener) {
		mNewNodeJoinedListener = listener;
	}

	private LocalUdpMgr() {

	}

	private boolean connect() {
		if (!isConnect) {
			isConnect = true;
			new Thread(this).start();
		}
		return isConnect;
	}

	private void disconnect() {
		isConnect = false;
		if (socketLocal != null && !socketLocal.isClosed()) {
			socketLocal.close();
			socketLocal = null;

			LogUtil.d("udpsocket", "socket(" + BIND_SEND_PORT + ") close()");
		}
	}

	public void sendMessage(DeviceBean bean, byte[] data, OnMessageListener listener) {
		sendMessage(bean, data, true, listener);
	}

	/**
	 * Uses the TaskBean defaults of 1000 ms timeout and 1000 ms resend interval. If building or
	 * starting the task throws, the error is only logged and the listener gets no callback.
	 */
	public void sendMessage(DeviceBean bean, byte[] data, boolean isResendMsg, OnMessageListener listener) {
		try {
			TaskBean taskBean = new TaskBean(bean, data, isResendMsg, listener);
			SendMessageAsyncTask task = new SendMessageAsyncTask(taskBean);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("udpsocket", "可能是AsyncTask的线程不足，多余5个了，就出错了，或者是时间间隔太短，mMapTask.执行了两次execute()函数" + e.getMessage());
		}
	}

	/**
	 * Same as above, but with the caller's timeout and a fixed 500 ms resend interval.
	 */
	public void sendMessage(DeviceBean bean, byte[] data, boolean isResendMsg, int timeOut, OnMessageListener listener) {
		try {
			TaskBean taskBean = new TaskBean(bean, data, isResendMsg, timeOut, 500, listener);
			SendMessageAsyncTask task = new SendMessageAsyncTask(taskBean);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("udpsocket", "可能是AsyncTask的线程不足，多余5个了，就出错了，或者是时间间隔太短，mMapTask.执行了两次execute()函数" + e.getMessage());
		}
	}

	/**
	 * Counts sends, not resends. Trace: count 1, first send; what=1, count 2, second send; what=1,
	 * count 3, third send; 3 < 3 fails, so what=2 after timeOut, giving three sends in all.
	 */
	private final int mRepeatCount = 3;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			TaskBean taskBean = (TaskBean) msg.obj;
			SendMessageAsyncTask task = mMapTask.get(taskBean.id);
			switch (msg.what) {
			case 1:
				if (task != null) {
					// The new task shares this TaskBean, so raising the count before it runs lets
					// its onPostExecute see the new value; its onPreExecute also replaces the map
					// entry under the same id.
					if (taskBean.repeatSendCount < mRepeatCount) {
						SendMessageAsyncTask taskSendMsg = new SendMessageAsyncTask(taskBean);
						taskBean.repeatSendCount++;
						taskSendMsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						Message message = Message.obtain();
						message.what = 2;
						message.obj = taskBean;
						mHandler.sendMessageDelayed(message, taskBean.timeOut);
					}
				}
				break;
			case 2:
				if (task != null) {
					// Removed before notifying, so a reply arriving later finds no entry and
					// reports nothing.
					mMapTask.remove(taskBean.id);

					if (taskBean.listener != null) {
						MessageUtils.getInstance().holderMessage(taskBean.bean, taskBean.listener, taskBean.data, 2);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private class TaskBean {
		public String id = null;
		public DeviceBean bean = null;
		public byte[] data = null;
		/**
		 * Starts at 1 because the first send counts as one.
		 */
		public int repeatSendCount = 1;
		public boolean isResendMsg = false;
		public int timeOut = 1000;// 1秒钟超时时间
		public int resendMsgIntervalTime = 1000;// 重发命令的时间间隔
		public OnMessageListener listener = null;

		public TaskBean(DeviceBean bean, byte[] data, boolean isResendMsg, OnMessageListener listener) {
			this.bean = bean;
			this.data = data;
			this.isResendMsg = isResendMsg;
			this.id = bean.ip_address + bean.data_serial_number;
			this.listener = listener;
		}

		public TaskBean(DeviceBean bean, byte[] data, boolean isResendMsg, int timeOut,
				int resendMessageInterValTime, OnMessageListener listener) {
			this(bean, data, isResendMsg, listener);
			this.timeOut = timeOut;
			this.resendMsgIntervalTime = resendMessageInterValTime;
		}
	}

	private class SendMessageAsyncTask extends AsyncTask<Void, Void, Void> {
		public TaskBean mTaskBean = null;

		public SendMessageAsyncTask(TaskBean bean) {
			mTaskBean = bean;
		}

		@Override
		protected void onPreExecute() {
			// Starts the receive thread and waits 100 ms so run() can create socketLocal before
			// doInBackground sends on it. If the socket is still null, the send throws; the error
			// is caught, and onPostExecute still schedules a resend or timeout.
			if (socketLocal == null || socketLocal.isClosed()) {
				connect();

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 保存记录，收到应答或超时后删除
			mMapTask.put(mTaskBean.id, this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				InetSocketAddress saPeer = new InetSocketAddress(mTaskBean.bean.ip_address, BIND_SEND_PORT);
				DatagramPacket sendPacket = new DatagramPacket(mTaskBean.data, mTaskBean.data.length, saPeer);
				socketLocal.send(sendPacket);
				// Reads bytes 5 to 8 (serial and command), so data needs at least 9 bytes; a
				// shorter array throws into the catch below.
				LogUtil.d("udpsocket", "socket(" + BIND_SEND_PORT + ") 命令字="
						+ CommonUtil.byteToString(new byte[] { mTaskBean.data[8], mTaskBean.data[7] }) + " 序列号="
						+ CommonUtil.little_byteToInt2(new byte[] { mTaskBean.data[5], mTaskBean.data[6] })
						+ " --发送UDP指令ip=" + mTaskBean.bean.ip_address + " port=" + BIND_SEND_PORT);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.d("udpsocket", "socket(" + BIND_SEND_PORT + ") 发送UDP的开关指令出现异常" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs whether or not the send succeeded.
			Message msg = Message.obtain();
			// Messages without resend go straight to the timeout wait.
			if (mTaskBean.isResendMsg && mTaskBean.repeatSendCount < mRepeatCount) {
				msg.what = 1;
				msg.obj = mTaskBean;
				mHandler.sendMessageDelayed(msg, mTaskBean.resendMsgIntervalTime);
			} else {
				msg.what = 2;
				msg.obj = mTaskBean;
				mHandler.sendMessageDelayed(msg, mTaskBean.timeOut);
			}
		}
	}

	// 接收线程：接收设备回复的UDP指令，并分发给对应的监听者
	@Override
	public void run() {
		// One packet is reused; receive() sets its length to the datagram size, and the bytes are
		// copied into an array of exactly that size.
		DatagramPacket packet = new DatagramPacket(msgRecv, msgRecv.length);
		try {
			if (socketLocal == null) {
				socketLocal = new DatagramSocket(BIND_INT_PORT);
			}
			LogUtil.d("udpsocket", ("socket(" + BIND_SEND_PORT + ") server start"));
			while (isConnect) {
				socketLocal.receive(packet);// blocked while util receive a
											// message
				InetAddress peerIP = packet.getAddress();

				byte[] data = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), 0, data, 0, data.length);
				// Bytes 5 to 8 are read below, so shorter packets are skipped.
				if (data.length < 9) {
					continue;
				}

				int serialNum = CommonUtil.little_byteToInt2(new byte[] { data[5], data[6] });
				// Rebuilds the same id format as TaskBean, so removing it here makes any pending
				// resend or timeout message a no-op.
				String id = peerIP.getHostAddress() + serialNum;

				// 删除记录
				SendMessageAsyncTask task = mMapTask.remove(id);
				LogUtil.d("udpsocket",
						"socket(" + BIND_SEND_PORT + ") 命令字="
								+ CommonUtil.byteToString(new byte[] { data[8], data[7] }) + " 序列号=" + serialNum
								+ " ##接收UDP指令ip=" + peerIP.getHostAddress() + " port=" + BIND_INT_PORT);
				LogUtil.d("receive_message", data, "+++++接收数据 command="
						+ CommonUtil.byteToString(new byte[] { data[8], data[7] }) + " 序号=" + serialNum + ", data=");

				// 获取发送数据的设备
				DeviceBean bean = DeviceCollector.getInstance().getDeviceForIp(peerIP.getHostAddress());
				if (bean != null) {
					// 通知监听者收到应答
					if (task != null && task.mTaskBean != null && task.mTaskBean.listener != null) {
						// Result 1 marks a received reply; the handler passes 2 for a timeout.
						MessageUtils.getInstance().holderMessage(bean, task.mTaskBean.listener, data, 1);
					}

					// Decoded from bytes 7 then 8, while the log lines show them in reverse order.
					int command = CommonUtil.little_byteToInt2(new byte[] { data[7], data[8] });
					switch (command) {

					case 128:// 新设备接入的推送
						DeviceBean mDeviceBean = DeviceCollector.getInstance().mDeviceBean;
						// Only handled when it comes from the device currently held in
						// DeviceCollector.
						if (mDeviceBean != null && (mDeviceBean.ip_address.equals(peerIP.getHostAddress()))) {
							LogUtil.d("receive_message", data,
									CommonUtil.byteToString(new byte[] { data[7], data[8], }) + "接收数据，加密前=");
							// Transforms data in place using the CRC of the password and the CRC
							// of the packet; a non-zero state drops the packet.
							int state = CommonUtil.encryption(data, CommonUtil.getCRC16ForU(mDeviceBean.pwd),
									CommonUtil.getCRC16ForX0(data));

							LogUtil.d("receive_message", data,
								CommonUtil.byteToString(new byte[] { data[7], data[8] }) + "接收数据，加密后=");

							if (state != 0) {
								continue;
							}
							byte check = (byte) (data[data.length - 1] & 0xFF);
							// 主要用来判断密码是否是对的,校验和正确才执行下面的代码
							if (check == MessageUtils.getInstance().getDataCheckNumber(data)) {
								NewNodeBean newBean = new NewNodeBean();
								newBean.decode(data);

								if (mNewNodeJoinedListener != null) {
									mNewNodeJoinedListener.onNewNodeJoined(newBean);
								}
							}
						}
						break;
					default:
						break;
					}
				}

				Thread.sleep(10); // 暂停10ms
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("udpsocket", ("socket(" + BIND_SEND_PORT + ") getMessage() exception=" + e.getMessage()));
		} finally {
			disconnect();
		}
	}

	/**
	 * Listeners are cleared first, so tasks that still hold a TaskBean report nothing. Clearing
	 * the map turns pending handler messages into no-ops.
	 */
	public void cancelAllRequest() {
		if (!mMapTask.isEmpty()) {
			for (SendMessageAsyncTask task : mMapTask.values()) {
				task.mTaskBean.listener = null;
			}
			mMapTask.clear();
		}
	}

}
