/*
 * Turns a link string into navigation. Links starting with "http" open in WebviewActivity. For any
 * other link, everything through its last "://" is cut off and the remaining path is matched
 * against a chain of rules. Depending on the path and on the entrance way, a match broadcasts a
 * tab-change action, starts MainTabActivity with the path as an extra, or starts a detail, user
 * home or login screen with ids parsed from the path. setTitle and setEntranceWay must be called
 * before pareUrl for their values to take part.
 */
package com.fenrato.fenrato.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.DiscussingDetailsActivity;
import com.fenrato.fenrato.ui.activity.FeaturedSubjectActivity;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.MainTabActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.activity.WebviewActivity;

public class OriUrlParse
{
    private Context mContext;
    private boolean isCurPage = false;

    public OriUrlParse(Context context)
    {
        this.mContext = context;
    }

    /**
     * Compared in pareUrl against "from_banner", "from_web" and "from_push"; while it is null,
     * only the rules based on the path apply.
     */
    private String way;

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Sent as the "head_name" extra by the broadcast and main-tab routes; null unless setTitle was
     * called.
     */
    String title;

    public void setEntranceWay(String way)
    {
        this.way = way;
    }

    private void setCurPage(boolean isCurPage)
    {
        this.isCurPage = isCurPage;
    }

    /**
     * Nothing happens when checkStr rejects url. The branches are tried in order and the first
     * match wins. The early tests use contains, which matches anywhere in the path, so they can
     * take paths that a later startsWith branch would also accept; reordering them changes where
     * links go. Paths that match no branch open nothing, and neither do the "topics" and "signin"
     * branches.
     */
    public void pareUrl(String url)
    {
        if (StringUtil.checkStr(url))
        {
            // The prefix test also accepts "https" links; the page opens with an empty head name.
            if (url.startsWith("http"))
            {
                //外链
                LogUtil.d(TAG, "push 通知跳转==url is " + url);
                Bundle b=new Bundle();
                b.putString("web_url", url);
                b.putString("head_name","");
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
            else
            {
                String newUrl = url.substring(url.lastIndexOf("://") + 3);
                LogUtil.d(TAG, "pareUrl()==newUrl is " + newUrl);
                if ("from_banner".equals(way) && (newUrl.contains("photos") || newUrl.contains("collections") || newUrl.contains("ba") || newUrl.contains("topics") || newUrl.contains("pros") || newUrl.contains("me")))
                {
                    //首页banner页,切换底部tab (照片,收藏,BA,话题,抢单,个人中心)
                    sendBroadCast(newUrl, title);
                }
                else if (GlobalFlag.is_maintab_current && newUrl.contains("prosgz"))
                {
                    //主tab页当前显示时,通过广播切换
                    sendBroadCast(newUrl, title);
                }
                else if (("from_web".equals(way)|| "from_push".equals(way))
                        && (newUrl.contains("ba") || newUrl.contains("me")
                        || newUrl.contains("prousers") || newUrl.contains("pros")
                        || newUrl.contains("collections") || (newUrl.contains("photos") && newUrl.length() < 8)))
                {
                    //点击网页加载到某一个tab页(底部)
                    GlobalFlag.from_web_to_maintab = true;
                    // Records in the shared static GlobalFlag that the main screen was opened from
                    // a web or push link, and keeps the path there as well as in the extras.
                    GlobalFlag.newurl = newUrl;
                    forwardMaitabActivity(newUrl, title);
                }
                else if (newUrl.contains("collection/"))
                {
                    //精选专辑详情 自我传递
                    forwardAlbumColDetailActivity(newUrl, title);
                }
                else if (newUrl.contains("topic/"))
                {
                    //话题详情:id传递
                    String comment_id = newUrl.substring(newUrl.lastIndexOf("/") + 1);
                    // The id is the text after the last slash, so "topic/7" gives comment_id 7.
                    // parseInt throws NumberFormatException when that text is not a whole number,
                    // for example "topic/7?x=1".
                    if (StringUtil.checkStr(comment_id))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("comment_id", Integer.parseInt(comment_id));
                        forwardPage(bundle, DiscussingDetailsActivity.class);
                    }
                }
                else if (newUrl.contains("subject/"))
                {
                    //精选专题: col_id 传递
                    String subject_id = newUrl.substring(newUrl.lastIndexOf("/") + 1);
                    // Same last-segment rule as for topics: "subject/15" opens
                    // FeaturedSubjectActivity with col_id 15.
                    if (StringUtil.checkStr(subject_id))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("col_id", Integer.parseInt(subject_id));
                        forwardPage(bundle, FeaturedSubjectActivity.class);
                    }
                }
                else if (newUrl.startsWith("photos/"))
                {
                    //照片页: 标签带入: 跳转到图收页
                    String content = "";
                    if (newUrl.contains("/"))
                    {
                        // The tag is the last path segment: "photos/kitchen" passes tags "kitchen"
                        // to tab 1, and "photos/a/b" keeps only "b".
                        content = newUrl.substring(newUrl.lastIndexOf("/") + 1);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("tags", content);
                    bundle.putInt("tabIndex", 1);
                    forwardPage(bundle, MainTabActivity.class);
                }
                else if (newUrl.startsWith("collections/"))
                {
                    //收藏页:标签带入, 跳转图收页
                    Bundle bundle = new Bundle();
                    // Always true for the "collections/" prefix, so the page always opens, on tab
                    // 1.
                    if (newUrl.contains("/"))
                    {
                        String content = newUrl.substring(newUrl.lastIndexOf("/") + 1);
                        bundle.putString("tags", content);
                        bundle.putInt("tabIndex", 1);
                        forwardPage(bundle, MainTabActivity.class);
                    }
                }
                else if (newUrl.startsWith("ba"))
                {
                    //ba页
                    Bundle bundle = new Bundle();
                    // The ba page uses tab index 2.
                    bundle.putInt("tabIndex", 2);
                    forwardPage(bundle, MainTabActivity.class);
                }
                else if (newUrl.startsWith("topics"))
                {
                    //话题页: 暂不跳转
                }
                else if (newUrl.startsWith("pros"))
                {
                    //抢单页
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabIndex", 3);
                    // A bare "pros" path has no slash and opens nothing; "pros/abc" opens
                    // MainTabActivity on tab 3.
                    if (newUrl.contains("/"))
                    {
                        String pros = newUrl.substring(newUrl.lastIndexOf("/") + 1);
                        forwardPage(bundle, MainTabActivity.class);
                    }
                }
                else if (newUrl.startsWith("user"))
                {
                    //用户主页
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabIndex", 3);
                    if (newUrl.contains("/"))
                    {
                        String id = newUrl.substring(newUrl.lastIndexOf("/") + 1);
                        // "user/42" opens UserHomeActivity with author_id 42, and the tabIndex put
                        // above goes along in the same bundle. A bare "user" opens nothing.
                        bundle.putInt("author_id", Integer.parseInt(id));
                        forwardPage(bundle, UserHomeActivity.class);
                    }
                }
                else if (newUrl.startsWith("me"))
                {
                    //个人中心:标签带入 :个人主页  [优先判断登陆状态]
                    if (!StringUtil.checkStr(UserData.userId))
                    {
                        // Login is judged by UserData.userId; while it is rejected, every "me"
                        // link goes to the login screen.
                        IntentUtil.activityForward(mContext, LoginActivity.class, null, false);
                    }
                    else
                    {
                        //已经登录
                        Bundle bundle = new Bundle();
                        // "me/..." opens the main screen on tab 4, while a bare "me" opens the
                        // user's own home page, with userId parsed as author_id.
                        if (newUrl.contains("/"))
                        {
                            //带tab的跳转
                            bundle.putInt("tabIndex", 4);
                            forwardPage(bundle, MainTabActivity.class);
                        }
                        else
                        {
                            //不带tab的跳转
                            bundle.putInt("author_id", Integer.parseInt(UserData.userId));
                            forwardPage(bundle, UserHomeActivity.class);
                        }
                    }
                }
                else if (newUrl.startsWith("signin"))
                {
                    //用户注册登录: 暂不处理
                }
            }
        }
    }

