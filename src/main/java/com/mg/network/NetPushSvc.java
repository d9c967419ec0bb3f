/*
 * Declares the Java side of the separate native "pushsvc" library: init, release, version and
 * status. It also repeats the error and control constants of NetMgrAPI with the same values but
 * without MGR_DATA_READY. Loading happens once, in the static initializer, and a load failure is
 * only printed.
 */
package com.mg.network;

public class NetPushSvc {
    /**
     * Takes the same three server strings as NetMgrAPI.P2P_InitNetMgr, plus an application ID.
     */
    public static native int PSV_InitPushSvc(String relaySvr, String devInfoSvr, String pushSvr, String appID); //初始化
    public static native void PSV_UninitPushSvc();   //释放
    public static native String PSV_GetVer();           //版本
    /**
     * JNI binds this method to a symbol that includes the class name NetPushSvc. It therefore
     * resolves in libpushsvc, not to the same-named method in NetMgrAPI.
     */
    public static native int P2P_GetStatus(int status[], int errors[], byte[] data, int buflen[]); //获取状态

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

    static{
        try{
            // Loads a different library from NetMgrAPI. Either class can therefore load while the
            // other library is missing.
            System.loadLibrary("pushsvc");
        }catch(UnsatisfiedLinkError ule){
            // The error is swallowed, so later calls to PSV_* or P2P_GetStatus fail with
            // UnsatisfiedLinkError, not this class's initialization.
            System.out.println("loadLibrary(pushSvc)," + ule.getMessage());
        }
    }

}
