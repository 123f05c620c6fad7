/*
 * Builds the "my" profile tab and fills it from two background requests. initView binds the views
 * and starts the first load, and a pull-down gesture at the top of the scroll view starts another
 * one. When a load finishes, the result drives the whole screen: the header, the collection list
 * or the home card, and the labels and targets of the menu rows. The user_type field decides
 * between designer and homeowner layouts. The click handler then reads user_type,
 * settings_user_infoObj and forwardUrl, all left by the last finished load.
 */
package com.fenrato.fenrato.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.constants.InterfaceParams;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.activity.AlbumColDetailActivity;
import com.fenrato.fenrato.ui.activity.ApplyDesignerActivity;
import com.fenrato.fenrato.ui.activity.DesignerYuyueSettingActivity;
import com.fenrato.fenrato.ui.activity.LoginActivity;
import com.fenrato.fenrato.ui.activity.MyCommentActivity;
import com.fenrato.fenrato.ui.activity.MyConcernedActivity;
import com.fenrato.fenrato.ui.activity.MyDecratedDemandActivity;
import com.fenrato.fenrato.ui.activity.MyDecratedFormActivity;
import com.fenrato.fenrato.ui.activity.MyMessagesActivity;
import com.fenrato.fenrato.ui.activity.MyPrivateLetterActivity;
import com.fenrato.fenrato.ui.activity.PersonInfoSettingActivity;
import com.fenrato.fenrato.ui.activity.SettingActivity;
import com.fenrato.fenrato.ui.activity.UserHomeActivity;
import com.fenrato.fenrato.ui.activity.VerifyPhoneNumActivity;
import com.fenrato.fenrato.ui.activity.WebviewActivity;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.UserSessionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的
 */
