/*
 * Hosts five tab fragments in a FragmentTabHost and turns link-style URIs into tab switches or
 * activity launches. URIs arrive from launch extras, from a broadcast relayed through the Handler
 * as message 333, and from GlobalFlag.newurl on resume; each goes through forwardPage, which
 * mostly hands its parameters to the target tab by setting static GlobalFlag fields. While the
 * activity is visible, a Timer polls the remind counts every 20 seconds and posts the result as
 * message 234. remind_data_analy writes these counts into UserData and shows the count on the
 * fifth tab's badge view, which getTabItemView also stores in UserData.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.PicDataService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.fragment.BrowseFg;
import com.fenrato.fenrato.ui.fragment.CommunityFg;
import com.fenrato.fenrato.ui.fragment.ExpertsFg;
import com.fenrato.fenrato.ui.fragment.InspirationFg;
import com.fenrato.fenrato.ui.fragment.MyFg;
import com.fenrato.fenrato.utils.CheckUpdate;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToDemandFromBanner;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainTabActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	private static final String TAG = "MainTabActivity";
	/**
	 * The three arrays are parallel by index, so each tab's fragment, icon and label must stay in
	 * the same position. Index 4 is the "我" tab, which onClick and onResume refer to by number.
	 */
	@SuppressWarnings("rawtypes")
	private Class[] fragmentArray = { 
			BrowseFg.class, InspirationFg.class, CommunityFg.class, ExpertsFg.class, MyFg.class }; 
	private int[] mImageViewArray = { R.drawable.liulan_default_selected, R.drawable.linggan_default_selected,
			R.drawable.community_default_selected, R.drawable.designer_default_selected,
			R.drawable.person_default_selected };
	private String[] mTextviewArray = { "浏览", "灵感", "社区", "专家", "我" };
	private FragmentTabHost mTabHost;
	/**
	 * Defaults to 0, the first tab, because Bundle.getInt returns 0 when "tabIndex" is absent.
	 */
	private int tabIndex;
	private String title,newUri,tags;
	private BannerReceiver mBannerReceiver;
	private Handler mHandler;
	private UserJsonService mUserJsonService;
	private Timer mTimer;
	/**
	 * Set to true for 2500 ms after an unrepeated back press, so a second press in that window
	 * closes the activity.
	 */
	private boolean canExit = false;
	private long period_time = 20*1000;//接口轮询间隔 ， 20秒取一次
	
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		registerReceiver();
		// Created on the main thread in onInit, so messages posted from the broadcast receiver and
		// from the polling Timer thread are handled on the UI thread.
		mHandler = new Handler(this);
		mUserJsonService = new UserJsonService(mActivity);
		initParams();
		initView();
		checkUpdate();
	}
	
	private void checkUpdate(){
        CheckUpdate mCU =new CheckUpdate(mActivity);
        mCU.setIsShowLatest(false);
	    mCU.checkUpdate();
	}
	
	private void initParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tabIndex = bundle.getInt("tabIndex");
			title = bundle.getString("head_name");
			newUri = bundle.getString("bannaer_forward_parms_key");
			tags = bundle.getString("tags");
			// A photos/<tag> link opens the inspiration tab filtered by its tag, as forwardPage does.
			if (1 == tabIndex && StringUtil.checkStr(tags)) {
				GlobalFlag.from_banner = true;
				GlobalFlag.tags = tags;
				GlobalFlag.pager_item_cur = 0;
			}
		}
	}
	
	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; fragments are placed in the R.id.realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);  
			/* tab的颜色 */
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
		}
		// Comes after all five tabs are added, so any index from 0 to 4 is valid here.
		mTabHost.setCurrentTab(tabIndex); // 显示传入的初始tab
	}
	
	/**
	 * The icon is tagged with its tab index and routed to onClick, so tapping it goes through the
	 * login check for tab 4. Only index 0 starts in the selected state.
	 */
	private View getTabItemView(int index) {
		View view = mInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setTag(index);
		imageView.setOnClickListener(this);
		if(index==0){
			imageView.setSelected(true);
		}else{
			imageView.setSelected(false);
		}
		imageView.setImageResource(mImageViewArray[index]); 
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		// Stores the last tab's badge view in UserData, where remind_data_analy and onClick use
		// it.
		if(index == fragmentArray.length-1){// 第五栏，我，提示数字
			UserData.my_remind_text = (TextView) view.findViewById(R.id.my_remind_text);
		}
		return view;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event of a key repeat is handled. The first press is consumed and
		// shows a hint, and a press within 2500 ms falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(canExit){
				flag = super.onKeyDown(keyCode, event);
			}else {
				oneAgainExit();
				flag = true;
			}
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Each call starts a new Timer whose thread clears canExit after 2500 ms. canExit has just
	 * been set, so the toast is always shown.
	 */
	private void oneAgainExit(){
		canExit = true;
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				canExit=false;
			}
		}, 2500);
		if(canExit){
			ToastUtil.showToast(MainTabActivity.this, R.string.one_again_exit, false);
		}
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// Only views tagged by getTabItemView carry an Integer, so other clicks are ignored.
		if(obj != null && obj instanceof Integer){
			tabIndex = (Integer) obj;
			mTabHost.setCurrentTab(tabIndex); 
			if(4 == tabIndex){
				// Opening "我" counts as reading the reminders, so the badge is hidden and the
				// count reset.
				if(UserData.my_remind_text != null){ //只要点击了“我”就说明状态值改变了
					UserData.my_remind_text.setVisibility(View.GONE);
					UserData.new_remind_count = 0;
				}
				// 未登录时跳转登录页，并回到第一个tab
				if(!StringUtil.checkStr(UserData.userId)){
					Bundle b = new Bundle();
					b.putBoolean("fro_tab5_login",true);
					IntentUtil.activityForward(mActivity, LoginActivity.class,b,false);
					mTabHost.setCurrentTab(0);
				}
			}
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		new PicDataService(mActivity).delete();
		unRegisterReceiver();
	}
	
	private void registerReceiver(){
		mBannerReceiver = new BannerReceiver();
		// The action string must match the one checked in BannerReceiver.onReceive.
		IntentFilter iFilter = new IntentFilter("com.fenrato.fenrato.main.tab.change.action");
		mActivity.registerReceiver(mBannerReceiver, iFilter);
	}
	
	private void unRegisterReceiver(){
		if(mBannerReceiver != null){
			mActivity.unregisterReceiver(mBannerReceiver);
		}
		mBannerReceiver = null;
	}
	
	//广播接收banner的数据
	private class BannerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.fenrato.fenrato.main.tab.change.action".equals(action)){
				Bundle bundle = intent.getExtras();
				Message msg = new Message();
				msg.what = 333; 
				msg.obj = bundle; 
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//收到banner广播
		case 333:
			Bundle bundle = (Bundle) msg.obj;
			if(bundle != null){
				String newUri = bundle.getString("bannaer_forward_parms_key"); 
				String title = bundle.getString("head_name");
				// head_name is stored even when no URI follows, so a later screen may read a stale
				// title.
				GlobalFlag.head_name = title;
				if (StringUtil.checkStr(newUri)) {
					forwardPage(newUri);
				}
			}
			break;
		case 234:
			// tab5我的提醒接口
			JSONObject json_object = (JSONObject) msg.obj;
			remind_data_analy(json_object);
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}
	
    @Override
    protected void onRestart() { 
        super.onRestart();
        LogUtil.d(TAG, "onRestart()==");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()==");
		GlobalFlag.is_maintab_current = true;
		/* ------------------从“我”进入登陆页面后返回，显示“我”-------------------*/
		if(GlobalFlag.fro_tab5_login){
			GlobalFlag.fro_tab5_login = false;
			mTabHost.setCurrentTab(4);
		}
		if(GlobalFlag.fro_exit_login){
			GlobalFlag.fro_exit_login = false;
			mTabHost.setCurrentTab(0);
		}
		/*---------from　ｗｅｂ　ｖｉｅｗ-----------*/
		if(GlobalFlag.from_web_to_maintab){
			GlobalFlag.from_web_to_maintab = false;
			// The URI kept from the launch extras is replaced by the one the web page stored in
			// GlobalFlag.
			newUri = GlobalFlag.newurl;
			forwardPage(newUri);
		}
		// Polling starts on every resume and is cancelled in onStop; a Timer still running from
		// an earlier resume is cancelled before the new one starts.
		my_remind_tips();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GlobalFlag.is_maintab_current = false;
		// Ends polling while the activity is hidden; onResume creates a new Timer.
		mTimer.cancel();
		mTimer = null;
	}
	
	/**
	 * Routes by substring checks in this order, so the first match wins: "photos"/"collections",
	 * then "ba"/"topics", then "pros"/"prousers", then "me", "topic/", "topics", "user". A uri
	 * containing "topics" is taken by the second branch, unless it is topics/create.
	 */
	private void forwardPage(String newUri){
		LogUtil.d(TAG, "forwardPage()==newUri is "+newUri);
		Bundle bundle = new Bundle();
		String idVal = null;
		//取实体id
		if(newUri.contains("/")){
			// Takes the text after the last slash, so "collections/12" gives "12". Without a slash
			// idVal stays null.
			idVal = newUri.substring(newUri.lastIndexOf("/")+1);
		}
		//跳作品集
		if(newUri.contains("photos")||newUri.contains("collections")){
			GlobalFlag.from_banner = true;
			GlobalFlag.tags = idVal;
			if(newUri.contains("photos")){
				StringUtil.checkStr(idVal);
			}
			// "photos" opens page 0 of the inspiration tab and "collections" opens page 1, with
			// the tag or id carried in GlobalFlag.tags.
			GlobalFlag.pager_item_cur = newUri.contains("photos")?0:1;
			mTabHost.setCurrentTab(1);
		}
		//跳装修吧
		else if(newUri.contains("ba")||newUri.contains("topics")&&!"create".equals(idVal)){//topicbar
			if(newUri.contains("ba")){
				GlobalFlag.from_banner_to_decratedbar = true;
				GlobalFlag.decratedbar_page_item = 0;
				// A "ba" URI that also contains "home" opens page 1 of that bar instead of page 0.
				if(newUri.contains("home")){
					GlobalFlag.decratedbar_page_item = 1;
				}
			}else if(newUri.contains("topics")){
				GlobalFlag.from_banner_to_topicbar = true;
			}
			mTabHost.setCurrentTab(2);
		}
		//跳专家
		else if(newUri.contains("pros")||newUri.contains("prousers")){
			// URIs containing "works" open page 1 of the experts tab. "prosgz" URIs also set the
			// worker flags and pager_tab 1, and all others set the designer flag.
			GlobalFlag.pager_item_cur = newUri.contains("works")?1:0;
			if(newUri.contains("prosgz")){
				GlobalFlag.from_maintab = true;
				GlobalFlag.from_maintab_of_worker = true;
				GlobalFlag.pager_tab = 1;
			}else{
				GlobalFlag.from_maintab_of_designer = true;
			}
			mTabHost.setCurrentTab(3);
		}
		//跳用户空间页
		else if(newUri.contains("me")){
			//跳我的装修需求
			if(newUri.contains("me/demand")){
				ToDemandFromBanner mToDem = new ToDemandFromBanner(mActivity);
				GlobalFlag.isToDemandFromBanner = true;
				mToDem.forward();
				return;
			}
			mTabHost.setCurrentTab(4);
			// 如果没有登陆进入登陆页面
			if(!StringUtil.checkStr(UserData.userToken)){
				IntentUtil.activityForward(mActivity, LoginActivity.class,null, false);
			// 如果登陆了进入对应的页面
			}else{
				if("profile".equals(idVal)){
					// Assumes that a user with a token also has a numeric userId; otherwise
					// parseInt throws.
					bundle.putInt("author_id", Integer.parseInt(UserData.userId));
					IntentUtil.activityForward(mActivity, HouseownerSpaceActivity.class, bundle, false);
					
				}else if("demand".equals(idVal)){
					bundle.putString("head_name", "我的装修需求");
					bundle.putString("author_id", UserData.userId);
					bundle.putInt("author_user_type", UserData.usertype);
					IntentUtil.activityForward(mActivity, MyDecratedDemandActivity.class, bundle, false);
					
				}else if("createhome".equals(idVal)){
					bundle.putInt("author_user_type", UserData.usertype);
					IntentUtil.activityForward(mActivity, MyDecratedFormActivity.class,bundle,false);
				}
			}
			//跳话题详情
		}else if(newUri.contains("topic/")){//topic
			// The isNumber check keeps parseInt from throwing on a non-numeric id, in which case
			// nothing is opened.
			if(StringUtil.isNumber(idVal)){
				bundle.putInt("comment_id", Integer.parseInt(idVal));
				IntentUtil.activityForward(mActivity, DiscussingDetailsActivity.class, bundle, false);
			}
			//跳创建话题
		}else if(newUri.contains("topics")){//topics create
			if("create".equals(idVal)){
				if(StringUtil.checkStr(UserData.userToken)){
					IntentUtil.activityForward(mActivity, PublishDiscussActivity.class,null, false);
				}else{
					IntentUtil.activityForward(mActivity, LoginActivity.class,null, false);
				}
			}
			//跳用户主页
		}else if(newUri.contains("user")){
			if(StringUtil.isNumber(idVal)){
				bundle.putInt("author_id", Integer.parseInt(idVal));
				IntentUtil.activityForward(mActivity, UserHomeActivity.class,bundle, false);
			}
		}
	}
	
	//****************************《我》提醒类型*********************************//
	private void my_remind_tips(){
		if(mTimer != null){
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				JSONObject jsonObject ;
				jsonObject = mUserJsonService.my_remind_new_count();
				Message msg = new Message();
				msg.what = 234;
				msg.obj = jsonObject;
				mHandler.sendMessage(msg);
			}
		};
		// A delay of 0 makes the first fetch run at once on each resume, then every period_time
		// ms.
		mTimer.scheduleAtFixedRate(task, 0, period_time);
	}

	/**
	 * A null result, such as a failed request, leaves the previous counts in place.
	 */
	private void remind_data_analy(JSONObject json_object){//处理提醒
		if(null == json_object){
			return;
		}
		// optInt gives 0 for a missing key. A count of 0 leaves the badge as it was, since only
		// onClick hides it.
		UserData.new_remind_count = json_object.optInt("new_remind_count");
		UserData.new_message_count = json_object.optInt("new_message_count");
		UserData.new_letter_count = json_object.optInt("new_letter_count");
		if(UserData.my_remind_text != null && UserData.new_remind_count > 0){//有新提醒时显示数量
			UserData.my_remind_text.setVisibility(View.VISIBLE);
			UserData.my_remind_text.setText(UserData.new_remind_count+"");
		}
	}

}
