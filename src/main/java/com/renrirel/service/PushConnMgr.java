/*
 * Runs a single push-service client on top of the native calls inherited from NetPushSvc.
 * startPushConnMgr reads cached server addresses from shared preferences, and initPush initializes
 * the native service in a background task and then starts a worker thread running run();
 * GetLocalSPIpTask re-resolves two host names into that cache and retries or falls back to a fixed
 * address. The worker polls P2P_GetStatus, turns device event messages into PushMessageBean
 * records, stores them and notifies the registered listeners. The flags mbRun and isStop, shared
 * between the worker and the Handler, decide whether a restart first stops the native service or
 * starts it directly.
 */
package com.renrirel.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mg.network.NetPushSvc;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.PushMessageBean;
import com.renrirel.db.PushMessageDao;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class PushConnMgr extends NetPushSvc implements Runnable {
	public static final int HANDLER_DESTORY_PUSH = 1;
	public static final int HANDLER_IS_STOP = 16;
	// Created eagerly; the constructor is private, so getInstance is the only way to reach the
	// instance.
	private static PushConnMgr pushConnMgr = new PushConnMgr();
	// Counts resolution rounds in which no successful lookup matched the cache; stopCommApi resets
	// it to 0.
	private static int mCount = 0;
	public static final int mRepeatCount = 3;
	private ArrayList<OnPushMessageListener> listPushMessageListener = new ArrayList<OnPushMessageListener>();
	// Holds the cached push server addresses; startPushConnMgr reads them and GetLocalSPIpTask
	// writes them.
	SharedPreferences sp = RMTApplication.getInstance().getSharedPreferences(
			Constants.SP_SERVER_IP, Context.MODE_PRIVATE);

	private PushConnMgr() {
	};

	public static PushConnMgr getInstance() {
		return pushConnMgr;
	}

	/** 运行标识 */
	private boolean mbRun = false;

	// Only the finally block of run() sets this to true, and restartPushServer clears it, so the
	// delayed HANDLER_IS_STOP check can tell whether the worker has exited.
	private boolean isStop = false;

	public boolean isStopPushServer() {
		return isStop;
	}

	public void addOnPushMessageListener(OnPushMessageListener listener) {
		// The contains check keeps each listener (by equals) in the list at most once.
		if (!listPushMessageListener.contains(listener)) {
			listPushMessageListener.add(listener);
		}
	}

	public void removeOnPushMessageListener(OnPushMessageListener listener) {
		if (listPushMessageListener.contains(listener)) {
			listPushMessageListener.remove(listener);
		}
	}

	// While the worker runs, isStop is cleared and a check is scheduled for 600 ms later, then the
	// native service is uninitialized; the worker is expected to receive MGR_CTRLCODE_MGRDESTROY
	// and post HANDLER_DESTORY_PUSH. When no worker runs, the service starts at once.
	public void restartPushServer() {
		if (mbRun) {
			isStop = false;
			// 600ms内push服务线程如果没有执行退出操作，则重启push服务
			mHandler.sendEmptyMessageDelayed(HANDLER_IS_STOP, 600);
			stopCommApi();
		} else {
			startPushConnMgr();
		}
	}

	/**
	 * 启动PUSH
	 */
	@SuppressLint("NewApi")
	private boolean startPushConnMgr() {
		boolean bResult = false;
		// Without a main control device nothing starts and false is returned, since initPush needs
		// its uuid.
		if (DeviceCollector.getInstance().mDeviceBean == null) {
			LogUtil.d("push_server", "没有主控设备");
		} else {
			// 服务线程启动标记
			// 2、启动PUSH服务线程
			if (!mbRun) {
				// 如果push服务端IP没有更新就是默认IP地址
				String ip1 = sp.getString(Constants.SP_PUSH_SERVER_IP1, "empty");
				String ip2 = sp.getString(Constants.SP_PUSH_SERVER_IP2, "empty");
				// Both keys default to "empty", which initPush takes to mean no cached address.
				initPush(ip1, ip2);
				bResult = true;
			}
		}
		return bResult;
	}

	@SuppressLint("NewApi")
	private void initPush(final String serverIp1, final String serverIp2) {
		// With no cache, only the resolution task runs. On a first run, both lookups succeed, the
		// cached values "" differ, so both are stored, mCount becomes 1 and false is returned;
		// onPostExecute then calls startPushConnMgr, which now reads the stored addresses.
		if (serverIp1.equals("empty") && serverIp2.equals("empty")) {
			new GetLocalSPIpTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new AsyncTask<Void, Void, Integer>() {

				@SuppressLint("NewApi")
				@Override
				protected Integer doInBackground(Void... serverIpList) {
					LogUtil.d("push_server", "1-----初始化push服务");
					LogUtil.d("push_server", "ip1=" + serverIp1 + ", ip2="
							+ serverIp2 + ", uuid="
							+ DeviceCollector.getInstance().mDeviceBean.uuid
							+ ", androidID="
							+ DeviceCollector.getInstance().androidIdString);
					// The native init runs off the main thread; onPostExecute then starts the
					// worker on the main thread.
					startCommApi(serverIp1, serverIp2,
							DeviceCollector.getInstance().mDeviceBean.uuid,
							DeviceCollector.getInstance().androidIdString);
					return 0;
				}

				protected void onPostExecute(Integer result) {
					// 启动PUSH服务
					new Thread(pushConnMgr).start();
					// Refreshes the cache after start; if neither lookup matches the cache,
					// startPushConnMgr is called again, and it does nothing once mbRun is set.
					new GetLocalSPIpTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@SuppressLint("NewApi")
	private class GetLocalSPIpTask extends AsyncTask<String, Void, Boolean> {

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			LogUtil.d("push_server", "开始解析服务器域名");
			String serverIp1 = null;
			String serverip2 = null;
			// A separate flag per host means a failed lookup leaves that host's cached key
			// untouched.
			boolean exception1 = false;
			boolean exception2 = false;
			try {
				InetAddress serverAddress1 = InetAddress
						.getByName("push-server-1.example");
				serverIp1 = serverAddress1.getHostAddress();
			} catch (Exception e) {
				LogUtil.d("push_server", "push-server-1.example startP2PConnMgr() exception "
						+ e.getMessage());
				exception1 = true;
			}
			try {
				InetAddress serverAddress2 = InetAddress
						.getByName("push-server-2.example");
				serverip2 = serverAddress2.getHostAddress();
			} catch (Exception e2) {
				LogUtil.d("push_server", "push-server-2.example"
						+ "startP2PConnMgr() exception " + e2.getMessage());
				exception2 = true;
			}
			String localIp1 = sp.getString(Constants.SP_PUSH_SERVER_IP1, "");
			String localIp2 = sp.getString(Constants.SP_PUSH_SERVER_IP2, "");
			SharedPreferences.Editor eidtor = sp.edit();
			// Only successful lookups that differ from the cache are written; commit writes
			// synchronously on this background thread.
			if (!exception1 && !localIp1.equals(serverIp1)) {
				eidtor.putString(Constants.SP_PUSH_SERVER_IP1, serverIp1);
			}
			if (!exception2 && !localIp2.equals(serverip2)) {
				eidtor.putString(Constants.SP_PUSH_SERVER_IP2, serverip2);
			}
			eidtor.commit();
			Boolean b;
			// When both lookups fail, true is returned, so onPostExecute neither retries nor falls
			// back.
			if (exception1 && exception2) {
				b = true;
			} else {
				LogUtil.d("push_server", "解析服务器域名完成");
				// True when at least one successful lookup confirms its cached value; otherwise
				// the round is counted as a miss.
				if ((!exception1 && localIp1.equals(serverIp1))
						|| (!exception2 && localIp2.equals(serverip2))) {
					b = true;
				} else {
					mCount++;
					b = false;
				}
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After a miss, the service restarts while mCount is below 3. For example, with mCount
			// at 2 a third miss raises it to 3 in doInBackground, so this branch is skipped and
			// initPush uses the fixed address with an empty second one.
			if ((!result.booleanValue()) && mCount < mRepeatCount) {
				PushConnMgr.this.startPushConnMgr();
			} else if ((!result.booleanValue()) && mCount >= mRepeatCount) {
				initPush("203.0.113.10", "");
			}
		}

	};

	// The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
	// the class must first be used on a thread with a Looper.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HANDLER_DESTORY_PUSH: {
				LogUtil.d("push_server", "重新启动push服务");
				// The worker posts this after clearing mbRun, so startPushConnMgr goes ahead and
				// restarts the service.
				PushConnMgr.this.startPushConnMgr();
			}
				break;
			case HANDLER_IS_STOP:
				// isStop still false 600 ms after the stop request means run() has not reached its
				// finally block; startPushConnMgr only acts if mbRun is already false.
				if (!isStop) {
					LogUtil.d("push_server",
							"600m后线程没有执行退出操作，重新启动push服务");
					PushConnMgr.this.startPushConnMgr();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 服务线程 */
	@Override
	public void run() {
		Log.d("ARLOG", "Work thread started!");
		mbRun = true;
		int iCtrlMsg = 0;
		// The single-element arrays serve as out-parameters that P2P_GetStatus fills.
		int[] status = new int[1];
		int[] channel = new int[1];
		final int iMaxSize = 64 * 1024;
		int[] recvLen = new int[1];
		byte[] bRecvBuf = new byte[iMaxSize];
		boolean bStop = false;
		byte[] utcBytes = null;
		recvLen[0] = iMaxSize;

		LogUtil.d("push_server", "2-----启动push服务线程");
		try {
			while (!bStop) {
				iCtrlMsg = P2P_GetStatus(status, channel, bRecvBuf,
						recvLen);
				// A nonzero status means polling failed; the control code is only logged and the
				// loop keeps polling.
				if (0 != status[0]) {
					Log.d("ARLOG", "Get Message failed " + iCtrlMsg + " "
							+ status[0]);
					switch (iCtrlMsg) {
					case MGR_CTRLCODE_LISTENING:
						Log.d("ARLOG", "MSG_CTRLCODE_LISTENING\n");
					case MGR_CTRLCODE_ACCEPTCHNL:
						Log.d("ARLOG", "MGR_CTRLCODE_ACCEPTCHNL\n");
						break;
					case MGR_CTRLCODE_CONMASTER:
						Log.d("ARLOG", "MGR_CTRLCODE_CONMASTER\n");
						break;
					case MGR_CTRLCODE_CONSERVER:
						Log.d("ARLOG", "MGR_CTRLCODE_CONSERVER\n");
						break;
					case MGR_CTRLCODE_GETNAT:
						Log.d("ARLOG", "MGR_CTRLCODE_GETNAT\n");
						break;
					case MGR_CTRLCODE_DISCONNCHNL:
						Log.d("ARLOG", "MGR_CTRLCODE_DISCONNCHNL\n");
						break;
					case MGR_SENDBUF_STATUS:
						Log.d("ARLOG", "MSG_SENDBUF_STATUS\n");
						break;
					case MGR_DATA_CANSEND:
						Log.d("ARLOG", "MGR_DATA_CANSEND\n");
						break;
					default:
						break;
					}
				} else {
					final int iChannelID = channel[0];
					final int iRecvLen = recvLen[0];
					// 只检查和主控设备相关的消息其他忽略
					switch (iCtrlMsg) {
					case MGR_DEVICE_EVENT_NOTIFY_DEVID: {
						Log.d("ARLOG",
								"MGR_DEVICE_EVENT_NOTIFY_DEVID  received event "
										+ iChannelID + " idlen " + recvLen[0]);
						break;
					}
					case MGR_DEVICE_EVENT_NOTIFY_MSG: {
						// An event needs a 28-byte header and cannot exceed the receive buffer.
						if (iRecvLen < 28 || iRecvLen > bRecvBuf.length) {
							Log.d("ARLOG", "Invalid event length " + iRecvLen);
							break;
						}
						byte[] data = new byte[iRecvLen];
						System.arraycopy(bRecvBuf, 0, data, 0, data.length);
						// The type is byte 0, the event id is bytes 0 to 3 read little-endian
						// (used only in the log), and bytes 4 to 11 hold an 8-byte device id.
						int iEventType = data[0] & 0xff;
						byte[] tmp = { data[0], data[1], data[2], data[3] };
						int iEventID = CommonUtil.little_byteToInt(tmp);
						String devID = new String(data, 4, 8, "utf-8");
						boolean contain = false;
						for (DeviceBean device : DeviceCollector.getInstance().mDeviceList) {
							// The event is kept only if some known device's uuid contains the id;
							// otherwise the device's event is unregistered and the message
							// dropped.
							if (device.uuid.contains(devID)) {
								contain = true;
								break;
							}
						}
						if (!contain) {
							// 注销topic的注销该设备的
							P2PConnMgr.getInstance().unRegisterEvent(devID);
							break;
						}
						// Bytes 22 to 25 hold a little-endian time in seconds, which is multiplied
						// by 1000 for the Date below.
						utcBytes = new byte[] { data[22], data[23], data[24],
								data[25] };
						long utc = CommonUtil.little_byteToInt4(utcBytes);
						// 先取出名称和内容的长度
						int iNameLen = data[26] & 0xff;
						int iContentLen = data[27] & 0xff;
						// The name starts at byte 28 and its length counts one trailing byte, and
						// the content follows at 28 + iNameLen. With iNameLen 5 and iContentLen
						// 10, the name is bytes 28 to 31 and the content bytes 33 to 41, so
						// iRecvLen must be at least 42.
						if (iNameLen < 1 || 28 + iNameLen - 1 > iRecvLen
								|| (iContentLen > 0 && 28 + iNameLen
										+ iContentLen - 1 > iRecvLen)) {
							Log.d("ARLOG", "Invalid event name/content length "
									+ iNameLen + " " + iContentLen);
							break;
						}
						String sName = "";
						String sContent = "";
						try {
							sName = new String(data, 28, iNameLen - 1, "utf-8");
							if (iContentLen > 0) {
								sContent = new String(data, 28 + iNameLen,
										iContentLen - 1, "utf-8");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(utc * 1000);
						String strDate = formatter.format(curDate);
						LogUtil.d("push_server", "收到底层设备的推送信息  name="
								+ sName + ", conent=" + sContent + ", 时间="
								+ strDate + ", iEventType="
								+ Integer.toHexString(iEventID));
						// 如果是推送消息，保存到数据库然后上报给Activity
						// Types 128 and 129 replace the received content with fixed localized
						// text.
						if (iEventType == 128) {
							if (RMTApplication.getInstance().isChineseLanguage) {
								sContent = "电池电量偏低";
							} else {
								sContent = "The battery capacity is low";
							}
						} else if (iEventType == 129) {
							if (RMTApplication.getInstance().isChineseLanguage) {
								sContent = "传感器已掉线，检查(或重启)传感器";
							} else {
								sContent = "The sensor is offline,Check or restart it";
							}
						}

						// The record carries the event's own time, not the time it was received.
						PushMessageBean messageBean = new PushMessageBean(
								sName, sContent, curDate);
						PushMessageDao.getInstance().insert(messageBean);

						LinkedList<PushMessageBean> listPushMessage = DeviceCollector
								.getInstance().mPushMessageList;
						// Newest messages go first; listeners are called on the worker thread.
						listPushMessage.addFirst(messageBean);
						for (OnPushMessageListener pushMessageListener : listPushMessageListener) {
							pushMessageListener.onPushMessage(messageBean);
						}
					}
						break;
					case MGR_CTRLCODE_LISTENING:
						Log.d("ARLOG", "start listening...\n ");
						break;
					case MGR_CTRLCODE_ACCEPTCHNL:
						Log.d("ARLOG", "Accept channel %u" + iChannelID);
						break;
					case MGR_CTRLCODE_CREATECHNL:
					case MGR_CTRLCODE_CLOSED:
						Log.d("ARLOG", "Channel Closed " + iChannelID);
						break;
					case MGR_CTRLCODE_MGRDESTROY:
						// Ends the loop and asks the Handler to start the service again.
						mbRun = false;
						bStop = true;
						mHandler.sendEmptyMessage(HANDLER_DESTORY_PUSH);
						LogUtil.d("push_server", "销毁推送服务");
						Log.d("ARLOG", "MGR_CTRLCODE_MGRDESTROY recved");
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("push_server", "exception=" + e + " message="
					+ e.getMessage());
		} finally {
			// Runs on a normal exit and on an exception alike, so restart logic always sees that
			// the worker ended.
			mbRun = false;
			isStop = true;
		}
		Log.d("ARLOG", "Push Work thread exit!");
		LogUtil.d("push_server", "3-----push service exit");
	}

	/** 启动服务 */
	public void startCommApi(String strSrvIP, String strSrvIP2, String strID,
			String strMobID) {
		// The library version is only logged; PSV_InitPushSvc receives both server addresses, the
		// device uuid and the Android ID.
		String strVer = PSV_GetVer();
		Log.d("ARLOG", "The push lib version is: " + strVer);
		PSV_InitPushSvc(strSrvIP, strSrvIP2, strID, strMobID);
	}

	public void stopCommApi() {
		LogUtil.d("push_server", "调用stopCommApi方法");
		PSV_UninitPushSvc();
		// Resets the miss counter, so resolution retries start over after each stop.
		mCount = 0;
	}
}
