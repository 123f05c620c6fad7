/*
 * Wraps the Sina Weibo SDK for authorization and image-and-text posting from one Activity. The
 * constructor builds the auth info (app key, redirect URL, permission scopes) and the SsoHandler.
 * oauth() and share() start authorization through AuthListener, which runs an AsyBindLogin with
 * the returned token and uid only when setIsBind(true) was called. sinaShare uploads the text and
 * bitmap from setParams and reports the outcome through the Handler from setHandler. All setters
 * should be called before the flows start, because the callbacks read the fields only when they
 * fire. Stored credentials come from SNSDataService under the "sinaweibo" key.
 */
package com.sydatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.fenrato.fenrato.constants.UserDataConstants;
import com.fenrato.fenrato.db.service.SNSDataService;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.HashMap;

public class SinaWeibo {
	private static final String TAG = "SinaWeibo";
	private Activity mActivity;
	private Handler mHandler;
	private String content;
	private Bitmap mBitmap;

	/**
	 * Read inside AuthListener.onComplete, so the value at callback time, not at oauth() time,
	 * decides whether the bind login runs.
	 */
	private boolean mIsAccountbind = false;
	private boolean isFromAppointment;
	private String settingsUserinfoStr;
	
	/**
	 * Used both for AuthInfo and for the StatusesAPI client in sinaShare, so the two calls share
	 * one app identity.
	 */
	private static final String appKey = "YOUR_WEIBO_APP_KEY";
	private static final String redirectUrl = "https://api.weibo.com/oauth2/default.html";

	public SsoHandler mSsoHandler;
	private AuthInfo weiboAuthInfo;
	
	private SNSDataService mSNSDataService;
	public SinaWeibo(Activity activity){
		mActivity = activity;
		mSNSDataService = new SNSDataService(mActivity, "sinaweibo");
		
		// The scope string is a single comma-separated list, so every permission is requested in
		// one authorization.
		weiboAuthInfo = new AuthInfo(mActivity, appKey, redirectUrl,
				"email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");
		mSsoHandler = new SsoHandler(mActivity, weiboAuthInfo);
	}
	
	public void setParams(String content, Bitmap mBitmap){
		this.content = content;
		this.mBitmap = mBitmap;
	}
	
	public void setHandler(Handler mHandler){
		this.mHandler = mHandler;
	}
	
	public void setIsBind(boolean isAccountbind){
		this.mIsAccountbind = isAccountbind;
	}
	
	/**
	 * These values are only forwarded to AsyBindLogin, and only when a bind login actually runs
	 * after authorization.
	 */
	public void setYuyueParams(boolean isFromAppointment, String settingsUserinfoStr){
		this.isFromAppointment = isFromAppointment;
		this.settingsUserinfoStr = settingsUserinfoStr;
	}
	
	
	public void oauth(){
		mSsoHandler.authorize(new AuthListener());
	}
	
	private void saveSinaToken(String access_token, String uid, String expires_in){
		Oauth2AccessToken mAccessToken = new Oauth2AccessToken(access_token, expires_in);
		// Nothing is stored when the SDK judges the token invalid, and the static
		// UserDataConstants fields then keep their earlier values.
		if (mAccessToken.isSessionValid()) {
            HashMap<String, String> sns_map = new HashMap<String, String>();
            sns_map.put("openid", uid);
            sns_map.put("access_token", access_token);
            sns_map.put("expires_in", expires_in);
            // 保存用户的认证信息到数据库中
            mSNSDataService.saveData(sns_map);
            // The uid and token are also copied into static fields, which live for the whole
            // process apart from the database copy.
            UserDataConstants.sinaUid = uid;
            UserDataConstants.sinaToken = access_token;
		}
	}
	

	public void share(){
		String accessToken = getAccesstoken();
		String uid = getUid();
		String expires_in = getExpires_in();
		// A token that fails checkStr counts as absent and starts authorization; with a stored
		// token this method does nothing further.
		if(!StringUtil.checkStr(accessToken)){
			HashMap<String, String> sns_map = new HashMap<String, String>();
			oauth();
		}
	}
	
	/**
	 * 分享图文到新浪微博
	 * @param accessToken
	 * @param expires_in
	 */
	public void sinaShare(String accessToken, String expires_in){
		// The token is built from the arguments, not from the stored values, and its validity is
		// only logged, so the upload is attempted either way.
		Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken();
		oauth2AccessToken.setToken(accessToken);
		oauth2AccessToken.setExpiresIn(expires_in);
		LogUtil.d(TAG, "sinaShare()==expires_in is " + expires_in
				+ ",oauth2AccessToken is " + oauth2AccessToken.isSessionValid());
		
		ProgressDialog pdialog = null;
		// StatusesAPI takes the app key here.
		StatusesAPI statusesAPI = new StatusesAPI(mActivity, appKey,
				oauth2AccessToken);
		// Both callbacks send a code to the handler if one is set (1 on success, -1 on error) and
		// then finish the Activity, so the screen closes whatever the outcome.
		statusesAPI.upload(content, mBitmap, null, null,
				new RequestListener() {
					@Override
					public void onWeiboException(
							com.sina.weibo.sdk.exception.WeiboException e) {
						if(pdialog != null){
							pdialog.dismiss();
						}
						if(mHandler != null){
							mHandler.sendEmptyMessage(-1);
						}
						mActivity.finish();
						
					}
					
					@Override
					public void onComplete(String values) {
						if(pdialog != null){
							pdialog.dismiss();
						}
						if(mHandler != null){
							mHandler.sendEmptyMessage(1);
						}
						mActivity.finish();
					}
				});
	}
	
	
	public String getAccesstoken(){
		String accessToken = mSNSDataService.getAccess_token();
		return accessToken;
	}
	
	public String getUid(){
		String uid = mSNSDataService.getUserid();
		return uid;
	}
	
	public String getExpires_in(){
		String expires_in = mSNSDataService.getExpires_in();
		return expires_in;
	}

	/**
	 * 微博认证授权回调类。授权成功且需要绑定账号时，用返回的 access_token 和 uid 进行绑定登录。
	 */
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			LogUtil.d(TAG, "onComplete()==values is " + (values != null ? "present" : "null"));
			if (values != null) {
				// code and expires_in are read here but only token and uid are passed on to the
				// bind login.
				String code = values.getString("code");
				String uid = values.getString("uid");
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				
				// When no binding was requested, a successful authorization has no further effect
				// in this class.
				if(mIsAccountbind){
					// 登录绑定账号
					AsyBindLogin asycLogin = new AsyBindLogin(mActivity, "您正在安全使用新浪微博登录");
					asycLogin.setParams("weibo", token, uid);
					asycLogin.setYuyueParams(isFromAppointment, settingsUserinfoStr);
					asycLogin.execute();
				}
			}
		}

		@Override
		public void onCancel() {
			// Cancelling shows a short toast only, and no stored state changes.
			ToastUtil.showToast(mActivity, Toast.LENGTH_SHORT, "取消授权", true);
		}

		@Override
		public void onWeiboException(WeiboException e) {

		}
	}

}
