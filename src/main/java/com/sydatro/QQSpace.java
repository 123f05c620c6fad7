/*
 * Wraps the Tencent SDK for QQ login and sharing. The constructor builds the Tencent instance from
 * QQSPACE_APP_ID. qqAuthLogin starts a login that reports to loginListener, whose doComplete saves
 * openid, access_token and expires_in through SNSDataService. When setIsBind(true) was called,
 * doComplete also hands those values to AsyBindLogin with the appointment values from
 * setYuyueParams. shareToQQFriends sends the setShareParams fields, and qqShareListener reports
 * the outcome as a toast. clearQQData logs out and wipes both the stored values and the
 * UserDataConstants QQ values.
 */
package com.sydatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenrato.fenrato.constants.UserDataConstants;
import com.fenrato.fenrato.db.service.SNSDataService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * QQ登录和分享
 */

public class QQSpace {
	
	private static final String TAG = "QQSpaceShare";
	
	private static final String SCOPE = "all";
	
	public static final String QQSPACE_APP_ID = "YOUR_QQ_APP_ID";
	
	private SNSDataService mSNSDataService;
	/**
	 * False by default, in which case a completed login only stores the tokens locally and no app
	 * sign-in runs.
	 */
	private boolean mIsAccountbind = false;
	/**
	 * Public and created once per QQSpace from the application context, not from the Activity
	 * itself.
	 */
	public  Tencent mTencent;//空间操作对象
	private Activity mActivity;

	private Handler mHandler;

	// QQ空间分享的相关参数
	private String mImgurl;
	private String mShareurl;
	private String mTitle;
	private String mDesc;
	
	private UserJsonService mUserJsonService;
	
	private boolean isShare;
	
	/**预约设计师的相关信息*/
	private boolean isFromAppointment;
	private String settingsUserinfoStr;
	
	public QQSpace(Activity activity) {
		super();
		mActivity = activity;
		
		mSNSDataService = new SNSDataService(mActivity, "qqspace");
		
		mTencent = Tencent.createInstance(QQSPACE_APP_ID, mActivity.getApplicationContext());
		mUserJsonService = new UserJsonService(mActivity);
	}
	
	//设置预约需要的参数
	public void setYuyueParams( boolean isFromAppointment , String settingsUserinfoStr ){
		
		this.isFromAppointment = isFromAppointment ;
		this.settingsUserinfoStr= settingsUserinfoStr ;
		
	}
	
	public void setIsShare(boolean isShare) {
		
		this.isShare = isShare;
	}

