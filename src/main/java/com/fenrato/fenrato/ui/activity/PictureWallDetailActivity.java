/*
 * Shows picture-wall photos one per page in a ViewPager, with like, collect-to-album and share
 * actions for the photo in view. Photos come from the list shared through mContext, or, when
 * opened from a comment, from one photo fetched by id. Reaching the last page of a list longer
 * than five fetches the next page for the same tags. Like state lives in likestatusMap (photo id
 * to 1 or 0), built from the intent's like status and a JSON array of liked ids, and each like or
 * unlike keeps map, array and heart button in step. itemObj follows the photo in view and feeds
 * like, collect and share; backPage hands page, position, liked ids and the list back through
 * GlobalFlag and mContext.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.PictureWallDetailPageAdapter;
import com.fenrato.fenrato.ui.view.PopuColPic;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.sydatro.PopupShare;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureWallDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PictureWallDetailActivity";
	private ViewPager viewpager;
	private PictureWallDetailPageAdapter mPictureWallDetailPageAdapter;
	private ImageView img1,img2,rightImg;
	private PopupShare mPopupShare;
	private View root;
	
	/**
	 * Photos backing the pager: grows by whole pages from loadMoreData, or holds the single
	 * fetched photo when from_mycomment.
	 */
	private ArrayList<JSONObject> pictureWallList;
	/**
	 * Photo currently in view; null until the list or the fetched photo is set, and the like click
	 * returns early while it is null.
	 */
	private JSONObject itemObj;
	private PopuColPic mPopuColPic;
	private int author_id;
	private int col_id;
	private boolean from_mycomment;

	/**
	 * Starting position from the intent; the first onPageSelected consumes it and resets it to 0,
	 * and share reads index<=0 as that first selection having happened.
	 */
	private int index;
	private int photo_id;
	private int like_status;
	/**
	 * Photo id to 1 for liked or 0 for unliked; an id missing from the map counts as not liked.
	 */
	private HashMap<Integer, Integer> likestatusMap;
	/**
	 * Ids of liked photos: extended by each loaded page, appended on like, blanked on unlike, and
	 * handed to GlobalFlag on leaving.
	 */
	private JSONArray likestatusArray;
	private LikeStatusJsonService mLikeStatusJsonService;
	private UserJsonService mUserJsonService;
	private InspirationJsonService mInspirationJsonService;
	
	/**
	 * Page number requested by the next load; it only advances after a non-empty page arrives.
	 */
	private int page;
	private String tags;
	/**
	 * Position that triggered the last load; the rebuilt pager reopens one past it, and backPage
	 * reports it as the grid position.
	 */
	private int scrowIndex;
	
	private ArrayList<JSONObject> my_idea_collections;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);

		setContentView(R.layout.picture_wall_detail);
		mInspirationJsonService = new InspirationJsonService(mActivity);
		mLikeStatusJsonService = new LikeStatusJsonService(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		pictureWallList = new ArrayList<JSONObject>();
		likestatusMap = new HashMap<Integer, Integer>();
		
		// initParams must run first so the list, itemObj and like map exist before initView builds
		// the adapter; updateLikeImg then sets the heart for the intent's photo_id.
		initParams();
		initView();
		loadPhotoBaseData();
		updateLikeImg(photo_id);
	}
	
	
	/**
	 * With no extras nothing is read: the list stays empty and likestatusArray stays null.
	 */
	private void initParams() {
		Bundle b = getIntent().getExtras();
		if(b!=null){
			from_mycomment = b.getBoolean("from_mycomment");
			
			tags = b.getString("tags");
			page = b.getInt("page");
			
			photo_id = b.getInt("photo_id");
			index = b.getInt("pic_wall_index");
			like_status = b.getInt("like_status");
			String like_statusStr = b.getString("likestatusArray");
			if(StringUtil.checkStr(like_statusStr)){
				try {
					likestatusArray = new JSONArray(like_statusStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				likestatusArray = new JSONArray();
			}
			
			// Opened from a comment, the one photo is loaded by AsyloadPhotoBase instead of the grid's list.
			if(!from_mycomment&&mContext.getPictureWallList()!=null){
				pictureWallList.addAll(mContext.getPictureWallList());
				// index comes from the intent and is used directly. If the shared list is shorter
				// than index, get throws IndexOutOfBoundsException.
				itemObj = pictureWallList.get(index);
				}
				// The intent's like_status is stored first; init_likestatus can then raise it to 1
				// if the id is in the array, but never lowers it to 0.
				likestatusMap.put(photo_id,like_status);
				init_likestatus(likestatusArray);

				LogUtil.d(TAG, "initParams()==likestatusArray is "+likestatusArray+",like_statusStr is "+like_statusStr+",likestatusMap.size is "+likestatusMap.size());
		}
		
	}


	private void initView() {
		root = findViewById(R.id.root);
		setLeftBtnBg(R.drawable.back_selected, this);
		img1 = (ImageView)findViewById(R.id.img1);
		img2 = (ImageView)findViewById(R.id.img2);
		
		rightImg = (ImageView)findViewById(R.id.rightImg);
		img1.setOnClickListener(this);
		img1.setVisibility(View.VISIBLE);
		img2.setOnClickListener(this);
		img2.setVisibility(View.VISIBLE);
		
		img2.setImageResource(R.drawable.title_pic_collect);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setOnClickListener(this);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(pictureWallList!=null&&pictureWallList.size()>0){
					// Loads only on the last position of a list longer than five, so a short list
					// such as the single photo from a comment never pages; with 20 items,
					// selecting position 19 sets scrowIndex to 19 and loads.
					if(position==pictureWallList.size()-1&&pictureWallList.size()>5){//滑到最后一项时加载下一页
						scrowIndex = position;
						loadMoreData();
					}
					
					// On the first selection the intent's index replaces position, then index is
					// zeroed so later selections use position as given; an index of 0 replaces
					// nothing.
					if(index>0){//首次选中时使用传入的位置
						position = index;
						index = 0;
					}
					itemObj = pictureWallList.get(position);
					LogUtil.d(TAG, "onPageSelected()==itemObj is "+itemObj);
					// author_id and col_id of the page in view are kept for share and the share
					// popup.
					author_id = itemObj.optInt("author_id");
					col_id = itemObj.optInt("col_id");
					updateLikeImg(itemObj.optInt("photo_id"));
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		if(!from_mycomment){
			setViewpageAdapter(index);

		}
	}
	
	/**
	 * Each call builds a new adapter over the same list, so after a load the whole pager is
	 * rebuilt and jumped to the given position; the parameter hides the index field.
	 */
	public void setViewpageAdapter(int index){
		mPictureWallDetailPageAdapter = new PictureWallDetailPageAdapter(((FragmentActivity)mActivity).getSupportFragmentManager(),pictureWallList,from_mycomment);
		viewpager.setAdapter(mPictureWallDetailPageAdapter);
		viewpager.setOffscreenPageLimit(1);//左右各缓存1页
		viewpager.setCurrentItem(index);
	}
	
	private void loadMoreData() {
		// Image loading is switched off for the fetch and switched back on in onPostExecute
		// whatever the result.
		mImgLoad.setNeedLoad(false);
		new AsyLoadModeData("").execute();
	}

	
	private class AsyLoadModeData extends MyAsyncTask{
		protected AsyLoadModeData(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Fetches page `page` for the tags, then the like statuses of those photos; liked ids
			// are appended to likestatusArray here on the background thread, and both paths return
			// the list.
			ArrayList<JSONObject> list = mInspirationJsonService.getPicturesList(page, tags);
			JSONArray morelikestatus = mLikeStatusJsonService.getPhotos_like_status(list, "photo_id");
			if(morelikestatus!=null&&morelikestatus.length()>0){
				for(int i=0;i<morelikestatus.length();i++){
					likestatusArray.put(morelikestatus.optInt(i));
				}
				return list;
			}
			return list;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ArrayList<JSONObject> list = (ArrayList<JSONObject>) result;
			mImgLoad.setNeedLoad(true);
			if(list!=null&&list.size()>0){
				// page advances only on a non-empty result; an empty or null result shows a toast
				// and leaves page as is, so a later swipe to the end asks for the same page again.
				page++;
				pictureWallList.addAll(list);
				// Reopens at the first item of the new page: after a load triggered at 19, the
				// pager shows position 20.
				setViewpageAdapter(scrowIndex+1);
				init_likestatus(likestatusArray);
			}else{
				ToastUtil.showToast(mActivity, 0, "已无更多数据~", true);
			}
		}
	}
	
	/**
	 * Compares every list photo against every id in the array and marks matches 1; it never writes
	 * 0, so unmatched entries keep their earlier value, and a null or empty array changes nothing.
	 */
	private void init_likestatus(JSONArray likestatus){
		if(likestatus!=null&&likestatus.length()>0){
			for(int i=0;i<pictureWallList.size();i++){
				JSONObject obj = pictureWallList.get(i);
				LogUtil.d(TAG, "init_likestatus==obj is "+obj);
				int photo_id = obj.optInt("photo_id");
				for(int j=0;j<likestatus.length();j++){
					int Id = likestatus.optInt(j);
					if(photo_id==Id){
						likestatusMap.put(photo_id, 1);
					}
				}
			}
		}
	}
	
	/**
	 * A photo missing from the map is shown unselected, the unliked heart. A
	 * photo in the map toggles the selected state only.
	 */
	private void updateLikeImg(int photo_id) {
		if(likestatusMap.containsKey(photo_id)){
			int like_status = likestatusMap.get(photo_id);
			if(1==like_status){
				img1.setSelected(true);
			}else{
				img1.setSelected(false);
			}
		}else{
			img1.setSelected(false);
		}
	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftImg:
			backPage();
			break;
		case R.id.rightImg:
			share();
			break;
		case R.id.img1:
			if(!StringUtil.checkStr(UserData.userToken)){
				IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
				return;
			}
			if(itemObj==null){
				return;
			}
			new AsyLike("").execute();
			break;
		case R.id.img2:
			if(!StringUtil.checkStr(UserData.userToken)){
				IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
				return;
			}
			if(mUserJsonService==null){
				mUserJsonService = new UserJsonService(mActivity);
			}
			new AsyGetData("").execute("");

			break;
		}
	}

	private class AsyLike extends MyAsyncTask{
		/**
		 * Field initialisers capture the tapped item and its photo_id when the task is built, so a
		 * page change during the request still updates the tapped photo; like_status stays 0 when
		 * the id is not in the map.
		 */
		JSONObject item = itemObj;
		int photo_id = item.optInt("photo_id");
		int like_status;
		protected AsyLike(String title) {
			super(title);
			if(likestatusMap.containsKey(photo_id)){
				like_status = likestatusMap.get(photo_id);
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			int from_col_id = itemObj.optInt("col_id");
			return mUserJsonService.action_photo_like(photo_id, like_status, from_col_id);//数据不用
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the heart, the map and the array unchanged.
			if(result!=null){
				// Unliking blanks the id in likestatusArray, as the grid does, and marks
				// the shared item unliked, so neither init_likestatus nor the grid likes it again.
				if(like_status==1){
					img1.setSelected(false);
					likestatusMap.put(photo_id, 0);
					try {
						JSONUtil.blankId(likestatusArray, photo_id);
						item.put("like_status", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					img1.setSelected(true);
					likestatusMap.put(photo_id, 1);
					// Liking appends the id so the grid and later init_likestatus calls see it as
					// liked.
					likestatusArray.put(photo_id);
				}
				}
		}
		
	}
	
	private void share() {
		// photo_id from the intent is kept only while the first selection has not yet consumed
		// index. After that, the current item supplies the id to share, and its author and
		// album too, as onPageSelected does not fire for the page shown first.
		if(index<=0&&itemObj!=null){
			photo_id = itemObj.optInt("photo_id");
			author_id = itemObj.optInt("author_id");
			col_id = itemObj.optInt("col_id");
		}
		new AsyPhoto_info("").execute();
	}
	
	/**
	 * The popup is built once, with its owner flag from the author_id in place at the first share;
	 * later shares reuse it and only reset col_id and the share parameters.
	 */
	private void start_share(final JSONObject share){
		LogUtil.d(TAG, "start_share==share is "+share);
		if(share!=null){
			if(mPopupShare==null){
				mPopupShare = new PopupShare(mActivity,root,String.valueOf(author_id).equals(UserData.userId));
			}
			mPopupShare.setCol_id(col_id);
			// Only the "share" object inside the photo info response is passed to the popup.
			mPopupShare.setObjParams(share.optJSONObject("share"));
			mPopupShare.showPopupWindow();
		}
	}
	
	private class AsyPhoto_info extends MyAsyncTask{

		protected AsyPhoto_info(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Uses photo_id as share() left it just before execute.
			return mLikeStatusJsonService.getPhoto_info(""+photo_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				start_share((JSONObject)result);
			}
		}
		
	}
	
	private class AsyGetData extends MyAsyncTask {

		protected AsyGetData(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Caching is switched off so the album list is fetched fresh before the collect popup
			// opens.
			mUserJsonService.setNeedCach(false);
			my_idea_collections = mUserJsonService.getMy_idea_collections();
			if(my_idea_collections!=null){
				int size = my_idea_collections.size();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs whatever the fetch gave, so a failed fetch passes a null album list; a null
			// itemObj shows nothing.
			popuColPic(itemObj,my_idea_collections);
		}
	}
	
	/**
	 * The collect popup is built once and reused, with photo, album and picture reset from the
	 * item on each call.
	 */
	protected void popuColPic(JSONObject item,ArrayList<JSONObject> my_idea_collections) {
		if(item!=null){
			if(mPopuColPic==null)
				mPopuColPic = new PopuColPic(mActivity, root);
			int photo_id = item.optInt("photo_id");
			int col_id = item.optInt("col_id");
			mPopuColPic.setParams(mImgLoad,my_idea_collections,item.optString("pic"),col_id,photo_id);
			mPopuColPic.showPopu();
		}
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backPage so the grid gets the paging and like state; other keys keep
		// default handling.
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
			back = true;
		}else{
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
	
	/**
	 * Publishes page, last load position, liked ids and the grown list for the grid, and flags it
	 * to refresh, before closing.
	 */
	private void backPage() {
		GlobalFlag.need_refresh_inspiration_pics=true;
		GlobalFlag.inspiration_pics_page=page;
		GlobalFlag.inspiration_pics_index=scrowIndex;
		GlobalFlag.pics_likestatus_Array=likestatusArray;
		mContext.setPictureWallList(pictureWallList);
		finish();
	}
	
	/**
	 * Only the from_mycomment case fetches a photo; otherwise the list already came from mContext
	 * in initParams.
	 */
	private void loadPhotoBaseData() {
		if(from_mycomment){
			new AsyloadPhotoBase("").execute();
		}
	}

	private class AsyloadPhotoBase extends MyAsyncTask{

		protected AsyloadPhotoBase(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mInspirationJsonService.photo_info_base(""+photo_id);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				// The fetched photo becomes both itemObj and the only list entry, and the pager
				// opens on it at position 0.
				pictureWallList.add(itemObj = (JSONObject)result);
				if(pictureWallList.size()>0){
					setViewpageAdapter(0);
				}
			}
		}
		
	}
	
	
	
}
