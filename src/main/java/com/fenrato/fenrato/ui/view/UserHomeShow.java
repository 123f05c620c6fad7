/*
 * Builds one card per entry in "collections", each with a cover image sized from the screen width,
 * an optional price, up to two titles and a like count. Tapping a card opens
 * AlbumColDetailActivity with its "id". Tapping the like area opens LoginActivity when no user
 * token exists. Otherwise it runs AsyLike, which calls UserJsonService off the main thread and
 * then updates the icon and count. Each card's JSONObject holds a like_status that is seeded from
 * likestatusArray and flipped after every successful toggle. setView, setScreeWidth and
 * setLikestatusArray should be called before user_home_work_list.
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
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计师空间作品列表
 * 
 */
public class UserHomeShow {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Base for card size: each cover is this width minus two dipToPixel(10) margins.
	 */
	private int screeWidth;
	private ImageLoad mImgLoad;
	private UserJsonService mUserJsonService;
	/**
	 * Ids of liked collections. Each card id is compared against every entry.
	 */
	private JSONArray likestatusArray;
	
	private LinearLayout userwork_viewgroup;
	private TextView userwork_num;
	
	public UserHomeShow(Context con){
		this.mContext = con;
		mInflater = LayoutInflater.from(mContext);
	}
	/**
	 * xml中的控件
	 * @param userwork_viewgroup
	 * @param userwork_num
	 */
	public void setView(LinearLayout userwork_viewgroup ,TextView userwork_num){
		this.userwork_viewgroup = userwork_viewgroup;
		this.userwork_num = userwork_num;
	}
	
	public void setScreeWidth(int screeWidth,ImageLoad imgload ,UserJsonService userJsonService){
		this.screeWidth = screeWidth;
		mImgLoad = imgload;
		mUserJsonService = userJsonService;
	}
	
	public void setLikestatusArray(JSONArray likestatusArray){
		this.likestatusArray = likestatusArray;
	}
	
