/*
 * Renders professional-rating and review data from JSON into views supplied by the caller.
 * showPro_ratings rebuilds a row of five star slots inside the constructor's rating_ll.
 * user_home_review_list fills a review preview from the first review: face, nickname, text, four
 * rows of category stars, and a link that opens SeeMoreCommentsActivity. That method reads
 * work_home_review_root, mImgLoad and author_id, so setView and setImgLoad must be called before
 * it. showPro_ratings needs only the constructor.
 */
package com.fenrato.fenrato.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.activity.SeeMoreCommentsActivity;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProRatings {
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	private ImageLoad mImgLoad;
	/**
	 * Root of the review preview, set by setView. user_home_review_list shows or hides it and
	 * finds all preview widgets inside it.
	 */
	private View work_home_review_root;
	private View rating_ll;
	
	/**
	 * Sent as "author_id" in the bundle when the see-all link is tapped. It stays 0 until
	 * setImgLoad is called.
	 */
	private int author_id;
	
	public ProRatings(Context con,View Rating_ll){
		this.mContext = con;
		mInflater = LayoutInflater.from(mContext);
		this.rating_ll = Rating_ll;
	}
	/**
	 * xml中的控件
	 * @param work_home_review_root
	 */
	public void setView(View work_home_review_root){
		this.work_home_review_root = work_home_review_root;
	}
	
	public void setImgLoad(ImageLoad imgload ,int author_id){
		mImgLoad = imgload;
		this.author_id = author_id;
	}
	
	public void showPro_ratings(JSONObject pro_ratings ){
		
		if(pro_ratings != null){
			
			// Stars decide which icon each slot shows. The pro_ratings value is the number that is
			// displayed, and when it is below 0.5 no filled or half star is drawn.
			double pro_ratings_stars = pro_ratings.optDouble("pro_ratings_stars");
			double pro_ratings_num = pro_ratings.optDouble("pro_ratings");
			
			LinearLayout rating_group = (LinearLayout) rating_ll.findViewById(R.id.rating_group);
			TextView rating_num_text = (TextView) rating_ll.findViewById(R.id.rating_num_text);
			// Clearing first makes a repeated call redraw five slots instead of appending five
			// more.
			rating_group.removeAllViews();
			
			// At 0.5 stars or less the numeric label is hidden instead of being given text.
			if(pro_ratings_stars <= 0.5){
				rating_num_text.setVisibility(View.GONE);
			}else{
				rating_num_text.setText(pro_ratings_num+"");
			}
			
			
			// Splits the star value into a whole part and a fraction. For example, 3.7 gives 3 and
			// about 0.7.
			int pro_ratings_stars_int = (int)pro_ratings_stars;
			double double_differ = pro_ratings_stars - pro_ratings_stars_int; //小数部分
			
			for(int i = 0 ; i < 5;i++){
				View view = mInflater.inflate(R.layout.rating_img_item, null);
				ImageView rating_img1 = (ImageView) view.findViewById(R.id.rating_img1);
				ImageView rating_img2 = (ImageView) view.findViewById(R.id.rating_img2);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = DisplayUtil.dipToPixel(4);
				
				rating_img1.setLayoutParams(params);
				rating_img2.setLayoutParams(params);
				
				// For each slot: if pro_ratings is under 0.5, only rating_img1 is left. Otherwise,
				// slots below the whole part show grade_star, and the slot at the whole part shows
				// grade_star_half when the fraction is at least 0.5. The remaining slots show
				// rating_img1. For 3.7, slots 0 to 2 are full, slot 3 is half and slot 4 is
				// rating_img1. For 3.2, slots 3 and 4 are rating_img1.
				if(pro_ratings_num < 0.5){
					rating_img2.setVisibility(View.GONE);
				}else if(i <= pro_ratings_stars_int-1){
					rating_img1.setVisibility(View.GONE);
					rating_img2.setVisibility(View.VISIBLE);
					rating_img2.setBackgroundResource(R.drawable.grade_star);
				}else{
					rating_img1.setVisibility(View.VISIBLE);
					rating_img2.setVisibility(View.GONE);
					if(double_differ >= 0.5 && i == pro_ratings_stars_int){
						rating_img1.setVisibility(View.GONE);
						rating_img2.setVisibility(View.VISIBLE);
						rating_img2.setBackgroundResource(R.drawable.grade_star_half);
					}
				}
				
				rating_group.addView(view);
			}
		}
	}
	
	/**
	 * Hides the preview when the input is null or "reviews" is missing or empty. Otherwise only
	 * the first review is displayed, while the count label uses the length of the whole array, so
	 * three reviews show 3.
	 */
	public void user_home_review_list(JSONObject jsonObj){
		if(jsonObj==null){
			work_home_review_root.setVisibility(View.GONE);
		}else{
			JSONArray reviews = jsonObj.optJSONArray("reviews");
			if(reviews != null && reviews.length()>0){
				work_home_review_root.setVisibility(View.VISIBLE);
				TextView comment_num_text = (TextView) work_home_review_root.findViewById(R.id.comment_num_text);
				CircularImage head_img = (CircularImage) work_home_review_root.findViewById(R.id.head_img);
				TextView nick_text = (TextView) work_home_review_root.findViewById(R.id.nick_text);
				TextView desc_comment_text = (TextView) work_home_review_root.findViewById(R.id.desc_comment_text);
				
				LinearLayout rating1_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating1_group);
				LinearLayout rating2_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating2_group);
				LinearLayout rating3_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating3_group);
				LinearLayout rating4_group = (LinearLayout) work_home_review_root.findViewById(R.id.rating4_group);

				View see_all_comment_text = work_home_review_root.findViewById(R.id.see_all_comment_text);
				see_all_comment_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("author_id", author_id);
						IntentUtil.activityForward(mContext, SeeMoreCommentsActivity.class, b, false);
						
					}
				});
				JSONObject item0 = reviews.optJSONObject(0);
				int rating1 = item0.optInt("rating1");
				int rating2 = item0.optInt("rating2");
				int rating3 = item0.optInt("rating3");
				int rating4 = item0.optInt("rating4");
				
				String content = item0.optString("content");
				String user_nick = item0.optString("user_nick");
				String user_face = item0.optString("user_face");
				
				if(StringUtil.checkStr(user_face)){
					// Appending the current time makes the image URL differ on every call. When
					// user_face is empty, the head image is left untouched.
					user_face = user_face +"?time="+System.currentTimeMillis();
					mImgLoad.loadImg(head_img, user_face,R.drawable.head_pic_default);
				}
				
				comment_num_text.setText(reviews.length()+"条评价");
				if(StringUtil.checkStr(user_nick)){
					nick_text.setText(user_nick);
				}
				desc_comment_text.setText(content+"");
				
				showCommentRating(rating1_group ,rating1);
				showCommentRating(rating2_group ,rating2);
				showCommentRating(rating3_group ,rating3);
				showCommentRating(rating4_group ,rating4);
			}else{
				work_home_review_root.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Adds one square star per rating point, each dipToPixel(10) wide with a right margin, so a
	 * rating of 3 adds three. A rating of zero or less returns before removeAllViews, so the group
	 * keeps the stars it already had.
	 */
	private void showCommentRating(LinearLayout rating_group ,int rating){
		if(rating > 0){
			rating_group.removeAllViews();
			int w = DisplayUtil.dipToPixel(10);
			for(int i = 0 ;i < rating ; i++){
				ImageView imgView = new ImageView(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
				params.rightMargin = DisplayUtil.dipToPixel(4);
				imgView.setLayoutParams(params);
				imgView.setBackgroundResource(R.drawable.grade_star);
				rating_group.addView(imgView);
			}
		}
	}
	
}
