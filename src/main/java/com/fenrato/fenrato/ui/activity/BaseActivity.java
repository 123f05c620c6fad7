/*
 * Base screen that the app's activities extend: onCreate takes the application object and its
 * shared image loader, fixes a title-less portrait window, turns on StrictMode logging for disk
 * and network use on the main thread, starts the home-key watcher, and only then calls the onInit
 * hook where subclasses build their screen. Title-bar and no-data helpers look up fixed view ids
 * and quietly do nothing when a layout lacks them. Pull-to-refresh, swipe-refresh and
 * scroll-to-end paging all end in the loadData hook and share the page and startReq fields. One
 * tracked loading dialog lives in pdialog, and onResume/onPause report to the push and statistics
 * services.
 */
package com.fenrato.fenrato.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnerel.download.ImageLoad;
import com.fenrato.fenrato.MyApplication;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.ui.view.HomeWatcher;
import com.fenrato.fenrato.utils.CheckUpdate;
import com.fenrato.fenrato.utils.DialogUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.NetworkUtil;
import com.fenrato.fenrato.utils.OriUrlParse;
import com.fenrato.fenrato.utils.StringUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	/** 上下文 **/
	protected MyApplication mContext;
	/** 当前操作类 **/
	protected Activity mActivity;
	/** 滑动其至页尾请求 **/
	protected int startReq;
	/** 下拉布局 **/
	protected PullToRefreshListView pull_listview;
	protected ListView listview;
	/**
	 * The one loading dialog this screen tracks; showLoadingDialog replaces it and
	 * disLoadingDialog/onDestroy dismiss and clear it, so a second dialog shown before the first
	 * is dismissed is no longer reachable from here.
	 */
	protected Dialog pdialog;
	/** 布局转换器 **/
	protected LayoutInflater mInflater;

	/**
	 * Created and started in onCreate, stopped in onDestroy; its home-press callback is what sets
	 * from_key_home.
	 */
	private HomeWatcher mHomeWatcher;
	/** 标识是否点击home键 **/
	private boolean from_key_home = false;

	/**
	 * 当前用户ID
	 */
	public String currentUID;

	/**
	 * imgload
	 */
	protected ImageLoad mImgLoad;
	/**
	 * 下来刷新控件
	 */
	protected SwipeRefreshLayout swipe_refresh_layout;

	/**
	 * Empty view of the pull-to-refresh list, found by initPullView; the loading text and progress
	 * bar below are taken from inside it.
	 */
	protected View mEmptyView;

	/**
	 * 加载提示文字
	 */
	protected TextView loading_txt;

	/**
	 * 加载进度条
	 */
	protected View progressbar;

	/**
	 * 分页加载
	 */
	protected int page;

	/* 监听滚动加载更多数据 **/
	protected View empty;
	/**
	 * Loading layout inflated by setListViewScrolListener and attached as the plain ListView's
	 * empty view; empty is the R.id.empty child inside it.
	 */
	protected View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paging restarts at 1 for every new screen; the refresh listeners set it back to 1 as
		// well.
		page = 1;
		// 获取参数，并且初始化服务
		mActivity = this;
		mContext = ((MyApplication) mActivity.getApplicationContext());
		mInflater = LayoutInflater.from(mActivity);

		mImgLoad = mContext.mImgLoad;

		// A window feature has to be requested before any content view is set, which is why
		// onInit, where subclasses call setContentView, runs last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(newPolicy);

		// Cached bitmaps are dropped on entering every screen and loading is switched back on for
		// the new one.
		mImgLoad.clearCachBitmap();

		mImgLoad.setNeedLoad(true);
		// Starts false so a home press on an earlier screen does not trigger an update check here.
		from_key_home = false;
		watchHome();

		onInit(savedInstanceState);
	}

	/**
	 * 初始化参数
	 *
	 * @param savedInstanceState
	 */
	protected void onInit(Bundle savedInstanceState) {

	}

	// ************************** 控制标题栏按钮相关 ************************* ///

	/**
	 * 隐藏左边按钮
	 */
	protected void hideLeftBtn() {
		View leftImg = findViewById(R.id.leftImg);
		if (leftImg != null) {
			leftImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 隐藏右边按钮
	 */
	protected void hideRightBtn() {
		View rightImg = findViewById(R.id.rightImg);
		if (rightImg != null) {
			rightImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置中间文字
	 *
	 * @param text
	 */
	protected void setCentreTextView(int text) {
		TextView textview = (TextView) findViewById(R.id.textview);
		if (textview != null) {
			textview.setText(text);
		}
	}

	/**
	 * 设置中间文字
	 *
	 * @param text
	 */
	protected void setCentreTextView(String text) {
		TextView textview = (TextView) findViewById(R.id.textview);
		if (textview != null) {
			textview.setText(text);
		}
	}

	/**
	 * 设置左图标
	 *
	 * @param bg
	 * @param listener
	 */
	protected void setLeftBtnBg(int bg, OnClickListener listener) {
		ImageView leftImg = (ImageView) findViewById(R.id.leftImg);
		if (leftImg != null) {
			leftImg.setImageResource(bg);
			leftImg.setOnClickListener(listener);
		}
	}

	/**
	 * 设置右图标
	 *
	 * @param bg
	 * @param listener
	 */
	protected void setRightBtnBg(int bg, OnClickListener listener) {
		ImageView rightImg = (ImageView) findViewById(R.id.rightImg);
		if (rightImg != null) {
			rightImg.setImageResource(bg);
			rightImg.setOnClickListener(listener);
		}
	}

	protected void setImg1Bg(int bg, OnClickListener listener) {
		ImageView img = (ImageView) findViewById(R.id.img1);
		if (img != null) {
			img.setImageResource(bg);
			img.setOnClickListener(listener);
		}
	}

	protected void setImg2Bg(int bg, OnClickListener listener) {
		ImageView img = (ImageView) findViewById(R.id.img2);
		if (img != null) {
			img.setImageResource(bg);
			img.setOnClickListener(listener);
		}
	}

	/**
	 * 设置右边文字
	 *
	 * @param text
	 * @param listener
	 */
	protected void setRightTextView(int text, OnClickListener listener) {
		TextView rightText = (TextView) findViewById(R.id.rightText);
		if (rightText != null) {
			rightText.setText(text);
			rightText.setOnClickListener(listener);
		}
	}

	/**
	 * 设置右边文字
	 *
	 * @param text
	 * @param listener
	 */
	protected void setRightTextView(String text, OnClickListener listener) {
		TextView rightText = (TextView) findViewById(R.id.rightText);
		if (rightText != null) {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(text);
			rightText.setOnClickListener(listener);
		}
	}

	/**
	 * 隐藏右边文字
	 */
	protected void hideRightTextView() {
		TextView rightText = (TextView) findViewById(R.id.rightText);
		if (rightText != null) {
			rightText.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置nodata默认界面图片
	 */
	protected void setNodataDefaultImg(int bg, OnClickListener listener) {
		ImageView nodata_default_img = (ImageView) findViewById(R.id.nodata_default_img);
		if (nodata_default_img != null) {
			nodata_default_img.setImageResource(bg);
			nodata_default_img.setOnClickListener(listener);
		}
	}

	/**
	 * 设置nodata默认界面标题
	 *
	 * @param text_res
	 */
	protected void setNodataDefaultTxt(int text_res) {
		TextView nodata_default_txt = (TextView) findViewById(R.id.nodata_default_txt);
		if (nodata_default_txt != null) {
			nodata_default_txt.setText(text_res);
		}
	}

	/**
	 * 显示无数据默认界面
	 */
	protected void showNodataDefaultTxt() {
		View nodata_default_ll = findViewById(R.id.nodata_default_ll);
		if (nodata_default_ll != null) {
			nodata_default_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏无数据默认界面
	 */
	protected void hideNodataDefaultTxt() {
		View nodata_default_ll = findViewById(R.id.nodata_default_ll);
		if (nodata_default_ll != null) {
			nodata_default_ll.setVisibility(View.GONE);
		}
	}

	// *********************************************************************** ///

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the home-key receiver registered in watchHome; onDestroy assumes onCreate ran,
		// since mHomeWatcher is used without a null check.
		mHomeWatcher.stopWatch(); // 销毁广播
		mImgLoad.clearCachBitmap();
		mImgLoad.resetParamsValue(); // 重置处理各种状态的参数值
		// Dismisses an open loading dialog so it is not left attached to a destroyed window.
		if (null != pdialog && pdialog.isShowing()) {
			pdialog.dismiss();
			pdialog = null;
		}
		startReq = 0;
		mActivity.finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 显示加载提示框
	 *
	 * @param mess
	 */
	public void showLoadingDialog(String mess) {
		// A null or empty message falls back to the generic waiting text resource.
		String msg = mess;
		if (StringUtil.isEmpty(mess)) {
			msg = mActivity.getResources().getString(R.string.data_loading_waiting);
		}
		pdialog = DialogUtil.createLoadingDialog(mActivity, msg);
		pdialog.show();
		// Touching outside closes the dialog, so callers cannot assume it is still showing when
		// their work ends.
		pdialog.setCanceledOnTouchOutside(true);
	}

	// 没有确认 , 只有取消按钮的对话框
	protected void showAlert(CharSequence message) {
		// The custom layout shows only the message; its title view is hidden.
		View customerView = getLayoutInflater().inflate(R.layout.customer_confirm, null);
		TextView titleTextView = (TextView) customerView.findViewById(R.id.confirm_title);
		TextView messageTextView = (TextView) customerView.findViewById(R.id.confirm_message);
		titleTextView.setVisibility(View.GONE);
		messageTextView.setText(message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(customerView);

		// The single button sits in the positive slot but carries the cancel label; dismissing it
		// runs the doAlertAction hook for subclasses.
		builder.setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doAlertAction();
			}
		});
		builder.show();
	}

	/**
	 * 隐藏提示框
	 */
	public void disLoadingDialog() {
		// Safe to call when nothing is showing; the reference is cleared only when the dialog was
		// still visible.
		if (null != pdialog && pdialog.isShowing()) {
			pdialog.dismiss();
			pdialog = null;
		}
	}

	/**
	 * 点确认后触发事件
	 */
	protected void doConfirmAction() {
	}

	/**
	 * 提示框取消按钮点击后触发事件
	 */
	protected void doAlertAction() {
	}

	/**
	 * 设置toast显示信息
	 *
	 * @param msg
	 */
	protected void showToast(String msg) {
		// Nothing is shown when checkStr rejects the message, so empty text gives no toast.
		if (StringUtil.checkStr(msg)) {
			View toastRoot = getLayoutInflater().inflate(R.layout.customer_toast, null);
			TextView message = (TextView) toastRoot.findViewById(R.id.toast_message);
			message.setText(msg);
			// A bare Toast with a custom view, centred and shown for the long duration.
			Toast toast = new Toast(this);
			toast.setView(toastRoot);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// *************************** PullToRefreshListView
	// **************************************//

	/**
	 * pullfresh控件初始化
	 */
	protected void initPullView() {
		// get pull_listview object
		pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// set listview object
		listview = pull_listview.getRefreshableView();

		// get empty view
		setEmptyView();

		// set loading layout
		setLodingView();

		// set update data listener
		setRefreshListener();
	}

	/**
	 * 获取listview 中的空布局
	 */
	protected void setEmptyView() {
		// Requires R.id.empty in the layout; a missing view fails here with a null pointer rather
		// than being skipped like the title helpers.
		mEmptyView = findViewById(R.id.empty);
		loading_txt = (TextView) mEmptyView.findViewById(R.id.loading_txt);
		progressbar = mEmptyView.findViewById(R.id.progressbar);
	}

	/**
	 * 设置pulltoRefreshListview 的空数据加载动画
	 */
	private void setLodingView() {
		// set empty view anim
		mEmptyView.setVisibility(View.VISIBLE);
		// Must run after setEmptyView, because it uses the progress bar and text found there.
		progressbar.setVisibility(View.VISIBLE);
		loading_txt.setVisibility(View.VISIBLE);
		loading_txt.setText("正在加载，请稍候...");
	}

	/**
	 * 设置下拉刷新实现方式
	 */
	protected void setViewMode(Mode mode) {
		// set listview
		pull_listview.setMode(mode);

		// back progress reset empty view param
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			// Without network the spinner is stopped at once and the text asks the user to pull
			// again.
			progressbar.setVisibility(View.GONE);
			loading_txt.setText("网络连接失败，请下拉重试");
		}
	}

	/**
	 * 隐藏空数据加载动画
	 */
	protected void hideLoad() {
		// Only the spinner and text are hidden; mEmptyView itself keeps its visibility.
		progressbar.setVisibility(View.GONE);
		loading_txt.setVisibility(View.GONE);
	}

	/**
	 * 下拉刷新有网络无数据流程
	 */
	protected void nodataStatus() {
		// hide empty anim
		if (!NetworkUtil.isNetworkAvailable(mActivity)) {
			// The same message slot shows either the network-failure hint or the no-data text,
			// depending on connectivity at the moment of the call.
			loading_txt.setText("网络连接失败，请下拉重试");
		} else {
			loading_txt.setText("暂无数据");
		}
		progressbar.setVisibility(View.GONE);
	}

	/**
	 * 结束刷新,回到初始化状态
	 */
	protected void onRefreshComplete() {
		pull_listview.onRefreshComplete();
	}

	/**
	 * 设置页面刷新监听
	 */
	private void setRefreshListener() {
		// OnRefreshListener2 gives separate callbacks for pulling down and pulling up; both end in
		// loadData.
		pull_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(mActivity.getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The pull-down header shows the time of this refresh as its last-updated label.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down always restarts from the first page before loading.
				page = 1;
				loadData();
			}

			// Pulling up leaves page unchanged; advancing it is left to loadData.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				loadData();
			}
		});
	}

	/**
	 * 抽取加载数据方法
	 */
	protected void loadData() {

	}

	// ************************************************************************************///
	/**
	 * 刷新控件使用样例
	 */
	protected void refresh_NB() {
		// get swipe_refresh_layout object
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// Screens without R.id.swipe_refresh_layout keep the field null, which later makes
		// setListViewScrolListener attach its empty view beside the list itself.
		if (null != swipe_refresh_layout) {
			// All four progress colours are transparent, so the swipe spinner is not visible.
			swipe_refresh_layout.setColorScheme(android.R.color.transparent, android.R.color.transparent,
					android.R.color.transparent, android.R.color.transparent);
			swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh() {


							page = 1;
							// The spinner is stopped before loading, so its state does not track
							// the load.
							swipe_refresh_layout.setRefreshing(false);

							loadData();
						}
					}
			);
		}
	}

	/**
	 * 滚动到获取更多数据监听位置
	 */
	protected void setListViewScrolListener() {

		// get listview object from layout
		listview = (ListView) findViewById(R.id.listview);
		// The empty view is inflated without a parent. ListView.setEmptyView only toggles its
		// visibility, so it is added beside the list, or beside the SwipeRefreshLayout that holds it.
		emptyView = mInflater.inflate(R.layout.loading_layout, null);
		// Call refresh_NB first on screens that use a swipe layout; otherwise the field is still
		// null and the empty view goes beside the ListView inside the swipe layout.
		View list = swipe_refresh_layout != null ? swipe_refresh_layout : listview;
		((ViewGroup) list.getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// add emptyview in listview
		listview.setEmptyView(emptyView);
		// get empty view
		empty = emptyView.findViewById(R.id.empty);

		// These replace any progress bar and text found by setEmptyView, so hideLoad and
		// nodataStatus afterwards act on this empty view.
		progressbar = emptyView.findViewById(R.id.progressbar);
		loading_txt = (TextView) emptyView.findViewById(R.id.loading_txt);

		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LogUtil.d(TAG, "onScroll()==" + "firstVisibleItem is " + firstVisibleItem + ",visibleItemCount is "
						+ visibleItemCount + ",totalItemCount is " + totalItemCount);
				// totalItemCount>=10 当前页面对应的对应长度大于10

				// 防止手指不离开屏幕时手指在屏幕上移动会出现重复加载分页数据bug
				if (!(1 == startReq)) {
					// Loads when the last visible row is within three rows of the end of a list of
					// at least 10 rows: first 5, visible 6, total 14 gives 5+6+3 = 14 >= 14, so it
					// loads; a list of 9 rows never pages.
					if (firstVisibleItem + visibleItemCount + 3 >= totalItemCount && totalItemCount >= 10) {

						// 当前滚动到页尾
						startReq = 1;
						// startReq is now 1 and stays so until something resets it; within this
						// class only onDestroy sets it back to 0.
						LogUtil.d(TAG, "分页加载==" + "page is " + page);
						// 加载数据
						loadData();
					}
				}
			}
		});
	}

	// *********************************************************************************/

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Home presses that do reach the activity as a key event also drop the bitmap cache.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			mImgLoad.clearCachBitmap();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 信鸽推送统计接口
		StatService.onResume(this);

		String customContent = "";
		// A non-null result means the screen was opened from a push notification; its custom
		// content is parsed as JSON and the url value is handed to OriUrlParse.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);

		if (click != null) {
			String activityName = click.getActivityName();

			// 获取自定义key-value
			customContent = click.getCustomContent();
			JSONObject json;
			try {
				json = new JSONObject(customContent);
				String jumpUrl = json.optString("url");
				// 默认处理
				OriUrlParse urlParse = new OriUrlParse(mActivity);
				urlParse.pareUrl(jumpUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// After a home press the next resume runs a single update check and clears the flag, so
		// later resumes do not check again.
		if (from_key_home) {
			checkUpdate();
			from_key_home = false;
		}
	}


	private void watchHome() {
		mHomeWatcher = new HomeWatcher(mActivity);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				LogUtil.d(TAG, "onHomePressed");
				// Only records the press; the update check waits until the screen resumes.
				from_key_home = true;
			}

			@Override
			public void onHomeLongPressed() {
				LogUtil.d(TAG, "onHomeLongPressed");
			}
		});
		mHomeWatcher.startWatch();
	}

	private void checkUpdate() {
		CheckUpdate checkUpdate = new CheckUpdate(mActivity);
		// With showing-latest turned off, the check is quiet when the app is already up to date.
		checkUpdate.setIsShowLatest(false);
		checkUpdate.checkUpdate();
	}

	protected void onPause() {
		super.onPause();
		// 信鸽推送统计接口
		StatService.onPause(this);
		// Paired with StatService.onResume and XGPushManager.onActivityStarted in onResume.
		XGPushManager.onActivityStoped(this);
	}

	/**
	 * Loading-dialog wrapper for background work: the constructor shows the dialog on the creating
	 * thread and onPostExecute dismisses it, so subclasses that override onPostExecute must call
	 * super to close it.
	 */
	protected abstract class MyAsyncTask extends AsyncTask<Object, Object, Object> {
		protected MyAsyncTask(String msg) {
			showLoadingDialog(msg);
		}

		protected abstract Object doInBackground(Object... params);

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			disLoadingDialog();
		}
	}
}
