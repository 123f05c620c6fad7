/*
 * Fills list rows of picture albums from JSON objects, each showing a square cover, up to two
 * half-size thumbnails from the album's items, a title, the author's nickname and face, and a like
 * count. getView reuses inflated rows through a ViewHolder and passes every row to bindviewData.
 * bindviewData marks the like icon using the id list given to setLikeStatus. Tapping the like area
 * either opens login or starts AsyLike, whose result updates the row, the item JSON and that
 * shared id list.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureAlbumAdapter extends MyBaseAdapter{

	private int screenWidth;
	/**
	 * Width in pixels of the big cover square; showH equals it and smallShowW is half of it, so
	 * two stacked thumbnails roughly match the cover's height.
	 */
	private int showW;
	private int smallShowW;
	private int showH;
	/**
	 * Album ids (col_id) the user has liked, read on every bind and replaced after each successful
	 * like or un-like.
	 */
	private JSONArray like_status;

	public PictureAlbumAdapter(Context con) {
		super(con);
		// The context is cast to Activity to read the screen width, so this adapter has to be
		// built with an Activity context.
		screenWidth = ScreenUtil.getWidth((Activity) con);
		int dashWidth = DisplayUtil.dipToPixel(10)*2;
		mUserJsonService = new UserJsonService(mContext);

		// Three columns after removing two 10dp gaps and one pixel: on a 1080-px screen where 10dp
		// is 30px, (1080-60-1)/3 = 339, so smallShowW is 169.
		showW = (screenWidth - dashWidth-1)/3;
		showH = showW;
		smallShowW = showW/2;
	}
	private UserJsonService mUserJsonService;
	
	public void setLikeStatus(JSONArray like_status){
		this.like_status = like_status;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.picture_album_list_item, null);
			vh = new ViewHolder();
			vh.img1 = (RecyclingImageView) convertView.findViewById(R.id.img1);
			vh.img2 = (RecyclingImageView) convertView.findViewById(R.id.img2);
			vh.img3 = (RecyclingImageView) convertView.findViewById(R.id.img3);
			vh.desc_text = (TextView) convertView.findViewById(R.id.desc_text);
			vh.like_num = (TextView) convertView.findViewById(R.id.like_num);
			vh.nick_text = (TextView) convertView.findViewById(R.id.nick_text);
			vh.like_img = (ImageView) convertView.findViewById(R.id.like_img);
			vh.head_img = (CircularImage) convertView.findViewById(R.id.head_img);
			vh.like_ll = convertView.findViewById(R.id.like_ll);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		bindviewData(position,vh);
		return convertView;
	}

	static final class ViewHolder{
		RecyclingImageView img1;
		RecyclingImageView img2;
		RecyclingImageView img3;
		TextView desc_text;
		TextView like_num;
		TextView nick_text;
		ImageView like_img;
		CircularImage head_img;
		View like_ll;
	}
	private void bindviewData(int position, final ViewHolder vh) {
		final JSONObject item = (JSONObject) dataList.get(position);
		final String cover_pic = item.optString("cover_pic");
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(showW, showH);
		vh.img1.setLayoutParams(params1);
		mImgLoad.loadImg(vh.img1, cover_pic, R.drawable.default_fangkuai_pic);

		// Only the first two entries of items reach an image view; later entries match neither
		// branch below.
		JSONArray items = item.optJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject obj = items.optJSONObject(i);
			String pic = obj.optString("pic");
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(smallShowW, smallShowW);
			
			if(i==0){
				vh.img2.setLayoutParams(params2);
				mImgLoad.loadImg(vh.img2, pic, R.drawable.default_fangkuai_pic);
			}if(1==i){
				vh.img3.setLayoutParams(params2);
				params2.topMargin  = 1;
				mImgLoad.loadImg(vh.img3, pic, R.drawable.default_fangkuai_pic);
			}
			
			
		}
		
		// Reset first because the row may be recycled. It is selected again only if col_id appears
		// in the liked list, which also stamps like_status 1 into the item so that the next
		// AsyLike sends an un-like.
		vh.like_img.setSelected(false);
		int col_id = item.optInt("col_id");
		if(like_status!=null && like_status.length()>0){
			for(int i=0;i<like_status.length();i++){
				int Id = like_status.optInt(i);
				if(col_id==Id){
					vh.like_img.setSelected(true);
					try {
						item.put("like_status", 1);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		vh.like_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a user token the tap opens LoginActivity instead of sending a like.
				if(!StringUtil.checkStr(UserData.userToken)){
					 IntentUtil.activityForward(mContext, LoginActivity.class, null, false);
				 }else{
					 new AsyLike(mContext,"",item,vh).execute();
				 }
				
			}
		});
		
		final String title = item.optString("title");
		final String author_face = item.optString("author_face");
		final String author_nick = item.optString("author_nick");
		final int liked_count = item.optInt("liked_count");

		vh.desc_text.setText(title+"");
		vh.like_num.setText(liked_count+"");
		vh.nick_text.setText(author_nick+"");
		mImgLoad.loadImg(vh.head_img, author_face, R.drawable.head_pic_default);

		vh.head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The author id is read from the same item at tap time and passed to
				// UserHomeActivity under the key author_id.
				final int author_id = item.optInt("author_id");
				Bundle bundle = new Bundle();
				bundle.putInt("author_id", author_id);
				IntentUtil.activityForward(mContext, UserHomeActivity.class, bundle,false);
			}
		});
	}
	/**
	 * 图集点赞
	 */
	private class AsyLike extends MyAsyncTask {
		JSONObject item;
		ViewHolder vh;
		/**
		 * Snapshot of the item's like_status when the task is built, where 1 means the album is
		 * already liked and the request is an un-like. This field shadows the adapter's list of
		 * the same name.
		 */
		int like_status;
		protected AsyLike(Context context, String progressMsg,JSONObject item,ViewHolder vh) {
			super(context, progressMsg);
			this.item = item;
			this.vh = vh;
			like_status = item.optInt("like_status");
		}
	
		@Override
		protected Object doInBackground(Object... arg0) {
			int col_id = item.optInt("col_id");
			// Sends col_id together with the old status; a null result counts as failure and
			// leaves the row untouched.
			return mUserJsonService.action_collection_like(col_id, like_status);
		}
		
	
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				int liked_count = ((JSONObject)result).optInt("liked_count");
				// The icon flips from the old status: 1 becomes unselected and any other value
				// becomes selected, while the shown count comes from the server's liked_count.
				if(like_status==1){
					vh.like_img.setSelected(false);
				}else{
					vh.like_img.setSelected(true);
				}
				vh.like_num.setText(liked_count+"");
				try {
					// Stores the flipped status, so 1 becomes 0 and 0 or a negative value becomes
					// 1.
					item.put("like_status",like_status<=0?1:0);
					// The like-status list follows, so a rebound row shows the new state.
					PictureAlbumAdapter.this.like_status = JSONUtil.markId(PictureAlbumAdapter.this.like_status, item.optInt("col_id"), like_status != 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
}
}