    /**
     * Parses "collection/<id>" or "collection/<id>/<section>" and opens AlbumColDetailActivity
     * with col_id and a start tab. For "collection/12/diaries", content is "12/diaries", col_id is
     * 12 and tabIndex is 1. "buylist" gives tab 2, and "photos" or no known section gives tab 0.
     */
    private void forwardAlbumColDetailActivity(String newUrl, String title)
    {
        if (newUrl.contains("collection/"))
        {
            String content = newUrl.substring(newUrl.indexOf("/") + 1, newUrl.length());
            Intent intent;
            Bundle bundle = new Bundle();
            int col_id;
            int tabIndex = 0;
            if (content.contains("/"))
            {
                // The id is everything before the last slash in content, so "12/diaries" gives
                // "12"; parseInt throws when it is not a whole number.
                String id = content.substring(0, content.lastIndexOf("/"));
                String way = content.substring(content.lastIndexOf("/") + 1);
                col_id = Integer.parseInt(id);
            }
            else
            {
                col_id = Integer.parseInt(content);
            }

            // Each section test is a substring test on the whole of content, and photos is tested
            // first.
            if (content.contains("photos"))
            {
                tabIndex = 0;
            }
            else if (content.contains("diaries"))
            {
                tabIndex = 1;
            }
            else if (content.contains("buylist"))
            {
                tabIndex = 2;
            }
            bundle.putInt("col_id", col_id);
            bundle.putInt("tabIndex", tabIndex);
            intent = new Intent(mContext, AlbumColDetailActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * MainTabActivity gets the raw path under "bannaer_forward_parms_key" and the title as
     * "head_name", and is left to choose the tab from them.
     */
    private void forwardMaitabActivity(String newUrl, String title)
    {
        Intent intent = new Intent(mContext, MainTabActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("head_name", title);
        bundle.putString("bannaer_forward_parms_key", newUrl);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * No screen is started here. The path goes out as an implicit broadcast with the same keys as
     * forwardMaitabActivity, so the link has an effect only where a receiver for that action is
     * registered.
     */
    private void sendBroadCast(String params, String head_name)
    {
        Intent intent = new Intent("com.fenrato.fenrato.main.tab.change.action");
        Bundle bundle = new Bundle();
        bundle.putString("bannaer_forward_parms_key", params);
        bundle.putString("head_name", head_name);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    private void forwardPage(Bundle bundle, Class claz)
    {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the screen.
        Intent intent = new Intent(mContext, claz);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private static final String TAG = "OriUrlParse";
}
