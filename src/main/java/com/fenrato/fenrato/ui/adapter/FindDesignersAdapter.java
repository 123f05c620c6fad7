/*
 * Binds each designer JSON item to a row with an avatar, nickname, location, a strip of square
 * cover images, a price range and counts. author_type is fixed at construction and selects the
 * layout. Type 2 hides the price and shows a worker block with a review count and a five-slot star
 * rating built by showPro_ratings_stars. Any other type shows the price instead. Cover images and
 * star slots are created as new views on every bind, after their containers are cleared.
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
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindDesignersAdapter extends MyBaseAdapter {
	/**
	 * Side of each cover image in pixels. showH is given the same value, so the covers are square.
	 */
	private int showW;
	private Context mContext;
	private int showH;
	private int screenWidth;

	private static final String TAG = "FindDesignersAdapter";

	/**
	 * Value 2 selects the worker layout, and any other value selects the price layout.
	 */
	private int author_type;

	public FindDesignersAdapter(Context con, int author_type) {
		super(con);

		mContext = con;

		screenWidth = ScreenUtil.getWidth((Activity) con);

		int dashWidth = DisplayUtil.dipToPixel(10) * 4;
		// Four covers fit across after four 10dp gaps and three 1dp spacers. For example, if
		// dipToPixel(10) is 30 and dipToPixel(1) is 3 on a 1080px screen, showW = (1080 - 120 - 9)
		// / 4 = 237.
		showW = (int) (screenWidth - dashWidth - DisplayUtil.dipToPixel(1)
				* 3) / 4;

		showH = showW;

		this.author_type = author_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.find_designer_item, null);

			vh = new ViewHolder();

			vh.head_img = (CircularImage) convertView
					.findViewById(R.id.head_img);
			vh.text1 = (TextView) convertView.findViewById(R.id.text1);
			vh.text2 = (TextView) convertView.findViewById(R.id.text2);
			vh.price = (TextView) convertView.findViewById(R.id.price);
			vh.text4 = (TextView) convertView.findViewById(R.id.text4);
			vh.text5 = (TextView) convertView.findViewById(R.id.text5);
			vh.text6 = (TextView) convertView.findViewById(R.id.text6);

			vh.worker_info_ll = convertView
					.findViewById(R.id.worker_info_ll);

			vh.comment_num_text = (TextView) convertView
					.findViewById(R.id.comment_num_text);

			vh.img_viewgroup = (LinearLayout) convertView
					.findViewById(R.id.img_viewgroup);
			
			vh.rating_img_group = (LinearLayout) convertView
					.findViewById(R.id.rating_img_group);

			vh.rating_num_text = (TextView) convertView
					.findViewById(R.id.rating_num_text);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bindViewData(vh, position);

		return convertView;
	}

	private void bindViewData(ViewHolder vh, int position) {
		JSONObject item = dataList.get(position);

		JSONArray pro_covers = item.optJSONArray("pro_covers");
		String user_face = item.optString("user_face");
		String user_nick = item.optString("user_nick");
		String location = item.optString("location");
		int verified_work_count = item
				.optInt("verified_work_count");
		int contacted_count = item
				.optInt("contacted_count");

		int pro_price_min = item
				.optInt("pro_price_min");
		int pro_price_max = item
				.optInt("pro_price_max");

		mImgLoad.loadImg(vh.head_img, user_face, R.drawable.head_pic_default);

		// Cleared first because a recycled row still holds the previous item's cover views.
		vh.img_viewgroup.removeAllViews();

		// A missing "pro_covers" array leaves pro_covers null and no covers are added.
		for (int i = 0; pro_covers != null && i < pro_covers.length(); i++) {

			ImageView imgview = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showW, showH);

			// Only covers before the last one get the 1dp right margin, which matches the three
			// spacers reserved in showW.
			if (i != pro_covers.length() - 1) {
				params.rightMargin = DisplayUtil.dipToPixel(1);
			}

			imgview.setLayoutParams(params);
			String imgurl = pro_covers.optString(i);
			mImgLoad.loadImg(imgview, imgurl, R.drawable.default_fangkuai_pic);

			vh.img_viewgroup.addView(imgview);
		}

		// When StringUtil.checkStr rejects the value, the view is set to GONE so it takes no space
		// in the row.
		if (StringUtil.checkStr(user_nick)) {
			vh.text1.setVisibility(View.VISIBLE);
			vh.text1.setText(user_nick + "");
		} else {
			vh.text1.setVisibility(View.GONE);
		}

		if (StringUtil.checkStr(location)) {
			vh.text2.setVisibility(View.VISIBLE);
			vh.text2.setText(location + "");
		} else {

			vh.text2.setVisibility(View.GONE);
		}

		// Built from whole numbers followed by fixed unit text. For example, 80 and 120 give
		// ￥80-120, and missing prices show as 0.
		vh.price.setText("￥" + pro_price_min + "-" + pro_price_max + "/平米");
		vh.text4.setText(verified_work_count + "");
		vh.text6.setText(contacted_count + "");

		// Visibility is set in both branches, so a recycled row switches correctly between the
		// worker and price layouts.
		if (author_type == 2) {
			vh.price.setVisibility(View.GONE);
			vh.worker_info_ll.setVisibility(View.VISIBLE);

			int review_count = item
					.optInt("review_count");
			double pro_ratings = item
					.optDouble("pro_ratings");

			double pro_ratings_stars = item
					.optDouble("pro_ratings_stars");

			  vh.text5.setText("个已验证项目");
			  vh.comment_num_text.setText(review_count + "条评论");
			
			  showPro_ratings_stars(pro_ratings_stars, pro_ratings, vh);
			
			
		} else {
			vh.worker_info_ll.setVisibility(View.GONE);
			vh.price.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills rating_img_group with five slots, each inflated from rating_img_item with two image
	 * views. rating_img2 shows a full or half star, and rating_img1 is shown for empty slots. The
	 * numeric rating text appears only when pro_ratings_stars is above 0.5.
	 */
	private void showPro_ratings_stars(double pro_ratings_stars,
			double pro_ratings, ViewHolder vh) {
		LogUtil.d(TAG, "showPro_ratings_stars()==pro_ratings_stars is "
				+ pro_ratings_stars);
		vh.rating_img_group.removeAllViews();
		
		if (pro_ratings_stars <= 0.5) {
			vh.rating_num_text.setVisibility(View.GONE);
		} else {
			vh.rating_num_text.setVisibility(View.VISIBLE);
			vh.rating_num_text.setText(pro_ratings+"");
		}
		
				// Splits the value into whole stars and a fraction. For example, 3.7 gives 3 and
				// about 0.7.
				int pro_ratings_stars_int = (int) pro_ratings_stars;
				
				double double_differ = pro_ratings_stars-pro_ratings_stars_int;
				
				for (int i = 0; i < 5; i++) {
					View view = mInflater.inflate(R.layout.rating_img_item, null);
					ImageView rating_img1 = (ImageView) view.findViewById(R.id.rating_img1);
					ImageView rating_img2 = (ImageView) view.findViewById(R.id.rating_img2);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = DisplayUtil.dipToPixel(4);
					
					rating_img1.setLayoutParams(params);
					rating_img2.setLayoutParams(params);
					
					// This check reads pro_ratings, while the slot logic below reads
					// pro_ratings_stars. Here only rating_img2 is hidden, and rating_img1 keeps
					// its layout visibility.
					if (pro_ratings<0.5) {
						rating_img2.setVisibility(View.GONE);
					}else {
						// Trace for 3.7: slots 0 to 2 get full stars, slot 3 gets a half star
						// because 0.7 is at least 0.5, and slot 4 stays empty. For 3.2, slot 3
						// also stays empty.
						if (i<=pro_ratings_stars_int-1) {
							
							rating_img1.setVisibility(View.GONE);
							rating_img2.setVisibility(View.VISIBLE);

							rating_img2.setBackgroundResource(R.drawable.grade_star);
							
							
						}else {
							
							rating_img1.setVisibility(View.VISIBLE);
							rating_img2.setVisibility(View.GONE);
							
							if (double_differ>=0.5) {
								
								if (i==pro_ratings_stars_int) {
									rating_img1.setVisibility(View.GONE);
									rating_img2.setVisibility(View.VISIBLE);

									rating_img2.setBackgroundResource(R.drawable.grade_star_half);
									
								}
								
								
							}
						}
					}
					
					vh.rating_img_group.addView(view);
				}
				
				
		
	}

	static final class ViewHolder {
		CircularImage head_img;
		TextView text1;
		TextView text2;
		TextView price;

		TextView text4;
		TextView text5;
		TextView text6;

		TextView comment_num_text;
		LinearLayout img_viewgroup;
		
		LinearLayout rating_img_group;
		TextView rating_num_text;
		

		View worker_info_ll;
	}

}