	/**
	 * Null input, or a missing or empty "collections", hides both the count label and the card
	 * group. Otherwise the group is cleared and rebuilt, so repeated calls do not duplicate cards.
	 */
	public void user_home_work_list(JSONObject user_home_work_list){
		if(user_home_work_list==null){
			userwork_num.setVisibility(View.GONE);
			userwork_viewgroup.setVisibility(View.GONE);
		}else{
			JSONArray collections = user_home_work_list.optJSONArray("collections");
			if(collections != null && collections.length()>0){
				userwork_num.setText("已验证作品  "+collections.length());
				userwork_viewgroup.setVisibility(View.VISIBLE);
				userwork_viewgroup.removeAllViews();
				
				for(int i = 0 ;i < collections.length() ; i++){
					// Declared final so the card listener, the like listener and AsyLike all share
					// this object. The like_status written into it is what the next tap sends.
					final JSONObject jsonObject = collections.optJSONObject(i);
					
					String cover_pic = jsonObject.optString("cover_pic");
					String title = jsonObject.optString("title");
					String title_sub_3 = jsonObject.optString("title_sub_3");
					
					int work_design_price = jsonObject.optInt("work_design_price");
					int liked_count = jsonObject.optInt("liked_count");
					
					View view = mInflater.inflate(R.layout.designer_space_work_item, null);
					TextView price = (TextView) view.findViewById(R.id.price);
					
					if(work_design_price > 0){
						price.setVisibility(View.VISIBLE);
						price.setText(work_design_price+"元/平米");
					}else{
						price.setVisibility(View.GONE);
					}
					RecyclingImageView img1 = (RecyclingImageView) view.findViewById(R.id.img1);
					ImageView zhezhao_img = (ImageView) view.findViewById(R.id.zhezhao_img);
					// Keeps a 4:3 ratio. For example, with a width of 1080 and dipToPixel(10) at
					// 30, the size is 1020 by 765. The overlay image gets the same size.
					int showW = screeWidth -DisplayUtil.dipToPixel(10)*2;
					int showH = showW*3/4;
					RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(showW, showH);
					img1.setLayoutParams(params);
					zhezhao_img.setLayoutParams(params);
					mImgLoad.loadImg(img1, cover_pic,R.drawable.default_fangkuai_pic);
					
					TextView text1 = (TextView) view.findViewById(R.id.text1);
					TextView text2 = (TextView) view.findViewById(R.id.text2);
					
					if(StringUtil.checkStr(title)){
						text1.setVisibility(View.VISIBLE);
						text1.setText(title+"");
					}else{
						text1.setVisibility(View.GONE);
					}
					if(StringUtil.checkStr(title_sub_3)){
						text2.setVisibility(View.VISIBLE);
						text2.setText(title_sub_3+"");
					}else{
						text2.setVisibility(View.GONE);
					}
					TextView like_num = (TextView) view.findViewById(R.id.like_num);
					like_num.setText(liked_count+"");
					
					final ImageView img3 = (ImageView) view.findViewById(R.id.img3);
					// Uses the same id as like_num, so this is the count view that AsyLike
					// rewrites.
					final TextView like_num1 = (TextView) view.findViewById(R.id.like_num);
					View like_ll = view.findViewById(R.id.like_ll);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// The id is read at tap time from the shared object.
							int id = jsonObject.optInt("id");
							
							Bundle b = new Bundle();
							b.putInt("col_id", id);
							IntentUtil.activityForward(mContext, AlbumColDetailActivity.class, b, false);
						}
					});
					// Starts unselected, and a match below selects it. A match also stores
					// like_status 1. Cards without a match keep the like_status from their JSON,
					// which optInt reads as 0 when absent.
					img3.setSelected(false);
					int id = jsonObject.optInt("id");
					if(likestatusArray != null && likestatusArray.length()>0){
						for (int j = 0; j < likestatusArray.length(); j++) {
							int Id = likestatusArray.optInt(j);
							if(id == Id){
								img3.setSelected(true);
								try {
									jsonObject.put("like_status", 1);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
					
					like_ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// An empty userToken sends the user to log in instead of toggling.
								if(!StringUtil.checkStr(UserData.userToken)){
									IntentUtil.activityForward(mContext, LoginActivity.class, null, false);
								} else {
									new AsyLike(mContext, "", jsonObject, img3, like_num1).execute();
								}
							}
						});
					userwork_viewgroup.addView(view);
				}
			}else{
				userwork_num.setVisibility(View.GONE);
				userwork_viewgroup.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sends one like toggle for a card. On a non-null result it updates the shown count from
	 * "liked_count", flips the icon, and stores the opposite like_status in the shared item.
	 */
	private class AsyLike extends MyAsyncTask {
		JSONObject item;
		int like_status;
		ImageView img ;
		TextView textView;
		
		protected AsyLike(Context context, String title, JSONObject item, ImageView img , TextView textView) {
			super(context, title);
			this.item = item;
			this.img = img;
			this.textView = textView;
			// Captured once at construction, so the request and the flip both use the state the
			// tap saw.
			like_status = item.optInt("like_status");
		}
		@Override
		protected Object doInBackground(Object... params) {
			int id = item.optInt("id");
			return mUserJsonService.action_collection_like(id, like_status);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the icon, the count and like_status unchanged, so the next tap
			// repeats the same request.
			if (result != null) {
				JSONObject jsonObject = (JSONObject) result;
				int liked_count = jsonObject.optInt("liked_count");
				if(textView != null){
					textView.setText(liked_count+"");
				}
				// Flips from the captured state. A status of 0 selects the icon and stores 1, and
				// a status of 1 unselects it and stores 0.
				if(like_status == 1){
					img.setSelected(false); 
				}else {
					img.setSelected(true);
				}
				try {
					item.put("like_status",like_status>0?0:1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
