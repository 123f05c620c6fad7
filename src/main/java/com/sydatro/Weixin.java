/*
 * Wraps the WeChat SDK for login requests and webpage sharing to a chat or to the timeline.
 * getIWXAPI lazily creates one static IWXAPI, shared by every Weixin object, and registers the app
 * ID on every call. The two public share methods pass through shareToweixin, which checks that
 * WeChat is installed and supports a minimum API level. AsyLoadBitmap then downloads the thumbnail
 * in doInBackground. onPostExecute builds the webpage message with a 100x100 thumbnail and sends
 * it to the scene picked by the flag. weixinLogin sends an auth request whose reply arrives
 * outside this class.
 */
package com.sydatro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.WeixinUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Weixin {
	
	private static final String TAG = "WeixinShare";
	
	//判断微信是否是需要的版本（朋友圈）
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Width and height in pixels of the scaled thumbnail sent with each message.
	 */
	private static final int THUMB_SIZE = 100;
	/**
	 * Flag values read by the switch in onPostExecute; any other value leaves req.scene at the SDK
	 * default.
	 */
	private static final int FRIENDS = 1;
	private static final int CIRCLE_OF_FRIENDS = 2;
	
	/**
	 * Static, so it is created with the Activity of the first caller and reused by every later
	 * Weixin instance.
	 */
	private static IWXAPI iWXAPI;
	
	private ImageLoad mImageLoad;
	private Activity mActivity;
	private boolean isBindLogin = false;
	private boolean isFromAppointment;
	private String settingsUserinfoStr;
	
	public Weixin(Activity context){
		this.mActivity = context;
		mImageLoad = new ImageLoad(mActivity);
	}
	
	/**
	 * 获得IWXAPI
	 * @return
	 */
	public IWXAPI getIWXAPI() {
		if (iWXAPI == null) {
			iWXAPI = WXAPIFactory.createWXAPI(mActivity, WXConstants.WEIXIN_APP_ID, true);
		}
		// Registration runs on every call, so each share and each login request re-registers the
		// app ID, not just the first one.
		iWXAPI.registerApp(WXConstants.WEIXIN_APP_ID);
		return iWXAPI;
	}
	
	public void setBindLogin(boolean isBindLogin){
		this.isBindLogin = isBindLogin;
	}
	
	public void setYuyueParams(boolean isFromAppointment, String settingsUserinfoStr){
		this.isFromAppointment = isFromAppointment;
		this.settingsUserinfoStr = settingsUserinfoStr;
	}

	public void weixinLogin(){
		IWXAPI api = getIWXAPI();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The current time in milliseconds gives each auth request a distinct state value, which
		// WeChat echoes back in its response.
		req.state = System.currentTimeMillis() + "";
		api.sendReq(req);
	}
	
	public void respLogin(){
		SendAuth.Resp resp = new SendAuth.Resp();
		final String code  = resp.code;
		final String country = resp.country;
		final String openId = resp.openId;
		final String state = resp.state;
	}
	
	/**
	 * 在微信注册该应用
	 */
	private void registerWeixinApp(){
		getIWXAPI();
	}
	
	private boolean hasInstallWeixin(){
		return getIWXAPI().isWXAppInstalled();
	}
	
	/**
	 * 微信支持API >= 553779201（朋友圈）
	 * @return
	 */
	private boolean checkWeixinVersion(){
		int wxSdkVersion = getIWXAPI().getWXAppSupportAPI();
		return (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION);
	}
	
	/**
	 * 分享给微信朋友或微信朋友圈
	 * @param tittle
	 * @param text
	 * @param flag =1 代表分享给微信好友，=2代表分享给你朋友圈
	 */
	private void shareToweixin(String imgUrl, String shareurl, String tittle, String text, int flag){
		LogUtil.d(TAG, "shareToweixin==imgUrl is " + imgUrl
				+ ",shareurl is " + shareurl
				+ ",tittle is " + tittle
				+ ",text is " + text);
		// The install check comes before the version check; either failure shows a long toast and
		// nothing is sent.
		if(!hasInstallWeixin()){
			Toast.makeText(mActivity, R.string.you_have_not_install_weixin, Toast.LENGTH_LONG).show();
		}else if(!checkWeixinVersion()){
			Toast.makeText(mActivity, R.string.your_weixin_version_not_support, Toast.LENGTH_LONG).show();
		}else{
			// The image fetch happens in doInBackground and the message is built and sent in
			// onPostExecute, so the network call stays off the UI thread.
			AsyLoadBitmap bitmapload = new AsyLoadBitmap(mActivity, "分享中...");
			bitmapload.setParams(imgUrl, shareurl, tittle, text, flag);
			bitmapload.execute();
		}
		
	}
	
	/**
	 * 分享给微信朋友
	 * @param shareurl
	 */
	public void shareToFriends(String imgUrl, String shareurl, String tittle, String text) {
		shareToweixin(imgUrl, shareurl, tittle, text, FRIENDS);
	}
	
	/**
	 * 分享到微信朋友圈
	 * @param shareurl
	 */
	public void shareToCircleOfFriends(String imgUrl, String shareurl, String tittle, String text) {
		shareToweixin(imgUrl, shareurl, tittle, text, CIRCLE_OF_FRIENDS);
	}
	
	private class AsyLoadBitmap extends MyAsyncTask{
		
		String imgurl;
		String shareurl;
		String tittle;
		String text;
		int flag;

		protected AsyLoadBitmap(Context context, String title) {
			super(context, title);
		}
		
		public void setParams(String imgurl, String shareurl, String tittle, String text2, int flag){
			this.imgurl = imgurl;
			this.shareurl = shareurl;
			this.tittle = tittle;
			this.text = text2;
			this.flag = flag;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Bitmap bitmap = null;
			// Only URLs starting with "http" are fetched; an empty or local path yields null, and
			// onPostExecute then uses the app logo.
			if(StringUtil.checkStr(imgurl) && imgurl.startsWith("http")){
				try {
					URL url = new URL(imgurl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setRequestMethod("GET");
					// Any status other than 200, and any malformed URL or IO error, leaves the
					// bitmap null instead of aborting the share.
					int responsCode = con.getResponseCode();
					// 判断返回状态是否为200
					if (responsCode == 200) {
						bitmap = BitmapFactory.decodeStream(con.getInputStream());
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Bitmap thumbBitmap = (Bitmap) result;
			// Without a usable thumbnail the app logo is shared as the thumbnail.
			if(thumbBitmap == null || thumbBitmap.isRecycled()){
				thumbBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_logo);
			}
			
			// This only calls getIWXAPI, which registers the app ID before the request is sent.
			registerWeixinApp();
			
			//初始化WXWebpageObject，填写shareurl
			WXWebpageObject webpage = new WXWebpageObject();
			// An empty shareurl leaves webpageUrl unset, and the message is still sent.
			if(StringUtil.checkStr(shareurl))
				webpage.webpageUrl = shareurl;
		
			WXMediaMessage msg = new WXMediaMessage(webpage);
			
			// The source bitmap is recycled right after scaling unless scaling returned it as is,
			// so only the 100x100 bitmap is used from here on.
			Bitmap thumb = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
			if (thumb != thumbBitmap) {
				thumbBitmap.recycle();
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);
			
			if(StringUtil.checkStr(tittle))
				msg.title = tittle;
			
			if(StringUtil.checkStr(text))
				msg.description = text;
			
			//构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction string is the send time in milliseconds and tags this request in the
			// SDK reply.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			
			switch(flag){
			case FRIENDS:
				//表示发送给微信好友
				req.scene = SendMessageToWX.Req.WXSceneSession;	
				break;
			case CIRCLE_OF_FRIENDS:
				//表示发送给朋友圈 WXSceneTimeline
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				break;
			}
			//调用api发送
			getIWXAPI().sendReq(req);
		}
		
	}
	
}
