// Stand-in for the Sina Weibo SDK: the app key, callback page and scope of an authorization.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	private String appKey, redirectUrl, scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() { return appKey; }
	public String getRedirectUrl() { return redirectUrl; }
	public String getScope() { return scope; }
}
