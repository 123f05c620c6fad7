// Stand-in for the Sina Weibo SDK: posting a status. There is no Weibo server, so an upload fails.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		// Fails synchronously; the real upload answers asynchronously.
		listener.onWeiboException(new WeiboException("Weibo is not available"));
	}
}
