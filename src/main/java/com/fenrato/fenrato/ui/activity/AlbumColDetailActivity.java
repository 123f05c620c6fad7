/*
 * Shows one album-style collection (photos, diaries and a purchase list under three tabs) with its
 * header, liked users, comments and bottom hire bar, and lets the owner add to it or edit it. Each
 * load runs on a worker thread: initData starts MyThread, which asks DesignerJsonService for the
 * current tab and page, then hands the JSON to handleMessage on the UI thread. The reply is first
 * stored by addTabData, which advances the tab's page counter. The header, navigation and comments
 * are then drawn from it. Like, comment, collect and upload actions go through separate tasks and
 * popups, and then either update views in place or restart the load. Most state lives in fields,
 * so the current tabIndex at the moment of a request decides which tab's data the reply fills.
 */
package com.fenrato.fenrato.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.model.LikeModel;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.CircularImage;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.MyScrollView;
import com.fenrato.fenrato.ui.view.PopuColPic;
import com.fenrato.fenrato.ui.view.PopuComment;
import com.fenrato.fenrato.ui.view.PopuPhotosEdit;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.TakePicUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.fenrato.fenrato.utils.UploadPhotos;
import com.sydatro.PopupShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画册/效果图/完工照/作品详情页面
 */
@SuppressLint("NewApi")
public class AlbumColDetailActivity extends BaseActivity implements OnClickListener,
		Callback, UploadPhotos.UploadListener,PopuPhotosEdit.DelResultListener {
	/**
	 * Log tag passed to LogUtil throughout the activity.
	 */
	private static final String TAG = "AlbumColDetailActivity";
	private ImageView rightImg, cover_img;
	private MyScrollView scrollview;
	private View body_ll;
	/**
	 * Position in this array is the tabIndex value and is sent as the tab name of each detail
	 * request, so it must line up with the three tab views and content containers below.
	 */
	private String[] tabs = { "photo", "diary", "buylist" };// 不能修改顺序
	/**
	 * Selected tab, read from the "tabIndex" extra and changed by tab clicks or by refresh paths
	 * that reset one tab.
	 */
	private int tabIndex = 0;
	/**
	 * Next page to request per tab; each starts at 1 and addTabData adds one only after a
	 * non-empty page arrives.
	 */
	private int tab1page = 1, tab2page = 1, tab3page = 1;
	/**
	 * True once the last reply for that tab held at least one item; it gates both appending views
	 * and scroll-triggered paging.
	 */
	private boolean tab1HasMoreData = false,tab2HasMoreData = false,tab3HasMoreData = false;
	
	/**
	 * Set to 1 when a scroll-triggered page request starts and back to 0 in handleMessage.
	 */
	private int start_req=0;//当前为0.防止快速无限滑动
	
	/**
	 * Containers for tab 0, 1 and 2; each page's item views are appended here, so clearing one
	 * means removing its views.
	 */
	private LinearLayout view_group_cotent1, view_group_cotent2, view_group_cotent3;
	
	private boolean curTabHasData=false;
	/**
	 * True from the start of a load until handleMessage consumes the reply.
	 */
	private boolean isFirstLoading=false;
	/**
	 * isClick is true between a tab tap and the next initData, so addviewByNavigateIndex does not
	 * append cached items twice; isComment marks reloads caused by posting a comment.
	 */
	private boolean isClick, isComment, isCurtab;
	/**
	 * The five id arrays are indexed by tab position 0..2 and walked together in
	 * control_navigate_state.
	 */
	private int imgId[] = { R.id.tab_item_imageView1, R.id.tab_item_imageView2, R.id.tab_item_imageView3 };
	private int textId1[] = { R.id.tab_item_textView1, R.id.tab_item_textView2, R.id.tab_item_textView3 };
	private int textId2[] = { R.id.num_item_textView1, R.id.num_item_textView2, R.id.num_item_textView3 };
	private int tabId[] = { R.id.tab1, R.id.tab2, R.id.tab3 };
	private int view_group_cotentId[] = { R.id.view_group_cotent1, R.id.view_group_cotent2,R.id.view_group_cotent3 };
	/*下面是详情页面*/
	/*顶部*/
	private TextView title_text,desc_text,nick_text,mark_text,see_num_text,like_num_text,comment_num_text;
	/*导航*/
	private TextView tab_item_textView1,tab_item_textView2,tab_item_textView3;
	private ImageView tab_item_imageView1,tab_item_imageView2,tab_item_imageView3;
	private TextView num_item_textView1,num_item_textView2,num_item_textView3;
	/*底部*/
	private CircularImage head_img;
	private EditText input_content;
	private View designer_price_ll,detail_bottom_view;
	private TextView designer_price_text,bottom_right_text1,bottom_right_text2;
	/*评论*/
	private LinearLayout headimg_group,detail_comment_ll;
	private TextView text1,text2,add_text;
	private int work_design_price;//设计费
	private String cost_total_text_show;//施工费
	private int screenWidth,screenHeight;
	
	private ImageView img1;
	
	/**
	 * Maps each bound photo_id to its like views and status; it grows as pages are bound and is
	 * the source of ids for the like-status query.
	 */
	private HashMap<Integer, LikeModel> likeimgMaps;
	/**
	 * Holds only the most recent page received for each tab, keyed by tabIndex, not the whole
	 * list.
	 */
	private HashMap<Integer,ArrayList<JSONObject>> tabsSinglePageData;
	
	/**
	 * All photos received so far, in arrival order; browse-image indices are looked up in it.
	 */
	private ArrayList<JSONObject> photosList;
	private ArrayList<JSONObject> diariesList;
	private ArrayList<JSONObject> buylist;
	
	private UserJsonService mUserJsonService;
	private DesignerJsonService mDesignerJsonService;
	private LikeStatusJsonService mLikeStatusJsonService;
	
	/**
	 * One entry per bound photo with pic_l, width and height, appended in the same order as
	 * photosList so an index into one matches the other.
	 */
	private JSONArray picsDetailJSONArray;
	private JSONObject share;
	
	
	/**
	 * like_status and liked_count come from the launching intent and are then kept in step by
	 * AsyLike; col_id identifies the collection in every request.
	 */
	private int like_status,
			col_id,
			liked_count;
	
	/**
	 * Totals from the header reply, shown as the number under each tab.
	 */
	private int photo_count,diary_count,buylist_count;
	private int author_id,buylist_id,diary_book_id,author_type;//上级父id，如设计师id，工长id
	private String col_type;
	private PopupShare mPopupShare;
	private boolean isSelf;//是否是该用户所属画册
	private TakePicUtil mTakePicUtil;
	private String buylist_total_cost;
	private View top_cover_info_rl;
	private ArrayList<JSONObject> my_idea_collections;
	private PopuComment mPopuComment;
	private TextView add_pic_desc_text;
	private String col_summary;
	
	private ProgressBar progressBar;
	private TextView progress_text;
	private View upload_img_status_root;
	private UploadPhotos mUploadPhotos;
	private Handler mHandler;
	private View root;
	private PopuColPic mPopuColPic;
	/**
	 * Width available to a photo: screen width minus 10dp on each side.
	 */
	int showImgW;
	private PopuPhotosEdit mPopuPhotosEdit;

	/**
	 * Order matters here: services and lists exist before intParams reads col_id and tabIndex,
	 * initView needs like_status for the title icon, and initData needs all of them for the first
	 * request.
	 */
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.album_col_detail);
		isComment=false;//是否点击了回复按钮
		// Created on the UI thread, so messages that MyThread sends from its worker thread are
		// handled on the UI thread.
		mHandler=new Handler(this);
		
		mUserJsonService = new UserJsonService(mActivity);
		mDesignerJsonService = new DesignerJsonService(mActivity);
		mLikeStatusJsonService=new LikeStatusJsonService(mActivity);
		/*获取屏幕宽度*/
		screenWidth = ScreenUtil.getWidth(mActivity);
		screenHeight = ScreenUtil.getHeight(mActivity);
		// With a 1080px screen and 10dp = 30px this gives 1080 - 60 = 1020px.
		showImgW= screenWidth - DisplayUtil.dipToPixel(10) * 2;
		photosList=new ArrayList<JSONObject>();
		diariesList=new ArrayList<JSONObject>();
		buylist=new ArrayList<JSONObject>();
		tabsSinglePageData=new HashMap<Integer,ArrayList<JSONObject>>();
		likeimgMaps=new HashMap<Integer,LikeModel>();
		
		picsDetailJSONArray=new JSONArray();
		
		intParams();
		initView();
		// Marks the first load before the request starts.
		isFirstLoading=true;
		// 首先获取数据进来
		initData(true);
		
		// Runs after intParams, so the upload helper receives the real col_id.
		initUploadView();
	}
	/**
	 * Wires the upload progress views to UploadPhotos and registers its receiver (released in
	 * onDestroy); if an upload is already running, its status is shown at once.
	 */
	private void initUploadView() {
		mUploadPhotos = new UploadPhotos(mActivity);
		mUploadPhotos.setView(upload_img_status_root, progress_text,progressBar);
		mUploadPhotos.setParams(String.valueOf(col_id));
		mUploadPhotos.setUploadListener(this);
		mUploadPhotos.registerReceiver();
		if (GlobalFlag.is_uploading) {
			mUploadPhotos.show_upload_status();
		}
	}
	/**
	 * Reads launch extras; when there are none, every value keeps its default of 0, so tab 0 is
	 * shown and col_id 0 is requested.
	 */
	private void intParams() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			like_status = b.getInt("like_status");
			col_id = b.getInt("col_id");
			tabIndex = b.getInt("tabIndex");
			liked_count = b.getInt("liked_count");
		}
	}
	/**
	 * Finds and wires the static views; body_ll stays invisible until the first non-null reply
	 * arrives in handleMessage.
	 */
	private void initView() {
		top_cover_info_rl=findViewById(R.id.top_cover_info_rl);
		body_ll = findViewById(R.id.body_ll);
		body_ll.setVisibility(View.INVISIBLE);
		root=findViewById(R.id.root);
		
		cover_img=(ImageView)findViewById(R.id.cover_img);
		add_text=(TextView)findViewById(R.id.add_text);
		add_text.setOnClickListener(this);
		add_pic_desc_text=(TextView)findViewById(R.id.add_pic_desc_text);
		
		view_group_cotent1 = (LinearLayout) findViewById(R.id.view_group_cotent1);
		view_group_cotent2 = (LinearLayout) findViewById(R.id.view_group_cotent2);
		view_group_cotent3 = (LinearLayout) findViewById(R.id.view_group_cotent3);
		
		detail_comment_ll=(LinearLayout)findViewById(R.id.detail_comment_ll);
		
		scrollview = (MyScrollView) findViewById(R.id.scrollview);
		
		setOnTouchListener();
		
		findViewById(R.id.leftImg).setOnClickListener(this);

		img1 = (ImageView) findViewById(R.id.img1);
		img1.setOnClickListener(this);
		// Title icon reflects the like status passed in, before any server data arrives.
		img1.setImageResource(like_status>0?R.drawable.titlebar_like:R.drawable.titlebar_unlike);
		
		
		
		findViewById(R.id.img2).setOnClickListener(this);
		rightImg = (ImageView) findViewById(R.id.rightImg);
		rightImg.setImageResource(R.drawable.more_edit);
		rightImg.setOnClickListener(this);
		//底部
		designer_price_ll=findViewById(R.id.designer_price_ll);
		findViewById(R.id.find_me_designer_ll).setOnClickListener(this);
		initTabView();
		designer_price_text=(TextView)designer_price_ll.findViewById(R.id.designer_price_text);
		bottom_right_text1=(TextView)designer_price_ll.findViewById(R.id.bottom_right_text1);
		bottom_right_text2=(TextView)findViewById(R.id.bottom_right_text2);
		
		title_text=(TextView)findViewById(R.id.title_text);
		desc_text=(TextView)findViewById(R.id.desc_text);
		nick_text=(TextView)findViewById(R.id.nick_text);
		mark_text=(TextView)findViewById(R.id.mark_text);
		see_num_text=(TextView)findViewById(R.id.see_num_text);
		like_num_text=(TextView)findViewById(R.id.like_num_text);
		comment_num_text=(TextView)findViewById(R.id.comment_num_text);
		//评论
		initCommentView();
		
		/*上传状态*/
		upload_img_status_root=findViewById(R.id.upload_img_status_root);
		progress_text=(TextView)findViewById(R.id.progress_text);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}
	/**
	 * Dispatches taps. Fixed ids are handled by case; the tab views carry an Integer tag set in
	 * control_navigate_state and fall to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_text:
				addContent();
			break;
		case R.id.add_pic_desc_text:
			// The summary line is editable only by the collection's author.
			if(isSelf){
				add_pic_desc();
			}
			break;
		case R.id.head_img:
			//空间跳转
			IntentUtil.forwardWitchSpaceActivity(mActivity, author_type, author_id);
			break;
		case R.id.find_me_designer_ll:
			// Created lazily on first use and then reused with fresh author parameters.
			if(mFindmeToDesignService==null){
				mFindmeToDesignService=new FindmeToDesignService(mActivity);
			}
			mFindmeToDesignService.setParams(author_type, author_id);
			mFindmeToDesignService.find_me_to_design();
			break;
		
		case R.id.img1:
			// 关注
			like();
			break;
		case R.id.leftImg:
			finish();
			break;
		case R.id.img2:
			break;
		case R.id.rightImg:
			share();
			break;
		case R.id.text1_more:{
			//点赞
			Bundle b = new Bundle();
			b.putInt("col_id", col_id);
			IntentUtil.activityForward(mActivity, DetaiTolLikedPersonActivity.class, b, false);
			break;
		}
		case R.id.text2_more: //更多评论
			Bundle b2 = new Bundle();
			b2.putInt("col_id", col_id);
			IntentUtil.activityForward(mActivity, DetaiToMoreCommentActivity.class, b2, false);
			break;
		case R.id.input_ll:
			// 评论输入
			LogUtil.d(TAG, "点击了输入框===");
			getEdittextFocuse();
			break;
		case R.id.input_content:
			getEdittextFocuse();
			break;
		default:{
			// 导航tab，tag为tab的序号
			Object obj=v.getTag();
			// Only the three tab views carry an Integer tag, so other untagged views are ignored
			// here.
			if(obj instanceof Integer){
				isClick=true;
				int index=(Integer)obj;
				
				// Tapping the tab already shown does nothing.
				if(tabIndex == index){
					return;
				}
				isFirstLoading=true;
				tabIndex = index;
				// Switching tabs redraws the navigation; with isClick set, addviewByNavigateIndex
				// either just shows the cached container or starts a load for an empty tab.
				control_navigate_state();
			}
			break;
		}
		}
	}
	/**
	 * Opens the field editor with request code 7. onActivityResult picks up the edited value by
	 * result code 8 under "fieldvalue".
	 */
	private void add_pic_desc() {
		LogUtil.d(TAG, "编辑画册描述== isSelf"+isSelf);
	    Intent intent=new Intent(mActivity,FieldModifyActivity.class);
	    intent.putExtra("col_id", col_id);
	    intent.putExtra("fieldname", "修改画册引言");
	    intent.putExtra("edittext_value", col_summary);
	    mActivity.startActivityForResult(intent, 7);
	}
	/**
	 * The input is made non-focusable in onResume, so focus is restored here only when the user
	 * taps it.
	 */
	private void getEdittextFocuse() {
		input_content.setFocusable(true);
		input_content.setFocusableInTouchMode(true);
		input_content.requestFocus();
		input_content.requestFocusFromTouch();
	}
	/**
	 * Shows the summary if present. Otherwise the owner sees an edit prompt and other users get
	 * the line hidden.
	 */
	public void show_desc_text(){
		if(StringUtil.checkStr(col_summary)){
			add_pic_desc_text.setText(col_summary);
		}else if(isSelf){
			//编辑该条目
			add_pic_desc_text.setText("点击编辑画册描述");
		}else{
			//不显示该条目
			add_pic_desc_text.setVisibility(View.GONE);
		}
	}
	/**
	 * Lazily created in onClick for the hire/contact action.
	 */
	private FindmeToDesignService mFindmeToDesignService;

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG,"onResume()==need_refresh_community_topic_list is "+GlobalFlag.need_refresh_community_topic_list);
		// A flag set elsewhere asks for the diary tab to be rebuilt: page 1, views cleared, then a
		// full reload that also redraws the header.
		if(GlobalFlag.need_refresh_community_topic_list){
			GlobalFlag.need_refresh_community_topic_list=false;
			tab2page=1;
			tabIndex=1;
			tab2HasMoreData=true;
			view_group_cotent2.removeAllViews();
			initData(true);
		}
		// Keeps the comment box and scroll area from taking focus on return, so the keyboard does
		// not pop up until the box is tapped.
		input_content.setFocusable(false);
		setFocusable(false);
	}
	private void setFocusable(boolean isFocuse){
		scrollview.setFocusable(isFocuse);
		scrollview.setFocusableInTouchMode(isFocuse);
		body_ll.setFocusable(isFocuse);
		body_ll.setFocusableInTouchMode(isFocuse);
	}
	/**
	 * The add button acts on the tab shown: tab 0 picks photos, tab 1 writes a diary, tab 2 opens
	 * an empty purchase entry.
	 */
	private void addContent() {
		//内容填充效果图，日记
		switch (tabIndex) {
		case 0:
			//加图片
			add_photos();
			break;

		case 1://加日记
			add_dialary();
			break;
		case 2://加采购
			add_buylists(null);
			break;
		}
	}
	// 加效果图
	private void add_photos() {
		// Multi-select is on and results are broadcast under this action string. UploadPhotos is
		// set up in initUploadView to show upload progress.
		if(mTakePicUtil==null){
			mTakePicUtil=new TakePicUtil(mActivity);
		}
		mTakePicUtil.setChooseMore(true);
		mTakePicUtil.setBroadCast(true);
		mTakePicUtil.setActionString("com.fenrato.fenrato.user.img.upload.action.action");
		
		mTakePicUtil.ShowPickDialog();
	}
	// 加采购
	private void add_buylists(JSONObject jsonObject) {
		Bundle bundle=new Bundle();
		bundle.putInt("buylist_id", buylist_id);
		
		Intent intent=new Intent(mActivity,BuylistsDetailActivity.class);
		 intent.putExtra("buylist_id", buylist_id);
		 intent.putExtra("col_id",col_id);
		 intent.putExtra("isedit", isSelf);
		 if(jsonObject!=null){
			 intent.putExtra("jsonObject", jsonObject.toString());
		 }
		 mActivity.startActivityForResult(intent, 20);
	}
	// 加日记
	private void add_dialary() {
		// With no diary book yet (id 0 or less) the user is sent to the decoration form first;
		// otherwise the diary is published into the existing book.
		if(diary_book_id<=0){
			//先创建日记本--填写装修资料
			Bundle openDemand=new Bundle();
			openDemand.putInt("author_user_type", author_type);//先按照作者type来
			IntentUtil.activityForward(mActivity, MyDecratedFormActivity.class, openDemand, false);
		}else{
			//带上日记本id去发表日记
			Bundle bundle=new Bundle();
			bundle.putInt("book_id", diary_book_id);
			bundle.putBoolean("from_albumCol", true);
			IntentUtil.activityForward(mActivity, PublishDialaryActivity.class, bundle, false);
		}
	}
	
	/*初始化数据*/
	private void initData(boolean loadTopBottom) {
		isClick=false;
		MyThread thread = new MyThread(loadTopBottom);
		thread.start();
	}
	
	/*分享*/
	private void share() {
		// The popup is built once with isSelf; later calls only refresh its share data and col_id.
		if(mPopupShare==null){
			mPopupShare=new PopupShare(mActivity, root, isSelf);
		}
		mPopupShare.setObjParams(share);
		mPopupShare.setCol_id(col_id);
		mPopupShare.showPopupWindow();
	}
	/*给画册点赞*/
	private void like() {
        // A non-empty token counts as logged in; otherwise the login screen opens instead.
        if (StringUtil.checkStr(UserData.userToken)) {
        	new AsyLike("请求中...").execute();
		}else{
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
		}
	}
	/**
	 * Page number to request for the current tab; an out-of-range tabIndex yields 0.
	 */
	public int getCurTabPage() {
		int page=0;
		if(tabIndex==0){
			page=tab1page;
		}else if(tabIndex==1){
			page=tab2page;
		}else if(tabIndex==2){
			page=tab3page;
		}
		return page;
	}
	//添加数据到相应模块中
	public void addTabData(JSONObject resultObj) {
		switch (tabIndex) {
		case 0://效果图
			tab1HasMoreData=false;
			JSONObject collection_photos = resultObj.optJSONObject("collection_photos");
			if(collection_photos!=null){
				JSONArray photos = collection_photos.optJSONArray("photos");
				ArrayList<JSONObject> list1=JSONUtil.arrayToList(photos);
				if(list1!=null&&list1.size()>0){
					tabsSinglePageData.put(tabIndex, list1);
					tab1page++;
					tab1HasMoreData=true;
					photosList.addAll(list1);
				}
			}
			break;
		case 1://日记
			tab2HasMoreData=false;
			JSONObject collection_diaries = resultObj.optJSONObject("collection_diaries");
			if(collection_diaries!=null){
				JSONArray diaries = collection_diaries.optJSONArray("diaries");
				ArrayList<JSONObject> list2=JSONUtil.arrayToList(diaries);
				if(list2!=null&&list2.size()>0){
					tabsSinglePageData.put(tabIndex, list2);
					tab2page++;
					tab2HasMoreData=true;
					diariesList.addAll(list2);
				}
			}
			break;
		case 2://采购
			tab3HasMoreData=false;
			JSONObject collection_buylists = resultObj.optJSONObject("collection_buylists");
			if(collection_buylists!=null){
				JSONArray buylists = collection_buylists.optJSONArray("buylists");
				ArrayList<JSONObject> list3=JSONUtil.arrayToList(buylists);
				if(list3!=null&&list3.size()>0){
					tabsSinglePageData.put(tabIndex, list3);
					tab3page++;
					tab3HasMoreData=true;
					buylist.addAll(list3);
				}
			}
			break;
		}
	}
	/************以下绘制view******************/
	/*绘制表头必然都刷新*/
	public void bindTopViewData(JSONObject jsonObject) {
		JSONObject obj = jsonObject.optJSONObject("collection_info");
		if (obj != null) {
			obj = obj.optJSONObject("info");
			photo_count = obj.optInt("photo_count");
			diary_count = obj.optInt("diary_count");
			buylist_count = obj.optInt("buylist_count");
			buylist_total_cost=obj.optString("buylist_total_cost");//这个只针对采购
			share = obj.optJSONObject("share");//分享
			work_design_price=obj.optInt("work_design_price");
			cost_total_text_show=obj.optString("cost_total_text_show");
			
			author_id=obj.optInt("author_id");
			isSelf=String.valueOf(author_id).equals(UserData.userId);
			buylist_id=obj.optInt("buylist_id");
			author_type=obj.optInt("author_type");
			col_type=obj.optString("col_type");
			diary_book_id=obj.optInt("diary_book_id");
			
			String cover = obj.optString("cover");
			String author_face = obj.optString("author_face");
			String author_nick = obj.optString("author_nick");
			int view_count = obj.optInt("view_count");
			int liked_count = obj.optInt("liked_count");
			int comment_count = obj.optInt("comment_count");
			
			if(obj!=null){
				String col_name = obj.optString("col_name");
				String title_sub_3 = obj.optString("title_sub_3");
				col_summary = obj.optString("col_summary");
			/*标题---描述*/
			if (StringUtil.checkStr(col_name)) {
				title_text.setText(col_name+"");
			}
			if (StringUtil.checkStr(title_sub_3)) {
				desc_text.setText(title_sub_3);
			}
		}
		ImageView zhezhao_img=(ImageView)findViewById(R.id.zhezhao_img);
		// Cover and mask use a 4:3 box; a 1080px-wide screen gives 810px height.
		int showH=screenWidth * 3 / 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,showH);
		cover_img.setLayoutParams(params);
		zhezhao_img.setLayoutParams(params);
		
		/*封面*/
		mImgLoad.loadImg(cover_img, cover, R.drawable.default_fangkuai_pic); 
		
			/*作者信息*/ 
			ImageView head_img=(ImageView)findViewById(R.id.head_img);
			mImgLoad.loadImg(head_img, author_face, R.drawable.head_pic_default);
			head_img.setOnClickListener(this);
			
			if (StringUtil.checkStr(author_nick)) {
				nick_text.setText(author_nick+"");
			}
			see_num_text.setText(view_count+"");
			like_num_text.setText(liked_count+"");
			comment_num_text.setText(comment_count+"");
			
			// Runs after isSelf and col_summary are set above, since both decide how the summary
			// line looks.
			show_add_pic_desc();
			
		}
	}
	/**
	 * The summary line belongs to the photo tab only. Its click handler is attached just for the
	 * owner.
	 */
	private void show_add_pic_desc(){
		if(tabIndex==0){
			add_pic_desc_text.setVisibility(View.VISIBLE);
			if(isSelf){
				add_pic_desc_text.setOnClickListener(this);
			}
		}else{
			add_pic_desc_text.setVisibility(View.GONE);
		}
		show_desc_text();
	}
	/**
	 * Adjusts labels and the bottom bar by col_type. "work_gz" shows the construction cost if any,
	 * "work" shows the design fee per square metre if above 0, and "showhome" hides the bar. Any
	 * other type hides the whole tab strip.
	 */
	private void showViewBycol_type(){
		detail_bottom_view=findViewById(R.id.detail_bottom_view);
		if("work_gz".equals(col_type)){
			//施工照
			detail_bottom_view.setVisibility(View.VISIBLE);
			show_mark_text();
			designer_price_ll.setVisibility(View.VISIBLE);
			bottom_right_text2.setText("找我施工");
			tab_item_textView1.setText("作品");
			
			if(StringUtil.checkStr(cost_total_text_show)){
				bottom_right_text1.setText("该项目施工费约");
				designer_price_text.setText(cost_total_text_show);
			}else{
				designer_price_ll.setVisibility(View.GONE);
			}
			
		}else if("work".equals(col_type)) {
			//设计案例--有无设计费
			detail_bottom_view.setVisibility(View.VISIBLE);
			show_mark_text();
			//标记
			bottom_right_text2.setText("找我设计");
			// For example, a fee of 200 reads "200元/平米"; a fee of 0 hides the price row.
			if(work_design_price>0){
				bottom_right_text1.setText("该作品设计费约");
				designer_price_text.setText(work_design_price+"元/平米");
			}else{
				designer_price_ll.setVisibility(View.GONE);
			}
			tab_item_textView1.setText("完工照");
			
			
		}else if("showhome".equals(col_type)){
			show_mark_text();
			tab_item_textView1.setText("毕业照");
			//无底部
			detail_bottom_view.setVisibility(View.GONE);
		}else{
			findViewById(R.id.tab_root).setVisibility(View.GONE);
		}
		// The author badge is refreshed for every col_type, including the one that hides the tabs.
		show_mark_text();
	}
	private void show_mark_text() {
		// Badge by author type: 0 hides it, 1 and 2 show a role label; any other value leaves the
		// badge unchanged.
		switch (author_type) {
		case 0:
			  mark_text.setVisibility(View.GONE);
			break;
		case 1:
			  mark_text.setVisibility(View.VISIBLE);
			  mark_text.setText("设计师");
			break;
		case 2:
			  mark_text.setVisibility(View.VISIBLE);
			  mark_text.setText("工长");
			break;
		}
	}
	/*绘制导航栏*/
	private void bindNaigateData() {
		control_navigate_state();
	}
	
	private void initTabView() {
		tab_item_textView1=(TextView)findViewById(R.id.tab_item_textView1);
		tab_item_textView2=(TextView)findViewById(R.id.tab_item_textView2);
		tab_item_textView3=(TextView)findViewById(R.id.tab_item_textView3);
	}
	/**
	 * On each call, re-tags every tab with its index, shows only the current tab's container and
	 * underline, and writes the three counts. The last count shows the purchase total with a
	 * currency sign. It then fills the current tab.
	 */
	private void control_navigate_state() {
		for (int i = 0; i < imgId.length; i++) {
			View tab = findViewById(tabId[i]);
			tab.setOnClickListener(this);
			tab.setTag(i);
			ImageView tab_item_imageView = (ImageView) findViewById(imgId[i]);
			TextView tab_item_textView = (TextView) findViewById(textId1[i]);
			TextView num_item_textView = (TextView) findViewById(textId2[i]);
			LinearLayout view_group_cotent=(LinearLayout)findViewById(view_group_cotentId[i]);
			if (tabIndex == i) {
				view_group_cotent.setVisibility(View.VISIBLE);
				tab_item_imageView.setVisibility(View.VISIBLE);
				tab_item_textView.setSelected(true);
				num_item_textView.setSelected(true);
			} else {
				view_group_cotent.setVisibility(View.GONE);
				tab_item_imageView.setVisibility(View.INVISIBLE);
				tab_item_textView.setSelected(false);
				num_item_textView.setSelected(false);
			}
			if(i==0){
				num_item_textView.setText(photo_count+"");
			}else if(1 == i){
				num_item_textView.setText(diary_count+"");
			}else if(2 == i){
				num_item_textView.setText("￥"+buylist_total_cost);
			}
		}
		addviewByNavigateIndex();
	}
	/*根据导航栏位置index添加不同的view*/
	private void addviewByNavigateIndex() {
		// Only the author can add, and only when the author type is 1 or 0.
		if(isSelf&&(author_type==1||author_type==0)){
			add_text.setVisibility(View.VISIBLE);
		}else{
			add_text.setVisibility(View.GONE);
		}
		
		ArrayList<JSONObject> list=null;
		// The cached entry is the last page received, so binding it appends just those items.
		if(tabsSinglePageData.containsKey(tabIndex)){
			list = tabsSinglePageData.get(tabIndex);
		}
		LogUtil.d("addviewByNavigateIndex", "添加导航下得数据view==index is "+tabIndex+",jsonObject is ");
		switch (tabIndex) {
		case 0:
			if(list!=null&&list.size()>0){
				// On a fresh reply isClick is false and the page is bound. After a tab tap with
				// data already cached, the views already exist in the container, so nothing is
				// added.
				if(!isClick){
					bindView1Data(list);
				}
			}else{
				// A tapped tab with nothing cached triggers its first load without redrawing the
				// header.
				if(isClick){
					initData(false);
				}
			}
			if(author_type==1){
				add_text.setText("添加完工照");
			}else if(author_type==0){
				add_text.setText("添加毕业照");
			}
			break;
		case 1:
			if(list!=null&&list.size()>0){
				long time1 = System.currentTimeMillis();
				if(!isClick){
					bindView2Data(list);
				}
				long time2 = System.currentTimeMillis();
				LogUtil.d("time2", "bindView2Data(view2);"+(time2-time1));
			}else{
				if(isClick){
					initData(false);
				}
			}
			add_text.setText("添加日记");
			break;
		case 2:
			if(list!=null&&list.size()>0){
				if(!isClick){
					bindView3Data(list);
				}
			}else{
				if(isClick){
					initData(false);
				}
			}
			// Adding purchase lists is offered only to author type 0; other owners get the button
			// hidden on this tab.
			if(author_type==0){
				add_text.setText("添加清单");
			}else{
				add_text.setVisibility(View.GONE);
			}
			break;
		}
	}
	/*
	 *  效果图
	 */
	private void bindView1Data(ArrayList<JSONObject> list) {
		if(tab1HasMoreData){
			for (int i = 0; i < list.size(); i++) {
				View convertView=mInflater.inflate(R.layout.detail_tab1_listview_item, null);
				final JSONObject obj = list.get(i);
				ImageView more_edit_img=(ImageView) convertView.findViewById(R.id.more_edit_img);
				more_edit_img.setVisibility(isSelf?View.VISIBLE:View.GONE);
				TextView title_text=(TextView) convertView.findViewById(R.id.title_text);
				TextView desc_text=(TextView) convertView.findViewById(R.id.desc_text);
				TextView collect_num_text=(TextView) convertView.findViewById(R.id.collect_num_text);
				TextView comment_num_text=(TextView) convertView.findViewById(R.id.comment_num_text);
				RecyclingImageView img=(RecyclingImageView) convertView.findViewById(R.id.img);
				
				View item_comment_ll=convertView.findViewById(R.id.item_comment_ll);
				View item_collect_ll=convertView.findViewById(R.id.item_collect_ll);
				
				View item_album_like_ll=convertView.findViewById(R.id.item_album_like_ll);
				View item_share_ll=convertView.findViewById(R.id.item_share_ll);
				
				ImageView item_album_like_img= (ImageView)convertView.findViewById(R.id.item_album_like_img);
				TextView item_album_like_text = (TextView)convertView.findViewById(R.id.item_album_like_text);
				
				LikeModel likeModel=new LikeModel();
				likeModel.like_img=item_album_like_img;
				likeModel.like_text=item_album_like_text;
				
				// The model was just created, so this reflects its initial like_status. The real
				// state is applied later by AsyGetPhotos_like_status.
				int like_status=likeModel.like_status;
				if(1 == like_status){
					item_album_like_img.setSelected(true);
				}else{
					item_album_like_img.setSelected(false);
				}
				
				int photo_id = obj.optInt("photo_id");
				likeimgMaps.put(photo_id, likeModel);
				
				title_text.setVisibility(View.GONE);
				
				String pic = obj.optString("pic_detail");
				int col_count = obj.optInt("col_count");//画册收藏数
				int comment_count = obj.optInt("comment_count");
				String author_nick = obj.optString("author_nick");
				String col_name = obj.optString("col_name");
				String col_remark = obj.optString("col_remark");
				
				LogUtil.d(TAG, "绑定数据==pic is "+pic+",col_count is "+col_count+",comment_count is "+comment_count+",author_nick is "+author_nick+",col_name is "+col_name+",col_remark is "+col_remark);
				if(StringUtil.checkStr(col_remark)){
					desc_text.setVisibility(View.VISIBLE);
					desc_text.setText(col_remark+"");
				}else{
					desc_text.setVisibility(View.GONE);
				}
				/*维护存放图片宽高*/
				addPicsDetailList(obj,img);
				collect_num_text.setText(col_count+"");
				comment_num_text.setText(comment_count+"");
				convertView.setTag(i);
				
				mImgLoad.loadImg(img, pic, 0); 
				//进入查看大图
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The browser gets the full size list plus the tapped photo's index in
						// photosList and the next page number, so it can page further on its own.
						String pic = obj.optString("pic");
						Bundle bundle=new Bundle();
						bundle.putString("jsonArrayImgStr", picsDetailJSONArray.toString());
						bundle.putString("pic_key", "pic_l");
						bundle.putInt("cur_pic_index", getIndex(pic,photosList));
						bundle.putBoolean("need_load_more", true);
						bundle.putInt("page", tab1page);
						bundle.putInt("col_id", col_id);
						IntentUtil.activityForward(mActivity, BrowseImgActivity.class, bundle, false);
					}
				});
				item_comment_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//回复
						Bundle b2 = new Bundle();
						int photo_id = obj.optInt("photo_id");
						// The comment screen is opened with the photo id in the col_id slot and
						// comment_type 1.
						b2.putInt("col_id", photo_id);//传图片id作为评论对象id
						b2.putInt("comment_type", 1);
						IntentUtil.activityForward(mActivity, DetaiToMoreCommentActivity.class, b2, false);
					}
				});
				item_collect_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.d(TAG, "收入画册==");
						if (!StringUtil.checkStr(UserData.userToken)) {
							IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
						}else{
							 String pic = obj.optString("pic");
							 int photo_id = obj.optInt("photo_id");
							 // The user's collections are fetched first; the collect popup opens
							 // only when that list comes back.
							 new AsyGetData("",pic,photo_id).execute();
						}
					}
				});
				item_album_like_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StringUtil.checkStr(UserData.userToken)) {
							IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
						}else{
							int photo_id = obj.optInt("photo_id");
							// The like request uses the col_id carried by the photo item, not the
							// activity field.
							int col_id = obj.optInt("col_id");
							action_photo_like(photo_id,col_id);
						}
					}
				});
				item_share_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						share();
					}
				});
				more_edit_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//编辑--删除/设置封面
						int photo_id = obj.optInt("photo_id");
						String pic = obj.optString("pic");
						popu_more_edit(photo_id,pic);
					}
				});
				view_group_cotent1.addView(convertView);
			}
			if(tabIndex==0){
				operateLike();
			}
		}
	}
	/**
	 * One popup is reused for delete and set-as-cover. It can change cover_img directly, and it
	 * reports deletions through onDelResult.
	 */
	protected void popu_more_edit(int photo_id, String pic) {
		//初始化弹窗
		if(mPopuPhotosEdit==null){
			mPopuPhotosEdit=new PopuPhotosEdit(mActivity,root);
		}
		mPopuPhotosEdit.setParams(col_id,photo_id,pic);
		mPopuPhotosEdit.setImageView(cover_img,mImgLoad);
		mPopuPhotosEdit.setDelResultListener(this);
		mPopuPhotosEdit.showPopu();
		
	}
	/**
	 * A missing or non-positive photo id shows a toast and sends no request.
	 */
	protected void action_photo_like(int photo_id, int col_id) {
		if(photo_id<=0){
			ToastUtil.showToast(mActivity, 0, "图片不存在", true);
		}else{
			new AsyAction_photo_like("",photo_id,col_id).execute();
		}
	}
	/**
	 * Query payload of {"photo_id": id} objects, rebuilt by operateLike just before the status
	 * task reads it.
	 */
	ArrayList<JSONObject> list;//图片喜欢状态
	
	/**
	 * Asks the server which bound photos the user has liked. The query covers every id in
	 * likeimgMaps, not just the newest page.
	 */
	private void operateLike() {
		list=new ArrayList<JSONObject>();
		for (Map.Entry<Integer, LikeModel> map : likeimgMaps.entrySet()) {
			int key = map.getKey();
			JSONObject obj=new JSONObject();
			try {
				obj.put("photo_id", key);
				list.add(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new AsyGetPhotos_like_status().execute(); 
	}
	/**
	 * The reply is an array of liked photo ids. Each one that is still in likeimgMaps gets its
	 * heart selected and status set to 1; ids not in the reply are left untouched.
	 */
	private class AsyGetPhotos_like_status extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Void... params) {
			return mLikeStatusJsonService.getPhotos_like_status(list,"photo_id");
		}
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if(result!=null&&result.length()>0){
				for (int l = 0; l < result.length(); l++) {
					 int id = result.optInt(l);
					if(likeimgMaps.containsKey(id)){
						//赞过
						LikeModel likeModel = likeimgMaps.get(id);
						likeModel.like_img.setSelected(true);
						likeModel.like_status=1;
						likeimgMaps.put(id,likeModel);
					}
				}
			}
		}
	}
	/**
	 * Toggles one photo's like. The current status is read from likeimgMaps on the UI thread when
	 * the task is created and sent to the server.
	 */
	private class AsyAction_photo_like extends MyAsyncTask {
		int photo_id,col_id;
		int like_status = 0;
		LikeModel likeModel;
		protected AsyAction_photo_like(String title, int photo_id, int col_id) {
			super(title);
			this.photo_id=photo_id;
			this.col_id=col_id;
			if(likeimgMaps.containsKey(photo_id)){
				//赞过
				likeModel = likeimgMaps.get(photo_id);
				like_status = likeModel.like_status;
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.action_photo_like(photo_id,like_status,col_id);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "喜欢操作==result is "+result+",like_status is "+like_status+",photo_id is "+photo_id+",col_id is "+col_id);
			if(result!=null){
				// With no registered model there are no views to update, so the reply is dropped.
				if(likeModel==null){
					return;
				}
				JSONObject action_photo_like = ((JSONObject) result).optJSONObject("action_photo_like");
				if(action_photo_like!=null){
					JSONObject ret = action_photo_like.optJSONObject("ret");
					if(ret!=null){
						// The server's status wins. For example, sending 1 and receiving 0 clears
						// the selection and stores 0 back into the map.
						int like_status = ret.optInt("like_status");
						ImageView like_img = likeModel.like_img;
						if(like_status == 1){
							like_img.setSelected(true);
						}else{
							like_img.setSelected(false);
						}
						//更新到本地
						likeModel.like_status=like_status;
						likeimgMaps.put(photo_id, likeModel);
					}
				}
			}
		}
	}
	/**
	 * Loads the user's own collections off the UI thread into the shared my_idea_collections
	 * field. Only a non-null list opens the collect popup for the chosen photo.
	 */
	private class AsyGetData extends MyAsyncTask {
		String pic;
		int photo_id;
		protected AsyGetData(String title, String pic, int photo_id) {
			super(title);
			this.pic=pic;
			this.photo_id=photo_id;
		}
		@Override
		protected Object doInBackground(Object... params) {
			my_idea_collections = mUserJsonService.getMy_idea_collections();
			return my_idea_collections;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "收入画册==onPostExecute()==my_idea_collections is "+String.valueOf(my_idea_collections));
			if(my_idea_collections!=null){
				pics_collect(pic,photo_id,col_id);
			}
		}
	}
	/**
	 * Returns -1 when curpic is empty, otherwise the last index whose "pic" equals it, or 0 if
	 * none match. Example: curpic "b" in [a, b, c] gives 1; curpic "z" gives 0.
	 */
	protected int getIndex(String curpic, ArrayList<JSONObject> collection_photos) {
		int curIndex=-1;
		if(StringUtil.checkStr(curpic)){
			curIndex=0;
			for (int i = 0; i < collection_photos.size(); i++) {
				JSONObject obj = collection_photos.get(i);
				String pic = obj.optString("pic");
				if(StringUtil.checkStr(curpic)&&curpic.equals(pic)){
					curIndex=i;
				}
			}
		}
		return curIndex;
	}
	/**
	 * Records the photo for the image browser and sizes its view to keep the aspect ratio. With
	 * showImgW 1020, an 800x600 photo gets 1020x765. With either size missing or 0 it gets
	 * 1020x680.
	 */
	private void addPicsDetailList(JSONObject obj,RecyclingImageView img) {
		String pic_detail = obj.optString("pic_detail");
		int pic_width = obj.optInt("pic_width");
		int pic_height = obj.optInt("pic_height");
		/*初始化图片控件的宽高*/
		RelativeLayout.LayoutParams params;
		JSONObject picObj=new JSONObject();
		try {
			picObj.put("pic_l",pic_detail);
			picObj.put("pic_width",pic_width);
			picObj.put("pic_height",pic_height);
			
			picsDetailJSONArray.put(picObj);
		} catch (JSONException e) {
			e.printStackTrace();
		
		}
		if(pic_width>0&&pic_height>0){//防止异常
			params= new RelativeLayout.LayoutParams(showImgW, showImgW *pic_height/pic_width);
		}else{//无宽高时按默认比例
			params= new RelativeLayout.LayoutParams(showImgW, showImgW*2/3);
		}
		img.setLayoutParams(params);
	}
	/*收藏图片*/
	private void pics_collect(String pic,int photo_id,int col_id) {
		if(mPopuColPic==null){
			mPopuColPic=new PopuColPic(mActivity,root);
		}
		mPopuColPic.setParams(mImgLoad,my_idea_collections,pic,col_id,photo_id);
		mPopuColPic.showPopu();
	}
	
	/*
	 * 日记
	 */
	private long time0;
	/**
	 * Appends one card per diary of the newest page when tab2HasMoreData is set. Each card opens
	 * the diary detail by diary_id and shows its pictures in a grid.
	 */
	private void bindView2Data(ArrayList<JSONObject> list) {
		if(tab2HasMoreData){
		long time1 = System.currentTimeMillis();
		LogUtil.d("initData", "bindView2Data==绘制开始==size is "+list.size()+",time is "+(time1-time0));
		for (int i = 0; i < list.size(); i++) {
			final JSONObject obj = (JSONObject) list.get(i);
			LogUtil.d("bindView2Data", "obj is "+obj);
			int diary_id = obj.optInt("diary_id");
			String post_date = obj.optString("post_date");
			String section_name = obj.optString("section_name");
			String section_value = obj.optString("section_value");
			String content = obj.optString("content");
			String author_face = obj.optString("author_face");
			String author_nick = obj.optString("author_nick");
			JSONArray pics = obj.optJSONArray("pics");//图片
			int comment_count = obj.optInt("comment_count");
			
			 View view=mInflater.inflate(R.layout.detail_tab2_listview_item, null);
			 View item_root=view.findViewById(R.id.item_root);
			 item_root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int diary_id = obj.optInt("diary_id");
					Bundle bundle=new Bundle();
					bundle.putInt("diary_id", diary_id);
					IntentUtil.activityForward(mActivity, DecratedDialaryDetailActivity.class, bundle, false);
				}
			});
			 TextView date_text=(TextView)view.findViewById(R.id.date_text);
			 TextView title_text=(TextView)view.findViewById(R.id.title_text);
			 TextView desc_text=(TextView)view.findViewById(R.id.desc_text);
			 TextView comment_count_text=(TextView)view.findViewById(R.id.comment_count_text);
			 
			 MyGridView my_gridView=(MyGridView)view.findViewById(R.id.my_gridView);
			 
			 date_text.setText(post_date+"");
			 title_text.setText(section_name+"");
			 desc_text.setText(content+"");
			comment_count_text.setText(comment_count+"");
			
			showRelatedDiscussionPics(pics,my_gridView);
			view_group_cotent2.addView(view);
		}
			long time2 = System.currentTimeMillis();
			LogUtil.d("initData", "bindView2Data==绘制结束==size is "+list.size()+"time is "+(time2-time1));
		}
	}
	/*日记图片九宫格*/
	private void showRelatedDiscussionPics(final JSONArray pics,
			MyGridView my_gridView) {
		if(pics!=null&&pics.length()>0){
			final int showW=(screenWidth-DisplayUtil.dipToPixel(10)*6-DisplayUtil.dipToPixel(0))/3;
			my_gridView.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Every cell is inflated fresh, as convertView is not reused.
					View view=mInflater.inflate(R.layout.browser_img_item, null);
					RecyclingImageView xiangce_img=(RecyclingImageView)view.findViewById(R.id.xiangce_img);
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(showW,showW);
					xiangce_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					xiangce_img.setLayoutParams(params);//宽高相等
					
					final JSONObject obj = pics.optJSONObject(position);
					final String pic = obj.optString("pic");
					
					mImgLoad.loadImg(xiangce_img, pic, R.drawable.default_fangkuai_pic);
					xiangce_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							String pic = obj.optString("pic");
							
							Bundle bundle=new Bundle();
							// The browser gets this diary's picture array, not the photo tab's
							// list, along with the tapped picture's index in it.
							bundle.putString("jsonArrayImgStr", pics.toString());
							bundle.putString("pic_key", "pic_l");
							bundle.putInt("cur_pic_index", getIndex(pic,JSONUtil.arrayToList(pics)));
							IntentUtil.activityForward(mActivity, BrowseImgActivity.class, bundle, false);
						}
					});
					return view;
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public Object getItem(int position) {
					return position;
				}
				@Override
				public int getCount() {
					return pics.length();
				}
			});
		}else{
			my_gridView.setVisibility(View.GONE);
		}
	}
	/*
	 * 采购
	 */
	private void bindView3Data(ArrayList<JSONObject> list) {
		LogUtil.d("bindView3Data", "bindView3Data()==buylist_total_cost is "+buylist_total_cost+",tab3page is "+tab3page+",tab3HasMoreData is "+tab3HasMoreData+",tabIndex is "+tabIndex+",col_id is "+col_id);
		if(tab3HasMoreData){
			if(StringUtil.checkStr(buylist_total_cost)&&!buylist_total_cost.startsWith("0.0")&&buylist_total_cost.length()!=1){
				for (int i = 0; i < list.size(); i++) {
					View view=mInflater.inflate(R.layout.album_col_detail_buylist_item, null);
					 View head_rl = view.findViewById(R.id.head_rl);
					 TextView section_text=(TextView)view.findViewById(R.id.section_text);
					 TextView total_text=(TextView)view.findViewById(R.id.total_text);
					 LinearLayout detail_list_group=(LinearLayout)view.findViewById(R.id.detail_list_group);
					 JSONObject buylistObj = list.get(i);
					 String cat_name = buylistObj.optString("cat_name");
					 int detail_count = buylistObj.optInt("detail_count");
					 if(StringUtil.checkStr(cat_name)){
						 section_text.setText(cat_name+"");
					 }
					 // Each category total is the sum of its lines' prices, each cut to a whole
					 // number.
					 int totalSumary=0;

					 JSONArray detail_list = buylistObj.optJSONArray("detail_list");
					 if(detail_list!=null&&detail_list.length()>0){
						 // Clears the group so that only this category's lines are shown.
						 detail_list_group.removeAllViews();
							for (int j = 0; j < detail_list.length(); j++) {
							View detail_list_view=mInflater.inflate(R.layout.detail_list_group_item, null);
								View item_root=detail_list_view.findViewById(R.id.item_root);
								TextView content_text=(TextView)detail_list_view.findViewById(R.id.content_text);
								TextView brand_name_text=(TextView)detail_list_view.findViewById(R.id.brand_name_text);
								TextView text1=(TextView)detail_list_view.findViewById(R.id.text1);
								TextView text2=(TextView)detail_list_view.findViewById(R.id.text2);

								ImageView buylist_recomend_img=(ImageView)detail_list_view.findViewById(R.id.buylist_recomend_img);
								ImageView img=(ImageView)detail_list_view.findViewById(R.id.img);

							final JSONObject detail_list_obj = detail_list.optJSONObject(j);

								int detail_id = detail_list_obj.optInt("detail_id");
								String name = detail_list_obj.optString("name");
								String sub_name = detail_list_obj.optString("sub_name");
								String price_sum = detail_list_obj.optString("price_sum");
								int amount = detail_list_obj.optInt("amount");
								String pic_r230 = detail_list_obj.optString("pic");
								int ratings = detail_list_obj.optInt("ratings");

								buylist_recomend_img.setSelected(ratings>0);
								img.setVisibility(View.VISIBLE);
								mImgLoad.loadImg(img, pic_r230, R.drawable.buylist_default_img);
								 
								 if(StringUtil.checkStr(sub_name)){
									 brand_name_text.setVisibility(View.VISIBLE);
									 brand_name_text.setText(sub_name+"");
									}else{
										 brand_name_text.setVisibility(View.GONE);
									}
								
								content_text.setText(name+"");
								
								if(StringUtil.checkStr(price_sum)){
							    	double price = Double.parseDouble(price_sum);
							    	// For example, "128.9" adds 128 and displays "￥128.00".
							    	totalSumary+=(int)price;
							    	text1.setText("￥"+(int)price+(StringUtil.checkStr(sub_name)?".00":".00"));
							    }
								text2.setText(" x"+amount);
								
								//进入采购详情
								item_root.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Opens the purchase screen with this line's JSON, so the
										// owner can edit it there.
										add_buylists(detail_list_obj);
									}
								});
								detail_list_group.addView(detail_list_view);
							}
					 }
					 total_text.setText("￥"+totalSumary+".00");
					 view_group_cotent3.addView(view);
				 }
			}
		}
	}
	
	//赞了的人
	private void likePerson() {
		
	}
	
	/**
	 * Redraws the liked-users avatar row and up to 10 comments from the reply. The "more" links
	 * become clickable only when their list is non-empty. Both groups are cleared first, so a
	 * reload does not duplicate them.
	 */
	private void commentViewData(JSONObject obj) {
		if(obj!=null){
			JSONObject collection_liked_users = obj.optJSONObject("collection_liked_users");
			LogUtil.d(TAG, "评论view展示111==collection_liked_users is "+collection_liked_users);
			if(collection_liked_users!=null){
				JSONArray users = collection_liked_users.optJSONArray("users");
				if(users!=null){
					headimg_group.removeAllViews();
					int total=users.length();
					// The count shown is the number of users in this reply, not a separate total
					// from the server.
					text1.setText("赞过的人（"+total+"）");
					if(total>0){
						findViewById(R.id.text1_more).setOnClickListener(this);
					}
					for (int i = 0; i < users.length(); i++) {
						final JSONObject jsonObject = users.optJSONObject(i);
						String author_nick = jsonObject.optString("author_nick");
						String author_face = jsonObject.optString("author_face");
						
						View view=mInflater.inflate(R.layout.circle_imgview, null);
						CircularImage head_img=(CircularImage)view.findViewById(R.id.head_img);
						mImgLoad.loadImg(head_img, author_face, R.drawable.head_pic_default);
						 head_img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								 int author_id= jsonObject.optInt("author_id");
								 int author_type= jsonObject.optInt("author_type");
								IntentUtil.forwardWitchSpaceActivity(mActivity, author_type, author_id);
							}
						});
						 
						headimg_group.addView(view);
					 }
				}
			}
			
			JSONObject collection_comments = obj.optJSONObject("collection_comments");
			LogUtil.d(TAG, "评论view展示222==collection_comments is "+collection_comments);
			JSONArray comments = collection_comments!=null?collection_comments.optJSONArray("comments"):null;
			
			if(comments!=null){
				int total=comments.length();
				text2.setText("评论（"+total+"）");
				if(total>0){
					findViewById(R.id.text2_more).setOnClickListener(this);
				}
				
				LinearLayout comment_group=(LinearLayout)findViewById(R.id.comment_group);
				comment_group.removeAllViews();
				LogUtil.d("comments", "评论展示==total is "+total);
				int length = comments.length();
				// Only the first 10 comments are drawn here; the rest are reached via the "more"
				// link.
				if(length>10){
					length=10;
				}
				for (int i = 0; i < length; i++) {
					View view=mInflater.inflate(R.layout.detail_comment_list_item, null);
					final JSONObject jsonObject = comments.optJSONObject(i);
					int comment_parent_id= jsonObject.optInt("comment_parent_id");//回复
					int comment_id = jsonObject.optInt("comment_id");
					int item_id = jsonObject.optInt("item_id");
					int author_id = jsonObject.optInt("author_id");
					String author_nick = jsonObject.optString("author_nick");
					String author_face = jsonObject.optString("author_face");
					String content = jsonObject.optString("content");
					String create_time = jsonObject.optString("create_time");
					String photo_pic = jsonObject.optString("photo_pic");
					int author_type = jsonObject.optInt("author_type");
					
					View item_root=view.findViewById(R.id.item_root);
					CircularImage head_img=(CircularImage)view.findViewById(R.id.head_img);
					 RecyclingImageView img=(RecyclingImageView)view.findViewById(R.id.img);
					TextView nick=(TextView)view.findViewById(R.id.nick);
					TextView mark_text=(TextView)view.findViewById(R.id.mark_text);
					TextView comment_text=(TextView)view.findViewById(R.id.comment_text);
					TextView time_text=(TextView)view.findViewById(R.id.time_text);
					
					// Replies get a fixed-size avatar with a left margin derived from half that
					// size, so they sit indented under the comment they answer.
					if (comment_parent_id > 0) {//为回复
						int w = mActivity.getResources().getDimensionPixelOffset(R.dimen.head_mid_size);
						RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(w,w);
						params.leftMargin = DisplayUtil.dipToPixel(w/2);
						params.topMargin = DisplayUtil.dipToPixel(10);
						params.rightMargin = DisplayUtil.dipToPixel(10);
						params.bottomMargin = DisplayUtil.dipToPixel(10);
						head_img.setLayoutParams(params);
					}
					
					mImgLoad.loadImg(head_img, author_face, R.drawable.head_pic_default);
					if(StringUtil.checkStr(photo_pic)&&photo_pic.startsWith("http://")){
						img.setVisibility(View.VISIBLE);
						mImgLoad.loadImg(img, photo_pic, R.drawable.default_fangkuai_pic);
					}else{
						img.setVisibility(View.GONE);
					}
					if(author_type==1){
						mark_text.setVisibility(View.VISIBLE);
					}else{
						mark_text.setVisibility(View.GONE);
					}
					nick.setText(author_nick+"");
					comment_text.setText(content+"");
					time_text.setText(create_time+"");

					item_root.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							 String author_nick= jsonObject.optString("author_nick");
							 int item_id = jsonObject.optInt("item_id");
							 int comment_id = jsonObject.optInt("comment_id");
							 int comment_parent_id= jsonObject.optInt("comment_parent_id");
							 int author_id= jsonObject.optInt("author_id");
							
							// One comment popup is reused. Each tap fills it with this comment's
							// author and ids and type "2", plus the shared input box.
							if(mPopuComment==null){
					    		mPopuComment=new PopuComment(mActivity,findViewById(R.id.root));
					    	}
							mPopuComment.setView(scrollview);
							mPopuComment.setParams(author_nick,col_id+"",2+"",author_id+"",comment_id+"",comment_parent_id+"",input_content);
							mPopuComment.setPopuResultListener(new PopuComment.PopuResultListener() {
					    		@Override
					    		public void onPopuResultListener(String comment_content) {
					    			// A non-empty reply marks the reload as comment-driven and
					    			// redraws the whole page.
					    			if(StringUtil.checkStr(comment_content)){
					    				isComment=true;
					    				initData(true);
					    			}
					    		}
					    	});
							mPopuComment.showPopu();
						}
					});
					
					head_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int author_type= jsonObject.optInt("author_type");
							int author_id= jsonObject.optInt("author_id");
							IntentUtil.forwardWitchSpaceActivity(mActivity,author_type,author_id);
						}
					});
					comment_group.addView(view);
				 }
			}
		}
	}
	/**
	 * Opens the space screen for the author type: 0, 1 or 2. Any other type opens nothing.
	 */
	protected void activityFw1(int author_id, int author_type) {
		Bundle bundle=new Bundle();
		bundle.putInt("author_id", author_id);//作者跳转id
		if(author_type==0){
			IntentUtil.activityForward(mActivity,HouseownerSpaceActivity.class,bundle, false);
		}else if(1 == author_type){
			IntentUtil.activityForward(mActivity,DesignerSpaceActivity.class,bundle, false);
		}else if(2 == author_type){
			IntentUtil.activityForward(mActivity,WorkerSpaceActivity.class,bundle, false);
		}
	}
	/**
	 * Finds the comment views. The send key on the soft keyboard posts the comment.
	 */
	private void initCommentView() {
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		findViewById(R.id.input_ll).setOnClickListener(this);
		
		headimg_group=(LinearLayout)findViewById(R.id.headimg_group);
		
		head_img=(CircularImage)findViewById(R.id.head_img);
		
		input_content=(EditText)findViewById(R.id.input_content);
		input_content.setOnClickListener(this);
		input_content.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled=false;
				// The keyboard is hidden before sending, and returning true marks the action as
				// consumed.
				if(actionId==EditorInfo.IME_ACTION_SEND){
					// 点击发送的时候 先将键盘收起来
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					commentSend();
					handled = true;
				}
				return handled;
			}
		});
		
	}
	
	/**
	 * Requires a login and non-empty text. The text is kept in contentComment for the background
	 * task.
	 */
	protected void commentSend() {
	if (!StringUtil.checkStr(UserData.userToken)) {
		IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
	} else {
		contentComment = input_content.getText().toString();
		if (!StringUtil.checkStr(contentComment)) {
			ToastUtil.showToast(mActivity, 0, "内容不能为空哟", true);
		} else {
			new AsyPublishComment("").execute();
		}
	}
}
	private String contentComment;
	/**
	 * Posts a top-level comment on this collection with type "2" and parent "0". The input box is
	 * cleared when the task is created, on the UI thread, before the request runs.
	 */
	private class AsyPublishComment extends MyAsyncTask {
		protected AsyPublishComment(String title) {
			super(title);
			input_content.setText("");
		}
		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.publishComment(contentComment,col_id+"", "2","0");
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d(TAG, "发表评论==result is "+result);
			if(result!=null){
				JSONObject resultObj = (JSONObject)result;
				JSONObject data = resultObj.optJSONObject("data");
				// Without "data", the server's errstr is shown if there is one.
				if(data==null){
					String errstr = resultObj.optString("errstr");
					if(StringUtil.checkStr(errstr)){
						ToastUtil.showToast(mActivity, 0, errstr, true);
					}
				}else{
					JSONObject action_comment_post = data.optJSONObject("action_comment_post");
					if(action_comment_post!=null){
						JSONObject ret = action_comment_post.optJSONObject("ret");
						ToastUtil.showToast(mActivity, 0, "回复成功", true);
						if(ret!=null){
							int comment_id = ret.optInt("comment_id");
							LogUtil.d(TAG, "回复成功：comment_id is "+comment_id);
							// After a successful post the page reloads in full with isComment set.
							isComment=true;
							initData(true); 
						}
					}
				}
			}
		}
	}

	/**
	 * Receives MyThread's reply on the UI thread under what == 666; arg1 1 means a full refresh. A
	 * null reply still closes the dialog and resets the paging guard but leaves the views
	 * untouched.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 666://子线程请求详情数据返回
			disLoadingDialog();
			JSONObject resultObj=(JSONObject)msg.obj;
			isFirstLoading=false;
			start_req = 0;// 每次刷新清空请求滑动
			// Turns image loading back on before new views are bound.
			mImgLoad.setNeedLoad(true);// 如果以前是false就把改为true
			
			if (resultObj != null) {
				body_ll.setVisibility(View.VISIBLE);
				
				time0 = System.currentTimeMillis();
				int arg1 = msg.arg1;
				boolean loadTopBottom=(arg1>0)?true:false;
				LogUtil.d("initData", "开始解析==loadTopBottom is "+loadTopBottom+",isComment is "+isComment);
				
				// Must come before the binds below, because they read the page this step caches.
				addTabData(resultObj);//添加公共数据
				
				if(loadTopBottom){
					bindTopViewData(resultObj);//刷新顶部
					bindNaigateData();//刷新导航
					commentViewData(resultObj);//刷新评论
					showViewBycol_type();// 页面视图绘制
					LogUtil.d("onPostExecute", "回到顶部==");
				}else{
					LogUtil.d("onPostExecute", "刷新日记==");
					bindNaigateData();//刷新导航
				}
			
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run too.
		return false;
	}
	/*上传效果图*/
	private void upload_photos(String uoload_picJSONArray) {
		LogUtil.d(TAG, "upload_photos()==uoload_picJSONArray is "+uoload_picJSONArray);
		if(StringUtil.checkStr(uoload_picJSONArray)){
			mUploadPhotos.upload_photos(uoload_picJSONArray);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {
		super.onActivityResult(requestCode, resultcode, data);
		// Branches on the result code, not the request code. 8 carries an edited summary, 17 asks
		// for a full reload, and 19 rebuilds the purchase tab from page 1.
		switch (resultcode) {
	    case 8:
	      col_summary=data.getStringExtra("fieldvalue");
	      if(StringUtil.checkStr(col_summary)){
	    	  add_pic_desc_text.setText(col_summary);
	      }
	      break;
	    case 17:
	    	initData(true);
	    	break;
	    case 19://采购修改--刷新采购视图
	    	tab3page=1;
	    	tabIndex=2;
	    	tab3HasMoreData=true;
	    	view_group_cotent3.removeAllViews();
	    	initData(true);
	    	break;
		}
		
		// A picture returned for request code 2 is wrapped as a one-element [{"pic_l": path}]
		// array and uploaded. An empty path stops here.
		if(requestCode==2&&resultcode==RESULT_OK&&mTakePicUtil!=null){
			String pathFromTakePic = mTakePicUtil.getBitmapPath2(data);
			if(!StringUtil.checkStr(pathFromTakePic)){
				return;
			}
			JSONArray upload_picJSONArray=new JSONArray();
			JSONObject obj=new JSONObject();
			try {
				obj.put("pic_l",pathFromTakePic);
				upload_picJSONArray.put(obj);
				upload_photos(upload_picJSONArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initUploadView.
		super.onDestroy();
		//注销上传提示
		mUploadPhotos.unRegisterReceiver();
	}
	
	/**
	 * Toggles the collection like. The status at call time is sent, and on any reply the stored
	 * status flips and the count is taken from the reply. Example: status 1 and liked_count 5 in
	 * the reply give the unliked icon, status 0, and "5".
	 */
	private class AsyLike extends MyAsyncTask {
		protected AsyLike(String title) {
			super(title);
		}
		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.action_collection_like(col_id,like_status);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result!=null){
				// Signals other lists that a like changed and they need a refresh.
				GlobalFlag.like_after_need_refresh_list=true;
				JSONObject jsonObject=(JSONObject)result;
				
				liked_count = jsonObject.optInt("liked_count");
				like_num_text.setText(liked_count+"");
				
				if (like_status == 1) {// 已赞
					img1.setImageResource(R.drawable.titlebar_unlike);
					like_status=0;
				} else {
					img1.setImageResource(R.drawable.titlebar_like);
					like_status=1;
				}
			}
		}
	}
	
	/**
	 * Runs one detail request for the current tab and page. The loading dialog is shown in the
	 * constructor, which runs on the calling thread. The reply is posted to mHandler as message
	 * 666 with arg1 1 for a full refresh.
	 */
	private class MyThread extends Thread{
		boolean loadTopBottom;
		public MyThread(boolean loadTopBottom) {
			this.loadTopBottom=loadTopBottom;
			showLoadingDialog("");
		}
		@Override
		public void run() {
			mDesignerJsonService.setNeedCach(false);
			// tabIndex and the page are read when the thread runs, so a tab change before then
			// alters what is requested.
			JSONObject jsonObject = mDesignerJsonService.getDesignerDetail(col_id+"",
					tabs[tabIndex],getCurTabPage());
			
			
			Message msg=new Message();
			msg.what=666;
			msg.obj=jsonObject;
			msg.arg1=loadTopBottom?1:0;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Same request and binding as MyThread plus handleMessage, done as an AsyncTask. It also
	 * closes a leftover dialog on later loads. After a full refresh that was not caused by a
	 * comment, it scrolls back to the top.
	 */
	private class AsyloadData extends MyAsyncTask {
		boolean loadTopBottom;
		protected AsyloadData(String title,boolean loadTopBottom) {
			super(title);
			this.loadTopBottom=loadTopBottom;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFirstLoading&&pdialog!=null&&pdialog.isShowing()){
				pdialog.dismiss();
				pdialog=null;
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			long time11 = System.currentTimeMillis();
			LogUtil.d("intData", "doInBackground==");
			
			mDesignerJsonService.setNeedCach(false);
			JSONObject jsonObject = mDesignerJsonService.getDesignerDetail(col_id+"",
					tabs[tabIndex],getCurTabPage());
			
			long time22 = System.currentTimeMillis();
			LogUtil.d("intData", "doInBackground()==time is "+(time22-time11));
			return jsonObject;
		}
		
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			LogUtil.d("onPostExecute", "tabIndex is "+tabIndex+",tab2page is "+tab2page+",result is "+result);
			
			isFirstLoading=false;
			
			start_req = 0;// 每次刷新清空请求滑动
			mImgLoad.setNeedLoad(true);// 如果以前是false就把改为true
			
			JSONObject resultObj=(JSONObject)result;
			if (resultObj != null) {
				body_ll.setVisibility(View.VISIBLE);
				
				time0 = System.currentTimeMillis();
				LogUtil.d("initData", "开始解析==loadTopBottom is "+loadTopBottom+",isComment is "+isComment);
				
				addTabData(resultObj);//添加公共数据
				
				if(loadTopBottom){
					bindTopViewData(resultObj);//刷新顶部
					bindNaigateData();//刷新导航
					commentViewData(resultObj);//刷新评论
					showViewBycol_type();// 页面视图绘制
					if(!isComment){
						LogUtil.d("initData", "回到顶部====");
						// Posted so the scroll runs after the new views are laid out.
						scrollview.post(new Runnable() {
							@Override
							public void run() {
								scrollview.fullScroll(View.FOCUS_UP);
							}
						});
					}
				}else{
					LogUtil.d("onPostExecute", "刷新日记==");
					bindNaigateData();//刷新导航
				}
			}
		}
		
	}
	/**
	 * Pages the photo and diary tabs while the user drags. A request fires when three view heights
	 * plus the scroll offset reach the current tab container's height. Example: h 1000, scrollY
	 * 2000 and container 4800 give 5000 >= 4800, so a request starts. start_req blocks repeats
	 * until the reply arrives. The purchase tab is never paged here.
	 */
	private void setOnTouchListener() {
		scrollview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(1 != start_req){//为1时不请求
					long time1 = System.currentTimeMillis();
					int tabContentMeasuredHeight=0;
					if (tabIndex == 0) {
						tabContentMeasuredHeight=view_group_cotent1.getMeasuredHeight();
					}else if(1 == tabIndex){
						tabContentMeasuredHeight=view_group_cotent2.getMeasuredHeight();
					}else if(2 == tabIndex){
						tabContentMeasuredHeight=view_group_cotent3.getMeasuredHeight();
					}
					int commentHeight=detail_comment_ll.getMeasuredHeight();
					int scrollHeight=scrollview.getChildAt(0).getMeasuredHeight();
					int scrollY = v.getScrollY();
					int h=v.getMeasuredHeight();
					long time2 = System.currentTimeMillis();
					LogUtil.d("initData", "触摸滑动过程中测量消耗时间=="+(time2-time1));
			
					// 接近当前tab内容底部时加载下一页
					if(h*3+scrollY>=tabContentMeasuredHeight){
						if(tabIndex==0&&tab1HasMoreData){
							start_req=1;
							initData(false);// false 不刷新整个页面
						}
						if(1 == tabIndex&&tab2HasMoreData){
							LogUtil.d("initData", "分页请求===");
							start_req=1;
							initData(false);// false 不刷新整个页面
						}
						if(2 == tabIndex){
						}
					}
				}
				// Returning false lets the scroll view still handle the touch.
				return false;
			}
		});
	}
	
	/*上传完成回调*/
	@Override
	public void onSuccess() {
		 onDelResult();// 重新加载view
	}
	@Override
	public void onDelResult() {
		tab1page=1;
		tabIndex=0;
		tab1HasMoreData=true;
		photosList.clear();
		picsDetailJSONArray=new JSONArray();
		view_group_cotent1.removeAllViews();
		 initData(true);// 重新加载view
	}
}
