/*
 * Wraps calls to named server endpoints for user settings, messages, follows, collections and
 * purchase lists, and returns the replies as org.json values. Nearly every method builds an
 * endpoint name, with any query string appended, and an optional parameter map. It then passes
 * them with the HTTP verb and the shared mNeedCach flag to NetRequestService.requestData. A reply
 * rejected by StringUtil.checkStr, or one that is not valid JSON, becomes null or false, and the
 * parse exception is only printed. Otherwise a method returns one of four things: the whole reply,
 * the "data" object or a value nested in it under a key named after the endpoint, a list from
 * JSONUtil.arrayToList, or a boolean that only says whether something was present.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.net.NetUrl;
import com.fenrato.fenrato.utils.HttpClientUtil;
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
 * Apart from mNeedCach, fields are set once in the constructor. Successive calls on one instance
 * differ only in their arguments and in the flag's value at the time of each call.
 */
public class UserJsonService {

  /**
   * Log tag for most LogUtil.d calls in this class; getSettings_user_mobile_get_code logs under
   * its own method name instead.
   */
  private static final String TAG = "UserJsonService";
  /**
   * Read only by the constructor to build mNetRequService; no request method uses it afterwards.
   */
  private Context mContext;
  /**
   * Carries every request except the multipart post in action_buylist_detail_create, which goes
   * through HttpClientUtil.
   */
  private NetRequestService mNetRequService;
  /**
   * Passed unchanged as the last requestData argument on each request and read at call time. A
   * change made through setNeedCach or by direct assignment therefore affects only calls made
   * after it.
   */
  public boolean mNeedCach = false;

  // 实例化一个服务类
  public UserJsonService(Context con) {
    mContext = con;
    // Built once per service, so all requests from this instance share one NetRequestService
    // created on the same context.
    mNetRequService = new NetRequestService(mContext);
  }

  /**
   * 设置是否需要cach
   * 
   * @param needCach
   *          true为需要加cach
   */
  public void setNeedCach(boolean needCach) {
    // The field is also public, so callers may assign it directly; both routes have the same
    // effect on later requests.
    mNeedCach = needCach;
  }

