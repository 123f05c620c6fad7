package com.fenrato.fenrato.utils;

import android.app.Activity;
import android.widget.TextView;

import com.fenrato.fenrato.net.service.CommunityJsonService;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 户型显示：户型类型名 + N室N厅N卫（类型名取自config_all的layout_list）
 */
public class FormShow {

	private Activity mActivity;
	private TextView mTextView;

	public FormShow(Activity activity) {
		mActivity = activity;
	}

	public void setTextView(TextView tv) {
		mTextView = tv;
	}

	public void setHuxing_text(final int layout_type, final int room, final int hall, final int bath) {
		// 0表示未选户型，不显示
		if (layout_type == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String type_name = "";
				ArrayList<JSONObject> list = new CommunityJsonService(mActivity).getConfig_huxing();
				if (list != null) {
					for (JSONObject item : list) {
						if (item.optInt("value") == layout_type) {
							type_name = item.optString("name");
						}
					}
				}
				final String text = type_name + room + "室" + hall + "厅" + bath + "卫";
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTextView.setText(text);
					}
				});
			}
		}.start();
	}
}
