/*
 * Stores push messages in one SQLite table and returns them newest first. One shared instance,
 * built from the application object, owns the IoTDB helper. Every public method is synchronized on
 * that instance, and insert and destroy also lock the sync object. Each operation opens its own
 * database through the helper and closes it before it returns. Reading also prunes the table: once
 * a query fills its 50-row cap, queryList calls the private delete, so only those 50 newest rows
 * remain.
 */
package com.renrirel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renrirel.bean.PushMessageBean;
import com.renrirel.iot.RMTApplication;
import com.renrirel.util.LogUtil;

import java.sql.Date;
import java.util.LinkedList;

public class PushMessageDao
{
    private static PushMessageDao mInstance = null;
    /**
     * Second lock, taken by insert and destroy inside the instance monitor.
     */
    protected Object sync = new Object();
    protected IoTDB dbHelper = null;

    public final String TABLE_NAME = "message_table";

    private PushMessageDao( Context ctx )
    {
        super();
        dbHelper = new IoTDB(ctx);
    }

    /**
     * Returns the single instance, creating it on the first call with the application object as
     * the context.
     */
    public static PushMessageDao getInstance()
    {
        if ( mInstance == null )
        {
            mInstance = new PushMessageDao( RMTApplication.getInstance() );
        }

        return mInstance;
    }

    /**
     * 创建相关的数据表
     */
    public synchronized void create( SQLiteDatabase db)
    {

        // Works on the database passed in, not on one from dbHelper. A null db does nothing, and
        // an SQL failure is printed, not thrown.
        if ( db != null )
        {
            try
            {
                StringBuffer pt = new StringBuffer();

                // message_id autoincrements, so a higher id means a later insert, and queryList's
                // ordering and pruning rely on that. push_time holds the milliseconds from
                // Date.getTime.
                pt.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
                        .append("message_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append("sensor_name").append(" TEXT,")
                        .append("content").append(" TEXT,")
                        .append("push_time").append(" LONG)");

                db.execSQL( pt.toString() );

                LogUtil.d(TABLE_NAME, "create :" + pt.toString());
            }
            catch ( android.database.SQLException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除相关的表格
     */
    public synchronized boolean destroy( SQLiteDatabase db )
    {
        // True only when the DROP ran without throwing. IF EXISTS makes a missing table count as
        // success.
        boolean bRet = false;

        synchronized( sync )
        {

            if ( db != null )
            {
                try
                {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                    bRet = true;
                }
                catch ( android.database.SQLException e )
                {
                    e.printStackTrace();
                }
            }
        }

        return bRet;
    }

    public synchronized void insert(PushMessageBean bean){
        synchronized (sync)
        {
            SQLiteDatabase db = null;
            boolean isORM = false;
            Cursor cs = null;

            // A null bean, an empty sensor name or a missing helper makes the call a silent no-op.
            // sensorName itself must be non-null, or isEmpty throws.
            if ( bean == null || bean.sensorName.isEmpty() || dbHelper == null)
            {
                return;
            }

            try
            {
                db = dbHelper.getWritableDatabase();
                // The row is committed only if setTransactionSuccessful is reached. After an
                // SQLException, endTransaction in finally rolls the insert back.
                db.beginTransaction();

                StringBuilder sb = new StringBuilder();
                sb.append("insert into ").append(TABLE_NAME).append("(").append("sensor_name").append(",").append("content").append(",")
                        .append("push_time").append(")")
                        .append("  values(?, ?, ?)");


                // pushTime is stored as epoch milliseconds, which delete(PushMessageBean) later
                // matches exactly.
                db.execSQL(sb.toString(), new Object[]{
                        bean.sensorName,
                        bean.content,
                        bean.pushTime.getTime()});
                db.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if ( db != null )
                {
                    if ( isORM )
                    {
                        cs.close();
                    }

                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Returns at most 50 rows, newest first. When the cap is hit, every row with an id below the
     * 50th is deleted; for example, ids 1..70 return 70 down to 21 and drop 1..20.
     */
    public synchronized LinkedList<PushMessageBean> queryList(){
        LinkedList<PushMessageBean> list = new LinkedList<>();
        final int LIMIT = 50;
        int limit = 0;
        SQLiteDatabase mydb = dbHelper.getWritableDatabase();
        if(mydb.isOpen()){
            Cursor cursor= mydb.query(TABLE_NAME, null, null,
                    null, null,
                    null,"message_id"+" desc");
            // moveToNext runs before the limit test, so the cursor steps onto a 51st row before
            // the loop stops, but that row is never read.
            while (cursor.moveToNext()&&limit<LIMIT) {
                limit++;
                PushMessageBean message = new PushMessageBean();
                message.messageId = cursor.getInt(cursor.getColumnIndex("message_id"));
                message.sensorName = cursor.getString(cursor.getColumnIndex("sensor_name"));
                message.content = cursor.getString(cursor.getColumnIndex("content"));
                long pushTime = cursor.getLong(cursor.getColumnIndex("push_time"));
                message.pushTime = new Date(pushTime);
                list.add(message);
            }
            cursor.close();
        }
        mydb.close();
        if(list.size()>=LIMIT){
            PushMessageBean message = list.getLast();
            delete(message.messageId);
        }
        return list;
    }
    private synchronized void delete(int id){
        SQLiteDatabase mydb = dbHelper.getWritableDatabase();
        if(mydb.isOpen()){
            // The comparison is strictly less-than, so the row with this id survives.
            mydb.delete(TABLE_NAME, "message_id"+"<?", new String[]{id+""});
        }
        mydb.close();
    }

    public synchronized void delete(PushMessageBean message){
        SQLiteDatabase mydb = dbHelper.getWritableDatabase();
        if(mydb.isOpen()){
            // Matches on push_time in milliseconds, not on id, so every message with that exact
            // time is removed.
            mydb.delete(TABLE_NAME, "push_time"+"=?", new String[]{message.pushTime.getTime()+""});
        }
        mydb.close();
    }
    public synchronized void deleteAll(){
        SQLiteDatabase mydb = dbHelper.getWritableDatabase();
        if(mydb.isOpen()){
            // A null where clause deletes every row but keeps the table.
            mydb.delete(TABLE_NAME, null, null);
        }
        mydb.close();
    }
}
