package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.constants.InterfaceParams;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计师服务：用户主页、画册详情、设计师与作品列表
 */
public class DesignerJsonService {

    private static final String TAG = "DesignerJsonService";
    private Context mContext;
    public boolean mNeedCach = false;

    public DesignerJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * GET action; returns the "data" object of the reply, or null when the body fails checkStr,
     * does not parse or has no "data".
     */
    private JSONObject getDataObj(String action) {
        String jsonString = mNetRequService.requestData("GET", action, null, mNeedCach);
        LogUtil.d(TAG, action + "==str is " + jsonString);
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
     * Reads data.&lt;key&gt;.&lt;arrKey&gt; into a list; null when any level is missing.
     */
    private ArrayList<JSONObject> getList(String action, String key, String arrKey) {
        JSONObject dataObj = getDataObj(action);
        if (dataObj == null || dataObj.optJSONObject(key) == null) {
            return null;
        }
        return JSONUtil.arrayToList(dataObj.optJSONObject(key).optJSONArray(arrKey));
    }

    /**
     * 用户主页 参数：user_id。返回整个data（user_home_info、user_home_work_list、user_home_ideabook_list、
     * user_home_showhome、user_home_topic_list、user_home_review_list）
     */
    public JSONObject getDesignerSpaceDetail(String user_id) {
        return getDataObj(InterfaceParams.user_home_page + "?user_id=" + user_id);
    }

    /**
     * 我的页面用：与getDesignerSpaceDetail同一接口，读取其中的user_home_showhome
     */
    public JSONObject getUser_home_showhome(String user_id) {
        return getDataObj(InterfaceParams.user_home_page + "?user_id=" + user_id);
    }

    /**
     * 画册详情 参数：col_id，tab（photo/diary/buylist），page。返回整个data
     */
    public JSONObject getDesignerDetail(String col_id, String tab, int page) {
        return getDataObj(InterfaceParams.collection_page + "?col_id=" + col_id + "&tab=" + tab + "&page=" + page);
    }

    /**
     * 画册评论 data.collection_comments.comments
     */
    public ArrayList<JSONObject> getCollection_comments(int page, int col_id) {
        return getList(InterfaceParams.collection_comments + "?col_id=" + col_id + "&page=" + page,
                "collection_comments", "comments");
    }

    /**
     * 赞过画册的人 data.collection_liked_users.users
     */
    public ArrayList<JSONObject> getcollection_liked_users(int page, int col_id) {
        return getList(InterfaceParams.collection_liked_users + "?col_id=" + col_id + "&page=" + page,
                "collection_liked_users", "users");
    }

    /**
     * 用户的讨论 data.user_topic_list.topic_list
     */
    public ArrayList<JSONObject> user_topic_list(String user_id, int page) {
        return getList(InterfaceParams.user_topic_list + "?user_id=" + user_id + "&page=" + page,
                "user_topic_list", "topic_list");
    }

    /**
     * 粉丝 data.user_home_follower_list.users
     */
    public ArrayList<JSONObject> getUser_home_follower_list(int page, int user_id) {
        return getList(InterfaceParams.user_home_follower_list + "?user_id=" + user_id + "&page=" + page,
                "user_home_follower_list", "users");
    }

    /**
     * 关注 data.user_home_following_list.users
     */
    public ArrayList<JSONObject> getUser_home_following_list(int page, int user_id) {
        return getList(InterfaceParams.user_home_following_list + "?user_id=" + user_id + "&page=" + page,
                "user_home_following_list", "users");
    }

    /**
     * 赞过的画册 data.user_home_liking_collections.collections
     */
    public ArrayList<JSONObject> getUser_home_liking_collections(int page, int user_id) {
        return getList(InterfaceParams.user_home_liking_collections + "?user_id=" + user_id + "&page=" + page,
                "user_home_liking_collections", "collections");
    }

    /**
     * 设计师作品列表 参数：page，city_id。data.work_list.collections
     */
    public ArrayList<JSONObject> getDesignerWorkList(int page, String city_id) {
        LogUtil.d(TAG, "获取设计师作品的列表数据==page is " + page + ",city_id is " + city_id);
        return getList(InterfaceParams.work_list + "?page=" + page + "&city_id=" + city_id,
                "work_list", "collections");
    }

    /**
     * 找设计师列表 参数：page，zone（sort未发送）。data.advanced_pro_list.list
     */
    public ArrayList<JSONObject> getFindDesignerList(int page, String sort, String zone) {
        LogUtil.d(TAG, "获取找设计师的列表数据==page is " + page + ",sort is " + sort + ",zone is " + zone);
        return getList(InterfaceParams.advanced_pro_list + "?page=" + page + "&zone=" + zone,
                "advanced_pro_list", "list");
    }
}
