/*
 * Shows and edits a user's renovation requirement, pre-filled from a JSON string passed in the
 * launching intent, and submits it to the server. onInit parses the extras, binds and fills the
 * views, builds the photo strip, then loads the province and city config in the background. Each
 * row opens a picker popup or a child activity. Their callbacks (result, four_result, dateResult,
 * onActivityResult) write both the label and a matching string field. When the finish button is
 * pressed, commitData reads those fields plus the size and budget views. Photos taken or picked
 * are uploaded at once, apart from the requirement commit, and a successful commit either forwards
 * to the appointment flow for author_id or just closes the screen.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.UploadFileService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.DateDialog;
import com.fenrato.fenrato.ui.view.PopupFourWheel;
import com.fenrato.fenrato.ui.view.PopupTwoWheel;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.NetworkUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.TakePicUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的装修需求
 *
 */
public class MyDecratedDemandActivity extends BaseActivity implements  View.OnClickListener,DateDialog.DateListener,PopupTwoWheel.ResultListener,PopupFourWheel.FourResultListener  {
	private final static String TAG = "MyDecratedDemandActivity";
	private UserJsonService mUserJsonService;
	private CommunityJsonService mCommunityJsonService;
	private FindmeToDesignService mFindmeToDesignService;//进入预约界面Service
	private TextView pic_num_text,city_text,area_text;
	private EditText size_text;
	private TextView huxing_text,yusuan_text,yuji_time_text,decorated_style_text;
	private TextView backup_text;
	private JSONObject jsonObject;
	private String json;//从上个页面传递过来的需求json
	private JSONArray picsJSONArray;//图片信息数组，pic为图片url地址
	private LinearLayout img_group;
	/**
	 * Side length in pixels of each photo tile. addImg computes it and addPicture reuses it as the
	 * crop size, so addPicture depends on addImg having run first.
	 */
	private int showW;
	private TakePicUtil mTakePic;
	private int author_id;//设计师id
	/**
	 * Set from the intent extra, then forced to false in onInit when the global banner flag is
	 * set. AsyCommit reads it to choose between forwarding to the appointment page and a plain
	 * finish.
	 */
	private boolean isFromAppointment = false;//是否从预约页面过来
	
	/**
	 * Values sent by AsyCommit. They start empty, are seeded from the incoming JSON in initView
	 * and are overwritten by the picker and result callbacks; the layout fields hold numbers as
	 * strings.
	 */
	private String city_id = "";
	private String community = "";
	private String area = "";
	private String layout_type = "";
	private String layout_room = "";
	private String layout_hall = "";
	private String layout_bath = "";
	private String budget = "";
	
