/*
 * Feeds a list of design work cards, all built from one item layout and bound from the base
 * adapter's dataList. Each getView binds one JSON object: cover, avatar and titles, a price label
 * chosen by the author_type given to the constructor, extra buylist and diary counts for
 * "showhome" items, and a liked icon driven by the like_status id array. Tapping the like area
 * opens login when there is no user token, or starts AsyLike, which sends the toggle through
 * UserJsonService and writes the new status and count back into the item and the id array. Tapping
 * the avatar opens the author's space.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseDesignersWorkAdapter extends MyBaseAdapter {

	private static final String TAG="BrowseDesignersWorkAdapter";
	private JSONArray like_status;
	private int screenWidth;
	private int showW,showH;
	private int type=-1;
	private Context mContext;
	/**
	 * 2 switches the price label to the item's cost_total_text; any other value shows the per-area
	 * design price.
	 */
	private int author_type;
	private UserJsonService mUserJsonService;
	public BrowseDesignersWorkAdapter(Context con,int author_type) {
		super(con);
		this.mContext=con;
		// Card size as in BrowseAdapter: screen width less 10dp per side, and two thirds of that
		// for height; the context must be an Activity.
		screenWidth=ScreenUtil.getWidth((Activity) con);
		int dashWidth=DisplayUtil.dipToPixel(10)*2;
		showW =screenWidth-dashWidth;
		showH =(screenWidth-dashWidth)*2/3;
		this.author_type=author_type;
		mUserJsonService=new UserJsonService(mContext);
	}

	public void setType(int type){
		this.type = type;
	}
	public void setLikeStatus(JSONArray like_status){
		this.like_status=like_status;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// Every row uses this one layout, so a recycled view already carries a ViewHolder tag.
		if(convertView==null){
			vh=new ViewHolder();
			convertView=mInflater.inflate(R.layout.liulan_item, null);
			vh.img1=(RecyclingImageView) convertView.findViewById(R.id.img1);
			vh.zhezhao_img=(ImageView) convertView.findViewById(R.id.zhezhao_img);
			vh.img2=(CircularImage) convertView.findViewById(R.id.img2);
			vh.img3=(ImageView) convertView.findViewById(R.id.img3);
			vh.price=(TextView) convertView.findViewById(R.id.price);
			vh.text1=(TextView) convertView.findViewById(R.id.text1);
			vh.text2=(TextView) convertView.findViewById(R.id.text2);
			vh.like_num=(TextView) convertView.findViewById(R.id.like_num);
			vh.like_ll=convertView.findViewById(R.id.like_ll);
			vh.dialary_pic_text = (TextView) convertView.findViewById(R.id.dialary_pic_text);
			vh.dialary_text = (TextView) convertView.findViewById(R.id.dialary_text);
			vh.buylist_text = (TextView) convertView.findViewById(R.id.buylist_text);
			convertView.setTag(vh);
		}else {
			vh=(ViewHolder) convertView.getTag();
		}
		bindviewData(vh,position);
		return convertView;
	}

	
	/**
	 * Reads the item at this position; absent keys read as 0, NaN or empty text through the opt
	 * getters.
	 */
	private void bindviewData(final ViewHolder vh, final int index) {
		if(vh!=null){
			final JSONObject obj=dataList.get(index);
			String cover_pic=obj.optString("cover_pic");
			String author_face=obj.optString("author_face");
			String type=obj.optString("type");
			int work_design_price=obj.optInt("work_design_price");
			int liked_count=obj.optInt("liked_count");
			String author_nick=obj.optString("author_nick");
			String title=obj.optString("title");
			String title_sub=obj.optString("title_sub");
			
			String buylist_total_text=obj.optString("buylist_total_text");
			double buylist_total=obj.optDouble("buylist_total");
			int diary_pic_count=obj.optInt("item_count");
			int diary_count=obj.optInt("diary_count");
			// The three extra labels are hidden first so a reused holder does not show counts from
			// a previous item; only "showhome" items with positive values show them, e.g.
			// item_count 5 puts 5 in the picture label.
			vh.buylist_text.setVisibility(View.GONE);
			vh.dialary_pic_text.setVisibility(View.GONE);
			vh.dialary_text.setVisibility(View.GONE);
			if("showhome".equals(type)){
				if(buylist_total>0){
					vh.buylist_text.setVisibility(View.VISIBLE);
					vh.buylist_text.setText(buylist_total_text);
				}
				if(diary_pic_count>0){
					vh.dialary_pic_text.setVisibility(View.VISIBLE);
					vh.dialary_pic_text.setText("毕业照 "+diary_pic_count);
				}
				if(diary_count>0){
					vh.dialary_text.setVisibility(View.VISIBLE);
					vh.dialary_text.setText("日记 "+diary_count);
				}
			}
			
			LogUtil.d(TAG, "bindviewData()==cover_pic is "+cover_pic +",author_face is "+ author_face+
					",work_design_price is "+work_design_price+",liked_count is "+liked_count+
					",author_nick is "+author_nick+
					",title is "+title+",title_sub is "+title_sub);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(showW,showH);
			vh.img1.setLayoutParams(params);
			vh.zhezhao_img.setLayoutParams(params);
			mImgLoad.loadImg(vh.img1, cover_pic, R.drawable.default_list_pic);
			mImgLoad.loadImg(vh.img2, author_face, R.drawable.head_pic_default);
			// With author_type 2, an empty cost_total_text hides the price; otherwise a price of 0
			// hides it and 300 shows 300 with the per-square-metre suffix.
			if(author_type==2){
				String cost_total_text = obj.optString("cost_total_text");
				if(StringUtil.checkStr(cost_total_text)){
					vh.price.setVisibility(View.VISIBLE);
					vh.price.setText(cost_total_text+"");
				}else {
					vh.price.setVisibility(View.GONE);
				}
			}else {
				if(work_design_price>0){
					vh.price.setVisibility(View.VISIBLE);
					vh.price.setText(work_design_price+"元/平米");
				}else {
					vh.price.setVisibility(View.GONE);
				}
			}
			// Titles are set with no check, so a missing title shows as empty text.
			vh.text1.setText(title+"");
			vh.text2.setText(title_sub+"");
			
			// Cleared before matching so a recycled holder starts unliked; a matching id also
			// stores like_status 1 in the item for AsyLike to read.
			vh.img3.setSelected(false);
			int id=obj.optInt("id");
			if(like_status!=null&&like_status.length()>0){
				for(int i=0;i<like_status.length();i++){
					int Id=like_status.optInt(i);
					if(id==Id){
						vh.img3.setSelected(true);
						try {
							obj.put("like_status", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			vh.like_num.setText(liked_count+"");
			vh.like_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!StringUtil.checkStr(UserData.userToken)){
						IntentUtil.activityForward(mContext, LoginActivity.class,null, false);
					}else {
						new AsyLike(mContext,"",obj,vh).execute();
					}
				}
			});
			vh.img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This author_type comes from the item, not the adapter field, and is passed
					// on with author_id.
					int author_type=obj.optInt("author_type");
					int author_id=obj.optInt("author_id");
					Bundle b=new Bundle();
					b.putInt("author_id", author_id);
					IntentUtil.forwardWitchSpaceActivity(mContext,author_type,author_id);
				}
			});
		}
	}
	
	private class AsyLike extends MyAsyncTask{
		JSONObject item;
		ViewHolder vh;
		int like_status;
		/**
		 * Captures the item's like_status at tap time; that value is sent with the id and decides
		 * which way the icon and status flip after the reply.
		 */
		protected AsyLike(Context context, String title,JSONObject item,ViewHolder vh) {
			super(context, title);
			this.item=item;
			this.vh=vh;
			like_status=item.optInt("like_status");
		}
		@Override
		protected Object doInBackground(Object... params) {
			int id=item.optInt("id");
			return mUserJsonService.action_collection_like(id, like_status);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Nothing changes when the request yields null.
			if(result!=null){
				JSONObject obj=(JSONObject) result;
				int liked_count=obj.optInt("liked_count");
				if(like_status==1){
					vh.img3.setSelected(false);
				}else {
					vh.img3.setSelected(true);
				}
				vh.like_num.setText(liked_count+"");
				try {
					// The returned liked_count is stored in the item as well, so a later rebind
					// shows the new count.
					item.put("like_status", like_status>0?0:1);
					item.put("liked_count", liked_count);
					// The like-status list follows, so a rebound row shows the new state.
					BrowseDesignersWorkAdapter.this.like_status = JSONUtil.markId(BrowseDesignersWorkAdapter.this.like_status, item.optInt("id"), like_status != 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * buylist_text and the two diary labels are shown only for "showhome" items with positive
	 * counts.
	 */
	static final class ViewHolder{
		RecyclingImageView img1;
		ImageView zhezhao_img;
		CircularImage img2;
		ImageView img3;
		TextView price;
		TextView text1;
		TextView text2;
		TextView like_num;
		TextView buylist_text,dialary_text,dialary_pic_text;
		View like_ll;
		
	}
	
}
