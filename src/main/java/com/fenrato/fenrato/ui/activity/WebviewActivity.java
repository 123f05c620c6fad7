/*
 * Shows a web page in a WebView, taking the URL and title from the extras and falling back to a
 * fixed terms page. Before loading, it writes a "ticket" cookie holding UserData.userToken for
 * http(s) URLs on the app's own hosts. JavaScript is enabled. Links starting with "mlj" go to
 * OriUrlParse, and every other link is loaded in this same WebView.
 */
package com.fenrato.fenrato.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.NetUrl;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.OriUrlParse;
import com.fenrato.fenrato.utils.StringUtil;

/**
 * 网页显示
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WebviewActivity";
	private WebView webview;
	private String web_url;
	private String head_name;
	private OriUrlParse mOriUrlParse;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.webview);
		mOriUrlParse = new OriUrlParse(mActivity);
		mOriUrlParse.setEntranceWay("from_web");
		// 得到上个页面传递过来的数据
		initParams();
		// 初始化控件
		initView();
	}
	private void initParams() {
		Bundle b = getIntent().getExtras();
		if(b != null) {
			web_url = b.getString("web_url");
			head_name = b.getString("head_name");
		}
	}
	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		// The title is set only when a non-empty head_name was passed.
		if(StringUtil.checkStr(head_name)) {//动态设置标题
			setCentreTextView(head_name);
		}
		hideRightBtn();
		webview = (WebView) findViewById(R.id.webview);
		webview.setVerticalScrollBarEnabled(false);  
		webview.setHorizontalScrollBarEnabled(false);  
		// With no URL, the terms page is loaded and the title is replaced by the terms heading,
		// even if head_name was given.
		if(!StringUtil.checkStr(web_url)) {
			web_url = "http://m.homestyle.example/m_app_terms.php";
			setCentreTextView("用户条款");
		}
		//用到Webview的时候，都得加上Cookie
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webview.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		String key = "ticket";
		// expires is in seconds: now plus 2000000 s, which is about 23 days.
		// Pages on homestyle.example share the cookie over the domain; those on the web page host
		// (NetUrl.getWebViewHost) get it for that host.
		String domain = String.valueOf(Uri.parse(web_url).getHost()).toLowerCase().endsWith("homestyle.example") ? "domain=.homestyle.example;" : "";
		// For example, a token "abc" on host m.homestyle.example gives
		// "ticket=abc;domain=.homestyle.example;path=/;expires=" followed by the current seconds
		// plus 2000000.
		String oldCookie = key + "=" + UserData.userToken +";" +  domain + "path=/" + ";" + "expires=" + ((System.currentTimeMillis()/1000) + 2000000);
		// The ticket cookie is set only for http(s) URLs on these hosts, and only for the first
		// URL loaded.
		if (isCookieDomainUrl(web_url)) {
			cookieManager.setCookie(web_url, oldCookie);
		}
		cookieManager.setAcceptCookie(true);
		// Syncing pushes the cookie to storage before loadUrl below, so the first request can
		// carry it.
		cookieSyncManager.sync();
		
		webview.getSettings().setJavaScriptEnabled(true); 
		webview.setWebViewClient(new MyWebViewClient());
		webview.loadUrl(web_url);
		LogUtil.d(TAG, "web_url is " + web_url);
	}
	private boolean isCookieDomainUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase();
		host = host.toLowerCase();
		return ("http".equals(scheme) || "https".equals(scheme))
				&& (host.equals("homestyle.example") || host.endsWith(".homestyle.example")
						|| host.equalsIgnoreCase(Uri.parse(NetUrl.getWebViewHost()).getHost()));
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftImg://返回
			// 清空WebView缓存
			webview.clearCache(true);
			webview.clearView();
			finish();
			break;
		}
	}

	/**
	 * url的链接点击响应
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs starting with "mlj" are handed to the in-app parser instead of the browser
			// view.
			if (StringUtil.checkStr(url) && url.startsWith("mlj")) {//如果链接以mlj开头,交给应用内解析
				LogUtil.d(TAG, "url is " + url);
				mOriUrlParse.pareUrl(url);
			} else {//直接显示链接内容
				view.loadUrl(url);
			}
			 // Returning true stops the WebView from loading the URL on its own; other links still
			 // open in this view through the explicit loadUrl above.
			 return true;
		}
	}
}
