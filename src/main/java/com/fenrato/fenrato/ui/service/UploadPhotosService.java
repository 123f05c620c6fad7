/*
 * Started service that uploads a batch of photos to one collection and broadcasts progress after
 * each file. Each start runs on a new thread that locks the service instance, so batches run one
 * after another and do not overwrite each other's fields. initParams reads col_id and a JSON array
 * carried in the "uploadUrl" extra. uploadPics posts each "pic_l" to
 * action_collection_photo_upload, counts replies whose photo_id is positive, and mirrors the
 * counters into GlobalFlag. After the loop it zeroes the counters and calls stopSelf.
 */
package com.fenrato.fenrato.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.NetUrl;
import com.fenrato.fenrato.utils.HttpClientUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotosService extends Service {
	private final static String TAG = "UploadPhotosService";
	private String col_id;
	private JSONArray picsJSONArray;
	private int total_length, cur_num,success_num;
	private String upload_pic_array;
	private Context mContext;

	public UploadPhotosService() {
	}
	
	public UploadPhotosService(String name) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}
	
	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, which the system can deliver when it restarts a sticky service, ends this
		// start without starting a thread.
		if (intent == null) {
			stopSelf(startId);
			return;
		}
		new Thread(){
			public void run() {
				// The lock covers both steps because the fields are shared across starts. Each
				// start thread waits here until the previous batch releases the lock.
				synchronized (UploadPhotosService.this) {
					initParams(intent);
					uploadPics();
				}
			}
		}.start();
	}
	
	private void initParams(Intent intent) {
		col_id = intent.getStringExtra("col_id");
		upload_pic_array = intent.getStringExtra("uploadUrl");
		if (StringUtil.checkStr(upload_pic_array)) {
			try {
				picsJSONArray = new JSONArray(upload_pic_array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void uploadPics() {
		LogUtil.d(TAG, "开始上传==picsJSONArray is " + picsJSONArray);
		if (null != picsJSONArray) {
			if (picsJSONArray.length() > 0) {
				// The length is read once and used both as the loop bound and as the total
				// reported in each broadcast.
				total_length = picsJSONArray.length();
				for (int i = 0; i < total_length; i++) {
					GlobalFlag.is_uploading = true;
					String pic = picsJSONArray.optJSONObject(i).optString("pic_l");
					String serverUrl = NetUrl.getHost()+"action_collection_photo_upload";
					HashMap<String, String> paramMaps = new HashMap<String, String>();
					paramMaps.put("col_id", col_id);
					// Each file is sent in its own request, with col_id as the only extra form
					// field.
					String json = HttpClientUtil.post(pic,serverUrl,paramMaps);
					LogUtil.d(TAG, "uploadPics()==pic is " + pic + ",serverUrl is "+ serverUrl + ",json is " + json);
					if (StringUtil.checkStr(json)) {
						try {
							JSONObject data = (new JSONObject(json)).optJSONObject("data");
							if (null != data) {
								JSONObject action_collection_photo_upload = data.optJSONObject("action_collection_photo_upload");
								if (null != action_collection_photo_upload) {
									int photo_id = action_collection_photo_upload.optInt("photo_id");
									// Only a positive photo_id counts as a success. An empty or
									// unparsable reply still advances cur_num below, so progress
									// reaches the total either way.
									if (photo_id > 0) {
										success_num++;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// For example, with three pictures where the second fails, the broadcasts
					// carry success/total/cur as 1/3/1, 1/3/2 and 2/3/3.
					cur_num = i + 1;
					sendBroadcast();
				}
				GlobalFlag.is_uploading = false;
				// The final counts were already broadcast, so zeroing the counters and GlobalFlag
				// afterwards shows readers that no batch is running.
				total_length = 0;
				GlobalFlag.total_length = total_length;
				success_num = 0;
				GlobalFlag.success_num = success_num;
				cur_num = 0;
				stopSelf();
			}
		}
	}
	
	/**
	 * The GlobalFlag values are written before sending, so a receiver that reads GlobalFlag sees
	 * the same numbers as the extras.
	 */
	private void sendBroadcast() {
		LogUtil.d(TAG, "sendBroadcast()==success_num is " + success_num
				+ ",total_length is " + total_length + ",cur_num is " + cur_num);
		Intent intent = new Intent("com.fenrato.fenrato.img.upload.progress.action.action");
		Bundle bundle = new Bundle();
		GlobalFlag.success_num = success_num;
		bundle.putInt("success_num", success_num);
		GlobalFlag.total_length = total_length ;
		bundle.putInt("total_length",total_length);
		GlobalFlag.cur_num = cur_num;
		bundle.putInt("cur_num",cur_num);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
