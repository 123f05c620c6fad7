/*
 * Shows a two-column wall of square photos built from JSON items, each with a like checkbox and a
 * collect button with its count. getView reuses rows through a ViewHolder. bindviewData checks a
 * photo's box when its photo_id appears in the list given to setLikeStatus. Liking runs AsyLike,
 * which sets the checkbox and updates the item and that list. Collecting runs AsyGetData to load
 * the user's collections, then shows a PopuColPic built with the view passed to setViewRoot.
 */
package com.fenrato.fenrato.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.ui.view.PopuColPic;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureWallAdapter extends MyBaseAdapter{
	private int screenWidth;
	private int showW;
	private View root;
	private UserJsonService mUserJsonService;
	/**
	 * Created on the first collect tap and reused for later taps.
	 */
	private PopuColPic mPopuColPic;
	public PictureWallAdapter(Context con) {
		super(con);
		// The context is cast to Activity here, so this adapter needs an Activity context.
		screenWidth = ScreenUtil.getWidth((Activity) con);
		int dashWidth = DisplayUtil.dipToPixel(10)*3;
		// Two columns with three 10dp gaps: on a 1080-px screen where 10dp is 30px, (1080-90)/2 =
		// 495 px per square.
		showW = (screenWidth - dashWidth)/2;
		mUserJsonService = new UserJsonService(mContext);
	}
	public void setViewRoot(View root){
		this.root = root;
	}
	
	/**
	 * Photo ids the user has liked, replaced after each successful like or un-like.
	 */
	private JSONArray like_statusArray;
	/**
	 * Written by AsyGetData on its background thread and handed to the popup in its onPostExecute.
	 */
	private ArrayList<JSONObject> my_idea_collections;
	
	public void setLikeStatus(JSONArray like_status){
		this.like_statusArray = like_status;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.picture_wall_item, null);
			vh.img1 = (RecyclingImageView) convertView.findViewById(R.id.img1);
			vh.like_img1 = (CheckBox) convertView.findViewById(R.id.like_img1);
			vh.pic_collect1 = (ImageView) convertView.findViewById(R.id.pic_collect1);
			vh.collect_ll = convertView.findViewById(R.id.collect_ll);
			vh.pic_collect_num1 = (TextView) convertView.findViewById(R.id.pic_collect_num1);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		bindviewData(position,vh);
		return convertView;
	}

	static final class ViewHolder{
		RecyclingImageView img1;
		CheckBox like_img1;
		ImageView pic_collect1;
		TextView pic_collect_num1;
		View collect_ll;
	}
	
	private void bindviewData(final int position, final ViewHolder vh) {
		final JSONObject item = (JSONObject) dataList.get(position);
		
		String pic = item.optString("pic");
		int col_count = item.optInt("col_count");
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showW, showW);
		vh.img1.setLayoutParams(params);
		mImgLoad.loadImg(vh.img1, pic, R.drawable.default_fangkuai_pic);
		int photo_id = item.optInt("photo_id");
		// Unchecked first because rows are recycled. A matching photo_id checks it again and
		// stamps like_status 1 on the item, so the next tap sends an un-like.
		vh.like_img1.setChecked(false);
		if(this.like_statusArray!=null && this.like_statusArray.length()>0){
			for(int i=0;i<this.like_statusArray.length();i++){
				int Id = this.like_statusArray.optInt(i);
				if(photo_id==Id){
					vh.like_img1.setChecked(true);
					try {
						item.put("like_status", 1);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		vh.pic_collect_num1.setText(col_count+"");
		vh.like_img1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtil.checkStr(UserData.userToken)){
					// A CheckBox toggles itself when clicked, so it is unchecked again before the
					// user is sent to login.
					vh.like_img1.setChecked(false);
					IntentUtil.activityForward(mContext, LoginActivity.class, null, false);
				}else{
					new AsyLike(mContext,"",item,vh).execute();
				}
			}
		});
		vh.collect_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtil.checkStr(UserData.userToken)) {
					IntentUtil.activityForward(mContext, LoginActivity.class,
							null, false);
				} else {
					new AsyGetData(mContext, "", item, vh).execute("");
				}
			}
		});

	}
	/**
	 * 选择收藏
	 * @param item
	 * @param vh
	 */
	protected void popuColPic(JSONObject item,ViewHolder vh,ArrayList<JSONObject> my_idea_collections) {
		if(mPopuColPic==null){
			mPopuColPic = new PopuColPic((Activity) mContext, root);
		}
		int photo_id = item.optInt("photo_id");
		int col_id = item.optInt("col_id");
		// The popup receives the image loader, the freshly loaded collections, the photo URL and
		// both ids; setParams comes before showPopu so the popup shows this photo's data.
		mPopuColPic.setParams(mImgLoad, my_idea_collections, item.optString("pic"), col_id,photo_id);
		
		mPopuColPic.showPopu();
	}
	private class AsyGetData extends MyAsyncTask {
		JSONObject item;
		ViewHolder vh;
		protected AsyGetData(Context context, String progressMsg,JSONObject item,ViewHolder vh) {
			super(context, progressMsg);
			this.item = item;
			this.vh = vh;
		}
	
		@Override
		protected Object doInBackground(Object... arg0) {
			// Caching is turned off on the shared service before the fetch, so the collections are
			// requested fresh.
			mUserJsonService.setNeedCach(false);
			my_idea_collections = mUserJsonService.getMy_idea_collections();
			if(my_idea_collections!=null){
				my_idea_collections.size();
			}
			return null;
		}
		
	
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the fetch, and the popup opens even when the collections
			// came back null.
			popuColPic(item,vh,my_idea_collections);
		}
}
	
	/**
	 * 图片点赞
	 */
	private class AsyLike extends MyAsyncTask {
			JSONObject item;
			ViewHolder vh;
			int like_status;
			int photo_id;
			protected AsyLike(Context context, String progressMsg,JSONObject item,ViewHolder vh) {
				super(context, progressMsg);
				this.item = item;
				this.vh = vh;
				// Snapshot of the old like state, where 1 means this request is an un-like.
				like_status = item.optInt("like_status");
				photo_id = item.optInt("photo_id");
				// Any progress dialog the base constructor left showing is dismissed and cleared,
				// so liking runs without a dialog.
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
					pdialog = null;
				}
			}
		
			@Override
			protected Object doInBackground(Object... arg0) {
				int from_col_id = item.optInt("col_id");
				// Also sends the item's col_id as the album the photo came from; a null result
				// leaves the row unchanged.
				return mUserJsonService.action_photo_like(photo_id, like_status,from_col_id);
			}
			
		
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result!=null){
					// The checkbox is set from the old status, not from its own toggled state: an
					// old 1 unchecks it and any other value checks it.
					if(like_status==1){
						vh.like_img1.setChecked(false);
					}else{
						vh.like_img1.setChecked(true);
					}
					try {
						// A newly liked id is added and an un-liked one blanked, so rebinding the
						// row shows the new state.
						like_statusArray = JSONUtil.markId(like_statusArray, photo_id, like_status != 1);
						// Flips the stored status, so 1 becomes 0 and 0 or a negative value
						// becomes 1.
						item.put("like_status",like_status<=0?1:0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				
				}
			}
	}
}
