/*
 * Hosts the inspiration screen: a header showing the chosen category, two tabs labelled 图片 and 画册,
 * and a ViewPager whose page and tab highlight are kept in step. A category list is loaded on
 * AsyLoadData when the view is built and again when the header is tapped, and only the tap opens
 * InspirationPopu, whose choice comes back through OnPopuResult. Tab-change broadcasts pass
 * through mHandler to forwardWitchFg, which picks a page from the link and may show its decoded
 * last segment. On resume, values left in GlobalFlag by a banner jump restore the header text and
 * the page.
 */
package com.fenrato.fenrato.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.net.service.InspirationJsonService;
import com.fenrato.fenrato.ui.adapter.InspirationPageAdapter;
import com.fenrato.fenrato.ui.view.InspirationPopu;
import com.fenrato.fenrato.ui.view.MyAsyncTask;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;
import com.fenrato.fenrato.utils.URLEncodUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InspirationFg extends BaseFragment implements View.OnClickListener,
		Handler.Callback,InspirationPopu.PopuResultListener {
	private final  static String TAG="InspirationFg";
	private ViewPager viewpager;
	private View find_designer_img,browse_designer_img;
	private TextView find_designer_text,browse_designer_text;
	private TextView head_text;
	private InspirationPageAdapter mInspirationPageAdapter;
	private Receiver mReceiver;
	private Handler mHandler;
	private String head_name;
	/**
	 * Raw banner tags copied from GlobalFlag in onResume; they are shown in the header only after
	 * URLEncodUtil decoding.
	 */
	private String tags;
	/**
	 * Page index to show; it stays 0 until onResume copies GlobalFlag.pager_item_cur, and
	 * setCurrentItem applies it.
	 */
	private int pager_item_cur;
	private boolean isSelect=false;
	private InspirationPopu mInspirationPopu;
	private InspirationJsonService mInspirationJsonService;
	private ImageView arrow_img;
	/**
	 * True from the start of AsyLoadData's doInBackground until its onPostExecute; while it is
	 * set, initData starts no new task, so a header tap during a load is ignored.
	 */
	private boolean isLoading;
	@Override
	protected void initView() {
		// The receiver is registered here, once per fragment, and unregistered in onDestroy, so it
		// still listens while the view is rebuilt.
		registerReceiver();
		// Bound to the thread running initView; Receiver posts into it, so tab-change handling
		// runs after onReceive returns.
		mHandler=new Handler(this);
		mInspirationJsonService=new InspirationJsonService(mActivity);
		initV();
		isLoading=false;
		// Silent preload: with isPopu false the result is dropped and no popup opens.
		initData(false);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Acts only while GlobalFlag.from_banner is set; PictureAlbumFg.first_refresh_ori clears
		// the same flag.
		if(GlobalFlag.from_banner){
			head_name=GlobalFlag.head_name;
			tags=GlobalFlag.tags;
			// When StringUtil.checkStr rejects tags, the header keeps its previous text.
			if(StringUtil.checkStr(tags)){
				head_text.setText(URLEncodUtil.getDecodeStr(tags));
			}
			pager_item_cur=GlobalFlag.pager_item_cur;
			setCurrentItem();
		}
	}
	
	@Override
	protected int setContentView() {
		return R.layout.inspiration;
	}

	private void initV() {
		findViewById(R.id.head_ll).setOnClickListener(this);
		head_text=(TextView)findViewById(R.id.head_text);
		arrow_img=(ImageView)findViewById(R.id.arrow_img);
		
		find_designer_text=(TextView)findViewById(R.id.find_designer_text);
		browse_designer_text=(TextView)findViewById(R.id.browse_designer_text);
		find_designer_text.setText("图片");
		browse_designer_text.setText("画册");
		find_designer_img=(View)findViewById(R.id.find_designer_img);
		browse_designer_img=(View)findViewById(R.id.browse_designer_img);
		findViewById(R.id.find_designer_ll).setOnClickListener(this);
		findViewById(R.id.browse_designer_ll).setOnClickListener(this);
		
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		// getChildFragmentManager ties the pager's page fragments to this fragment's lifecycle
		// rather than the activity's.
		viewpager.setAdapter(mInspirationPageAdapter=new InspirationPageAdapter(getChildFragmentManager()));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Swipes land here, so the tab highlight follows the page whether it changed by
				// swipe or by a tab tap.
				control_navigate_state(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Applies pager_item_cur, which is still 0 on first creation, so the pictures page opens
		// first.
		setCurrentItem();
	}
	
	private void setCurrentItem() {
		// Keeps one page on each side of the current one alive, so switching tabs does not rebuild
		// the neighbouring page.
		viewpager.setOffscreenPageLimit(1);
		viewpager.setCurrentItem(pager_item_cur);
	}
	
	/**
	 * Position 0 colours the pictures label orange and shows its indicator, and 1 does the same
	 * for albums while the other tab is greyed and its indicator hidden; any other position
	 * changes nothing.
	 */
	public void control_navigate_state(int position) {
		switch(position){
		case 0:
			find_designer_text.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
			browse_designer_text.setTextColor(mActivity.getResources().getColor(R.color.desc_text_color));
			find_designer_img.setVisibility(View.VISIBLE);
			browse_designer_img.setVisibility(View.INVISIBLE);
			break;
		case 1:
			find_designer_text.setTextColor(mActivity.getResources().getColor(R.color.desc_text_color));
			browse_designer_text.setTextColor(mActivity.getResources().getColor(R.color.orange_color));
			find_designer_img.setVisibility(View.INVISIBLE);
			browse_designer_img.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.d("onClick", "InspirationFg==onClick(View v) ");
		switch (v.getId()) {
		case R.id.head_ll:
			// Reloads the category list and opens the popup when it arrives, unless a load is
			// already running.
			initData(true);
			break;
		case R.id.find_designer_ll:
			control_navigate_state(0);
			viewpager.setCurrentItem(0);
			break;
		case R.id.browse_designer_ll:
			viewpager.setCurrentItem(1);
			control_navigate_state(1);
			break;
		default:
			break;
		}
	}
	private void initData(boolean isPopu) {
		//加载分类数据，isPopu为true时加载完弹出分类选择框
		if(!isLoading){
			// A fresh task is built on each call because an AsyncTask can run only once.
			new AsyLoadData(mActivity, "",isPopu).execute();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	private class AsyLoadData extends MyAsyncTask{
		boolean isPopu;
		protected AsyLoadData(Context context, String title, boolean isPopu) {
			super(context, title);
			this.isPopu=isPopu;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// For the silent preload, any showing pdialog is dismissed and cleared right after the
			// base onPreExecute, so the load runs without a visible dialog.
			if(!isPopu){
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					pdialog = null;
				}
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			isLoading=true;
			mInspirationJsonService.setNeedCach(true);
			ArrayList<JSONObject> list=mInspirationJsonService.getInspirationCateList();
			// A null or empty first result triggers one more call with setNeedCach(false); that
			// second result is returned as is, possibly still empty.
			if(null==list||list.size()<=0){
				LogUtil.d(TAG, "缓存没有");
				mInspirationJsonService.setNeedCach(false);
				list=mInspirationJsonService.getInspirationCateList();
			}
			return list;
		}
		@Override
		protected void onPostExecute(Object resu) {
			super.onPostExecute(resu);
			isLoading=false;
			@SuppressWarnings("unchecked")
			ArrayList<JSONObject> result=(ArrayList<JSONObject>)resu;
			// Only a header tap uses the data here; a null or empty result then shows the network
			// error toast instead of an empty popup.
			if(isPopu){
				if(null!=result&&result.size()>0){
					popu(result);
				}else{
					ToastUtil.showToast(mActivity, R.string.network_exception, true);
				}
			}
		}

		
	}
	
	public void popu(ArrayList<JSONObject> result) {
		ArrayList<JSONObject> list=new ArrayList<JSONObject>();
		JSONObject jsonObject=new JSONObject();
		try {
			// A synthetic 热门 entry is put ahead of the loaded categories, so popup row 0 is always
			// this entry and the loaded rows shift down by one.
			jsonObject.put("class", "热门");
			list.add(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list.addAll(result);
		// The arrow stays selected while the popup is open; OnPopuResult clears it only when a
		// non-empty choice comes back.
		arrow_img.setSelected(true);
		// Anchored to the head_line view; each call builds a new popup and replaces the previous
		// reference.
		mInspirationPopu = new InspirationPopu(mActivity, mInflater, findViewById(R.id.head_line), mImgLoad);
		mInspirationPopu.setPopuResultListener(this);
		mInspirationPopu.setData(list);
		mInspirationPopu.popuView();
	}

	private void registerReceiver(){
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenrato.fenrato.inspiration.cate_result.action");
		intentFilter.addAction("com.fenrato.fenrato.main.tab.change.action");
		mActivity.registerReceiver(mReceiver,intentFilter);
	}

	private void unRegisterReceiver(){
		if(mReceiver != null){
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;			
		}
	}
	
	
	private class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "onReceive()==action is "+action);
			// Only tab-change broadcasts are handled; the category result action is registered but
			// ignored by this receiver.
			if("com.fenrato.fenrato.main.tab.change.action".equals(action)){
				Bundle bundle=intent.getExtras();
				Message msg=new Message();
				msg.what=2;
				msg.obj=bundle;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			Bundle b=(Bundle)msg.obj;
			if(null!=b){
				String newUri=b.getString("bannaer_forward_parms_key");
				LogUtil.d(TAG, "handleMessage()==newUri is "+newUri);
				if(StringUtil.checkStr(newUri)){
					forwardWitchFg(newUri);
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets Handler.handleMessage run too, which does nothing for the plain
		// Handler built in initView.
		return false;
	}
	private void forwardWitchFg(String newUri) {
		if(newUri.contains("%")){
			//从链接末段取出关键字
			String params = newUri.substring(newUri.lastIndexOf("/")+1);
			String keyWords=URLEncodUtil.getDecodeStr(params);
			head_text.setText(keyWords);
			arrow_img.setSelected(true);
		}
		// photos is tested first, so a link containing both words opens page 0, and a link with
		// neither keeps the current page.
		if(newUri.contains("photos")){
			//图片
			viewpager.setCurrentItem(0);
		}else if(newUri.contains("collections")){
			//画册
			viewpager.setCurrentItem(1);
		}
	}
	@Override
	public void OnPopuResult(String result) {
		if(StringUtil.checkStr(result)){
			head_text.setText(result);
			arrow_img.setSelected(false);
		}
	}
}
