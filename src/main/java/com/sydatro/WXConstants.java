package com.sydatro;

/** 微信开放平台的应用信息（占位值，发布时换成真实的） */
public class WXConstants {
	public static final String WEIXIN_APP_ID = "wx_app_id_placeholder";
	public static final String WEIXIN_SECRET = "wx_secret_placeholder";
}
