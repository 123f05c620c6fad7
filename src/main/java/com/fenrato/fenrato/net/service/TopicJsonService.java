/*
 * Wraps the server's topic, photo-comment, diary and reply-like actions: each method builds an
 * action string (GET with query parameters appended, POST with a parameter map) and sends it
 * through the shared NetRequestService along with mNeedCach. It then parses the returned text with
 * org.json. Parse errors are printed and swallowed, so callers see null instead of an exception,
 * and several methods unwrap a nested object under "data" before returning. topic_like_status
 * takes an already fetched object holding topic_info.data.reply_list, collects the reply ids and
 * posts them in a second request to learn which replies are liked.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.ui.listener.CommentListener;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题服务
 */
public class TopicJsonService {

    private static final String TAG = "TopicJsonService";
    private Context mContext;
    /**
     * Read on every request rather than copied at construction, so setNeedCach or a direct write
     * affects all later calls on this instance.
     */
    public boolean mNeedCach = false;
    private UserJsonService mUserJsonService;

    public TopicJsonService(Context con) {
        mContext = con;
        // The request service is created once per instance here, even though its field is declared
        // further down, and every request method goes through it.
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean needCach) {
        mNeedCach = needCach;
    }

    private NetRequestService mNetRequService;

    /**
     * Returns only the "data" object of the topic_info_page response, or null when
     * StringUtil.checkStr rejects the response, the text is not valid JSON, or "data" is absent;
     * topic_id is appended to the query without encoding.
     */
    public JSONObject getTopicDetail(int topic_id) {
        String method = "GET";
        String action = "topic_info_page?topic_id=" + topic_id;
        String jsonString = mNetRequService.requestData(method, action, null, mNeedCach);
        JSONObject dataObj = null;
        if (StringUtil.checkStr(jsonString)) {
            JSONObject resultObj;
            try {
                resultObj = new JSONObject(jsonString);
                // optJSONObject yields null instead of throwing when "data" is missing or not an
                // object.
                dataObj = resultObj.optJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataObj;
    }

    /**
     * 获取图片评论 参数： photo_id (int):图片ID page (int):第几页
     */
    public ArrayList<JSONObject> getPhotoComments(int photo_id, int page) {
        String method = "GET";
        String action = "photo_comments?photo_id=" + photo_id + "&page=" + page;
        String jsonString = mNetRequService.requestData(method, action, null, mNeedCach);
        JSONObject dataObj = null;
        JSONObject resultObj;
        // Stays null unless the path data.photo_comments.comments can be followed; each level is
        // checked before going deeper.
        ArrayList<JSONObject> commentsArr = null;
        LogUtil.d(TAG, "getPhotoComments()==params is " + action + ",str is " + jsonString);
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);
                dataObj = resultObj.optJSONObject("data");
                if (dataObj != null) {
                    dataObj = dataObj.optJSONObject("photo_comments");
                    if (dataObj != null) {
                        JSONArray commentarr = dataObj.optJSONArray("comments");
                        // commentarr is null when "comments" is missing or not an array, and what
                        // comes back then depends on JSONUtil.arrayToList.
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
     * Posts a new topic and returns the data.action_topic_create object rather than the whole
     * response, or null when any level is missing or parsing fails.
     */
    public JSONObject action_topic_create(String book_id, String photo_class_id, String content, String title) {
        String method = "POST";
        String action = "action_topic_create";
        Map<String, String> paraMaps = new HashMap<String, String>();
        // String.valueOf on a null String argument produces the text "null", so a missing id is
        // sent as that word rather than omitted.
        paraMaps.put("book_id", String.valueOf(book_id));
        // The server key is class_id even though the argument is named photo_class_id.
        paraMaps.put("class_id", String.valueOf(photo_class_id));
        paraMaps.put("content", content);
        paraMaps.put("title", title);
        String jsonString = mNetRequService.requestData(method, action, paraMaps, mNeedCach);
        LogUtil.d(TAG, " 发表讨论==str is " + jsonString);
        JSONObject resultObjStr = null;
        JSONObject dataObj = null;
        if (StringUtil.checkStr(jsonString)) {
            JSONObject resultObj;
            try {
                resultObj = new JSONObject(jsonString);
                dataObj = resultObj.optJSONObject("data");
                if (dataObj != null) {
                    resultObjStr = dataObj.optJSONObject("action_topic_create");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObjStr;
    }

    /**
     * Posts to the same action_topic_create endpoint with reply fields instead of book and title,
     * and returns the whole parsed response without unwrapping "data".
     */
    public JSONObject action_topic_create2(String author_id, String reply_id, String topic_id, String content) {
        String method = "POST";
        String action = "action_topic_create";
        Map<String, String> paraMaps = new HashMap<String, String>();
        paraMaps.put("author_id", author_id);
        paraMaps.put("reply_id", reply_id);
        paraMaps.put("topic_id", topic_id);
        paraMaps.put("content", content);
        String jsonString = mNetRequService.requestData(method, action, paraMaps, mNeedCach);
        LogUtil.d(TAG, " 发表讨论==str is " + jsonString);
        JSONObject resultObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    /**
     * Returns the whole parsed response; the three arguments are put into the map unchanged, null
     * included.
     */
    public JSONObject action_topic_comment_create(String content, String reply_id, String reply_to_user_id) {
        String method = "POST";
        String action = "action_topic_comment_create";
        Map<String, String> paraMaps = new HashMap<String, String>();
        paraMaps.put("reply_id", reply_id);
        paraMaps.put("reply_to_user_id", reply_to_user_id);
        paraMaps.put("content", content);
        String jsonString = mNetRequService.requestData(method, action, paraMaps, mNeedCach);
        LogUtil.d(TAG, "reply_id is " + reply_id + ",reply_to_user_id is " + reply_to_user_id + "发表讨论==str is " + jsonString);
        JSONObject resultObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    /**
     * Returns the whole parsed response; only book_id and content are optional in the request
     * body.
     */
    public JSONObject action_diary_create(String book_id, String content, String post_date, String section, String diary_id) {
        String method = "POST";
        String action = "action_diary_create";
        Map<String, String> paraMaps = new HashMap<String, String>();
        // book_id and content are added only when StringUtil.checkStr accepts them, while
        // post_date, section and diary_id are always put.
        if (StringUtil.checkStr(book_id)) {
            paraMaps.put("book_id", String.valueOf(book_id));
        }
        if (StringUtil.checkStr(content)) {
            paraMaps.put("content", String.valueOf(content));
        }
        // A null post_date is sent as the text "null" because of String.valueOf, whereas null
        // section or diary_id values go into the map as null.
        paraMaps.put("post_date", String.valueOf(post_date));
        paraMaps.put("section", section);
        paraMaps.put("diary_id", diary_id);
        String jsonString = mNetRequService.requestData(method, action, paraMaps, mNeedCach);
        LogUtil.d(TAG, " 发表讨论==str is " + jsonString + ",book_id is " + book_id + ",diary_id is " + diary_id + ",content is " + content + ",post_date is " + post_date + ",section is " + section);
        JSONObject resultObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    /**
     * 获取所有配置中的 config_defined_str 参数：无
     */

    public JSONObject getConfig_defined_strObj() {
        String method = "GET";
        String action = "config_all";
        String jsonString = mNetRequService.requestData(method, action, null,
                mNeedCach);
        // Each level of data.config_defined_str is looked up with opt methods, so a missing level
        // leaves strObj null instead of throwing.
        JSONObject resultObj = null;
        JSONObject dataObj = null;
        JSONObject strObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);
                dataObj = resultObj.optJSONObject("data");
                if (dataObj != null) {
                    strObj = dataObj.optJSONObject("config_defined_str");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strObj;
    }

    public JSONObject action_comment_post(String item_type, String item_id, String content, String parent_id, CommentListener l) {
        if (mUserJsonService == null) {
            mUserJsonService = new UserJsonService(mContext);
        }
        return null;
    }

    /**
     * Action方法： action_diary_pic_del 参数： pic_id: 图片ID
     */
    public JSONObject action_diary_pic_del(String pic_id) {
        // Uses GET with pic_id in the query string and returns the whole parsed response, or null
        // on an unusable response.
        String method = "GET";
        String action = "action_diary_pic_del?pic_id=" + pic_id;
        String jsonString = mNetRequService.requestData(method, action, null, mNeedCach);
        JSONObject resultObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    /**
     * Sends reply_id and liking exactly as given, so the caller decides the liking value; the
     * whole parsed response is returned.
     */
    public JSONObject reply_like_toggle(String reply_id, String liking) {
        String method = "POST";
        String action = "reply_like_toggle";
        Map<String, String> paraMaps = new HashMap<String, String>();
        paraMaps.put("reply_id", reply_id);
        paraMaps.put("liking", liking);
        String jsonString = mNetRequService.requestData(method, action, paraMaps, mNeedCach);
        JSONObject resultObj = null;
        if (StringUtil.checkStr(jsonString)) {
            try {
                resultObj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObj;
    }

    /**
     * Returns the liked_ids array from the topic_like_status response, or null when the input is
     * null, any level of topic_info.data.reply_list is missing, reply_list is empty, or the second
     * response has no data.topic_like_status.
     */
    public JSONArray topic_like_status(JSONObject resultObj) {
        if (resultObj == null) {
            return null;
        }
        JSONObject topicInfoObj = resultObj.optJSONObject("topic_info");
        if (topicInfoObj == null) {
            return null;
        }
        JSONObject dataObj = topicInfoObj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray reply_list = dataObj.optJSONArray("reply_list");
        // The network request is made only when there is at least one reply to ask about.
        if (reply_list != null && reply_list.length() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < reply_list.length(); i++) {
                JSONObject obj = reply_list.optJSONObject(i);
                // optInt gives 0 when a reply has no numeric "id", so such a reply is still sent
                // as 0.
                int id = obj.optInt("id");
                // For replies with ids 5, 9 and 12 this builds "5,9,12,"; the trailing comma is
                // removed below to give "5,9,12".
                sb.append(id + ",");
            }
            LogUtil.d("topic_like_status", "topic_like_status()==sb.toString()" + sb.toString());
            // Always true here, because a non-empty reply_list appends at least one comma.
            if (sb.length() > 0) {
                int lastIndexOf = sb.lastIndexOf(",");
                sb.deleteCharAt(lastIndexOf);

                String method = "POST";
                String action = "topic_like_status";
                String reply_ids = sb.toString();
                Map<String, String> paraMaps = new HashMap<String, String>();
                paraMaps.put("reply_ids", reply_ids);
                String jsonString = mNetRequService.requestData(method, action, paraMaps, mNeedCach);
                if (StringUtil.checkStr(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        // Reuses dataObj, which now refers to the second response's data, not the
                        // input's.
                        dataObj = object.optJSONObject("data");
                        if (dataObj == null) {
                            return null;
                        }
                        JSONObject topic_like_status = dataObj
                                .optJSONObject("topic_like_status");
                        // When liked_ids is missing or not an array, control falls through to the
                        // final return null.
                        if (topic_like_status != null) {
                            JSONArray liked_ids = topic_like_status
                                    .optJSONArray("liked_ids");
                            if (liked_ids != null) {
                                return liked_ids;
                            }
                        } else {
                            return null;
                        }

                    } catch (JSONException e) {
                        // A parse failure is printed and the method then returns null at the end.
                        e.printStackTrace();
                    }

                }
            }
        }
        return null;
    }


}
