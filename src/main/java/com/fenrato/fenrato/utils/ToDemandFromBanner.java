/*
 * Fetches the user's settings info in a background task, then picks the screen: login, phone
 * verification or the demand page. The fetch always runs first, and the login and phone checks run
 * on its result in onPostExecute. Every destination receives from_designer_appointment set to
 * true.
 */
package com.fenrato.fenrato.utils;

import android.content.Context;
import android.os.Bundle;

import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.MyDecratedDemandActivity;
import com.fenrato.fenrato.ui.activity.VerifyPhoneNumActivity;
import com.fenrato.fenrato.ui.view.MyAsyncTask;

import org.json.JSONObject;

/**
 * 首页banner页 设计师的我要预约的url解析
 * 1,检查是否登录
 * 2,检查是否绑定手机
 * 3,已绑定手机则跳转预约页, 存在demand_info时一并传入
 */
public class ToDemandFromBanner
{
    private Context mContext;
    private UserJsonService mUserJsonService;

    public ToDemandFromBanner(Context context)
    {
        this.mContext = context;
        mUserJsonService=new UserJsonService(mContext);
    }
    public void forward()
    {
            new AsyDemandInfo(mContext, "").execute();
    }

    private class AsyDemandInfo extends MyAsyncTask
    {
        protected AsyDemandInfo(Context context, String defaultHintString)
        {
            super(context, defaultHintString);
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            // Runs off the main thread; below, a null result for a logged-in user is treated like
            // an unverified phone.
            return mUserJsonService.getSettingsUserinfo();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            JSONObject settingsUserinfoObj= (JSONObject) result;
            Bundle bundle=new Bundle();
            bundle.putBoolean("from_designer_appointment",true);
            // Login is judged by UserData.userToken and checked only after the fetch returns, so a
            // logged-out user still waits for the request.
            if (!StringUtil.checkStr(UserData.userToken))
            {
                IntentUtil.activityForward(mContext, LoginActivity.class,bundle,false);

            }
            else
            {
                if(settingsUserinfoObj==null)
                    IntentUtil.activityForward(mContext, VerifyPhoneNumActivity.class,bundle,false);
                else
                {
                    bundle.putString("settingsUserinfoObj",settingsUserinfoObj.toString());
                    // The phone counts as verified only when UserData.mobile_auth is exactly "1",
                    // the text UserSessionInfo stores for a mobile_auth of 1.
                    if(!"1".equals(UserData.mobile_auth))
                        IntentUtil.activityForward(mContext, VerifyPhoneNumActivity.class,bundle,false);
                    else
                    {
                        //如果存在demand_info
                        JSONObject demand_info = settingsUserinfoObj.optJSONObject("demand_info");
                        // demand_info is optional; without it, the demand page opens with only the
                        // settings JSON, passed as a string.
                        if(demand_info!=null)
                            bundle.putString("decrated_demand_info",demand_info.toString());
                        IntentUtil.activityForward(mContext, MyDecratedDemandActivity.class,bundle,false);
                    }
                }
            }
        }
    }
}
