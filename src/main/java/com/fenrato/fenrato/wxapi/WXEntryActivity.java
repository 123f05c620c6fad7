/*
 * Handles the WeChat SDK's reply to a login authorization request, exchanges the returned code for
 * an access token, and starts the app's bind-login step. onCreate and onNewIntent pass the
 * launching Intent to api.handleIntent, which calls back onReq or onResp. On a successful auth
 * reply, getAccesstoken sends an HTTPS GET and posts the outcome to mHandler as message 666 (body)
 * or 667 (error). handleMessage then parses the JSON and runs AsyBindLogin, or shows an error and
 * closes the page.
 */
package com.fenrato.fenrato.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.https.AsyncHttpRunner;
import com.fenrato.fenrato.net.https.RequestListener;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.sydatro.AsyBindLogin;
import com.sydatro.WXConstants;
import com.sydatro.Weixin;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

//微信登录成功回调
public class WXEntryActivity extends Activity implements IWXAPIEventHandler ,Handler.Callback
{
	private Button gotoBtn, regBtn, launchBtn, checkBtn;
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private Weixin mWeixin;
	private IWXAPI api;
	
	private Handler mHandler;
	
	private static final String TAG = "WXEntryActivity";
	/**通过code获取access_token的接口*/
	private static final String get_accesstoke_link = 
			"https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_login_result);
    	
    	mWeixin = new Weixin(this);
    	api = mWeixin.getIWXAPI();
    	
    	// The Handler is built here in onCreate, so it is tied to the main looper; whichever
    	// thread the request listener runs on, handleMessage runs on the UI thread.
    	mHandler = new Handler(this);
    	
		api.handleIntent(getIntent(), this);
	}

	// Activity已存在时，把新传入的Intent交给微信SDK处理
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
			default:
			break;
		}
	}
	/**授权回应中的code用于后面获取token等信息*/
	@Override
	public void onResp(BaseResp resp) {
		
		if( resp.getType()== ConstantsAPI.COMMAND_SENDAUTH)
		{
			// This cast is valid only because the type check above ensures this is an auth reply.
			SendAuth.Resp weixinResp = (SendAuth.Resp) resp ;
			String code = weixinResp.code ;
			String state = weixinResp.openId ;
			int errCode = weixinResp.errCode ;
			
			// 用户取消或拒绝授权时没有code，关闭页面
			if( errCode == BaseResp.ErrCode.ERR_OK ){
				// The page stays open on this path; nothing here finishes it after the login task
				// starts.
				getAccesstoken( code ) ;
			}else {
				this.finish();
			}
			
		}else {
			// Any other reply type, such as a share result, just closes the page.
			this.finish();
		}
		
	}  
	
	/**
	 * 用于接受code根据返回的code发送 https请求，
	 * 请求结果里有：
	 *    access_token					接口调用凭证
     *   expires_in  					access_token接口调用凭证超时时间，单位（秒）
     *   openid						授权用户唯一标识

	 * @param code
	 */
	private void getAccesstoken( String code ){
		
		/**带参加的get_accesstoke_link*/
		String get_accesstoken_url=null;
		
		// If the code is empty or fails checkStr, no request is sent and the page stays open.
		// Otherwise the app id, secret and code go into the query string of the token URL.
		if( StringUtil.checkStr(code)  ){
			
			/**根据APPID 等信息构建好 获取access_token的链接*/
			get_accesstoken_url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+WXConstants.WEIXIN_APP_ID+"&secret="+WXConstants.WEIXIN_SECRET+"&code="+code+"&grant_type=authorization_code";
			
			/**发送 GET HTTPS 请求 获取响应，响应为JSON数据，获取access_token数据*/
			AsyncHttpRunner.requestWithHttps( get_accesstoken_url , new RequestListener() {
				
				@Override
				public void onError(Exception e) {
					// Any request exception becomes message 667, which shows a toast and closes
					// the page.
					mHandler.sendEmptyMessage(667);
				}
				
				@Override
				public void onComplete(String response) {
					
					// A reply carries the raw response body in obj so handleMessage can parse it.
					Message msg = new Message();
					msg.what = 666  ;
					msg.obj = response ; 
					mHandler.sendMessage(msg);
				}
			});
			
		}
	}
	
	/**
	 * 对返回的信息进行处理
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
		/**从异步请求回来的信息*/
		case 666 :
			
			try {
				
				String response = (String) msg.obj;
				
				if( StringUtil.checkStr( response ) ){
					
					// optString returns an empty string for a missing key, so an error body
					// without openid or access_token still reaches AsyBindLogin with empty values.
					JSONObject values = new JSONObject( response );
					
					/**授权用户唯一标识*/
					String openid = values.optString("openid");
					
					/**access_token接口调用凭证超时时间，单位（秒）*/
					String expires_in = values.optString("expires_in");
					
					/**接口调用凭证*/
					String access_token = values.optString("access_token");
					
					//登陆验证
					AsyBindLogin asyBindLogin = new AsyBindLogin(this, "您正在安全使用微信登录");
					asyBindLogin.setParams("weixin", access_token, openid );
					asyBindLogin.execute();
				}
				
			} catch (JSONException e) {
				// Malformed JSON is only logged; no toast is shown and the page is not closed.
				e.printStackTrace();
			}

			break;
		/**获取access_token失败*/
		case 667 :
			ToastUtil.showToast(this, 0, "请求错误", true);
			this.finish();
			break;
		default:
			break;
		}
		
		// Returning false lets the Handler's own handleMessage run too; a plain Handler's does
		// nothing.
		return false;
	}
}
