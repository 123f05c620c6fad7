/*
 * Starts the flow for booking a designer through the "find me" service and sends the user to the
 * next screen. find_me_to_design checks UserData.usertype first. AsyDemandInfo then fetches the
 * user's settings info off the UI thread, and in onPostExecute it chooses between the login
 * screen, phone verification and the demand form; each bundle carries from_designer_appointment
 * and author_id. setParams must run before find_me_to_design or forWardDecratePage, because both
 * read the author_id field, which stays 0 until it is set. forWardDecratePage repeats the later
 * routing steps from an already serialized info string, and forwardYuyuePage opens the booking
 * page in a web view.
 */
package com.fenrato.fenrato.net.service;

import android.content.Context;
import android.os.Bundle;

import com.fenrato.fenrato.constants.InterfaceParams;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.MyDecratedDemandActivity;
import com.fenrato.fenrato.ui.activity.VerifyPhoneNumActivity;
import com.fenrato.fenrato.ui.activity.WebviewActivity;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约"来找我"服务
 */
public class FindmeToDesignService {
    private static final String TAG = FindmeToDesignService.class.getSimpleName();

    private Context mContext;
    /**
     * Set only by setParams; author_id is copied into every bundle the routing methods build,
     * except in forwardYuyuePage, which takes its own id.
     */
    private int author_id, author_type;

    private UserJsonService mUserJsonService;

    public FindmeToDesignService(Context con) {
        mContext = con;
        mUserJsonService = new UserJsonService(mContext);
    }

    public void setParams(int author_type, int author_id) {
        this.author_type = author_type;
        this.author_id = author_id;
    }

    /**
     * 来找我服务，仅房主可预约
     */
    public void find_me_to_design() {
        // Only usertype 0 may go on; any other value shows a toast and sends no request.
        if (UserData.usertype == 0) {
            new AsyDemandInfo(mContext, "").execute();
        } else {
            ToastUtil.showToast(mContext, 0, "只有房主才可以预约哦", true);
        }
    }

    private class AsyDemandInfo extends MyAsyncTask {

        protected AsyDemandInfo(Context context, String pdLoadInfo) {
            super(context, pdLoadInfo);
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Runs on the background thread; a null result is passed to onPostExecute and handled
            // there.
            JSONObject settingsUserinfoObj = mUserJsonService.getSettingsUserinfo();

            return settingsUserinfoObj;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            JSONObject settingsUserinfoObj = (JSONObject) result;
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_designer_appointment", true);
            bundle.putInt("author_id", author_id);
            // The login check comes after the fetch, so the request runs even for a signed-out
            // user; without a token the result is ignored and the login screen gets the
            // appointment flags.
            if (!StringUtil.checkStr(UserData.userToken)) {
                // 未登录跳转到登陆页面
                IntentUtil.activityForward(mContext, LoginActivity.class, bundle, false);
            } else {
                if (settingsUserinfoObj == null) {
                    // 未取到用户信息，跳转到填写手机号码页面
                    IntentUtil.activityForward(mContext, VerifyPhoneNumActivity.class, bundle, false);
                } else {
                    // The serialized info is added before the branch, so it reaches the receiving
                    // screen in both the verification and the form cases below.
                    bundle.putString("settingsUserinfoObj", settingsUserinfoObj.toString());
                    // mobile_auth must be exactly the string "1"; null or any other value sends
                    // the user to phone verification.
                    if (!"1".equals(UserData.mobile_auth)) {
                        IntentUtil.activityForward(mContext, VerifyPhoneNumActivity.class, bundle, false);
                    } else {
                        // demand_info is optional; when it is absent the form opens without
                        // prefilled demand data.
                        JSONObject demand_info = settingsUserinfoObj.optJSONObject("demand_info");
                        if (demand_info != null) {
                            bundle.putString("decrated_demand_info", demand_info.toString());
                        }
                        IntentUtil.activityForward(mContext, MyDecratedDemandActivity.class, bundle, false);
                    }
                }
            }

        }

    }

    /**
     * 跳转到装修表单页
     * 
     * @param isFromAppointment
     *            是否是从预约设计师点进来的
     * @param settingsUserinfoStr
     */
    public void forWardDecratePage(boolean isFromAppointment, String settingsUserinfoStr) {
        // When isFromAppointment is false nothing happens and no screen opens.
        if (isFromAppointment) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_designer_appointment", true);
            bundle.putInt("author_id", author_id);
            LogUtil.d(TAG, "跳转到装修表单页面==UserData.mobile_auth is " + UserData.mobile_auth);
            if (!"1".equals(UserData.mobile_auth)) {
                IntentUtil.activityForward(mContext, VerifyPhoneNumActivity.class, bundle, false);
            } else {
                // 已验证手机号码，跳转到装修表单页面
                try {
                    // A string that fails StringUtil.checkStr skips parsing, so the form still
                    // opens, only without demand_info.
                    if (StringUtil.checkStr(settingsUserinfoStr)) {
                        JSONObject settingsUserinfoObj;
                        settingsUserinfoObj = new JSONObject(settingsUserinfoStr);

                        JSONObject demand_info = settingsUserinfoObj.optJSONObject("demand_info");
                        if (demand_info != null) {
                            bundle.putString("decrated_demand_info", demand_info.toString());
                        }
                    }
                    IntentUtil.activityForward(mContext, MyDecratedDemandActivity.class, bundle, false);
                } catch (JSONException e) {
                    // A malformed string lands here before activityForward is reached, so no
                    // screen opens at all.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 跳转到预约页
     * 
     * @param isFromAppointment
     * @param author_id
     */
    public void forwardYuyuePage(boolean isFromAppointment, int author_id) {
        Bundle bundle = new Bundle();
        // The id is appended as is to the base URL, so author_id 42 gives the base followed by
        // "42"; this parameter is used, not the field set by setParams.
        bundle.putString("web_url", InterfaceParams.m_app_pro_contact_info + author_id);
        bundle.putBoolean("from_designer_appointment", isFromAppointment);
        bundle.putString("head_name", "我预约的");
        IntentUtil.activityForward(mContext, WebviewActivity.class, bundle, false);
    }
}
