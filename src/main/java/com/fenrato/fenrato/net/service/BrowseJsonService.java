/*
 * Requests the featured home page and featured subjects through NetRequestService, building each
 * action from an InterfaceParams name plus a query string. The home page returns the whole data
 * object, while a subject returns only data.featured_subject. mNeedCach is read on each call, so
 * setNeedCach affects only later requests.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.constants.InterfaceParams;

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
        return mNetRequService.getData(InterfaceParams.featured_page2 + "?page=" + page, mNeedCach);
    }

    /**
     * 专题 参数：subject_id，page。返回data.featured_subject（title、type、collections），失败为null
     */
    public JSONObject featured_subject(String subject_id, int page) {
        // Example: subject_id "12" with page 2 appends ?subject_id=12&page=2 to the action.
        JSONObject dataObj = mNetRequService.getData(InterfaceParams.featured_subject + "?subject_id=" + subject_id + "&page=" + page, mNeedCach);
        return dataObj == null ? null : dataObj.optJSONObject("featured_subject");
    }
}
