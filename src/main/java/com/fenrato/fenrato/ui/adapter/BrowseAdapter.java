/*
 * Feeds a list view whose first row, when any banners exist, is a swiping banner pager and whose
 * other rows are cards built from page JSON objects. getCount and getView both shift positions by
 * one for that banner row. bindviewData fills a recycled ViewHolder, then show_subject_view
 * restyles it for subject or page items. The like_status array set by setLikeStatus marks which
 * card ids appear liked; tapping the like area opens login or runs AsyLike, which posts the toggle
 * through UserJsonService and flips the stored status on the row's JSON object. Banner taps hand
 * the item's uri and title to OriUrlParse.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.DesignerSpaceActivity;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.activity.WebviewActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.ui.view.MyViewPager;
import com.fenrato.fenrato.utils.DataRoundRobin;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.OriUrlParse;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseAdapter extends MyBaseAdapter {

	private static final String TAG="BrowseAdapter";
	/**
	 * Banner JSON items; a non-empty list means row 0 is the banner pager and every card row
	 * shifts down by one.
	 */
	private ArrayList<JSONObject> bannerList;
	private ArrayList<JSONObject> pageDataList;
	private UserJsonService mUserJsonService=new UserJsonService(mContext);
	/**
	 * Ids the current user has liked; read on every bind and replaced after a successful like
	 * request.
	 */
	private JSONArray like_status;
	private int screenWidth;
	/**
	 * Card image size in pixels: showW is the screen width less 10dp on each side, showH is two
	 * thirds of showW.
	 */
	private int showW,showH;
	private OriUrlParse mOriUrlParse;
	
	public BrowseAdapter(Context con) {
		super(con);
		// The context must be an Activity, or this cast fails.
		screenWidth=ScreenUtil.getWidth((Activity) con);
		// On a 1080px screen where 10dp is 30px, dashWidth is 60, showW 1020 and showH 680.
		int dashWidth=DisplayUtil.dipToPixel(10)*2;
		showW =screenWidth-dashWidth;
		showH =(screenWidth-dashWidth)*2/3;
		mOriUrlParse=new OriUrlParse(mContext);
	}

	public void setDataList(ArrayList<JSONObject> bannerList, ArrayList<JSONObject> pageDataList){
		this.bannerList = bannerList;
		this.pageDataList = pageDataList;
		// The image loader is given the card size each time new data arrives.
		mImgLoad.setWidthHeight(showW, showH);
	}
	public void setLikeStatus(JSONArray like_status){
		this.like_status=like_status;
	}
	
	@Override
	public int getCount() {
		// One extra row is counted for the banner when bannerList has entries: 2 banners and 10
		// page items give 11, null page data with banners gives 1, and no data at all gives 0.
		int count=0;
		if(pageDataList==null){
		    count=(bannerList==null||bannerList.size()<=0)?0:1;	
		}else {
			count=(bannerList==null||bannerList.size()<=0)?pageDataList.size():pageDataList.size()+1;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The banner row is inflated anew on every call and never tagged.
		if(position==0&&bannerList!=null&&bannerList.size()>0){
			convertView=mInflater.inflate(R.layout.liulan_banner, null);
			bindBannerData(convertView);
		}else {
			ViewHolder vh;
			// A recycled view may be the untagged banner row, so the instanceof check forces a
			// fresh card layout in that case.
			if(convertView==null||!(convertView.getTag() instanceof ViewHolder)){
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
				vh.subject_ll=convertView.findViewById(R.id.subject_ll);
				vh.subject_title_text=(TextView) convertView.findViewById(R.id.subject_title_text);
				vh.subject_desc_text=(TextView) convertView.findViewById(R.id.subject_desc_text);
				vh.bottom_ll=convertView.findViewById(R.id.bottom_ll);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			// With a banner at row 0, list position 3 maps to pageDataList index 2.
			int index=position;
			if(bannerList!=null&&bannerList.size()>0){
				index=position-1;
			}
			bindviewData(vh,index);
		}
		return convertView;
	}
	
	private void bindBannerData(View convertView){
		MyViewPager viewpager=(MyViewPager)convertView.findViewById(R.id.viewpager);
		// The pager keeps a 600:340 shape; with showW 1020 its height is 1020*340/600 = 578 after
		// truncation.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(showW, (int)((double)showW*340/600));
		viewpager.setLayoutParams(params);
		ArrayList<View> mViews =new ArrayList<View>();
		for(int i=0;i<bannerList.size();i++){
			ImageView imageView=new ImageView(mContext);
			// Final so each click listener reads the uri and title of its own banner.
			final JSONObject item = bannerList.get(i);
			String pic=item.optString("pic");
			String title=item.optString("title");
			LogUtil.d(TAG, "pic is "+pic+",title is "+title);
			mImgLoad.loadImg(imageView, pic, R.drawable.default_list_pic);
			// Each page view takes its banner index as view id.
			imageView.setId(i);
			mViews.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uri=item.optString("uri");
					String title=item.optString("title");
					mOriUrlParse.setEntranceWay("from_banner");
					mOriUrlParse.setTitle(title);
					mOriUrlParse.pareUrl(uri);
				}
			});
		}
		viewpager.setAdapter(new CyclePageAdapter(mViews));
		viewpager.setCurrentItem(0, true);
        new DataRoundRobin((Activity)mContext, mViews.size(), viewpager, 
        		(LinearLayout)convertView.findViewById(R.id.img_point_viewgroup));
	}
	
	/**
	 * Missing keys read as 0 from optInt and as empty text from optString, so an absent price
	 * reads as 0 and hides the price label.
	 */
	private void bindviewData(final ViewHolder vh, int index) {
		if(vh!=null){
			final JSONObject obj=pageDataList.get(index);
			final int id=obj.optInt("id");
			String cover_pic=obj.optString("cover_pic");
			String author_face=obj.optString("author_face");
			int work_design_price=obj.optInt("work_design_price");
			int liked_count=obj.optInt("liked_count");
			String author_nick=obj.optString("author_nick");
			String title=obj.optString("title");
			String title_sub=obj.optString("title_sub");
			final int author_id=obj.optInt("author_id");
			
			LogUtil.d(TAG, "bindviewData()==cover_pic is "+cover_pic +",author_face is "+ author_face+
					",work_design_price is "+work_design_price+",liked_count is "+liked_count+
					",author_nick is "+author_nick+
					",title is "+title+",title_sub is "+title_sub);
			// Cover and overlay get the same fixed size so the overlay lies exactly over the
			// cover.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(showW,showH);
			vh.img1.setLayoutParams(params);
			vh.zhezhao_img.setLayoutParams(params);
			mImgLoad.loadImg(vh.img1, cover_pic, R.drawable.default_fangkuai_pic);
			mImgLoad.loadImg(vh.img2, author_face, R.drawable.head_pic_default);
			// Each label is set both visible and gone because the holder may carry visibility from
			// a previous row.
			if(work_design_price>0){
				vh.price.setVisibility(View.VISIBLE);
				vh.price.setText(work_design_price+"元/平米");
			}else {
				vh.price.setVisibility(View.GONE);
			}
			if(StringUtil.checkStr(title)){
				vh.text1.setVisibility(View.VISIBLE);
				vh.text1.setText(title+"");
			}else {
				vh.text1.setVisibility(View.GONE);
			}
			if(StringUtil.checkStr(title_sub)){
				vh.text2.setVisibility(View.VISIBLE);
				vh.text2.setText(title_sub+"");
			}else {
				vh.text2.setVisibility(View.GONE);
			}
			
			// Cleared first so a recycled holder does not keep the previous row's liked state; a
			// match in like_status then selects the icon and writes like_status 1 into obj, which
			// AsyLike reads as the current state.
			vh.img3.setSelected(false);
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
			// Listeners are replaced on every bind, so they refer to the current row's obj and
			// holder.
			vh.like_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					like(vh,obj);
				}
			});
			
			vh.img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b=new Bundle();
					b.putInt("author_id", author_id);
					IntentUtil.activityForward(mContext, UserHomeActivity.class, b, false);
				}
			});
			// Runs last because for subject and page items it reloads img1 with pic, replacing the
			// cover_pic load above.
			show_subject_view(obj,vh);
		}
	}

	/**
	 * Subject and page items hide the bottom author bar, take the subject overlay and show a title
	 * plus one description line; other item types show the bottom bar with the default overlay.
	 */
	private void show_subject_view(JSONObject obj,ViewHolder vh){
		String item_type=obj.optString("item_type");
		String type=obj.optString("type");
		String title=obj.optString("title");
		String descr=obj.optString("descr");
		String pic=obj.optString("pic");
		int col_count=obj.optInt("col_count");
		String col_count_text=obj.optString("col_count_text");
		String col_count_bg_color=obj.optString("col_count_bg_color");
		String uri=obj.optString("uri");
		
		// Everything is reset to hidden and transparent first because holders are reused across
		// item types.
		vh.subject_ll.setVisibility(View.GONE);
		vh.subject_title_text.setVisibility(View.GONE);
		vh.subject_desc_text.setVisibility(View.GONE);
		vh.subject_desc_text.setBackgroundColor(0);
		if("subject".equals(item_type)||"page".equals(item_type)){
			vh.bottom_ll.setVisibility(View.GONE);
			mImgLoad.loadImg(vh.img1, pic, R.drawable.default_fangkuai_pic);
			vh.zhezhao_img.setBackgroundResource(R.drawable.subject_zhezhao);
			vh.subject_ll.setVisibility(View.VISIBLE);
			if(StringUtil.checkStr(title)){
				vh.subject_title_text.setVisibility(View.VISIBLE);
				vh.subject_title_text.setText(title);
			}
			if(StringUtil.checkStr(col_count_text)){
				vh.subject_desc_text.setVisibility(View.VISIBLE);
				// col_count is an int, so this concatenates: 12 and " photos" give "12 photos".
				vh.subject_desc_text.setText(col_count+col_count_text);
				if(StringUtil.checkStr(col_count_bg_color)){
					// Color.parseColor accepts forms such as #RRGGBB and throws
					// IllegalArgumentException for text it cannot parse.
					vh.subject_desc_text.setBackgroundColor(Color.parseColor(col_count_bg_color));
				}
			}
			// When descr is present it overwrites the count text in the same view, keeping any
			// background colour set above.
			if(StringUtil.checkStr(descr)){
				vh.subject_desc_text.setVisibility(View.VISIBLE);
				vh.subject_desc_text.setText(descr);
			}
		}else {
			vh.bottom_ll.setVisibility(View.VISIBLE);
			vh.zhezhao_img.setBackgroundResource(R.drawable.default_list_pic);
		}
	}
	
	/**
	 * Without a user token the tap opens login; otherwise AsyLike sends the toggle, showing a
	 * loading title.
	 */
	protected void like(ViewHolder vh,JSONObject obj) {
		if(!StringUtil.checkStr(UserData.userToken)){
			IntentUtil.activityForward(mContext, LoginActivity.class,null, false);
		}else {
			new AsyLike(mContext,"请求中...",vh,obj).execute();
		}
	}
	
	protected void bannerForward(String uri, String title) {
		if(StringUtil.checkStr(uri)){
			if(uri.startsWith("http")){
				Bundle bundle=new Bundle();
				bundle.putString("web_url", uri);
				bundle.putString("head_name", title);
				IntentUtil.activityForward(mContext, WebviewActivity.class, bundle, false);
			}else {
				String newUri=uri.substring(uri.lastIndexOf("://")+1);
				if(StringUtil.isContainsNum(newUri)&&!newUri.contains("%")){
					forwardWhichDetail(newUri);
				}else {
					sendBroadCast(newUri,title);
				}
			}
		}
	}
	
	/**
	 * Both branches take the id from the text after the last '/': "//collection/abc/12" opens the
	 * album detail with col_id 12, and a user uri ending in "/7" opens the designer space with
	 * author_id 7. "collection" is tested first, and a tail that StringUtil.isNumber rejects opens
	 * nothing.
	 */
	private void forwardWhichDetail(String newUri){
		if(newUri.contains("collection")){
			String str=newUri.substring(newUri.lastIndexOf("collection/")+3);
			String albumStr=str.substring(0,str.lastIndexOf("/"));
			String numStr=newUri.substring(newUri.lastIndexOf("/")+1);
			if(StringUtil.isNumber(numStr)){
				Bundle bundle = new Bundle();
				bundle.putInt("col_id", Integer.parseInt(numStr));
				IntentUtil.activityForward(mContext, AlbumColDetailActivity.class, bundle, false);
			}
		}else if(newUri.contains("user")){
			String numStr=newUri.substring(newUri.lastIndexOf("/")+1);
			if(StringUtil.isNumber(numStr)){
				Bundle bundle = new Bundle();
				bundle.putInt("author_id", Integer.parseInt(numStr));
				IntentUtil.activityForward(mContext, DesignerSpaceActivity.class, bundle, false);
			}
		}
	}
	
	/**
	 * Hands the uri remainder and title to any receiver registered for the tab-change action.
	 */
	private void sendBroadCast(String params,String title){
    	Intent intent = new Intent("com.fenrato.fenrato.main.tab.change.action");
    	final Bundle bundle = new Bundle();
    	bundle.putString("bannaer_forward_parms_key", params);
    	bundle.putString("head_name", title);
    	intent.putExtras(bundle);
    	mContext.sendBroadcast(intent);
	}	
	
	/**
	 * Caches a card's child views, found once per inflated layout.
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
		View like_ll;
		View subject_ll;
		View bottom_ll;
		TextView subject_title_text;
		TextView subject_desc_text;
	}
	
	/**
	 * Captures the row's like_status when built and sends it with the id, so the request uses the
	 * state shown at tap time.
	 */
	private class AsyLike extends MyAsyncTask{
		JSONObject obj;
		ViewHolder vh;
		int like_status;
		protected AsyLike(Context context, String title,ViewHolder vh,JSONObject obj) {
			super(context, title);
			this.vh=vh;
			this.obj=obj;
			like_status=obj.optInt("like_status");
		}
		@Override
		protected Object doInBackground(Object... params) {
			int id=obj.optInt("id");
			return mUserJsonService.action_collection_like(id, like_status);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the icon, count and stored status unchanged.
			if(result!=null){
				int liked_count=((JSONObject)result).optInt("liked_count");
				vh.like_num.setText(liked_count+"");
				if(like_status==1){
					vh.img3.setSelected(false);
				}else {
					vh.img3.setSelected(true);
				}
				try {
					// The captured state decides every update: the icon shows its opposite, the
					// object flips to 0 from any positive value and to 1 otherwise, and markId's
					// last argument is true exactly when the row was not liked before the tap.
					obj.put("like_status", like_status>0?0:1);
					// The like-status list follows, so a rebound row shows the new state.
					BrowseAdapter.this.like_status = JSONUtil.markId(BrowseAdapter.this.like_status, obj.optInt("id"), like_status != 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
