/*
 * Uploads a list of files on the IntentService worker thread, which handles one start intent at a
 * time. initParams copies the extras into fields, then uploadPics parses the JSON array and passes
 * each element's "pic" to UploadFileService.batchUpload with the same URL, id key and id value.
 * When isSendState is set, each reply is turned into a broadcast. GlobalFlag.start_upload stays
 * true while the loop runs.
 */
package com.fenrato.fenrato.ui.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.UploadFileService;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileIntentService extends IntentService {
	private static final String TAG = "UploadFileIntentService";
	private boolean isSendState;
	private String uoload_picjson, uploadUrl, id_key, uploadClassName;
	private int id_value;
	private Context mContext;
	private UploadFileService mUploadFileService;

	public UploadFileIntentService() {
		super("upload");
	}

	/**
	 * The name argument is ignored; the worker thread is always named "upload".
	 */
	public UploadFileIntentService(String name) {
		super("upload");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The UploadFileService is created in onCreate, where the service can already serve as its
		// Context.
		mUploadFileService = new UploadFileService(this);
	}

	private void initParams(Intent intent) {
		uoload_picjson = intent
				.getStringExtra("uoload_pic_key");
		uploadUrl = intent.getStringExtra("uploadUrl");
		// The id value always comes from the "topic_id" extra and defaults to 0, while the key it
		// is sent under comes separately from "id_key".
		id_value = intent.getIntExtra("topic_id", 0);
		id_key = intent.getStringExtra("id_key");
		isSendState = intent.getBooleanExtra("isSendState", false);
		uploadClassName = intent.getStringExtra("uploadClassName");
		LogUtil.d(TAG, "initParams()==id_key is " + id_key + ",id_value is "
				+ id_value + ",uoload_picjson is " + uoload_picjson);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		initParams(intent);
		uploadPics();
	}

	private void uploadPics() {
		// An absent or empty list uploads nothing and leaves GlobalFlag.start_upload untouched.
		if (StringUtil.checkStr(uoload_picjson)) {
			try {
				GlobalFlag.start_upload = true;
				JSONArray uploadPicsJSONArray = new JSONArray(uoload_picjson);
				for (int i = 0; i < uploadPicsJSONArray.length(); i++) {
					// Each element is expected to be an object; optString gives "" when it has no
					// "pic".
					String pic = uploadPicsJSONArray.optJSONObject(i)
							.optString("pic");
					JSONObject jsonObj = mUploadFileService.batchUpload(pic,
							uploadUrl, id_value, id_key);
					LogUtil.d(TAG, "uploadPics()==jsonObj is " + jsonObj);
					// isSendState defaults to false, so a caller must ask for broadcasts
					// explicitly.
					if (isSendState) {
						sendUploadingBroadCast(jsonObj);
					}
				}
				GlobalFlag.start_upload = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendStartUploadBroadCast() {

	}

	private void sendUploadingBroadCast(JSONObject jsonObj) {
		// A null reply sends no broadcast. A reply with "data" and the inner upload object sends
		// status true plus "pic". A reply without "data" sends status false. A reply that has
		// "data" but lacks the inner object sends the broadcast with no extras.
		if (null != jsonObj) {
			JSONObject jsonObject = jsonObj.optJSONObject("data");
			Intent intent = new Intent(
					"com.fenrato.fenrato.img.upload.action.action");
			Bundle bundle = new Bundle();
			if (null != jsonObject) {
				JSONObject settings_user_demand_pic_upload = jsonObject
						.optJSONObject("settings_user_demand_pic_upload");
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.fenrato.fenrato.img.upload.action.action");
				if (null != settings_user_demand_pic_upload) {
					String pic = settings_user_demand_pic_upload
							.optString("pic");
					bundle.putString("pic", pic);
					bundle.putBoolean("status", true);
				}
			} else {
				bundle.putBoolean("status", false);
			}
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("IntentService Destory");
	}
}
