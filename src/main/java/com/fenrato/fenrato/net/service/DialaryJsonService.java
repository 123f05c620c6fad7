/*
 * Deletes a diary by GET through NetRequestService.requestData and parses the raw reply here, so
 * callers get the whole reply, including any errstr, rather than only data. A null or unparsable
 * reply gives null, and a parse error is only printed.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.constants.InterfaceParams;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记服务
 */
public class DialaryJsonService {

    private static final String TAG = "DialaryJsonService";
    private Context mContext;
    public boolean mNeedCach = false;

    public DialaryJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * 删除日记 参数：diary_id。返回整个回复（data.action_diary_del 或 errstr），失败为null
     */
    public JSONObject action_diary_del(String diary_id) {
        String action = InterfaceParams.action_diary_del + "?diary_id=" + diary_id;
        // No body is sent; the diary id travels in the query string.
        String jsonString = mNetRequService.requestData("GET", action, null, mNeedCach);
        LogUtil.d(TAG, "action_diary_del()==str is " + jsonString);
        JSONObject resultObj = null;
        // Only text that StringUtil.checkStr accepts is parsed; anything else leaves resultObj
        // null.
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }
}
