/*
 * Shows a full-screen popup centered on the root view's window with profile details from the JSON
 * set by setData. It shows a heading built from nick, then the location, a price range, services,
 * styles, slogan and bio. Each popuView inflates a fresh view, binds the data and builds a new
 * window, so setData must come first; the close button dismisses it.
 */
package com.fenrato.fenrato.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopuAllInfo {
	
	private static final String TAG = "InspirationPopu";
	private Context mContext;
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private JSONObject pro_service;
	private String nick;
	private View root;

	public PopuAllInfo(Context con, LayoutInflater inflate, View root) {
		mContext = con;
		mInflater = inflate;
		this.root = root;
	}

	public void setData(JSONObject json, String nick) {
		pro_service = json;
		this.nick = nick;
	}
	
	public void popuView() {
		View view = mInflater.inflate(R.layout.see_all_info, null);
		bindViewData(view);
		popupWindow = new PopupWindow(view, 
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Centered in the window of root rather than anchored below it.
		popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
		View close = view.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissPopupWindow();
			}
		});
	}
	
	private void bindViewData(View view) {
		TextView nick_text = (TextView) view.findViewById(R.id.nick_text);
		// A null nick is concatenated as the text null.
		nick_text.setText("关于" + nick);
		// Without a JSON object only the heading is filled; the other text views keep their layout
		// text.
		if(pro_service != null) {
			String location = pro_service.optString("location");
			// optInt yields 0 for a missing key, so price_min 100 and price_max 500 show 100~500,
			// and both missing show 0~0.
			int price_min = pro_service.optInt("price_min");
			int price_max = pro_service.optInt("price_max");
			JSONArray services = pro_service.optJSONArray("services");
			JSONArray styles = pro_service.optJSONArray("styles");
			String slogan = pro_service.optString("slogan");
			String bio = pro_service.optString("bio");
			TextView  text1 = (TextView) view.findViewById(R.id.text1);
			text1.setText(location + "");
			TextView  text2 = (TextView) view.findViewById(R.id.text2);
			text2.setText(price_min + "" + "~" + price_max);
			TextView  text3 = (TextView) view.findViewById(R.id.text3);
			text3.setText(JSONUtil.arryToString(services) + "");
			TextView  text4 = (TextView) view.findViewById(R.id.text4);
			text4.setText(JSONUtil.arryToString(styles) + "");
			TextView  text5 = (TextView) view.findViewById(R.id.text5);
			text5.setText(slogan + "");
			TextView  text6 = (TextView) view.findViewById(R.id.text6);
			text6.setText(bio + "");
		}
	}

	private void dissPopupWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
		// Clearing the field matches popuView, which always builds a new window.
		popupWindow = null;
	}
}
