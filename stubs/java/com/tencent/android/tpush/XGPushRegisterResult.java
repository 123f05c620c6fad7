// Stand-in for the Tencent XG push SDK: the device token a registration returned (extra "token").
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() { return token; }

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
