/*
 * Shows the push messages kept in DeviceCollector's shared list and lets the user delete one with
 * a long press or all of them with the clear button, each after a confirmation dialog. Deletes
 * change the shared list and PushMessageDao. The fragment registers as a push listener in onResume
 * and unregisters in onDestroy. A push only posts a message to mHandler, which redraws from the
 * shared list and shows a toast, and the menu button toggles the host's sliding menu.
 */
package com.zenronix.led.v1.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.activity.slidingmenu.SlidingFragmentActivity;
import com.zenronix.led.v1.utils.ToastUtil;
import com.renrirel.bean.PushMessageBean;
import com.renrirel.db.PushMessageDao;
import com.renrirel.service.DeviceCollector;
import com.renrirel.service.OnPushMessageListener;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class MessageFragment extends Fragment
        implements OnPushMessageListener, AdapterView.OnItemLongClickListener {
    /**
     * Same list object as in DeviceCollector, so removals here change it for every other reader as
     * well.
     */
    private LinkedList<PushMessageBean> mList = DeviceCollector.getInstance().mPushMessageList;
    private ListView mListView = null;
    private MessageAdapter mAdapter = null;
    private Context mContext = null;
    /**
     * Host used to toggle the sliding menu; set by the constructor or, when absent, from
     * getActivity in onCreateView.
     */
    private SlidingFragmentActivity mMainActivity = null;
    public Button mBtnMenu = null;
    /**
     * Android needs a public no-argument constructor to re-create the fragment. mMainActivity is
     * then taken from the host in onCreateView.
     */
    public MessageFragment() {}

    public   MessageFragment(SlidingFragmentActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is used by the dialogs, the adapter and the toast, so it is set before
        // initView.
        this.mContext = getContext();
        if (mMainActivity == null)
            mMainActivity = (SlidingFragmentActivity) getActivity();
        View view = inflater.inflate(R.layout.push_message_layout,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBtnMenu = (Button) view.findViewById(R.id.main_menu_open);
        mBtnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.getSlidingMenu().toggle();
            }
        });
        mListView = (ListView) view.findViewById(R.id.lv_message);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);
        Button btnClear = (Button) view.findViewById(R.id.message_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The positive button is labeled cancel and does nothing; the negative one clears
                // the shared list, redraws, then calls PushMessageDao.deleteAll.
                AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
                builder.setIcon(getResources().getDrawable(R.drawable.delete_icon));
                builder.setTitle(getResources().getString(R.string.warning));
                builder.setMessage(getResources().getString(R.string.message_delete_all));
                builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        PushMessageDao.getInstance().deleteAll();
                    }
                });
                AlertDialog dialog =builder.create();
                dialog.show();
            }
        });

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
        builder.setIcon(getResources().getDrawable(R.drawable.delete_icon));
        builder.setTitle(getResources().getString(R.string.warning));
        builder.setMessage(getResources().getString(R.string.message_delete_one));
        builder.setPositiveButton(getResources().getString(R.string.cancel_model_infomation), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This ListView has no header, so the position taken at the long press indexes
                // mList directly.
                PushMessageBean pushMessageBean = mList.remove(position);
                //从数据表中删除，从UI中删除
                PushMessageDao.getInstance().delete(pushMessageBean);
                mAdapter.notifyDataSetChanged();
            }
        });
        AlertDialog dialog =builder.create();
        dialog.show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //添加消息推送监听
        DeviceCollector.getInstance().addOnPushMessageListener(this);
        mAdapter.notifyDataSetChanged(); //刷新一次界面
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除消息推送监听
        DeviceCollector.getInstance().removeOnPushMessageListener(this);
    }

    @Override
    public void onPushMessage(PushMessageBean pushMessageBean) {
        // Only signals a redraw: the bean is not used, and handleMessage reads no field of the
        // message.
        this.mHandler.sendEmptyMessage(1);
    }

    /**
     * Created with the fragment, so the redraw and toast run on that thread whatever thread the
     * push came from.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
            //弹出Toast
            ToastUtil.showToast(mContext, MessageFragment.this.getString(R.string.receive_push_message));
        }
    };
    /**
     * 推送消息列表适配器
     */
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
            ViewHolder holder = null;
            // A row is inflated only when convertView is null, and its views are cached in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.push_message_listview_item, null);
                holder = new ViewHolder();
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_sensor_name);
                holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_push_time);
                holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_push_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PushMessageBean pushMessageBean = mList.get(position);
            holder.mTvName.setText(pushMessageBean.sensorName);
            holder.mTvContent.setText(pushMessageBean.content);
            // A new formatter is built for each row and prints pushTime to the minute in 24-hour
            // time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.mTvTime.setText(format.format(pushMessageBean.pushTime));
            return convertView;

        }
    }

    /**
     * 视图持有者
     */
    private class ViewHolder {
        /**
         * 传感器名称
         */
        private TextView mTvName;
        /**
         * 推送消息时间
         */
        private TextView mTvTime;
        /**
         * 推送消息内容
         */
        private TextView mTvContent;
    }
}
