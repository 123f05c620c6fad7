/*
 * Shows a list of comments, one JSON object per row from dataList, each with the commenter's
 * avatar and nickname, four star-rating rows, the comment text, the project it came from, and up
 * to three of that project's photos in a nested grid. getView inflates a new row or reuses a
 * recycled one through its ViewHolder, then bindViewData fills the row using opt* reads, so
 * missing keys give 0 or an empty string instead of throwing. Each bind builds a new inner grid
 * adapter over that row's photo array, plus a click listener that opens the project's detail page.
 * The thumbnail size is worked out once in the constructor from the screen width.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看更多评论页面的适配器
 */
public class SeeMoreCommentsAdapter extends MyBaseAdapter {

    /**
     * Side length in pixels of each grid thumbnail: the screen width less eight 10dp gaps, split
     * three ways. If 10dp is 30px on a 1080px screen, (1080 - 240) / 3 = 280.
     */
    private int show;
    private int screenW;

    public SeeMoreCommentsAdapter(Context con) {
        super(con);
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException here.
        screenW = ScreenUtil.getWidth((Activity) con);
        show = (screenW - (DisplayUtil.dipToPixel(10) * 8)) / 3;
    }

    /**
     * Caches the row's child views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static final class ViewHolder {
        LinearLayout rating1_group, rating2_group, rating3_group, rating4_group;  //星级评分
        MyGridView mygrid_view;
        CircularImage head_img;
        TextView nick_text, desc_comment_text, certificate_text, come_from_text;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.see_more_comments_item, null);
            vh = new ViewHolder();
            vh.rating1_group = (LinearLayout) convertView.findViewById(R.id.rating1_group);
            vh.rating2_group = (LinearLayout) convertView.findViewById(R.id.rating2_group);
            vh.rating3_group = (LinearLayout) convertView.findViewById(R.id.rating3_group);
            vh.rating4_group = (LinearLayout) convertView.findViewById(R.id.rating4_group);
            vh.head_img = (CircularImage) convertView.findViewById(R.id.head_img);
            vh.nick_text = (TextView) convertView.findViewById(R.id.nick_text);
            vh.desc_comment_text = (TextView) convertView.findViewById(R.id.desc_comment_text);
            vh.come_from_text = (TextView) convertView.findViewById(R.id.come_from_text);
            vh.certificate_text = (TextView) convertView.findViewById(R.id.certificate_text);
            vh.mygrid_view = (MyGridView) convertView.findViewById(R.id.mygrid_view);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so the row's views take whatever this position's
        // data sets.
        bindViewData(vh, position);
        return convertView;
    }

    private void bindViewData(final ViewHolder vh, int position) {
        final JSONObject item = dataList.get(position);

        // optInt and optString fall back to 0 and an empty string when a key is absent, so a
        // sparse object still binds.
        int rating1 = item.optInt("rating1");
        int rating2 = item.optInt("rating2");
        int rating3 = item.optInt("rating3");
        int rating4 = item.optInt("rating4");
        String content = item.optString("content");
        String user_nick = item.optString("user_nick");
        String user_face = item.optString("user_face");
        int col_id = item.optInt("col_id");
        String col_info = item.optString("col_info");
        int col_photo_count = item.optInt("col_photo_count");
        // Null when the key is absent or not an array; the inner getCount turns that into an empty
        // grid.
        final JSONArray col_photos = item.optJSONArray("col_photos");
        // An empty face URL skips the load and shows the default head image instead.
        if (StringUtil.checkStr(user_face)) {
            // The timestamp makes the avatar URL different on every bind.
            user_face += "?time=" + System.currentTimeMillis();
            mImgLoad.loadImg(vh.head_img, user_face, R.drawable.head_pic_default);
        } else {
            vh.head_img.setImageResource(R.drawable.head_pic_default);
        }
        showCommentRating(vh.rating1_group, rating1);
        showCommentRating(vh.rating2_group, rating2);
        showCommentRating(vh.rating3_group, rating3);
        showCommentRating(vh.rating4_group, rating4);

        vh.come_from_text.setText("\u6765\u81ea\u9879\u76ee  " + col_info);  //来自项目
        vh.nick_text.setText(user_nick);                  //昵称
        vh.desc_comment_text.setText(content + "");     //评论

        // A new adapter is built on each bind and closes over this row's col_photos, so no grid
        // state is shared between rows.
        vh.mygrid_view.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh cell each time without reusing convertView; the grid never
                // holds more than three cells.
                convertView = mInflater.inflate(R.layout.browser_img_item, null);

                RecyclingImageView xiangce_img = (RecyclingImageView) convertView.findViewById(R.id.xiangce_img);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(show, show);
                xiangce_img.setLayoutParams(params);
                TextView num_text = (TextView) convertView.findViewById(R.id.num_text);
                // Only the first cell carries a badge, and it shows the full array length rather
                // than the capped count. With 7 photos the grid shows three cells and the first
                // one reads 7.
                if (position == 0) {
                    num_text.setVisibility(View.VISIBLE);
                    num_text.setText(col_photos.length() + "");
                } else {
                    num_text.setVisibility(View.GONE);
                }
                String pic = col_photos.optJSONObject(position).optString("pic");
                mImgLoad.loadImg(xiangce_img, pic, R.drawable.default_fangkuai_pic);
                return convertView;
            }

            // A null photo array gives 0 cells; otherwise the count is the smaller of 3 and the
            // array length, so 2 photos give 2 cells.
            @Override
            public int getCount() {
                // 最多显示3张图片
                return col_photos == null ? 0 : Math.min(3, col_photos.length());
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself; getView reads the photo data straight from
                // col_photos.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
        // Every cell opens the same page: the clicked position is ignored and only the row's
        // col_id goes into the Bundle.
        vh.mygrid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("col_id", item.optInt("col_id"));
                IntentUtil.activityForward(mContext, AlbumColDetailActivity.class, bundle, false);
            }
        });
    }

    /**
     * 显示评分星级
     *
     * @param rating 星星个数
     */
    private void showCommentRating(LinearLayout rating_group, int rating) {
        // A rating of zero or below leaves the group as it is. A positive rating clears the group
        // first, so binding again does not stack new stars on old ones. It then adds one
        // 10dp-square star per point, so a rating of 3 gives three stars.
        if (rating > 0) {
            rating_group.removeAllViews();
            int w = DisplayUtil.dipToPixel(10);
            for (int i = 0; i < rating; i++) {
                ImageView imgView = new ImageView(mContext);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
                imgView.setLayoutParams(params);
                imgView.setBackgroundResource(R.drawable.grade_star);
                rating_group.addView(imgView);
            }
        }
    }
}