  public JSONObject getSettingsUserinfo() {
    // 获取我的信息服务方法名
    String params = "settings_user_info";
    // A GET with no parameter map; the endpoint name alone selects what the server returns.
    String str = mNetRequService.requestData("GET", params, null, mNeedCach);
    LogUtil.d(TAG, "getSettingsUserinfo==str is " + str);
    JSONObject retJsonObject = null;
    // Parsing starts only when checkStr accepts the reply; otherwise retJsonObject is still null
    // and is returned as is.
    if (StringUtil.checkStr(str)) {
      JSONObject jsonObj = null;
      try {
        jsonObj = new JSONObject(str);
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          // optJSONObject returns null rather than throwing when the key is missing or holds a
          // non-object. For example, {"data":{"settings_user_info":5}} yields null, which is the
          // same result as a reply with no "data" at all.
          retJsonObject = dataObj.optJSONObject("settings_user_info");
          return retJsonObject;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return retJsonObject;
  }

  /**
   * 提交个人详情资料
   * 
   * @param city_id
   *          城市，如北京
   * @param community
   *          小区
   * @param area
   *          大小
   * @param layout_type
   *          户型类别
   * @param layout_room
   *          卧室数量
   * @param layout_hall
   *          客厅数量
   * @param layout_bath
   *          卫生间数量
   * @param budget
   *          预算
   * @param start_year
   *          装修时间的年份
   * @param start_month
   *          装修时间的月份
   * @param remark
   *          备注
   * @param user_styles
   *          风格
   * @return
   */
  public JSONObject commitData(String city_id, String community, String area, String layout_type,
      String layout_room, String layout_hall, String layout_bath, String budget, String start_year,
      String start_month, String remark, String user_styles) {
    LogUtil.d(TAG, "commitData==city_id is " + city_id + ",community is " + community + ",area is "
        + area + ",layout_type is " + layout_type + ",layout_room is " + layout_room
        + ",layout_hall is " + layout_hall + ",layout_bath is " + layout_bath + ",budget is "
        + budget + ",start_year is " + start_year + ",start_month is " + start_month + ",remark is "
        + remark + ",user_styles is " + user_styles);
    // All twelve fields are posted in one map. The caller gets the whole parsed reply, so deciding
    // whether the change succeeded is left to it.
    String params = "settings_user_demand_modify";
    String methodType = "POST";
    // HashMap accepts null values, so a null argument is kept as a null entry; nothing here drops
    // or replaces it before requestData.
    Map<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("city_id", city_id);
    paramMaps.put("community", community);
    paramMaps.put("area", area);
    paramMaps.put("layout_type", layout_type);
    paramMaps.put("layout_room", layout_room);
    paramMaps.put("layout_hall", layout_hall);
    paramMaps.put("layout_bath", layout_bath);
    paramMaps.put("budget", budget);
    paramMaps.put("start_year", start_year);
    paramMaps.put("start_month", start_month);
    paramMaps.put("remark", remark);
    paramMaps.put("user_styles", user_styles);
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    LogUtil.d(TAG, "commitData()==str is " + str);
    JSONObject jobj = null;
    // A rejected reply returns null before any parsing. A malformed one also ends as null, because
    // jobj is never assigned when the JSONObject constructor throws.
    if (!StringUtil.checkStr(str)) {
      return jobj;
    }
    try {
      jobj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jobj;
  }

  /**
   * 创建我的工地
   * 
   * @param city_id
   *          城市
   * @param col_name
   *          工地名称
   * @param area
   *          大小
   * @param community
   *          小区
   * @param layout_type
   *          户型
   * @param layout_room
   *          卧室数量
   * @param layout_hall
   *          客厅数量
   * @param layout_bath
   *          卫生间数量
   * @param cost_total
   *          工程总价
   * @param cost_detail
   *          工程明细
   * @return
   */
  public boolean createWorkerForm(String city_id, String col_name, String area, String community,
      String layout_type, String layout_room, String layout_hall, String layout_bath,
      String cost_total, String cost_detail) {
    // Success means only that the reply parses and carries a "data" object. Its contents are not
    // inspected, so {"data":{}} returns true, while {"data":null} or a reply with no "data"
    // returns false.
    String params = "action_work_create";
    String methodType = "POST";
    Map<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("city_id", city_id);
    paramMaps.put("community", community);
    paramMaps.put("area", area);
    paramMaps.put("layout_type", layout_type);
    paramMaps.put("layout_room", layout_room);
    paramMaps.put("layout_hall", layout_hall);
    paramMaps.put("layout_bath", layout_bath);
    paramMaps.put("col_name", col_name);
    paramMaps.put("cost_total", cost_total);
    paramMaps.put("cost_detail", cost_detail);
    // The map holds ten fields; the key order in the map does not matter to the result, which
    // depends only on the reply.
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    LogUtil.d(TAG, "commitData()==str is " + str);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject dataObj = new JSONObject(str).optJSONObject("data");
      if (null != dataObj) {
        return true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 设计师页面的提交
   * 
   * @param bio
   *          个人介绍
   * @param city_id
   *          城市
   * @param company
   *          公司
   * @param nick
   *          昵称
   * @param pro_price_max
   *          最大值
   * @param pro_price_min
   *          最小值
   * @param pro_services
   *          服务
   * @param pro_slogan
   *          口号
   * @param pro_styles
   *          风格
   * @param pro_work_type
   *          工作类型
   * @return
   */
  public boolean commitDesignerHomeData(String bio, String city_id, String company, String nick,
      String pro_price_max, String pro_price_min, String pro_services, String pro_slogan,
      String pro_styles, String pro_work_type) {
    LogUtil.d(TAG, "commitData==bio is " + bio + ",city_id is " + city_id + ",company is "
        + company + ",nick is " + nick + ",pro_price_max is " + pro_price_max + ",pro_price_min is "
        + pro_price_min + ",pro_services is " + pro_services + ",pro_slogan is " + pro_slogan
        + ",pro_styles is " + pro_styles + ",pro_work_type is " + pro_work_type);
    // The result follows the same presence-only rule as createWorkerForm: true whenever "data" in
    // the reply is a JSON object, whatever it holds.
    String params = "settings_user_pro_page_modify";
    String methodType = "POST";
    Map<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("city_id", city_id);
    paramMaps.put("bio", bio);
    paramMaps.put("company", company);
    paramMaps.put("nick", nick);
    paramMaps.put("pro_price_max", pro_price_max);
    paramMaps.put("pro_price_min", pro_price_min);
    paramMaps.put("pro_services", pro_services);
    paramMaps.put("pro_slogan", pro_slogan);
    paramMaps.put("pro_styles", pro_styles);
    paramMaps.put("pro_work_type", pro_work_type);

    LogUtil.d(TAG, "设计师主页设置提交==bio is " + bio + ",city_id is " + city_id + ",company is "
        + company + ",nick is " + nick + ",pro_price_max is " + pro_price_max + ",pro_price_min is "
        + pro_price_min + ",pro_services is " + pro_services + ",pro_slogan is " + pro_slogan
        + ",pro_styles is " + pro_styles + ",pro_work_type is " + pro_work_type);
    // Only this call reaches the network; the two log lines before it record the same arguments
    // under different messages.
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    LogUtil.d(TAG, "commitData()==str is " + str);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject dataObj = new JSONObject(str).optJSONObject("data");
      if (null != dataObj) {
        return true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 创建样板间
   * 
   * @param col_idStr
   *          工地ID
   * @param area
   *          房屋大小
   * @param city_id
   *          城市
   * @param col_name
   *          名称
   * @param community
   *          小区
   * @param cost_detail
   *          工程明细
   * @param cost_total
   *          工程总价
   * @param layout_bath
   *          卫生间数量
   * @param layout_hall
   *          客厅数量
   * @param layout_room
   *          卧室数量
   * @param layout_type
   *          户型
   * @return
   */
  public boolean action_showhome_create(String col_idStr, String area, String city_id,
      String col_name, String community, String cost_detail, String cost_total,
      String layout_bath, String layout_hall, String layout_room, String layout_type) {
    // Unlike the other boolean posts, this one succeeds only when the reply reaches
    // data.action_showhome_create.col_id and that id is positive.
    String params = "action_showhome_create";
    String methodType = "POST";
    Map<String, String> paramMaps = new HashMap<String, String>();
    // The caller's col_idStr is sent under the key col_id, the same name the new id is read from
    // in the reply below.
    paramMaps.put("col_id", col_idStr);
    paramMaps.put("area", area);
    paramMaps.put("city_id", city_id);
    paramMaps.put("col_name", col_name);
    paramMaps.put("community", community);
    paramMaps.put("cost_detail", cost_detail);
    paramMaps.put("cost_total", cost_total);
    paramMaps.put("layout_bath", layout_bath);
    paramMaps.put("layout_hall", layout_hall);
    paramMaps.put("layout_room", layout_room);
    paramMaps.put("layout_type", layout_type);
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject dataObj = new JSONObject(str).optJSONObject("data");
      // Each nesting level is checked separately, so a missing "data" and a missing
      // action_showhome_create object both return false before the id is read.
      if (dataObj == null) {
        return false;
      }
      dataObj = dataObj.optJSONObject("action_showhome_create");
      if (dataObj == null) {
        return false;
      }
      // optInt yields 0 when col_id is missing or not numeric. For example,
      // {"data":{"action_showhome_create":{"col_id":37}}} returns true, while a missing id, 0 or
      // -1 all return false.
      int col_id = dataObj.optInt("col_id");
      if (col_id > 0) {
        return true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 取得系统消息列表
   * 
   * @param page
   *          第几页
   * @return
   */
  public ArrayList<JSONObject> getMyMessage(int page) {
    // The page number is joined into the endpoint name as a query string, and no parameter map is
    // sent. For example, page 2 gives my_messages?page=2.
    String params = "my_messages" + "?page=" + page;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    // Null rather than an empty list marks a rejected or malformed reply, so callers must
    // null-check before iterating.
    ArrayList<JSONObject> infolist = null;
    if (!StringUtil.checkStr(str)) {
      return infolist;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("my_messages");
        // A reply whose data lacks "my_messages" leaves infolist null.
        if (sourInfo != null) {
          JSONArray jsonArray = sourInfo.optJSONArray("messages");
          // optJSONArray returns null when "messages" is absent or not an array, and that value is
          // handed straight to JSONUtil.arrayToList.
          infolist = JSONUtil.arrayToList(jsonArray);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infolist;
  }

  /**
   * 获取所有的私信列表
   * 
   * @param page
   *          第几页
   * @return
   */
  public ArrayList<JSONObject> getMyPrivateLetter(int page) {
    // Follows the same steps as getMyMessage but reads data.my_letters.letters. For example, page
    // 1 requests my_letters?page=1.
    String params = "my_letters" + "?page=" + page;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    ArrayList<JSONObject> infolist = null;
    if (!StringUtil.checkStr(str)) {
      return infolist;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("my_letters");
        // A missing "my_letters" object leaves infolist null.
        if (sourInfo != null) {
          JSONArray jsonArray = sourInfo.optJSONArray("letters");
          infolist = JSONUtil.arrayToList(jsonArray);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infolist;
  }

  /**
   * 发送私信
   * 
   * @param to_user_id
   *          对方的ID
   * @param content
   *          详细内容
   * @return
   */
  public boolean action_letter_send(String to_user_id, String content) {
    String params = "action_letter_send";
    String methodType = "POST";
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    // Both values are posted as given; content is sent in the map rather than the query string, so
    // its characters never become part of the endpoint name.
    paramsMap.put("to_user_id", to_user_id);
    paramsMap.put("content", content);
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      // Sending counts as successful when the reply parses and holds a "data" object; any other
      // fields of the reply are not read.
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj == null) {
        return false;
      }
      return true;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 获取消息动态列表
   * 
   * @param page
   *          第几页
   * @return
   */
  public ArrayList<JSONObject> getMy_follow_activity(int page) {
    // Feed items come from data.my_follow_activity.feeds. For example, page 4 requests
    // my_follow_activity?page=4.
    String params = "my_follow_activity" + "?page=" + page;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    ArrayList<JSONObject> infolist = null;
    if (!StringUtil.checkStr(str)) {
      return infolist;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("my_follow_activity");
        // A missing "my_follow_activity" object leaves infolist null.
        if (sourInfo != null) {
          JSONArray jsonArray = sourInfo.optJSONArray("feeds");
          infolist = JSONUtil.arrayToList(jsonArray);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infolist;
  }

  /**
   * 获取评论列表
   * 
   * @param page
   *          第几页
   * @return
   */
  public ArrayList<JSONObject> getMy_comments(int page) {
    // Reads data.my_comments.comments. For example, page 3 requests my_comments?page=3; a reply
    // lacking "comments" passes null on to arrayToList.
    String params = "my_comments" + "?page=" + page;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    ArrayList<JSONObject> infolist = null;
    if (!StringUtil.checkStr(str)) {
      return infolist;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("my_comments");
        // A missing "my_comments" object leaves infolist null.
        if (sourInfo != null) {
          JSONArray jsonArray = sourInfo.optJSONArray("comments");
          infolist = JSONUtil.arrayToList(jsonArray);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infolist;
  }

  /**
   * 添加关注
   * 
   * @param user_id
   *          对方用户ID
   * @return
   */
  public JSONObject addFolowing(int user_id) {
    String params = "action_user_follow";
    String methodType = "POST";
    Map<String, String> maps = new HashMap<String, String>();
    // The int id becomes text by concatenation because the map holds only strings; for example, 15
    // becomes "15".
    maps.put("user_id", user_id + "");
    String str = mNetRequService.requestData(methodType, params, maps, mNeedCach);
    LogUtil.d(TAG, "加关注==addFolowing()==str is " + str);
    JSONObject dataObj = null;
    if (!StringUtil.checkStr(str)) {
      return dataObj;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      JSONObject json_data = jsonObj.optJSONObject("data");
      if (json_data != null) {
        json_data = json_data.optJSONObject("action_user_follow");
        if (json_data != null) {
          // Only the "ret" object is returned. If ret is missing or not an object, the caller gets
          // null even when data.action_user_follow exists.
          dataObj = json_data.optJSONObject("ret");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return dataObj;
  }

  /**
   * 获取关注状态列表
   * 
   * @param user_id
   *          用户ID
   * @return
   */
  public JSONArray getUsers_follow_status(String user_id) {
    // The argument is placed in the user_ids query parameter without being split or checked here.
    String params = "users_follow_status" + "?user_ids=" + user_id;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    LogUtil.d(TAG, "关注状态列表==getUsers_follow_status()==str is " + str + ",user_id is "
        + user_id);
    JSONArray dataObj = null;
    if (!StringUtil.checkStr(str)) {
      return dataObj;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      JSONObject json_data = jsonObj.optJSONObject("data");
      if (json_data != null) {
        json_data = json_data.optJSONObject("users_follow_status");
        if (json_data != null) {
          // Returns the following_ids array itself, or null when any level of
          // data.users_follow_status.following_ids is missing or has the wrong type.
          dataObj = json_data.optJSONArray("following_ids");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return dataObj;
  }

  /**
   * 喜欢收藏
   * 
   * @param col_id
   *          工地ID
   * @param like_status
   *          喜欢状态
   * @return
   */
  public JSONObject action_collection_like(int col_id, int like_status) {
    // col_id and like_status are sent twice: once in the endpoint's query string and again in the
    // POST parameter map. For example, col_id 8 and like_status 1 give
    // action_collection_like?col_id=8&like_status=1 plus the same two form fields.
    String params = "action_collection_like" + "?col_id="
        + col_id + "&like_status=" + like_status;
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("col_id", col_id + "");
    paramsMap.put("like_status", like_status + "");
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    JSONObject dataObj = null;
    if (!StringUtil.checkStr(str)) {
      return dataObj;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      JSONObject json_data = jsonObj.optJSONObject("data");
      if (json_data != null) {
        json_data = json_data.optJSONObject("action_collection_like");
        if (json_data != null) {
          // Like addFolowing, the result is the nested "ret" object; a reply without it yields
          // null.
          dataObj = json_data.optJSONObject("ret");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return dataObj;
  }

  /**
   * 获取指定用户的私信内容列表
   * 
   * @param rel_user_id
   *          对方用户ID
   * @param page
   *          第几页
   * @return
   */
  public JSONObject my_letter_dialog(int rel_user_id, int page) {
    // Both values are joined into the query string; for example, rel_user_id 42 and page 1 give
    // my_letter_dialog?rel_user_id=42&page=1. The whole reply is returned, so the caller reads the
    // dialog out of it.
    String params = "my_letter_dialog" + "?rel_user_id=" + rel_user_id
        + "&page=" + page;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return null;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  // 获取手机验证码
  public JSONObject getSettings_user_mobile_get_code(String mobile) {
    // Posts only the mobile number and returns the whole parsed reply, leaving success and error
    // handling to the caller.
    String params = "settings_user_mobile_get_code";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("mobile", mobile);
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    // Logs under the method name rather than TAG, so filtering the log on TAG does not show this
    // line.
    LogUtil.d("getSettings_user_mobile_get_code",
        "getSettings_user_mobile_get_code()==str is " + str);
    JSONObject jsonObj = null;
    if (!StringUtil.checkStr(str)) {
      return jsonObj;
    }
    try {
      jsonObj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * 提交手机验证码
   * 
   * @param mobile_code
   * @return
   */
  public JSONObject settings_user_mobile_verify(String mobile_code) {
    // Posts the code the user typed as mobile_code and returns the parsed reply, or null when it
    // is rejected or malformed.
    String params = "settings_user_mobile_verify";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("mobile_code", mobile_code);
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    LogUtil.d(TAG, "提交验证码==str is " + str);
    JSONObject jsonObj = null;
    if (!StringUtil.checkStr(str)) {
      return jsonObj;
    }
    try {
      jsonObj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * 发表评论
   * 
   * @param content
   *          评论内容
   * @param item_id
   *          item id
   * @param item_type
   *          item类型
   * @param parent_id
   *          parent id
   * @return
   */
  public JSONObject publishComment(String content, String item_id, String item_type,
      String parent_id) {
    String params = "action_comment_post";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("content", content);
    // Concatenating with "" turns a null String into the text "null". So a null item_id, item_type
    // or parent_id goes out as that text, while a null content stays a null map entry.
    paramsMap.put("item_id", item_id + "");
    paramsMap.put("item_type", item_type + "");
    paramsMap.put("parent_id", parent_id + "");
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    LogUtil.d(TAG, "发表评论==content is " + content + ",item_id is " + item_id + ",item_type is "
        + item_type + ",parent_id is " + parent_id + "str is " + str);
    JSONObject jsonObj = null;
    if (!StringUtil.checkStr(str)) {
      return jsonObj;
    }
    try {
      jsonObj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * 图片喜欢
   * 
   * @param photo_id
   *          photo ID
   * @param like_status
   *          喜欢状态
   * @param from_col_id
   *          被转美点工地ID
   * @return
   */
  public JSONObject action_photo_like(int photo_id, int like_status, int from_col_id) {
    // Unlike action_collection_like, the result is the "data" object itself rather than a nested
    // "ret", and no query string is used.
    String params = "action_photo_like";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("photo_id", photo_id + "");
    paramsMap.put("like_status", like_status + "");
    // All three ints become decimal text; for example, from_col_id 0 is sent as "0" and is not
    // left out.
    paramsMap.put("from_col_id", from_col_id + "");
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    LogUtil.d(TAG, "action_photo_like==str is " + str);
    JSONObject dataObj = null;
    if (!StringUtil.checkStr(str)) {
      return dataObj;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      dataObj = jsonObj.optJSONObject("data");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return dataObj;
  }

  /**
   * 收藏美点
   * 
   * @param col_id
   *          工地ID
   * @param from_col_id
   *          被转美点工地ID
   * @param photo_id
   *          photo ID
   * @param recommend
   *          是否是推荐
   * @param share
   *          是否共享
   * @return
   */
  public JSONObject action_photo_collect(int col_id, int from_col_id, int photo_id,
      String recommend, String share) {
    String params = "action_photo_collect";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("col_id", col_id + "");
    paramsMap.put("from_col_id", from_col_id + "");
    paramsMap.put("photo_id", photo_id + "");
    // recommend and share are already Strings, so + "" changes only null, which it turns into the
    // text "null".
    paramsMap.put("recommend", recommend + "");
    paramsMap.put("share", share + "");
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    LogUtil.d(TAG, "action_photo_like==str is " + str);
    if (!StringUtil.checkStr(str)) {
      return null;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      if (jsonObj != null) {
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          // Returns data.action_photo_collect, or null when that key is absent or does not hold an
          // object.
          return dataObj.optJSONObject("action_photo_collect");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获取美点的收藏列表
   * 
   * @return
   */
  public ArrayList<JSONObject> getMy_idea_collections() {
    // Takes no page argument, so every call requests the same my_idea_collections endpoint; items
    // come from its "collections" array.
    String params = "my_idea_collections";
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    LogUtil.d(TAG, "action_photo_like==str is " + str);
    ArrayList<JSONObject> infolist = null;
    if (!StringUtil.checkStr(str)) {
      return infolist;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("my_idea_collections");
        if (sourInfo != null) {
          JSONArray jsonArray = sourInfo.optJSONArray("collections");
          infolist = JSONUtil.arrayToList(jsonArray);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infolist;
  }

  /**
   * 登录信息
   * 
   * @return
   */
  public JSONObject getUser_session_info() {
    // A GET with no parameters. It returns data.user_session_info, or null when the reply is
    // rejected, malformed or lacks either level.
    String params = "user_session_info";
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    LogUtil.d(TAG, "action_photo_like==str is " + str);
    JSONObject sourInfo = null;
    if (!StringUtil.checkStr(str)) {
      return sourInfo;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        sourInfo = dataObj.optJSONObject("user_session_info");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return sourInfo;
  }

  /**
   * 设置用户的个人基本资料
   * 
   * @param paramsMap
   * @return
   */
  public JSONObject settings_user_basic_info_modify(Map<String, String> paramsMap) {
    // The caller builds the whole field map; this method adds nothing to it and returns the whole
    // parsed reply.
    String params = "settings_user_basic_info_modify";
    String methodType = "POST";
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    LogUtil.d(TAG, "settings_user_basic_info_modify==str is " + str);
    JSONObject jsonObj = null;
    if (!StringUtil.checkStr(str)) {
      return jsonObj;
    }
    try {
      jsonObj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * 家里人提交的图片列表
   * 
   * @return
   */
  public ArrayList<JSONObject> settings_user_demand_pics() {
    // Reads data.settings_user_demand_pics.pics in one GET with no page parameter.
    String params = "settings_user_demand_pics";
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    LogUtil.d(TAG, "settings_user_basic_info_modify==str is " + str);
    ArrayList<JSONObject> infolist = null;
    if (!StringUtil.checkStr(str)) {
      return infolist;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("settings_user_demand_pics");
        // A missing "settings_user_demand_pics" object leaves infolist null.
        if (sourInfo != null) {
          JSONArray jsonArray = sourInfo.optJSONArray("pics");
          infolist = JSONUtil.arrayToList(jsonArray);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infolist;
  }

  /**
   * 删除图片
   * 
   * @param ids
   *          删除图片的ID（可以是一个，也可以是多个）
   * @return
   */
  public boolean delImgs(String ids) {
    // ids goes into the query string of a GET. Per the doc it may name one or several pictures, in
    // whatever joined form the caller passes.
    String params = "settings_user_demand_pic_del" + "?ids=" + ids;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    LogUtil.d(TAG, "settings_user_basic_info_modify==str is " + str);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        // Success needs a JSON array under settings_user_demand_pic_del. An object or other value
        // there counts as failure, and so does a missing key.
        JSONArray sourInfo = dataObj.optJSONArray("settings_user_demand_pic_del");
        if (sourInfo != null) {
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 修改用户预约设置
   * 
   * @param contact_open
   *          是否开放
   * @param contact_type
   *          联系方式类型
   * @return
   */
  public JSONObject settings_user_pro_contact_show_modify(int contact_open, int contact_type) {
    String params = "settings_user_pro_contact_show_modify";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    // Both ints are sent as decimal text; for example, contact_open 1 and contact_type 2 are sent
    // as "1" and "2".
    paramsMap.put("contact_open", contact_open + "");
    paramsMap.put("contact_type", contact_type + "");
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    LogUtil.d(TAG, "预约设置状态==str is " + str);
    JSONObject sourInfo = null;
    if (!StringUtil.checkStr(str)) {
      return sourInfo;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        // Returns the nested settings_user_pro_contact_show_modify object, or null when it or
        // "data" is missing.
        sourInfo = dataObj.optJSONObject("settings_user_pro_contact_show_modify");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return sourInfo;
  }

  /**
   * 提交email验证
   * 
   * @param email
   * @return
   */
  public JSONObject settings_user_email_verify(String email) {
    // Posts the email address and returns the whole parsed reply or null; no result field is
    // checked here.
    String params = "settings_user_email_verify";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("email", email);
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    JSONObject jsobobject = null;
    if (!StringUtil.checkStr(str)) {
      return jsobobject;
    }
    try {
      jsobobject = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsobobject;
  }

  /**
   * 创建灵感本
   * 
   * @param col_name
   *          灵感本名称
   * @return
   */
  public JSONObject action_ideabook_create(String col_name) {
    // Returns the whole reply; nothing here checks whether creation succeeded.
    String params = "action_ideabook_create";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("col_name", col_name);
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    JSONObject jsobobject = null;
    if (!StringUtil.checkStr(str)) {
      return jsobobject;
    }
    try {
      jsobobject = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsobobject;
  }

  /**
   * 三方登录
   * 
   * @param type
   *          登录类型
   * @param access_token
   * @param openid
   * @return
   */
  public JSONObject user_signin_oauth(String type, String access_token, String openid) {
    // type, access_token and openid are posted together unchanged. The reply is returned whole, so
    // the caller must read any sign-in result from it.
    String params = "user_signin_oauth";
    String methodType = "POST";
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("type", type);
    paramsMap.put("access_token", access_token);
    paramsMap.put("openid", openid);
    String str = mNetRequService.requestData(methodType, params, paramsMap, mNeedCach);
    JSONObject jsobobject = null;
    if (!StringUtil.checkStr(str)) {
      return jsobobject;
    }
    try {
      jsobobject = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsobobject;
  }

  /**
   * 删除工地/灵感本
   * 
   * @param col_id
   *          灵感本ID
   * @return
   */
  public JSONObject action_collection_remove(int col_id) {
    // Per the doc this removes a site or an idea book. The id is sent as decimal text; for
    // example, 12 becomes "12".
    String params = "action_collection_remove";
    String methodType = "POST";
    Map<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("col_id", col_id + "");
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    JSONObject jsonObj = null;
    if (!StringUtil.checkStr(str)) {
      return jsonObj;
    }
    try {
      jsonObj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * 检查android版本
   * 
   * @return
   */
  public JSONObject check_global_android(String ver) {
    // ver becomes the query value; for example, ver 3 gives check_global_android?ver=3. Reading
    // the reply is left to the caller.
    String params = "check_global_android" + "?ver=" + ver;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    JSONObject jsonObj = null;
    if (!StringUtil.checkStr(str)) {
      return jsonObj;
    }
    try {
      jsonObj = new JSONObject(str);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * 获取灵感本信息
   * 
   * @param col_id
   *          灵感本ID
   * @return
   */
  public JSONObject collection_info(String col_id) {
    // Goes two levels deep to data.collection_info.info; a missing level at any depth gives null.
    String params = "collection_info" + "?col_id=" + col_id;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    JSONObject infoObj = null;
    if (!StringUtil.checkStr(str)) {
      return infoObj;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("collection_info");
        if (sourInfo != null) {
          infoObj = sourInfo.optJSONObject("info");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infoObj;
  }

  /**
   * 创建采购单详情
   * 
   * @param amount
   *          数量
   * @param buylist_id
   *          采购单ID
   * @param brand
   *          品牌
   * @param buy_place
   *          购买地点
   * @param cat
   *          类型
   * @param diary_id
   *          日记ID
   * @param name
   *          名称
   * @param price
   *          单价
   * @param price_sum
   *          总价
   * @param ratings
   *          评级
   * @param remark
   *          描述
   * @param style
   *          风格
   * @param unit
   *          单位
   * @param file
   *          图片文件
   * @param detail_id
   *          采购单详情ID
   * @return
   */
  public JSONObject action_buylist_detail_create(String amount, String buylist_id, String brand,
      String buy_place, String cat, String diary_id, String name, String price, String price_sum,
      String ratings, String remark, String style, String unit, String file, String detail_id) {
    // Builds a full URL from NetUrl.getHost() instead of an endpoint name and sends it through
    // HttpClientUtil.post with the file argument. mNeedCach and mNetRequService play no part in
    // this call.
    String serverUrl = NetUrl.getHost() + "action_buylist_detail_create";
    HashMap<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("amount", amount);
    paramMaps.put("buylist_id", buylist_id);
    paramMaps.put("brand", brand);
    paramMaps.put("buy_place", buy_place);
    paramMaps.put("cat", cat);
    paramMaps.put("diary_id", diary_id);
    paramMaps.put("name", name);
    paramMaps.put("price", price);
    paramMaps.put("price_sum", price_sum);
    paramMaps.put("ratings", ratings);
    paramMaps.put("remark", remark);
    paramMaps.put("style", style);
    paramMaps.put("unit", unit);
    paramMaps.put("detail_id", detail_id);
    // All fourteen text fields go in the map, while the file argument travels separately as the
    // first argument to post.
    String calbackStr = HttpClientUtil.post(file, serverUrl, paramMaps);
    // A rejected or malformed reply returns null; otherwise the whole parsed object comes back,
    // with no field checked.
    if (StringUtil.checkStr(calbackStr)) {
      JSONObject jsonObj;
      try {
        jsonObj = new JSONObject(calbackStr);
        return jsonObj;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * 获取灵感本中美点的列表
   * 
   * @param col_id
   *          灵感本ID
   * @param page
   *          页数
   * @return
   */
  public ArrayList<JSONObject> collection_diaries(String col_id, int page) {
    // For example, col_id "5" and page 2 give collection_diaries?col_id=5&page=2; items come from
    // data.collection_diaries.diaries.
    String params = "collection_diaries" + "?col_id=" + col_id
        + "&page=" + page;
    String methodType = "GET";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    ArrayList<JSONObject> infoList = null;
    if (!StringUtil.checkStr(str)) {
      return infoList;
    }
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(str);
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        JSONObject sourInfo = dataObj.optJSONObject("collection_diaries");
        if (sourInfo != null) {
          JSONArray infoArray = sourInfo.optJSONArray("diaries");
          infoList = JSONUtil.arrayToList(infoArray);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infoList;
  }

  /**
   * 修改灵感本简介
   * 
   * @param col_id
   *          灵感本ID
   * @param summary
   *          简介
   * @return
   */
  public boolean action_collection_summary_modify(String col_id, String summary) {
    // Posts the new summary with its idea-book id and returns true only when the reply holds a
    // "data" object.
    String params = "action_collection_summary_modify";
    String methodType = "POST";
    HashMap<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("col_id", col_id);
    paramMaps.put("summary", summary);
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      if (jsonObj != null) {
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 设置灵感本的封面
   * 
   * @param col_id
   *          灵感本ID
   * @param item_id
   *          灵感本ID或者日记ID
   * @return
   */
  public boolean action_collection_photo_set_cover(String col_id, String item_id) {
    // Per the doc, item_id may be an idea-book id or a diary id. The method passes it unchanged
    // and checks only for a "data" object.
    String params = "action_collection_photo_set_cover";
    String methodType = "POST";
    HashMap<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("col_id", col_id);
    paramMaps.put("item_id", item_id);
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      if (jsonObj != null) {
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 从灵感本移除指定美点
   * 
   * @param col_id
   *          灵感本ID
   * @param item_id
   *          灵感本ID或者日记ID
   * @return
   */
  public boolean action_collection_photo_remove(String col_id, String item_id) {
    // Same request shape as action_collection_photo_set_cover, differing only in the endpoint
    // name; success again means only that "data" is present.
    String params = "action_collection_photo_remove";
    String methodType = "POST";
    HashMap<String, String> paramMaps = new HashMap<String, String>();
    paramMaps.put("col_id", col_id);
    paramMaps.put("item_id", item_id);
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      if (jsonObj != null) {
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 删除评论
   * 
   * @param comment_id
   *          评论ID
   * @return
   */
  public boolean action_comment_del(String comment_id) {
    String params = "action_comment_del";
    String methodType = "POST";
    HashMap<String, String> paramMaps = new HashMap<String, String>();
    // The comment id is posted alone. A reply that parses but lacks "data" returns false, the same
    // as an empty reply.
    paramMaps.put("comment_id", comment_id);
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      if (jsonObj != null) {
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 获取指定用户新的提醒数量
   * 
   * @return
   */
  public JSONObject my_remind_new_count() {
    String params = "my_remind_new_count";
    // Uses POST with no parameter map, unlike the other parameterless reads here, which use GET.
    String methodType = "POST";
    String str = mNetRequService.requestData(methodType, params, null, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return null;
    }
    JSONObject infoObject = null;
    try {
      JSONObject jsonObj = new JSONObject(str);
      if (jsonObj != null) {
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          // Returns data.my_remind_new_count, or null when either level is missing or the reply is
          // rejected or malformed.
          infoObject = dataObj.optJSONObject("my_remind_new_count");
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return infoObject;
  }

  /**
   * 采购单中删除一个
   * 
   * @param detail_id
   *          采购单详情ID
   * @return
   */
  public boolean action_buylist_detail_remove(String detail_id) {
    String params = "action_buylist_detail_remove";
    String methodType = "POST";
    HashMap<String, String> paramMaps = new HashMap<String, String>();
    // The detail id is posted alone. Success means only that the reply holds a "data" object; the
    // code does not look at what it contains.
    paramMaps.put("detail_id", detail_id);
    String str = mNetRequService.requestData(methodType, params, paramMaps, mNeedCach);
    if (!StringUtil.checkStr(str)) {
      return false;
    }
    try {
      JSONObject jsonObj = new JSONObject(str);
      if (jsonObj != null) {
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }
}
