/*
 * Abstract base for the app's fragments. onAttach captures the activity, the application object
 * and its shared image loader; onCreateView then inflates the subclass's layout once, calls
 * initView, and hands back that same view on later calls. The title-bar and empty-state helpers
 * look up views inside that content view and do nothing when a view is absent. initPullView wires
 * a pull-to-refresh list, its loading/empty view and both pull directions to loadData, which
 * subclasses override, with page as the page counter. The empty-state and list helpers dereference
 * fields set by initPullView or setEmptyView, so those must run first.
 */
package com.fenrato.fenrato.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnerel.download.DisplayUtil;
import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.MyApplication;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.NetworkUtil;

public abstract class BaseFragment extends Fragment {
	
	private static final String TAG = "BaseFragment";
	
	/**
	 * The application object cast to MyApplication; the cast throws ClassCastException if the host
	 * activity's application is another class.
	 */
	protected MyApplication mContext;
	protected LayoutInflater mInflater;
	protected Activity mActivity;
	protected View contentView;
	//titleView标题栏部分
	protected View headLayout;
	
	
	
	protected ImageLoad mImgLoad;
	protected Handler mHandler=new Handler();
	
	protected PullToRefreshListView pull_listview;
	protected ListView listview;
	protected TextView loading_txt; 
	protected View mEmptyView;
	protected View progressbar;
	
