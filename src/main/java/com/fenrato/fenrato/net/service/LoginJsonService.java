/*
 * Sends account requests to the server: email sign-in, phone sign-up, password recovery and
 * password change. Each method puts its form fields in a map and POSTs it to a fixed endpoint
 * through NetRequestService with the mNeedCach flag. It returns the whole parsed response rather
 * than its data section, which leaves the caller to read the status fields. An empty reply, or a
 * body that is not valid JSON, gives null.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;

import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始界面服务
 */
public class LoginJsonService {
    private static final String TAG = LoginJsonService.class.getSimpleName();

    /**
     * Passed unchanged to every requestData call; setNeedCach changes it for later calls.
     */
    public boolean mNeedCach = false;

    private Context mContext;
    private NetRequestService mNetRequService;

    public LoginJsonService(Context con) {
        mContext = con;
        mNetRequService = new NetRequestService(mContext);
    }

    public void setNeedCach(boolean mNeedCach) {
        this.mNeedCach = mNeedCach;
    }

    public JSONObject login(String email, String pwd) {
        JSONObject obj = null;
        String params = "user_signin_email";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("email", email);
        paramsMap.put("pwd", pwd);
        // The email and password go in the POST form map, not in the endpoint string.
        String str = mNetRequService.requestData("POST", params, paramsMap, mNeedCach);
        LogUtil.d(TAG, "login()==str is " + str);
        if (!StringUtil.checkStr(str)) {
            return obj;
        }

        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 手机号注册，返回密码
     * 
     * @return
     */
    public JSONObject sendPwdByPhone(String mobile) {
        JSONObject obj = null;
        String params = "user_signup_mobile";
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Only the mobile number is sent; the server's reply object is returned as it is.
        paramsMap.put("mobile", mobile);
        String str = mNetRequService.requestData("POST", params, paramsMap, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return obj;
        }

        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 忘记密码
     * 
     * 通过手机号或者邮箱取回密码
     * 
     * @param account
     * @return
     */
    public JSONObject userPwdGetback(String account) {
        JSONObject obj = null;
        String params = "user_pwd_getback";
        Map<String, String> paramsMap = new HashMap<String, String>();
        // account may hold either a phone number or an email; the same field name is used for
        // both.
        paramsMap.put("account", account);
        String str = mNetRequService.requestData("POST", params, paramsMap, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return obj;
        }

        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 个人中心-修改密码
     * 
     * @param pwd
     * @param repwd
     * @return
     */
    public JSONObject settings_user_pwd_modify(String pwd, String repwd) {
        JSONObject obj = null;
        String params = "settings_user_pwd_modify";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", pwd);
        // Both values are sent as given; this method does not compare them before the request.
        paramsMap.put("repwd", repwd);
        String str = mNetRequService.requestData("POST", params, paramsMap, mNeedCach);
        if (!StringUtil.checkStr(str)) {
            return obj;
        }

        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
