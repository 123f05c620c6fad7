/*
 * Wraps the community endpoints: one config_all action that holds every lookup table, plus paged
 * topic, show-home and diary-book lists and a diary detail. The list methods call
 * NetRequestService.getList with an action, an outer key under data and the array key inside it.
 * Each getConfig_* call therefore makes its own config_all request and picks a different branch of
 * the reply, passing mNeedCach through. Paging and ids are appended to the action as query
 * parameters.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.constants.InterfaceParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 社区服务：全局配置、讨论区、装修吧、日记
 */
public class CommunityJsonService {

    private static final String TAG = "CommunityJsonService";
    private Context mContext;
    /**
     * Read by every request method at call time.
     */
    public boolean mNeedCach = false;

    public CommunityJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * 全局配置 config_all，返回整个data（config_city_list、config_collection_layout_type、config_buylist_cat……）
     */
    public JSONObject getAllNavigate() {
        // Returns the whole data object, so one request can feed several tables if the caller
        // reads the branches itself instead of calling the getters below one by one.
        return mNetRequService.getData(InterfaceParams.config_all, mNeedCach);
    }

    /**
     * 省份列表，每项带city_list（城市） data.config_city_list.city_list
     */
    public ArrayList<JSONObject> getConfig_city_list() {
        // Example: data {config_city_list:{city_list:[...]}} yields that city_list array as a list
        // of province objects, each carrying its own city_list.
        return mNetRequService.getList(InterfaceParams.config_all, "config_city_list", "city_list", mNeedCach);
    }

    /**
     * 户型 data.config_collection_layout_type.layout_list
     */
    public ArrayList<JSONObject> getConfig_huxing() {
        return mNetRequService.getList(InterfaceParams.config_all, "config_collection_layout_type", "layout_list", mNeedCach);
    }

    /**
     * 装修风格 data.config_styles.style_list
     */
    public ArrayList<JSONObject> getConfig_styles() {
        return mNetRequService.getList(InterfaceParams.config_all, "config_styles", "style_list", mNeedCach);
    }

    /**
     * 设计师服务范围 data.config_pro_services.service_list
     */
    public ArrayList<JSONObject> getDesignerProservice() {
        return mNetRequService.getList(InterfaceParams.config_all, "config_pro_services", "service_list", mNeedCach);
    }

    /**
     * 设计师类型 data.config_pro_work_type.work_type_list
     */
    public ArrayList<JSONObject> getDesignerProWorkType() {
        return mNetRequService.getList(InterfaceParams.config_all, "config_pro_work_type", "work_type_list", mNeedCach);
    }

    /**
     * 日记阶段 data.config_diary_section.section_list
     */
    public ArrayList<JSONObject> getConfig_diary_section() {
        return mNetRequService.getList(InterfaceParams.config_all, "config_diary_section", "section_list", mNeedCach);
    }

    /**
     * data.config_defined_list（含PRO_CONTACT_SHOW）
     */
    public JSONObject getConfig_defined_list() {
        // Unlike the list getters, this returns an object unwrapped with optJSONObject; it is null
        // when getData gives null or the key is absent.
        JSONObject dataObj = mNetRequService.getData(InterfaceParams.config_all, mNeedCach);
        return dataObj == null ? null : dataObj.optJSONObject("config_defined_list");
    }

    /**
     * 讨论区分类 data.config_topic_class.class_list
     */
    public ArrayList<JSONObject> getTopicNavigateList() {
        return mNetRequService.getList(InterfaceParams.config_all, "config_topic_class", "class_list", mNeedCach);
    }

    /**
     * 分类下的讨论 参数：page，class_id。data.topic_list.topics
     */
    public ArrayList<JSONObject> getTopicListOfNavigate(int page, int class_id) {
        // The arguments come as page then class_id, but the query puts class_id first: class 3,
        // page 1 appends ?class_id=3&page=1.
        return mNetRequService.getList(InterfaceParams.topic_list + "?class_id=" + class_id + "&page=" + page,
                "topic_list", "topics", mNeedCach);
    }

    /**
     * 已晒家 data.showhome_list.collections
     */
    public ArrayList<JSONObject> getHasBeenDryingHouseList(int page) {
        // Takes only a page; page 2 appends ?page=2.
        return mNetRequService.getList(InterfaceParams.showhome_list + "?page=" + page, "showhome_list", "collections", mNeedCach);
    }

    /**
     * 装修中的日记本 data.ba_diary_book_list.books
     */
    public ArrayList<JSONObject> getDecoratingList(int page) {
        return mNetRequService.getList(InterfaceParams.ba_diary_book_list + "?page=" + page, "ba_diary_book_list", "books", mNeedCach);
    }

    /**
     * 日记详情 参数：diary_id。返回整个data（collection_diary_detail、collection_diary_comments）
     */
    public JSONObject collection_diary_detail(String diary_id) {
        // Detail and comments come back in one object, and the caller splits them; diary_id is
        // appended unchanged.
        return mNetRequService.getData(InterfaceParams.collection_diary_detail + "?diary_id=" + diary_id, mNeedCach);
    }
}
