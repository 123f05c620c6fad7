/*
 * Fills each row of a feed list from one JSON object in the inherited data list. getView inflates
 * a row or reuses a recycled one, keeping its child views in a ViewHolder, and bindViewData then
 * writes the row. A row shows the poster's avatar and nickname, the action texts, a strip of
 * related-user avatars and up to three collection thumbnails. Tapping the poster or a related user
 * opens that user's space through IntentUtil with the user's type and id. Tapping the thumbnail
 * strip opens AlbumColDetailActivity with the collection id under "col_id".
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyConcernedAdapter extends MyBaseAdapter {

	public MyConcernedAdapter(Context con) {
		super(con);
	}

	private int smallShowW;
	private int screenWidth;
	private int showW;
	private int showH;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means no row is free for reuse, so the layout is inflated once and
		// its views are looked up once; reused rows take the holder back from the tag and skip
		// every findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_concerned_item, null);
			vh.user_head_img = (CircularImage)convertView.findViewById(R.id.user_head_img);
			vh.text1 = (TextView)convertView.findViewById(R.id.text1);
			vh.text2= (TextView)convertView.findViewById(R.id.text2);
			vh.text3 = (TextView)convertView.findViewById(R.id.text3);
			vh.text4 = (TextView)convertView.findViewById(R.id.text4);
			vh.time_text = (TextView)convertView.findViewById(R.id.time_text);
			vh.rel_userhead_group = (LinearLayout)convertView.findViewById(R.id.rel_userhead_group);
			
			vh.pics_ll = convertView.findViewById(R.id.pics_ll);
			vh.img1 = (RecyclingImageView)convertView.findViewById(R.id.img1);
			vh.img2 = (RecyclingImageView)convertView.findViewById(R.id.img2);
			vh.img3 = (RecyclingImageView)convertView.findViewById(R.id.img3);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewData(position, vh);
		return convertView;
	}
	
	
	private void bindViewData(int position, ViewHolder vh) {
		// Missing keys below fall back to the opt* defaults (empty string, 0 or null) instead of
		// throwing JSONException.
		JSONObject jsonObject = dataList.get(position);
		
		String time_info = jsonObject.optString("time_info");
		// Declared final so the click listener can read the user's id and type when the avatar is
		// tapped, not at bind time.
		final JSONObject user = jsonObject.optJSONObject("user");
		if(user!=null){
			final String nick = user.optString("nick");
			String face = user.optString("face");
			mImgLoad.loadImg(vh.user_head_img, face,R.drawable.head_pic_default);
			vh.text1.setText(""+nick);
			// A new listener is set on every bind, so a recycled row opens the user of its current
			// item rather than the one it showed before.
			vh.user_head_img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int id = user.optInt("id");
					int type = user.optInt("type");
					IntentUtil.forwardWitchSpaceActivity(mContext, type, id);
				}
			});
		}
		
		JSONArray act = jsonObject.optJSONArray("act");
		/*[{"type":0,"text":""}]*/
		if(act!=null&&act.length()>0){
			// The first act entry goes to text2 and the rest are joined into text3 without
			// separators; e.g. texts "liked", "a ", "photo" give text2 "liked" and text3 "a
			// photo". Text that fails StringUtil.checkStr is shown as empty.
			StringBuilder totalStr = new StringBuilder();
			for(int i=0;i<act.length();i++){
				JSONObject obj = act.optJSONObject(i);
				String text = obj.optString("text");
				if(!StringUtil.checkStr(text)){
					text = "";
				}
				if(i==0){
					vh.text2.setText(text);
				}else{
					totalStr.append(""+text);
				}
			}
			vh.text3.setText(totalStr.toString());
		}
		
		// Hidden first so a recycled row whose new item has no related users does not keep the
		// previous row's avatar strip.
		vh.rel_userhead_group.setVisibility(View.GONE);
		JSONArray rel_users = jsonObject.optJSONArray("rel_users");
		if(rel_users!=null&&rel_users.length()>0){
			vh.rel_userhead_group.setVisibility(View.VISIBLE);
			// Clears the avatars added for the row's previous item before the new ones are
			// appended in array order.
			vh.rel_userhead_group.removeAllViews();
			for(int i=0;i<rel_users.length();i++){
				View view = mInflater.inflate(R.layout.circle_imgview, null);
				CircularImage head_img = (CircularImage) view.findViewById(R.id.head_img);
				final JSONObject item = rel_users.optJSONObject(i);
				String face = item.optString("face");
				String nick = item.optString("nick");
				mImgLoad.loadImg(head_img, face,R.drawable.head_pic_default);
				
				// Each avatar's listener captures its own final JSON item, so every head opens the
				// space of the user it shows.
				head_img.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int id = item.optInt("id");
						int type = item.optInt("type");
						IntentUtil.forwardWitchSpaceActivity(mContext, type, id);
					}
				});
				vh.rel_userhead_group.addView(view);
			}
		}
		
		final JSONObject rel_collection = jsonObject.optJSONObject("rel_collection");
		// Hidden until the collection has at least one picture, for the same recycling reason as
		// the avatar strip.
		vh.pics_ll.setVisibility(View.GONE);
		if(rel_collection!=null){
			String col_name = rel_collection.optString("col_name");
			JSONArray items = rel_collection.optJSONArray("items");
			if(items!=null&&items.length()>0){
				vh.pics_ll.setVisibility(View.VISIBLE);
				// Only indexes 0 to 2 have an image slot, so pictures after the third are skipped.
				for(int i=0;i<items.length();i++){
					String pic = items.optString(i);
					if(i==0){
						mImgLoad.loadImg(vh.img1, pic,R.drawable.default_fangkuai_pic);
					}else if(1==i){
						mImgLoad.loadImg(vh.img2, pic,R.drawable.default_fangkuai_pic);
					}else if(2==i){
						mImgLoad.loadImg(vh.img3, pic,R.drawable.default_fangkuai_pic);
					}
				}
				// The collection id is read when the strip is tapped and sent as "col_id".
				vh.pics_ll.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int id = rel_collection.optInt("id");
						Bundle bundle = new Bundle();
						bundle.putInt("col_id",id);
						IntentUtil.activityForward(mContext, AlbumColDetailActivity.class, bundle, false);
					}
				});
			}
		}
		
	}
	
	
	static final class ViewHolder {
		CircularImage user_head_img;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView time_text;
		LinearLayout rel_userhead_group;
		
		RecyclingImageView img1;
		RecyclingImageView img2;
		RecyclingImageView img3;
		
		View pics_ll;
	}


}
