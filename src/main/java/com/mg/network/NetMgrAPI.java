/*
 * Declares the Java side of the native "netmgr" library as static native methods, plus int
 * constants for its result and event codes. The static initializer loads the library once, when
 * the class is first initialized. That happens before any of these methods can run, so the library
 * is present if loading worked. A caller initializes with one of the P2P_InitNetMgr variants, then
 * logs in, connects by device ID and moves bytes by session ID. P2P_UninitNetMgr is the matching
 * release. Only the native side links these calls to each other; Java keeps no state here.
 */
package com.mg.network;

public class NetMgrAPI {

    public static native int P2P_InitNetMgr(String relaySvr, String devInfoSvr, String pushSvr); //初始化
    /**
     * A second way to initialize: it takes a numeric port for the device-info server where
     * P2P_InitNetMgr takes a push server string.
     */
    public static native int P2P_InitNetMgr2(String relaySvr, String devInfoSvr, int devInfoPort);
    public static native void P2P_UninitNetMgr();   //释放
    public static native String P2P_GetVer();           //版本
    public static native void P2P_SetMaxConnect(int max);    //设置最大连接数
    public static native void P2P_SetAutoReconnect(boolean enable);//设置自动重连
    public static native int P2P_Device_Login(String devID); //登录服务端
    public static native int P2P_SetMobDeviceIDToken(String devID, String token);
    public static native int P2P_Connect_ByID(String devID); //连接对应设备
    public static native int P2P_DisConnectByID(String devID); //断开对应设备
    /**
     * The session_id is an int with no Java-side check, so any value reaches native code
     * unchanged.
     */
    public static native int P2P_WriteData(int session_id, byte[] data, int len); //发送数据
    /**
     * Java passes ints by value, so an int array is the only way this signature lets native code
     * hand a length back beside the int it returns.
     */
    public static native int P2P_ReadData(int session_id, byte[] data, int len[]); //接受数据
    public static native int P2P_GetPeerType(int session_id); //连接类型PEER_IS_UNKNOWN=0 设备，手机，未知
    public static native int P2P_SetRecvBufLen(int session_id, int len); //设置接收缓存
    /**
     * The len array plays the same role as in P2P_ReadData: a slot native code can write the
     * buffer length into.
     */
    public static native int P2P_GetRecvBufLen(int session_id, int len[]); //获取接收缓存
    /**
     * All four arrays are slots native code can fill, so one call can return a status, an error, a
     * data block and its length together.
     */
    public static native int P2P_GetStatus(int status[], int errors[], byte[] data, int buflen[]); //获取状态
    public static native int P2P_RegisterNotify(String subID, String devID, int eventID); //注册通知
    public static native int P2P_UnRegisterNotify(String subID, int eventID); //取消通知
    public static native int P2P_GetRegisteredNotifyEvent(String subID); //获取订阅

    public static final int CONNECT_TYPE_MIXED = 0;   //混合方式,优先IPC,无IPC则MT
    public static final int CONNECT_TYPE_IPC_ONLY = 1; //只用IPC方式
    public static final int CONNECT_TYPE_MTKMOD_ONLY = 2;    //只用MT模块方式

    public static final int PEER_IS_UNKNOWN = 0;    //返回值为此时是连接未建立或未知
    public static final int PEER_IS_IPC = 1;    //当连接属于IPC方式时返回
    public static final int PEER_IS_MTKMOD = 2; //当连接属于MTK模块方式时返回

    //错误代码
    public static final int MGR_ERROR_SUCCESS = 0;  //操作成功
    public static final int MGR_ERROR_FAILED = 1;   //操作失败
    public static final int MGR_ERROR_OFFLINE = 2;  //通道为不可用状态
    public static final int MGR_ERROR_USE_METHOD = 4;   //不正确调用
    public static final int MGR_ERROR_DUPL_CONN = 5;    //产生重复连接
    public static final int MGR_ERROR_PENDING = 6;  //等待ACCEPT消息
    public static final int MGR_ERROR_MEM_ALLOC = 7;  //分配内存失败
    public static final int MGR_ERROR_CODE_STATUS = 8;  //Mg_mgr状态不合法
    public static final int MGR_ERROR_CODE_PARAM = 9;  //传入参数不正确
    public static final int MGR_ERROR_CODE_MASTER_EMPTY = 10;  //作为主控不正确
    public static final int MGR_ERROR_CODE_SERVER_EMPTY = 11;  //作为设备不正确
    public static final int MGR_ERROR_CODE_WRONG_ID = 12;  //源idnetifly不对
    public static final int MGR_ERROR_CODE_CONN_FULL = 13;  //超过最大连接数

    /**
     * These control and event codes (32–47 and 101–103) do not overlap the error codes 0–13, so
     * one int can be read as either kind without clashing.
     */
    public static final int MGR_CTRLCODE_CONMASTER = 32;  //连接到服务端,指定参数nethandle
    public static final int MGR_CTRLCODE_CONSERVER = 33;  //连接到设备端,指定参数nethandle
    public static final int MGR_CTRLCODE_GETNAT = 34;  //获取连接类型,指定参数nethandle
    public static final int MGR_CTRLCODE_LISTENING = 35;//Listen模式
    public static final int MGR_CTRLCODE_ACCEPTCHNL = 36;  //接受createchnl连接可用频道,指定参数nethandle
    public static final int MGR_CTRLCODE_CREATECHNL = 37;  //创建连接,指定参数nethandle
    public static final int MGR_CTRLCODE_CLOSED = 38;  //连接已断开,并关闭之
    public static final int MGR_CTRLCODE_DISCONNCHNL = 39;  //断开子频道
    public static final int MGR_CTRLCODE_MGRDESTROY = 40;  //mgrr_destroy(),指定参数nethandle
    public static final int MGR_REGISTER_PUSH_NOTIFY = 42;  //注册通知
    public static final int MGR_UREGISTER_PUSH_NOTIFY = 43;
    public static final int MGR_GETREGISTERED_PUSH_NOTIFY_EVENT_CNT = 44;
    public static final int MGR_GETREGISTERED_PUSH_NOTIFY = 45;
    public static final int MGR_DEVICE_EVENT_NOTIFY_DEVID = 46; //触发通知
    public static final int MGR_DEVICE_EVENT_NOTIFY_MSG = 47;   //通知消息
    public static final int MGR_DATA_CANSEND = 101;  //可发送数据,指定参数nethandle
    public static final int MGR_SENDBUF_STATUS = 102;   //发送缓存变化
    public static final int MGR_DATA_READY = 103;    //数据准备好


    static{
        // System.loadLibrary maps the bare name to the platform file name, such as libnetmgr.so on
        // Android or Linux.
        try{
            System.loadLibrary("netmgr");
        }catch(UnsatisfiedLinkError ule){
            // The error is printed and not rethrown, so the class still initializes. Every native
            // method here will then throw UnsatisfiedLinkError when it is called.
            System.out.println("loadLibrary(netmgr)," + ule.getMessage());
        }
    }
}
