/*
 * Collects a decoration project's name, city, community, layout, area and budget, then submits it
 * through UserJsonService. On start, initParams reads the intent flags and initView binds the
 * fields. AsyLoadData then fetches the city and layout option lists and, when editing, the
 * existing record, which setContent copies into the fields. The city and layout pickers report
 * back through result and four_result into city_id and the layout_* fields. commit validates these
 * together with the typed text, and AsyCommit sends either a worker form or a showhome create
 * request, chosen by user_type. On success the activity returns result code 17, forwards to the
 * appointment page, or shows a toast, and in each case finishes.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.PopupFourWheel;
import com.fenrato.fenrato.ui.view.PopupTwoWheel;
import com.fenrato.fenrato.utils.FormShow;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.KeyboardUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**点击开启装修表单*/
public class MyDecratedFormActivity extends BaseActivity implements View.OnClickListener,PopupTwoWheel.ResultListener,PopupFourWheel.FourResultListener {
    /**
     * Stays 0 until a city is picked or loaded from the record; commit rejects any value of 0 or
     * below.
     */
    private int city_id = 0;
    private String decrated_name;
    private String area_size;
    private String community;
    private String huxing;
    private String budget;
    private String budget_desc;
    /**
     * Layout options for the four-wheel picker; null until AsyLoadData gets a non-null result.
     */
    private ArrayList<JSONObject> layout_list;
    /**
     * First-wheel names in server order; mCityItem2 maps each name to its nested city_list array
     * for the second wheel.
     */
    private String[] mCityItem1;
    private Map<String, JSONArray> mCityItem2;
    private PopupTwoWheel popupTwoWheel;
    private PopupFourWheel mPopupFourWheel;
    private View body;
    private EditText decrated_name_edit;
    private TextView city_edit;
    private EditText community_edit;
    private TextView huxing_edit;
    private EditText area_size_edit;
    private EditText budget_edit;
    private boolean isedit;
    private int col_id;
    private JSONObject collection_infoObj;
    /**
     * Each layout value defaults to 1, so a new form passes commit's layout_type check even if the
     * picker is never opened.
     */
    private int layout_type = 1;
    private int layout_room = 1;
    private int layout_hall = 1;
    private int layout_bath = 1;
	private EditText budget_desc_edit;
    private CommunityJsonService mCommunityJsonService;
	private UserJsonService mUserJsonService;
	private String head_name;
    private boolean isFromAppointment;
    private FindmeToDesignService mFindmeToDesignService;
    private int  author_id;
    /**
     * A value of 1 sends the form through createWorkerForm; any other value, including the default
     * 0 when the extra is absent, uses action_showhome_create.
     */
    private int  user_type;
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_decrated_form);
		mUserJsonService = new UserJsonService(mActivity);
		mCommunityJsonService = new CommunityJsonService(mActivity);
		initParams();
		initView();
		initData();
	}
	
	/**
	 * When col_id is absent it stays 0, which later makes AsyCommit send an empty
	 * config_collection_id.
	 */
	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			isedit = intent.getBooleanExtra("isedit", false);
			col_id = intent.getIntExtra("col_id", col_id);
			head_name = intent.getStringExtra("head_name");
		}
		
		// The extras bundle is read again, so its head_name value replaces the one read above.
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			head_name = bundle.getString("head_name");
			user_type = bundle.getInt("author_user_type");
			isFromAppointment = bundle.getBoolean("from_designer_appointment");
			author_id = bundle.getInt("author_id");
		}
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		// The title falls back to fixed text when no usable head_name was passed.
		if (StringUtil.checkStr(head_name)) {
			setCentreTextView(head_name + "");
		} else {
			setCentreTextView("开启我的装修");
		}
		setRightTextView("确定", this);
		body = findViewById(R.id.body);
		decrated_name_edit = (EditText) findViewById(R.id.decrated_name_edit);
		city_edit = (TextView) findViewById(R.id.city_edit);
		community_edit = (EditText) findViewById(R.id.community_edit);
		area_size_edit = (EditText) findViewById(R.id.area_size_edit);
		huxing_edit = (TextView) findViewById(R.id.huxing_edit);
		budget_edit = (EditText) findViewById(R.id.budget_edit);
		budget_desc_edit = (EditText) findViewById(R.id.budget_desc_edit);
		findViewById(R.id.city_ll).setOnClickListener(this);
		findViewById(R.id.huxing_ll).setOnClickListener(this);
	}
	
	/**
	 * Fills both the views and the member values that commit sends, so an edited record passes the
	 * city check without reopening the picker. layout_type becomes 0 if the record lacks it, and
	 * commit then asks for a layout. If layout_detail is missing, room, hall and bath keep their
	 * earlier values (1 on first load).
	 */
	private void setContent() {
		if (collection_infoObj != null) {
			decrated_name = collection_infoObj.optString("col_name");
			city_id = collection_infoObj.optInt("city_id");
			String city_name = collection_infoObj.optString("location");//获取城市名
			area_size = collection_infoObj.optString("area");//建筑面积
			community = collection_infoObj.optString("community");//小区名称
			budget = collection_infoObj.optString("cost_total");//预算 
			budget_desc = collection_infoObj.optString("cost_detail");//预算描述
			layout_type = collection_infoObj.optInt("layout_type");
			JSONObject layout_detail = collection_infoObj.optJSONObject("layout_detail");
			// FormShow writes the layout description into huxing_edit from the four numbers.
			FormShow mFormshow = new FormShow(mActivity );
			mFormshow.setTextView(huxing_edit );
			if(null != layout_detail){
				layout_room = layout_detail.optInt("room");
				layout_hall = layout_detail.optInt("hall");
				layout_bath = layout_detail.optInt("bath");
			}
			mFormshow.setHuxing_text(layout_type, layout_room, layout_hall, layout_bath);
			// Each view is set only when its string passes checkStr; otherwise the view keeps its
			// current text.
			if (StringUtil.checkStr(decrated_name)) {
				decrated_name_edit.setText(decrated_name);//装修名称
			}
			
			if (StringUtil.checkStr(city_name)) {
				city_edit.setText(city_name);//城市
			}
			
			if (StringUtil.checkStr(community)) {
				community_edit.setText(community);//小区
			}
			
			if (StringUtil.checkStr(area_size)) {
				area_size_edit.setText(area_size);//面积
			}
			
			if (StringUtil.checkStr(budget)) {
				budget_edit.setText(budget);//预算
			}
			
			if (StringUtil.checkStr(budget_desc)) {
				budget_desc_edit.setText(budget_desc);//预算描述
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			commit();
			break;
		case R.id.city_ll:
			chooseCity();
			break;
		case R.id.huxing_ll:
			chooseLayoutType();
			break;
		default:
			break;
		}
	}

	private void initData() {
		new AsyLoadData("").execute();
	}
	
	/**
	 * doInBackground fetches the record (when editing) and the option config. onPostExecute runs
	 * setContent even when the config result is null.
	 */
	private class AsyLoadData extends MyAsyncTask{
		protected AsyLoadData(String msg) {
			super(msg);
		}
		@Override
		protected Object doInBackground(Object... params) {
			if(isedit){
				collection_infoObj = new UserJsonService(mActivity).collection_info(col_id+"");
			}
			return mCommunityJsonService.getAllNavigate();
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(isedit){
				setContent();
			}
			// With a null result the city arrays stay null, so chooseCity returns without opening
			// a picker.
			if(result != null){
	            JSONObject resultObj = (JSONObject) result;
	            JSONObject config_city_listObj = resultObj.optJSONObject("config_city_list");
	            
	            ArrayList<JSONObject> city_list = JSONUtil.arrayToList(config_city_listObj.optJSONArray("city_list"));
	            mCityItem1 = new String[city_list.size()];
	            mCityItem2 = new HashMap<String, JSONArray>();
	            // Each entry's name becomes a first-wheel label and a map key; a repeated name
	            // appears twice in the wheel but keeps only the last nested list in the map.
	            for(int i = 0; i < city_list.size(); i++){
	            	JSONObject temp = city_list.get(i);
	                String city_name = temp.optString("name");
	                String value = temp.optString("value");
	                JSONArray temps = temp.optJSONArray("city_list");
	                mCityItem1[i] = city_name;
	                mCityItem2.put(city_name, temps);
	            }
	            JSONObject config_collection_layout_typeObj = resultObj.optJSONObject("config_collection_layout_type");
	            layout_list = JSONUtil.arrayToList(config_collection_layout_typeObj.optJSONArray("layout_list"));
	        }
		}
	}
	
	/**
	 * Hides the keyboard first. The popup is created once and reused, with the listener, type and
	 * lists set again on every call.
	 */
	private void chooseCity() {
		KeyboardUtil.hideBoard(mActivity, (LinearLayout) body);
		if (mCityItem1 == null || mCityItem2 == null) {
			return;
		}
		if (popupTwoWheel == null) {
			popupTwoWheel = new PopupTwoWheel(mActivity);
		}
		popupTwoWheel.setResultListener(this);
		popupTwoWheel.setType(1);
		popupTwoWheel.setParams(mCityItem1, mCityItem2);
		popupTwoWheel.showPopupWindow(findViewById(R.id.root));
	}
	
	private void chooseLayoutType() {
		KeyboardUtil.hideBoard(mActivity, (LinearLayout) body);
		if(mPopupFourWheel == null){
			mPopupFourWheel = new PopupFourWheel(mActivity);
		}
		mPopupFourWheel.setResultListener(this);
		// Passes layout_list as it currently is, which is null if loading has not finished or
		// failed.
		mPopupFourWheel.setParams(layout_list);
		mPopupFourWheel.showPopupWindow(findViewById(R.id.root));
	}
	
	/**
	 * Copies the typed text into the members, then checks fields in a fixed order and shows only
	 * the first failure. For example, with an empty name and no city, only the name toast appears.
	 * City and layout are checked from picker state, not from view text.
	 */
	private void commit(){
		decrated_name = decrated_name_edit.getText().toString();
		community = community_edit.getText().toString();
		area_size = area_size_edit.getText().toString();
		budget = budget_edit.getText().toString();
		budget_desc =  budget_desc_edit.getText().toString();
		if (!StringUtil.checkStr(decrated_name)) {
			ToastUtil.showToast(mActivity, 0, "请填写装修名称", true);
		} else if (city_id <= 0) {
			ToastUtil.showToast(mActivity, 0, "请选择城市", true);
		} else if (!StringUtil.checkStr(community)) {
			ToastUtil.showToast(mActivity, 0, "请填写所在小区", true);
		}else if (layout_type <= 0) {
			ToastUtil.showToast(mActivity, 0, "请选择户型", true);
		}else if (!StringUtil.checkStr(area_size)) {
			ToastUtil.showToast(mActivity, 0, "请填写建筑面积", true);
		}else if (!StringUtil.checkStr(budget)) {
			ToastUtil.showToast(mActivity, 0, "请填写费用", true);
		}else{
			new AsyCommit("").execute();
		}
	}
	
	private class AsyCommit extends MyAsyncTask{
		protected AsyCommit(String msg) {
			super(msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// When col_id is positive it is sent as the config collection id. For example, col_id
			// 42 sends "42" and col_id 0 sends "".
			if(user_type == 1){
				return  mUserJsonService.createWorkerForm(city_id+"", decrated_name, area_size,
						community, layout_type+"", layout_room+"", layout_hall+"", layout_bath+""
						, budget, budget_desc);
			}else{
				String config_collection_id = "";
				if(col_id > 0){
				  config_collection_id = col_id+"";
				}
				return  mUserJsonService.action_showhome_create(config_collection_id, area_size, city_id+"", decrated_name, community, budget_desc, budget, layout_bath+"", layout_hall+"", layout_room+"", layout_type+"");
			} 
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		    // The result is cast to Boolean; a null or false result leaves the activity open with
		    // no message.
		    if(result != null && (Boolean)result){
		    	if(isedit){
		    		// An edited form returns result code 17 to its caller.
		    		mActivity.setResult(17);
		    		mActivity.finish();
		    	}else{
                  // A new form sets the person-centre refresh flag on both paths. The
                  // non-appointment path also sets need_refresh_my and shows a toast whose text
                  // depends on user_type.
                  GlobalFlag.need_refresh_person_centre = true;
                  if(isFromAppointment){
                	  forwardPage();
                	  mActivity.finish();
                  }else{
                	String desc = "装修需求已开启";
        			GlobalFlag.need_refresh_my = true ;
        			if(user_type ==1){
        			  desc = "作品已创建";
        			}
        			ToastUtil.showToast(mActivity, 0, desc, true);
        			mActivity.finish();
                  }
		    	}
		    }
		}
	}

	
    private void forwardPage() {
    	mFindmeToDesignService = new FindmeToDesignService(mActivity);
    	mFindmeToDesignService.forwardYuyuePage(isFromAppointment,author_id);
	}

    /**
     * Shows both names joined with no separator. city_id changes only when value is non-empty; a
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    @Override
	public void result(String city1, String city2,String value, int type) {
    	city_edit.setText(city1 + city2);
    	if(StringUtil.checkStr(value)){
    		city_id= Integer.parseInt(value);
    	}
	}

	/**
	 * A null wheel contributes an empty name and 0. A missing first wheel therefore sets
	 * layout_type to 0, which commit rejects.
	 */
	@Override
	public void four_result(JSONObject layout1, JSONObject layout2,JSONObject layout3,
			JSONObject layout4) {
		String layout_type_name = "";
		String room_name = "";
		String hall_name = "";
		String bath_name = "";
		int  layout_type_value = 0;
		int  room_value = 0;
		int  hall_value = 0;
		int  bath_value = 0;
		if(layout1 != null){
			layout_type_name = layout1.optString("name");
			layout_type_value = layout1.optInt("value");
		}
		if(layout2 != null){
			room_name = layout2.optString("name");
			room_value = layout2.optInt("value");
		}
		if(layout3 != null){
			hall_name = layout3.optString("name");
			hall_value = layout3.optInt("value");
		}
		if(layout4 != null){
			bath_name = layout4.optString("name");
			bath_value = layout4.optInt("value");
		}
		// The display text joins the four names directly, and the four values replace the layout
		// fields that AsyCommit sends.
		huxing_edit.setText(layout_type_name + room_name + hall_name + bath_name);
		layout_type = layout_type_value;
		layout_room = room_value;
		layout_hall = hall_value;
		layout_bath = bath_value;
	}
}
