/*
 * Holds shared constants: final integer codes, string key names, fixed server host values, and two
 * action names. The int codes are final, but the SP_ keys and action strings are non-final static
 * fields, so any code can reassign them for the whole process.
 */
package com.renrirel.util;

public class Constants{


    public final static int HANLDER_DEVICE_ONLINE		= 1;

    public final static int UDP_SERVER_RESTART 	= 13;

    public final static int RESPONSE_SUCCESS_MESSAGE_LISTENER		= 14;

    public final static int RESEND_MSG_ERROR_LISTENER			= 10;

    public static final int RESPONSE_FAILED_MESSAGE_LISTENER     = 33;

    public static String SP_SERVER_IP = "sp_server_ip";
    public static String SP_SERVER_IP1 = "sp_server_ip1";
    public static String SP_SERVER_IP2 = "sp_server_ip2";
    public static String SP_PUSH_SERVER_IP1 = "sp_push_server_ip1";
    public static String SP_PUSH_SERVER_IP2 = "sp_push_server_ip2";
    public static String SP_BROADCAST_IP = "sp_broadcast_ip";
    public static String SP_WEB_SERVER = "sp_web_server";

    public static final String SERVER_DOMAIN_NAME1      = "server1.example";
    public static final String SERVER_DOMAIN_NAME2      = "server2.example";
    public static final String SERVER_IP_ADDRESS1       = "203.0.113.10";


    public static String CHANGE_NO_NETWORK_ACTION = "change.no.network.action";
    public static String CHANGE_HAVE_NETWORK_ACTION = "change.wifi.action";


}
