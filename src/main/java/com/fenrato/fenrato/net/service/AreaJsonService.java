/*
 * Fetches area data for the designer and foreman filters through NetRequestService, unwrapping the
 * data object of each reply. getArea returns the raw city object, and the caller passes it to
 * getAllCityList or getHotCityList, which split it without a second request. The foreman zone list
 * is fetched and split in a single call. These methods return null when the request fails or when
 * the area passed in is null.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.constants.InterfaceParams;
import com.fenrato.fenrato.utils.JSONUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 地区服务：设计师城市、工长区域
 */
public class AreaJsonService {

    private static final String TAG = "AreaJsonService";
    private Context mContext;
    /**
     * Every getData call reads this when it runs, so set it before making a request.
     */
    public boolean mNeedCach = false;

    public AreaJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * GET action; returns data.&lt;key&gt;, or null when any level is missing.
     */
    private JSONObject getObj(String action, String key) {
        JSONObject dataObj = mNetRequService.getData(action, mNeedCach);
        return dataObj == null ? null : dataObj.optJSONObject(key);
    }

    /**
     * 设计师城市 data.advanced_pro_zone_list（all_city_list、hot_city_list）
     */
    public JSONObject getArea() {
        // The action name also serves as the key inside data.
        return getObj(InterfaceParams.advanced_pro_zone_list, InterfaceParams.advanced_pro_zone_list);
    }

    /**
     * 全部城市 [{id,name}]，area为null时返回null
     */
    public ArrayList<JSONObject> getAllCityList(JSONObject area) {
        return area == null ? null : JSONUtil.arrayToList(area.optJSONArray("all_city_list"));
    }

    /**
     * 热门城市 [{id,name}]，area为null时返回null
     */
    public ArrayList<JSONObject> getHotCityList(JSONObject area) {
        return area == null ? null : JSONUtil.arrayToList(area.optJSONArray("hot_city_list"));
    }

    /**
     * 工长区域 data.advanced_pro_gz_zone_list.zones [{id,name}]
     */
    public ArrayList<JSONObject> getAdvanced_pro_gz_zone_list() {
        JSONObject obj = getObj(InterfaceParams.advanced_pro_gz_zone_list, InterfaceParams.advanced_pro_gz_zone_list);
        // A reply without a zones array passes null to JSONUtil.arrayToList.
        return obj == null ? null : JSONUtil.arrayToList(obj.optJSONArray("zones"));
    }
}
