/*
 * Lists the push messages held in DeviceCollector's shared message list and redraws them on resume
 * and whenever a push arrives. The activity adds itself as a push listener in onResume and removes
 * itself in onDestroy. Each push goes through mHandler, which redraws the list and shows a toast.
 * After confirmation, the clear button empties both the shared list and the PushMessageDao store,
 * and a long press removes one message from both. MessageAdapter binds each message's sensor name,
 * content and time, reusing recycled rows through a view holder.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ToastUtil;
import com.renrirel.bean.PushMessageBean;
import com.renrirel.db.PushMessageDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.OnPushMessageListener;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class SystemMessageActivity extends Activity implements OnPushMessageListener, AdapterView.OnItemLongClickListener {
    /**
     * Read from DeviceCollector when the activity object is constructed, and it is the shared list
     * itself, so clearing or removing here changes the list that DeviceCollector holds.
     */
    private LinkedList<PushMessageBean> mList = DeviceCollector.getInstance().mPushMessageList;
    private ListView mListView = null;
    private MessageAdapter mAdapter = null;
    private Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the dialogs, adapter and handler in the inner classes can build views, dialogs
        // and toasts.
        mContext = this;
        setContentView(R.layout.push_message_layout);
        initView();
    }

    private void initView() {
        TextView tvBack = (TextView) findViewById(R.id.message_tv_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessageActivity.this.finish();
            }
        });
        mListView = (ListView) findViewById(R.id.lv_message);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);

        Button btnClear = (Button) findViewById(R.id.message_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setIcon(getResources().getDrawable(R.drawable.delete_icon));
                builder.setTitle(getResources().getString(R.string.warning));
                builder.setMessage(getResources().getString(R.string.message_delete_all));
                builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                // The negative button performs the delete; the positive one is the cancel action
                // and does nothing.
                builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The list in memory is emptied and redrawn first, then the stored
                        // messages are deleted.
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        PushMessageDao.getInstance().deleteAll();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(getResources().getDrawable(R.drawable.delete_icon));
        builder.setTitle(getResources().getString(R.string.warning));
        builder.setMessage(getResources().getString(R.string.message_delete_one));
        builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A plain ListView has no header, so the long-press position is the list index
                // itself; for example, position 0 removes the first message in mList and deletes
                // that same object from the database.
                PushMessageBean message = mList.remove(position);
                PushMessageDao.getInstance().delete(message);
                mAdapter.notifyDataSetChanged();
            }
        });
        builder.create().show();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on every resume but removed only in onDestroy, so pushes keep
        // arriving while the activity is paused.
        DeviceCollector.getInstance().addOnPushMessageListener(this);
        // Redraws in case the shared list changed while another screen was in front.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceCollector.getInstance().removeOnPushMessageListener(this);
    }

    @Override
    public void onPushMessage(PushMessageBean messageBean) {
        // The push callback only posts an empty message; the redraw and toast run in mHandler,
        // which was created with the activity and so uses the main thread's looper.
        mHandler.sendEmptyMessage(1);
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
            ToastUtil.showToast(mContext, getString(R.string.receive_push_message));
        }
    };

    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when there is no recycled view, and the ViewHolder kept in
            // its tag saves the three lookups when a row is reused.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.push_message_listview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_sensor_name);
                viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_push_time);
                viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_push_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PushMessageBean messageBean = mList.get(position);
            viewHolder.mTvName.setText(messageBean.sensorName);
            viewHolder.mTvContent.setText(messageBean.content);
            // A new formatter is built for each row and shows the push time to the minute, in
            // year-month-day hour:minute order.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            viewHolder.mTvTime.setText(format.format(messageBean.pushTime));
            return convertView;
        }
    }

    /**
     * Holds one row's three text views so getView can rebind them without searching the row again.
     */
    private class ViewHolder {
        private TextView mTvName;
        private TextView mTvTime;
        private TextView mTvContent;
    }
}
