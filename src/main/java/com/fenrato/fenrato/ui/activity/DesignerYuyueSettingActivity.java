/*
 * Shows the server's contact-display options as a list of on/off switches and sends each switch
 * change back to the server. The current choices arrive as a JSON string extra, and its
 * pro_contact_show_info array is kept. AsyLoadata then loads the option list, gives each row a
 * "state" flag by comparing that array position by position, and installs YuyueAdapter. Tapping a
 * row's switch stores the requested open/close value and the row's "value" in activity fields.
 * AsyCommit then sends both and redraws that switch and the row's flag from the response.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignerYuyueSettingActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "DesignerYuyueSettingActivity";
    private UserJsonService mUserJsonService;
    /**
     * Option rows from the loaded config, each a JSONObject with an added boolean "state". It
     * stays null until a load yields rows, and the adapter treats null as zero rows.
     */
    private ArrayList<JSONObject> datalist;
    private ListView listview;
    private ImageView switch_img1, switch_img2, switch_img3;
    private String mobile;
    private String qq;
    private String weixin;
    /**
     * Selection from the launching extra: the entry at index i equals i+1 when option i is on. It
     * is null when the extra is missing, cannot be parsed or lacks the key, and then every row
     * starts off.
     */
    private JSONArray pro_contact_show_info;
    private int contact_open;//0-关闭，1-打开
    /**
     * The "value" of the row last tapped; AsyCommit sends it together with contact_open.
     */
    private int contact_type;
    private CommunityJsonService mCommunityJsonService;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.designer_yuyue_setting);

        mUserJsonService = new UserJsonService(mActivity);
        mCommunityJsonService = new CommunityJsonService(mActivity);

        // Order matters: initParams fills pro_contact_show_info and initView finds listview before
        // initData starts the task whose onPostExecute uses both.
        initParams();
        initView();
        initData();
    }

    private void initData() {
        new AsyLoadata("").execute();
    }

    private void initView() {
        setLeftBtnBg(R.drawable.back_selected, this);
        setCentreTextView("预约设置");
        hideRightTextView();

        switch_img1 = (ImageView) findViewById(R.id.switch_img1);
        switch_img2 = (ImageView) findViewById(R.id.switch_img2);
        switch_img3 = (ImageView) findViewById(R.id.switch_img3);
        listview = (ListView) findViewById(R.id.listview);

    }

    private void initParams() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String settings_user_infoStr = b.getString("settings_user_infoObj");
            if (StringUtil.checkStr(settings_user_infoStr)) {
                try {
                    JSONObject settings_user_infoObj = new JSONObject(settings_user_infoStr);
                    mobile = settings_user_infoObj.optString("mobile");
                    qq = settings_user_infoObj.optString("qq");
                    weixin = settings_user_infoObj.optString("weixin");
                    pro_contact_show_info = settings_user_infoObj.optJSONArray("pro_contact_show_info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title image id is handled; any other clicked id does nothing.
        switch (v.getId()){
            case R.id.leftImg:
                finish();
                break;

        }
    }

    private class AsyLoadata extends MyAsyncTask {

        protected AsyLoadata(String title) {
            super(title);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The result goes unchanged to onPostExecute, which requires it to be a JSONObject and
            // casts it.
            return mCommunityJsonService.getConfig_defined_list();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            LogUtil.d(TAG, "onPostExecute==result is " + result);
            // A null result leaves datalist null, so no adapter is set and the list stays empty.
            if(result != null){
                JSONArray PRO_CONTACT_SHOW = ((JSONObject) result).optJSONArray("PRO_CONTACT_SHOW");
                LogUtil.d(TAG, "PRO_CONTACT_SHOW is " + PRO_CONTACT_SHOW + ",result is " + result
                        + ",pro_contact_show_info is " + pro_contact_show_info);
                ArrayList<JSONObject> configList = JSONUtil.arrayToList(PRO_CONTACT_SHOW);
                // A missing or empty option list skips building rows, again leaving datalist null.
                if(configList!=null && configList.size()>0 ) {
                    datalist = new ArrayList<JSONObject>();
                    for (int i = 0; i < configList.size(); i++) {
                        JSONObject obj = configList.get(i);
                        // optInt gives 0 for an index past the end or a non-number, and 0 never
                        // equals i+1, so such rows are off. Example: info [1,0,3] against four
                        // options turns on rows 0 and 2 only; row 1 holds 0 and row 3 falls past
                        // the end.
                        int x = 0;
                        if(pro_contact_show_info!=null)
                            x = pro_contact_show_info.optInt(i);
                        try {
                            obj.put("state", (x==i+1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        datalist.add(obj);
                    }

                    // A new adapter is set after each successful load, and it reads datalist
                    // directly.
                    listview.setAdapter(new YuyueAdapter());
                }
            }
        }
    }

    private class YuyueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datalist == null?0:datalist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object; row data is read from datalist.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.yuyue_setting_item,null);
            final ImageView img_switch = (ImageView)view.findViewById(R.id.img_switch);
            TextView text = (TextView)view.findViewById(R.id.text);

            final JSONObject obj = datalist.get(position);
            String name = obj.optString("name");
            boolean state = obj.optBoolean("state");
            text.setText(name + "");
            // The switch image follows the row's "state" flag, so redrawing a row shows whatever
            // AsyCommit last stored.
            img_switch.setImageResource(state? R.drawable.switch_on : R.drawable.switch_off);

            img_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is read at tap time, not at bind time, so it reflects any update from
                    // an earlier commit. contact_open asks for the opposite: a row now on sends 0
                    // (close), and a row now off sends 1.
                    boolean state = obj.optBoolean("state");
                    contact_open = state?0:1;
                    contact_type = obj.optInt("value");
                    // Both values travel through activity fields that doInBackground reads when
                    // the task runs, so they are set before execute.
                    new AsyCommit("", img_switch, obj).execute();
                }
            });
            return view;
        }
    }

    private class AsyCommit extends MyAsyncTask {
        ImageView img_switch;
        JSONObject obj;
        protected AsyCommit(String title, ImageView img_switch, JSONObject obj) {
            super(title);
            this.img_switch = img_switch;
            this.obj = obj;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Uses the activity-wide contact_open and contact_type written by the click handler,
            // not values held on this task.
            return mUserJsonService.settings_user_pro_contact_show_modify(contact_open, contact_type);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result leaves the image and the row's state as they were, so the next tap
            // sends the same request again.
            if(result != null){
                // The switch and the row's "state" are set from whether the response's
                // pro_contact_show array is non-empty, not from what was sent.
                JSONArray pro_contact_show = ((JSONObject) result).optJSONArray("pro_contact_show");
                if (pro_contact_show != null && pro_contact_show.length()>0) {
                    img_switch.setImageResource(R.drawable.switch_on);
                } else {
                    img_switch.setImageResource(R.drawable.switch_off);
                }
                try {
                    // Keeps the row's flag in step with the image, so the next tap toggles from
                    // the server's answer and a redrawn row matches.
                    obj.put("state", pro_contact_show != null && pro_contact_show.length()>0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
