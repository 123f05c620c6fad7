/*
 * Renders message rows, each built from one JSON object: the related user's avatar and nickname, a
 * time string, an optional photo thumbnail, and two lines taken from the nested ex_act array.
 * Tapping the avatar opens UserHomeActivity with rel_user_id passed as "author_id". Tapping the
 * thumbnail opens BrowseImgActivity with a one-element JSON array, so the browser shows just that
 * photo.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.activity.BrowseImgActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessagesAdapter extends MyBaseAdapter {

	public MyMessagesAdapter(Context con) {
		super(con);
	}

	private static final String TAG = "MyMessagesAdapter";
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Inflates and caches the row's views only when no recycled row is given; otherwise the
		// cached ViewHolder is taken from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_messages_item, null);
			vh.user_head_img = (CircularImage)convertView.findViewById(R.id.user_head_img);
			vh.text1 = (TextView)convertView.findViewById(R.id.text1);
			vh.text2 = (TextView)convertView.findViewById(R.id.text2);
			vh.text3 = (TextView)convertView.findViewById(R.id.text3);
			vh.time_text = (TextView)convertView.findViewById(R.id.time_text);
			vh.img = (RecyclingImageView)convertView.findViewById(R.id.img);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		bindViewData(position, vh);
		return convertView;
	}
	
	private void bindViewData(int position, ViewHolder vh) {
		// Final so both click listeners can read the row's ids and picture URL at tap time.
		final JSONObject jsonObject = dataList.get(position);
		String rel_user_face = jsonObject.optString("rel_user_face");
		String rel_user_nick = jsonObject.optString("rel_user_nick");
		JSONArray ex_act = jsonObject.optJSONArray("ex_act");
		String time = jsonObject.optString("time");
		String ex_photo_pic = jsonObject.optString("ex_photo_pic");
		
		LogUtil.d(TAG, "ex_photo_pic is "+ex_photo_pic+",jsonObject is "+jsonObject);
		
		vh.time_text.setText(""+time);
		// The thumbnail is shown only when StringUtil.checkStr accepts the URL; otherwise it is
		// set to GONE, so a recycled row does not show the previous item's photo.
		if(StringUtil.checkStr(ex_photo_pic)){
			vh.img.setVisibility(View.VISIBLE);
			mImgLoad.loadImg(vh.img, ex_photo_pic,R.drawable.default_fangkuai_pic);
		}else{
			vh.img.setVisibility(View.GONE);
		}
		mImgLoad.loadImg(vh.user_head_img, rel_user_face,R.drawable.head_pic_default);
		vh.user_head_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int rel_user_id = jsonObject.optInt("rel_user_id");
				Bundle bundle = new Bundle();
				bundle.putInt("author_id", rel_user_id);
				IntentUtil.activityForward(mContext, UserHomeActivity.class, bundle, false);
			}
		});
		
		vh.img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Builds [{"pic_l": url}] and sends "pic_key" as "pic_l", so the browser knows
				// which field of each element holds the image URL.
				Bundle bundle = new Bundle();
				String ex_photo_pic = jsonObject.optString("ex_photo_pic");
				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("pic_l", ex_photo_pic);
					array.put(obj);
					bundle.putString("pic_key", "pic_l");
					bundle.putString("jsonArrayImgStr",array.toString());
					IntentUtil.activityForward(mContext, BrowseImgActivity.class, bundle, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		vh.text1.setText(""+rel_user_nick);
		
		// Both lines are cleared before ex_act is read, so rows without it, or with fewer than two
		// entries, show blank text.
		vh.text2.setText("");
		vh.text3.setText("");
		if(ex_act!=null){
			// ex_act holds arrays, and only the first two are read, each at element 1: entry 0
			// gives a string for text2, and entry 1 gives an object whose "title" goes to text3.
			// For example, [["a","replied"],["b",{"title":"Trip"}]] gives "replied" and "Trip".
			for(int i=0;i<ex_act .length();i++){
				JSONArray array = ex_act.optJSONArray(i);
				if(i==0){
					if(array!=null){
						String text2Str = array.optString(1);
						if(StringUtil.checkStr(text2Str)){
							vh.text2.setText(text2Str);
						}else{
							vh.text2.setText("");
						}
					}
				}else if(1==i){
					if(array!=null){
						//文本类型，链接类型
						String text3Str = array.optJSONObject(1).optString("title");
						if(StringUtil.checkStr(text3Str)){
							vh.text3.setText(text3Str);
						}else{
							vh.text3.setText("");
						}
					}
				}
			}
		}
	}

	
	static final class ViewHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		CircularImage user_head_img;
		TextView time_text;
		RecyclingImageView img;
	}

}
