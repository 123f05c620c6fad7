/*
 * Shows a user's home page for the user id given in the intent extras, and compares it with the
 * signed-in id to decide whether the page is the viewer's own. initData runs AsyLoadData, which in
 * the background fetches the follow-status ids, the space detail object and, when a work list is
 * present, the like status of its collections. onPostExecute sets the follow button's selected
 * state and passes the detail to bindviewData. bindviewData copies user_info into fields and then
 * fills every section, with the layout chosen by user_type: 1, 2, or any other value. onClick
 * routes each tap to a popup, a follow call or another screen, and onResume reloads the own page
 * when GlobalFlag.need_refresh_my is set.
 */
package com.fenrato.fenrato.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.selnerel.download.RecyclingImageView;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.net.service.DesignerJsonService;
import com.fenrato.fenrato.net.service.FindmeToDesignService;
import com.fenrato.fenrato.net.service.LikeStatusJsonService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.SpaceGridViewAdapter;
import com.fenrato.fenrato.ui.view.MyGridView;
import com.fenrato.fenrato.ui.view.MyScrollView;
import com.fenrato.fenrato.ui.view.PopuAllInfo;
import com.fenrato.fenrato.ui.view.PopuWorkerAllInfo;
import com.fenrato.fenrato.ui.view.ProRatings;
import com.fenrato.fenrato.ui.view.UserHomeShow;
import com.fenrato.fenrato.utils.FollowUtil;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.JSONUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.ScreenUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.sydatro.PopupShare;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHomeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_img,create_album_img;
	private ImageView share_img;

	private TextView comment_num_text;
	private MyScrollView scrollview;
	private View user_home_top_ll, user_home_head_rl;
	private View num_ll,rating_ll;

	private static final String TAG = "HouseownerSpaceActivity";
	private View body_ll;
	private View work_home_review_root, root;
	private PopuWorkerAllInfo mPopuWorkerAllInfo;
	/**
	 * Collections of the inspiration-album grid, assigned in bindBottomViewData and read later by
	 * the grid's item click listener.
	 */
	ArrayList<JSONObject> linggangrid_list;
	private DesignerJsonService mDesignerJsonService;
	private UserJsonService mUserJsonService;
	/**
	 * author_id comes from the intent extras and stays 0 when there are no extras; the counts are
	 * refilled from user_info on each bindviewData.
	 */
	private int author_id, user_type, review_count, verified_work_count,
			contacted_count, gender;
	/**
	 * Like status for the work-list collections, filled in the background only when
	 * user_home_work_list exists, then handed to UserHomeShow for user_type 1.
	 */
	private JSONArray likestatusArray;
	private LikeStatusJsonService mLikeStatusJsonService;
	/**
	 * Ids returned by the follow-status request; onPostExecute selects the follow button when
	 * author_id is among them.
	 */
	private JSONArray following_ids;

	private TextView userwork_num;// 作品专辑等
	private LinearLayout pro_service_group;
	private LinearLayout userwork_viewgroup;
	private TextView num1, num2, num1_zuoping_text,num2_yuyue_text;
	private TextView nick_text, location_text, mark_text;
	private ProRatings proRatings;
	/**
	 * True only when author_id, as a string, equals UserData.userId; it controls the create-album
	 * button, the private-letter button, the grid position offset and the reload in onResume.
	 */
	private boolean isSelf=false;
	private View todo_ll;
	private JSONObject share;
	/**
	 * Sections of the last loaded response, kept so that the helper methods bindviewData calls can
	 * read them without parameters.
	 */
	private JSONObject user_home_work_list,user_home_showhome,user_home_review_list;
	private JSONObject pro_ratings,pro_service;
	private String nick,face,location;
	private int col_id,following_count,follower_count,col_photo_count,col_liking_count;
	/**
	 * screeWidth is the screen width in pixels; showW is that width less a dash margin on each
	 * side.
	 */
	private int screeWidth,showW;
	/**
	 * Ten dp in pixels, used as the side margin; for example, at a density of 3 it is 30, so a
	 * 1080 px screen gives showW = 1020.
	 */
	private int dash;
	private ImageView designer_add_concern, find_me_to_design,designer_private;
	/**
	 * These helpers and popups are created on the first tap and then reused.
	 */
	private FollowUtil mFollowUtil;
	private FindmeToDesignService mFindmeToDesignService;
	private PopupShare mPopupShare;
	 
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		// The services and sizes are set up first, then the intent extras are read, the views are
		// found, and the load is started last because it writes to those views.
		setContentView(R.layout.user_home);

		mDesignerJsonService = new DesignerJsonService(mActivity);
		mUserJsonService=new UserJsonService(mActivity);
		
		mLikeStatusJsonService=new LikeStatusJsonService(mActivity);
		screeWidth=ScreenUtil.getWidth(mActivity);
		dash=DisplayUtil.dipToPixel(10f);
		showW=screeWidth-dash*2;
		initParams();
		initView();
		
		// rating_ll is only assigned in initView, so ProRatings must be built after it.
		proRatings=new ProRatings(mActivity, rating_ll);
		initData();
	}

	private void initView() {
		todo_ll=findViewById(R.id.todo_ll) ;
		root=findViewById(R.id.root) ;
		body_ll = findViewById(R.id.body_ll);
		// Body and header stay invisible until data arrives: onPostExecute shows the body and
		// show_home_top shows the header.
		body_ll.setVisibility(View.INVISIBLE);
		user_home_top_ll = findViewById(R.id.user_home_top_ll);
		user_home_head_rl = findViewById(R.id.user_home_head_rl);
		user_home_head_rl.setVisibility(View.INVISIBLE);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
		share_img = (ImageView) findViewById(R.id.share_img);
		comment_num_text=(TextView)findViewById(R.id.comment_num_text);
		share_img.setOnClickListener(this);
		scrollview = (MyScrollView) findViewById(R.id.scrollview);

		designer_add_concern = (ImageView) findViewById(R.id.designer_add_concern);
		designer_add_concern.setOnClickListener(this);
		find_me_to_design = (ImageView) findViewById(R.id.find_me_to_design);
		find_me_to_design.setOnClickListener(this);
		designer_private = (ImageView) findViewById(R.id.designer_private);
		designer_private.setOnClickListener(this);

		mark_text = (TextView) findViewById(R.id.mark_text);
		nick_text = (TextView) findViewById(R.id.nick_text);
		location_text = (TextView) findViewById(R.id.location_text);
		rating_ll = findViewById(R.id.rating_ll);
		num_ll = findViewById(R.id.num_ll);
		num1 = (TextView) findViewById(R.id.num1);
		num1_zuoping_text = (TextView) findViewById(R.id.num1_zuoping_text);
		num2 = (TextView) findViewById(R.id.num2);
		num2_yuyue_text = (TextView) findViewById(R.id.num2_yuyue_text);
		pro_service_group = (LinearLayout) findViewById(R.id.pro_service_group);

		work_home_review_root = findViewById(R.id.work_home_review_root);
		userwork_num = (TextView) findViewById(R.id.userwork_num);
		userwork_viewgroup = (LinearLayout) findViewById(R.id.userwork_viewgroup);
		create_album_img=(ImageView) findViewById(R.id.create_album_img);
		create_album_img.setOnClickListener(this);
	}
	private void initParams(){
		Bundle b = getIntent().getExtras();
		// With no extras, author_id keeps its default of 0 and isSelf stays false.
		if (null != b) {
			author_id = b.getInt("author_id");
			LogUtil.d("isSelf", "initParams()==author_id is "+author_id+",UserData.userId is "+UserData.userId);
			// author_id is turned into a String because UserData.userId is compared as one; a null
			// userId simply fails the equals.
			if (String.valueOf(author_id).equals(UserData.userId)) {
				isSelf=true;
				LogUtil.d("isSelf", "isSelf is "+isSelf);
			}
		}
	}
	private void create_album_img(){
		if(isSelf){
			todo_ll.setVisibility(View.GONE);
			int showH = showW * 88 / 600;
			create_album_img.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(showW,showH);
			params.leftMargin = dash;
			params.rightMargin = dash;
			create_album_img.setLayoutParams(params);
		}
	}
	private void initData(){
		// Each call starts a new task, so onResume can trigger a full reload.
		new AsyLoadData("").execute();
	}

	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String title) {
			super(title);
		}

		@Override
		protected Object doInBackground(Object... params) {
			following_ids =mUserJsonService.getUsers_follow_status(author_id+"");//获取已关注的用户
			JSONObject obj = mDesignerJsonService
					.getDesignerSpaceDetail( author_id+"");
			if (null != obj) {
				JSONObject user_home_work_list=obj.optJSONObject("user_home_work_list");
				// Like status is requested only when a work list exists; otherwise likestatusArray
				// keeps its earlier value, which is null on the first load.
				if(null!=user_home_work_list){
					JSONArray collections=user_home_work_list.optJSONArray("collections");
					likestatusArray = mLikeStatusJsonService
							.getCollections_like_status(JSONUtil.arrayToList(collections),"id");
				}
			}
			// A null detail is passed through as is, and onPostExecute then binds nothing.
			return obj;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// On a null result the body stays invisible and no field is updated.
			if (null != result) {
				LogUtil.d(TAG, "房主空间==result is "+result);
				body_ll.setVisibility(View.VISIBLE);
				// Reset before the scan so that a reload clears the selection when the author is
				// no longer followed; any matching id, including duplicates, selects it.
				designer_add_concern.setSelected(false);
				if(null!=following_ids){
					for(int i=0;i<following_ids.length();i++){
						int id=following_ids.optInt(i);
						if(id==author_id){
							designer_add_concern.setSelected(true);
						}
					}
				}
				bindviewData((JSONObject) result);
			}
		}
	}

	private void bindviewData(JSONObject obj) {
		// These sections are kept in fields because show_home_top, bindMidViewData and
		// showUser_home_review_list read them after this method returns.
		user_home_work_list=obj.optJSONObject("user_home_work_list");
		user_home_showhome=obj.optJSONObject("user_home_showhome");
		user_home_review_list=obj.optJSONObject("user_home_review_list");
		
		JSONObject user_home_info=obj.optJSONObject("user_home_info");
		// Requires user_home_info and its user_info in the response, because the reads below use
		// them directly.
		JSONObject user_info=user_home_info.optJSONObject("user_info");
		
		review_count=user_info.optInt("review_count");
		user_type=user_info.optInt("user_type");
		nick=user_info.optString("nick");
		face = user_info.optString("face");
		gender = user_info.optInt("gender");
		location = user_info.optString("location");
		verified_work_count = user_info.optInt("verified_work_count");
		contacted_count = user_info.optInt("contacted_count");
		col_photo_count = user_info.optInt("col_photo_count");
		// Kept for share(), which passes it to PopupShare.
		share = user_info.optJSONObject("share");
		col_liking_count =user_info.optInt("col_liking_count");
		following_count =user_info.optInt("following_count");
		follower_count =user_info.optInt("follower_count");
		
		// pro_ratings goes to ProRatings for user_type 2; pro_service feeds the service block and
		// the see-all popups.
		pro_ratings=user_home_info.optJSONObject("pro_ratings");
		pro_service=user_home_info.optJSONObject("pro_service");
		
		// Order matters: show_home_top sets the default visibilities first, create_album_img may
		// show the create button, and bindMidViewData hides it again when a show-home cover
		// exists.
		show_home_top();
		show_home_service_info();
		create_album_img();
		bindMidViewData();
		bindBottom2ViewData();
		bindViewDiscussData(obj);
		bindBottomViewData(obj);
	}
	/**
	 * 业主空间-服务信息展示
	 */
	private void show_home_service_info(){
		// Without pro_service nothing changes, and the group keeps whatever it already held.
		if(pro_service!=null){
			String location=pro_service.optString("location");//	地址
			String native_place=pro_service.optString("native_place");//	籍贯
			int exp_years=pro_service.optInt("exp_years");//	从业年龄
			int price_min=pro_service.optInt("price_min");//	价格范围最小
			int price_max=pro_service.optInt("price_max");//	价格范围最大
			JSONArray services=pro_service.optJSONArray("services");//	服务范围
			JSONArray styles=pro_service.optJSONArray("styles");//	设计风格
			String slogan=pro_service.optString("slogan");//	宣言
			String bio=pro_service.optString("bio");//	简介
			
			View service_view=null;
			// The layout depends on user_type; for any other type service_view stays null and the
			// group is left untouched.
			if(1==user_type){
				service_view=mInflater.inflate(R.layout.designer_space_mid, null);
			}else if(2==user_type){
				service_view=mInflater.inflate(R.layout.worker_space_mid, null);
				TextView text4=(TextView)service_view.findViewById(R.id.text4);
				// Only the type 2 layout has text4, which gets the services list there.
				text4.setText(JSONUtil.arryToString(services)+"");
			}
			
			if(service_view!=null){
				// Cleared before adding so that a reload does not stack a second service block.
				pro_service_group.removeAllViews();
				TextView text1=(TextView)service_view.findViewById(R.id.text1);
				TextView text2=(TextView)service_view.findViewById(R.id.text2);
				TextView text3=(TextView)service_view.findViewById(R.id.text3);
				text1.setText(location+"");
				// Type 1 shows the price range and services, so min 100 and max 300 give
				// "100~300"; type 2 shows native place and years, so exp_years 5 gives "5年".
				if(1==user_type){
					text2.setText(price_min+"~"+price_max);
					text3.setText(JSONUtil.arryToString(services)+"");
					
				}else if(2==user_type){
					text2.setText(native_place+"");
					text3.setText(exp_years+"年");
				}
				// The see-all tap reaches onClick, which picks the popup type from user_type.
				service_view.findViewById(R.id.see_all_info).setOnClickListener(this);
				pro_service_group.addView(service_view);
				
			}
		}
	}
	private void show_home_top(){
		// Every call first resets the header to the defaults used for types 1 and 2, then applies
		// the per-type changes below.
		location_text.setVisibility(View.GONE);
		mark_text.setVisibility(View.VISIBLE);
		rating_ll.setVisibility(View.GONE);
		num_ll.setVisibility(View.VISIBLE);
		find_me_to_design.setVisibility(View.VISIBLE);
		
		user_home_top_ll.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		user_home_head_rl.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		
		num1.setText(verified_work_count+"");
		num2.setText(contacted_count+"");
		work_home_review_root.setVisibility(View.GONE);
		pro_service_group.setVisibility(View.VISIBLE);
		nick_text.setTextColor(mActivity.getResources().getColor(R.color.desc_text_color));
		// The private-letter button is shown only to other viewers, and the type 2 branch hides it
		// again in every case.
		if(!isSelf){
			designer_private.setVisibility(View.VISIBLE);
		}
		if(1==user_type){
			mark_text.setText("设计师");
			find_me_to_design.setBackgroundResource(R.drawable.find_me_to_design);
		}else if(2==user_type){
			designer_private.setVisibility(View.GONE);
			mark_text.setText("工长");
			rating_ll.setVisibility(View.VISIBLE);
			find_me_to_design.setBackgroundResource(R.drawable.find_me_to_work);
			
			num1_zuoping_text.setText("个施工项目");
			work_home_review_root.setVisibility(View.VISIBLE);
			
			// For example, review_count 12 gives "12条评价".
			comment_num_text.setText(review_count+"条评价");
			
			showPro_ratings();
			showUser_home_review_list();
		}else{
			user_home_head_rl.setBackgroundColor(mActivity.getResources().getColor(R.color.orange_color));
			user_home_top_ll.setBackgroundColor(mActivity.getResources().getColor(R.color.orange_color));
			nick_text.setTextColor(mActivity.getResources().getColor(R.color.white));
			mark_text.setVisibility(View.GONE);
			num_ll.setVisibility(View.GONE);
			find_me_to_design.setVisibility(View.GONE);
			pro_service_group.setVisibility(View.GONE);
			
			back_img.setImageResource(R.drawable.back_down);
			share_img.setImageResource(R.drawable.titlebar_share_white);
		}
		ImageView head_img=(ImageView)findViewById(R.id.head_img);
		mImgLoad.loadImg(head_img, face, R.drawable.head_pic_default);
		// INVISIBLE rather than GONE keeps the nickname's space in the header when it is empty.
		if(StringUtil.checkStr(nick)){
			nick_text.setVisibility(View.VISIBLE);
			nick_text.setText(nick);
		}else{
			nick_text.setVisibility(View.INVISIBLE);
		}
		// location_text was hidden at the top of this method and is shown only for a non-empty
		// location.
		if(StringUtil.checkStr(location)){
			location_text.setVisibility(View.VISIBLE);
			location_text.setText(location+"");
		}
		user_home_head_rl.setVisibility(View.VISIBLE);
		
	}
	/**
	 * 显示评价信息-头部
	 */
	private void showUser_home_review_list(){
		// Runs only when the review section is present; ProRatings gets the image loader, the
		// author id and the root view before the list itself.
		if(null!=user_home_review_list){
			proRatings.setImgLoad(mImgLoad,author_id);
			proRatings.setView( work_home_review_root);
			proRatings.user_home_review_list(user_home_review_list);
		}
	}
	/**
	 * 显示用户评价-统计分数信息
	 */
	private void showPro_ratings(){
		proRatings.showPro_ratings(pro_ratings);
	}
    private void bindBottom2ViewData(){
    	// Each row gets its text and click listener only for a count above zero; at zero the row
    	// keeps its layout defaults and a tap does nothing.
    	if(follower_count>0){
			TextView fans_num=(TextView)findViewById(R.id.fans_num);
			fans_num.setText("粉丝（"+follower_count+"）");
			findViewById(R.id.fans_ll).setOnClickListener(this);
		}
		if(following_count>0){
			TextView concern_num=(TextView)findViewById(R.id.concern_num);
			concern_num.setText("关注（"+following_count+"）");
			findViewById(R.id.concern_ll).setOnClickListener(this);
		}
		if(col_liking_count>0){
			TextView dian_zan_num=(TextView)findViewById(R.id.dian_zan_num);
			dian_zan_num.setText("赞过的画册（"+col_liking_count+"）");
			findViewById(R.id.dian_zan_ll).setOnClickListener(this);
		}
    }
    /**
     * 我的讨论
     */
    private void bindViewDiscussData(JSONObject obj){
    	JSONObject user_home_topic_list=obj.optJSONObject("user_home_topic_list");
    	View userdiscuss_ll=findViewById(R.id.userdiscuss_ll);
		// The discussion section is hidden when the object is missing or topic_total is zero or
		// less.
		if(user_home_topic_list==null){
			userdiscuss_ll.setVisibility(View.GONE);
		}else{
			int topic_total=user_home_topic_list.optInt("topic_total");
			if(topic_total<=0){
				userdiscuss_ll.setVisibility(View.GONE);
			}else{
				userdiscuss_ll.setVisibility(View.VISIBLE);
				TextView userdiscuss_num=(TextView)userdiscuss_ll.findViewById(R.id.userdiscuss_num);
				TextView see_all_discussiinfo=(TextView)userdiscuss_ll.findViewById(R.id.see_all_discussiinfo);
				see_all_discussiinfo.setOnClickListener(this);
				LinearLayout discuss_viewgroup=(LinearLayout)userdiscuss_ll.findViewById(R.id.discuss_viewgroup);

				userdiscuss_num.setText("讨论  "+topic_total);
				
				JSONArray topic_list=user_home_topic_list.optJSONArray("topic_list");
				// Cleared first so that a reload does not duplicate the topic rows.
				discuss_viewgroup.removeAllViews();
				for(int i=0;i<topic_list.length();i++){
					View view =mInflater.inflate( R.layout.house_owner_topic_item, null);
					RecyclingImageView img=(RecyclingImageView)view.findViewById(R.id.img);
					TextView title_text=(TextView)view.findViewById(R.id.title_text);
					TextView comment_text=(TextView)view.findViewById(R.id.comment_text);
					TextView reply_text=(TextView)view.findViewById(R.id.reply_text);
					// Declared final so that each row's click listener captures its own topic
					// object.
					final JSONObject objItem=topic_list.optJSONObject(i);
					String pic=objItem.optString("pic");//	String	头像
					String title=objItem.optString("title");//	String	标题
					int reply_count=objItem.optInt("reply_count");//	Integer	回复数
					String latest_content=objItem.optString("latest_content");//	String	最后点评内容 
					mImgLoad.loadImg(img, pic, R.drawable.default_fangkuai_pic);
					title_text.setText(title+"");
					comment_text.setText(latest_content+"");
					reply_text.setText("回应  "+reply_count);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id=objItem.optInt("id");
							int reply_id=objItem.optInt("reply_id");//	Integer	最后点评者id 
							int latest_id=objItem.optInt("latest_id");//	Integer	最后点评id 
							Bundle b=new Bundle();
							// Only the topic id is forwarded, under the key comment_id.
							b.putInt("comment_id", id);
							IntentUtil.activityForward(mActivity, DiscussingDetailsActivity.class, b, false);
						}
					});
					discuss_viewgroup.addView(view);
				}
			}
		}
    }
		
	private void bindMidViewData() {
		// Type 1 hands the work list to UserHomeShow along with widths, loader, service and like
		// status; every other type renders the single show-home cover below.
		if(1==user_type){
			UserHomeShow userHomeShow=new UserHomeShow(mActivity);
			userHomeShow.setView(userwork_viewgroup,userwork_num);
			userHomeShow.setScreeWidth(screeWidth,mImgLoad,mUserJsonService);
			userHomeShow.setLikestatusArray(likestatusArray);
			userHomeShow.user_home_work_list(user_home_work_list);
		}else{
			//房主秀图
			View houseowner_showhome=findViewById(R.id.houseowner_showhome);
			if(null==user_home_showhome){
				houseowner_showhome.setVisibility(View.GONE);
				userwork_num.setVisibility(View.GONE);
			}else{
				JSONObject showhome=user_home_showhome.optJSONObject("showhome");
				if(null==showhome){
					houseowner_showhome.setVisibility(View.GONE);
					userwork_num.setVisibility(View.GONE);
				}else{
					// Hides the create button that create_album_img may have just shown, so the
					// show-home cover takes its place.
					create_album_img.setVisibility(View.GONE);
					houseowner_showhome.setVisibility(View.VISIBLE);
					if(isSelf){
						// The heading text is replaced only on the own page.
						userwork_num.setText("我的家");
					}
					// Stored for the houseowner_showhome case in onClick, which opens that
					// collection.
					col_id=showhome.optInt("id");
					houseowner_showhome.setOnClickListener(this);
					String cover_pic=showhome.optString("cover_pic");
					int diary_count=showhome.optInt("diary_count");
					String title=showhome.optString("title");
					String title_sub=showhome.optString("title_sub");
					int liked_count=showhome.optInt("liked_count");
					
					RecyclingImageView img1=(RecyclingImageView)findViewById(R.id.img1);
					ImageView zhezhao_img=(ImageView)findViewById(R.id.zhezhao_img);
					// This is the same width as the showW field; the cover is 4:3, so 1020 gives a
					// height of 765, and the overlay shares the params so it covers the image
					// exactly.
					int showW=screeWidth-DisplayUtil.dipToPixel(10f)*2;
					int showH = showW * 3 / 4;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showW,
							showH);
					img1.setLayoutParams(params);
					zhezhao_img.setLayoutParams(params);
					mImgLoad.loadImg(img1, cover_pic, R.drawable.default_fangkuai_pic);
					
					TextView dialary_text=(TextView)findViewById(R.id.dialary_text);
					TextView text1=(TextView)findViewById(R.id.text1);
					TextView text2=(TextView)findViewById(R.id.text2);
					TextView like_num=(TextView)findViewById(R.id.like_num);
					// The diary label appears only for a positive count, for example "日记 3".
					if(diary_count<=0){
						dialary_text.setVisibility(View.GONE);
					}else{
						dialary_text.setVisibility(View.VISIBLE);
						dialary_text.setText("日记 "+diary_count);
					}
					text1.setText(title+"");
					text2.setText(title_sub+"");
					like_num.setText(liked_count+"");
				}
			}
		}
		
	}

	
	
	private void bindBottomViewData(JSONObject obj) {
		JSONObject user_home_ideabook_list=obj.optJSONObject("user_home_ideabook_list");
		// A missing "user_home_ideabook_list" counts as no albums.
		int total = user_home_ideabook_list == null ? 0 : user_home_ideabook_list.optInt("total");
		View inspiration_ll=findViewById(R.id.inspiration_ll);
		// A total of zero or less, or a missing list, hides the whole inspiration section.
		if(total<=0){
			inspiration_ll.setVisibility(View.GONE);
		}else{
			inspiration_ll.setVisibility(View.VISIBLE);
			JSONArray collections=user_home_ideabook_list.optJSONArray("collections");
			TextView inspiration_numtext = (TextView) findViewById(R.id.inspiration_numtext);
			inspiration_numtext.setText("灵感画册 " + total);
			MyGridView mygrid_view = (MyGridView) findViewById(R.id.mygrid_view);
			TextView more_inspiration_album=(TextView) findViewById(R.id.more_inspiration_album);
			more_inspiration_album.setOnClickListener(this);
			
			SpaceGridViewAdapter mAdapter = new SpaceGridViewAdapter(mActivity);
			mygrid_view.setAdapter(mAdapter);
			mAdapter.setImgLoad(mImgLoad);
			// Assigned to the field because the item click listener reads the same list later.
			mAdapter.setData(linggangrid_list=JSONUtil.arrayToList(collections));
			// The click handler below treats position 0 on the own page as a create entry and
			// shifts the other positions by one.
			mAdapter.setParams(isSelf);
			LogUtil.d(TAG, "linggangrid_list.size is " + linggangrid_list.size());
			mAdapter.notifyDataSetChanged();
			mygrid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// On the own page position 3 maps to index 2, and for other viewers it maps to
					// index 3; an empty list ignores the tap.
					if(isSelf&&position==0){
						IntentUtil.activityForward(mActivity,
								CreateInspirationActivity.class, null, false);
					}else if (null != linggangrid_list&&linggangrid_list.size()>0) {
						int index=position;
						if(isSelf){
							index=position-1;
						}
						int col_id=linggangrid_list.get(index).optInt("col_id");
						Bundle bundle = new Bundle();
						bundle.putInt("col_id", col_id);
						IntentUtil.activityForward(mActivity,
								AlbumColDetailActivity.class, bundle, false);
					}
				}
			});
		}
    }
   

    @Override
	public void onClick(View v) {
    	// Shared by the discussion and album cases; the other cases build their own bundle or
    	// none.
    	Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.share_img:
			share();
			break;
		case  R.id.create_album_img:
			Bundle openDemand=new Bundle();
			// Opens the form with author_user_type fixed at 1 and the given header title.
			openDemand.putInt("author_user_type", 1);
			openDemand.putString("head_name", "创建作品画册");
			IntentUtil.activityForward(mActivity,MyDecratedFormActivity.class,openDemand,false);
			break;
		case R.id.back_img:
			finish();
			break;
		case  R.id.see_all_info:
			LogUtil.d(TAG, "查看全部信息==pro_service is "+pro_service);
			// Type 1 builds a new PopuAllInfo on each tap, and the break inside the if ends the
			// case; other types reuse one PopuWorkerAllInfo that is created lazily.
			if(1==user_type){// 设计师：价格、风格
				PopuAllInfo popuAllInfo=new PopuAllInfo(mActivity, mInflater, root);
				popuAllInfo.setData(pro_service,nick);
				popuAllInfo.popuView();
				break;
			}
			if(mPopuWorkerAllInfo==null){
				mPopuWorkerAllInfo=new PopuWorkerAllInfo(mActivity, mInflater, root);
			}
    		mPopuWorkerAllInfo.setData(pro_service,nick);
    		mPopuWorkerAllInfo.popuView();
			break;
		case R.id.find_me_to_design:
			find_me_to_do();
			break;
		case R.id.designer_add_concern:
			// One FollowUtil is reused, but it is rebound to the button and author on every tap
			// before follow().
			if(mFollowUtil==null){
				mFollowUtil=new FollowUtil(mActivity);
			}
			mFollowUtil.setView(designer_add_concern);
			mFollowUtil.setParams(author_id);
			mFollowUtil.follow();
			break;
		case R.id.designer_private:
			private_letter();
			break;
		case  R.id.fans_ll:
			bottomActivityForward(UserFansActivity.class,follower_count);
			break;
		case  R.id.concern_ll:
			bottomActivityForward(UserFollowingActivity.class,following_count);
			break;
		case R.id.dian_zan_ll:
			bottomActivityForward(UserLikePicAlbumActivity.class,col_liking_count);
			break;
		case R.id.see_all_discussiinfo:
			bundle.putInt("author_id", author_id);
			IntentUtil.activityForward(mActivity, MoreDisscussActivity.class, bundle, false);
			break;
		case R.id.more_inspiration_album:
			bundle.putInt("author_id", author_id);
			IntentUtil.activityForward(mActivity, MoreInspirationPicAlbumActivity.class, bundle, false);
			break;
		case R.id.houseowner_showhome:
			Bundle b = new Bundle();
			b.putInt("col_id", col_id);
			IntentUtil.activityForward(mActivity,
					AlbumColDetailActivity.class, b, false);
			break;
		default:
			break;
		}
	}
    private void private_letter(){
		// Without a non-empty token the user is sent to login and no conversation opens.
		if(!StringUtil.checkStr(UserData.userToken)){
			IntentUtil.activityForward(mActivity, LoginActivity.class, null, false);
			return;
		}
		Bundle bundle=new Bundle();
		bundle.putInt("rel_user_id", author_id);
		// nick and face come from the last bindviewData, so before the first load they are still
		// null.
		bundle.putString("rel_user_nick", nick);
		bundle.putString("rel_user_face", face);
		bundle.putBoolean("isSend", true);
		IntentUtil.activityForward(mActivity, MyPrivateConversationActivity.class, bundle, false);
    }
	private void find_me_to_do() {
		if (mFindmeToDesignService == null) {
			mFindmeToDesignService = new  FindmeToDesignService(mActivity);
		}
		// Parameters are reset on every tap because a reload can change user_type.
		mFindmeToDesignService.setParams(user_type,author_id);
		mFindmeToDesignService.find_me_to_design();

	}
	private void share(){
		if(mPopupShare==null){
			mPopupShare=new PopupShare(mActivity,root,false);
		}
		// Passes whatever share object the last bindviewData read.
		mPopupShare.setObjParams(share);
		mPopupShare.showPopupWindow();
	}
	/**
	 * Used by the fans, following and liked-album rows; it forwards the author id plus the row's
	 * count under "num".
	 */
	public void bottomActivityForward(Class clazz,int num){
    	Bundle bundle=new Bundle();
    	bundle.putInt("author_id", author_id);
    	bundle.putInt("num", num);
    	IntentUtil.activityForward(mActivity, clazz, bundle, false);
    }
	 
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the own page reloads, and the flag is cleared first, so each time it is set it
		// triggers one reload.
		if (isSelf
				&& GlobalFlag.need_refresh_my) {
			GlobalFlag.need_refresh_my = false;
			initData();
		}
	}

}
