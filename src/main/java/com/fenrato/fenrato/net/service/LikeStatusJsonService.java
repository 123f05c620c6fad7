/*
 * Asks the server which collections or photos the current user has liked, and fetches a single
 * photo's info. The two status methods read an int id from each list item under a key the caller
 * gives, join the ids into a comma list and send a GET through NetRequestService. They return the
 * liking_ids array from the endpoint's section of "data", or null for an empty list, an empty
 * reply, a missing level or a JSONException. getPhoto_info goes through data.photo_info.photo for
 * one id, with the same null cases for the reply.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞服务
 */
public class LikeStatusJsonService {
    public static final String TAG = "LikeStatusJsonService";

    public boolean mNeedCach = false;
    private Context mContext;
    private NetRequestService mNetRequService;

    public LikeStatusJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean mNeedCach) {
        this.mNeedCach = mNeedCach;
    }

    /**
     * 根据图集的id返回当前用户对这些图集的点赞状态
     * 
     * @param listJson
     *            上传图集列表
     * @param keyId
     *            服务器返回json中对应的key
     * @return 返回该用户当前点赞列表
     */
    public JSONArray getCollections_like_status(ArrayList<JSONObject> listJson, String keyId) {
        JSONArray liking_idsArr = null;
        // An empty or null list returns null without sending any request.
        if (listJson == null || listJson.size() <= 0) {
            return liking_idsArr;
        }

        StringBuilder col_idsSB = new StringBuilder();
        for (int i = 0; i < listJson.size(); i++) {
            JSONObject collectionJson = listJson.get(i);
            // optInt gives 0 when the key is missing or not numeric, so such an item still adds
            // "0" to the list.
            int optID = collectionJson.optInt(keyId);
            col_idsSB.append(optID + ",");
        }
        // The list keeps its trailing comma here, so items with ids 3 and 5 send "col_ids=3,5,".
        String params = "collections_like_status" + "?col_ids=" + col_idsSB.toString();
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        LogUtil.d(TAG, "getCollections_like_status()==col_ids is " + col_idsSB.toString() + ",str is " + str);
        if (!StringUtil.checkStr(str)) {
            return liking_idsArr;
        }

        try {
            JSONObject obj = new JSONObject(str);
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj == null) {
                return liking_idsArr;
            }
            JSONObject collections_like_statusObj = dataObj.optJSONObject("collections_like_status");
            if (collections_like_statusObj == null) {
                return liking_idsArr;
            }
            liking_idsArr = collections_like_statusObj.optJSONArray("liking_ids");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return liking_idsArr;
    }

    /**
     * 根据图片的id返回当前用户对这些图片的点赞状态
     * 
     * @param listJson
     *            上传图片列表
     * @param keyId
     *            服务器返回json中对应的key
     * @return 返回该用户当前点赞列表
     */
    public JSONArray getPhotos_like_status(ArrayList<JSONObject> listJson, String keyId) {
        JSONArray liking_idsArr = null;
        // This check also ensures that at least one comma exists for deleteCharAt below.
        if (listJson == null || listJson.size() <= 0) {
            return liking_idsArr;
        }

        StringBuilder photo_idsSB = new StringBuilder();
        for (int i = 0; i < listJson.size(); i++) {
            JSONObject collectionJson = listJson.get(i);
            int optID = collectionJson.optInt(keyId);
            photo_idsSB.append(optID + ",");
        }
        // Removes the trailing comma, so ids 3 and 5 send "photo_ids=3,5".
        photo_idsSB.deleteCharAt(photo_idsSB.lastIndexOf(","));
        String params = "photos_like_status" + "?photo_ids=" + photo_idsSB.toString();
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        LogUtil.d(TAG, "getPhotos_like_status==str is " + str);
        if (!StringUtil.checkStr(str)) {
            return liking_idsArr;
        }

        try {
            JSONObject obj = new JSONObject(str);
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj == null) {
                return liking_idsArr;
            }
            // Despite the variable name, this reads the photos_like_status section.
            JSONObject collections_like_statusObj = dataObj.optJSONObject("photos_like_status");
            if (collections_like_statusObj == null) {
                return liking_idsArr;
            }
            liking_idsArr = collections_like_statusObj.optJSONArray("liking_ids");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return liking_idsArr;
    }

    /**
     * 获取一张图片的信息
     * 
     * @param photoId
     *            图片id
     * @return
     */
    public JSONObject getPhoto_info(String photoId) {
        JSONObject obj = null;
        // photoId is appended as given, without URL encoding.
        String params = "photo_info" + "?photo_id=" + photoId;
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return obj;
        }

        try {
            JSONObject dataObj = new JSONObject(str).optJSONObject("data");
            if (dataObj == null) {
                return obj;
            }

            JSONObject photo_infoObj = dataObj.optJSONObject("photo_info");
            if (photo_infoObj == null) {
                return obj;
            }
            obj = photo_infoObj.optJSONObject("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
