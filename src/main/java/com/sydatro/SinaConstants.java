/*
 * Holds the Sina Weibo OAuth settings: the app key, the redirect page and the comma-joined
 * permission scope requested at authorization.
 */
package com.sydatro;

public interface SinaConstants {
	/** * Sina微博认证App Key   */
	public static final String APP_KEY      = "YOUR_SINA_APP_KEY";

	/** * Sina微博认证 提供认证的回调页 */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/**
	 * * Sina微博认证时，所需要的权限
	 */
	public static final String SCOPE=
			"email,"+
					"direct_messages_read,"+
					"direct_messages_write,"+
					"friendships_groups_read,"+
					"friendships_groups_write,"+
					"statuses_to_me_read,"+
					"follow_app_official_microblog,"+
					"invitation_write";
}
