/*
 * Shows a full-screen popup describing one worker. It inflates the detail layout, fills its text
 * fields from the JSON passed to setData, and centres the popup over the root view given to the
 * constructor. setData must run before popuView, because binding reads the stored object and nick
 * while the layout is inflated. Each popuView call builds a new PopupWindow, and the close button
 * dismisses it and drops the reference.
 */
package com.fenrato.fenrato.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopuWorkerAllInfo {
	private static final String TAG = "InspirationPopu";
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private View root;
	private Context mContext;

	public PopuWorkerAllInfo(Context con, LayoutInflater inflate, View root) {
		mContext = con;
		mInflater = inflate;
		this.root = root;
	}

	private JSONObject pro_service;
	private String nick;

	public void setData(JSONObject jsonObj, String nick) {
		this.pro_service = jsonObj;
		this.nick = nick;
	}

	public void popuView() {
		// 外层布局
		View view = mInflater.inflate(R.layout.see_worker_all_info, null);

		// Binding happens before the window is created, so the text is already in place when the
		// popup appears.
		bindViewData(view);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow是否能响应外部点击事件
		popupWindow.setOutsideTouchable(true);
		// 设置PopupWindow是否能响应点击事件 ，如果没这个系统会默认把menu按键处理掉，不会调用dismiss
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);

		view.findViewById(R.id.close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dissPopupWindow();
					}
				});
	}

	/**
	 * 绑定数据
	 * @param view
	 */
	private void bindViewData(View view) {
		// 名字
		((TextView) view.findViewById(R.id.nick_text)).setText("关于" + nick);

		// Without a JSON object only the name header is set, and the other fields keep whatever
		// the layout gives them. Missing keys read as empty strings or 0 through the opt getters,
		// so an object without exp_years shows "0年".
		if (pro_service != null) {
			String location = pro_service.optString("location");
			String native_place = pro_service.optString("native_place");
			int exp_years = pro_service.optInt("exp_years");
			JSONArray services = pro_service.optJSONArray("services");
			JSONArray styles = pro_service.optJSONArray("styles");

			String slogan = pro_service.optString("slogan");
			String bio = pro_service.optString("bio");

			((TextView) view.findViewById(R.id.text1)).setText(location
					+ "");
			((TextView) view.findViewById(R.id.text2)).setText(native_place
					+ "");
			((TextView) view.findViewById(R.id.text3)).setText(exp_years + "年"
					+ "");
			((TextView) view.findViewById(R.id.text4)).setText(JSONUtil
					.arryToString(services) + "");
			((TextView) view.findViewById(R.id.text5)).setText(slogan + "");
			((TextView) view.findViewById(R.id.text6)).setText(bio + "");
		}
	}

	/**
	 * Runs only from the close button. It dismisses and forgets the current window, and popuView
	 * builds a fresh one on its next call.
	 */
	private void dissPopupWindow() {
		if (popupWindow != null)
			popupWindow.dismiss();
		popupWindow = null;
	}

}
