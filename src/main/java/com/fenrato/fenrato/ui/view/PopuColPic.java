/*
 * Shows a bottom popup that collects a photo into one of the user's idea albums. The constructor
 * builds the content view and a 400dp-high window once. setParams supplies the image loader, album
 * list, photo url, source album id and photo id. showPopu then loads the photo, fills the album
 * list and shows the window, so setParams must come first. Tapping an album sends a background
 * request with that album's col_id and the typed text; success toasts and dismisses, failure only
 * toasts.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.CreateInspirationActivity;
import com.fenrato.fenrato.ui.adapter.ColPicMyIdeasAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class PopuColPic implements OnClickListener {
	
	private Activity mActivity;
	private PopupWindow popupWindow;
	private View root;
	private LayoutInflater mInflater;
	private ArrayList<JSONObject> my_idea_collections;
	private ListView listview;
	private ImageLoad mImageLoad;
	private String imgUrl;
	private ImageView col_pic_img;
	private ColPicMyIdeasAdapter mColPicMyIdeasAdapter;
	private UserJsonService mUserJsonService;
	private EditText content_input;
	private View view;
	/**
	 * Album the photo comes from, sent together with the target album in the collect request.
	 */
	private int from_col_id;
	private int photo_id;
	
	public PopuColPic(Activity activity, View root) {
		mActivity = activity;
		this.root = root;
		mInflater = LayoutInflater.from(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		initView();
	}

	public void setParams(ImageLoad imgload, ArrayList<JSONObject> my_idea_collections, String imgUrl, int col_id,int photo_id) {
		this.my_idea_collections = my_idea_collections;
		mImageLoad = imgload;
		this.imgUrl = imgUrl;
		this.from_col_id = col_id;
		this.photo_id = photo_id;
	}

	private void initView() {
		view = mInflater.inflate(R.layout.popu_col_pic, null);
		listview = (ListView) view.findViewById(R.id.listview);
		content_input = (EditText) view.findViewById(R.id.content_input);
		
		
		// -1 is a match-parent width; the height is 400dp converted to pixels.
		popupWindow = new PopupWindow(view, 
				-1, (int) DisplayUtil.dipToPixel(400), true);
		col_pic_img = (ImageView) view.findViewById(R.id.col_pic_img);
		popupWindow.setOutsideTouchable(true);
		// The root view listens too, so taps on empty parts of the popup dismiss it.
		view.setOnClickListener(this);
		view.findViewById(R.id.close_img).setOnClickListener(this);
		view.findViewById(R.id.create_picalbum).setOnClickListener(this);
	}

	public void showPopu() {
		mImageLoad.loadImg(col_pic_img, imgUrl, R.drawable.img_error_loading);
		listview.setAdapter(mColPicMyIdeasAdapter = new ColPicMyIdeasAdapter(mActivity));
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index my_idea_collections directly, so the adapter must show that list
				// in the same order; a null or empty list ignores taps.
				if(my_idea_collections == null || my_idea_collections.size() <= 0) {
					return;
				}
				JSONObject obj = my_idea_collections.get(position);
				int col_id = obj.optInt("col_id");
				// An empty message makes MyAsyncTask show its default loading text.
				new AsyAction_photo_collect(mActivity, "", col_id).execute();
				
			}
		});
		mColPicMyIdeasAdapter.setImgLoad(mImageLoad);
		mColPicMyIdeasAdapter.setData(my_idea_collections);
		mColPicMyIdeasAdapter.notifyDataSetChanged();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Every registered click dismisses first; only create_picalbum also opens
	 * CreateInspirationActivity.
	 */
	public void onClick(View v) {
		dissPopupWindow();
		switch (v.getId()) {
		case R.id.create_picalbum:
			IntentUtil.activityForward(mActivity,
					CreateInspirationActivity.class, null, false);
			break;

		}
	}

	/**
	 * The field is not cleared because the window is built once in the constructor and reused by
	 * each showPopu.
	 */
	private void dissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	private class AsyAction_photo_collect extends MyAsyncTask {
		
		String recommend;
		int col_id;
		protected AsyAction_photo_collect(Context context, String msg, int col_id) {
			super(context, msg);
			this.col_id = col_id;
			// The note text is read here on the UI thread, before doInBackground runs.
			recommend = content_input.getText().toString();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.action_photo_collect(col_id, from_col_id, photo_id, recommend, "");
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Any non-null result counts as success; after a failure the popup stays open so
			// another album can be picked.
			if(result != null) {
				ToastUtil.showToast(mActivity, 0, "收入画册成功", true);
				dissPopupWindow();
			} else {
				ToastUtil.showToast(mActivity, 0, "收入画册失败", true);
			}
		}
		
	}
}
