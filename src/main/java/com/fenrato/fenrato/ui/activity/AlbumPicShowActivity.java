/*
 * Lets the user pick up to 12 photos from a grid of album pictures loaded in the background from
 * PicDataService, then passes the picks on. onInit creates the service and the collections before
 * initView and initData, because the adapter and the async load use them. Each tap toggles the
 * item's checkbox, updates the count x and records the picture id's state in the adapter's
 * checkedMaps. On "add photos", with a network and at least one pick, getIds copies the checked
 * pictures into localpicsArray, which is then either broadcast or forwarded to
 * PhotoDetailActivity.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.service.PicDataService;
import com.fenrato.fenrato.ui.adapter.PhotoDetailAdapter;
import com.fenrato.fenrato.ui.service.UploadFileIntentService;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.NetworkUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumPicShowActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "AlbumPicShowActivity";

	private GridView img_albunm_gridview;

	/**
	 * Never reassigned, so the adapter is always in edit mode and onItemClick is never blocked by
	 * this flag.
	 */
	private boolean isEdit = true;
	
	private PicDataService mPicDataService;

	private ArrayList<JSONObject> albumsPicList;

	private TextView del_checked_img;

	private PhotoDetailAdapter mAdapter;

	private JSONArray localpicsArray;

	/**
	 * Number of currently checked pictures, kept between 0 and 12 by onItemClick.
	 */
	private int x = 0;

	private boolean isSendBroadCast;

	private String actionString;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);

		setContentView(R.layout.photo_detail);
		mPicDataService =new  PicDataService(mActivity);
		albumsPicList = new ArrayList<JSONObject>();
		localpicsArray =new JSONArray();
				
		initParams();
		initView();
		initData();
	}

	private void initParams() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Without extras, isSendBroadCast stays false and actionString stays null, so the add
			// button forwards to PhotoDetailActivity.
			isSendBroadCast = b.getBoolean("isSendBroadCast");
			actionString = b.getString("actionString");
		}
	}

	// 加载数据
	private void initData() {
		new AsyLoadData("").execute();
	}

	private void initView() {
		// 编辑状态下 title 的设置
		findViewById(R.id.del_ll).setVisibility(View.VISIBLE);
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("图片选择");
		setRightTextView("取消", this);

		del_checked_img = (TextView) findViewById(R.id.del_checked_img);
		del_checked_img.setOnClickListener(this);
		del_checked_img.setText("添加照片");

		img_albunm_gridview = (GridView) findViewById(R.id.img_albunm_gridview);
		mAdapter = new PhotoDetailAdapter(mActivity);
		img_albunm_gridview.setAdapter(mAdapter);
		mAdapter.setImgLoad(mImgLoad);
		img_albunm_gridview.setOnItemClickListener(this);
		mAdapter.setParams(isEdit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			finish();
			break;
		case R.id.del_checked_img:
			if (!NetworkUtil.isConnected(mActivity)) {
				ToastUtil.showToast(mActivity, Toast.LENGTH_SHORT,
						"网络不可用，请稍后再试，", true);
			} else {
				if (x > 0) {
					if (isSendBroadCast) {
						sendBroadChhosedPic();
						// When actionString is rejected, the broadcast uses the default action and
						// the upload service also starts. finish() in sendBroadChhosedPic does not
						// stop this method, so the upload call still runs.
						if (!StringUtil.checkStr(actionString)) {
							startServiceUpload();
						}
					} else {
						getIds();
						Bundle bundle = new Bundle();
						bundle.putString("uoload_pic_key",
								localpicsArray.toString());
						IntentUtil.activityForward(mActivity,
								PhotoDetailActivity.class, bundle, true);
					}
				} else {
					ToastUtil.showToast(mActivity, Toast.LENGTH_SHORT,
							"请先选择要添加的图片",
							true);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (albumsPicList == null || albumsPicList.size() <= 0 || !isEdit)
			return;
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setChecked(!checkBox.isChecked());
		if (checkBox.isChecked()) {
			x++;
		} else {
			x--;
		}
		// 最多选择12张
		if (x > 12) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			}
			x--;
		}
		LogUtil.d(TAG, "onItemClick()==x is " + x);
		if (x > 0) {
			del_checked_img.setText("添加照片"
					+ "（" + x + "/12）");
		} else {
			del_checked_img.setText("添加照片");
		}
		// position indexes albumsPicList directly, so the adapter must show this same list in the
		// same order, which onPostExecute ensures.
		int picid = albumsPicList.get(position).optInt("id");
		mAdapter.checkedMaps.put(picid, checkBox.isChecked());
	}

	/**
	 * 获取选中的id，同时收集对应的图片
	 */
	private String getIds() {
		// checkedMaps keeps unchecked pictures as false. Only true entries are collected, so ids
		// 5→true, 7→false, 9→true give "5,9", in the map's iteration order.
		if (!mAdapter.checkedMaps.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (Map.Entry<Integer, Boolean> map : mAdapter.checkedMaps
					.entrySet()) {
				int key = map.getKey();// id
				boolean value = map.getValue();// true
				LogUtil.d(TAG, "getIds()==key is " + key + ",value is "+ value);
				if (value == true) {
					builder.append(key + ",");
					JSONObject picobj = null;
					for (JSONObject pic : albumsPicList) {
						if (pic.optInt("id") == key) {
							picobj = pic;
							break;
						}
					}
					LogUtil.d(TAG, "getIds()==key is " + key + ",value is "+ value+",picobj is "+picobj);
					// Appends to the array created in onInit, which is not reset here, so each
					// call adds the checked pictures again.
					localpicsArray.put(picobj);
				}
			}
			if (builder.length() > 0) {
				builder = builder.deleteCharAt(builder.lastIndexOf(","));
			}
			return builder.toString();
		} else {
			// An empty map shows a toast and returns null; both callers ignore the return value
			// and go on with whatever localpicsArray holds.
			ToastUtil.showToast(mActivity, Toast.LENGTH_SHORT,
					"请选择所要删除的图片", true);
			return null;
		}
	}

	private void sendBroadChhosedPic() {
		getIds();
		LogUtil.d(TAG, "sendBroadChhosedPic()==localpicsArray is "+ localpicsArray);
		// Uses actionString when StringUtil.checkStr accepts it, otherwise the fixed default
		// action.
		Intent intent = new Intent(StringUtil.checkStr(actionString) ? actionString
				: "com.fenrato.fenrato.img.upload.action.action");
		Bundle bundle = new Bundle();
		bundle.putString("uoload_pic_key",localpicsArray.toString());
		intent.putExtras(bundle);
		mActivity.sendBroadcast(intent);
		mActivity.finish();
	}

	private void startServiceUpload() {
		// localpicsArray was filled by sendBroadChhosedPic.
		Bundle bundle = new Bundle();
		bundle.putString("uoload_pic_key",localpicsArray.toString());
		// These extras tell UploadFileIntentService what to upload and which upload key to use.
		bundle.putBoolean("isSendState", true);
		bundle.putString("uploadUrl",
				"settings_user_demand_pic_upload");
		IntentUtil.serviceForward(mActivity,
				UploadFileIntentService.class, bundle, false);
	}

	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the main thread; the list it returns is only touched in onPostExecute.
			return mPicDataService.getAlbumsPic();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "AsyLoadData==result is "+result);
			if (result != null) {
				// A null result leaves the grid empty; otherwise the loaded pictures are added to
				// the same list the adapter is given.
				albumsPicList.addAll((ArrayList<JSONObject>) result);
				mAdapter.setData(albumsPicList);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

}