	/**
	 * 控制刷新时的页数
	 */
	protected int page=1;
	
	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity=activity;
		mContext=(MyApplication) activity.getApplication();
		// Read from the application, so every fragment attached to the same application uses the
		// same loader instance.
		mImgLoad=mContext.mImgLoad;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "BaseFragment==onActivityCreated（）");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		this.mInflater=inflater;
		LogUtil.d(TAG, "BaseFragment==onCreateView（）");
		
		mImgLoad.resetParamsValue();
		
		// contentView is null only on the first call for this fragment instance, so initView runs
		// once and later view recreations reuse the cached hierarchy with its state.
		if (contentView == null) {
			contentView = inflater.inflate(setContentView(), null);
			// Installs, on the calling thread, a policy that logs disk reads, disk writes and
			// network access instead of failing on them.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			initView();
		} else {
			// A view may have only one parent, so the cached view is detached from its old
			// container; otherwise adding it to the new container would throw
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		return contentView;
	}
	
	private void initTitle(){
		headLayout=contentView.findViewById(R.id.head_layout);
		DisplayUtil.adapterHeadLayout(headLayout);
	}
	
	/** 子类必须覆写的方法，在onCreateView时加载视图 */
	protected abstract int setContentView();
	
	/** 子类必须覆写的方法，在onCreateView时初始化各控件 */
	protected abstract void initView();
	
	/**
	 * Replaces contentView without attaching it anywhere, so findViewById and every helper below
	 * then search the new layout.
	 */
	protected View setContentView(LayoutInflater inflater,int layoutResId) {
		//二级种类的布局
		contentView=inflater.inflate(layoutResId,null);
		return contentView;
	}
	
	/**
	 * Needs onCreateView to have set contentView; returns null for an id missing from the layout,
	 * which each helper below treats as "nothing to change".
	 */
	protected View findViewById(int resId) {
		return contentView.findViewById(resId);
	}
	
	/**
	 * 隐藏头部左边的返回按钮
	 */
	protected void hideLeftBtn(){
		View leftBtn=findViewById(R.id.leftImg);
		if(leftBtn!=null){
			leftBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the rest of the title bar does not
	 * shift.
	 */
	protected void hideRightBtn(){
		View rightBtn=findViewById(R.id.rightImg);
		if(rightBtn!=null){
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void hideRightText(){
		View rightBtn=findViewById(R.id.rightText);
		if(rightBtn!=null){
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * 设置头部中间文字
	 * @param resID
	 */
	protected void setCentreTextView(int resID){
		TextView textview=(TextView) findViewById(R.id.textview);
		if(textview!=null){
			textview.setText(resID);
		}
	}
	
	protected void setCentreTextView(String str){
		TextView textview=(TextView) findViewById(R.id.textview);
		if(textview!=null){
			textview.setText(str);
		}
	}
	
	
	protected void setLeftBtnBg(int resID){
		//返回按钮
		ImageView leftImg =(ImageView) findViewById(R.id.leftImg);
		if(leftImg==null) return;
		leftImg.setImageResource(resID);
	}
	
	protected void setRightBtnBg(int resID){
		ImageView rightImg =(ImageView) findViewById(R.id.rightImg);
		if(rightImg==null) return;
		rightImg.setImageResource(resID);
	}
	
	
	/**
	 * 设置空数据时的默认图片
	 * @param resID
	 * @param clickListener
	 */
	protected void setNodataDefaultImg(int resID,View.OnClickListener clickListener){
		ImageView nodata_default_img=(ImageView) findViewById(R.id.nodata_default_img);
		if(nodata_default_img!=null){
			nodata_default_img.setImageResource(resID);
			nodata_default_img.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * 设置空数据时的默认文字
	 * @param stringsrc
	 */
	protected void setNodataDefaultTxt(int stringsrc){
		TextView nodata_default_txt=(TextView) findViewById(R.id.nodata_default_txt);
		if(nodata_default_txt!=null){
			nodata_default_txt.setText(stringsrc);
		}
	}
	
	protected void showNodataDefaultTxt(){
		View nodatall=findViewById(R.id.nodata_default_ll);
		if(nodatall!=null){
			nodatall.setVisibility(View.VISIBLE);
		}
		
	}
	
	/** 初始化上拉下拉刷新控件 */
	protected void initPullView(){
		// Cast and dereferenced without a null check, so any layout that calls this must contain
		// pull_listview; listview is the inner ListView that adapters and listeners attach to.
		pull_listview=(PullToRefreshListView) findViewById(R.id.pull_listview);
		listview=pull_listview.getRefreshableView();
		//自定义空布局
		setEmptyView();
		// Puts the list into the visible loading state immediately, before any data request has
		// returned.
		setLodingView();
		setRefreshListener();
	}
	
	/** 初始化空布局 */
	protected void setEmptyView(){
		// empty view
		mEmptyView = findViewById(R.id.empty);
		// The layout must include an empty view with these two children, or the helpers that use
		// loading_txt and progressbar throw.
		loading_txt=(TextView) mEmptyView.findViewById(R.id.loading_txt); 
		progressbar=mEmptyView.findViewById(R.id.progressbar);
	}
	
	protected void setLodingView(){
		mEmptyView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.VISIBLE);
		loading_txt.setVisibility(View.VISIBLE);
		loading_txt.setText("正在加载，请稍候...");
	}
	
	protected void setViewMode(PullToRefreshBase.Mode mode) {
		pull_listview.setMode(mode);
		// When offline, the spinner is replaced by a retry prompt while the empty view stays
		// visible.
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			progressbar.setVisibility(View.GONE);
			loading_txt.setText("网络连接失败，请下拉重试");
		}
	}
	/** 设置空布局信息 */
	protected void nodataStatus() {
		// 加载失败 或 网络连接错误
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			loading_txt.setText("网络连接失败，请下拉重试");
		} else {
			loading_txt.setText("暂无数据");
		}
		// The message text stays visible in both cases; only hideLoading hides it.
		progressbar.setVisibility(View.GONE);
	}
	
	/***
	 * 隐藏正在加载的对话框
	 */
	protected void hideLoading(){
		progressbar.setVisibility(View.GONE);
		loading_txt.setVisibility(View.GONE);
	}
	
	protected void onRefreshComplete(){
		pull_listview.onRefreshComplete();
	}
	private void setRefreshListener(){
		//需要刷新或者要加载，以及请求网络请求数据
		pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Shows the time of this pull as the "last updated" label in the refresh header.
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting page before loadData makes a pull-down reload from the first page;
				// pull-up leaves page untouched so the subclass's own counter selects the next
				// page.
				page=1;
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtil.d(TAG, "分页显示更多数据");
				loadData();
			}
		});
	}
	
	
	/***
	 * 加载数据
	 */
	protected void loadData(){};
	
	/**
	 * Counts scroll callbacks that land on the trigger row; shared by all calls of
	 * setOnScrollListener.
	 */
	private int scrowTime=0;
	/***
	 * 滚动到接近列表末尾并累计多次后加载下一页数据
	 * @param num
	 */
	protected void setOnScrollListener(final int num){
		listview.setOnScrollListener(new  AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView arg0, int arg1) {
	   
	        }  
	        @Override
	        public void onScroll(AbsListView absListView, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
	            ListAdapter listAdapter=listview.getAdapter();
	            if(listAdapter!=null){
	            	int total=listAdapter.getCount();
		            // a is the first-visible index that counts as "near the end": for 10 items and
		            // num 2, a = 10 - 2 - 1 = 7; for 30 items, a = 26.
		            int a=0;
		            //说明末尾可能有判断页面正在loading的liststatusview
		            if(total<20){
		            	a=total-num-1;
		            }else{
		            	a=total-4;
		            }
		            LogUtil.d(TAG, "onScroll==a is "+a+"firstVisibleItem is "+firstVisibleItem+",visibleItemCount is "+visibleItemCount+",totalItemCount is "+totalItemCount);
		            // Only when the list sits exactly at a (and past the second row) does the
		            // count grow; the fifth such callback loads data and resets the count, so slow
		            // scrolling near the end loads one page.
		            if ((a == firstVisibleItem)&& firstVisibleItem > 1) {
		            	scrowTime++;
		            	if(scrowTime>4){
		            		loadData();
		            		scrowTime=0;
		            	}
		            }
	            }
	        }
	    });
		}
	
}
