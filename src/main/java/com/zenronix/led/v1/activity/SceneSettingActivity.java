/*
 * Lists the scenes in DeviceCollector's shared model list with their stored pictures and names,
 * and opens SceneModifyActivity for the tapped scene after network and device checks. When that
 * screen returns RESULT_OK for request 100, this one passes the result on and closes too.
 */
package com.zenronix.led.v1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronix.led.v1.R;
import com.zenronix.led.v1.utils.ConnectionUtils;
import com.renrirel.bean.RealModelBean;
import com.renrirel.service.DeviceCollector;

import java.util.List;

/**
 * 场景设置界面
 */
public class SceneSettingActivity extends Activity implements OnClickListener, OnItemClickListener {

	private TextView mTvBack = null;
	private ListView mListView = null;
	private List<RealModelBean> mList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_model_list_layout);

		// The same list object as DeviceCollector's mModelList; the adapter reads it on each call.
		mList = DeviceCollector.getInstance().mModelList;
		initView();
	}

	private void initView() {
		mTvBack = (TextView) findViewById(R.id.setting_model_list_tv_back);
		mTvBack.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.setting_model_list_lv_scene);
		ModelAdapter adapter = new ModelAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_model_list_tv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The checks short-circuit, so the first failing one keeps the scene from opening.
		if (!ConnectionUtils.getInstance().showMsgForHaveNetwork(getApplicationContext())
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsNotNull(getApplicationContext())
				|| !ConnectionUtils.getInstance().showMsgForDeviceIsOnline(getApplicationContext())) {
			return;
		}

		RealModelBean model = mList.get(position);

		Intent intent = new Intent(getApplicationContext(), SceneModifyActivity.class);
		// Cast to int because SceneModifyActivity reads it with getIntExtra, which returns the -1
		// default for a byte extra.
		intent.putExtra("modelNumber", (int) model.modelNumber);
		startActivityForResult(intent, 100);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// Passes the edit screen's data up so the caller also gets RESULT_OK.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class ModelAdapter extends BaseAdapter {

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
			// Row ids are the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RealModelBean model = mList.get(position);
			// A new row is inflated on every call instead of reusing convertView.
			convertView = View.inflate(getApplicationContext(), R.layout.setting_model_list_item, null);

			ImageView ivPic = (ImageView) convertView.findViewById(R.id.setting_model_list_item_iv_pic);

			TextView tvName = (TextView) convertView.findViewById(R.id.setting_model_list_item_tv_name);

			// The launcher icon stays unless the stored URL is at least two characters long.
			ivPic.setBackgroundResource(R.drawable.ic_launcher);
			String imageUrl = ConnectionUtils.getInstance().getImageURL(getApplicationContext(), model.modelNumber);
			if (imageUrl.length() != 0 && imageUrl.length() != 1) {
				ConnectionUtils.getInstance().showImage(ivPic, model.modelNumber);
			}
			ivPic.setTag(model.modelNumber);

			tvName.setText(model.name);

			return convertView;
		}
	}
}
