/*
 * SQLiteOpenHelper for the IoTDB database at version 1. On first creation it builds the device,
 * push message, LedLight and Socket tables. On a version change it drops the device table and runs
 * creation again.
 */
package com.renrirel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/****************************************************************/
/**
 * 名称 ：IoT的db类
 * 包名 : com.renrirel.db
 */
/****************************************************************/
public class IoTDB extends SQLiteOpenHelper {

    // 数据库名
    private static final String DATABASE_NAME = "IoTDB";

    // 数据库版本
    private static final int DATABASE_VERSION = 1;

    /**
     * 构造函数
     * @param context 上下文对象
     */
    public IoTDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The DAO singletons build their tables on the db passed in here rather than opening
        // another connection.
        DeviceDao.getInstance().create(db);
        PushMessageDao.getInstance().create(db);
        // LedLightDao reads rows of the full table by position, so the column order name, mac,
        // type, device_uuid must stay as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS LedLight(name varchar, mac varchar, type varchar, device_uuid varchar)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Socket(name varchar, mac varchar, type varchar, device_uuid varchar)");
    }

    /*
     * (non-Javadoc)
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only device_table is dropped; LedLight and Socket survive an upgrade because they are
        // created with IF NOT EXISTS.
        DeviceDao.getInstance().destroy(db);
        onCreate(db);
    }

}
