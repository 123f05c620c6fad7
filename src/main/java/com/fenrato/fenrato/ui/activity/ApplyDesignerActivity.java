/*
 * Collects a designer-page profile and submits it. It pre-fills fields from a JSON string passed
 * in the launching intent, and loads a province/city list in the background for the city picker.
 * Sub-screens hand chosen values back through onActivityResult, and each picker updates both a
 * display TextView and a backing field (city_id, pro_services, pro_styles, pro_work_type, the
 * prices, pro_slogan). commit() reads the three free-text views, checks every required backing
 * field, and only then runs AsyCommit, which sends everything and closes the screen on success.
 * onInit must run initParams before initView, because setcontent copies the parsed fields into the
 * views.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.PopupTwoWheel;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请设计师
 *
 */
public class ApplyDesignerActivity extends BaseActivity implements
		View.OnClickListener, PopupTwoWheel.ResultListener {

	/**
	 * Set from the intent's "isModify" extra; it only selects which success or failure toast
	 * AsyCommit shows.
	 */
	private boolean isModify = false;

	private TextView commpany_edit;
	private int author_id;
	private EditText name_edit;

	private CommunityJsonService mCommunityJsonService;
	/**
	 * Province names in list order, parallel to mCityItem2, which maps each name to its city_list
	 * array. Both stay null until AsyLoadData delivers a result, and until then the city row
	 * ignores taps.
	 */
	private String[] mCityItem1;
	private Map<String, JSONArray> mCityItem2;
	private String city_id;
	private TextView city_text;
	private TextView shoufei_fanwei_text;
	private String pro_price_max;
	private String pro_price_min;
	private EditText introduct_edit;
	private TextView fuwu_fanwei_text;
	private String pro_services;
	private TextView style_text;
	private TextView type_text;
	private String pro_styles;
	private TextView designer_xuanyan_text;
	private String pro_slogan;
	/**
	 * -1 means no work type chosen, and commit() rejects any negative value. The value comes from
	 * pro_page_info or from the type picker's checkedId.
	 */
	private int pro_work_type = -1;
	private UserJsonService mUserJsonService;
	private String bio;
	private String company;
	private String nick;
	
	private JSONObject jsonObject;
	private String pro_servicesName;
	private String pro_stylesName;
	private String location;
	private String proWorkName;
	private String json;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.apply_designer);
		mUserJsonService = new UserJsonService(mActivity);
		mCommunityJsonService = new CommunityJsonService(mActivity);

		initParams();
		initView();
		initData();
	}

	/**
	 * With no bundle, or a settings string that fails StringUtil.checkStr, every field keeps its
	 * default: the form starts blank and pro_work_type stays -1. A parse failure is printed and
	 * leaves the fields that follow it unset.
	 */
	private void initParams() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			isModify = mBundle.getBoolean("isModify");
			String settings_user_infoStr = mBundle
					.getString("settings_user_infoObj");
			if(!StringUtil.checkStr(settings_user_infoStr))
				return;
			try {
				JSONObject settings_user_infoObj = new JSONObject(
						settings_user_infoStr);
				nick = settings_user_infoObj.optString("nick");
				city_id = settings_user_infoObj.optString("city_id");
				location = settings_user_infoObj.optString("location");
				bio = settings_user_infoObj.optString("bio");
				JSONObject pro_page_info = settings_user_infoObj .optJSONObject("pro_page_info");
				if(pro_page_info!=null) {
					// optInt yields 0 when the key is absent. That passes commit()'s negative
					// check, and getProWorkName has no label for it.
					pro_work_type =  pro_page_info.optInt("pro_work_type");
					// Must come after pro_work_type is assigned, since getProWorkName reads that
					// field.
					proWorkName = getProWorkName();
					company = pro_page_info.optString("company");
					
					JSONArray	pro_services_id = pro_page_info.optJSONArray("pro_services_id");
					JSONArray	pro_services_name = pro_page_info.optJSONArray("pro_services_name");
					JSONArray	style_name_set = pro_page_info.optJSONArray("style_name_set");
					JSONArray	style_id_set =  pro_page_info.optJSONArray("style_id_set");
					
					// Id and name arrays are flattened separately with
					// JSONUtil.arryToStringWithSplit. The id strings are what AsyCommit sends; the
					// name strings are only displayed.
					pro_services = JSONUtil.arryToStringWithSplit(pro_services_id);
					pro_servicesName = JSONUtil.arryToStringWithSplit(pro_services_name);
					
					pro_styles = JSONUtil.arryToStringWithSplit(style_id_set);
					pro_stylesName = JSONUtil.arryToStringWithSplit(style_name_set);
					
					pro_price_min = pro_page_info.optString("pro_price_min");
					pro_price_max = pro_page_info.optString("pro_price_max");
					pro_slogan = pro_page_info.optString("pro_slogan");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("设计师主页设置");
		setRightTextView("提交",this);

		name_edit = (EditText) findViewById(R.id.name_edit);
		// The global nickname is only a starting value; setcontent below replaces it with the
		// intent's nick when that one passes the check.
		if(StringUtil.checkStr(UserData.usernick)) {
			name_edit.setText(UserData.usernick);
		}
		commpany_edit = (TextView) findViewById(R.id.commpany_edit);
		introduct_edit = (EditText) findViewById(R.id.introduct_edit);
		type_text = (TextView) findViewById(R.id.type_text);
		city_text = (TextView) findViewById(R.id.city_text);
		shoufei_fanwei_text = (TextView) findViewById(R.id.shoufei_fanwei_text);
		fuwu_fanwei_text = (TextView) findViewById(R.id.fuwu_fanwei_text);
		style_text = (TextView) findViewById(R.id.style_text);
		designer_xuanyan_text = (TextView) findViewById(R.id.designer_xuanyan_text);

		findViewById(R.id.type_rl).setOnClickListener(this);
		findViewById(R.id.shoufei_fanwei_rl).setOnClickListener(this);
		findViewById(R.id.fuwu_fanwei_rl).setOnClickListener(this);
		findViewById(R.id.style_rl).setOnClickListener(this);
		findViewById(R.id.designer_xuanyan_rl).setOnClickListener(this);
		findViewById(R.id.city_rl).setOnClickListener(this);
		setcontent();
	}

	private void setcontent() {
		if (StringUtil.checkStr(nick)) {
			name_edit.setText("" + nick);
		}
		if (StringUtil.checkStr(proWorkName)) {
			type_text.setText("" + proWorkName);
		}
		if (StringUtil.checkStr(company)) {
			commpany_edit.setText("" + company);
		}
		// 城市
		if (StringUtil.checkStr(location)) {
			city_text.setText("" + location);
		}
		// 收费范围
		if (StringUtil.checkStr(pro_price_min)) {
			shoufei_fanwei_text.setText(pro_price_min + "~" + pro_price_max
					+ "元/平米");
		}
		if (StringUtil.checkStr(pro_servicesName)) {
			fuwu_fanwei_text.setText("" + pro_servicesName);
		}
		if (StringUtil.checkStr(pro_stylesName)) {
			style_text.setText(""  + pro_stylesName);
		}
		// 设计宣言
		if (StringUtil.checkStr(pro_slogan)) {
			designer_xuanyan_text.setText("" + pro_slogan);
		}
		// 个人介绍
		if (StringUtil.checkStr(bio)) {
			introduct_edit.setText("" + bio);
		}
	}

	private void initData() {
		new AsyLoadData("").execute();
	}

	/**
	 * Fetches the city configuration off the UI thread, and onPostExecute turns the list of
	 * province objects into mCityItem1 and mCityItem2. A null result leaves both null, so the city
	 * popup never opens.
	 */
	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mCommunityJsonService.getConfig_city_list();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				// Example: entries named A and B give mCityItem1 = {A, B}, and mCityItem2 maps A
				// and B to their own city_list arrays. A repeated name appears twice in the array,
				// but the map keeps only its last city_list.
				ArrayList<JSONObject> config_city_list = (ArrayList<JSONObject>) result;
				mCityItem1 = new String[config_city_list.size()];
				mCityItem2 = new HashMap<String, JSONArray>();
				for (int i = 0; i < config_city_list.size(); i++) {
					JSONObject item1 = config_city_list.get(i);
					String name = item1.optString("name");
					@SuppressWarnings("unused")
					String value = item1.optString("value");
					JSONArray city_list = item1.optJSONArray("city_list");
					mCityItem1[i] = name;
					mCityItem2.put(name, city_list);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Each picker row opens its screen with startActivityForResult under its own request code:
		// 12 type, 14 price, 16 services, 10 style, 7 slogan. The city row instead shows
		// PopupTwoWheel, whose choice arrives through result().
		switch (v.getId()) {
		case R.id.leftImg:
			mActivity.finish();
			break;
		case R.id.rightText:
			commit();
			break;
		case R.id.type_rl:
			Intent forwardintent1 = new Intent(mActivity,
					ChooseDesignerTypeActivity.class);
			forwardintent1.putExtra("field_type", 4);
			forwardintent1.putExtra("fieldname", "设计宣言");
			mActivity.startActivityForResult(forwardintent1, 12);
			break;
		case R.id.city_rl:
			if (mCityItem1 == null) {
				return;
			}
			if (mCityItem2 == null) {
				return;
			}
			PopupTwoWheel popupthreeHour = new PopupTwoWheel(mActivity);
			popupthreeHour.setResultListener(this);
			// Type 1 is the value result() checks before it updates the city.
			popupthreeHour.setType(1);
			popupthreeHour.setParams(mCityItem1, mCityItem2);
			popupthreeHour.showPopupWindow(findViewById(R.id.root));
			break;
		case R.id.shoufei_fanwei_rl:
			Intent forwardintent2 = new Intent(mActivity,
					RangeOfChargeActivity.class);
			forwardintent2.putExtra("field_type", 4);
			forwardintent2.putExtra("fieldname", "设计宣言");
			mActivity.startActivityForResult(forwardintent2, 14);
			break;
		case R.id.fuwu_fanwei_rl:
			Intent forwardintent3 = new Intent(mActivity,
					RangeOfServiceActivity.class);
			forwardintent3.putExtra("field_type", 4);
			forwardintent3.putExtra("fieldname", "设计宣言");
			mActivity.startActivityForResult(forwardintent3, 16);
			break;
		case R.id.style_rl:
			Intent forwardintent4 = new Intent(mActivity,
					ChooseDecratedStyleActivity.class);
			forwardintent4.putExtra("field_type", 4);
			forwardintent4.putExtra("fieldname", "设计宣言");
			mActivity.startActivityForResult(forwardintent4, 10);
			break;
		case R.id.designer_xuanyan_rl:
			Intent forwardintent5 = new Intent(mActivity,
					FieldModifyActivity.class);
			forwardintent5.putExtra("field_type", 4);
			forwardintent5.putExtra("fieldname", "设计宣言");
			mActivity.startActivityForResult(forwardintent5, 7);
			break;
		default:
			break;
		}

	}

	private void commit() {
		// Only name, introduction and company are read from views; every other value comes from
		// backing fields set by pickers or by initParams. Checks run in form order and stop at the
		// first failure with a toast, so at most one message shows per tap.
		nick = name_edit.getText().toString();
		bio = introduct_edit.getText().toString();
		company = commpany_edit.getText().toString();
		if (!StringUtil.checkStr(nick)) {
			ToastUtil.showToast(mActivity, 0, ("请填写姓名"), true);
			return;
		}
		if (pro_work_type < 0) {
			ToastUtil.showToast(mActivity, 0, ("请选择设计师工作类型"), true);
			return;
		}
		if (!StringUtil.checkStr(city_id)) {
			ToastUtil.showToast(mActivity, 0, ("请选择城市"), true);
			return;
		}
		if (!StringUtil.checkStr(pro_price_min)
				|| !StringUtil.checkStr(pro_price_max)) {
			ToastUtil.showToast(mActivity, 0, ("请填写设计师收费范围"), true);
			return;
		}
		if (!StringUtil.checkStr(pro_services)) {
			ToastUtil.showToast(mActivity, 0, ("请选择服务范围"), true);
			return;
		}
		if (!StringUtil.checkStr(pro_styles)) {
			ToastUtil.showToast(mActivity, 0, ("请选择擅长的装修风格"), true);
			return;
		}
		if (!StringUtil.checkStr(pro_slogan)) {
			ToastUtil.showToast(mActivity, 0, ("请填写您的设计宣言"), true);
			return;
		}
		if (!StringUtil.checkStr(bio)) {
			ToastUtil.showToast(mActivity, 0, ("请填写个人介绍"), true);
			return;
		}
		new AsyCommit("").execute();
	}


	@Override
	public void result(String ret, String retDetail1, String retDetail1_id,
			int type) {
		if (StringUtil.checkStr(ret) && StringUtil.checkStr(retDetail1)) {
			if (type == 1) {
				city_text.setText("" + ret + " " + retDetail1);
				city_id = retDetail1_id;
			}
		}
	}

	@Override
	protected void onActivityResult(int requescode, int resultcode, Intent date) {
		super.onActivityResult(requescode, resultcode, date);
		String checkedId = "";
		String checkedName = "";
		if(date != null) {
			checkedId = date.getStringExtra("checkedId");
			checkedName = date.getStringExtra("checkedName");
		}

		switch (resultcode) {
		case 8:
			if (date != null) {
				pro_slogan = date.getStringExtra("fieldvalue");
				designer_xuanyan_text.setText("" + pro_slogan);
			}
			break;

		case 9:
			if (date != null) {
				pro_styles = date.getStringExtra("fieldvalue_id");
				// This local name only drives the label; pro_styles receives the id string that is
				// submitted.
				String pro_stylesName = date.getStringExtra("fieldvalue");
				if (StringUtil.checkStr(pro_stylesName)) {
					style_text.setText("" + pro_stylesName);
				}
			}
			break;
			case 11:
				if (StringUtil.checkStr(checkedId)) {
					// checkedId is parsed as the work-type integer. The label is then set from
					// checkedName whether or not an id came back.
					pro_work_type = Integer.parseInt(checkedId);
				}
				type_text.setText("" + checkedName);
				break;
		case 13:
			if (date != null) {
				pro_price_min = date.getStringExtra("pro_price_min");
				pro_price_max = date.getStringExtra("pro_price_max");
				shoufei_fanwei_text.setText(pro_price_min + "~" + pro_price_max
						+ "元/平米");
			}
			break;
		case 15:
			if (date != null) {
				pro_services = date.getStringExtra("pro_services");
				String pro_servicesName = date.getStringExtra("pro_servicesName");
				if (StringUtil.checkStr(pro_servicesName)) {
					fuwu_fanwei_text.setText(pro_servicesName);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Maps 1, 2 and 3 to the three work-type labels. Any other value, including 0 and -1, returns
	 * null, so setcontent leaves the type label untouched.
	 */
	private String getProWorkName() {
		String proWorkName = null;
		switch (pro_work_type) {
		case 1:
			proWorkName = "独立设计师";
			break;
		case 2:
			proWorkName = "设计工作室";
			break;
		case 3:
			proWorkName = "装修公司设计师";
			break;

		default:
			break;
		}
		return proWorkName;
	}

	/**
	 * Sends all fields in one call, and onPostExecute casts the result to Boolean. On true it sets
	 * GlobalFlag.need_refresh_person_centre and finishes; on false the screen stays open with the
	 * entered values.
	 */
	private class AsyCommit extends MyAsyncTask {

		protected AsyCommit(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// pro_work_type is sent as its decimal string, so 2 becomes "2".
			return mUserJsonService.commitDesignerHomeData(bio, city_id, company, nick,
					pro_price_max, pro_price_min, pro_services, pro_slogan, pro_styles, String.valueOf(pro_work_type));
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if ((Boolean) result) {
				GlobalFlag.need_refresh_person_centre = true;
				String content = "设计师身份申请成功";
				if(isModify) {
					content = "修改成功";
				}
				ToastUtil.showToast(mActivity, 0, (content), true);
				mActivity.finish();
			} else {
				String content = "设计师身份申请失败";
				if(isModify) {
					content = "修改失败";
				}
				ToastUtil.showToast(mActivity, 0, (content), true);
			}
		}
	}

}
