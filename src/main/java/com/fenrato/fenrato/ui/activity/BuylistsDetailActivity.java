/*
 * Shows one buy-list entry, either editable or read-only, and saves or deletes it through the user
 * service. onInit reads the intent extras, binds the views and sets the edit mode, then copies the
 * passed JSON entry into fields and views, in that order. Later inputs land in the same fields
 * that commit sends: the photo path, the diary id, the category from the popup and the rating from
 * the three boxes. Edits to price, unit or amount recompute a total, which is posted through
 * mHandler and shown by handleMessage.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.PopupOneWheel;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.TakePicUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挑选 - 购买清单详情
 */
public class BuylistsDetailActivity extends BaseActivity implements
		View.OnClickListener, PopupOneWheel.ResultListener,TextWatcher,Handler.Callback {

	private static final String		TAG					= "BuylistsDetailActivity";
	private View					root;
	/**
	 * Ids iterated by initCheckBox, which looks each one up as a CheckBox.
	 */
	private int[]					checkBoxIds			= { R.id.checkbox1,
															R.id.checkbox2,
															R.id.checkbox3};
	/**
	 * The three checkbox views are plain ImageViews, so choosing a priority is shown with
	 * setSelected, not a checked state.
	 */
	private ImageView				photo_img, checkbox1, checkbox2, checkbox3;
	private EditText				name_edit, brand_edit, style_edit,
									buy_address_edit, price_edit, unit_edit,
									amount_edit, backup_edit;
	private TextView				total_price_edit, type_text,del_buylist_text;
	private PopupOneWheel			mPopupOneWheel;
	private TakePicUtil				mTakePic;
	private UserJsonService			mUserJsonService;
	private CommunityJsonService	mCommunityJsonService;
	/**
	 * Built with this activity as its callback, so each message is handled in handleMessage.
	 */
	private Handler					mHandler;
	
	/**购物清单名称*/
	private String name;
	/**品牌*/
	private String brand;
	/**型号*/
	private String style;
	/**图片路径*/
	private String file;
	/**购买渠道*/
	private String buy_place;
	/**数量*/
	private String amount;
	/**购买类型*/
	private int buy_type;
	/**单位*/
	private String unit;
	/**单价*/
	private String price;
	/**总价*/
	private String price_sum;
	/**优先级*/
	private String ratings = String.valueOf(2);
	/**备注*/
	private String remark;
	/**分类*/
	private String cat;
	/**日记ID*/
	private String diary_id;
	/**
	 * Taken from the intent and passed on to CollectionDiariesActivity when a diary is linked.
	 */
	private int col_id;
	/**购买详情id*/
	private int detail_id;
	/**清单id*/
	private int buylist_id;
	/**
	 * Square pixel size set in upload_photo and reused by showPicImg as the load size; it stays 0
	 * until upload_photo has run.
	 */
	private int	headW;
	
	/**是否可编辑*/
	private boolean					isEdit, isDel;
	/**
	 * Entry passed in as a JSON string; when it is null, setContent does nothing and the screen
	 * starts empty with priority "2".
	 */
	private JSONObject				jsonObject;
	@Override
	protected void onInit(Bundle savedInstanceState) {
		// Order matters: initParams sets isEdit, which initView reads, and initView binds the
		// views and selects checkbox1 before setContent writes into them.
		setContentView(R.layout.buylists_detail);
		mUserJsonService = new UserJsonService(mActivity);
		mCommunityJsonService = new CommunityJsonService(mActivity);
		mHandler = new Handler(this);
		initParams();
		initView();
		setContent();
	}

	private void setContent() {
		if (jsonObject != null) {

			// With isEdit true and isPopu false, the category list is used only to show the name
			// for buy_type, which is assigned further down in this method.
			new AsycConfig_buylist_cat("", true, false).execute();
			
			detail_id = jsonObject.optInt("detail_id");
			amount = jsonObject.optString("amount");

			String pic = jsonObject.optString("pic");
			// file is what commit uploads, so an unchanged entry resends the locally resolved path
			// of its existing picture.
			file = mImgLoad.getLocalImgPath(pic);
			// When a rel_brand object is present, its name replaces the plain brand_name.
			JSONObject rel_brand = jsonObject.optJSONObject("rel_brand");
			brand = jsonObject.optString("brand_name");
			if (rel_brand != null) {
				brand = rel_brand.optString("name");
			}
			buy_type = jsonObject.optInt("buy_type");
			buy_place = jsonObject.optString("buy_place");
			cat = jsonObject.optString("cat");

			diary_id = jsonObject.optString("diary_id");
			name = jsonObject.optString("name");
			price = jsonObject.optString("price");
			price_sum = jsonObject.optString("price_sum");
			ratings = jsonObject.optString("ratings");
			remark = jsonObject.optString("remark");
			unit = jsonObject.optString("unit");
			style = jsonObject.optString("style");
			// An empty remark falls back to the entry's sub_name.
			if (!StringUtil.checkStr(remark)) {
				remark = jsonObject.optString("sub_name");
			}
			
			mImgLoad.loadImg(photo_img, pic,R.drawable.buylist_default_img);

			// Each view is filled only when its value passes checkStr, so empty values leave the
			// view as the layout defines it.
			if (StringUtil.checkStr(name)) {
				name_edit.setText(name);
			}
			if (StringUtil.checkStr(brand)) {
				brand_edit.setText(brand + "");
			}
			if (StringUtil.checkStr(style)) {
				style_edit.setText(style);
			}
			if (StringUtil.checkStr(buy_place)) {
				buy_address_edit.setText(buy_place);
			}
			if (StringUtil.checkStr(price)) {
				price_edit.setText(price);
			}

			if (StringUtil.checkStr(unit)) {
				unit_edit.setText(unit);
			}
			if (StringUtil.checkStr(amount)) {
				amount_edit.setText(amount);
			}
			if (StringUtil.checkStr(price_sum)) {
				// Setting price, unit and amount above fires afterTextChanged; when all three are
				// valid, its posted total is handled after this method and replaces the server's
				// price_sum.
				total_price_edit.setText(price_sum);
			}
			// Priority codes map to boxes in a fixed way: "2" to checkbox1, "0" to checkbox2 and
			// "1" to checkbox3. This must stay in step with checked(). "0" and "1" clear the
			// default checkbox1; any other value leaves it selected.
			if (StringUtil.checkStr(ratings)) {
				if (ratings.equals("0")) {
					checkbox1.setSelected(false);
					checkbox2.setSelected(true);
				} else if (ratings.equals("1")) {
					checkbox1.setSelected(false);
					checkbox3.setSelected(true);
				} else if (ratings.equals("2")) {
					checkbox1.setSelected(true);
				}
			}
			if (StringUtil.checkStr(remark)) {
				backup_edit.setText(remark);
			}
		}
	}

	/**
	 * Scans the category list for the item whose value equals buy_type and shows its name; a later
	 * match overwrites an earlier one, and no match leaves the text as it was. Example: buy_type 3
	 * with items {A,1} and {B,3} shows "B". An item without a value reads as 0 through optInt.
	 */
	private void getBuytypeName(ArrayList<JSONObject> list) {
		
		if (list!=null) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject item1obj = list.get(i);
				String name = item1obj.optString("name");
				int value = item1obj.optInt("value");
				if (value == buy_type) {
					type_text.setText(name);
				}
			}
		}
	}

	
	private void initParams() {
		// Missing extras fall back to 0 and false.
		buylist_id = getIntent().getIntExtra("buylist_id", 0);
		col_id = getIntent().getIntExtra("col_id", 0);
		isEdit = getIntent().getBooleanExtra("isedit", false);
		
		String objStr = getIntent().getStringExtra("jsonObject");
		if (StringUtil.checkStr(objStr)) {
			try {
				jsonObject = new JSONObject(objStr);
				isDel = true;
			} catch (JSONException e) {
				// On bad JSON the stack trace is printed, jsonObject stays null and isDel stays
				// false.
				e.printStackTrace();
			}
		}
		
	}

	private void initView() {
		// These title-bar buttons arrive in onClick as leftImg and rightText.
		setLeftBtnBg(R.drawable.back_normal,this);
		setCentreTextView("清单详情");
		setRightTextView("发表",this);
		
		root = findViewById(R.id.root);
		
		photo_img = (ImageView) findViewById(R.id.photo_img);
		name_edit = (EditText) findViewById(R.id.name_edit);
		brand_edit = (EditText) findViewById(R.id.brand_edit);
		style_edit = (EditText) findViewById(R.id.style_edit);
		buy_address_edit = (EditText) findViewById(R.id.buy_address_edit);
		price_edit = (EditText) findViewById(R.id.price_edit);
		
		// price, unit and amount all share this watcher, so a change to any one of them recomputes
		// the total.
		price_edit.addTextChangedListener(this);
		
		unit_edit = (EditText) findViewById(R.id.unit_edit);
		
		unit_edit.addTextChangedListener(this);

		amount_edit = (EditText) findViewById(R.id.amount_edit);
		amount_edit.addTextChangedListener(this);
		total_price_edit = (TextView) findViewById(R.id.total_price_edit);
		backup_edit = (EditText) findViewById(R.id.backup_edit);
		type_text = (TextView) findViewById(R.id.type_text);
		checkbox1 = (ImageView) findViewById(R.id.checkbox1);
		checkbox2 = (ImageView) findViewById(R.id.checkbox2);
		checkbox3 = (ImageView) findViewById(R.id.checkbox3);
		checkbox1.setOnClickListener(this);
		checkbox2.setOnClickListener(this);
		checkbox3.setOnClickListener(this);
		// Default selection, matching the initial ratings value "2".
		checkbox1.setSelected(true);
		del_buylist_text = (TextView) findViewById(R.id.del_buylist_text);
		
		// Only in edit mode are the photo, type and diary rows clickable; otherwise the edits lose
		// focus so they cannot be typed in. The rating boxes stay clickable in both modes.
		if (isEdit) {
			findViewById(R.id.photo_img_rl).setOnClickListener(this);
			findViewById(R.id.type_rl).setOnClickListener(this);
			findViewById(R.id.diary_unit_rl).setOnClickListener(this);
		}else{
			setEdittextUnEnable(name_edit);
			setEdittextUnEnable(brand_edit);
			setEdittextUnEnable(style_edit);
			setEdittextUnEnable(buy_address_edit);
			setEdittextUnEnable(price_edit);
			setEdittextUnEnable(unit_edit);
			setEdittextUnEnable(amount_edit);
			setEdittextUnEnable(backup_edit);
			total_price_edit.setFocusable(false);
			total_price_edit.setFocusableInTouchMode(false);
		}
		
		// Delete is offered only when an existing entry is being edited.
		if (isDel&&isEdit) {
			del_buylist_text.setVisibility(View.VISIBLE);
			del_buylist_text.setOnClickListener(this);
		}else{
			del_buylist_text.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Turns off both focus modes, which stops keyboard input while the view stays enabled.
	 */
	private void setEdittextUnEnable(EditText edittext){
		edittext.setFocusable(false);
		edittext.setFocusableInTouchMode(false);
	}
	
	private void initCheckBox() {
		for (int i = 0; i < checkBoxIds.length; i++) {
			final CheckBox checkBox = (CheckBox) findViewById(checkBoxIds[i]);
			checkBox.setChecked(false);
			checkBox.setTag(i);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					initCheckBox();
					checkBox.setChecked(isChecked);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Any id not listed below falls to checked(); in practice these are the three rating
		// boxes.
		switch (v.getId()) {
		case R.id.type_rl:
			// 购买类型
			new AsycConfig_buylist_cat("", false, true).execute();
			break;
		case R.id.photo_img_rl:
			// 上传照片
			upload_photo();
			break;
		case R.id.diary_unit_rl://关联日记
			Intent intent = new Intent(mActivity,CollectionDiariesActivity.class);
			intent.putExtra("col_id", col_id);
			// Request code 22 is handled in onActivityResult and sets diary_id.
			mActivity.startActivityForResult(intent, 22);
			break;
		case R.id.del_buylist_text://删除
			//删除当前清单
			new AsyDelBuylist("").execute();
			break;
			
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			commit();//发布
			break;
			
		case R.id.user_head_rl:

			break;
		default:
			checked(v);
			break;
		}
	}
	
	/**
	 * Clears all three boxes, then selects the clicked one and sets its code (checkbox1 "2",
	 * checkbox2 "0", checkbox3 "1"). Any other id clears every box and leaves ratings unchanged.
	 */
	private void checked(View v) {
		checkbox1.setSelected(false);
		checkbox2.setSelected(false);
		checkbox3.setSelected(false);
		switch (v.getId()) {
		case R.id.checkbox1:
			checkbox1.setSelected(true);
			ratings = String.valueOf(2);
			break;
		case R.id.checkbox2:
			checkbox2.setSelected(true);
			ratings = String.valueOf(0);
			break;
		case R.id.checkbox3:
			checkbox3.setSelected(true);
			ratings = String.valueOf(1);
			break;
		}
	}

	/** 选择购买类型,商品类型 */
	private void chooseType(ArrayList<JSONObject> item1obj) {
		// Created lazily and reused; the chosen item comes back through result().
		if (mPopupOneWheel == null) {
			mPopupOneWheel = new PopupOneWheel(mActivity);
		}
		mPopupOneWheel.setParams(item1obj);
		mPopupOneWheel.setResultListener(this);
		mPopupOneWheel.showPopupWindow(root);
	}
	
	/** 上传照片 */
	private void upload_photo() {
		if (mTakePic == null) {
			mTakePic = new TakePicUtil(mActivity);
		}
		headW = DisplayUtil.dipToPixel(mActivity.getResources()
				.getDimension(R.dimen.head_big_size));
		mTakePic.setWH(headW, headW);
		// Single-image mode; the pick returns through onActivityResult with code 1 (gallery) or 2
		// (camera).
		mTakePic.setChooseMore(false);// 单张图片
		mTakePic.ShowPickDialog();
	}

	/** 发表 */
	private void commit() {
		
		// Only the text fields are read here; cat, diary_id, file and ratings were already set by
		// the popup, the activity results, the photo handlers and checked().
		name = name_edit.getText().toString();
		brand = brand_edit.getText().toString();
		amount = amount_edit.getText().toString();
		buy_place = buy_address_edit.getText().toString();
		price = price_edit.getText().toString();
		price_sum = total_price_edit.getText().toString();
		remark = backup_edit.getText().toString();
		style = style_edit.getText().toString();
		unit = unit_edit.getText().toString();
		
		new AsyCommitData("").execute("");
	}

	private class AsyCommitData extends MyAsyncTask {
		protected AsyCommitData(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			String did = "";
			// The detail id is sent only when positive; otherwise an empty string is passed.
			if (detail_id>0) {
				did = String.valueOf(detail_id);
			}
			return mUserJsonService.action_buylist_detail_create(amount,
					String.valueOf(buylist_id), brand, buy_place, cat, diary_id,
					name, price, price_sum, ratings, remark, style, unit,
					file,did);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "result is " + result);
			// A response with a data object counts as success and closes the screen with result
			// code 19. Otherwise a non-empty errstr is toasted, and a null response does nothing.
			JSONObject resultObj = (JSONObject) result;
			if (resultObj != null) {
				JSONObject data = resultObj.optJSONObject("data");
				if (data == null) {
					String errstr = resultObj.optString("errstr");
					if (StringUtil.checkStr(errstr)) {
						ToastUtil.showToast(mActivity, 0, errstr+"", true);
					}
				} else {
					mActivity.setResult(19);
					mActivity.finish();
				}
			}
		}
	}

	private class AsyDelBuylist extends MyAsyncTask {
		protected AsyDelBuylist(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.action_buylist_detail_remove(String.valueOf(detail_id));
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			boolean is_success = (Boolean) result;
			if (is_success) {
				mActivity.setResult(19);
				mActivity.finish();
			}else{
				ToastUtil.showToast(mActivity, 0, "购买清单删除", true);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Gallery pick: the path from TakePicUtil is shown and stored as file.
		case 1:
			// 相册选取照片
			if (mTakePic == null) {
				mTakePic = new TakePicUtil(mActivity);
			}
			String pathFromPic = mTakePic.getBitmapFromPic2(data);
			LogUtil.d(TAG, "从相册获取==pathFromPic is " + pathFromPic);
			showPicImg(pathFromPic);
			break;

		case 2:
			// 拍照添加照片
			if (resultCode != RESULT_OK) {
				break;
			}
			if (mTakePic == null) {
				mTakePic = new TakePicUtil(mActivity);
			}
			String pathFromTakePic = mTakePic.getBitmapPath2(data);
			LogUtil.d(TAG, "从拍照获取==pathFromTakePic is " + pathFromTakePic);
			showPicImg(pathFromTakePic);
			break;
		case 22:
			// 关联日记返回
			if (data != null) {
				// diary_id changes only when the diary screen returned data.
				diary_id = data.getStringExtra("diary_id");
			}
			break;
		default:
			break;
		}
	}

	private void showPicImg(String imgPath) {
		LogUtil.d(TAG, "showPicImg()==imgPath is " + imgPath);
		// file is set even when the path is empty, which drops the earlier photo from the next
		// commit.
		file = imgPath;
		if (StringUtil.checkStr(imgPath)) {
			mImgLoad.setWidthHeight(headW, headW);
			mImgLoad.loadImg(photo_img, imgPath,R.drawable.buylist_default_img);
		}
	}

	@Override
	public void result(JSONObject obj) {
		if (obj != null) {
			// The popup's chosen item supplies both the category code that is sent and the name
			// that is shown.
			cat = obj.optString("value");
			String name = obj.optString("name");
			type_text.setText(name + "");
		}
	}
	
	private class AsycConfig_buylist_cat extends MyAsyncTask {
		boolean	isEdit;
		boolean	isPopu;
		protected AsycConfig_buylist_cat(String title, boolean isEdit, boolean isPopu) {
			super(title);
			this.isEdit = isEdit;
			this.isPopu = isPopu;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Tries the cached navigation first and falls back to an uncached request only when
			// that returns null.
			mCommunityJsonService.setNeedCach(true);
			JSONObject jsonObj = mCommunityJsonService.getAllNavigate();
			if (jsonObj == null) {
				mCommunityJsonService.setNeedCach(false);
				jsonObj = mCommunityJsonService.getAllNavigate();
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject resultObj = (JSONObject) result;
			// A null result shows the poor-network toast; a missing config_buylist_cat or an empty
			// cat_list does nothing.
			if (resultObj == null) {
				ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS,
						true);
			} else {
				JSONObject config_buylist_cat = resultObj.optJSONObject("config_buylist_cat");
				
				if (config_buylist_cat!=null) {
					ArrayList<JSONObject> item1obj = JSONUtil.arrayToList(config_buylist_cat.optJSONArray("cat_list"));
					if (item1obj != null && item1obj.size() > 0) {
						if (isPopu) {
							chooseType(item1obj);
						}
						if (isEdit) {
							getBuytypeName(item1obj);
						}
					}
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads all three edits whatever the changed one was; the total is posted only when price
		// and amount pass isNumber and unit is non-empty, and otherwise the shown total is left as
		// it is.
		String price = price_edit.getText().toString();
		String unit = unit_edit.getText().toString();
		String amount = amount_edit.getText().toString();
		if (StringUtil.isNumber(price) && StringUtil.checkStr(unit) && StringUtil.isNumber(amount)) {
			
			double price_double = Double.parseDouble(price);	
			double amount_double = Double.parseDouble(amount);
			
			// The unit is appended to the product: price 2.5 and amount 4 with unit "kg" give
			// "10.0kg", and that string is what commit later sends as price_sum.
			String total_price = String.valueOf(price_double*amount_double)+unit;
			Message msg = new Message();
			msg.what = 111;
			msg.obj =  total_price;
			// Code 111 is the only message handleMessage acts on; it writes the total into
			// total_price_edit.
			mHandler.sendMessage(msg);
			
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 111:
			String total_price = (String) msg.obj;
			
			if (StringUtil.checkStr(total_price)) {
				total_price_edit.setText(total_price);
			}
			
			break;

		default:
			break;
		}
		
		// Returning false lets the Handler's own handleMessage also run after this callback.
		return false;
	}
}
