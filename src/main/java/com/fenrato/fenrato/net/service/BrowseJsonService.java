package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.constants.InterfaceParams;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览服务：精选首页与专题
 */
public class BrowseJsonService {

    private static final String TAG = "BrowseJsonService";
    private Context mContext;
    public boolean mNeedCach = false;

    public BrowseJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * 精选首页 参数：page。返回整个data（featured_banners2.banners、featured_items.items），失败为null
     */
    public JSONObject getBrowseWithBannerList(int page) {
        String action = InterfaceParams.featured_page2 + "?page=" + page;
        String jsonString = mNetRequService.requestData("GET", action, null, mNeedCach);
        LogUtil.d(TAG, "getBrowseWithBannerList()==str is " + jsonString);
        JSONObject dataObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                dataObj = new JSONObject(jsonString).optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataObj;
    }

    /**
     * 专题 参数：subject_id，page。返回data.featured_subject（title、type、collections），失败为null
     */
    public JSONObject featured_subject(String subject_id, int page) {
        String action = InterfaceParams.featured_subject + "?subject_id=" + subject_id + "&page=" + page;
        String jsonString = mNetRequService.requestData("GET", action, null, mNeedCach);
        JSONObject resultObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                JSONObject dataObj = new JSONObject(jsonString).optJSONObject("data");
                if (dataObj != null) {
                    resultObj = dataObj.optJSONObject("featured_subject");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }
}
