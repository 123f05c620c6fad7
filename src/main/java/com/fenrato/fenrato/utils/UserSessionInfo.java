/*
 * Fetches the session user's profile on a new thread and copies its fields into the static
 * UserData. There is no callback, so readers cannot tell when the values arrive. A null response
 * leaves UserData unchanged.
 */
package com.fenrato.fenrato.utils;

import android.content.Context;

import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;

import org.json.JSONObject;

/**
 * 获取用户session信息并保存到UserData
 */
public class UserSessionInfo
{
    private Context mContext;
    private UserJsonService mUserJsonService;

    public UserSessionInfo(Context con)
    {
        this.mContext = con;
        mUserJsonService = new UserJsonService(mContext);
    }

    public void getUser_session_info()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                JSONObject jsonObject = mUserJsonService.getUser_session_info();
                if (jsonObject != null)
                {
                    UserData.userId = jsonObject.optString("id");
                    String user_type = jsonObject.optString("user_type");
                    if (StringUtil.checkStr(user_type))
                        UserData.usertype = Integer.parseInt(user_type);
                    UserData.usernick = jsonObject.optString("nick");
                    UserData.user_head = jsonObject.optString("face");
                    // Zero, negative or missing values store an empty string, and a positive value
                    // stores its text; mobile_auth 1 stores "1", the value ToDemandFromBanner
                    // checks for.
                    UserData.email_auth = jsonObject.optInt("email_auth") <= 0 ? "" : jsonObject.optString("email_auth");
                    UserData.mobile_auth = jsonObject.optInt("mobile_auth") <= 0 ? "" : jsonObject.optString("mobile_auth");
                    UserData.qq = jsonObject.optString("qq");
                }
            }
        }.start();

    }
}
