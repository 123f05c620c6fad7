/*
 * Shows a full-screen two-list popup dropped below the root view for choosing a category value.
 * The left list shows the "class" of each object passed to setData. Selecting one fills the right
 * list with that object's "tags", each drawn with its "value" text and "pic" image. Tapping left
 * row 0 or any tag reports the value to the optional result listener, dismisses the window and
 * broadcasts the value. setData must come before popuView, since both adapters and
 * refreshListview2Data read json, while listdata2 is shared between Listview2Adapter and
 * onItemClick.
 */
package com.fenrato.fenrato.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class InspirationPopu implements OnItemClickListener, OnClickListener {
	
	private static final String TAG = "InspirationPopu";
	private Context mContext;
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private ArrayList<JSONObject> json;
	private int cur;
	private Listview1Adapter mListview1Adapter;
	private Listview2Adapter mListview2Adapter;
	private ImageLoad mImageLoad;
	private View root;
	/**
	 * Tags of the currently selected category; replaced by Listview2Adapter.setData and indexed by
	 * tap position in onItemClick.
	 */
	ArrayList<JSONObject> listdata2;
	private PopuResultListener mPopuResultListener;

	public InspirationPopu(Context con, LayoutInflater inflate, View root, ImageLoad imgload) {
		mContext = con;
		mInflater = inflate;
		this.root = root;
		mImageLoad = imgload;
	}

	
	public void setData(ArrayList<JSONObject> json) {
		this.json = json;
	}
	
	public void setPopuResultListener(PopuResultListener listener) {
		mPopuResultListener = listener;
	}
	
	public void popuView() {
		View view = mInflater.inflate(R.layout.inspiration_popu_listview, null);
		view.findViewById(R.id.popu_root).setOnClickListener(this);
		ListView listview1 = (ListView) view.findViewById(R.id.listview1);
		ListView listview2 = (ListView) view.findViewById(R.id.listview2);
		listview1.setAdapter(mListview1Adapter = new Listview1Adapter());
		// Row 1 starts highlighted and its tags are loaded, because row 0 is not a category to
		// browse but a shortcut that reports a fixed value.
		refreshListview1Adapter(1);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		listview2.setAdapter(mListview2Adapter = new Listview2Adapter());
		// Returns early when the data is null or has no element at index 1, leaving the tag
		// list empty.
		refreshListview2Data(1);
		
		// The window is only reused while it is still showing; once dismissed in any way, the
		// next show builds a fresh window.
		if(popupWindow == null || !popupWindow.isShowing()) {
			// The last argument makes the window focusable, so it takes touch and key input while
			// shown.
			popupWindow = new PopupWindow(view, 
					WindowManager.LayoutParams.MATCH_PARENT, 
					WindowManager.LayoutParams.MATCH_PARENT, true);
		}
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		// A background drawable must be set for outside touches and the back key to dismiss the
		// window on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(root);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both lists share this listener, so the parent's id decides which list was tapped.
		switch (parent.getId()) {
		case R.id.listview1:
			LogUtil.d(TAG, "onItemClick()==R.id.listview1=position is " + position);
			// Row 0 reports a fixed value and closes the popup; any other row, e.g. row 2, is
			// highlighted and the tags of json.get(2) replace the right list.
			if(position == 0) {
				String value = "热门";
				if(mPopuResultListener != null) {
					mPopuResultListener.OnPopuResult(value);
				}
				sendBroadCast(value);
			} else {
				refreshListview1Adapter(position);
				refreshListview2Data(position);
			}
			break;

		case R.id.listview2:
			LogUtil.d(TAG, "onItemClick()==R.id.listview2=position is " + position);
			// The position indexes listdata2, which holds the tags of the last category loaded and
			// so matches what the right list shows.
			String value = listdata2.get(position).optString("value");
			if(mPopuResultListener != null) {
				mPopuResultListener.OnPopuResult(value);
			}
			sendBroadCast(value);
			break;
		}
	}
	
	private void refreshListview1Adapter(int position) {
		mListview1Adapter.setSelction(position);
		mListview1Adapter.notifyDataSetChanged();
	}
	
	private void refreshListview2Data(int position) {
		// Guards against missing data: with two categories, position 2 returns here and the right
		// list keeps its previous tags.
		if(json == null || json.size() <= position) {
			return;
		}
		cur = position;
		JSONObject obj = json.get(position);
		ArrayList<JSONObject> list = JSONUtil.arrayToList(obj.optJSONArray("tags"));
		mListview2Adapter.setData(list);
		mListview2Adapter.notifyDataSetChanged();
	}
	private class Listview1Adapter extends BaseAdapter {
		
		/**
		 * Highlighted row; it is 0 until setSelction is called, which popuView does with 1.
		 */
		int index;
		
		public void setSelction(int index) {
			this.index = index;
		}

		public int getCount() {
			return json == null ? 0 : json.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so the highlight is
			// recomputed for each row.
			convertView = mInflater.inflate(R.layout.textview_item, null);
			if(index == position) {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white_smoke_color));
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			JSONObject obj = json.get(position);
			text.setText(obj.optString("class") + "");
			return convertView;
		}
		
	}
	
	private class Listview2Adapter extends BaseAdapter {
		
		
		public void setData(ArrayList<JSONObject> list) {
			listdata2 = list;
		}

		public int getCount() {
			return listdata2 == null ? 0 : listdata2.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.textview_imageview_item, null);
			TextView textview = (TextView) convertView.findViewById(R.id.textview);
			ImageView imgview = (ImageView) convertView.findViewById(R.id.imgview);
			JSONObject obj = listdata2.get(position);
			String value = obj.optString("value");
			String pic = obj.optString("pic");
			String query = obj.optString("query");
			textview.setText(value + "");
			mImageLoad.loadImg(imgview, pic, R.drawable.default_fangkuai_pic);
			return convertView;
		}
		
	}
	
	/**
	 * Dismisses the popup before sending a broadcast that carries the chosen value under the extra
	 * key inspiration_cate_value.
	 */
	private void sendBroadCast(String value) {
		dissPopupWindow();
		Intent intent = new Intent();
		intent.setAction("com.fenrato.fenrato.inspiration.cate_result.action");
		intent.putExtra("inspiration_cate_value", value);
		mContext.sendBroadcast(intent);
	}
	
	public interface PopuResultListener {
		public void OnPopuResult(String value);
	}

	/**
	 * Clearing the field makes the next popuView build a new window.
	 */
	public void dissPopupWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
		popupWindow = null;
	}

	/**
	 * Registered on popu_root, so taps on the popup background that the lists don't consume
	 * dismiss it.
	 */
	public void onClick(View v) {
		LogUtil.d("onClick", "InspirationPopu==onClick(View v) ");
		dissPopupWindow();
	}

}
