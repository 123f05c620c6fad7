/*
 * Uploads a local file to an endpoint made from NetUrl.getHost() plus an action path, using
 * HttpClientUtil.post, and parses the reply text into a JSONObject. A path rejected by
 * StringUtil.checkStr returns null without any network call, and any exception during upload or
 * parsing is printed and turned into a null result.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.net.NetUrl;
import com.fenrato.fenrato.utils.HttpClientUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件上传服务
 */
public class UploadFileService {

    private static final String TAG = "UploadFileService";
    private Context mContext;
    public boolean mNeedCach = false;

    public UploadFileService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    public JSONObject uploadHeadPic(String localFilpath) {
        // Rejects an empty or invalid path before building the URL or touching the file.
        if (StringUtil.checkStr(localFilpath) != true) {
            return null;
        }
        JSONObject resultObj = null;
        String destUrl = NetUrl.getHost() + "settings_user_face_upload";
        try {
            // The File object is only used for its length in the log line below.
            File file = new File(localFilpath);
            String json = HttpClientUtil.post(localFilpath, destUrl, null);
            LogUtil.d(TAG, "uploadHeadPic()==file.length is " + file.length() + ",localFilpath is " + localFilpath + ",destUrl is " + destUrl + ",json is " + json);
            if (StringUtil.checkStr(json)) {
                resultObj = new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    //settings_user_demand_pic_upload
    public JSONObject settings_user_demand_pic_upload1(String localFilpath) {
        if (StringUtil.checkStr(localFilpath) != true || localFilpath.startsWith("http")) {
            return null;
        }
        JSONObject resultObj = null;
        String destUrl = NetUrl.getHost() + "settings_user_demand_pic_upload";
        try {
            Map<String, Object> params = new HashMap<String, Object>();

            File file = new File(localFilpath);
            params.put("file", file);
            String json = HttpClientUtil.post(localFilpath, destUrl, null);
            LogUtil.d(TAG, "uploadHeadPic()==file.length is " + file.length() + ",destUrl is " + destUrl + ",json is " + json);
            if (StringUtil.checkStr(json)) {
                resultObj = new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    /**
     * serverUrl is the action path appended to the host, so the same method serves different
     * upload endpoints.
     */
    public JSONObject batchUpload(String localFilpath, String serverUrl, int id_value, String id_key) {
        if (StringUtil.checkStr(localFilpath) != true || localFilpath.startsWith("http")) {
            return null;
        }
        JSONObject resultObj = null;
        String destUrl = NetUrl.getHost() + serverUrl;
        try {
            HashMap<String, String> params = new HashMap<String, String>();

            File file = new File(localFilpath);
            // The id is sent as an extra form field only when positive: id_value 3 with id_key
            // "diary_id" adds diary_id=3, while id_value 0 sends an empty parameter map.
            if (id_value > 0) {
                params.put(id_key, String.valueOf(id_value));
            }
            String json = HttpClientUtil.post(localFilpath, destUrl, params);
            LogUtil.d(TAG, "批量上传()==file.length is " + file.length() + ",destUrl is " + destUrl + ",json is " + json + ",id_value is " + id_value + ",id_key is " + id_key);
            if (StringUtil.checkStr(json)) {
                resultObj = new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObj;
    }
}
