/*
 * Lists users, one JSON object per row from dataList, each with an avatar, a nickname and a follow
 * button. On every bind, the button's selected state is set by scanning the ids in
 * usersFollowStatusList for the row's user_id. Tapping the button sends a logged-out user to the
 * login page. Otherwise one FollowUtil, shared by all rows, is pointed at that row's button, user
 * id and the status list before follow() runs.
 */
package com.fenrato.fenrato.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.utils.FollowUtil;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝列表的适配器
 */
public class UserFansFollowingAdapter extends MyBaseAdapter {

    private JSONArray following_ids;

    private HashMap<Integer, Boolean> followstatusMap = new HashMap<>();

    /**
     * Null until the first logged-in tap. Each tap resets its view, user id and status list, so
     * those setters must run before follow().
     */
    private FollowUtil mFollowUtil;

    /**
     * This holds the ids of users the current user already follows, supplied through
     * setStatusData and updated by each follow. It is scanned on every bind to set each button's
     * selected state.
     */
    private JSONArray usersFollowStatusList;

    private UserJsonService mUserJsonService;

    public UserFansFollowingAdapter(Context con) {
        super(con);
        mUserJsonService = new UserJsonService(mContext);
    }

    /**
     * Stores the array reference as given. Rows read it when they bind, so changes show only once
     * rows are bound again.
     */
    public void setStatusData(JSONArray usersFollowStatusList) {
        this.usersFollowStatusList = usersFollowStatusList;
    }

    static final class ViewHolder {
        CircularImage head_img;
        ImageView add_concerned_img;
        TextView textview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.user_fans_following, null);
            vh.head_img = (CircularImage) convertView.findViewById(R.id.head_img);
            vh.add_concerned_img = (ImageView) convertView.findViewById(R.id.add_concerned_img);
            vh.textview = (TextView) convertView.findViewById(R.id.textview);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bindviewData(position, vh);
        return convertView;
    }

    private void bindviewData(final int position, final ViewHolder vh) {
        final JSONObject item = dataList.get(position);
        String user_nick = item.optString("user_nick");
        String user_face = item.optString("user_face");
        final int userId = item.optInt("user_id");
        // An empty or missing nickname leaves the TextView's current text in place.
        if (StringUtil.checkStr(user_nick)) {
            vh.textview.setText(user_nick);
        }

        mImgLoad.loadImg(vh.head_img, user_face, R.drawable.head_pic_default);

        // Cleared first because a recycled row may still be selected from its previous user. Any
        // matching id then selects it: with ids [4, 9] and user_id 9, the button is selected.
        vh.add_concerned_img.setSelected(false);
        if (usersFollowStatusList != null && usersFollowStatusList.length() > 0) {
            for (int i = 0; i < usersFollowStatusList.length(); i++) {
                int id = usersFollowStatusList.optInt(i);
                if (id == userId) {
                    vh.add_concerned_img.setSelected(true);
                }
            }
        }

        vh.add_concerned_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token counts as logged out, and follow() is not called in that case.
                if (!StringUtil.checkStr(UserData.userToken)) {
                    IntentUtil.activityForward(mContext, LoginActivity.class, null, false);
                } else {
                    int user_id = item.optInt("user_id");
                    // Created lazily on the first logged-in tap and kept for later taps.
                    if (mFollowUtil == null) {
                        mFollowUtil = new FollowUtil(mContext);
                    }
                    mFollowUtil.setView(vh.add_concerned_img);
                    mFollowUtil.setParams(user_id);
                    mFollowUtil.setStatusList(usersFollowStatusList);
                    mFollowUtil.follow();
                }
            }
        });
    }

    private class AsyGetFollowStatus extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(JSONArray jsonFollowList) {
            super.onPostExecute(jsonFollowList);
        }
    }


}