	public void setIsBind(boolean isAccountbind) {
		
		this.mIsAccountbind = isAccountbind;
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public void setShareParams(String imgurl, String title, String desc, String shareUrl) {
		
		this.mImgurl = imgurl;
		this.mTitle = title;
		this.mDesc = desc;
		this.mShareurl = shareUrl;
	}

	/**QQ授权登录*/
	
	public void qqAuthLogin(){
		// Both branches call login the same way, so even an existing valid session goes through
		// the login flow again.
		if (!mTencent.isSessionValid())
        {
			mTencent.login(mActivity, SCOPE , loginListener);
        }else{
        	
        	boolean isEx = mTencent.isSessionValid();
        	mTencent.login(mActivity, SCOPE , loginListener);
        }
	}
	
	/**
	 * 重写login的监听
	 */
	 public IUiListener loginListener = new BaseUiListener() {
	        @Override
	        protected void doComplete(JSONObject values) {
	        	
	        	LogUtil.d(TAG, "loginListener==doComplete()==values is "+values);
	        	
	    		if(values != null){
	    			
						String openid = values.optString("openid");
						String expires_in = values.optString("expires_in");
						String access_token = values.optString("access_token");
						
						HashMap<String, String> maps = new HashMap<String, String>();
						maps.put("openid", openid);
						maps.put("access_token", access_token);
						maps.put("expires_in", expires_in);

						// Saved before the bind task starts, so the tokens stay stored even if the
						// server sign-in later fails.
						mSNSDataService.saveData(maps);

						if (mIsAccountbind) {
							
							// Type "qq" is what AsyBindLogin sends to user_signin_oauth; its
							// onPostExecute then saves the app user and finishes the Activity.
							AsyBindLogin asyBindLogin = new AsyBindLogin(mActivity, "您正在安全使用QQ登录");
							
							asyBindLogin.setParams("qq" , access_token , openid );
							asyBindLogin.setYuyueParams( isFromAppointment , settingsUserinfoStr );
							asyBindLogin.execute();
						}
	    		}
	        }
	     };
	     

	/**
	 * 获取访问token
	 * @param values 返回的QQ数据
	 */
	private void qqAuth(JSONObject values){
		
		if(values != null){
			
			String openid = values.optString("openid");
			String expires_in = values.optString("expires_in");
			String access_token = values.optString("access_token");
			
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("openid", openid);
			map.put("access_token", access_token);
			map.put("expires_in", expires_in);
			mSNSDataService.saveData(map);
			
			UserDataConstants.qqUid = openid;
			UserDataConstants.qqToken = access_token;
			UserDataConstants.qqExpires_in = expires_in;
		}
	}
	
	public String getQQheadUrl(String qqheadUrl) {

		// Appends the current time in milliseconds as an s parameter, so each call yields a
		// different URL for the same head image.
		return qqheadUrl +"?s=" + System.currentTimeMillis();
	}
	
	/** 分享到QQ空间  */
	public void shareToQQSpace() {
		// 如果未登录，先登录
		if (!StringUtil.checkStr(UserDataConstants.qqUid)) {
			
			qqAuthLogin();
		}
	}
	
	 /** 分享到好友 */
public void shareToQQFriends() {
		
		Bundle params = new Bundle();
		// The default share type sends the title, summary, target URL and image; call
		// setShareParams first, otherwise null values are passed.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mDesc);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareurl);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mImgurl);
		
		mTencent.shareToQQ(mActivity, params, qqShareListener);
	}
	
	public String getAccesstoken(){
		return mSNSDataService.getAccess_token();
	}
	
	public String getUid(){
		return mSNSDataService.getUserid();
	}
	
	public String getExpires_in(){
		return mSNSDataService.getExpires_in();
	}
	
	public void clearQQData(){
		
		// The SDK session ends first, and then the locally saved openid, token and expiry are
		// cleared.
		mTencent.logout(mActivity);
		mSNSDataService.clearData();
		
		UserDataConstants.qqUid=null;
		UserDataConstants.qqToken=null;
	}
	
	/**
	 * Base listener: a null response shows a login-failure toast and stops, and any other response
	 * is cast to JSONObject and passed to doComplete, which loginListener overrides.
	 */
	private class BaseUiListener implements IUiListener {
    	
        public void onComplete(Object response) {
        	
            if (null == response) {
            	
            	ToastUtil.showToast(mActivity, 0, "登录失败", true);
                return;
            }
            doComplete((JSONObject)response);
        }
        
        protected void doComplete(JSONObject values) {
        	
        }
        
        public void onError(UiError e) {
        }
        
       @Override
	public void onCancel() {
    	   ToastUtil.showToast(mActivity, 0, "授权取消", true);
	}

	};
	

	IUiListener qqShareListener = new IUiListener() {
		    
				
				@Override
				 public void onCancel() {
					 ToastUtil.showToast(mActivity, 0, "分享取消", true);
				 }
				
				@Override
				 public void onError(UiError e) {
					 ToastUtil.showToast(mActivity, 0, "分享错误："+e.errorMessage , true);
				 }
				
				@Override
				 public void onComplete(Object response)  {
					 // The raw response object is appended to the success toast text.
					 ToastUtil.showToast(mActivity, 0, "分享成功"+response, true);
				}
	  };
	  
	  /**
	   * Acts only when isShare is true; it then also needs mHandler from setHandler, to which it
	   * posts message -1.
	   */
	  private void dismissDialog(ProgressDialog progressDialog, boolean isShare) {
			if (isShare) {
				progressDialog.dismiss();
				mHandler.sendEmptyMessage(-1) ;
			}
		}
	  
	  Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			break;
    		}
    	};
    };
}
