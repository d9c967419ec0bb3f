package com.renrirel.service;

import android.annotation.SuppressLint;
import android.os.Handler;

/**
 * Turns off Android lint's HandlerLeak warning for this class.
 */
@SuppressLint("HandlerLeak")
public class MessageUtils {
	
	public static final int command_device_type = 0x8000;
	public static final int command_device_type1 = 0x8888;
	
	public static final int COMMAND_SEARCH_NODE_LIST = 0x401;
	public static final int COMMAND_SEARCH_SOCKET_LIST = 0x406;
	public static final int COMMAND_SEARCH_ONE_NODE = 0x420;
	public static final int COMMAND_SWITCH_LIGHT = 0x600;
	
	public static final int COMMAND_SEARCH_SENSOR_LIST = 0x700;
	public static final int COMMAND_SEARCH_ONE_SENSOR = 0x701;
	public static final int COMMAND_SETTING_ONE_SENSOR = 0x710;
	public static final int COMMAND_DELETE_SENSOR = 0x720;
	
	public static final int COMMAND_ARMING_SENSOR = 0x731;
	public static final int COMMAND_SEARCH_ARMING_STATUS = 0x730;
	
	
	public static final int COMMAND_SETTING_MODEL = 0x506;
	public static final int COMMAND_USE_MODEL = 0x505;
	public static final int COMMAND_SEARCH_MODEL = 0x500;
	
	public static final int COMMAND_SETTING_LED = 0x415;
	
	public static final int COMMAND_SEARCH_REMOTE = 0x410;
	
	public static final int COMMAND_SEARCH_TEAM = 0x480;
	public static final int COMMAND_SETTING_TEAM = 0x486;
	public static final int COMMAND_CONTROL_TEAM = 0xA00;
	
	public static final int COMMAND_UPDATE_PWD = 0x10A;
	
	public static final int COMMAND_SETTING_UTC_TIME = 0x111;
	
	public static final int COMMAND_ADD_NODE = 0x470;
	
	public static final int COMMAND_DELETE_NODE = 0x475;
	
	public static final int COMMAND_SEARCH_ALARM_LIST = 0x800;
	public static final int COMMAND_DELETE_ALARM = 0x803;
	public static final int COMMAND_SWITCH_ALARM = 0x802;
	
	public static final int COMMAND_SAVE_ALARM = 0x801;
	public static final int COMMAND_DATA_ERROR = 0x1FF;
	
	public static final int COMMAND_CONTROL_NODE = 0xB00;
	
	/**
	 * All templates start with the same five bytes and differ after that. They are static and
	 * mutable, so any in-place edit stays in the shared array for every later use.
	 */
	private static byte[] command_search_node = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,0x01 ,04,04 
		,00,00 ,(byte) 0x80
		,00, (byte) 0xFF};
	
	private static byte[] command_search_socket = new byte[] {0x49,0x6F ,0x54,00 ,0x10,0x01 ,00,0x6 ,04,04 
		,00,00 ,(byte) 0x80
		,00,(byte) 0xFF};
	
	
	/**
	 * Leading-zero literals such as 03 are octal. Single digits 0 to 7 keep their decimal value,
	 * but 08 or 09 would not compile.
	 */
	private static byte[] command_search_one_node = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,0x20 ,04, 0x0A
		,00,00 ,(byte) 0x80
		,00, 00, 00, 00, 00, 00, 00, 00};
	
	
	private static byte[] command_search_scene = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,00 ,05, 04
		,00,00 ,(byte) 0x80
		,00, (byte) 0x08};
	
	private static byte[] command_add_node = new byte[] {0x49,0x6F ,0x54,00 ,0x10,02 ,00,0x70 ,04, 03
		,00,00 ,(byte) 0x80
		,(byte) 0x40};
	
	private static byte[] command_search_team = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,(byte) 0x80 ,04, 04
		,00,00 ,(byte) 0x80
		,0x08, 0x10};
	
	private static byte[] command_delete_team = new byte[] {0x49,0x6F ,0x54,00 ,0x10,00 ,03,(byte) 0x86 ,04, 06
		,00,00 ,(byte) 0x80
		,00, 00, 01, 00};
	
	private static byte[] command_use_model = new byte[] {0x49,0x6F ,0x54,00 ,0x10,03 ,00,05 ,05, 04
		,00,00 ,(byte) 0x80
		,00,00};
	private static byte[] command_search_remote = new byte[] {0x49,0x6F ,0x54,00 ,0x10,02 ,00,0x10, 04, 02
			,00,00 ,(byte) 0x80};
	/**
	 * Values above 0x7F need a (byte) cast because Java bytes are signed, so 0x88 is stored as
	 * -120.
	 */
	private static byte[] command_search_alarm_list = new byte[] {0x49,0x6F ,0x54,00 ,0x10,01 ,00,0x00, 0x08, 0x0D
			,00,(byte) 0x88, (byte) 0x88, (byte) 0x82
			,00,00,00,00,00,00,00,00,00,(byte) 0xFF};
	
	private static byte[] command_delete_alarm = new byte[] {0x49,0x6F ,0x54,00 ,0x10,01 ,00,0x03, 0x08, 0x04
		,00,(byte) 0x88,(byte) 0x88
		,00,00};
	
	private static byte[] command_switch_alarm = new byte[] {0x49,0x6F ,0x54,00 ,0x10,01 ,00,0x02, 0x08, 0x05
		,00,(byte) 0x88, (byte) 0x88
		,00,00,00};
	/**
	 * Created eagerly when the class loads, and the JVM guarantees that happens once across
	 * threads.
	 */
	private static final MessageUtils mInstance = new MessageUtils();
	protected Handler mHandler;
    /**
     * Null until assigned, like mHandler.
     */
    byte[] command_set_device_time;
}
