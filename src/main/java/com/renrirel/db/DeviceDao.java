/*
 * Stores gateway device records in the device_table SQLite table through the IoTDB helper. A
 * single lazily created instance is shared. IoTDB.onCreate calls create and onUpgrade calls
 * destroy, each with the database being opened. insert, updataDeviceInfo, deleteDevice and
 * queryDeviceList each open a writable database from the helper, do one job and close it. insert
 * keys rows by mac_address, while the update and delete methods key them by uuid. Every instance
 * method is synchronized on the instance, and insert and destroy also lock sync.
 */
package com.renrirel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renrirel.bean.DeviceBean;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.LogUtil;
import com.renrirel.util.StringAndByteArrayInterConversionUtils;

import java.util.ArrayList;

/****************************************************************/
/**
 * 名称 ：设备DB类
 * 包名 : com.renrirel.db
 */
/****************************************************************/
public class DeviceDao {
    
    /** 单例对象*/
    private static DeviceDao mInstance = null;
    
    /****************************************************************/
    /**常量*/
    /****************************************************************/
    /**共通对象* */
    protected Object sync = new Object();
    
    /** 表名*/
    public final String TABLE_NAME = "device_table";

    /****************************************************************/
    /**成员变量*/
    /****************************************************************/
    /** 数据数据库对象*/
    protected IoTDB dbHelper = null;
    
    /****************************************************************/
    /**
     * 构造方法
     */
    private DeviceDao(Context mContext) {
        // The helper opens the database file only when getWritableDatabase or getReadableDatabase
        // is called, so building it here does no I/O.
        dbHelper = new IoTDB(mContext);
    }
    
    /****************************************************************/
    /**
     * 获取单例
     * @return 实例
     */
    public static DeviceDao getInstance() {
        // Created on the first call using the application object from RMTApplication as context,
        // so every later caller shares the same helper.
        if (mInstance == null) {
            mInstance = new DeviceDao(RMTApplication.getInstance());
        }
        return mInstance;
    }

