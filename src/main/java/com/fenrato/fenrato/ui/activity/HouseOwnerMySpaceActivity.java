/*
 * Shows a house owner's profile space. On init, it reads author_id from the intent extras, wires
 * up the views, then starts an async task that fetches the space detail for that id through
 * DesignerJsonService. When the result is non-null, bindviewData fills the header and then the
 * counter row, showhome card, discussion list and idea-book grid in that order, and scrolls back
 * to the top. The showhome, discussion and idea-book sections hide themselves when their JSON part
 * is absent or their count is not positive. The counters and author_id are kept in fields so the
 * single onClick switch can pass them on to follow-up screens.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.ShareUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseOwnerMySpaceActivity extends BaseActivity implements View.OnClickListener{

    private ScrollView scrollview;
    private DesignerJsonService mDesignerJsonService;
    private static final String TAG = "MySpaceActivity";
    /**
     * Screen width in pixels, read in onInit before any data arrives; bindMidViewData uses it to
     * size the cover image.
     */
    private int screeWidth;
    private int author_id;//作者id
    /**
     * These three counters stay zero until bindviewData runs. They decide which counter rows get
     * click listeners, and onClick forwards them as "num".
     */
    private int col_liking_count;//"点赞个数",
    private int following_count;//"关注数",
    private int follower_count;//粉丝数
    /**
     * The idea-book collections as a list. The grid adapter and the item click listener share this
     * list, and the listener indexes it by grid position.
     */
    ArrayList<JSONObject> linggangrid_list;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.my_space);
        mDesignerJsonService = new DesignerJsonService(mActivity);
        screeWidth = ScreenUtil.getWidth(mActivity);
        // initParams must run before initData so author_id is set when the background request is
        // built. screeWidth is likewise read before binding needs it.
        initParams();
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.share_img).setOnClickListener(this);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        // INVISIBLE hides this block but keeps its layout space, unlike GONE.
        findViewById(R.id.concern_private_ll).setVisibility(View.INVISIBLE);
    }

    private void initParams() {
        Bundle b = getIntent().getExtras();
        if(b != null){
            // Without extras, author_id stays 0 and the request is made for "0".
            author_id = b.getInt("author_id");
        }
    }

    private void initData() {
        new AsyLoadData("").execute();
    }

    /**
     * 异步加载空间详情
     */
    private class AsyLoadData extends MyAsyncTask {
        protected AsyLoadData(String title) {
            super(title);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the UI thread; the int id becomes a string by concatenation, e.g. 123
            // becomes "123".
            return mDesignerJsonService.getDesignerSpaceDetail(author_id+"");
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result binds nothing, so the layout keeps its default texts and images.
            if(result != null ){
                LogUtil.d(TAG,"房主空间==result is "+ result);
                // The cast assumes the service returns a JSONObject; any other type would throw
                // ClassCastException here.
                JSONObject jResult = (JSONObject) result;
                bindviewData(jResult);
                // Posting queues the scroll behind the layout of the views added during binding,
                // so FOCUS_UP is applied to the final content.
                scrollview . post(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        }
    }

    /**数据绑定*/
    private void bindviewData(JSONObject jResult) {
        JSONObject user_home_info = jResult.optJSONObject("user_home_info");
        JSONObject user_info = user_home_info.optJSONObject("user_info");
        String top_pic = user_info.optString("top_pic");//背景大图
        String nick = user_info.optString("nick");//昵称
        String face = user_info.optString("face");//头像
        int isSex = user_info.optInt("gender");//性别
        String location = user_info.optString("location");//地址

        int verified_work_count = user_info.optInt("verified_work_count");//已认证的作品数
        int contacted_count = user_info.optInt("contacted_count");
        int col_photo_count = user_info.optInt("col_photo_count");//画册个数

        col_liking_count = user_info.optInt("col_liking_count");//点赞个数
        following_count = user_info.optInt("following_count");//关注数
        follower_count = user_info.optInt("follower_count");//粉丝数

        //加载数据
        ImageView head_img = (ImageView) findViewById(R.id.head_img);
        mImgLoad.loadImg(head_img ,face , R.drawable.head_pic_default);

        // Location is only set when the nickname passes StringUtil.checkStr as well.
        if(StringUtil.checkStr(nick)){
            //昵称
            ((TextView)findViewById(R.id.nick_text)).setText(nick + "");
            //地址
            if(StringUtil.checkStr(location)){
                ((TextView)findViewById(R.id.location)).setText(location + "");
            }
        }

        // Must come after the three counter fields are assigned just above, since it reads them.
        bindBottom2ViewData();

        //中间数据
        bindMidViewData(jResult);
        //讨论数据
        bindViewDiscussData(jResult);

        //底部数据
        bindBottomViewData(jResult);
    }

    /**房主个人信息*/
    private void bindBottom2ViewData() {
        // For a zero or negative count, the row keeps its default text and gets no listener, so
        // tapping it does nothing.
        if(follower_count > 0){

            TextView fans_num = (TextView) findViewById(R.id.fans_num);
            fans_num.setText("粉丝（" + follower_count + "）");

            findViewById(R.id.fans_ll).setOnClickListener(this);
        }

        if(following_count > 0){
            TextView concern_num = (TextView) findViewById(R.id.concern_num);
            concern_num.setText("关注（" + following_count + "）");
            findViewById(R.id.concern_ll).setOnClickListener(this);
        }

        if(col_liking_count > 0){
            TextView dian_zan_num = (TextView) findViewById(R.id.dian_zan_num);
            dian_zan_num.setText("赞过的画册（" + col_liking_count + "）");
            findViewById(R.id.dian_zan_ll).setOnClickListener(this);
        }
    }

    /**查看讨论话题*/
    private void bindViewDiscussData(JSONObject jResult) {
        JSONObject user_home_topic_list = jResult.optJSONObject("user_home_topic_list");
        View userdiscuss_ll = findViewById(R.id.userdiscuss_ll);
        // The section is hidden both when the topic object is missing and when topic_total is not
        // positive.
        if(user_home_topic_list == null){
            userdiscuss_ll.setVisibility(View.GONE);
            return;
        }

        int topic_total = user_home_topic_list.optInt("topic_total");

        if(topic_total <= 0){//如果个数为0隐藏这块布局
            userdiscuss_ll.setVisibility(View.GONE);
            return;
        }
        userdiscuss_ll.setVisibility(View.VISIBLE);

        TextView userdiscuss_num = (TextView) userdiscuss_ll.findViewById(R.id.userdiscuss_num);
        TextView see_all_discussiinfo = (TextView) userdiscuss_ll.findViewById(R.id.see_all_discussiinfo);
        see_all_discussiinfo.setOnClickListener(this);
        LinearLayout discuss_viewgroup = (LinearLayout) userdiscuss_ll.findViewById(R.id.discuss_viewgroup);
        userdiscuss_num.setText("讨论  " + topic_total);

        JSONArray topic_list = user_home_topic_list.optJSONArray("topic_list");
        // Each topic inflates one row appended to discuss_viewgroup. The group is not cleared
        // first, so a second binding would add rows after the existing ones.
        for(int i=0; i< topic_list.length();i++){
            View view = mInflater.inflate(R.layout.house_owner_topic_item,null);
            RecyclingImageView img = (RecyclingImageView) view.findViewById(R.id.img);
            TextView title_text = (TextView) view.findViewById(R.id.title_text);
            TextView comment_text = (TextView) view.findViewById(R.id.comment_text);
            TextView reply_text = (TextView) view.findViewById(R.id.reply_text);

            // Declared final so each row's click listener captures its own item.
            final JSONObject objItem = topic_list.optJSONObject(i);
            String pic = objItem.optString("pic");
            String title = objItem.optString("title");
            int reply_count = objItem.optInt("reply_count");
            String latest_content = objItem.optString("latest_content");
            mImgLoad.loadImg(img , pic , R.drawable.default_fangkuai_pic);
            title_text.setText(title + "");
            comment_text.setText(latest_content + "");
            reply_text.setText("回应  " + reply_count);

            // Opens DiscussingDetailsActivity, passing the topic's "id" under the key
            // "comment_id".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = objItem.optInt("id");
                    //讨论回复id
                    int reply_id = objItem.optInt("reply_id");
                    //最新回复id
                    int latest_id = objItem.optInt("latest_id");
                    Bundle b = new Bundle();
                    b.putInt("comment_id" , id);
                    IntentUtil.activityForward(mActivity , DiscussingDetailsActivity.class , b , false);
                }
            });

            discuss_viewgroup.addView(view);
        }
    }

    /**中间项共用部分*/
    private void bindMidViewData(JSONObject jResult) {
        View houseowner_showhome = findViewById(R.id.houseowner_showhome);
        TextView userwork_num = (TextView) findViewById(R.id.userwork_num);

        JSONObject user_home_showhome = jResult.optJSONObject("user_home_showhome");
       // A missing user_home_showhome or showhome object hides both the card and the work count
       // text.
       if(user_home_showhome == null){
           houseowner_showhome.setVisibility(View.GONE);
           userwork_num.setVisibility(View.GONE);
           return;
       }

        JSONObject showhome = user_home_showhome.optJSONObject("showhome");
        if(showhome == null){
            houseowner_showhome.setVisibility(View.GONE);
            userwork_num.setVisibility(View.GONE);
            return;
        }
        String cover_pic = showhome.optString("cover_pic");//"封面图片",
        int diary_count = showhome.optInt("diary_count");//"日记个数",
        String title = showhome.optString("title");//"标题",
        String  title_sub = showhome.optString("title_sub");//"副标题",
        int liked_count = showhome.optInt("liked_count");//喜欢个数";

        /**图片*/
        RecyclingImageView img1 = (RecyclingImageView) findViewById(R.id.img1);
        ImageView zhezhao_img = (ImageView) findViewById(R.id.zhezhao_img);
        // Width is the screen minus a 10dp margin on each side, and height is three quarters of
        // it. For example, a 1080px screen where 10dp is 30px gives showW 1020 and showH 765.
        int showW = screeWidth -   2* DisplayUtil.dipToPixel(10f);
        int showH = showW * 3 /4;
        // One params object is given to both the image and the overlay, so the overlay covers
        // exactly the image area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW , showH);
        img1.setLayoutParams(params);
        zhezhao_img.setLayoutParams(params);
        // The overlay is hidden only when cover_pic passes checkStr. Otherwise it stays over the
        // error placeholder.
        if(StringUtil.checkStr(cover_pic)){
            zhezhao_img.setVisibility(View.INVISIBLE);
        }
        mImgLoad.loadImg(img1, cover_pic, R.drawable.img_error_loading);

        TextView dialary_text = (TextView) findViewById(R.id.dialary_text);
        TextView text1 = (TextView) findViewById(R.id.text1);
        TextView text2 = (TextView) findViewById(R.id.text2);
        TextView like_num = (TextView) findViewById(R.id.like_num);

        // The diary label appears only for a positive count, e.g. 3 shows "日记 3".
        if(diary_count <=0){
            dialary_text.setVisibility(View.GONE);
        }else{
            dialary_text.setVisibility(View.VISIBLE);
            dialary_text.setText("日记 " + diary_count  );
        }
        text1.setText(title + "");
        text2.setText(title_sub+ "");
        // Appending "" turns the int into a CharSequence. setText(int) would instead look it up as
        // a string resource id.
        like_num.setText(liked_count + "");
    }



    /**底部项共用部分*/
    private void bindBottomViewData(JSONObject jResult) {
      JSONObject user_home_ideabook_list = jResult.optJSONObject("user_home_ideabook_list");
        // A missing ideabook object counts as total 0, so the early return below also keeps the
        // collections lookup from running on null.
        int total = user_home_ideabook_list == null ? 0 : user_home_ideabook_list.optInt("total");

        View inspiration_ll = findViewById(R.id.inspiration_ll);
        if(total <= 0){
          inspiration_ll.setVisibility(View.GONE);
            return;
        }
        JSONArray collections = user_home_ideabook_list.optJSONArray("collections");
        TextView inspiration_numtext = (TextView) findViewById(R.id.inspiration_numtext);
        inspiration_numtext.setText("灵感画册 "+total);

        MyGridView mygrid_view = (MyGridView) findViewById(R.id.mygrid_view);
        TextView more_inspiration_album = (TextView) findViewById(R.id.more_inspiration_album);
        more_inspiration_album.setOnClickListener(this);
        // setAdapter, setImgLoad and setData all happen before notifyDataSetChanged, so the grid's
        // first real draw has the loader and the data.
        SpaceGridViewAdapter mAdapter = new SpaceGridViewAdapter(mActivity);
        mygrid_view.setAdapter(mAdapter);
        mAdapter.setImgLoad(mImgLoad);
        // The same list goes to the adapter and stays in the field, keeping grid positions aligned
        // with list indexes in the click listener.
        linggangrid_list = JSONUtil.arrayToList(collections);
        mAdapter.setData(linggangrid_list);
        mAdapter.notifyDataSetChanged();

        mygrid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against an empty or unset list before indexing by the clicked position.
                if(linggangrid_list != null && linggangrid_list.size() > 0){
                    // The collection's col_id is what AlbumColDetailActivity receives.
                    int col_id = linggangrid_list.get(position).optInt("col_id");
                    Bundle b = new Bundle();
                    b.putInt("col_id" , col_id);
                    IntentUtil.activityForward(mActivity , AlbumColDetailActivity.class , b , false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The fans, concern and liked cases fire only if bindBottom2ViewData attached their
        // listeners. more_inspiration_album fires only when the idea-book section was shown.
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.fans_ll:
                bottomActivityForward(UserFansActivity.class, follower_count);
                break;
            case R.id.concern_ll:
                bottomActivityForward(UserFollowingActivity.class, following_count);
                break;
            case R.id.dian_zan_ll:
                bottomActivityForward(UserLikePicAlbumActivity.class , col_liking_count);
                break;
            case R.id.more_inspiration_album:
                Bundle bundle = new Bundle();
                bundle.putInt("author_id" , author_id);
                // Unlike the counter rows, this passes only author_id, with no count.
                IntentUtil.activityForward(mActivity , MoreInspirationPicAlbumActivity.class , bundle , false);
                break;
            case R.id.share_img:
                // Opens the system share sheet with an empty text.
                ShareUtil.shareBySystem(mActivity , "");
                break;
            default:
                break;
        }
    }

    /**
     * Bundles author_id and the given count under "author_id" and "num" for the target screen,
     * e.g. the fans row passes follower_count.
     */
    public void bottomActivityForward(Class clazz, int num) {
        Bundle bundle = new Bundle();
        bundle.putInt("author_id" , author_id);
        bundle.putInt("num", num);
        IntentUtil.activityForward(mActivity, clazz, bundle, false);
    }
}
