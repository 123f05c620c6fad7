// Stand-in for the QQ connect SDK's share keys: the names of the values that QQSpace puts in the
// bundle it hands to Tencent.shareToQQ (the stand-in Tencent does not read them).
package com.tencent.connect.share;

public class QQShare {
	public static final String SHARE_TO_QQ_KEY_TYPE = "type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "target_url";
	public static final String SHARE_TO_QQ_IMAGE_URL = "image_url";
}
