/*
 * Follows or unfollows one user in the background and shows the result through the ImageView's
 * selected state. A signed-out user is sent to LoginActivity instead. Otherwise follow() copies
 * the view, the id and the status list into finals, so setter calls made while the request runs do
 * not change where its result goes.
 */
package com.fenrato.fenrato.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加关注/取消关注：按钮选中表示已关注
 */
public class FollowUtil {

	private Context mContext;
	private ImageView mView;
	private int user_id;
	private JSONArray mStatusList;

	public FollowUtil(Context con) {
		mContext = con;
	}

	public void setView(ImageView btn) {
		mView = btn;
	}

	public void setParams(int user_id) {
		this.user_id = user_id;
	}

	/** 列表中已关注的用户id：关注或取消关注的结果也记在其中 */
	public void setStatusList(JSONArray statusList) {
		mStatusList = statusList;
	}

	public void follow() {
		if (!StringUtil.checkStr(UserData.userToken)) {
			IntentUtil.activityForward(mContext, LoginActivity.class, null, false);
			return;
		}
		final ImageView btn = mView;
		final int id = user_id;
		final JSONArray statusList = mStatusList;
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return new UserJsonService(mContext).addFolowing(id);
			}

			@Override
			protected void onPostExecute(JSONObject ret) {
				// ret.follow_status: 1已关注 0未关注
				if (ret != null) {
					// A null reply leaves both the button and the list as they were; otherwise the
					// list entry for id is marked with the button's new state.
					btn.setSelected(ret.optInt("follow_status") == 1);
					try {
						JSONUtil.markId(statusList, id, btn.isSelected());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
}
