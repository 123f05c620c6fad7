/*
 * Lays out a user's inspiration albums as a grid, each cell showing an album's title, its item
 * count and up to four cover thumbnails. When setParams marks the space as the user's own,
 * getCount adds one cell and position 0 becomes a create-album tile. Every album then shifts one
 * position later, and bindviewData subtracts one before reading dataList. Cell and thumbnail sizes
 * are computed once in the constructor from the screen width.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人空间页面：灵感册列表的GridView的adapter
 */
public class SpaceGridViewAdapter extends MyBaseAdapter {

    private boolean isSelf = false;
    private int showW;
    private int create_showW;

    public SpaceGridViewAdapter(Context con) {
        super(con);
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException here.
        int screenWidth = ScreenUtil.getWidth((Activity) con);
        int dash = DisplayUtil.dipToPixel(10);
        // With a 1080px screen where 10dp is 30px, showW = (1080 - 90 - 2) / 4 = 247 and
        // create_showW = (1080 - 90) / 2 = 495.
        showW = (screenWidth - dash * 3 - 2) / 4;
        create_showW = (screenWidth - dash * 3) / 2;
    }

    /**
     * 设置适配器参数，isSelf---是否为自己的空间
     *
     * @param isSelf
     */
    public void setParams(boolean isSelf) {
        // getCount reads this flag, so it has to be set before the grid is shown or be followed by
        // a data-set-changed notification.
        this.isSelf = isSelf;
    }

    @Override
    public int getCount() {
        // The extra cell is the create tile: 5 albums give 6 cells for the owner and 5 cells for
        // anyone else.
        return isSelf ? super.getCount() + 1 : super.getCount();
    }

    static final class ViewHolder {
        RecyclingImageView img1, img2, img3, img4, img5, create_inspiration_album_img;
        TextView num, title;
        ImageView zhezhao;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.space_gridview_item, null);
            vh.img1 = (RecyclingImageView) convertView.findViewById(R.id.img1);
            vh.img2 = (RecyclingImageView) convertView.findViewById(R.id.img2);
            vh.img3 = (RecyclingImageView) convertView.findViewById(R.id.img3);
            vh.img4 = (RecyclingImageView) convertView.findViewById(R.id.img4);
            vh.img5 = (RecyclingImageView) convertView.findViewById(R.id.img5);
            vh.create_inspiration_album_img = (RecyclingImageView) convertView.findViewById(R.id.create_inspiration_album_img);
            vh.num = (TextView) convertView.findViewById(R.id.num);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.zhezhao = (ImageView) convertView.findViewById(R.id.zhezhao);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bindviewData(position, vh);
        return convertView;
    }

    private void bindviewData(int position, ViewHolder vh) {

        // The overlay is sized to the square cell on every bind, whichever kind of cell this is.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(create_showW, create_showW);
        vh.zhezhao.setLayoutParams(rlParams);
        if (isSelf) {
            // In the owner's grid, album i sits at position i + 1, so position 3 reads dataList
            // index 2.
            if (position == 0) {
                RelativeLayout.LayoutParams pra = new RelativeLayout.LayoutParams(create_showW, create_showW);
                vh.create_inspiration_album_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vh.create_inspiration_album_img.setLayoutParams(pra);
                vh.create_inspiration_album_img.setVisibility(View.VISIBLE);
            } else {
                vh.create_inspiration_album_img.setVisibility(View.GONE);
                showInspirationAlbum(position - 1, vh);
            }
        } else {
            vh.create_inspiration_album_img.setVisibility(View.GONE);
            showInspirationAlbum(position, vh);
        }
    }

    /**
     * 显示灵感册
     *
     * @param position
     * @param vh
     */
    public void showInspirationAlbum(int position, ViewHolder vh) {
        // position here is already a dataList index, after any shift for the create tile.
        JSONObject obj = dataList.get(position);
        String title = obj.optString("title");
        int view_count = obj.optInt("view_count");
        vh.title.setText(title + "");
        JSONArray items = obj.optJSONArray("items");
        // Each album object needs an items array. The count shows every item, even though at most
        // four are drawn.
        vh.num.setText(items.length() + "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showW, showW);
        // One params object is shared by the four thumbnails, and each thumbnail gets a 1px right
        // margin.
        params.rightMargin = 1;
        vh.img1.setLayoutParams(params);
        vh.img2.setLayoutParams(params);
        vh.img3.setLayoutParams(params);
        vh.img4.setLayoutParams(params);
        // Only the first four items fill img1 to img4, and img5 is never set here. With fewer than
        // four items, the unused image views show the default picture.
        vh.img1.setImageResource(R.drawable.default_fangkuai_pic);
        vh.img2.setImageResource(R.drawable.default_fangkuai_pic);
        vh.img3.setImageResource(R.drawable.default_fangkuai_pic);
        vh.img4.setImageResource(R.drawable.default_fangkuai_pic);
        // Items past index 3 match no branch and are skipped. With 6 items, the first four fill
        // img1 to img4 and the count reads 6.
        for (int i = 0; i < items.length(); i++) {
            String pic = items.optJSONObject(i).optString("pic");
            if (i == 0) {
                mImgLoad.loadImg(vh.img1, pic, R.drawable.default_fangkuai_pic);
            } else if (1 == i) {
                mImgLoad.loadImg(vh.img2, pic, R.drawable.default_fangkuai_pic);
            } else if (2 == i) {
                mImgLoad.loadImg(vh.img3, pic, R.drawable.default_fangkuai_pic);
            } else if (3 == i) {
                mImgLoad.loadImg(vh.img4, pic, R.drawable.default_fangkuai_pic);
            }
        }
    }
}
