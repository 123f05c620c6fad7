/*
 * Shows the user's demand pictures in a grid, with an edit mode for checking and deleting them and
 * a first cell that opens a picture picker. onInit registers an upload broadcast receiver, reads
 * the extras, builds the views, then AsyLoadData fetches the list into originpicsList, and
 * stateList copies it into picsList for the adapter. In edit mode taps record picture ids in the
 * adapter's checkedMaps; getIds joins the checked ones and AsyDelImg removes them locally once the
 * server confirms. Upload broadcasts are relayed through mHandler to handleMessage, which reloads
 * the list; onDestroy unregisters the receiver.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.db.service.PicDataService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.adapter.PhotoDetailAdapter;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.TakePicUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, Handler.Callback{

	private static final String TAG = "PhotoDetailActivity";
	private GridView img_albunm_gridview;
	private PhotoDetailAdapter mAdapter;
	/**
	 * Toggled by the right text button; decides whether a grid tap checks a picture or
	 * adds/browses.
	 */
	private boolean isEdit = false;
	/**
	 * Passed on unchanged to BrowseImgActivity when a picture is opened.
	 */
	private String jsonArrayStr;
	/**
	 * The list as loaded, edited in place by deletes; picsList is the copy rebuilt by stateList.
	 */
	private ArrayList<JSONObject> originpicsList;
	private ArrayList<JSONObject> picsList;
	private View del_ll;
	private TextView text;
	private UserJsonService mUserJsonService;
	/**
	 * Only tested for null in initView.
	 */
	private String uploadPicsArray;
	private UploadImgReceiver mReceiver;
	private Handler mHandler;
	private TakePicUtil mTakePic;
	/**
	 * Gains one entry per status message and nothing in this class clears it.
	 */
	private ArrayList<JSONObject> uploadStateList;
	private PicDataService mPicDataService;
    
	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.photo_detail);
		mUserJsonService = new UserJsonService(mActivity);
		picsList = new ArrayList<JSONObject>();
		mHandler = new Handler(this);
		uploadStateList = new ArrayList<JSONObject>();
		mPicDataService = new PicDataService(mActivity);
		
		registerReceiver();
		// Must run before initView, which reads uploadPicsArray.
		initParams();
		initView();
		initData();
	}
	
	private void initParams() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			jsonArrayStr = bundle.getString("jsonArrayImgStr");
			uploadPicsArray = bundle.getString("uoload_pic_key");
		}
	}

	private void initData() {
		new AsyLoadData("").execute();
	}

	private void initView() {
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("资料照片");
		setRightTextView("编辑", this);

		del_ll = this.findViewById(R.id.del_ll);

		text = (TextView) findViewById(R.id.text);
		if (uploadPicsArray != null) {
			text.setVisibility(View.GONE);
		}
		text.setVisibility(View.VISIBLE);
		// A zero count until AsyLoadData replaces it with the loaded size.
		text.setText("共" + 0 + "张");
		this.findViewById(R.id.del_checked_img).setOnClickListener(this);

		img_albunm_gridview = (GridView) findViewById(R.id.img_albunm_gridview);

		img_albunm_gridview.setAdapter(mAdapter = new PhotoDetailAdapter(mActivity));
		mAdapter.setImgLoad(mImgLoad);

		img_albunm_gridview.setOnItemClickListener(this);

	}

	/**
	 * Copies the loaded list into picsList so the adapter never holds originpicsList itself; if
	 * the load has not returned yet, picsList is left empty.
	 */
	private void stateList() {
		picsList.clear();
		if (originpicsList != null) {
			picsList.addAll(originpicsList);
		}
		mAdapter.setData(picsList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		case R.id.rightText:
			if (isEdit) {
				setRightTextView("编辑", this);
				del_ll.setVisibility(View.GONE);
				isEdit = false;
				// Leaving edit mode drops every check, so re-entering starts with nothing
				// selected.
				mAdapter.checkedMaps.clear();
			} else {
				setRightTextView("完成", this);
				del_ll.setVisibility(View.VISIBLE);
				isEdit = true;
			}
			// The mode toggle passes false for the reload flag, whereas a completed delete passes
			// true.
			mAdapter.setNeedReloadImg(false);
			mAdapter.setParams(isEdit);
			stateList();
			break;
		case R.id.del_checked_img:
			del_checked_img();
			break;
		default:
			break;
		}
	}

	private void del_checked_img() {
		// getIds returns null, after its own toast, when nothing was ever tapped;
		// StringUtil.checkStr decides whether the string is sent.
		String ids = getIds();
		LogUtil.d(TAG, "del_checked_img()==ids is "+ids);
		if (StringUtil.checkStr(ids)) {
			new AsyDelImg("").execute(ids);
		}

	}

	/**
	 * Joins the ids whose value is true, in the map's iteration order; for entries 12=true,
	 * 7=false, 30=true it returns "12,30". If every entry is false the builder stays empty and no
	 * toast is shown.
	 */
	private String getIds() {
		if (!mAdapter.checkedMaps.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			Iterator<Entry<Integer, Boolean>> it = mAdapter.checkedMaps
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Boolean> map = it.next();
				int key = map.getKey();
				boolean value = map.getValue();
				if(value){
					sb.append(key+",");
				}
				
			}
			if (sb.length() > 0) {
				// Strips only the trailing comma left by the loop.
				sb = sb.deleteCharAt(sb.lastIndexOf(","));
			}
			return sb.toString();
		} else {
			ToastUtil.showToast(mActivity, 0, "请选择所要删除的图片", true);
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored until a non-empty list has loaded, including the add cell.
		if (originpicsList == null || originpicsList.size() == 0) {
			return;
		}else{
			if (isEdit) {
				// The grid position indexes originpicsList directly, so the grid's order must
				// match that list.
				int picid = originpicsList.get(position).optInt("id");
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				// Unchecking stores false rather than removing the key; getIds and the delete loop
				// both skip false entries.
				checkBox.setChecked((!checkBox.isChecked()) ? true : false);
				mAdapter.checkedMaps.put(picid, checkBox.isChecked());
			} else {
				if (position == 0) {
					addPicture();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("jsonArrayImgStr", jsonArrayStr);
					bundle.putBoolean("need_hiden", true);
					bundle.putString("pic_key", "pic_l");
					IntentUtil.activityForward(mActivity,
							BrowseImgActivity.class, bundle, false);
				}
			}
		}
		
	}

	protected void addPicture() {
		if (mTakePic == null) {
			mTakePic = new TakePicUtil(mActivity);
		}
		// Requests a picture five adapter cell widths (showW) square.
		mTakePic.setWH(mAdapter.showW* 5,mAdapter.showW* 5);
		mTakePic.setBroadCast(true);
		mTakePic.setActionString(null);// no action: the picker uploads the pictures to the demand itself
		mTakePic.ShowPickDialog();
	}

	private class AsyLoadData extends MyAsyncTask {

		protected AsyLoadData(String loadMessage) {
			super(loadMessage);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.settings_user_demand_pics();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result == null) {
				// A failed load hides the edit button, so edit mode cannot start with no list.
				hideRightTextView();
			} else {
				originpicsList = (ArrayList<JSONObject>) result;
				text.setText("共 "+originpicsList.size()+" 张");
				stateList();
			}
		}
	}

	private class AsyDelImg extends MyAsyncTask {

		protected AsyDelImg(String loadMessage) {
			super(loadMessage);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return mUserJsonService.delImgs((String) params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if ((Boolean) result) {
				ToastUtil.showToast(mActivity, 0, "删除成功", true);
				
				// Removing while counting up, so i is stepped back to recheck the index the next
				// picture slides into. With ids 4, 5, 6 and 4 and 5 checked: i=0 removes 4, the
				// recheck at 0 removes 5, the next recheck at 0 keeps 6.
				for (int i = 0; i < originpicsList.size(); i++) {
					int id = originpicsList.get(i).optInt("id");
					LogUtil.d(TAG, "onPostExecute()==id is "+id);
					if (mAdapter.checkedMaps.containsKey(id)
							&& mAdapter.checkedMaps.get(id)) {
						originpicsList.remove(i);
						i--;
					}
				}
				
				mAdapter.checkedMaps.clear();
				mAdapter.setNeedReloadImg(true);
				// After a delete the adapter holds originpicsList itself, not the picsList copy,
				// until stateList runs again.
				mAdapter.setData(originpicsList);
				mAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToast(mActivity, 0, "删除失败", true);
			}
		}

	}
	
	private void registerReceiver() {
		mReceiver = new UploadImgReceiver();
		IntentFilter iFilter = new IntentFilter();
		// The same action string is checked again in onReceive.
		iFilter.addAction("com.fenrato.fenrato.img.upload.action.action");
		mActivity.registerReceiver(mReceiver, iFilter);
	}
	private void unRegisterReceiver() {
		if(mReceiver != null){
			mActivity.unregisterReceiver(mReceiver);
		}
		mReceiver = null;
	}

	private class UploadImgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fenrato.fenrato.img.upload.action.action".equals(action)) {
				Bundle b = intent.getExtras();
				// Hands the extras to mHandler, which was built in onInit with this activity as
				// its callback, so they reach handleMessage as code 222.
				Message msg = new Message();
				msg.obj = b;
				msg.what = 222;
				mHandler.sendMessage(msg);
			}
		}
		
	}

	/**
	 * 222 (the picked pictures, then each uploaded one) reloads the pictures; 666 holds the status
	 * of one uploaded picture. Returning false lets the Handler's own handleMessage run too.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 222:
			Bundle bundle = (Bundle) msg.obj;
			LogUtil.d(TAG, "开始上传了。。。。。bundle is "+bundle);
			initData();
			break;
		case 666:
			Bundle uploadB = (Bundle) msg.obj;
			if (uploadB != null) {
				// The reload flag is cleared before the refresh, so only the status display
				// changes.
				mAdapter.setNeedReloadImg(false);
				refreshUploadState(uploadB);
			}
			
			break;

		default:
			break;
		}
		return false;
	}
	/**
	 * Each status becomes a one-key object mapping the bundle's "pic" string to its boolean,
	 * appended to uploadStateList; the whole list is then handed to the adapter.
	 */
	private void refreshUploadState(Bundle bundle) {
		String pic = bundle.getString("pic");
		boolean status = bundle.getBoolean("status");
		JSONObject obj = new JSONObject();
		try {
			obj.put(pic, status);
			uploadStateList.add(obj);
			mAdapter.setUploadState(uploadStateList);
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unRegisterReceiver checks for null and then clears the field, so a second call does
		// nothing.
		unRegisterReceiver();
	}
}
