/*
 * Keeps socket records in the Socket table: a name, the MAC as a string, a type and the UUID of
 * the owning device. getInstance creates the static IoTDB helper together with the singleton.
 * Every method opens a writable database into the shared static db field and closes it before
 * returning. MAC byte arrays go in as strings through CommonUtil.byteArr2String and come back
 * through Str2byteArr. That string is the key for update, delete and lookup.
 */
package com.renrirel.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.bean.SocketBean;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SocketDao{
    private static SocketDao mSocketDao = null;
    private static final String SWITCH_TABLE_NAME = "Socket";
    private static IoTDB dbHelper = null;
    /**
     * Reassigned at the start of every method and closed at its end.
     */
    private static SQLiteDatabase db = null;
    private SocketDao(){

    }
    public static SocketDao getInstance(){
        if(mSocketDao == null){
            mSocketDao = new SocketDao();
            dbHelper = new IoTDB (RMTApplication.getInstance());
        }
        return mSocketDao;
    }
    /**
     * Inserts one row per bean without a transaction, so each insert commits on its own. An empty
     * list just opens and closes the database.
     */
    public void insertListSocket(List<SocketBean> list){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        if(db.isOpen()) {
            for (SocketBean switchBean : list) {
                ContentValues content = new ContentValues();
                content.put("name", switchBean.name);
                String strMac = CommonUtil.byteArr2String(switchBean.mac);
                content.put("mac", strMac);
                content.put("type", switchBean.type);
                content.put("device_uuid", switchBean.deviceUUID);
                db.insert(SWITCH_TABLE_NAME, null, content);
            }
        }
        db.close();
    }
    /**
     * Scans the whole table and filters on device UUID in Java. Because all columns are selected,
     * they are read by position (0 name, 1 mac, 2 type, 3 device_uuid), so this depends on the
     * table's column order.
     */
    public ArrayList<SocketBean> getSocketListByDevice(DeviceBean device){
        ArrayList<SocketBean> list = new ArrayList<SocketBean>();
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        if(db.isOpen()){
            Cursor cs =  db.query(SWITCH_TABLE_NAME, null, null, null, null, null, null);
            while(cs.moveToNext()){
                String deviceUUID = cs.getString(3);
                if(device.uuid.equals(deviceUUID)){
                    String name = cs.getString(0);
                    String mac = cs.getString(1);
                    String type = cs.getString(2);
                    byte[] macAddress = CommonUtil.Str2byteArr(mac);
                    SocketBean socketBean = new SocketBean(deviceUUID,name,macAddress,type);
                    list.add(socketBean);
                }
            }
            cs.close();
        }
        db.close();
        return list;
    }
    /**
     * Finds the row by the bean's MAC string and overwrites every column, device_uuid included. A
     * MAC with no row changes nothing and inserts nothing.
     */
    public void updateSocketInfo(SocketBean socketBean){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        String strMac = CommonUtil.byteArr2String(socketBean.mac);
        if(db.isOpen()){
            ContentValues values = new ContentValues();
            values.put("name", socketBean.name);
            values.put("mac", strMac);
            values.put("type", socketBean.type);
            values.put("device_uuid", socketBean.deviceUUID);
            db.update(SWITCH_TABLE_NAME,values,"mac=?",new String[]{strMac});
        }
        db.close();
    }
    public void deleteSocket(SocketBean socketBean){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        String strMac = CommonUtil.byteArr2String(socketBean.mac);
        if(db.isOpen()){
            db.delete(SWITCH_TABLE_NAME,"mac=?",new String[]{strMac});
        }
        db.close();
    }
    /**
     * Removes every socket whose device_uuid equals the device's uuid.
     */
    public void clearSwitchByDevice(DeviceBean device){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        if(db.isOpen()){
            db.delete(SWITCH_TABLE_NAME,"device_uuid=?",new String[]{device.uuid});
        }
        db.close();
    }
    /**
     * Looks up rows by MAC string. The explicit projection fixes positions 0, 2 and 3 as name,
     * type and device_uuid. With several matches the last row read wins, and with none the result
     * is null. The MAC bytes are rebuilt from the argument, not from the stored column.
     */
    public LEDLight queyLedlight(String mac){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        LEDLight led = null;
        if(db.isOpen()){
            Cursor cs =  db.query(SWITCH_TABLE_NAME, new String[]{"name","mac","type","device_uuid"}, "mac=?",
                    new String[] {mac}, null, null, null);
            while(cs.moveToNext()){
                String name = cs.getString(0);
                String type = cs.getString(2);
                String deviceUUID = cs.getString(3);
                led = new LEDLight(deviceUUID, name, CommonUtil.Str2byteArr(mac), type);
            }
            cs.close();
        }
        db.close();
        return led;
    }
}