    /****************************************************************/
    /**
     * 创建表
     * @param db 数据库对象
     */
    public synchronized void create(final SQLiteDatabase db) {

        // A null database is ignored; an SQL error is printed and not rethrown, so the caller gets
        // no signal that creation failed.
        if (db != null) {
            try {
                StringBuffer pt = new StringBuffer();
                // IF NOT EXISTS makes this a no-op when the table already exists; every column
                // except the autoincrement key is TEXT, including device_type and is_used.
                pt.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                        .append(" (")
                        .append("device_id")
                        .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append("device_name").append(" TEXT,")
                        .append("device_type").append(" TEXT,")
                        .append("ip_address").append(" TEXT,")
                        .append("mac_address").append(" TEXT,")
                        .append("mac_address_temp").append(" TEXT,")
                        .append("uuid").append(" TEXT,")
                        .append("vendor_name").append(" TEXT,")
                        .append("is_used").append(" TEXT,")
                        .append("password").append(" TEXT,")
                        .append("version").append(" TEXT)");
                db.execSQL(pt.toString());
                LogUtil.d(TABLE_NAME, "create :" + pt.toString());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /****************************************************************/
    /**
     * 插入
     * @param deviceBean 设备对象
     */
    public synchronized void insert(final DeviceBean deviceBean) {
        synchronized (sync) {
            
            SQLiteDatabase db = null;
            Cursor cursor = null;
            
            // Nothing is written when the bean is null, its uuid is empty or no helper exists;
            // uuid must be non-null here, or isEmpty throws.
            if (deviceBean != null && !deviceBean.uuid.isEmpty()
                    && dbHelper != null) {
                try {
                    db = dbHelper.getWritableDatabase();
                    // The lookup and the write share one transaction, so the existence check and
                    // the insert or update are committed together.
                    db.beginTransaction();

                    // Finds any existing row with the same MAC; the row count decides between
                    // inserting a new row and updating the existing one.
                    cursor = db.rawQuery("select * from " + TABLE_NAME
                            + " where " + "mac_address" + "=? ",
                            new String[] { deviceBean.mac_addr });

                    int cursorCount = cursor.getCount();

                    StringBuilder sb = new StringBuilder();
                    Object[] objs = null;

                    // No row has this MAC yet, so a new row is added and SQLite assigns its
                    // device_id.
                    if (cursorCount == 0) {
                        sb.append("insert into ").append(TABLE_NAME)
                                .append("(")
                                .append("device_name").append(",")
                                .append("ip_address").append(",")
                                .append("mac_address").append(",")
                                .append("mac_address_temp")
                                .append(",")
                                .append("vendor_name").append(",")
                                .append("device_type").append(",")
                                .append("uuid").append(",")
                                .append("is_used").append(",")
                                .append("password").append(",")
                                .append("version")
                                .append(")  values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                        // Values follow the column order of the insert statement, where
                        // vendor_name comes before device_type; reordering only one of the two
                        // lists puts values into the wrong columns.
                        objs = new Object[] { deviceBean.device_name,
                                deviceBean.ip_address, deviceBean.mac_addr,
                                deviceBean.mac_addr_temp,
                                deviceBean.vendor_name, deviceBean.device_type,
                                deviceBean.uuid, deviceBean.is_used,
                                deviceBean.pwd, deviceBean.version };

                    } else {
                        // A row with this MAC exists, so every column except device_id is
                        // overwritten: a bean whose mac_addr is "AA" replaces all fields of the
                        // stored "AA" row.
                        sb.append("update ")
                                .append(TABLE_NAME)
                                .append(" set ")
                                .append("device_name")
                                .append("=?, ")
                                .append("ip_address")
                                .append("=?, ")
                                .append("mac_address")
                                .append("=?, ")
                                .append("mac_address_temp")
                                .append("=?, ")
                                .append("device_type")
                                .append("=?, ")
                                .append("uuid")
                                .append("=?, ")
                                .append("vendor_name")
                                .append("=?, ")
                                .append("is_used").append("=?, ")
                                .append("password").append("=?, ")
                                .append("version").append("=? ")
                                .append("where ")
                                .append("mac_address")
                                .append("=? ");
                        // Ten values for the set clause in its own order, with device_type before
                        // vendor_name, then mac_addr again for the where placeholder.
                        objs = new Object[] { deviceBean.device_name,
                                deviceBean.ip_address, deviceBean.mac_addr,
                                deviceBean.mac_addr_temp,
                                deviceBean.device_type, deviceBean.uuid,
                                deviceBean.vendor_name, deviceBean.is_used,
                                deviceBean.pwd, deviceBean.version, deviceBean.mac_addr };
                    }

                    db.execSQL(sb.toString(), objs);
                    // Without this mark, endTransaction in the finally block rolls the write back,
                    // which is what happens when execSQL throws.
                    db.setTransactionSuccessful();

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // Cleanup runs only if a database was obtained; the cursor is closed before
                    // the transaction ends and the connection is closed.
                    if (db != null) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        db.endTransaction();
                        db.close();
                    }
                }
            }
        }
    }

    /****************************************************************/
    /**
     * 删除表
     * @param db 数据库对象
     * @return 是否成功
     */
    public synchronized boolean destroy(final SQLiteDatabase db) {
        synchronized (sync) {
            boolean bRet = false;
            if (db != null) {
                try {
                    // Drops only device_table and leaves the database open, because
                    // IoTDB.onUpgrade goes on to run onCreate on the same handle.
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                    bRet = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            return bRet;

        }
    }
    
    /****************************************************************/
    /**
     * 更新设备信息
     * @param bean 设备对象
     */
    public synchronized void updataDeviceInfo(final DeviceBean bean) {

        // 更新设备信息
        SQLiteDatabase mydb = dbHelper.getWritableDatabase();

        // Rows are matched by uuid, and uuid is not among the values, so it never changes here;
        // when no row matches, nothing changes and nothing is reported.
        if (mydb.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("device_name", bean.device_name);
            values.put("ip_address", bean.ip_address);
            values.put("mac_address", bean.mac_addr);
            values.put("mac_address_temp", bean.mac_addr_temp);
            values.put("vendor_name", bean.vendor_name);
            values.put("device_type", bean.device_type);
            values.put("is_used", bean.is_used);
            values.put("password", bean.pwd);
            values.put("version", bean.version);

            mydb.update(TABLE_NAME, values, "uuid"
                    + "=?", new String[] { bean.uuid });
        }
        mydb.close();
    }
    
    /****************************************************************/
    /**
     * 删除设备
     * @param bean 设备对象
     */
    public synchronized void deleteDevice(final DeviceBean bean) {

        // 删除设备信息
        SQLiteDatabase mydb = dbHelper.getWritableDatabase();

        if (mydb.isOpen()) {
            // Deletes every row whose uuid equals the bean's; the MAC is not consulted.
            mydb.delete(TABLE_NAME, "uuid" + "=?",
                    new String[] { bean.uuid });
        }
        mydb.close();
    }
    
    /****************************************************************/
    /**
     * 查询所有的设备信息
     * @return 设备列表
     */
    public synchronized ArrayList<DeviceBean> queryDeviceList() {

        ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();

        SQLiteDatabase mydb = dbHelper.getWritableDatabase();
        DeviceBean bean = null;

        if (mydb.isOpen()) {
            // Reads every column of every row with no filter or ordering, so rows come back in
            // whatever order SQLite returns them.
            Cursor cursor = mydb.query(TABLE_NAME, null, null, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                bean = new DeviceBean();
                bean.device_name = cursor.getString(cursor
                        .getColumnIndex("device_name"));

                bean.ip_address = cursor.getString(cursor
                        .getColumnIndex("ip_address"));
                bean.mac_addr = cursor.getString(cursor
                        .getColumnIndex("mac_address"));

                bean.mac_addr_temp = cursor.getString(cursor
                        .getColumnIndex("mac_address_temp"));
                // The byte form of the MAC is rebuilt from mac_address_temp, not from mac_address.
                bean.mac_addr_array = StringAndByteArrayInterConversionUtils
                        .toByteArray(bean.mac_addr_temp);

                bean.uuid = cursor.getString(cursor
                        .getColumnIndex("uuid"));
                // device_type and is_used sit in TEXT columns but are read with getInt, which
                // depends on SQLite converting numeric text such as "1" to 1.
                bean.device_type = cursor.getInt(cursor
                        .getColumnIndex("device_type"));
                bean.is_used = cursor.getInt(cursor
                        .getColumnIndex("is_used"));
                bean.pwd = cursor.getString(cursor
                        .getColumnIndex("password"));
                bean.version = cursor.getString(cursor
                        .getColumnIndex("version"));
                list.add(bean);

            }
            cursor.close();
        }

        // The database is closed whether or not it was open; an empty table yields an empty list.
        mydb.close();
        return list;
    }
}
