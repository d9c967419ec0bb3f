/*
 * Keeps a single P2P network session to one or more devices alive and matches each sent command
 * frame with its reply or a timeout. startP2PConnMgr reads stored server addresses and initialises
 * the native manager on a pool thread, then starts run() on a new thread that polls P2P_GetStatus
 * in a loop. GetLocalSPIpTask refreshes the stored addresses in the background. sendMessage writes
 * a frame and keeps a MessageBean in mMap under "ip address + serial number". The receive loop
 * removes that entry when a reply arrives, and the handler removes it when the delay ends, so the
 * listener is told once. The fields mbRun and isStop are shared between the loop thread and the
 * handler.
 */
package com.renrirel.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mg.network.NetMgrAPI;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.NewNodeBean;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton. The network calls are inherited from NetMgrAPI, and the class is itself
 * the Runnable used for the receive loop.
 */
@SuppressLint("HandlerLeak")
public class P2PConnMgr extends NetMgrAPI implements Runnable {
	/**
	 * The what codes handled by mHandler. Only HANDLER_DESTORY_P2P is sent from the receive loop;
	 * the other two are scheduled by this class after a restart or a send.
	 */
	public static final int HANDLER_DESTORY_P2P = 1;
	public static final int HANDLER_SEND_MESSAGE_TIMEOUT = 2;
	public static final int HANDLER_IS_STOP = 16;
	/**
	 * How many consecutive times the address refresh may find changed addresses and restart before
	 * the fixed fallback address is used.
	 */
	public static final int mRepeatCount = 3;
	
	/**
	 * Static counter of address refreshes that stored new values. It is increased only in
	 * GetLocalSPIpTask and reset to 0 only by destory().
	 */
	private static int mCount = 0;
	private static P2PConnMgr p2pConnMgr = new P2PConnMgr();
	private boolean mbRun = false;
	private OnDeviceOnlineListener mDeviceOnlineListener = null;
	private OnNewNodeJoinedListener mNewNodeJoinedListener = null;
	//储存MessageBean消息
	private ConcurrentHashMap<String, MessageBean> mMap = new ConcurrentHashMap<String, MessageBean>();
	/**
	 * Preferences holding the two server addresses. They are read once, when the singleton is
	 * constructed.
	 */
	SharedPreferences sp = RMTApplication.getInstance().getSharedPreferences(Constants.SP_SERVER_IP, Context.MODE_PRIVATE);

	/**
	 * When true, reconnect() connects to every device in the collector's list; otherwise it
	 * connects only to the main device.
	 */
	private boolean mIsSearchAllDevice = false; 
	
	/**
	 * Set to true by the receive loop when it exits. restartP2P clears it and the HANDLER_IS_STOP
	 * check reads it.
	 */
	private boolean isStop = false;
	
	private P2PConnMgr() {
	}

	public static P2PConnMgr getInstance() {
		return p2pConnMgr;
	}

	public void setOnDeviceOnlineListener(OnDeviceOnlineListener listener) {
		mDeviceOnlineListener = listener;
	}

	public void setOnNewNodeJoinListener(OnNewNodeJoinedListener listener) {
		mNewNodeJoinedListener = listener;
	}

	/**
	 * If the loop is running, this uninitialises the native manager and waits for the loop to see
	 * the destroy event, which then restarts through HANDLER_DESTORY_P2P. If it is not running, it
	 * starts directly.
	 */
	public void restartP2P(boolean isSearchAllDevice) {
		mIsSearchAllDevice = isSearchAllDevice;
		if (this.mbRun) {
			isStop = false;
			// Must be posted after isStop is cleared. If the loop has not set isStop within 600
			// ms, the handler starts a new session anyway.
			mHandler.sendEmptyMessageDelayed(HANDLER_IS_STOP,600);
			destory();
		} else {
			startP2PConnMgr();
		}
	}

