/*
 * Shows a city picker list and reports the chosen city by broadcast. The rows are a fixed "current
 * city" row, a fixed "all" row, the hot cities, and then every city grouped by an upper-case
 * initial. AsyLoadData fetches the data in the background, and its onPostExecute fills cityHotList
 * and cityAllList, then calls CityAdapter.setData to build alphaIndexer and sections, then
 * refreshes the list. The A–Z side bar uses alphaIndexer to jump to a letter and briefly shows
 * that letter in an overlay window. initView adds the overlay to the WindowManager and onDestroy
 * removes it.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.model.CityModel;
import com.fenrato.fenrato.net.service.AreaJsonService;
import com.fenrato.fenrato.ui.view.MyLetterListView;
import com.fenrato.fenrato.utils.ChineseToPinyinUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class CityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{	
	/** debug调试 **/
	private static final String TAG="CityActivity";
	private EditText search_content_edit;// 输入框
	private ListView list_view;
	private TextView overlay; // 对话框首字母textview
	private MyLetterListView cityLetterListView; // A-Z listview
	/**
	 * Values are indexes into cityAllList, not adapter rows; only the first city of each initial
	 * is stored.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized like cityAllList and indexed the same way, so only the slot where an initial first
	 * appears holds a letter and the others stay null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread; // 显示首字母对话框
	private WindowManager windowManager; // 设置首字母对话框的位置
	private ArrayList<CityModel> cityHotList;
	private ArrayList<CityModel> cityAllList;
	CityAdapter mCityAdapter;
	/**
	 * currGPSCityId stays "" unless a loaded city name matches currGPSCityName, and row 0 refuses
	 * the tap while it is empty.
	 */
	private String currGPSCityName="",currGPSCityId="";// GPS定位时获取当前GPS所在地区的名字
	
	/**
	 * The value 2 makes AsyLoadData fetch the zone list, which fills only the hot list; any other
	 * value loads the full area data.
	 */
	private int author_type;
	
	private AreaJsonService mAreaJsonService;// 获取广州地区服务类
	
	@Override
	protected void onInit(Bundle savedInstanceState) 
	{
		// initView must run before initData, because onPostExecute writes into the lists and
		// adapter that initView creates.
		super.onInit(savedInstanceState);
		setContentView(R.layout.city);
		mAreaJsonService=new AreaJsonService(mActivity);
		initParams();
		initView();
		initData();
	}
	
	/**
	 * 初始化参数
	 */
	private void initParams()
	{
		Bundle b=getIntent().getExtras();
		if(b!=null)
		{
			// Bundle.getInt returns 0 when the key is missing, which selects the non-2 branch in
			// AsyLoadData.
			author_type=b.getInt("author_user_type");// 1、普通注册达人      2、广州“尖兵”达人
			currGPSCityName=b.getString("cur_city_name");
		}
	}
	
	private void initData()
	{
		new AsyLoadData("").execute();
	}

	private void initView()
	{
		// 头部
		setLeftBtnBg(R.drawable.back_selected, this);
		setCentreTextView("城市列表");
		hideRightBtn();
		cityAllList = new ArrayList<CityModel>();
		cityHotList=new ArrayList<CityModel>();
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The overlay is added to the WindowManager here and must be removed in onDestroy, or the
		// window outlives the activity.
		initOverlay();
		//搜索
		search_content_edit=(EditText)findViewById(R.id.search_content_edit);
		// 右侧首字母view控件
		cityLetterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		cityLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// 数据
		list_view = (ListView) findViewById(R.id.list_view);
		// Until data arrives the lists are empty, so getCount is 2 and only the two fixed rows
		// show.
		list_view.setAdapter(mCityAdapter =new CityAdapter());
		list_view.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 整理所有的城市数据(整理城市有一个重要性所有城市排序规则是按照A-Z来排序的)
	 * @param allCityList
	 */
	@SuppressWarnings("unchecked")
	public void allCityListData(ArrayList<JSONObject> allCityList)
	{
		// A null or empty list leaves cityAllList unchanged.
		if(allCityList!=null&&allCityList.size()>0)
		{
			for(int i=0;i<allCityList.size();i++)
			{
				JSONObject jsonObject=allCityList.get(i);
				int id=jsonObject.optInt("id");
				String name=jsonObject.optString("name");
				String name_sort=ChineseToPinyinUtil.getPingYin(name);
				if(StringUtil.checkStr(name_sort))
				{
					// When StringUtil.checkStr accepts the converted string, it is cut to its
					// first character and upper-cased, for example "guangzhou" becomes "G", and
					// that letter drives both grouping and the side bar.
					name_sort=name_sort.substring(0,1).toUpperCase();
				}
				// This requires an exact match; hotCityListData runs afterwards and can overwrite
				// the id with a hot-list match.
				if(name.equals(currGPSCityName))
				{
					currGPSCityId=id+"";
				}
				CityModel item=new CityModel();
				item.city_id=id;
				item.name_sort=name_sort;
				item.city_name=name;
				cityAllList.add(item);
				
				/**
				 * 按首字母对cityAllList排序
				 */
				Collections.sort(cityAllList, new Comparator()
				{
						public int compare(Object o1, Object o2) 
						{
							CityModel mCity1 = (CityModel) o1;
							CityModel mCity2 = (CityModel) o2;
							String str1=mCity1.name_sort;
							String str2=mCity2.name_sort;
							char chars1[]=str1.toCharArray();
							char chars2[]=str2.toCharArray();
							if(chars1[0]>chars2[0])
							{
								return 1;
							}
							else if(chars1[0]<chars2[0])
							{
								return -1;
							}
							else 
							{
								return 0;
							}
						}
				});
			}
		}
	}
	
	/**
	 * 整理热门的城市数据
	 * @param hotCityList
	 */
	public void hotCityListData(ArrayList<JSONObject> hotCityList)
	{
		if(hotCityList!=null&&hotCityList.size()>0)
		{
			for(int i=0;i<hotCityList.size();i++)
			{
				JSONObject jsonObject=hotCityList.get(i);
				int id=jsonObject.optInt("id");
				String name=jsonObject.optString("name");
				// Matching with contains lets a hot city whose name includes the GPS name set the
				// id; an empty GPS name matches none.
				if(StringUtil.checkStr(currGPSCityName)&&name.contains(currGPSCityName))
				{
					currGPSCityId=id+"";
				}
				// Hot cities keep the full converted string, not a single letter; bindViewData
				// does not read name_sort for hot rows.
				String name_sort=ChineseToPinyinUtil.getPingYin(name);
				CityModel item=new CityModel();
				item.city_id=id;
				item.name_sort=name_sort;
				item.city_name=name;
				cityHotList.add(item);
			}
		}
	}
	
	/**
	 * 与adapter绑定数据
	 */
	public void bindViewData(int position, ViewHolder vh)
	{
		// The row layout is 0 for the current city, 1 for all cities, then hot cities, then
		// cityAllList. For example, with 3 hot cities, rows 2–4 are hot and row 7 maps to
		// cityAllList index 7−2−3=2.
		if (position == 0)
		{
			vh.head_text.setText("当前城市");
			vh.city_text.setText(currGPSCityName+" GPS定位");
		}
		else if (1==position)
		{
			vh.head_text.setText("全部城市");
			vh.city_text.setText("全部");
		}
		else if (position > 1 && position < (cityHotList.size() + 2))
		{
			final int index=position - 2;
			CityModel hotCity = cityHotList.get(index);
			int city_id=hotCity.city_id;
			String name = hotCity.city_name;
			// Only the first hot row shows the "热门城市" header; the other hot rows hide it.
			if (position == 2) 
			{
				vh.head_text.setVisibility(View.VISIBLE);
				vh.head_text.setText("热门城市");
			} 
			else 
			{
				vh.head_text.setVisibility(View.GONE);
			}
			vh.city_text.setText(name + "");
		}
		else 
		{
			final int index=position -2 - cityHotList.size();
			String preCurrstr = "";
			String currentStr = cityAllList.get(index).name_sort;
			// The " " sentinel never equals a letter, so index 0 always shows its initial as a
			// header. Later rows show a header only when their initial differs from the previous
			// city's.
			if (index - 1 >= 0) 
			{
				preCurrstr = cityAllList.get(index - 1).name_sort;
			} 
			else
				preCurrstr = " ";
			if (!preCurrstr.equals(currentStr)) 
			{
				vh.head_text.setVisibility(View.VISIBLE);
				vh.head_text.setText(currentStr);
			}
			else 
			{
				vh.head_text.setVisibility(View.GONE);
			}
			CityModel allCity = cityAllList.get(index);
			int city_id=allCity.city_id;
			String name = allCity.city_name;
			vh.city_text.setText(name + "");
		}
	}

	/**
	 * 初始化悬浮于中央的显示首字母对话框
	 */
	private void initOverlay()
	{
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay gets its own window, and the not-touchable and not-focusable flags let
		// touches and focus pass to the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	private void removeView()
	{
		if (null != windowManager) 
		{
			windowManager.removeView(overlay);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// city_id is passed on as a string, and the "all" row deliberately sends an empty id.
		String city_id="",city_name="";
		if(position==0)
		{
			city_id=currGPSCityId;
			city_name=currGPSCityName;
			// The current-city row can be chosen only when loading matched a city name to an id;
			// otherwise a toast is shown and the activity stays open.
			if(!StringUtil.checkStr(city_id))
			{
				ToastUtil.showToast(mActivity, 0, "当前定位的城市还无数据，请尝试别的城市", true);
				return;
			}
		}
		else if(1==position)
		{
			city_id="";
			city_name="全部";
		}
		else if(position > 1 && position < (cityHotList.size() + 2))
		{
			final int index=position - 2;
			city_id=cityHotList.get(index).city_id+"";
			city_name=cityHotList.get(index).city_name;
		}
		else 
		{
			// This uses the same row-to-index mapping as bindViewData and must be changed together
			// with it.
			final int index=position -2 - cityHotList.size();
			city_id=cityAllList.get(index).city_id+"";
			city_name=cityAllList.get(index).city_name;
		}
		sendBroadCast(city_id,city_name);
	}
	
	/**
	 * 根据GPS获取的城市名称查找所对应的城市id（未实现，始终返回null）
	 */
	private String getGpsCityId(String currGPSCityName)
	{	
		if(!StringUtil.checkStr(currGPSCityName))
		{
			for(int i=0;i<cityHotList.size();i++)
			{
				String city_name=cityHotList.get(i).city_name;
				int city_id=cityHotList.get(i).city_id;
			}
		}
		return null;
	}
	
	private void sendBroadCast(String city_id,String city_name)
	{
		LogUtil.d(TAG, "sendBroadCast()=="+"city_id is "+city_id+",city_name is "+city_name);
		// The id and name go out as string extras on this action, and the activity closes right
		// after sending.
		Intent intent=new Intent("com.fenrato.fenrato.choose.city.result.action");
		intent.putExtra("city_id", city_id);
		intent.putExtra("city_name", city_name);
		mContext.sendBroadcast(intent);
		mActivity.finish();
	}
	
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(String s) 
		{
			LogUtil.d(TAG, "触摸字母表=="+"s is "+s);
			// alphaIndexer is filled by CityAdapter.setData; letters with no matching city are
			// ignored.
			if (alphaIndexer.get(s) != null) 
			{
				int position = alphaIndexer.get(s);
				LogUtil.d(TAG, "触摸字母表=="+"position is "+position);
				// The stored index is into cityAllList; the adapter rows have the two fixed rows and
				// the hot cities ahead of it.
				list_view.setSelection(position + 2 + cityHotList.size());
				// sections[position] holds the letter because setData stores each initial at the
				// same cityAllList index it records in alphaIndexer.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting restarts the delay, so the overlay
				// disappears 1.5 s after the last letter change.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
		 
	}
	
	/**
	 * 延迟隐藏首字母对话框
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	static final class ViewHolder 
	{
		TextView head_text;
		TextView city_text;
	}
	
	private class CityAdapter extends BaseAdapter
	{
		/**
		 * Must run after the lists are filled and before notifyDataSetChanged. For example,
		 * initials A, A, B give alphaIndexer {A:0, B:2} and sections [A, null, B].
		 */
		public void setData()
		{
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[cityAllList.size()];
			for (int i = 0; i < cityAllList.size(); i++) 
			{
				// 当前汉语拼音首字母
				String currentStr = cityAllList.get(i).name_sort;
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? cityAllList.get(i - 1).name_sort : " ";
				if (!previewStr.equals(currentStr)) 
				{
					String name = cityAllList.get(i).name_sort;
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
		
		@Override
		public int getCount() 
		{
			// The 2 counts the current-city row and the "all" row.
			return cityAllList.size()+cityHotList.size()+2;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder vh = null;
			// Recycled rows keep their ViewHolder in the view tag, so bindViewData must reset
			// everything a row shows.
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_item, null);
				vh.head_text = (TextView) convertView.findViewById(R.id.head_text);
				vh.city_text = (TextView) convertView.findViewById(R.id.city_text);
				convertView.setTag(vh);
			}
			else 
			{
				vh = (ViewHolder) convertView.getTag();
			}
			bindViewData(position, vh);// 绑定View的数据
			return convertView;
		}
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		removeView();
	}
	
	private class AsyLoadData extends MyAsyncTask
	{

		protected AsyLoadData(String title)
		{
			super(title);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params)
		{
			// Author type 2 yields an ArrayList of JSONObject and every other type yields a
			// JSONObject; onPostExecute casts on the same test.
			return author_type==2?mAreaJsonService.getAdvanced_pro_gz_zone_list():mAreaJsonService.getArea();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// For type 2, only the hot list is filled, so cityAllList stays empty and nothing
			// follows the hot rows.
			if(author_type==2)
			{
				if(result!=null)
				{
					hotCityListData((ArrayList<JSONObject>)result);
				}
			}
			else
			{
				// All cities are parsed before hot cities, so a hot-city match on the GPS name
				// decides the final currGPSCityId.
				allCityListData(mAreaJsonService.getAllCityList((JSONObject)result));
				hotCityListData(mAreaJsonService.getHotCityList((JSONObject)result));
			}
			mCityAdapter.setData();
			mCityAdapter.notifyDataSetChanged();
		}
		
	}
}
