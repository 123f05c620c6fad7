/*
 * Builds the query strings for the user home, album and designer-list endpoints and hands them to
 * a single NetRequestService. That service fetches the reply; for the list calls it also digs the
 * array out of data.<key>.<arrKey>. Every method passes the current mNeedCach flag, so a caller
 * chooses cache-only reads by calling setNeedCach before a request, and the flag stays set for all
 * later calls on the same instance. Parameter values are appended to the URL as given, with no
 * encoding by this class.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.constants.InterfaceParams;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 设计师服务：用户主页、画册详情、设计师与作品列表
 */
public class DesignerJsonService {

    private static final String TAG = "DesignerJsonService";
    private Context mContext;
    /**
     * Public, and also set through setNeedCach; it is read when each request starts, so a change
     * affects only later calls.
     */
    public boolean mNeedCach = false;

    public DesignerJsonService(Context con) {
        mContext = con;
        // The only NetRequestService this instance uses; its cache is static, so replies fetched
        // through other instances are visible here too.
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * 用户主页 参数：user_id。返回整个data（user_home_info、user_home_work_list、user_home_ideabook_list、
     * user_home_showhome、user_home_topic_list、user_home_review_list）
     */
    public JSONObject getDesignerSpaceDetail(String user_id) {
        // Example: user_id "5" appends "?user_id=5" to the user_home_page action; getData returns
        // null when the request fails or the reply has no data object.
        return mNetRequService.getData(InterfaceParams.user_home_page + "?user_id=" + user_id, mNeedCach);
    }

    /**
     * 我的页面用：与getDesignerSpaceDetail同一接口，读取其中的user_home_showhome
     */
    public JSONObject getUser_home_showhome(String user_id) {
        // Sends exactly the same request as getDesignerSpaceDetail, so with mNeedCach true it
        // returns the reply cached by whichever of the two last ran with the cache off.
        return mNetRequService.getData(InterfaceParams.user_home_page + "?user_id=" + user_id, mNeedCach);
    }

    /**
     * 画册详情 参数：col_id，tab（photo/diary/buylist），page。返回整个data
     */
    public JSONObject getDesignerDetail(String col_id, String tab, int page) {
        // Parameters go in the order col_id, tab, page; for example col_id "1", tab "photo", page
        // 2 appends "?col_id=1&tab=photo&page=2".
        return mNetRequService.getData(InterfaceParams.collection_page + "?col_id=" + col_id + "&tab=" + tab + "&page=" + page, mNeedCach);
    }

    /**
     * 画册评论 data.collection_comments.comments
     */
    public ArrayList<JSONObject> getCollection_comments(int page, int col_id) {
        // Returns null when data or data.collection_comments is missing; what comes back for a
        // missing comments array is up to JSONUtil.arrayToList.
        return mNetRequService.getList(InterfaceParams.collection_comments + "?col_id=" + col_id + "&page=" + page,
                "collection_comments", "comments", mNeedCach);
    }

    /**
     * 赞过画册的人 data.collection_liked_users.users
     */
    public ArrayList<JSONObject> getcollection_liked_users(int page, int col_id) {
        return mNetRequService.getList(InterfaceParams.collection_liked_users + "?col_id=" + col_id + "&page=" + page,
                "collection_liked_users", "users", mNeedCach);
    }

    /**
     * 用户的讨论 data.user_topic_list.topic_list
     */
    public ArrayList<JSONObject> user_topic_list(String user_id, int page) {
        return mNetRequService.getList(InterfaceParams.user_topic_list + "?user_id=" + user_id + "&page=" + page,
                "user_topic_list", "topic_list", mNeedCach);
    }

    /**
     * 粉丝 data.user_home_follower_list.users
     */
    public ArrayList<JSONObject> getUser_home_follower_list(int page, int user_id) {
        // user_id is an int here but a String in user_topic_list; both are appended by string
        // concatenation, so either gives the same URL text.
        return mNetRequService.getList(InterfaceParams.user_home_follower_list + "?user_id=" + user_id + "&page=" + page,
                "user_home_follower_list", "users", mNeedCach);
    }

    /**
     * 关注 data.user_home_following_list.users
     */
    public ArrayList<JSONObject> getUser_home_following_list(int page, int user_id) {
        return mNetRequService.getList(InterfaceParams.user_home_following_list + "?user_id=" + user_id + "&page=" + page,
                "user_home_following_list", "users", mNeedCach);
    }

    /**
     * 赞过的画册 data.user_home_liking_collections.collections
     */
    public ArrayList<JSONObject> getUser_home_liking_collections(int page, int user_id) {
        return mNetRequService.getList(InterfaceParams.user_home_liking_collections + "?user_id=" + user_id + "&page=" + page,
                "user_home_liking_collections", "collections", mNeedCach);
    }

    /**
     * 设计师作品列表 参数：page，city_id。data.work_list.collections
     */
    public ArrayList<JSONObject> getDesignerWorkList(int page, String city_id) {
        LogUtil.d(TAG, "获取设计师作品的列表数据==page is " + page + ",city_id is " + city_id);
        return mNetRequService.getList(InterfaceParams.work_list + "?page=" + page + "&city_id=" + city_id,
                "work_list", "collections", mNeedCach);
    }

    /**
     * 找设计师列表 参数：page，sort，zone。data.advanced_pro_list.list
     */
    public ArrayList<JSONObject> getFindDesignerList(int page, String sort, String zone) {
        LogUtil.d(TAG, "获取找设计师的列表数据==page is " + page + ",sort is " + sort + ",zone is " + zone);
        // sort and zone are concatenated as given, so a null String becomes the text "null" in the
        // URL.
        return mNetRequService.getList(InterfaceParams.advanced_pro_list + "?page=" + page + "&sort=" + sort + "&zone=" + zone,
                "advanced_pro_list", "list", mNeedCach);
    }
}
