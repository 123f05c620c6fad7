// Stand-in for the Sina Weibo SDK: an access token, valid while non-empty and not expired.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public Oauth2AccessToken(String token, String expiresIn) {
		setToken(token);
		setExpiresIn(expiresIn);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() { return token; }

	public void setToken(String token) { this.token = token; }

	public long getExpiresTime() { return expiresTime; }

	/** expiresIn: seconds from now; empty or "0" means no expiry time. */
	public void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && !expiresIn.equals("0")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}
}