public class MyFg extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "MyFg";

	private int screenW;

	private View body_ll;
	private TextView not_verify_text;
	private TextView verify_text;

	private ScrollView scrowview;

	private TextView mark_text;

	private View top_rl;
	private TextView nick_name_text;
	private TextView location_text;

	private View yuyue_setting_rl;

	private TextView my_comment_text;

	private ImageView my_comment_img;

	private TextView my_designer_text;

	private ImageView my_designer_img;

	private TextView my_decorated_xuqiu_text;

	private ImageView my_decorated_xuqiu_img;

	private View apply_designer_ll;

	private LinearLayout designer_worker_group;

	private TextView my_decrated_text;

	private View verify_rl;

	private TextView my_private_remind_text;

	private TextView my_message_remind_text;


	private View houseowner_showhome;


	private ImageView create_album_img;


	private UserJsonService mUserJsonService;

	/**
	 * 设计师和业主首页的集合对象
	 */
	private JSONObject user_home_showhome;

	/**
	 * 设计师作品展示信息对象
	 */
	private JSONObject user_home_info;

	/**
	 * 设计师的作品集合
	 */
	private JSONObject user_home_work_list;

	/**
	 * 业主的展示家对象
	 */
	private JSONObject showhome;

	/**
	 * 作品的总数
	 */
	private int user_home_work_list_total;

	private JSONObject user_info;
	
	/**
	 * Holds -1 until a load returns a user_info object. Every check compares it with 1 (designer),
	 * so -1 and any other value get the homeowner branch.
	 */
	private int user_type = -1;


	private CircularImage user_photo_img;

	/**
	 * Guards against overlapping pull-to-refresh loads. The touch listener sets it to 1 just
	 * before starting a load, and onPostExecute puts it back to 0 whether or not the load returned
	 * data.
	 */
	private int startReq = 0;
	private String nick;
	private String face;
	private String location;
	private int gender;

	private DesignerJsonService mDesignerJsonService;
	private int verified_work_count;
	private int unverified_work_count;
	/**
	 * 左右边距，11dp
	 */
	private int dash;

	/**
	 * Same value as screenW, since both are read from ScreenUtil.getWidth. showHouseOwnerDemand
	 * and showDesignerWorkerList use this copy, and the create-album sizing uses screenW.
	 */
	private int screeWidth;

	/**
	 * Written on the background thread by doInBackground and read by click handlers on the UI
	 * thread. While it is null, the settings-based rows (modify info, designer settings,
	 * appointment settings, apply designer) do nothing when tapped.
	 */
	private JSONObject settings_user_infoObj;
	/**
	 * Stays null until updateViewByUsertype runs after a successful load. Until then the web-view
	 * rows forward a null URL.
	 */
	private String forwardUrl = null;

	@Override
	protected void initView() {
		// The services are created before initData because AsyLoadData.doInBackground uses both.
		// initV must run before initData because the AsyLoadData constructor hides body_ll.
		mDesignerJsonService = new DesignerJsonService(mActivity);
		mUserJsonService = new UserJsonService(mActivity);
		screeWidth = ScreenUtil.getWidth(mActivity);
		initV();
		initData();
	}

	/**
	 * Supplies the layout resource for BaseFragment to inflate.
	 */
	protected int setContentView() {
		return R.layout.my;
	}

	private void initV() {
		screenW = ScreenUtil.getWidth(mActivity);
		dash = DisplayUtil.dipToPixel(11);
		body_ll = this.findViewById(R.id.body_ll);
		not_verify_text = (TextView) this.findViewById(R.id.not_verify_text);
		verify_text = (TextView) this.findViewById(R.id.verify_text);
		scrowview = (ScrollView) this.findViewById(R.id.scrowview);
		setOnTouchListener();

		designer_worker_group = (LinearLayout) this
				.findViewById(R.id.designer_worker_group);

		my_decorated_xuqiu_img = (ImageView) this
				.findViewById(R.id.my_decorated_xuqiu_img);

		my_decorated_xuqiu_text = (TextView) this
				.findViewById(R.id.my_decorated_xuqiu_text);

		my_designer_img = (ImageView) this.findViewById(R.id.my_designer_img);
		my_designer_text = (TextView) this.findViewById(R.id.my_designer_text);
		my_comment_img = (ImageView) this.findViewById(R.id.my_comment_img);
		my_comment_text = (TextView) this.findViewById(R.id.my_comment_text);
		my_decrated_text = (TextView) this.findViewById(R.id.my_decrated_text);

		verify_rl = this.findViewById(R.id.verify_rl);

		yuyue_setting_rl = this.findViewById(R.id.yuyue_setting_rl);
		yuyue_setting_rl.setOnClickListener(this);

		mark_text = (TextView) this.findViewById(R.id.mark_text);

		top_rl = this.findViewById(R.id.top_rl);
		nick_name_text = (TextView) this.findViewById(R.id.nick_name_text);
		location_text = (TextView) this.findViewById(R.id.location_text);
		top_rl.setOnClickListener(this);
		findViewById(R.id.my_info_rl).setOnClickListener(this);
		findViewById(R.id.my_private_rl).setOnClickListener(this);
		findViewById(R.id.concerned_rl).setOnClickListener(this);
		create_album_img = (ImageView) this.findViewById(R.id.create_album_img);
		houseowner_showhome = this.findViewById(R.id.houseowner_showhome);
		houseowner_showhome.setOnClickListener(this);
		user_photo_img = (CircularImage) this
				.findViewById(R.id.user_photo_img);
		my_private_remind_text = (TextView) this.findViewById(R.id.my_private_remind_text);
		my_message_remind_text = (TextView) this.findViewById(R.id.my_message_remind_text);
		
		create_album_img.setOnClickListener(this);
		findViewById(R.id.my_decorated_xuqiu_rl).setOnClickListener(this);
		findViewById(R.id.my_designer_rl).setOnClickListener(this);
		findViewById(R.id.my_comment_rl).setOnClickListener(this);
		findViewById(R.id.modify_info_rl).setOnClickListener(this);
		findViewById(R.id.my_setting_rl).setOnClickListener(this);

		apply_designer_ll = findViewById(R.id.apply_designer_ll);
		apply_designer_ll.setOnClickListener(this);
		// Shown by default. bindViewshowhome and updateViewByUsertype hide it once a load marks
		// the user as a designer.
		apply_designer_ll.setVisibility(View.VISIBLE);

	}

	private void setOnTouchListener() {
		scrowview.setOnTouchListener(new View.OnTouchListener() {
			// 按下时的位置，需在按下和抬起两次事件之间保留
			private float dowY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float upY = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dowY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					upY = event.getY();
					break;
				}

				int scrollY = v.getScrollY();

				// The sign of dowY - upY gives the gesture direction. Down at 200 and up at 260
				// gives -60, which is below -10, so it counts as a pull-down. A move of 10 px or
				// less either way does nothing.
				if ((dowY - upY) > 10) {// 上滑
				} else {// 下滑
					if ((dowY - upY) < -10) {
						LogUtil.d("setOnTouchListener", "scrollY is " + scrollY + ",dowY is " + dowY + ",upY is " + upY );
						// A reload starts only if none is already running and the view is scrolled
						// to within 10 px of the top.
						if (1 != startReq) {
							// 下拉刷新
							if (scrollY <= 10) {
								startReq = 1;
								initData();
							}
						}
					}
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
	}

	private void initData() {
		// Each call starts a new task. Only the pull-down path checks startReq first; initView and
		// onResume call this unconditionally.
		new AsyLoadData(mActivity, "").execute();
	}

	@Override
	public void onClick(View v) {
		// Any tap on any registered view goes to login instead when no user token is stored. This
		// check comes before the switch, so no case runs for a logged-out user.
		if (!StringUtil.checkStr(UserData.userToken)) {// 没有登录，跳转到登录
			IntentUtil.activityForward(mActivity, LoginActivity.class, null,
					false);
			return;
		}

		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.top_rl://个人详情
			if(StringUtil.checkStr(UserData.userId)){
				// Integer.parseInt needs userId to be numeric. checkStr only guards against a
				// missing or empty value.
				bundle.putInt("author_id", Integer.parseInt(UserData.userId));
				IntentUtil.activityForward(mActivity, UserHomeActivity.class, bundle, false);
			}
			break;
		case R.id.my_info_rl://我的消息
			// The counter is cleared before leaving, so onResume hides the message badge when the
			// user returns.
			UserData.new_message_count = 0;
			IntentUtil.activityForward(mActivity, MyMessagesActivity.class, null, false);
			break;
		case R.id.my_private_rl://我的私信
			UserData.new_letter_count = 0;
			IntentUtil.activityForward(mActivity, MyPrivateLetterActivity.class, null, false);
			break;
		case R.id.concerned_rl://我关注的
			IntentUtil.activityForward(mActivity, MyConcernedActivity.class, null, false);
			break;
		case R.id.create_album_img://创建展示家或者是发布作品
			bundle.putInt("author_user_type", user_type);
			// The same screen serves both roles. Only the head_name title and the author_user_type
			// value passed with it differ.
			if(user_type == 1){
				bundle.putString("head_name", "创建作品画册");
			}else{
				bundle.putString("head_name", "开启我的装修");
			}
			IntentUtil.activityForward(mActivity, MyDecratedFormActivity.class,
					bundle, false);
			break;
		case R.id.my_decorated_xuqiu_rl://我的装修 业主端：填写装修需求  设计师端：我的客户
			LogUtil.d(TAG, "mobile_auth is " + UserData.mobile_auth);
			// A phone number counts as verified only when mobile_auth is present and parses to a
			// number above 0. Otherwise the user goes to verification with
			// from_designer_appointment set, and the return skips the role-specific navigation
			// below.
			if (!StringUtil.checkStr(UserData.mobile_auth)
					|| Integer.parseInt(UserData.mobile_auth) <= 0) {// 需要验证手机号码
				
				bundle.putBoolean("from_designer_appointment", true);
				if (settings_user_infoObj != null)
					bundle.putString("settingsUserinfoObj", settings_user_infoObj.toString());
				IntentUtil.activityForward(mActivity,
					VerifyPhoneNumActivity.class, bundle, false);
				return;
			}
			
			if(user_type == 1){//设计师：我的客户
				// forwardUrl was set by updateViewByUsertype for a designer, so this opens the
				// clients page in the web view.
				bundle.putString("web_url", forwardUrl);
				bundle.putString("head_name", "我的客户");
				IntentUtil.activityForward(mActivity,
						WebviewActivity.class, bundle, false);
			}else{
				Bundle bundle1 = new Bundle();
				// The demand screen opens even with no settings loaded. It just gets an empty
				// bundle and no decrated_demand_info.
				if (settings_user_infoObj != null) {
					JSONObject demand_info = settings_user_infoObj.optJSONObject("demand_info");
					if(demand_info != null){
						bundle1.putString("decrated_demand_info", demand_info.toString());
					}
				}
				IntentUtil.activityForward(mActivity,
						MyDecratedDemandActivity.class, bundle1, false);
			}
			break;
		case R.id.my_designer_rl://设计师端：设计师主页设置， 业主端：我的预约
			if(user_type == 1){//设计师端
				Bundle setBundle = new Bundle();
				if (settings_user_infoObj != null) {
					setBundle.putString("settings_user_infoObj", settings_user_infoObj.toString());
					setBundle.putBoolean("isModify", true);
					IntentUtil.activityForward(mActivity, ApplyDesignerActivity.class,
							setBundle, false);
				}
			}else{//业主端
				bundle.putString("web_url", forwardUrl);
				bundle.putString("head_name", "我的预约");
				IntentUtil.activityForward(mActivity,
						WebviewActivity.class, bundle, false);
			}
			break;
		case R.id.my_comment_rl://我的评论
			IntentUtil.activityForward(mActivity, MyCommentActivity.class, null, false);
			break;
		case R.id.modify_info_rl:{//修改信息
			// Setting this flag makes onResume reload the profile when the user comes back from
			// the settings screen, so edits show up.
			GlobalFlag.need_refresh_person_centre = true;
			Bundle modify_bundle = new Bundle();
			// settings_user_infoObj is filled only by the background load, so this tap opens the
			// settings screen only after a finished load has returned it.
			if (settings_user_infoObj != null) {
				modify_bundle.putString("settings_user_infoObj", settings_user_infoObj.toString());
				IntentUtil.activityForward(mActivity, PersonInfoSettingActivity.class, modify_bundle, false);
			}
			break;
		}
		case R.id.my_setting_rl:
			IntentUtil.activityForward(mActivity, SettingActivity.class, null, false);
			break;
		case R.id.apply_designer_ll:
			if(user_type != 1){//申请成为设计师
				// Unlike the demand row, any non-empty mobile_auth is enough here, whatever its
				// numeric value. Designers (user_type 1) fall through with no action.
				if (StringUtil.checkStr(UserData.mobile_auth)) {// 要先到【申请成为设计师】，
					Bundle bund = new Bundle();
					if (settings_user_infoObj != null) {
						bund.putString("settings_user_infoObj", settings_user_infoObj.toString());
						IntentUtil.activityForward(mActivity,
								ApplyDesignerActivity.class, bund, false);
					}
				} else {// 需要验证手机号
					
					IntentUtil.activityForward(mActivity,
							VerifyPhoneNumActivity.class, null, false);
				}
			}
			break;
		case R.id.houseowner_showhome:
			Bundle b2 = new Bundle();
			// Uses the showhome object from the last finished load to open that collection's
			// detail page.
			b2.putInt("col_id", showhome.optInt("id"));
			IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, b2, false);
			break;
		case R.id.yuyue_setting_rl://设置预约
			Bundle yuyuesetting_bundle = new Bundle();
			if (settings_user_infoObj != null) {
				yuyuesetting_bundle.putString("settings_user_infoObj", settings_user_infoObj.toString());
				IntentUtil.activityForward(mActivity, DesignerYuyueSettingActivity.class, yuyuesetting_bundle, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the profile load with MyAsyncTask. The content stays invisible from construction until
	 * a non-null result arrives, so a failed load leaves body_ll hidden.
	 */
	private class AsyLoadData extends MyAsyncTask {
		protected AsyLoadData(Context context, String title) {
			super(context, title);
			body_ll.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Caching is switched off before each request, so every refresh asks the server again
			// rather than reusing stored data. The settings result goes straight into the field,
			// and only the showhome object is handed to onPostExecute.
			mDesignerJsonService.setNeedCach(false);
			JSONObject obj = mDesignerJsonService
					.getUser_home_showhome(UserData.userId);

			mUserJsonService.setNeedCach(false);
			settings_user_infoObj = mUserJsonService.getSettingsUserinfo();
			
			return obj;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Cleared before the null check, so a failed load still allows the next pull-down
			// refresh.
			startReq = 0;

			if (result != null) {
				body_ll.setVisibility(View.VISIBLE);
				JSONObject resultObj = (JSONObject) result;
				user_home_showhome = resultObj.optJSONObject("user_home_showhome");

				user_home_info = resultObj.optJSONObject("user_home_info");

				if (user_home_info != null) {
					user_info = user_home_info.optJSONObject("user_info");
					user_type = user_info.optInt("user_type");
				}

				if (user_home_showhome != null) {
					showhome = user_home_showhome.optJSONObject("showhome");
				}
				user_home_work_list = resultObj.optJSONObject("user_home_work_list");

				LogUtil.d(TAG, "onPostExecute()==user_home_info is "+ user_home_info );
				if (user_home_work_list != null) {
					user_home_work_list_total = user_home_work_list
							.optInt("total");

					// With a non-empty list, a designer sees the collection group and the create
					// button, while a homeowner sees the home card instead. With no list, or a
					// total of 0, only the create button is shown. showHouseOwnerDemand and
					// updateViewByUsertype may override these settings below.
					if (user_home_work_list_total > 0) {// 作品集合
						if (user_type == 1) {//设计师：不显示业主的展示家
							houseowner_showhome.setVisibility(View.GONE);
							designer_worker_group.setVisibility(View.VISIBLE);
							create_album_img.setVisibility(View.VISIBLE);//这里要显示上传图片增加的图标
						} else {//业主：显示自己的家
							houseowner_showhome.setVisibility(View.VISIBLE);
							
							create_album_img.setVisibility(View.GONE);
							designer_worker_group.setVisibility(View.GONE);
						}
					} else {//没有集合，显示创建集合
						designer_worker_group.setVisibility(View.GONE);
						houseowner_showhome.setVisibility(View.GONE);
						create_album_img.setVisibility(View.VISIBLE);
					}
				} else {//没有集合，显示创建集合
					designer_worker_group.setVisibility(View.GONE);
					houseowner_showhome.setVisibility(View.GONE);
					create_album_img.setVisibility(View.VISIBLE);
				}
				
				bindViewshowhome();
				
				// Sizes the create button to the screen width minus the 11dp margins. For example,
				// with a 1080 px screen and dash at 33 px, showW is 1014. showH is then
				// 1014*230/600 = 388 for a homeowner, or 1014*88/600 = 148 for a designer, using
				// integer division.
				int showW = screenW - dash * 2;
				int showH = showW * 230 / 600;
				if(user_type == 1){
					showH = showW * 88 / 600;
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( showW, showH );
				params.leftMargin = dash;
				params.rightMargin = dash;
				create_album_img.setLayoutParams(params);
				
				// The order matters. showHouseOwnerDemand can hide views set above, and
				// updateViewByUsertype runs last so its role-specific visibility and texts win,
				// and forwardUrl is set before any later tap.
				showDesignerWorkerList();
				showHouseOwnerDemand();
				
				updateViewByUsertype();
			}
		}
	}
	/**
	 * Stores the user id from the last bind. The local id in showHouseOwnerDemand shadows it.
	 */
	private int id = -1;
	public void bindViewshowhome() {
		// 绑定用户的基本信息
		if (user_info != null) {
			 // The two counts are stored here and shown later by updateViewByUsertype on the
			 // designer's verify labels.
			 unverified_work_count = user_info.optInt("unverified_work_count");//未验证的作品数量
			 verified_work_count = user_info.optInt("verified_work_count"); //已验证的作品数量
			 
			 id = user_info.optInt("id");
			 gender = user_info.optInt("gender");
			 nick =	user_info.optString("nick");
			 face = user_info.optString("face");
			 location = user_info.optString("location");
		 
			 if(StringUtil.checkStr(nick)){
				 nick_name_text.setVisibility(View.VISIBLE);
				 nick_name_text.setText(nick);
			 }else{
				 nick_name_text.setVisibility(View.GONE);
			 }
			 if(StringUtil.checkStr(location)){
				 location_text.setVisibility(View.VISIBLE);
				 location_text.setText(location);
			 }else{
				 location_text.setVisibility(View.GONE);
			 }
			 LogUtil.d(TAG, "onPostExecute()==face is "+ face );
			 if(StringUtil.checkStr(face)){
				 // Appending the current time makes the image URL string differ on every load. An
				 // empty face is passed on as is, so the default head picture is used.
				 face = face+"?time="+System.currentTimeMillis();
			 }
			 mImgLoad.loadImg(user_photo_img, face, R.drawable.head_pic_default);
			 
			 
			 if(user_type == 1){//设计师
				 apply_designer_ll.setVisibility(View.GONE);
			 }else{
				 apply_designer_ll.setVisibility(View.VISIBLE);
			 }
		}
		
	}
	
	
	public void showHouseOwnerDemand() {
		LogUtil.d("showHouseOwnerDemand", "房主需求展示==showHouseOwnerDemand==showhome is " + showhome);
		
		// onResume also calls this method, before any load finishes. In that case showhome is
		// still null and the card is simply hidden.
		if (showhome == null) {
			houseowner_showhome.setVisibility(View.GONE);
		} else {// 业主端：显示自己的家
			if (user_type == 1) {//设计师标识 则不显示
				houseowner_showhome.setVisibility(View.GONE);
			} else {
				// For a homeowner with a home, the card replaces the create button, the verify row
				// and the designer collection group.
				houseowner_showhome.setVisibility(View.VISIBLE);
				create_album_img.setVisibility(View.GONE);
				verify_rl.setVisibility(View.GONE);
				designer_worker_group.setVisibility(View.GONE);
				String cover_pic = showhome.optString("cover_pic");
				String title = showhome.optString("title");
				String title_sub_3 = showhome.optString("title_sub_3");
				int diary_count = showhome.optInt("diary_count");
				int liked_count = showhome.optInt("liked_count");
				int item_count = showhome.optInt("item_count");
				double buylist_total = showhome.optDouble("buylist_total");
				String buylist_total_text = showhome.optString("buylist_total_text");

		 
				final RecyclingImageView img1 = (RecyclingImageView) findViewById(R.id.img1);
				ImageView zhezhao_img = (ImageView) findViewById(R.id.zhezhao_img);
				
				findViewById(R.id.like_ll).setVisibility(View.GONE);

				RelativeLayout.LayoutParams params;
				// The card spans the screen width minus 10dp on each side, in a 4:3 ratio. For
				// example, a 1080 px screen with 10dp at 30 px gives 1020 by 765.
				int showW = screeWidth - DisplayUtil.dipToPixel(10) * 2;
				int showH = showW * 3 / 4;
				params = new RelativeLayout.LayoutParams(showW,showH);

				params.leftMargin = DisplayUtil.dipToPixel(10);
				params.rightMargin =  DisplayUtil.dipToPixel(10);
				img1.setLayoutParams(params);
				img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				zhezhao_img.setLayoutParams(params);
				// 图片
				if (StringUtil.checkStr(cover_pic)) {
					mImgLoad.loadImg(img1, cover_pic, R.drawable.default_fangkuai_pic);
					zhezhao_img.setVisibility(View.VISIBLE);
				} else {
					img1.setBackgroundResource(R.drawable.default_fangkuai_pic);
					zhezhao_img.setVisibility(View.INVISIBLE);
				}

				TextView buylist_text = (TextView) findViewById(R.id.buylist_text);
				TextView dialary_pic_text = (TextView) findViewById(R.id.dialary_pic_text);
				TextView dialary_text = (TextView) findViewById(R.id.dialary_text);
				TextView text1 = (TextView) findViewById(R.id.text1);
				TextView text2 = (TextView) findViewById(R.id.text2);

				TextView like_num = (TextView) findViewById(R.id.like_num);

				// Each counter label shows only for a positive value. The purchase list checks the
				// numeric total but displays the server's preformatted text.
				if (diary_count <= 0) {
					dialary_text.setVisibility(View.GONE);
				} else {
					dialary_text.setVisibility(View.VISIBLE);
					dialary_text.setText("日记 " + diary_count + "");
				}
				if (item_count > 0) {
					dialary_pic_text.setVisibility(View.VISIBLE);
					dialary_pic_text.setText("毕业照 " + item_count + "");
				} else {
					dialary_pic_text.setVisibility(View.GONE);
				}
				if (buylist_total > 0) {
					buylist_text.setVisibility(View.VISIBLE);
					buylist_text.setText(buylist_total_text + "");
				} else {
					buylist_text.setVisibility(View.GONE);
				}

				// The id is copied into a final local so the anonymous click listener can capture
				// it.
				final int id = showhome.optInt("id");
				img1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putInt("col_id", id);
						IntentUtil.activityForward(mActivity,
								AlbumColDetailActivity.class, bundle, false);
					}
				});

				// 描述
				text1.setText(title + "");
				text2.setText(title_sub_3 + "");
				like_num.setText(liked_count + "");
			}
		}
	}

	/**
	 * 显示设计师的作品集合
	 */
	public void showDesignerWorkerList() {

		if (user_home_work_list != null) {
			JSONArray collections = user_home_work_list.optJSONArray("collections");
			 

			// The group is cleared before rebuilding, so repeated loads do not stack duplicate
			// items.
			designer_worker_group.removeAllViews();
			for (int i = 0; i < collections.length(); i++) {
				// Each item is inflated without a parent, so the image size is set explicitly
				// below. Every image is 4:3 over the screen width minus 20dp, as in the home card.
				View view = mInflater.inflate(R.layout.houseowner_space_home_item, null);
				final RecyclingImageView img1 = (RecyclingImageView) view.findViewById(R.id.img1);
				ImageView zhezhao_img = (ImageView) view.findViewById(R.id.zhezhao_img);
				ImageView img3 = (ImageView) view.findViewById(R.id.img3); 
				TextView dialary_text = (TextView) view.findViewById(R.id.dialary_text);
				TextView text1 = (TextView) view.findViewById(R.id.text1);
				TextView text2 = (TextView) view.findViewById(R.id.text2);
				TextView  like_num = (TextView) view.findViewById(R.id.like_num);
				view.findViewById(R.id.like_ll).setVisibility(View.GONE);

				// The item is final so the click listener below can read its id when tapped, not
				// while the list is being built.
				final JSONObject item = collections.optJSONObject(i);
			 
				String cover_pic = item.optString("cover_pic");
				String title = item.optString("title");
				String title_sub_3 = item.optString("title_sub_3");
				int liked_count = item.optInt("liked_count");
				
				RelativeLayout.LayoutParams params;
				int showW = screeWidth - DisplayUtil.dipToPixel(10) * 2;
				int showH = showW * 3 / 4;
				params = new RelativeLayout.LayoutParams(showW,showH);
				img1.setLayoutParams(params);
				img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				zhezhao_img.setLayoutParams(params);
				// 图片
				mImgLoad.loadImg(img1, cover_pic, R.drawable.img_error_loading); 
				dialary_text.setVisibility(View.GONE);
 
				// An empty title or subtitle leaves the text from the inflated layout unchanged.
				if(StringUtil.checkStr(title)){
					text1.setText(title);
				}
				if(StringUtil.checkStr(title_sub_3)){
					text2.setText(title_sub_3);
				}
				
 	            img3.setBackgroundResource(R.drawable.zan_select);
 				like_num.setText(liked_count+"");
 				
				img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int id = item.optInt("id");
						Bundle bundle = new Bundle();
						bundle.putInt("col_id", id);

						IntentUtil.activityForward(mActivity, AlbumColDetailActivity.class, bundle, false);

					}
				});
				designer_worker_group.addView(view);//add到竖直模式的LinearLayout当中
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("onResume", "onResume()==");
		// Turns image loading back on each time the tab becomes visible.
		mImgLoad.setNeedLoad(true);
		
		// The flag is consumed before reloading, so a single return from the settings screen
		// causes only one reload.
		if(GlobalFlag.need_refresh_person_centre){
			GlobalFlag.need_refresh_person_centre = false;
			initData();
		}
		
		//读取缓存的用户数据
		UserSessionInfo _UserSessionInfo = new UserSessionInfo(mActivity);
		_UserSessionInfo.getUser_session_info();
		
		// Reapplies the home card with whatever showhome the last load left.
		showHouseOwnerDemand();
		
		// The badges reflect the shared counters in UserData. The onClick cases that open messages
		// or letters zero these counters first, so the badge disappears on return.
		if(UserData.new_letter_count > 0){//私信
			my_private_remind_text.setVisibility(View.VISIBLE);
			my_private_remind_text.setText(UserData.new_letter_count+"");
		}else{
			my_private_remind_text.setVisibility(View.GONE);
		}
		if(UserData.new_message_count > 0){//我的消息
			my_message_remind_text.setVisibility(View.VISIBLE);
			my_message_remind_text.setText(UserData.new_message_count+"");
		}else{
			my_message_remind_text.setVisibility(View.GONE);
		}
		TextView my_remind_text = UserData.my_remind_text;
		// The shared remind view is only hidden here, when there are no pending reminders. This
		// method never makes it visible.
		if(my_remind_text != null && UserData.new_remind_count <= 0){
			my_remind_text.setVisibility(View.GONE);
		} 
	}

	/**
	 * 根据用户的类型，更新UI
	 */
	private void updateViewByUsertype() {
		// Besides labels and colours, this picks forwardUrl for the web-view rows. The designer
		// gets the clients page and everyone else gets the contact-info page. It also switches the
		// header between a white and an orange background with matching text colours.
		if(user_type == 1){//设计师
			forwardUrl = InterfaceParams.my_app_my_clients;
			apply_designer_ll.setVisibility(View.GONE);
			
			my_decorated_xuqiu_img.setImageResource(R.drawable.my_customer);
			my_decorated_xuqiu_text.setText("我的客户");
			my_designer_img.setImageResource(R.drawable.designer_home_setting);
			my_designer_text.setText("设计师主页设置");
			yuyue_setting_rl.setVisibility(View.VISIBLE);
			
			top_rl.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
			location_text.setTextColor(mActivity.getResources().getColor(R.color.title_text_color));
			nick_name_text.setTextColor(mActivity.getResources().getColor(R.color.title_text_color));
			verify_rl.setVisibility(View.VISIBLE);
			mark_text.setVisibility(View.VISIBLE);
			create_album_img.setBackgroundResource(R.drawable.create_new_worker);
			
			my_decrated_text.setText("我的作品");
			// The counts come from the last bindViewshowhome call, which read verified_work_count
			// and unverified_work_count from user_info.
			verify_text.setText("已验证作品  "+verified_work_count);
			not_verify_text.setText("未验证作品  "+unverified_work_count);
			
		}else{
			forwardUrl = InterfaceParams.my_app_pro_contact_info;
			apply_designer_ll.setVisibility(View.VISIBLE);
			yuyue_setting_rl.setVisibility(View.GONE);
			
			top_rl.setBackgroundColor(mActivity.getResources().getColor(R.color.orange_color));
			location_text.setTextColor(mActivity.getResources().getColor(R.color.white));
			nick_name_text.setTextColor(mActivity.getResources().getColor(R.color.white));
			verify_rl.setVisibility(View.GONE);
			mark_text.setVisibility(View.GONE);
			create_album_img.setBackgroundResource(R.drawable.create_album);
			
			my_decrated_text.setText("我的装修");
			// Only the texts are swapped back for a homeowner. The two row icons keep whatever
			// image resource they already have.
			my_decorated_xuqiu_text.setText("我的装修需求");
			my_designer_text.setText("我的预约");
		}
	}
}