	/**
	 * start_year and start_month are kept as separate strings, and user_styles is a
	 * comma-separated id list.
	 */
	private String start_year = "";
	private String start_month = "";
	private String remark = "";
	private String user_styles = "";
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.my_decrated_demand);
		mUserJsonService = new UserJsonService(mActivity);
		mCommunityJsonService = new CommunityJsonService(mActivity);
		// Order matters: initParams fills jsonObject and picsJSONArray, which initView and addImg
		// read, and addImg needs img_group, which initView binds.
		initParams();
		initView();
		addImg(picsJSONArray);
		initData();
		// A banner launch overrides any appointment extra, and the global flag is cleared so it
		// affects only this one entry.
		if(GlobalFlag.isToDemandFromBanner == true){//从banner跳转过来
			isFromAppointment = false;
			GlobalFlag.isToDemandFromBanner = false;
		}
	}

	/**
	 * Province names in server order, and each name mapped to its city list. Both stay null until
	 * AsyLoadData finishes.
	 */
	private String[] mCityItem1;
	private Map<String, JSONArray> mCityItem2;

	private void initData() {
		new AsyLoadData("").execute();
	}

	// 获取传递过来的参数
	private void initParams() {
		// With no extras every field keeps its empty default and the form starts blank. A JSON
		// string that fails to parse is only logged, which leaves jsonObject null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			json = bundle.getString("decrated_demand_info");
			author_id = bundle.getInt("author_id");
			isFromAppointment = bundle.getBoolean("from_designer_appointment");
			LogUtil.d(TAG, "initParams()==json is " + json);
			if (StringUtil.checkStr(json)) {
				try {
					jsonObject = new JSONObject(json);
					picsJSONArray = jsonObject.optJSONArray("pics");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("我的装修需求");
		setRightTextView("完成", this);
		pic_num_text = (TextView)findViewById(R.id.pic_num_text);
		if(picsJSONArray != null ){
			pic_num_text.setText("户型图或现场照（"+picsJSONArray.length()+"）");
		}
		city_text = (TextView)findViewById(R.id.city_text);
		area_text = (TextView)findViewById(R.id.area_text);
		size_text = (EditText)findViewById(R.id.size_text);
		huxing_text= (TextView)findViewById(R.id.huxing_text);
		yusuan_text = (TextView)findViewById(R.id.yusuan_text);
		yuji_time_text= (TextView)findViewById(R.id.yuji_time_text);
		decorated_style_text = (TextView)findViewById(R.id.decorated_style_text);
		backup_text = (TextView)findViewById(R.id.backup_text);
		//所在地
		findViewById(R.id.city_rl).setOnClickListener(this);
		//小区
		findViewById(R.id.area_rl).setOnClickListener(this);
		//户型
		findViewById(R.id.huxing_rl).setOnClickListener(this);
		//面积
		findViewById(R.id.size_rl).setOnClickListener(this);
		//预算
		findViewById(R.id.yusuan_rl).setOnClickListener(this);
		//预计时间
		findViewById(R.id.yuji_time_rl).setOnClickListener(this);
		//装修风格
		findViewById(R.id.decorated_style_rl).setOnClickListener(this);
		//备注
		findViewById(R.id.backup_rl).setOnClickListener(this);
		//相册
		img_group = (LinearLayout)findViewById(R.id.img_group);
		///////初始化数据
		LogUtil.d(TAG, "jsonObject is " + jsonObject);
		if(jsonObject != null ){
			String location = jsonObject.optString("location");//所在地
			String province_id = jsonObject.optString("province_id");
			city_id = jsonObject.optString("city_id");
			area = jsonObject.optString("area");//面积 平米
			community = jsonObject.optString("community");//小区
			int layout_type_int = jsonObject.optInt("layout_type");//1:单层住宅;2:复式住宅;3:别墅;4:商业;
			layout_type = layout_type_int + "";
			JSONObject layout_detail = jsonObject.optJSONObject("layout_detail");//户型详情 room:房,hall:厅,bath:卫
			int room = 0;
			int hall = 0;
			int bath = 0;
			// layout_room, layout_hall and layout_bath are set only in this branch, so without
			// detail they stay empty strings for the commit even though the label shows zeros.
			if(layout_detail != null){
				room = layout_detail.optInt("room");//
				hall = layout_detail.optInt("hall");//
				bath = layout_detail.optInt("bath");//
				setHuxing_text(layout_type_int,room,hall,bath);
				layout_room = room + "";
				layout_hall = hall + "";
				layout_bath = bath + "";
			}else{//layout_detail为null，室厅卫按0显示
				setHuxing_text(layout_type_int,room,hall,bath);
			}
			budget = jsonObject.optString("budget");//装修预算
			String start_month = jsonObject.optString("start_month");//开始时间（示例:201606）
			// Requires more than four characters so both parts exist: 201606 gives start_year 2016
			// and start_month 06, shown as 2016年06月. A shorter value is ignored and both fields
			// stay empty.
			if(StringUtil.checkStr(start_month) && start_month.length() > 4){
				this.start_year = start_month.substring(0,4);
				this.start_month = start_month.substring(4,start_month.length());
				yuji_time_text.setText(start_year + "年" + this.start_month + "月");
			}
			remark = jsonObject.optString("remark");//备注
			JSONArray style_name_set = jsonObject.optJSONArray("style_name_set");//风格名数组
			JSONArray style_id_set = jsonObject.optJSONArray("style_id_set");//风格id
			LogUtil.d(TAG, ",style_name_set is " + style_name_set + "，style_id_set is " + style_id_set+ ",budget is " + budget+ ",start_month is " + this.start_month);
			// Appends a comma after every id, so ids 3 and 7 become 3,7, with a trailing comma; a
			// missing array leaves user_styles empty.
			if(style_id_set != null){//风格id
				StringBuilder sb = new StringBuilder();
				for(int i = 0;i<style_id_set.length();i++){
					sb.append(style_id_set.optString(i)+",");
				}
				user_styles = sb.toString();
			}
			String pic_count = jsonObject.optString("pic_count");//照片数量
			JSONArray pics = jsonObject.optJSONArray("pics");//照片信息数组
			//刷新界面
			if(StringUtil.checkStr(location)){
				city_text.setText(location);
			}
			
			if(StringUtil.checkStr(community)){
				area_text.setText(community);
			}
			if(StringUtil.checkStr(area)){
				// The size field takes whole numbers only, as parsed here. Zero or negative areas,
				// or text that is not a whole number, leave the size field empty.
				try{
					int area_int = Integer.parseInt(area);
					if(area_int > 0){
						size_text.setText(area);
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
			
			if(StringUtil.checkStr(budget)){
				yusuan_text.setText(budget);
			}
			
			if(style_name_set != null){
				decorated_style_text.setText(JSONUtil.arryToStringWithSplit(style_name_set)+"");
			}
			
			if(StringUtil.checkStr(remark)){
				backup_text.setText(remark);
			}
		}
	}
	/**
	 * @param layout_type_int  1:单层住宅;2:复式住宅;3:别墅;4:商业;
	 * @param room
	 * @param hall
	 * @param bath
	 */
	private void setHuxing_text(int layout_type_int, int room, int hall, int bath) {
		String info = null;
		// Only types 1 and 2 include counts: type 1 with 3, 2, 1 shows 单层住宅3室2厅1卫. Types 3 and 4
		// show just a name. Any other value, including the 0 that optInt returns for a missing
		// key, leaves the label unchanged.
		switch (layout_type_int) {
		case 1:
			info = "单层住宅"+room+"室"+hall+"厅"+bath+"卫";
			break;
		case 2:
			info = "复式住宅"+room+"室"+hall+"厅"+bath+"卫";;
			break;
		case 3:
			info = "别墅";
			break;
		case 4:
			info = "商业";
			break;
		default:
			break;
		}
		if(StringUtil.checkStr(info)){
			huxing_text.setText(info);
		}
	}
	//显示图片，第一个位置为添加照片按钮
	private void addImg(JSONArray picsJSONArray) {
		LogUtil.d(TAG,"addImg()==picsJSONArray is " + picsJSONArray);
		int addItemCount = 0;
		// The strip holds at most four tiles, and the first is always the add button. No photos
		// gives 1 tile, two photos give 3, and five photos give 4, so only the first three photos
		// appear.
		if(picsJSONArray != null && picsJSONArray.length() > 0){//显示四个
			if(picsJSONArray.length() > 3){
				addItemCount = 4;
			}else{
				addItemCount = picsJSONArray.length()+1;//+1显示添加图片
			}
		}else{//不显示图片
			addItemCount = 1;//默认显示有加好，为1
		}
		int screenW = ScreenUtil.getWidth(mActivity);
		// Subtracts ten 5-dip gaps from the screen width and divides by four. If 5 dip converts to
		// 15 pixels on a 1080-pixel screen, each tile is (1080 - 150) / 4 = 232 pixels square.
		showW = (screenW-DisplayUtil.dipToPixel(5)*10);
		showW = showW/4;
		RelativeLayout.LayoutParams img_lp = new RelativeLayout.LayoutParams(showW,showW);
		img_lp.rightMargin = DisplayUtil.dipToPixel(5);
		// Clears earlier tiles, so a repeat call rebuilds the strip rather than appending to it.
		img_group.removeAllViews();
		for(int i = 0; i < addItemCount; i++){
			View view = mInflater.inflate(R.layout.browser_img_item, null);//加载galleryview item view
			View root = view.findViewById(R.id.root);
			//设置图片背景为白色
			root.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
			RecyclingImageView xiangce_img = (RecyclingImageView)view.findViewById(R.id.xiangce_img);
			//设置图片大小
			xiangce_img.setLayoutParams(img_lp);
			if(i == 0){//添加照片
				xiangce_img.setBackgroundResource(R.drawable.take_photo);
				//设置点击事件，添加照片
				xiangce_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						addPicture();
					}
				});
			}else{
				// Tile i shows photo i - 1 because tile 0 is the add button. An entry that is not
				// an object leaves a blank tile with no click handler.
				JSONObject obj = picsJSONArray.optJSONObject(i - 1);
				if(obj != null){
					String pic = obj.optString("pic");//图片地址
					mImgLoad.loadImg(xiangce_img,pic,R.drawable.default_fangkuai_pic);
					//图片浏览,进入图片浏览页面
					xiangce_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle bundle = new Bundle();
							// The viewer receives the whole photo array, not just the tapped
							// photo.
							bundle.putString("jsonArrayImgStr",picsJSONArray.toString());
							IntentUtil.activityForward(mActivity,PhotoDetailActivity.class,bundle,false);
						}
					});
				}
			}
			img_group.addView(view);
		}
	}
	//添加照片
	protected void addPicture() {
		//初始化图片选择
		if (mTakePic==null) {
			mTakePic = new TakePicUtil(mActivity);
		}
		mTakePic.setWH(showW, showW);//设置宽度和高度
		mTakePic.setBroadCast(false);//不需要发送广播，获取到照片，直接上传照片
		mTakePic.ShowPickDialog();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg://返回键
			finish();
			break;
		case R.id.rightText://完成
			commitData();
			break;
        case R.id.city_rl://所在城市
			// The city popup opens only after AsyLoadData has filled both structures. A tap before
			// that, or after a failed load, does nothing.
			if(mCityItem1 != null && mCityItem2 != null ){
				PopupTwoWheel popupTwoWheel = new PopupTwoWheel(mActivity);
				popupTwoWheel.setResultListener(this);
				popupTwoWheel.setType(1);//城市选择
				popupTwoWheel.setParams(mCityItem1, mCityItem2);
				popupTwoWheel.showPopupWindow(findViewById(R.id.root));
			}
			break;
        case R.id.area_rl://跳转到字段修改界面//小区
        	Intent intent = new Intent(mActivity,FieldModifyActivity.class);
        	intent.putExtra("fieldname","小区");
        	intent.putExtra("field_type",1);
        	intent.putExtra("edittext_value",area_text.getText().toString());
			// onActivityResult picks the text field by result code and field_type, not by request
			// code, which is why the remark and style screens can share request code 10.
			mActivity.startActivityForResult(intent, 7);
			break;
        case R.id.huxing_rl://户型
        	new AsyHuxin("").execute();
			break;
        case R.id.yuji_time_rl://预计时间
    		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    		// Offers only the current year and the next one, each with months 1 to 12.
    		String[] dateYear = {currentYear + "",(currentYear + 1) + ""};//年
    		String[] dateMonth = {"1","2","3","4","5","6","7","8","9","10","11","12"};//月
    		Map<String, JSONArray> dateMap = new HashMap<String, JSONArray>();
    		dateMap.put(dateYear[0], JSONUtil.stringArrayToJsonarry(dateMonth));
    		dateMap.put(dateYear[1], JSONUtil.stringArrayToJsonarry(dateMonth));
    		PopupTwoWheel popupTwoWheelDate = new PopupTwoWheel(mActivity);
    		popupTwoWheelDate.setResultListener(this);
    		popupTwoWheelDate.setParams(dateYear,dateMap);
    		popupTwoWheelDate.setType(2);//日期选择
    		popupTwoWheelDate.showPopupWindow(findViewById(R.id.root));
			break;
        case R.id.decorated_style_rl://装修风格
        	Intent intent4 = new Intent(mActivity,ChooseDecratedStyleActivity.class);
        	intent4.putExtra("fieldvalue",decorated_style_text.getText().toString());
			mActivity.startActivityForResult(intent4, 10);
			break;
        case R.id.backup_rl://备注
        	Intent intent5 = new Intent(mActivity,FieldModifyActivity.class);
        	intent5.putExtra("fieldname","备注");
        	intent5.putExtra("field_type",4);
        	intent5.putExtra("edittext_value",backup_text.getText().toString());
			mActivity.startActivityForResult(intent5, 10);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改信息
	 */
	private void commitData(){
		//area
		area = size_text.getText().toString();
		// Size and budget are the only values read from the views here; the callbacks have already
		// stored everything else in fields.
		if(!StringUtil.checkStr(area)){
			area = "";
		}
		//budget
		budget = yusuan_text.getText().toString();
		if(!StringUtil.checkStr(budget)){
			budget = "";
		}
		new AsyCommit("").execute();
	}
	private class AsyCommit extends MyAsyncTask{
		protected AsyCommit(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			LogUtil.d(TAG, "AsyCommit==layout_type is " + layout_type + ",layout_room is " + layout_room + ",layout_hall is " + layout_hall + ",layout_bath is " + layout_bath
					+",city_id is " + city_id + ",community is " + community  + ",area is " + area + ",budget is " + budget + ",start_year is " + start_year + ",start_month is"
					+ start_month + ",remark is " + remark + ",user_styles is "  + user_styles);
			// Runs off the main thread; onPostExecute handles the returned JSON object, or null.
			return mUserJsonService.commitData(city_id,community,area,layout_type,layout_room, layout_hall, layout_bath,
					budget,start_year,start_month,remark,user_styles);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject dataResult = (JSONObject)result;
			// Three outcomes: null means no usable response, a body without data shows its errstr
			// if it has one, and a data object counts as success.
			if (dataResult == null) {//数据为null
				ToastUtil.showToast(mActivity, R.string.POOR_NETWORK_STATUS,true);
			}else{
				JSONObject data = dataResult.optJSONObject("data");
				if(data == null){//error
		    		String errstr = dataResult.optString("errstr");
		    		if(StringUtil.checkStr(errstr)){
		    			ToastUtil.showToast(mActivity,0,errstr,true);
		    		}
				}else{//操作成功
					// These global flags tell other screens to reload on their next display.
					GlobalFlag.need_refresh_person_centre = true;//刷新个人中心
					GlobalFlag.need_refresh_my = true;//刷新设计师列表
					// The appointment path opens the next page for author_id and closes without
					// the success toast.
					if(isFromAppointment){//从预约页面过来
						forwardPage();
						mActivity.finish();
					}else{
						ToastUtil.showToast(mActivity, 0, "提交成功~", true);
						mActivity.finish();
					}
				}
			}
		}
	}
	/**
	 * 从预约页面过来，跳入到预约页面
	 */
	private void forwardPage() {
		mFindmeToDesignService = new FindmeToDesignService(mActivity);
		mFindmeToDesignService.forwardYuyuePage(isFromAppointment,author_id);
	}
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent intent) {
		super.onActivityResult(requestcode, resultcode, intent);
		LogUtil.d(TAG, "onActivityResult()==" + "requestcode is "+requestcode+",resultcode is " + resultcode + ",intent is " + intent);
		// Result code 8 comes from the field editor and 9 from the style chooser. These checks run
		// before the request-code switch, and the same callback also handles photo results.
		if(resultcode == 8){//8 接受字段修改返回的intent
			int field_type = intent.getIntExtra("field_type", -1);
			String fieldvalue = intent.getStringExtra("fieldvalue");
			switch (field_type) {//判断哪个字段修改
			case 1://小区
				if(StringUtil.checkStr(fieldvalue)){
					area_text.setText(fieldvalue);
				}else{
					area_text.setText("");
				}
				// community is read back from the label, so an empty edit clears it to an empty
				// string.
				community = area_text.getText().toString();
				break;
			case 3://area
				if(StringUtil.checkStr(fieldvalue)){
				}
				break;
			case 4://备注
				if(StringUtil.checkStr(fieldvalue)){
					backup_text.setText(fieldvalue);
				}else{
					backup_text.setText("");
				}
				remark = backup_text.getText().toString();
				break;
			default:
				break;
			}
		}else if(resultcode == 9){//9 接受装修风格返回的intent
			String fieldvalue = intent.getStringExtra("fieldvalue");
			String fieldvalue_id = intent.getStringExtra("fieldvalue_id");
			if(StringUtil.checkStr(fieldvalue)){
				decorated_style_text.setText(fieldvalue);
			}else{
				decorated_style_text.setText("");
			}
			// user_styles takes the ids exactly as the chooser returns them, replacing the list
			// built in initView.
			user_styles = fieldvalue_id;
		}
		// Request codes 1 and 2 come from the TakePicUtil dialog. addPicture creates mTakePic
		// before either request can start.
		switch (requestcode) {
		case 1://从相册获取
			String pathFromPic = mTakePic.getBitmapFromPic2(intent);
			LogUtil.d(TAG, "从相册获取==pathFromPic is " + pathFromPic);
			showPicImg(pathFromPic);
			break;
		case 2://拍照获取
			// A cancelled capture stops here without reading the intent.
			if(resultcode!=RESULT_OK){
				break;
			}
			String pathFromTakePic = mTakePic.getBitmapPath2(intent);
			LogUtil.d(TAG, "从拍照获取==pathFromTakePic is " + pathFromTakePic);
			showPicImg(pathFromTakePic);
			break;
		default:
			break;
		}
	}
	//显示图片
	private void showPicImg(String imgPath) {
		LogUtil.d(TAG, "showPicImg()==imgPath is " +imgPath);
		if(StringUtil.checkStr(imgPath)){
			uploadPic(imgPath);
		}
		
	}
	//上传图片
	private void uploadPic(String imgPath) {
		if(StringUtil.checkStr(imgPath)){
			File file = new File(imgPath);
			// A missing file is skipped silently. With no network connection a toast is shown and
			// nothing is uploaded.
			if(file.exists()){//文件已存在，进行上传图片
				if (!NetworkUtil.isConnected(mActivity)) {//网络连接不可用
					ToastUtil.showToast(mActivity, R.string.network_exception,
							true);
				}else{//网络连接可用的情况下
					new AsyImgUpload(null).execute(imgPath);
				}
			}
		}
	}
	/**
	 * 上传图片
	 */
	private class AsyImgUpload extends MyAsyncTask{
		protected AsyImgUpload(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			// The image path arrives as the first execute argument.
			String imgpath = (String)arg0[0];
			UploadFileService uploadFileService = new UploadFileService(mActivity);
			return uploadFileService.settings_user_demand_pic_upload1(imgpath);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject jsonObject = (JSONObject)result;
			LogUtil.d(TAG, "上传头像==jsonObject is " + jsonObject);
			if(jsonObject == null){
				ToastUtil.showToast(mActivity,0,"上传失败",true);
			}else{
				JSONObject dataObj = jsonObject.optJSONObject("data");
				if(dataObj == null){
					String errstr = jsonObject.optString("errstr");
					if(StringUtil.checkStr(errstr)){
						ToastUtil.showToast(mActivity,0,errstr+"",true);
					}
				}else{
					// Success needs a non-empty pic inside data.settings_user_demand_pic_upload,
					// and the toast is the only visible result.
					String pic = dataObj.optJSONObject("settings_user_demand_pic_upload").optString("pic");
					if(StringUtil.checkStr(pic)){
						ToastUtil.showToast(mActivity,0,"上传成功",true);
					}else{
						ToastUtil.showToast(mActivity,0,"上传失败",true);
					}
				}
			}
		}
	}
	
	@Override
	public void dateResult(Bundle date) {
		// Shows the day in the label but stores only year and month, as plain numbers without zero
		// padding, so a month of 5 is stored as 5.
		if(date != null ){
			int year = date.getInt("year");
			int monthOfYear = date.getInt("monthOfYear");
			int dayOfMonth = date.getInt("dayOfMonth");
			yuji_time_text.setText(year+"年"+monthOfYear+"月"+dayOfMonth+"日");
			start_year = year+"";
			start_month = monthOfYear+"";
		}
	}
	@Override
	public void result(String data1, String data2,String data2_id, int type) {
		// Ignored unless both wheel values are non-empty. Type 1 stores only the city id, not the
		// province, and type 2 stores the picked year and month strings.
		if(StringUtil.checkStr(data1) && StringUtil.checkStr(data2)){
			if(type == 1){//2选1结果回调，所在地设置
				city_text.setText(data1 + " " + data2);
				city_id = data2_id;
			}else if(type == 2){//预计时间设置
				yuji_time_text.setText(data1 + "年" + data2 + "月");
				start_year = data1;
				start_month = data2;
			}
		}
	}
	/**
	 *  户型配置信息
	 * @param layout_list
	 */
	private void chooseLayoutType(ArrayList<JSONObject> layout_list) {
		// The four-wheel popup is created once and reused, with its data replaced on each open.
		if(mPopupFourWheel == null){
			mPopupFourWheel = new PopupFourWheel(mActivity);
		}
		mPopupFourWheel.setResultListener(this);
		mPopupFourWheel.setParams(layout_list);
		mPopupFourWheel.showPopupWindow(findViewById(R.id.root));
	}

	private PopupFourWheel mPopupFourWheel;

	/**
	 * 获取城市配置信息
	 */
	private class AsyLoadData extends MyAsyncTask {
		protected AsyLoadData(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// 获取城市列表
			return mCommunityJsonService.getConfig_city_list();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves both structures null, so the city row stays inert. If two
			// provinces had the same name, the array would keep both entries but the map would
			// keep only the last city list.
			if (result != null) {
				ArrayList<JSONObject> config_city_list = (ArrayList<JSONObject>) result;
				mCityItem1 = new String[config_city_list.size()];
				mCityItem2 = new HashMap<String, JSONArray>();
				for(int i=0;i<config_city_list.size();i++){
					JSONObject item1 = config_city_list.get(i);
					String name = item1.optString("name");
					String value = item1.optString("value");
					JSONArray city_list = item1.optJSONArray("city_list");
					mCityItem1[i] = name;
					mCityItem2.put(name, city_list);
				}
			}
		}
	}

	/**
	 * 获取户型信息
	 */
	private class AsyHuxin extends MyAsyncTask {
		protected AsyHuxin(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			// 设置使用缓存
			mCommunityJsonService.setNeedCach(true);
			// Tries the cached layout config first and falls back to the server when the cache is
			// missing or empty.
			ArrayList<JSONObject> list = mCommunityJsonService.getConfig_huxing();
			if (list == null || list.size() <=0) {// 缓存异常或未缓存,获取服务器数据
				mCommunityJsonService.setNeedCach(false);
				list = mCommunityJsonService.getConfig_huxing();
			}
			return list;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ArrayList<JSONObject> listResult = (ArrayList<JSONObject>) result;
			// A null or empty list shows the network error toast instead of a popup.
			if (listResult != null && listResult.size() > 0) {
				chooseLayoutType(listResult);
			} else {
				ToastUtil.showToast(mActivity,R.string.network_exception, true);
			}
		}
	}

	@Override
	public void four_result(JSONObject obj1, JSONObject obj2,JSONObject obj3, JSONObject obj4) {
		// Each wheel that returns null contributes an empty name and value 0. The label joins the
		// four names, and the values become layout_type, room, hall and bath in that order, so
		// type 1 with 3, 2, 1 is committed as 1, 3, 2, 1.
		String name1 = "";
		String name2 = "";
		String name3 = "";
		String name4 = "";
		int value1 = 0;
		int value2 = 0;
		int value3 = 0;
		int value4 = 0;
		if (obj1 != null) {
			name1 = obj1.optString("name");
			value1 = obj1.optInt("value");
		} else {
			name1 = "";
			value1 = 0;
		}
		if (obj2 != null) {
			name2 = obj2.optString("name");
			value2 = obj2.optInt("value");
		} else {
			name2 = "";
			value2 = 0;
		}

		if (obj3 != null) {
			name3 = obj3.optString("name");
			value3 = obj3.optInt("value");
		} else {
			name3 = "";
			value3 = 0;
		}

		if (obj4 != null) {
			name4 = obj4.optString("name");
			value4 = obj4.optInt("value");
		} else {
			name4 = "";
			value4 = 0;
		}
		huxing_text.setText(name1+name2+name3+name4);
		layout_type = value1 + "";
		layout_room = value2 + "";
		layout_hall = value3 + "";
		layout_bath = value4 + "";
	}
}