	public void setMoblieID(String strMobID) {
		String strToken = "";
		P2P_SetMobDeviceIDToken(strMobID, strToken);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that created the singleton, so all
	 * three cases run there and not on the receive-loop thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_DESTORY_P2P:
				LogUtil.d("deviceP2P", "重新初始化P2P对象" );
				startP2PConnMgr();
				break;
			// A reply removes the entry from mMap first, so this callback with code 2 fires only
			// for frames that got no reply and were not cancelled.
			case HANDLER_SEND_MESSAGE_TIMEOUT:
				MessageBean bean = (MessageBean) msg.obj;
				MessageBean message = mMap.get(bean.id);
				if (message != null) {
					mMap.remove(bean.id);
					if(bean.listener != null){
						MessageUtils.getInstance().holderMessage(bean.bean,bean.listener, bean.data,2);				
					}
				}
				
				break;
				
			// isStop still false means run() did not exit after destory(); startP2PConnMgr still
			// returns early if mbRun is true.
			case HANDLER_IS_STOP:
				if( !isStop ){
   					LogUtil.d("deviceP2P", "600ms后线程没有执行退出操作，重新初始化P2P对象" );
					startP2PConnMgr();
				}
				break;
			}

		};
	};

	/**
	 * Returns false and does nothing when there is no main device or the loop is already running,
	 * which also blocks double starts from the handler paths.
	 */
	private boolean startP2PConnMgr() {
		if (DeviceCollector.getInstance().mDeviceBean == null) {
			LogUtil.d("deviceP2P", "没有主控设备");
			return false;
		}
		if (mbRun) {
			return false;
		}
		LogUtil.d("deviceP2P", "调用 startP2PConnMgr() 函数");
		
		P2P_SetMobDeviceIDToken(DeviceCollector.getInstance().androidIdString,
				"");
		
		// The "empty" default marks an address that was never stored, and initP2P tests for it.
		String serverIp1 = sp.getString(Constants.SP_SERVER_IP1,"empty");
		String serverIp2 = sp.getString(Constants.SP_SERVER_IP2,"empty");
		
		initP2P(serverIp1,serverIp2);
		
		return true;
	}
	
	/**
	 * 根据IP地址进行初始化
	 * */
	private void initP2P(final String serverIp1,final String serverIp2){
		// With no stored address at all, only the name lookup runs. When it stores new values it
		// calls startP2PConnMgr again, which then takes the else branch.
		if(serverIp1.equals("empty") && serverIp2.equals("empty")){
			GetLocalSPIpTask getLocalSPIpTask = new GetLocalSPIpTask();
			getLocalSPIpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}else{
			new AsyncTask<Void, Void, Integer>(){
				@Override
				protected Integer doInBackground(Void... params) {
					int status = P2P_InitNetMgr2(serverIp1, serverIp2, 2);
					LogUtil.d("deviceP2P", "serverIp1="+serverIp1+",serverIp2="+serverIp2);
					LogUtil.d("deviceP2P", "1-----call P2P_InitNetMgr2() status= " + status);
					// Connections are requested only after P2P_InitNetMgr2 returns, on the same
					// background thread, whatever status it returned.
					reconnect();
					return status;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// Starts the loop on a new thread; run() itself sets mbRun to true.
					new Thread(p2pConnMgr).start();
					
					// The addresses are refreshed after every init. If they match what was stored,
					// the task returns true and nothing restarts.
					GetLocalSPIpTask getLocalSPIpTask = new GetLocalSPIpTask();
					getLocalSPIpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}
	
	
	/**
	 * Resolves both server names, stores the addresses that resolved and differ from the stored
	 * ones, and returns false only when neither resolved address matched its stored value.
	 */
	private class GetLocalSPIpTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			LogUtil.d("deviceP2P", "开始解析服务器域名");
			String serverIp1 = null;
			String serverip2 = null;
			boolean exception1 = false;
			boolean exception2 = false;
			try {
				serverIp1 =	InetAddress.getByName("shc.p2p-primary.example").getHostAddress();
			} catch (Exception e) {
				LogUtil.d("deviceP2P", "shc.p2p-primary.example"+" startP2PConnMgr() exception "+e.getMessage());
				exception1 =true;
			}
			try {
				serverip2 = InetAddress.getByName("shc.p2p-backup.example").getHostAddress();
			} catch (Exception e) {
				LogUtil.d("deviceP2P", "shc.p2p-backup.example"+"startP2PConnMgr() exception "+e.getMessage());
				exception2 = true;
			}
			
			// The "" default differs from any resolved address, so on a first run both are stored
			// and mCount becomes 1.
			String localIp1 = sp.getString(Constants.SP_SERVER_IP1,"");
			String localIp2 = sp.getString(Constants.SP_SERVER_IP2,"");
			
			SharedPreferences.Editor eidtor = sp.edit();
			if(!exception1 && !localIp1.equals(serverIp1)){
				eidtor.putString(Constants.SP_SERVER_IP1, serverIp1);
			}
			
			if(!exception2 && !localIp2.equals(serverip2)){
				eidtor.putString(Constants.SP_SERVER_IP2, serverip2);
			}
			
			eidtor.commit();
			
			// Both lookups failed: stored values are kept and no retry is made.
			if(exception1 && exception2){
				return true;
			}
			
			LogUtil.d("deviceP2P", "解析服务器域名完成");
			
			// Trace of a first start: the lookup stores new values, returns false and calls
			// startP2PConnMgr. The init then uses them, and the next lookup finds them equal and
			// returns true.
			if((!exception1 && localIp1.equals(serverIp1) )|| (!exception2 && localIp2.equals(serverip2))){
				return true;
			}else{
				mCount ++;
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// This runs on the main thread. With mCount at 1 or 2 it restarts using the newly
			// stored addresses; once it reaches 3 it falls back to a fixed single address with an
			// empty second one.
			if(!result && mCount < mRepeatCount){
				startP2PConnMgr();
			}else if(!result && mCount >= mRepeatCount){
				// An empty second address is not "empty", so initP2P takes its init branch here
				// and never the lookup-only branch.
				initP2P("203.0.113.10","");
			}
		}
		
	}
	
	/**
	 * Receive loop. Every branch ends with a continue or break back to P2P_GetStatus, so it leaves
	 * only through bDestory, an exception or the finally block.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void run() {
		mbRun = true;
		LogUtil.d("deviceP2P", "2-----P2P server started");
		byte[] bRecvBuf = new byte[1024 * 2]; // 初始接收缓冲区为2K字节
		byte[] byteData = null;
		int[] ichannelId = new int[1]; // 通道ID
		int[] intAr1 = new int[1]; // 获取intAr1的值
		int[] lRecvLen = new int[1]; // 接收到的字节长度，通过这个值可以判断接收到的数据有效长度
		int iChannelID = 0;
		int iRecvLen = 0;
		int iMaxLen = 1024 * 64;
		int iCurLen = bRecvBuf.length;
		int iFunRet = 0;
		int iCtrlMsg = 0;
		String mDeviceUUID = null;
		// The receive-length out parameter starts at 64K, but bRecvBuf begins at 2K and grows only
		// in the MGR_DATA_READY path.
		lRecvLen[0] = iMaxLen;
		boolean bDestory = false;
		try {
			while (true) {
				// bDestory is checked at the top of the next pass, after the destroy case has
				// already posted HANDLER_DESTORY_P2P.
				if (bDestory) {
					mbRun = false;
					isStop = true;
					LogUtil.d("deviceP2P", "p2p server destory");
					return;
				}

				// Fills intAr1 (non-zero means failure), the channel id, the buffer and the length
				// through one-element arrays.
				iCtrlMsg = P2P_GetStatus(intAr1, ichannelId, bRecvBuf, lRecvLen);
				if(iCtrlMsg!=MGR_DATA_CANSEND)
				LogUtil.d("deviceP2P",
						"intAr1=0表示通讯成功-----" + " intAr1=" + intAr1[0]
								+ " Msg=" + iCtrlMsg);
				// A failed status is only logged and then polled again; channel and length values
				// are not read for it.
				if (intAr1[0] != 0) {
					switch (iCtrlMsg) {
					case MGR_DATA_READY:
						LogUtil.d("deviceP2P", "接收数据失败");
						break;
					case MGR_CTRLCODE_DISCONNCHNL:
						LogUtil.d("deviceP2P", "关闭通道失败");
						break;
					case MGR_CTRLCODE_CREATECHNL:
						try {
							String uuid = new String(bRecvBuf,0,26,"utf-8");
							LogUtil.d("deviceP2P", "创建连接通道失败  uuid=" + uuid);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					case MGR_CTRLCODE_CONMASTER:
						LogUtil.d("deviceP2P", "主服务器连不上");
						break;
					case MGR_CTRLCODE_CONSERVER:
						LogUtil.d("deviceP2P", "在线服务器连不上");
						break;
					default:
						break;
					}
					continue;
				}

				iChannelID = ichannelId[0];
				iRecvLen = lRecvLen[0];
				switch (iCtrlMsg) {
				case MGR_GETREGISTERED_PUSH_NOTIFY: // P2P事件注册的返回
					LogUtil.d("deviceP2P", "成功注册了" + iChannelID + "个事件, 事件字节数=" + iRecvLen);
					// Depends on the preceding EVENT_CNT status having set mDeviceUUID. When no
					// known device has that UUID, its event list is left unchanged.
					if (iChannelID > 0 && iRecvLen >= 0 && iRecvLen <= bRecvBuf.length) {
						DeviceBean deviceBean = DeviceCollector.getInstance()
								.getDeviceForUUID(mDeviceUUID);
						if (deviceBean == null) {
							break;
						}
						deviceBean.listEventID.clear();

						byteData = new byte[iRecvLen];
						System.arraycopy(bRecvBuf, 0, byteData, 0, iRecvLen);

						// Each event id is 4 bytes. With iRecvLen 10, two ids are read and the
						// last 2 bytes are ignored.
						for (int i = 0; i < iRecvLen / 4; i++) {
							int eventID = CommonUtil.little_byteToInt(new byte[] {
									bRecvBuf[0 + i * 4], bRecvBuf[1 + i * 4],
									bRecvBuf[2 + i * 4], bRecvBuf[3 + i * 4] });
							LogUtil.d("deviceP2P", "uuid=" + deviceBean.uuid+ ", eventID="+Integer.toHexString(eventID));
							deviceBean.listEventID.add(eventID);
						}

					}
					
					break;

				// Only stores the UUID from the first 26 bytes, for the PUSH_NOTIFY status that
				// follows. An encoding error here is caught by the outer catch and ends the loop.
				case MGR_GETREGISTERED_PUSH_NOTIFY_EVENT_CNT: // P2P事件返回
					if (iChannelID > 0) {
						mDeviceUUID = new String(bRecvBuf, 0, 26,"utf-8");
					}
					break;
				case MGR_CTRLCODE_CREATECHNL: // 连接上设备
					try {
						String uuid = new String(bRecvBuf, 0, 26,"utf-8");
						LogUtil.d("deviceP2P", "创建通道成功  uuid=" + uuid
								+ "  ichannelId=" + iChannelID
								+"==========");
						
						// Asks for the registered events right after the channel opens; the answer
						// comes back as the EVENT_CNT and PUSH_NOTIFY statuses.
						P2P_GetRegisteredNotifyEvent(uuid);

						for (DeviceBean bean : DeviceCollector.getInstance().mDeviceList) {
							if (bean.uuid.equals(uuid)) {
								// Channel id and P2P flag are set even for a device that is
								// already online; only offline devices trigger the online
								// listener.
								bean.p2p_channel_id = iChannelID;
								bean.is_sendP2P = true;

								if (!bean.is_online) {
									for (DeviceBean deviceBean : DeviceCollector.getInstance().mDeviceList) {
										if (deviceBean.equals(bean)) {
											deviceBean.mac_addr_array = bean.mac_addr_array;
											deviceBean.ip_address = bean.ip_address;
											deviceBean.is_online = bean.is_online;
											deviceBean.is_sendUDP = bean.is_sendUDP;
											deviceBean.is_sendP2P = bean.is_sendP2P;
											deviceBean.version = bean.version;

											break;
										}
									}

									LogUtil.d("main_device", bean.toString());
									bean.is_online = true;
									if (mDeviceOnlineListener != null) {
										mDeviceOnlineListener
												.onReceiveDeviceOnline(bean);
									}
								}

								break;
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					break;

				case MGR_DATA_READY: // 接收数据返回
					// 第一次读取得到数据长度，第二次读取才取到数据
					int[] readLen = new int[1];
					readLen[0] = 0;
					// The first read only reports the length in readLen. The buffer is grown if
					// needed before the second read fetches the data.
					iFunRet = P2P_ReadData(iChannelID, bRecvBuf, readLen);
					if (iFunRet == MGR_ERROR_SUCCESS) {
						// The buffer only grows. For example, readLen 5000 with a 2048-byte buffer
						// gives a new 5000-byte buffer that later reads keep using.
						if (readLen[0] > iCurLen) {
							iCurLen = readLen[0];
							bRecvBuf = new byte[iCurLen];

							Log.d("deviceP2P", "Channel MGR_DATA_LEN new len: "
									+ iRecvLen);
						}
						iFunRet = P2P_ReadData(iChannelID, bRecvBuf, readLen);
						if (iFunRet == MGR_ERROR_SUCCESS) {
							// Frames shorter than 9 bytes are dropped because bytes 5 to 8 hold
							// the serial number and the command word.
							if (readLen[0] < 9 || readLen[0] > bRecvBuf.length) {
								Log.d("deviceP2P", "Channel MGR_DATA_LEN invalid len: "
										+ readLen[0]);
								break;
							}
							byteData = new byte[readLen[0]];
							System.arraycopy(bRecvBuf, 0, byteData, 0,
									byteData.length);
							
							DeviceBean deviceRec = DeviceCollector.getInstance().getDeviceForP2PChannelId(iChannelID);
							//sn 16位序列号
							int sn = CommonUtil.little_byteToInt2(new byte[]{byteData[5],byteData[6]});
							
							String id = ((deviceRec!=null?deviceRec.ip_address:"")+sn);
							//取出对应的消息体
							MessageBean holderBean = mMap.remove(id);
							LogUtil.d("deviceP2P",
									"#####接收P2P指令="+CommonUtil.byteToString(new byte[] { byteData[8],byteData[7] })
								  +" 序列号="+sn
								  + " uuid="+(deviceRec!=null?deviceRec.uuid:null)
								  + " channelId="+ iChannelID);
							
							LogUtil.d("receive_message",byteData, "+++++接收数据"+
									
									" command="+CommonUtil.byteToString(new byte[]{ byteData[8],byteData[7]})+
									" 序号="+sn+", data=");

							if (deviceRec != null) {
								// Code 1 marks a reply, as opposed to code 2 from the timeout.
								// Without a device the entry is still removed but no listener is
								// called.
								if(holderBean!=null && holderBean.listener!=null){
									//P2P接收的指令
									MessageUtils.getInstance().holderMessage(deviceRec,holderBean.listener,byteData,1);
		
								}

								// Same bytes as the logged command, but in the order 7 then 8.
								// Only frames whose command equals 128 are decrypted with the main
								// device password.
								int command = CommonUtil.little_byteToInt2(new byte[] { byteData[7],byteData[8] });
								if (command == 128) {
									DeviceBean mainDevice = DeviceCollector.getInstance().mDeviceBean;
									int stateEncryption = CommonUtil.encryption(byteData,
											CommonUtil.getCRC16ForU(mainDevice.pwd),
											CommonUtil.getCRC16ForX0(byteData));
									
									LogUtil.d("receive_message", byteData,CommonUtil.byteToString(new byte[]{ byteData[8], byteData[7]})+"接收数据，加密后=");
									
									// 解密失败时丢弃该包
									if (stateEncryption != 0) {
										// Skips to the next poll; the effect is the same as the
										// break after this block.
										continue;
									}
									
									// The last byte must equal the check value computed over the
									// frame, otherwise the node frame is ignored without a log.
									byte check = (byte) (byteData[byteData.length-1]&0xff);
									if(check == MessageUtils.getInstance().getDataCheckNumber(byteData)){
										NewNodeBean newNodeBean = new NewNodeBean();
										newNodeBean.decode(byteData);
										
										// the frame's gateway MAC [11..16] (NewNodeBean.mac_addr as text), compared as bytes
										byte[] frameMac = Arrays.copyOfRange(byteData, 11, 17);
										// Frames from a gateway other than the main device are
										// decoded but not passed to the listener.
										if (mainDevice != null && Arrays.equals(mainDevice.mac_addr_array, frameMac)
												&& mNewNodeJoinedListener!=null) {
											mNewNodeJoinedListener.onNewNodeJoined(newNodeBean);
										}
									}
								}
							}
							
						} else {
							Log.d("deviceP2P",
									"P2P_ReadData error return: " + iFunRet);
						}
					}
					break;

				case MGR_CTRLCODE_MGRDESTROY: // 销毁所有通道
					// The loop exits on the next pass, and the handler starts a new session on its
					// own thread.
					bDestory = true;
					mbRun = false;
					mHandler.sendEmptyMessage(HANDLER_DESTORY_P2P);
					LogUtil.d("deviceP2P", "销毁所有通道");
					break;

				case MGR_CTRLCODE_DISCONNCHNL: // 通道关闭
					LogUtil.d("deviceP2P", "通道关闭了 Channel Closed " + iChannelID);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("deviceP2P", "exception=" + e + " message="
					+ e.getMessage());
			LogUtil.d("deviceP2P", "p2p server destory");
		}finally{
			// Runs on every exit, including after an exception, so a restart is possible; a
			// pending HANDLER_IS_STOP check then does nothing.
			isStop = true;
			mbRun = false;
		}
	}

	/**
	 * data must be at least 9 bytes for the log. The frame is written before the entry is stored,
	 * and the reply is matched by the device's ip_address and data_serial_number at the time of
	 * the call.
	 */
	public void sendMessage(DeviceBean deviceBean, byte[] data,OnMessageListener listener) {
		LogUtil.d("deviceP2P", "-----发送P2P指令=" + CommonUtil.byteToString(new byte[] {data[8], data[7] })
		  +" 序列号="+deviceBean.data_serial_number
		  + " uuid="+deviceBean.uuid
		  + " channelId="+ deviceBean.p2p_channel_id);
		
		P2P_WriteData(deviceBean.p2p_channel_id, data, data.length);
		
		// Two sends with the same address and serial number share one key, so the later one
		// replaces the earlier entry; each timeout still fires for the key.
		String id = deviceBean.ip_address+deviceBean.data_serial_number;
		MessageBean bean = new MessageBean(id, data, listener,deviceBean);
		mMap.put(id, bean);
		Message msg = Message.obtain();
		msg.what = HANDLER_SEND_MESSAGE_TIMEOUT;
		msg.obj = bean;
		// The default reply timeout is 6000 ms; the overload below takes the delay in milliseconds
		// from its caller.
		mHandler.sendMessageDelayed(msg, 6000);
	}
	
	public void sendMessage(DeviceBean deviceBean, byte[] data,OnMessageListener listener,int time) {
		LogUtil.d("deviceP2P", "-----发送P2P指令=" + CommonUtil.byteToString(new byte[] { data[8], data[7] })
		  + " uuid="+deviceBean.uuid
		  + " channelId="+ deviceBean.p2p_channel_id);
		
		P2P_WriteData(deviceBean.p2p_channel_id, data, data.length);
		String id = deviceBean.ip_address+deviceBean.data_serial_number;
		MessageBean bean = new MessageBean(id, data, listener,deviceBean);
		mMap.put(id, bean);
		Message msg = Message.obtain();
		msg.what = HANDLER_SEND_MESSAGE_TIMEOUT;
		msg.obj = bean;
		mHandler.sendMessageDelayed(msg, time);
	}
	
	/**
	 * Only requests connections. Success is reported later as the MGR_CTRLCODE_CREATECHNL status
	 * in run(), and any exception is logged and not rethrown.
	 */
	public void reconnect() {
		try {
			LogUtil.d("deviceP2P", "reconnect()");
			// 全局P2P初始化完毕，然后连接服务器
			if (mIsSearchAllDevice) {
				for (DeviceBean bean : DeviceCollector.getInstance().mDeviceList) {
					LogUtil.d("deviceP2P", "p2p call connect() uuid=" + bean.uuid);
					P2P_Connect_ByID(bean.uuid);
				}
			} else {
				DeviceBean deviceBean = DeviceCollector.getInstance().mDeviceBean;
				if (deviceBean != null) {
					LogUtil.d("deviceP2P", "p2p call connect() uuid=" + deviceBean.uuid);
					P2P_Connect_ByID(deviceBean.uuid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("udpsocket", "P2PConnMgr reconnect() -----" + e.getMessage());
		}
	}

	public void disconnect(DeviceBean deviceBean) {
		if (deviceBean != null && deviceBean.uuid != null) {
			P2P_DisConnectByID(deviceBean.uuid);
		}
	}

	public void registerEvent(DeviceBean deviceBean, int iEventType) {
		if (deviceBean != null) {
			LogUtil.d("deviceP2P", "P2P_RegisterNotify  uuid=" + deviceBean.uuid+ ", androidName="+ DeviceCollector.getInstance().androidNameString+ " , iEventType="+ Integer.toHexString(iEventType));
			P2P_RegisterNotify(deviceBean.uuid, DeviceCollector.getInstance().androidNameString,iEventType);
		}
	}

	public void unRegisterEvent(DeviceBean deviceBean, int iEventType) {
		if (deviceBean != null) {
			LogUtil.d("deviceP2P", "P2P_UnRegisterNotify移除指定事件  uuid=" + deviceBean.uuid+ ", androidName="+ DeviceCollector.getInstance().androidNameString+ " , iEventType="+ Integer.toHexString(iEventType));
			P2P_UnRegisterNotify(deviceBean.uuid,iEventType);
		}
	}
	
	public void unRegisterEvent(DeviceBean deviceBean) {
		if (deviceBean != null) {
			LogUtil.d("deviceP2P", "P2P_UnRegisterNotify移除所有事件  uuid=" + deviceBean.uuid+ ", androidName="+ DeviceCollector.getInstance().androidNameString);
			// -1 is passed in place of an event type for the overloads whose log text says all
			// events are removed.
			P2P_UnRegisterNotify(deviceBean.uuid,-1);
	
		}
	}
	
	public void unRegisterEvent(String uuid) {
		LogUtil.d("deviceP2P", "P2P_UnRegisterNotify移除所有事件  uuid=" + uuid+ ", androidName="+ DeviceCollector.getInstance().androidNameString);
		P2P_UnRegisterNotify(uuid,-1);
	}

	/**
	 * Resets the retry counter so a new session gets three more address refreshes. The loop sees
	 * the destroy through P2P_GetStatus.
	 */
	public void destory() {
		LogUtil.d("deviceP2P", "P2P_UninitNetMgr()=========================================================");
		P2P_UninitNetMgr();
		mCount = 0;
	}

	/**
	 * Clearing the listeners and the map means any pending timeout message finds no entry and
	 * reports nothing.
	 */
	public void cancelAllRequest() {
		if(!mMap.isEmpty()){
			Iterator<MessageBean> iterator = mMap.values().iterator();
			while(iterator.hasNext()){
				MessageBean bean = iterator.next();
				bean.listener = null;
			}
			mMap.clear();
		}
	}
	
	/**
	 * One pending request: the sent frame, the listener to notify and the target device, keyed by
	 * id in mMap.
	 */
	private class MessageBean{
		public String id = null;
		public byte[] data = null;
		public OnMessageListener listener;
		public DeviceBean bean;
		public MessageBean(String id,byte[] data,OnMessageListener listener,DeviceBean bean){
			this.id = id;
			this.data = data;
			this.listener = listener;
			this.bean = bean;
		}
	}

}
