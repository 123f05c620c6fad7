// Stand-in for the WeChat open SDK: WeChat counts as not installed, so requests go nowhere, unless a
// test gives the answer first with answer(resp). Then sendReq opens the app's .wxapi.WXEntryActivity,
// as WeChat would, and handleIntent hands that answer (once) to the handler's onResp; sent keeps the last request sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static BaseResp answer;
	/** Test hook: the last request that reached WeChat. */
	public static BaseReq sent;

	/** Test hook: the answer WeChat gives to the next request. */
	public static void answer(BaseResp resp) {
		answer = resp;
	}

	/**
	 * appId and checkSignature are ignored here; the real SDK uses appId to identify the app to
	 * WeChat.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return answer != null;
			}

			public int getWXAppSupportAPI() {
				return answer != null ? 0x21020001 : 0;
			}

			public boolean sendReq(BaseReq req) {
				if (answer == null) {
					return false;
				}
				sent = req;
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (answer == null) {
					return false;
				}
				BaseResp resp = answer;
				answer = null;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
