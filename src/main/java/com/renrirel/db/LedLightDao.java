/*
 * Stores LED light records in the LedLight table, keeping each MAC as a string made by CommonUtil
 * and turning it back into bytes on read. The instance, helper and database handle are static and
 * shared. Each method opens a writable database from the helper, does its work and closes it.
 * Lights are inserted in bulk, read by gateway uuid or by MAC, and updated or deleted by MAC or by
 * gateway uuid.
 */
package com.renrirel.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrirel.bean.DeviceBean;
import com.renrirel.bean.LEDLight;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/****************************************************************/
/** 
* 名称：LedLight的DB类
* 包路径：com.renrirel.db
*/
/****************************************************************/
public class LedLightDao {
    private static LedLightDao mLedLightDao = null;
    private static IoTDB dbHelper = null;
    private static SQLiteDatabase db = null;
    
    /**
     * LedLight的表名
     */
    private static final String LEDLIGHT_TABLE_NAME = "LedLight";
    
    /**
     * The first call creates both the instance and the helper with the application context; later
     * calls return the same instance.
     */
    public static LedLightDao getInstance(){
        if(mLedLightDao == null){
            mLedLightDao = new LedLightDao();
            dbHelper = new IoTDB(RMTApplication.getInstance());
        }
        return mLedLightDao;
    }
    
    /**
     * 插入多条LedLight信息
     * @param list
     */
    public void insertListLedLight(List<LEDLight> list){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        
        if(db.isOpen()){
            // Each light becomes its own row, with no transaction and no duplicate check, so
            // inserting a MAC that is already stored adds a second row; an empty list writes
            // nothing.
            for(LEDLight light : list){
                ContentValues content = new ContentValues();
                content.put("name", light.name);
                
                String strMac = CommonUtil.byteArr2String(light.mac);
                content.put("mac", strMac);
                content.put("type", light.type);
                content.put("device_uuid", light.deviceUUID);
                db.insert(LEDLIGHT_TABLE_NAME, null, content);
            }
        }
        db.close();
    }
    
    
    /**
     * 按照uuid获取灯带列表
     * @param device 网关信息
     * @return 灯泡集合
     */
    public ArrayList<LEDLight> getLightListByDevice(DeviceBean device){
        ArrayList<LEDLight> list = new ArrayList<LEDLight>();
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        
        if(db.isOpen()){
            // Reads all rows and filters by gateway in Java; column index 3 is device_uuid because
            // the table is created as name, mac, type, device_uuid.
            Cursor query = db.query(LEDLIGHT_TABLE_NAME, null, null, null, null, null, null);
            while (query.moveToNext()) {
                String deviceUUID = query.getString(3);
                // Because equals is called on device.uuid, rows whose stored uuid is null never
                // match.
                if (device.uuid.equals(deviceUUID)) {
                    String name = query.getString(0);
                    String mac = query.getString(1);
                    String type = query.getString(2);
                    
                    byte[] macAddress = CommonUtil.Str2byteArr(mac);
                    LEDLight light = new LEDLight(deviceUUID, name, macAddress, type);
                    list.add(light);
                }
            }
            
            query.close();
        }
        
        db.close();
        return list;
    }
    
    /**
     * 更新灯信息
     * @param light 灯信息
     */
    public void updateLightInfo(LEDLight light){
        
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        
        String strMac = CommonUtil.byteArr2String(light.mac);
        if(db.isOpen()){
            ContentValues values = new ContentValues();
                values.put("name", light.name);
                values.put("mac", strMac);
                values.put("type", light.type);
                values.put("device_uuid", light.deviceUUID);
                // Rows are matched by the MAC string, so this cannot change a MAC, and every row
                // with that MAC gets the new name, type and uuid.
                db.update(LEDLIGHT_TABLE_NAME, values, "mac=?", new String[]{strMac});
        }
        db.close();
    }
    
    /**
     * 删除一个灯（按照灯的MAC）
     * @param light 灯信息
     */
    public void deleLight(LEDLight light){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        String strMac = CommonUtil.byteArr2String(light.mac);
        if(db.isOpen()){
            // Removes every row with this MAC, including duplicates left by repeated inserts.
            db.delete(LEDLIGHT_TABLE_NAME, "mac=?", new String[]{strMac});
        }
        db.close();
    }
    
    
    /**
     * 删除一个网关所有的灯（按照UUID）
     * @param device 网关信息
     */
    public void clearLightByDevice(DeviceBean device){
        if(dbHelper != null){
            db = dbHelper.getWritableDatabase();
        }
        
        if(db.isOpen()){
            db.delete(LEDLIGHT_TABLE_NAME, "device_uuid=?", new String[]{device.uuid});
        }
        db.close();
    }
    
    /**
     * 根据Mac地址查询出灯
     * @param mac mac地址
     * @return 灯
     */
    public LEDLight queyLedlight(String mac) {
        if (dbHelper != null) {
            db = dbHelper.getWritableDatabase();

        }
        LEDLight light = null;
        if (db.isOpen()) {
            // Columns are named explicitly here, so indexes 0 to 3 follow this projection; index 1
            // is never read because the bytes are rebuilt from the mac argument.
            Cursor query = db.query(LEDLIGHT_TABLE_NAME, new String[]{"name",
                    "mac", "type", "device_uuid"},
                    "mac=?", new String[]{mac}, null, null, null);
            // If several rows share the MAC, the last one read wins; with no match, light stays
            // null and null is returned.
            while (query.moveToNext()) {
                String name = query.getString(0);
                String type = query.getString(2);
                String deviceUUID = query.getString(3);
                light = new LEDLight(deviceUUID, name,
                        CommonUtil.Str2byteArr(mac), type);
            }
            query.close();
        }
        db.close();
        return light;
    }
    
}
