/*
 * Tests LoginActivity's WeChat, QQ and Weibo buttons, with WXAPIFactory, Tencent and SsoHandler
 * given their answer through static answer calls before the click, and the Host serving the app's
 * sign-in request from a store where user 1 is bound to QQ openid qq-1. WeChat's code is exchanged
 * for a token at a local HttpServer whose address goes to the app through the fenrato.weixin
 * system property. stop clears that property, the GlobalFlag statics, UserData and Weixin's static
 * API, so each test starts from the same state.
 */
package com.sydatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.fenrato.fenrato.Host;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

/** Sign-in through WeChat, QQ and Weibo from the login screen: the SDK's answer is bound with user_signin_oauth. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
	private Host host;
	private Store store;
	private HttpServer weixin;

	@After
	public void stop() throws Exception {
		new UserData(RuntimeEnvironment.getApplication()).logout();
		GlobalFlag.weixin_login_after_exit = GlobalFlag.fro_tab5_login = GlobalFlag.need_refresh_person_centre = false;
		System.clearProperty("fenrato.weixin");
		if (weixin != null) weixin.stop(0);
		host.stop();
		Field api = Weixin.class.getDeclaredField("iWXAPI"); // Weixin keeps its IWXAPI, made with the first activity, in a static
		api.setAccessible(true);
		// A static field is set with a null receiver.
		api.set(null, null);
	}

	private ActivityController<LoginActivity> login() throws Exception {
		// User 1 is already bound to QQ openid qq-1; config is empty.
		store = new Store(new JSONObject("{users:[{user_id:1,email:'a@b.c',pwd:'pw',nick:'Ann',oauth_qq:'qq-1'}],config:{}}"));
		host = new Host(store);
		return Robolectric.buildActivity(LoginActivity.class).setup();
	}

	private void assertSignedInAs(int userId) {
		// Signed in means UserData holds the store's ticket for that user and the user's id as a
		// string.
		assertEquals(store.user(userId).optString("ticket"), UserData.userToken);
		assertEquals(String.valueOf(userId), UserData.userId);
	}

	@Test
	public void weixinAnswerIsExchangedForATokenAndBound() throws Exception {
		// Port 0 takes a free port, read back below for the property.
		weixin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // WeChat's own API, sns/oauth2/access_token
		weixin.createContext("/sns/oauth2/access_token", ex -> {
			// The regex keeps only the code parameter of the query, so code c0de gives openid
			// wx-c0de.
			String code = ex.getRequestURI().getQuery().replaceAll(".*code=([^&]*).*", "$1");
			byte[] b = ("{\"access_token\":\"wxtoken\",\"expires_in\":7200,\"openid\":\"wx-" + code + "\"}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		weixin.start();
		// The app reads WeChat's base address from this property.
		System.setProperty("fenrato.weixin", "http://127.0.0.1:" + weixin.getAddress().getPort() + "/");
		ActivityController<LoginActivity> c = login();
		LoginActivity login = c.get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "c0de";
		// The answer is registered before the click that asks for it.
		WXAPIFactory.answer(resp);

		login.findViewById(R.id.weixin_login).performClick();
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
		// At most 20 pumps, stopping as soon as WXEntryActivity finishes.
		for (int i = 0; i < 20 && !entry.isFinishing(); i++) host.pump(); // the token request runs on its own thread
		// The openid wx-c0de was unknown, so the server bound a user to it.
		JSONObject user = store.find("users", "oauth_weixin", "wx-c0de");
		assertSignedInAs(user.getInt("user_id"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		// Resuming the login screen after WeChat's screen closes finishes it.
		c.pause().resume(); // back on the login screen after WeChat
		assertTrue(login.isFinishing());
	}

	@Test
	public void aCancelledOrFailedWeixinSignInClosesItsScreen() throws Exception {
		LoginActivity login = login().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = -2; // the user cancelled in WeChat: no code
		WXAPIFactory.answer(resp);
		login.findViewById(R.id.weixin_login).performClick();
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// No code means no token request, so the entry screen finishes at once.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());

		// A port bound and then released gives an address where connections are refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close(); // WeChat's API can't be reached
		System.setProperty("fenrato.weixin", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		resp = new SendAuth.Resp();
		resp.code = "c0de";
		WXAPIFactory.answer(resp);
		login.findViewById(R.id.weixin_login).performClick();
		wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
		for (int i = 0; i < 20 && !entry.isFinishing(); i++) host.pump();
		assertTrue(entry.isFinishing());
		// The failed exchange shows 请求错误 and signs no one in.
		assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
		assertNull(UserData.userToken);
	}

	@Test
	public void qqAnswerSignsInTheBoundUser() throws Exception {
		LoginActivity login = login().get();
		// The openid matches user 1's oauth_qq.
		Tencent.answer(new JSONObject("{openid:'qq-1',access_token:'qqtoken',expires_in:'7776000'}"));
		login.findViewById(R.id.qq_login).performClick();
		host.pump();
		assertSignedInAs(1);
		assertEquals("", UserData.email_auth); // unverified
		assertTrue(login.isFinishing());
	}

	@Test
	public void weiboAnswerSignsInANewUser() throws Exception {
		LoginActivity login = login().get();
		Bundle values = new Bundle();
		values.putString("uid", "wb-9");
		values.putString("access_token", "wbtoken");
		values.putString("expires_in", "3600");
		// uid wb-9 is unknown to the store.
		SsoHandler.answer(values);
		login.findViewById(R.id.weibo_login).performClick();
		host.pump();
		// A new user bound to wb-9 is created and signed in.
		assertSignedInAs(store.find("users", "oauth_weibo", "wb-9").getInt("user_id"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void unansweredSdksSignNobodyIn() throws Exception {
		LoginActivity login = login().get();
		// With no WeChat answer set, no entry screen is started.
		login.findViewById(R.id.weixin_login).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		login.findViewById(R.id.qq_login).performClick();
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.weibo_login).performClick();
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		host.pump();
		assertNull(UserData.userToken);
		// Still only user 1 in the store.
		assertEquals(1, store.table("users").length());
		assertFalse(login.isFinishing());
	}
}
