package com.renrirel.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.RealModelBean;
import com.renrirel.bean.RemoteControlBean;
import com.renrirel.bean.TeamBean;
import com.renrirel.util.CommonUtil;
import com.renrirel.util.LogUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MessageUtils {
	
	/**
	 * Every path through holderMessage except a successful list decode posts to this handler, so
	 * it must be set before any reply arrives.
	 */
	protected Handler mHandler;
	
	// ========================================== 获取全部组别的回调 =================================================    
    private void receiveSearchTeamList(byte[] data,OnSearchTeamListListener listener){
    	int allGroupCount = data[11];//设备中的总组数量
    	byte startGroupNumber = data[12]; //返回的起始组号
    	byte teamNumber=data[13];//返回的组数量
    	
    	// Name lengths come first, one byte per group from offset 14, and the names follow them;
    	// with teamNumber 3 the first name starts at 17.
    	int startPlace = 14;
    	startPlace+=teamNumber;
    	
    	List<TeamBean> list = DeviceCollector.getInstance().mTeamList;
    	//缓存组灯光信息
    	ArrayList<TeamBean> tempList = new ArrayList<TeamBean>();
    	// The copy is taken before the list may be cleared, so brightness and color of a group
    	// already seen (matched by TeamBean equality) carry over to the new bean.
    	tempList.addAll(list);
    	
    	// Only the page that starts at the first group number clears the shared list (8 for device
    	// type 0x8000, 32 otherwise); later pages append.
    	if(DeviceCollector.getInstance().mDeviceBean.device_type == 0x8000){
    		if(startGroupNumber==0x8){
        		list.clear();//开始查找的组号=8，清空列表
        	}
    	}else{
    		if(startGroupNumber==0x20){
	    		list.clear();//开始查找的组号=32，清空列表
	    	}
    	}
		
    	for (int i = 0; i < teamNumber && 14+i < data.length; i++) {
    		int len = CommonUtil.getInt8(data[14+i]);
    		if(len>1){
    			if(startPlace+len>data.length){
    				break;
    			}
    			byte[] teame = Arrays.copyOfRange(data,startPlace, startPlace+len);
        		try {
        			String teamName = new String(CommonUtil.deleteTheLast0(teame), "utf-8");
            		//组灯光信息，再次刷新的时候可以直接使用
            		TeamBean bean = new TeamBean(i+startGroupNumber,teamName);
            		if(tempList.contains(bean)){
            			TeamBean tempBean = tempList.get(tempList.indexOf(bean));
            			bean.lightValue=tempBean.lightValue;
            			bean.colorValue=tempBean.colorValue;
            		}
            		list.add(bean);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		startPlace+=len;
    		}else{
    			// An entry with length 0 or 1 holds no name, but the offset still moves one byte.
    			startPlace+=1;
    		}
		}
    	
    	// Paging goes on from start plus count; with 40 groups, a page starting at 32 with 8
    	// entries ends the search.
    	if(startGroupNumber+teamNumber<allGroupCount){
    		byte number = (byte) (startGroupNumber+teamNumber);
    		sendSearchTeamList(number,listener);
    	}else{//查找完成
			listener.onSearchTeamListSuccess();
    	}
    }
    
    private void receiveSearchModelList(byte[] data,OnSearchModelListener listener){
    	int allModelCount = data[11];//设备中的总模型数量
    	byte startModelNumber = data[12]; //返回的起始模型号
    	byte modelNumber=data[13];//返回的模型数量
    	
    	int startPlace = 14;
    	// With modelNumber 4 the names start at 14 + 8 = 22.
    	startPlace+=modelNumber*2;//前面每个模型占两个字节，其中第二个字节是名称长度
    	
    	List<RealModelBean> list = DeviceCollector.getInstance().mModelList;
    	// Only the page that starts at model 0 clears the shared list.
    	if(startModelNumber==0){
    		list.clear();//开始查找的模型号=0，清空列表
    	}
    	
    	for (int i = 0; i < modelNumber && 14+i*2+1 < data.length; i++) {
    		byte orderNum = (byte) (startModelNumber+i); 
    		
    		int len = CommonUtil.getInt8(data[14+i*2+1]);//模型名称字符串的长度
    		if(len>1){
    			if(startPlace+len>data.length){
    				break;
    			}
    			byte[] modelName = Arrays.copyOfRange(data,startPlace, startPlace+len);
        		// If decoding throws, the name stays null and the bean is still added.
        		String name = null;
				try {
					name = new String(CommonUtil.deleteTheLast0(modelName), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
        		RealModelBean bean = new RealModelBean();
        		bean.name = name;
        		bean.modelNumber = orderNum;
        		
        		list.add(bean);
        		
        		startPlace+=len;//设置下一个模型名称字符串的起始位置
    		}else{
    			startPlace+=1;
    		}
		}
    	// Same paging rule as the group search: ask for the next page until start plus count
    	// reaches the total.
    	if(startModelNumber+modelNumber<allModelCount){
    		sendSearchModelList(startModelNumber+modelNumber, listener);
    	}else{//查找完成
			listener.onSearchModelListSuccess();
    	}
    	
    }
    
	
    /**
     * The checksum is the low 8 bits of the unsigned sum of every byte but the last; 0xFF plus
     * 0x02 gives 0x101, so 0x01. An empty or one-byte array gives 0.
     */
    public byte getDataCheckNumber(byte[] data){
    	int total = 0;
    	for (int i = 0; i < data.length-1; i++) {
			total+=((int)data[i]) & 0x00FF;
		}
    	byte testNum = (byte) (total & 0x000000FF);
    	return testNum;
    }
    
	
    // ================================================== 通用 ===============================================================
	
    /**
     * 获取组下添加失败的灯光列表
     */
    private ArrayList<LEDLight> getaddFailedLightForGroup(byte[] data){
    	ArrayList<LEDLight> list = new ArrayList<LEDLight>();
    	
		// Each failed entry takes 9 bytes from offset 14, with the count at 13; only the first 8
		// bytes (the MAC) are read.
		int startNumber = 14;
		int longNumber = 9;
    	int count = data[13];
    	// The guard keeps the eighth MAC byte of each entry inside the array.
    	for (int i = 0; i < count && startNumber+i*longNumber+7 < data.length; i++) {
    		int num = i*longNumber;
    		byte[] arrMac = new byte[]{data[startNumber+num+0],data[startNumber+num+1],data[startNumber+num+2],
    				data[startNumber+num+3],data[startNumber+num+4],data[startNumber+num+5],
    				data[startNumber+num+6],data[startNumber+num+7]};
    		// MACs not in the light list are dropped, so the result can be shorter than the count.
    		LEDLight ledLightFromMac = getLEDLightFromMac(arrMac);
    		if(ledLightFromMac!=null){
    			list.add(ledLightFromMac);
    		}
		}
    	return list;
    }
    
    /**
     * 获取传感器下添加失败的灯光列表
     */
    private ArrayList<LEDLight> getaddFailedLightForSensor(byte[] data){
    	ArrayList<LEDLight> list = new ArrayList<LEDLight>();
    	
    	// Same layout as the group variant, moved one byte on: count at 14, entries from 15.
    	int startNumber = 15;
		int longNumber = 9;
    	int count = data[14];
    	for (int i = 0; i < count && startNumber+i*longNumber+7 < data.length; i++) {
    		int num = i*longNumber;
    		byte[] arrMac = new byte[]{data[startNumber+num+0],data[startNumber+num+1],data[startNumber+num+2],
    				data[startNumber+num+3],data[startNumber+num+4],data[startNumber+num+5],
    				data[startNumber+num+6],data[startNumber+num+7]};
    		LEDLight ledLightFromMac = getLEDLightFromMac(arrMac);
    		if(ledLightFromMac!=null){
    			list.add(ledLightFromMac);
    		}
		}
    	return list;
    }
    
    
    private LEDLight getLEDLightFromMac(byte[] arr){
    	String macStr = CommonUtil.byteArr2String(arr);
    	LEDLight ledLight = null;
    	for (LEDLight lightBean : DeviceCollector.getInstance().mLedList) {
			if(CommonUtil.byteArr2String(lightBean.mac).equals(macStr)){
				ledLight = lightBean;
				break;
			}
		}
    	return ledLight;
    }
    
    
    /**
     * Returns true only when all eight bytes are zero; getLedlightMap reads true as an empty slot.
     */
    private static boolean isLEDLightExist(byte[] arr){
    	boolean b = false;
    	if(arr[0]==0x00&&arr[1]==0x00&&arr[2]==0x00&&arr[3]==0x00
    			&&arr[4]==0x00&&arr[5]==0x00&&arr[6]==0x00&&arr[7]==0x00){
    		b = true;
    	}
    	return b;
    }
    
    private static LEDLight getLEDlightFromList(byte[] mac){
    	LEDLight ledLt = null;
		for (LEDLight ledLight : DeviceCollector.getInstance().mLedList) {
			if(Arrays.equals(mac, ledLight.mac)){
				ledLt = ledLight;
				break;
			}
		}
    	return ledLt;
    }
    
    private static TeamBean getTeamBeanFromList(List<TeamBean> list,byte number){
    	TeamBean team = null;
		for (TeamBean bean : list) {
			// Only group numbers 0x08 and above can match.
			if(number == bean.orderNumber && bean.orderNumber>=0x08 ){
				team = bean;
				break;
			}
		}
    	return team;
    }
    
    
    @SuppressLint("UseSparseArrays") 
	private static HashMap<Integer, LEDLight> getLedlightMap(byte nodeCount,byte[] data){
    	HashMap<Integer, LEDLight> mapLedlight = new HashMap<Integer, LEDLight>();
    	
    	// Node entries are 10 bytes each from offset 24: 8 MAC bytes, then the bytes at +9 and +10
    	// give the type.
    	int startNumber = 24;
    	int number = 10;
    	if(data.length>startNumber){
    		// The guard needs i*10 + 34 < length, which keeps the byte at +10 inside the array.
    		for (int i = 0; i < nodeCount && i*number+startNumber+number < data.length; i++) {
        		//获取LED灯mac数组
        		byte[] arr = new byte[]{data[i*number+startNumber+0],data[i*number+startNumber+1],data[i*number+startNumber+2],
        				data[i*number+startNumber+3],data[i*number+startNumber+4],data[i*number+startNumber+5],
        				data[i*number+startNumber+6],data[i*number+startNumber+7]};
        		//如果mac地址存在
        		if(isLEDLightExist(arr) == false){
        			//根据mac地址获取灯光信息，首先在列表中找，有就直接返回，没有就新建
        			LEDLight ledLight = getLEDlightFromList(arr);
        			// A known light is reused as the same object from the light list; only unknown
        			// MACs get a new bean named "New light".
        			if(ledLight ==null){
        				ledLight = new LEDLight();
        				ledLight.name = "New light";
        				ledLight.mac = arr;
        				ledLight.type =CommonUtil.byteToString(new byte[]{data[i*number+startNumber+9],data[i*number+startNumber+10]});//通过设备数据信息获取
            		}
                    // Keys are slot indexes, and empty slots map to null so positions stay in step
                    // with the node count.
                    mapLedlight.put(i, ledLight);
        		}else{
        			mapLedlight.put(i, null);
        		}
    		}
    	}
    	return mapLedlight;
    }
    
    @SuppressLint("UseSparseArrays")
	private static HashMap<Integer, TeamBean> getRemoteBindTeam(int nodeCount,int teamCount,byte[] data){
    	HashMap<Integer,TeamBean> mapTeam = new HashMap<Integer, TeamBean>();
    	List<TeamBean> teamList = DeviceCollector.getInstance().mTeamList;
    	int number = 10;
    	// Group bytes follow the node entries, one byte per slot; with 3 nodes they start at 24 +
    	// 30 = 54.
    	int startNumber = 24+nodeCount*number;
    	for (int i = 0; i < teamCount && startNumber+i >= 0 && startNumber+i < data.length; i++) {
    		byte teamNumber = data[startNumber+i];
    		// 0xFF marks an unbound slot; numbers below 0x08 (or 0x80 and above, as a signed byte)
    		// also map to null.
    		if((teamNumber&0xFF)!=0xFF && teamNumber>=0x08){
    			TeamBean teamBean = getTeamBeanFromList(teamList,teamNumber);
    			if(teamBean == null){
    				// A group number not in the list gets a placeholder named 新组.
    				teamBean = new TeamBean();
    				teamBean.teamName="新组";
    			}
    			mapTeam.put(i, teamBean);
    		}else{
    			mapTeam.put(i, null);
    		}
		}
    	return mapTeam;
    }
    
    /**
     * 解码遥控器详细信息
     */
    private RemoteControlBean decodeRemoteBean(byte[] data){
    	// MAC is bytes 12 to 19; the type string takes byte 21 before byte 20.
    	byte[] arr = new byte[]{data[12],data[13],data[14],data[15],data[16],data[17],data[18],data[19]};
    	String type = CommonUtil.byteToString(new byte[]{data[21],data[20]});
    	byte nodeCount = data[22];
    	byte teamCount = data[23];
    	
    	HashMap<Integer, LEDLight> mapLedlight = null;
    	// The maps stay null when a count is zero or reads negative as a signed byte.
    	if(nodeCount>0){
    		mapLedlight = getLedlightMap(nodeCount,data);
    	}
    	HashMap<Integer, TeamBean> mapTeam = null;
    	if(teamCount>0){
    		mapTeam = getRemoteBindTeam(nodeCount,teamCount,data);
    	}
    	
    	RemoteControlBean bean = new RemoteControlBean();
    	bean.setType("0105");
    	bean.setDeviceType(type);
    	bean.setNodeNumber(nodeCount);
    	bean.setTeamNumber(teamCount);
    	bean.setMapLedlight(mapLedlight);
    	bean.setMapTeam(mapTeam);
    	bean.setArr(arr);
    	return bean;
    }
    
    //解码灯光设备信息（组号占2字节）
    private LEDLight decodeLEDLightBean(byte[] data){
    	//设备的mac地址
    	byte[] mac =new byte[]{data[12],data[13],data[14],data[15],data[16],data[17],data[18],data[19]};
    	// Type takes byte 21 before 20, and the group string below joins byte 23's digits before
    	// byte 22's.
    	String type =CommonUtil.byteToString(new byte[]{data[21],data[20]});
    	//所在组的组号
    	String teamInfo = String.valueOf(CommonUtil.get2From16(data[23]))+String.valueOf(CommonUtil.get2From16(data[22]));
    	
    	boolean isOnline = CommonUtil.isYesForDataAtIndex(data[24], 0);//判断灯光是否在线
        boolean isTeamFilled = CommonUtil.isYesForDataAtIndex(data[24], 1); //判断灯光是否已经组满
        
        LEDLight light = new LEDLight();
        light.mac = mac;
        light.type = type;
        light.isOnLine = isOnline;
        light.isTeamFilled = isTeamFilled;
        light.teamInfo = teamInfo;
        light.colorValue =(data[25] & 0xff);
        light.lightValue =(data[26] & 0xff);
        
        // "0101", "01FF" and "01FE" map to 1, 2 and 3; any other type maps to 4.
        if("0101".equals(type)){
        	light.typeLED = 1;
        }else if("01FF".equals(type)){
        	light.typeLED = 2;
        }else if("01FE".equals(type)){
        	light.typeLED = 3;
        }else{
        	light.typeLED = 4;
        }
        LogUtil.d("ledlight",light.toString());
    	return light;
    }
    
    //解码灯光设备信息（组号占8字节）
    private LEDLight decodeLEDLightBean1(byte[] data){
    	//设备的mac地址
    	byte[] mac =new byte[]{data[12],data[13],data[14],data[15],data[16],data[17],data[18],data[19]};
    	// In this layout the 8 group bytes are 22 to 29, joined from 29 down to 22, so flags move
    	// to 30, color to 31 and brightness to 32.
    	String type =CommonUtil.byteToString(new byte[]{data[21],data[20]});
    	//所在组的组号
    	String teamInfo = String.valueOf(CommonUtil.get2From16(data[29]))+String.valueOf(CommonUtil.get2From16(data[28]))+
    			String.valueOf(CommonUtil.get2From16(data[27]))+String.valueOf(CommonUtil.get2From16(data[26]))+
    			String.valueOf(CommonUtil.get2From16(data[25]))+String.valueOf(CommonUtil.get2From16(data[24]))+
    			String.valueOf(CommonUtil.get2From16(data[23]))+String.valueOf(CommonUtil.get2From16(data[22]));
    	
    	boolean isOnline = CommonUtil.isYesForDataAtIndex(data[30], 0);//判断灯光是否在线
        boolean isTeamFilled = CommonUtil.isYesForDataAtIndex(data[30], 1); //判断灯光是否已经组满
        
        LEDLight light = new LEDLight();
        light.mac = mac;
        light.type = type;
        light.isOnLine = isOnline;
        light.isTeamFilled = isTeamFilled;
        light.teamInfo = teamInfo;
        light.colorValue =(data[31] & 0xff);
        light.lightValue =(data[32] & 0xff);
        
        if("0101".equals(type)){
        	light.typeLED = 1;
        }else if("01FF".equals(type)){
        	light.typeLED = 2;
        }else if("01FE".equals(type)){
        	light.typeLED = 3;
        }else{
        	light.typeLED = 4;
        }
        LogUtil.d("ledlight",light.toString());
    	return light;
    }
    
    /**
     * 根据返回的command做出相应的解析
     */
    protected void holderMessage(DeviceBean bean, OnMessageListener listener, byte[] data, int state) {
    	// The command code is read little-endian from bytes 7 and 8, so bytes 0x01, 0x04 give
    	// 0x0401; the log label prints them as 8 then 7 for the same reason.
    	int command = CommonUtil.little_byteToInt2(new byte[]{data[7],data[8]});
    	//灯光列表和插座列表的返回在这里直接解码
    	if(command==0x0401 && state==1){
    		// Only the LED list (0x0401) and socket list (0x0406) replies with state 1 are
    		// decrypted and decoded here; a result of 0 means success.
    		int stateEncryption = CommonUtil.encryption(data, CommonUtil.getCRC16ForU(bean.pwd),
					CommonUtil.getCRC16ForX0(data));
			LogUtil.d("receive_message", data,CommonUtil.byteToString(new byte[]{data[8],data[7]})+ "接收数据，加密后=");
    		
    		//解码成功则解析，否则通知解码失败
			if(stateEncryption == 0){
				//根据设备类型做相应的解码
				if(DeviceCollector.getInstance().mDeviceBean.device_type == 0x8000){
					receiveSearchNode00(data, (OnSearchLEDListListener) listener);
				}else{
					receiveSearchNode11(data, (OnSearchLEDListListener) listener);
				}
				
			}else{
				int commandData = CommonUtil.little_byteToInt2(new byte[]{data[7],data[8]});
				Message msg = Message.obtain();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("listener", listener);
				map.put("commandData", commandData);
				msg.obj = map;
				// 0x3e8 marks a failed LED-list decode and 0x3e9 a failed socket-list decode; the
				// map carries the listener and command under these keys.
				msg.what = 0x3e8;
				mHandler.sendMessage(msg);
			}
    		
    	}else if(command==0x0406 && state==1){
    		int stateEncryption = CommonUtil.encryption(data, CommonUtil.getCRC16ForU(bean.pwd),
					CommonUtil.getCRC16ForX0(data));
			LogUtil.d("receive_message", data,CommonUtil.byteToString(new byte[]{data[8],data[7]})+ "接收数据，加密后=");
    		
    		//解码成功则解析，否则通知解码失败
			if(stateEncryption == 0){
				//根据设备类型做相应的解码
				if(DeviceCollector.getInstance().mDeviceBean.device_type == 0x8000){
					receiveSearchSocket00(data, (OnSearchSocketListListener) listener);
				}else{
					receiveSearchSocket11(data, (OnSearchSocketListListener) listener);
				}
			}else{
				int commandData = CommonUtil.little_byteToInt2(new byte[]{data[7],data[8]});
				Message msg = Message.obtain();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("listener", listener);
				map.put("commandData", commandData);
				msg.obj = map;
				msg.what = 0x3e9;
				mHandler.sendMessage(msg);
			}
    	}
    	else{
    		Message msg = Message.obtain();
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("device", bean);
    		map.put("listener", listener);
    		map.put("data", data);
    		
    		msg.obj=map;
    		// Here what holds the state itself, so a state of 0x3e8 or 0x3e9 would look the same
    		// as the decode-failure messages above.
    		msg.what = state;
    		mHandler.sendMessage(msg);
    	}
    }
    
    
    /**
     * Sends the error to the listener whose interface matches the command; a listener of the wrong
     * type, or an unknown command, gets nothing.
     */
    public void callback(OnMessageListener listener, int command, int errorState) {
    	switch (command) {
		
    	
    	case 0x010A://修改密码
			if (listener instanceof OnUpdatePwdListener)
				((OnUpdatePwdListener)listener).onUpdatePwdCompelete(errorState);
			break;

    	case 0x0111://设置UTC时间 
    		if (listener instanceof OnSettingUTCTimeListener)
				((OnSettingUTCTimeListener)listener).onSettingUTCTime(errorState);
			break;

    	// ============================================ Node ====================================================
    	case 0x0401://灯光列表搜索
    		if(listener instanceof OnSearchLEDListListener)
    			((OnSearchLEDListListener)listener).onSearchLEDListError(errorState);
    		break;
    		
    	case 0x0406:
			if (listener instanceof OnSearchSocketListListener)
				((OnSearchSocketListListener) listener).onSearchSocketListError(errorState);
			break;
    		
    	case 0x0410://寻找遥控器
    		if(listener instanceof OnSearchRemoteListener)
    			((OnSearchRemoteListener)listener).onSearchRemoteError(errorState);
    		break;
    		
    	case 0x0415://设置灯名称
    		if(listener instanceof OnSettingNodeNameListener)
    			((OnSettingNodeNameListener)listener).onSettingNodeNameError(errorState);
    		break;
    		
    	case 0x0420://寻找某个灯
    		if(listener instanceof OnSearchTheNodeListener)
    			((OnSearchTheNodeListener)listener).onSearchTheLEDError(errorState);
    		break;
    		
    	case 0x0470:
    		if(listener instanceof OnAddNewNodeListener)
    			((OnAddNewNodeListener)listener).onAddNewNodeError(errorState);
    		break;
    		
    	case 0x0475:
    		if(listener instanceof OnDeleteNodeListener)
    			((OnDeleteNodeListener)listener).onDeleteNodeError(errorState);
    		break;

    	// ======================================= Team ===============================================
    	
    	case 0x0480://搜索组列表
    		if(listener instanceof OnSearchTeamListListener){
    			((OnSearchTeamListListener)listener).onSearchTeamListError(errorState);
    		}
    			
    		break;
    		
    	// The delete check comes first, so a listener that takes both gets only the delete error.
    	case 0x0486://设置组 && 删除组
    		if(listener instanceof OnDeleteTeamListener)
    			((OnDeleteTeamListener)listener).onDeleteTeamError(errorState);
    		else if(listener instanceof OnSettingTeamListener){
    			((OnSettingTeamListener)listener).onSettingTeamError(errorState);
    		}
    		break;
    		
    	case 0x0500://搜索模型列表
    		if (listener instanceof OnSearchModelListener)
					((OnSearchModelListener)listener).onSearchModelListError(errorState);
    		break;
    	case 0x0505:
    		if (listener instanceof OnUseModelListener)
				((OnUseModelListener)listener).onUseModelError(errorState);
    		break;
    	case 0x0506://设置模型 && 删除模型
    		// Same order as 0x0486: a delete listener wins over a setting listener.
    		if(listener instanceof OnDeleteModelListener)
    			((OnDeleteModelListener)listener).onDeleteModelError(errorState);
    		else if(listener instanceof OnSettingModelListener)
    			((OnSettingModelListener)listener).onSettingModelError(errorState);
    		break;

    		
    	// =============================================== Sensor ======================================================
    	
    	case 0x0700://搜索组传感器列表
				if(listener instanceof OnSearchSensorListListener)
					((OnSearchSensorListListener)listener).onSearchSensorListError(errorState);
				break;
				
    	case 0x0701://寻找传感器
			if (listener instanceof OnSearchTheSensorListener)
				((OnSearchTheSensorListener)listener).onSearchSensorError(errorState);
			break;
			
    	case 0x0710://联动传感器设置
			if (listener instanceof OnSettingSensorListener)
				((OnSettingSensorListener)listener).onSettingCompelete(errorState);
			break;
			
    	case 0x0720://联动传感器解绑
			if (listener instanceof OnDeleteSensorListener)
				((OnDeleteSensorListener)listener).onDeleteSensor(errorState);
			break;
			
		case 0x0730://安防组传感器搜索
			if(listener instanceof OnSearchArmingStatusListener)
				((OnSearchArmingStatusListener)listener).onSearchArmingStatusError(errorState);
			break;

		case 0x0731://设置安放开关
			if(listener instanceof OnArmingAllLightsListener)
				((OnArmingAllLightsListener)listener).onArmingAllLightsError(errorState);
			break;
			
		case 0x0600://所有灯开关
    		if (listener instanceof OnSwitchAllLightsListener)
				((OnSwitchAllLightsListener)listener).onSwitchAllLightsError(errorState);
			break;
		// =================================================== 闹钟 ========================================================
		case 0x0800://获取闹钟列表
			if(listener instanceof OnSearchAlarmListener)
				((OnSearchAlarmListener)listener).onSearchAlarmListError(errorState);
			break;
				
		case 0x0801://设置、修改闹钟
			if (listener instanceof OnSaveAlarmListener)
				((OnSaveAlarmListener)listener).onSaveAlarm(errorState);
			break;
				
		case 0x0802://打开、关闭闹钟
			if(listener instanceof OnSwitchAlarmListener)
				((OnSwitchAlarmListener)listener).onSwitchAlarm(errorState,0,false);
			break;
			
		case 0x0803://删除闹钟
			if (listener instanceof OndeleteAlarmListener)
				((OndeleteAlarmListener)listener).onDeleteAlarm(errorState);
			break;
					
		// =================================================== 遥控器相关命令 ===========================================
		case 0xB00://绑定遥控器
				if(listener instanceof OnBindRemoteListener)
					((OnBindRemoteListener)listener).onBindRemoteError(errorState);
				break;
				
		default:
			break;
		}
    }
    
    /**
     * Pending requests are cancelled on both the local UDP and the P2P channel.
     */
    public void cancelAllRequest(){
    	LocalUdpMgr.getInstance().cancelAllRequest();
    	P2PConnMgr.getInstance().cancelAllRequest();
    }
   
}
