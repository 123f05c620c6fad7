/*
 * Lets a user sign in with an account and password sent to the login service, or through one of
 * three third-party login helpers, and stores the resulting session. Launch extras read in
 * initParams decide what happens after success: a flag is copied into GlobalFlag for the tab-5
 * screen, and an appointment flag plus a designer id start the booking flow. Password login runs
 * in an AsyncTask whose JSON result is parsed, written through UserDataService and reloaded into
 * UserData before the activity finishes. onActivityResult hands authorization results to whichever
 * helpers have been created, and onResume pre-fills the account field or closes the screen when
 * GlobalFlag.weixin_login_after_exit is set.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.LoginJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.NetworkUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.sydatro.QQSpace;
import com.sydatro.SinaWeibo;
import com.sydatro.Weixin;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG ="LoginActivity";
	private EditText user_acount_edit,user_pwd_edit;
	
	//是否是从tab5 只做判断，切换到已登录界面
	private boolean fro_tab5_login;
	
	//是否是从 预约跳转过来
	private boolean isFromAppointment;
	//服务接口
	private LoginJsonService mLoginJsonService;
	//用户信息
	private UserJsonService mUserJsonService;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.login);
		
		mLoginJsonService=new LoginJsonService(mActivity);
		mUserJsonService=new UserJsonService(mActivity);
		
		// initParams runs before initView, so the extras are stored before any click can reach the
		// helpers or the appointment redirect that read them.
		initParams();
		initView();
	}

    //找到我要设计用到 设计师id
    private int author_id;
	//预约用到的参数
	private String settingsUserinfoStr;
	private void initParams(){
		Bundle bundle=getIntent().getExtras();
		
		// With no extras, both flags stay false, author_id stays 0 and settingsUserinfoStr stays
		// null, so a successful login only finishes with no redirect.
		if(bundle!=null){
			//是否是从tab5 登录
			fro_tab5_login=bundle.getBoolean("fro_tab5_login");
			//是否是从 预约跳转过来
			isFromAppointment=bundle.getBoolean("from_designer_appointment");
			//找到我要设计用到 设计师id
			author_id=bundle.getInt("author_id");
			// This string is never parsed here; it is passed as-is to each third-party helper
			// through setYuyueParams.
			settingsUserinfoStr=bundle.getString("settingsUserinfoObj");
		}
	}
	
	private void initView() {
		findViewById(R.id.login_close).setOnClickListener(this);
		findViewById(R.id.login_text).setOnClickListener(this);
		
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.weibo_login).setOnClickListener(this);
		
		findViewById(R.id.user_tiaokuan_text).setOnClickListener(this);
		findViewById(R.id.find_pwd_text).setOnClickListener(this);
		findViewById(R.id.phone_register_text).setOnClickListener(this);
		
		user_acount_edit=(EditText) findViewById(R.id.user_acount_edit);
		user_pwd_edit=(EditText) findViewById(R.id.user_pwd_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_close ://关闭
			finish();
			break;
		case R.id.login_text ://登录
			login();
			break;
		case R.id.user_tiaokuan_text ://用户条款
			IntentUtil.activityForward(mActivity, WebviewActivity.class, null, false);
			break;
		case R.id.find_pwd_text ://找回密码
			IntentUtil.activityForward(mActivity, FindPwdActivity.class, null, false);
			break;
		case R.id.phone_register_text ://手机号码注册
			IntentUtil.activityForward(mActivity, PhoneRegisterActivity.class, null, false);
			break;
		case R.id.weixin_login://微信登录
			weixin_login();
			break;
		case R.id.qq_login://qq登录
			qq_login();
			break;
		case R.id.weibo_login:// 微博登录
			weibo_login();
			break;

		default:
			break;
		}
	}
	
	private QQSpace mQQSpace;
	/**
	 * The helper is created once and then reused, so onActivityResult can hand its result to this
	 * same instance's loginListener. The appointment params are set again on every click.
	 */
	private void qq_login() {
		LogUtil.d(TAG, "qq_login()===");
		if(mQQSpace==null)
			mQQSpace=new QQSpace(mActivity);
		mQQSpace.setYuyueParams(isFromAppointment, settingsUserinfoStr);
		// The QQ and Weibo helpers both get setIsBind(true); the Weixin path below does not set
		// it.
		mQQSpace.setIsBind(true);
		mQQSpace.qqAuthLogin();
	}

	private Weixin mWeixin;
	private void weixin_login() {
		if(mWeixin==null)
			mWeixin = new Weixin(mActivity);
		mWeixin.setYuyueParams(isFromAppointment, settingsUserinfoStr);
		mWeixin.weixinLogin();
	}
	
	private SinaWeibo mSinaWeibo;
	private void weibo_login() {
		if(mSinaWeibo==null)
			mSinaWeibo=new SinaWeibo(mActivity);
		mSinaWeibo.setYuyueParams(isFromAppointment, settingsUserinfoStr);
		mSinaWeibo.setIsBind(true);
		mSinaWeibo.oauth();
	}
	
	private String user_acount,user_pwd;
	private void login(){
		user_acount=user_acount_edit.getText().toString();
		user_pwd=user_pwd_edit.getText().toString();
		
		// The account is checked before the password, so when both are empty only the account
		// toast appears. The network is checked only after both fields pass.
		if(!StringUtil.checkStr(user_acount)){
			ToastUtil.showToast(mActivity, 0, "请输入正确的邮箱账号或手机号", true);
		}else if(!StringUtil.checkStr(user_pwd)){
			ToastUtil.showToast(mActivity, 0, "请输入正确的密码~", true);
		}else{
			if(!NetworkUtil.isConnected(mActivity)){
				ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS, true);
			}else{
				// The task reads user_acount and user_pwd from the fields set above rather than
				// from the EditTexts, so the values cannot change while it runs.
				new AsyLogin("正在登录中...").execute();
			
			}
		}
	}
	
	/**
	 * 异步登录～
	 */
	private class AsyLogin extends MyAsyncTask{

		protected AsyLogin(String pdmsg) {
			super(pdmsg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread. A null return is shown as a server or network error in
			// onPostExecute.
			return mLoginJsonService.login(user_acount, user_pwd);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// There are three failure levels. A null result means no response. A response without
			// "data" shows its errstr. A "data" object without "user_signin_email" shows the
			// wrong-credentials toast.
			if(result==null){
				ToastUtil.showToast(mActivity, R.string.server_or_net_error, true);
			}else{
				JSONObject jsonObj=(JSONObject) result;
				
				JSONObject dataJsonObj=jsonObj.optJSONObject("data");
				
				if(dataJsonObj==null){
					String errstr=jsonObj.optString("errstr");
					ToastUtil.showToast(mActivity, 0, errstr+"", true);
				}else{
					//正确 data 不为空 可以获取到数据
					JSONObject user_signin_email=dataJsonObj.optJSONObject("user_signin_email");
					if(user_signin_email==null){
						ToastUtil.showToast(mActivity, 0, "用户名或密码错误~", true);
					}else{
						//是否是从tab5 登录的 只做判断，切换到已登录界面
						GlobalFlag.fro_tab5_login=fro_tab5_login;
						
						//需要刷新个人中心
						GlobalFlag.need_refresh_person_centre  =true;
						
						String ticket=user_signin_email.optString("ticket");
						String first_signin=user_signin_email.optString("first_signin");
						
						String id=user_signin_email.optString("id");
						String nick=user_signin_email.optString("nick");
						String face=user_signin_email.optString("face");
						
						String email_auth=user_signin_email.optString("email_auth");
						//电话是否认证
						int mobile_auth=user_signin_email.optInt("mobile_auth");
						
						UserDataService uds=new UserDataService(mActivity);
						
						HashMap<String, String> dataMaps=new HashMap<String, String>();
						dataMaps.put("user_id", id);
						dataMaps.put("user_token", ticket);
						dataMaps.put("user_nick", nick);
						dataMaps.put("user_head", face);
						dataMaps.put("user_phone", user_acount);
						dataMaps.put("user_pwd", user_pwd);
						// email_auth is stored only when its numeric value is positive. For
						// example, "1" is kept, while "0" or a non-numeric value (optInt falls
						// back to 0) becomes "".
						dataMaps.put("email_auth", user_signin_email.optInt("email_auth") <= 0 ? "" : email_auth);
						// This follows the same rule: mobile_auth 2 is stored as "2", and 0 or a
						// missing value is stored as "".
						dataMaps.put("mobile_auth", mobile_auth <= 0 ? "" : String.valueOf(mobile_auth));
						uds.clearData();
						uds.saveData(dataMaps);
						
						//更新数据
						UserData ud=new UserData(mActivity);
						// UserData is reloaded only after saveData. mobile_auth is then copied
						// straight from the map that was just saved.
						ud.setUserData();
						
						//电话是否认证
						UserData.mobile_auth=dataMaps.get("mobile_auth");
						
						//是否是从预约点击过来的，登录之后跳转预约页面
						if(isFromAppointment){
							// The booking redirect is started before finish(), while this activity
							// is still the context given to FindmeToDesignService.
							forWardYuyuePage();
						}
						
						finish();
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every return to the screen, for example after PhoneRegisterActivity. Only a
		// stored value that passes isMobileNO refills the field, so an email account is never
		// filled in.
		String phone_num=new UserDataService(mActivity).getUserPhone();
		LogUtil.d(TAG, "onResume()==phone_num is "+phone_num);
		if(StringUtil.isMobileNO(phone_num))
			user_acount_edit.setText(phone_num);
		
		// 微信登录后直接finish（）
		if (GlobalFlag.weixin_login_after_exit) {
			// The flag is cleared before finish(), so it closes only one login screen.
			GlobalFlag.weixin_login_after_exit = false;
			finish();
		}
	}

	//找到我要设计用到 设计师id
	private FindmeToDesignService mFindmeToDesignService;
    //forward to 预约页面
    public void forWardYuyuePage(){
    	mFindmeToDesignService=new FindmeToDesignService(mActivity);
    	// The first argument is 0 for "no project". author_id comes from the extras and is 0 when
    	// none were given.
    	mFindmeToDesignService.setParams(0, author_id);// 0 do not need 项目
    	mFindmeToDesignService. find_me_to_design();
	}
    
    
  	// 把第三方登录的授权结果交给各SDK处理
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
  		LogUtil.d(TAG, "onActivityResult()==requestCode is "+requestCode
  				+",resultCode is "+resultCode+",data is "+data);
  		// The Weibo SSO callback is forwarded for any request code, as long as the helper and its
  		// handler both exist.
  		if (mSinaWeibo != null && mSinaWeibo.mSsoHandler != null) {
  			LogUtil.d(TAG, "SSO 授权回调");
  			mSinaWeibo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
  		}
  		// The QQ result is passed to the SDK only for request code 10100 with result code 10101,
  		// and only if qq_login() has already created the helper.
  		if(requestCode==10100){
  			if(resultCode==10101){
  				if(mQQSpace!=null)
  					Tencent.handleResultData(data, mQQSpace.loginListener);
  			}
  		}else if(requestCode==10102){
  			if(resultCode==10101){
  				ToastUtil.showToast(mActivity, 0, "登录成功", true);
  			}
  		}
  		
  		// respLogin is called on every activity result once the Weixin helper exists, whatever the
  		// request code.
  		if(mWeixin!=null)
  			mWeixin.respLogin();
  	}
  	
  	/**
  	 * 额外加载个人信息～
  	 */
  	private void getUser_session_info(){
  		new Thread(){
  			@Override
  			public void run() {
  				// Runs on a plain background thread and writes the UserData statics directly from
  				// it.
  				JSONObject jsonObject = mUserJsonService.getUser_session_info();
  				LogUtil.d(TAG, "getUser_session_info==jsonObject is " + jsonObject);
  				if (jsonObject != null) {
  					// 从json数据中取出数据，存入UserData
  					UserData.userId = jsonObject.optString("id");
  					String user_type = jsonObject.optString("user_type");
  					// usertype is parsed only when checkStr accepts the string; otherwise it keeps
  					// its previous value.
  					if (StringUtil.checkStr(user_type))
  						UserData.usertype = Integer.parseInt(user_type);
  					UserData.usernick = jsonObject.optString("nick");
  					UserData.user_head = jsonObject.optString("face");
  					UserData.email_auth = jsonObject.optString("email_auth");
  					UserData.mobile_auth = jsonObject.optString("mobile_auth");
  					UserData.qq = jsonObject.optString("qq");
  				}
  			};
  		}.start();
  	}
  	
}
