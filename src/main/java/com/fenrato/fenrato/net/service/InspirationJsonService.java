/*
 * Fetches inspiration content from the server: album lists, tag categories, photo lists, single
 * photo details, a photo's collection history and a user's album list. Every method builds a
 * relative endpoint with a query string and sends a GET through NetRequestService with the
 * mNeedCach flag. It then goes through the response's "data" object into a named section and takes
 * an array or object from it, and arrays become lists through JSONUtil.arrayToList. Each method
 * returns null when the response fails StringUtil.checkStr, when a level of the path is missing,
 * or when parsing throws JSONException, so callers must check for null. The flag is read on each
 * call, so setNeedCach affects only later requests.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.URLEncodUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灵感服务
 */
public class InspirationJsonService {
    private static final String TAG = InspirationJsonService.class.getSimpleName();

    /**
     * Public and also settable through setNeedCach; passed unchanged as the last argument of every
     * requestData call.
     */
    public boolean mNeedCach = false;

    private Context mContext;
    private NetRequestService mNetRequService;

    public InspirationJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean mNeedCach) {
        this.mNeedCach = mNeedCach;
    }

    /**
     * 灵感图集列表
     * 
     * @param page
     *            当前页
     * @param tagIds
     * @return
     */
    public ArrayList<JSONObject> getPictureAlbumList(int page, String tagIds) {
        // Stays null unless the full path data.idea_collections.collections is present.
        ArrayList<JSONObject> ideaCollectionList = null;
        // Only the tag string is URL-encoded and the page number is plain, so page 2 gives
        // "idea_collections?page=2&tags=" followed by the encoded tags.
        String params = "idea_collections?page=" + page + "&tags=" + URLEncodUtil.getEncodeStr(tagIds);
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return ideaCollectionList;
        }

        try {
            JSONObject obj = new JSONObject(str);
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj == null) {
                // A missing "data" object returns null here, as in the methods below.
                return ideaCollectionList;
            }
            JSONObject ideaCollectionObj = dataObj.optJSONObject("idea_collections");
            if (ideaCollectionObj == null) {
                return ideaCollectionList;
            }
            JSONArray ideaCollectionArr = ideaCollectionObj.optJSONArray("collections");
            // optJSONArray yields null when "collections" is absent or not an array, and that null
            // is handed to arrayToList as it is.
            ideaCollectionList = JSONUtil.arrayToList(ideaCollectionArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ideaCollectionList;
    }

    /**
     * 灵感图集 分类标签
     * 
     * @return
     */
    public ArrayList<JSONObject> getInspirationCateList() {
        ArrayList<JSONObject> tagList = null;
        // This endpoint takes no page or tag parameters, so one call returns the whole category
        // list.
        String params = "idea_photos_tags2";
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return tagList;
        }

        try {
            JSONObject obj = new JSONObject(str);
            // A response without "data" returns null.
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj == null) {
                return tagList;
            }
            JSONObject idea_photos_tags2Obj = dataObj.optJSONObject("idea_photos_tags2");
            if (idea_photos_tags2Obj == null) {
                return tagList;
            }
            JSONArray idea_photos_tags2Arr = idea_photos_tags2Obj.optJSONArray("tags");
            tagList = JSONUtil.arrayToList(idea_photos_tags2Arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tagList;
    }

    /**
     * 灵感图片列表
     * 
     * @param page
     *            当前页
     * @param tagId
     *            分类id
     * @return
     */
    public ArrayList<JSONObject> getPicturesList(int page, String tagId) {
        ArrayList<JSONObject> pictureList = null;
        // Same query layout as getPictureAlbumList, with a single tag id in the tags parameter.
        String params = "idea_photos" + "?page=" + page + "&tags=" + URLEncodUtil.getEncodeStr(tagId);
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return pictureList;
        }

        try {
            JSONObject obj = new JSONObject(str);
            JSONObject dataObj = obj.optJSONObject("data");
            // A reply without "data" returns null.
            if (dataObj == null) {
                return pictureList;
            }
            JSONObject idea_photosObj = dataObj.optJSONObject("idea_photos");
            if (idea_photosObj == null) {
                return pictureList;
            }
            JSONArray photoArr = idea_photosObj.optJSONArray("photos");
            pictureList = JSONUtil.arrayToList(photoArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pictureList;
    }

    /**
     * 图集-图片页面基本信息
     * 
     * @param photoId
     *            图片id
     * @return
     */
    public JSONObject photo_info_base(String photoId) {
        JSONObject photoObj = null;
        // photoId is appended as given, without the encoding used for tags.
        String params = "photo_info_base" + "?photo_id=" + photoId;
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        // The raw response is logged before the empty check, so an empty or null reply also shows
        // in the log.
        LogUtil.d(TAG, "photo_info_base==str is " + str);
        if (!StringUtil.checkStr(str)) {
            return photoObj;
        }

        try {
            JSONObject obj = new JSONObject(str);
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj == null) {
                return photoObj;
            }
            JSONObject photo_info_baseObj = dataObj.optJSONObject("photo_info_base");
            if (photo_info_baseObj == null) {
                return photoObj;
            }

            // Only the inner photo object is returned; nothing else in photo_info_base reaches the
            // caller.
            photoObj = photo_info_baseObj.optJSONObject("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photoObj;
    }

    /**
     * 图片瀑布流详情
     * 
     * @param photoId
     * @return
     */
    public JSONObject getPictureWallDetail(int photoId) {
        JSONObject obj = null;
        String params = "photo_info_more" + "?photo_id=" + photoId;
        LogUtil.d(TAG, "图片 瀑布流详情==params is " + params);
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        if (StringUtil.checkStr(str)) {
            try {
                // Unlike the other methods, the whole data object is returned and the caller picks
                // the sections it needs; a missing data key gives null.
                obj = new JSONObject(str).optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 图片的历史收藏列表
     * 
     * @param page
     *            上传当前页码
     * @param photoId
     *            图片id
     * @return
     */
    public ArrayList<JSONObject> getPicturesColMoreList(int page, int photoId) {
        ArrayList<JSONObject> picturesColList = null;
        // Both values are ints, so no encoding is needed; page 1 for photo 7 gives
        // "photo_col_history?page=1&photo_id=7".
        String params = "photo_col_history" + "?page=" + page + "&photo_id=" + photoId;
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return picturesColList;
        }

        try {
            JSONObject obj = new JSONObject(str);
            JSONObject dataObj = obj.optJSONObject("data");
            // A missing "data" returns null.
            if (dataObj == null) {
                return picturesColList;
            }
            JSONObject photo_col_historyObj = dataObj.optJSONObject("photo_col_history");
            if (photo_col_historyObj == null) {
                return picturesColList;
            }
            // The history entries sit under "list", not under a key named after the endpoint.
            JSONArray listArr = photo_col_historyObj.optJSONArray("list");
            picturesColList = JSONUtil.arrayToList(listArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picturesColList;
    }

    /**
     * 用户主页的灵感图集列表
     * 
     * @param userId
     * @param page
     *            上传当前页码
     * @return
     */
    public ArrayList<JSONObject> getUser_home_ideabook_list(int userId, int page) {
        ArrayList<JSONObject> picturesColList = null;
        // The user id comes before the page here, the reverse of the other paged requests.
        String params = "user_home_ideabook_list" + "?user_id=" + userId + "&page=" + page;
        String str = mNetRequService.requestData("GET", params, null, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return picturesColList;
        }

        try {
            JSONObject obj = new JSONObject(str);
            JSONObject dataObj = obj.optJSONObject("data");
            // A missing "data" returns null.
            if (dataObj == null) {
                return picturesColList;
            }
            JSONObject user_home_ideabook_listObj = dataObj.optJSONObject("user_home_ideabook_list");
            if (user_home_ideabook_listObj == null) {
                return picturesColList;
            }
            // The user's albums come back under "collections", the same key used in
            // getPictureAlbumList.
            JSONArray listArr = user_home_ideabook_listObj.optJSONArray("collections");
            picturesColList = JSONUtil.arrayToList(listArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picturesColList;
    }
}
