/*
 * Fetches paged worker lists, work collections and user home reviews with GET requests through
 * NetRequestService, passing mNeedCach on each call. Each response is unwrapped from data.<action
 * name>.<array> into a list of JSONObject, and parse errors are printed and swallowed.
 * getFindWorkerList copies array elements itself and returns an empty list when the inner object
 * or array is missing, whereas the other two hand the array to JSONUtil.arrayToList and return
 * null until that array is reached.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Worker
 */
public class WorkerJsonService {

    private static final String TAG = "DesignerJsonService";
    private Context mContext;
    public boolean mNeedCach = false;

    public WorkerJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * Returns null when the response text is rejected, is not valid JSON, or has no "data";
     * otherwise it returns a list that may be empty.
     */
    public ArrayList<JSONObject> getFindWorkerList(int page, String sort, String zone) {
        String method = "GET";
        // sort and zone are concatenated as is, so a null zone is sent as "zone=null".
        String action = "advanced_pro_gz_list?page=" + page + "&sort=" + sort + "&zone=" + zone;
        LogUtil.d(TAG, "获取找设计师的列表数据==page is " + page + ",sort is " + sort + ",zone is " + zone);
        String jsonString = mNetRequService.requestData(method, action, null, mNeedCach);
        if (StringUtil.checkStr(jsonString) != true) {
            return null;
        }
        JSONObject resultObj = null;
        JSONObject dataObj = null;
        ArrayList<JSONObject> resultList = null;
        try {
            resultObj = new JSONObject(jsonString);
            dataObj = resultObj.optJSONObject("data");
            if (dataObj == null) {
                return null;
            }
            JSONObject resultObjItem = dataObj.optJSONObject("advanced_pro_gz_list");
            // A missing advanced_pro_gz_list object or "list" array both lead to a null resultArr,
            // which gives an empty list below.
            JSONArray resultArr = resultObjItem == null ? null : resultObjItem.optJSONArray("list");
            resultList = new ArrayList<JSONObject>();
            // optJSONObject returns null for an element that is not an object, so the list can
            // contain null entries.
            for (int i = 0; resultArr != null && i < resultArr.length(); i++) {
                JSONObject object = resultArr.optJSONObject(i);
                resultList.add(object);
            }
        } catch (JSONException e) {
            // When JSONObject parsing throws, resultList has not yet been created, so null is
            // returned.
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * 获取作品列表 参数： page (int):第几页, city_id:城市ID
     */
    public ArrayList<JSONObject> getWorkerWorkList(int page, String city_id) {
        String method = "GET";
        // city_id is concatenated as is, so null is sent as the text "null".
        String action = "pro_gz_work_list?page=" + page + "&city_id=" + city_id;
        LogUtil.d(TAG, "获取设计师作品的列表数据==page is " + page + ",city_id is " + city_id);
        String jsonString = mNetRequService.requestData(method, action, null, mNeedCach);
        JSONObject dataObj = null;
        JSONObject resultObj;
        // Stays null unless data.pro_gz_work_list.collections can be reached.
        ArrayList<JSONObject> commentsArr = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);
                dataObj = resultObj.optJSONObject("data");
                if (dataObj != null) {
                    dataObj = dataObj.optJSONObject("pro_gz_work_list");
                    if (dataObj != null) {
                        JSONArray commentarr = dataObj.optJSONArray("collections");
                        commentsArr = JSONUtil.arrayToList(commentarr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return commentsArr;
    }

    /**
     * 获取用户主页的评论列表 参数： user_id
     */
    public ArrayList<JSONObject> getUser_home_review_list(int user_id) {
        String method = "GET";
        // user_id is an int, so no encoding or null check is needed in the query.
        String action = "user_home_review_list?user_id=" + user_id;
        String jsonString = mNetRequService.requestData(method, action, null, mNeedCach);
        JSONObject dataObj = null;
        JSONObject resultObj;
        // Stays null unless data.user_home_review_list.reviews can be reached; parse errors also
        // leave it null.
        ArrayList<JSONObject> commentsArr = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);
                dataObj = resultObj.optJSONObject("data");
                if (dataObj != null) {
                    dataObj = dataObj.optJSONObject("user_home_review_list");
                    if (dataObj != null) {
                        JSONArray commentarr = dataObj.optJSONArray("reviews");
                        commentsArr = JSONUtil.arrayToList(commentarr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return commentsArr;
    }

}
