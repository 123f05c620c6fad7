/*
 * Exchanges a third-party login's type, access_token and openid for an app session, stores the
 * returned user locally, then moves on from the login screen. Callers construct it, call setParams
 * and optionally setYuyueParams, then execute it. doInBackground sends the three values through
 * UserJsonService.user_signin_oauth, and onPostExecute reads data.user_signin_oauth from the JSON
 * reply. On success it sets GlobalFlag flags, saves the user fields through UserDataService, calls
 * UserData.setUserData, forwards through FindmeToDesignService and finishes the hosting Activity.
 */
package com.sydatro;

import android.app.Activity;
import android.content.Context;

import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方登录成功后，根据返回的openid和access_token，进行验证登陆，然后保存信息到本地
 */
public class AsyBindLogin extends MyAsyncTask {
	
	private Context mContext;
	private UserJsonService mUserJsonService;
	private FindmeToDesignService mFindmeToDesignService;

	/**
	 * Compared with "weixin" after a successful login; QQSpace passes "qq".
	 */
	private String type;		//第三方的类型（如weixin、qq）
	private String access_token;// 第三方的access_token
	private String openid;		//第三方的openid
	
	/**预约设计师的相关信息*/
	private boolean isFromAppointment;
	/**
	 * Passed unchanged to forWardDecratePage after sign-in; stays false and null when
	 * setYuyueParams is never called.
	 */
	private String settingsUserinfoStr;
	
	public AsyBindLogin(Context context, String title) {
		super(context, title);
		mContext = context;
		mUserJsonService = new UserJsonService(context);
		mFindmeToDesignService = new FindmeToDesignService(mContext);
	}
	
	/**
	 * 设置需要的参数
	 */
	public void setParams( String type , String access_token , String openid ){
		
		this.type = type ;
		this.access_token = access_token ;
		this.openid = openid ;
		
	}
	
	//设置预约需要的参数
	public void setYuyueParams( boolean isFromAppointment , String settingsUserinfoStr ){
		
		this.isFromAppointment = isFromAppointment ;
		this.settingsUserinfoStr= settingsUserinfoStr ;
		
	}

	@Override
	protected Object doInBackground(Object... params) {
		// setParams must run before execute, otherwise all three values are sent as null.
		return mUserJsonService.user_signin_oauth( type , access_token , openid );
	}
	
	
	@SuppressWarnings("static-access")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// A null result ends here without any message to the user.
		if(result != null){
			
			JSONObject resultObj = (JSONObject) result;
			
			JSONObject data = resultObj.optJSONObject("data");
			
			if(data != null){
				
				JSONObject user_signin_oauth = data.optJSONObject("user_signin_oauth");
				
				// If data exists but has no user_signin_oauth object, nothing is saved and no
				// message is shown.
				if(user_signin_oauth != null){
					
					GlobalFlag.fro_tab5_login = true;
					
					ToastUtil.showToast(mContext, 0, "登录成功", true);
					
					String ticket = user_signin_oauth.optString("ticket");
					
					String first_signin = user_signin_oauth.optString("first_signin");
					String id = user_signin_oauth.optString("id");
					
					String nick = user_signin_oauth.optString("nick");
					
					String face = user_signin_oauth.optString("face");
					String email_auth = user_signin_oauth.optString("email_auth");
					int mobile_auth = user_signin_oauth.optInt("mobile_auth");
					
					UserDataService uds = new UserDataService(mContext);
					HashMap<String, String> dataMaps = new HashMap<String, String>();
					dataMaps.put("user_id", id);
					dataMaps.put("user_token", ticket);
					dataMaps.put("user_nick", nick);
					dataMaps.put("user_head", face);
					// Stored as empty strings because the OAuth reply carries neither a phone
					// number nor a password.
					dataMaps.put("user_phone", "");
					dataMaps.put("user_pwd", "");
					// The value is read as an int only to decide: 0 or less, or a missing or
					// non-numeric value (optInt gives 0), stores "". Otherwise the string form is
					// stored, so "1" stays "1".
					dataMaps.put("email_auth", user_signin_oauth.optInt("email_auth") <= 0 ? "" : email_auth);
					// A missing mobile_auth or 0 stores "", while 2 stores "2".
					dataMaps.put("mobile_auth", mobile_auth <= 0 ? "" : String.valueOf(mobile_auth));
					uds.saveData(dataMaps);
					
					UserData ud = new UserData(mContext);
					// Placed after saveData, so anything it loads from the stored record already
					// holds this login.
					ud.setUserData();
					
					/**
					 * 登陆成功后的跳转
					 */
						
						mFindmeToDesignService.forWardDecratePage(isFromAppointment, settingsUserinfoStr);
						
						//标记需要刷新个人中心
						GlobalFlag.need_refresh_person_centre = true;
						
						// Only an Activity context is finished; with any other Context the current
						// screen stays open.
						if(mContext instanceof Activity){
							
							((Activity) mContext).finish();
						}
					
					/**
					 * 标记本次为微信登录
					 */
					if( "weixin".equals( type ) ){
						
						// Set only for type "weixin"; a QQ login leaves this flag as it was.
						GlobalFlag.weixin_login_after_exit = true;
					}
					
				}
				
			}else{
				
				// Shown only when data is absent; a missing errstr becomes "" from optString, so
				// the toast reads just "~".
				String errstr = resultObj.optString("errstr");
				ToastUtil.showToast(mContext, 0, errstr + "~", true);
			}
		}
	}
	
}
