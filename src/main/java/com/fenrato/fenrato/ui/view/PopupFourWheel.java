/*
 * Bottom-sheet picker with four wheels. The first wheel lists the "name" of each JSON object given
 * to setParams, and the other three offer the fixed labels 1 to 10 suffixed 室, 厅 and 卫. Call
 * setParams before showPopupWindow, which builds the window once and then, on every showing, makes
 * fresh adapters and resets each wheel to its first row. Wheel changes store the picked row as a
 * small JSON object per wheel. The done button hands the four objects to the FourResultListener,
 * filling any wheel never reported with its first row.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.LogUtil;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 四层滚轮类
 */
public class PopupFourWheel implements OnClickListener, OnWheelChangedListener {
	private static final String TAG = "PopupFourWheel";
	PopupWindow poup;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private WheelView wheelView3;
	private WheelView wheelView4;
	private ArrayWheelAdapter mArrayWheelAdapter1;
	private ArrayWheelAdapter mArrayWheelAdapter2;
	private ArrayWheelAdapter mArrayWheelAdapter3;
	private ArrayWheelAdapter mArrayWheelAdapter4;

	private LayoutInflater mInflater;

	private String[] item1StrValue;
	private ArrayList<JSONObject> item1obj;
	private String[] item2StrValue;
	private String[] item3StrValue;
	private String[] item4StrValue;

	private FourResultListener mResultListener;
	private Activity mActivity;

	/**
	 * Last picked row per wheel, as built by getTextResult. It stays null until that wheel reports
	 * a change, and it is kept across showings.
	 */
	private JSONObject curWheel1ItemObj;
	private JSONObject curWheel2ItemObj;
	private JSONObject curWheel3ItemObj;
	private JSONObject curWheel4ItemObj;

	private int type;

	public PopupFourWheel(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	public void setResultListener(FourResultListener l) {
		this.mResultListener = l;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Wheel 1 labels come from each object's "name", which is empty if absent, and a null list
	 * leaves the earlier labels. Wheels 2 to 4 always get ten labels where index i shows i+1, so
	 * index 2 gives "3室", "3厅" and "3卫".
	 */
	public void setParams(ArrayList<JSONObject> item1obj) {
		this.item1obj = item1obj;
		if (item1obj != null) {
			item1StrValue = new String[item1obj.size()];
			for (int i = 0; i < item1obj.size(); i++) {
				JSONObject obj = item1obj.get(i);
				item1StrValue[i] = obj.optString("name");
			}
		}
		item2StrValue = new String[10];
		item3StrValue = new String[10];
		item4StrValue = new String[10];
		for (int i = 0; i < 10; i++) {
			item2StrValue[i] = (i + 1) + "室";
			item3StrValue[i] = (i + 1) + "厅";
			item4StrValue[i] = (i + 1) + "卫";
		}
	}

	public void showPopupWindow(View root) {
		if (poup == null) {
			// The window is built lazily on first show so the wheel fields are found before
			// bindViewData uses them. Later shows reuse the same views.
			poup = initPopuptWindow();
		}
		poup.setWidth(LayoutParams.MATCH_PARENT);
		poup.setHeight(LayoutParams.WRAP_CONTENT);
		poup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		mArrayWheelAdapter1 = new ArrayWheelAdapter<String>(mActivity,
				item1StrValue);
		mArrayWheelAdapter2 = new ArrayWheelAdapter<String>(mActivity,
				item2StrValue);
		mArrayWheelAdapter3 = new ArrayWheelAdapter<String>(mActivity,
				item3StrValue);
		mArrayWheelAdapter4 = new ArrayWheelAdapter<String>(mActivity,
				item4StrValue);
		bindViewData(wheelView1, mArrayWheelAdapter1);
		bindViewData(wheelView2, mArrayWheelAdapter2);
		bindViewData(wheelView3, mArrayWheelAdapter3);
		bindViewData(wheelView4, mArrayWheelAdapter4);

		new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (poup.isShowing()) {
					poup.dismiss();
				}
			}
		};

	}

	/**
	 * 绑定数据
	 * 
	 * @param wheelView1
	 * @param mArrayWheelAdapter1
	 */
	private void bindViewData(WheelView wheelView1,
			ArrayWheelAdapter mArrayWheelAdapter1) {
		// Each wheel row is inflated from the item layout with its text put in the wheel_name
		// view. Five rows are visible and the selection starts at the top.
		mArrayWheelAdapter1.setItemResource(R.layout.wheel_textview_item);
		mArrayWheelAdapter1.setItemTextResource(R.id.wheel_name);
		wheelView1.setViewAdapter(mArrayWheelAdapter1);
		wheelView1.addChangingListener(this);
		wheelView1.setVisibleItems(5);
		wheelView1.setCurrentItem(0);
	}

	private PopupWindow initPopuptWindow() {
		View popupWindow_view = LayoutInflater.from(mActivity).inflate(
				R.layout.four_wheelview, null);
		popupWindow_view.findViewById(R.id.left_wheel_img).setOnClickListener(
				this);
		popupWindow_view.findViewById(R.id.right_wheel_img)
				.setOnClickListener(this);
		wheelView1 = (WheelView) popupWindow_view
				.findViewById(R.id.wheelView1);
		wheelView2 = (WheelView) popupWindow_view
				.findViewById(R.id.wheelView2);
		wheelView3 = (WheelView) popupWindow_view
				.findViewById(R.id.wheelView3);
		wheelView4 = (WheelView) popupWindow_view
				.findViewById(R.id.wheelView4);

		setWheelBg(wheelView1);
		setWheelBg(wheelView2);
		setWheelBg(wheelView3);
		setWheelBg(wheelView4);

		// 外层布局
		PopupWindow popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}

	public void setWheelBg(WheelView wheelView1) {
		wheelView1.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView1.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView1.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
	}

	@SuppressWarnings("unused")
	private void dissPoup(PopupWindow poup) {
		if (poup != null && poup.isShowing()) {
			poup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		// The left button has no action of its own and falls through to the dismiss at the end, as
		// the done button does after reporting.
		if (v.getId() == R.id.left_wheel_img) {

		} else if (v.getId() == R.id.right_wheel_img) // 完成
		{
			// With no listener set, pressing done only closes the popup. Wheel 1's result is a new
			// object holding its label and row index plus one, not the object from setParams.
			if (mResultListener != null) {
				if (curWheel1ItemObj == null) {
					curWheel1ItemObj = getTextResult(item1StrValue, 0);
				}
				if (curWheel2ItemObj == null) {
					curWheel2ItemObj = getTextResult(item2StrValue, 0);
				}
				if (curWheel3ItemObj == null) {
					curWheel3ItemObj = getTextResult(item3StrValue, 0);
				}
				if (curWheel4ItemObj == null) {
					curWheel4ItemObj = getTextResult(item4StrValue, 0);
				}
				LogUtil.d(TAG, "curWheel1ItemObj is " + curWheel1ItemObj
						+ ",curWheel2ItemObj is " + curWheel2ItemObj
						+ ",curWheel3ItemObj is " + curWheel3ItemObj
						+ ",curWheel4ItemObj is " + curWheel4ItemObj);
				mResultListener.four_result(curWheel1ItemObj, curWheel2ItemObj,
						curWheel3ItemObj, curWheel4ItemObj);
			}
		}
		// Runs for every click on either button, so the popup closes whether or not a result was
		// sent.
		poup.dismiss();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		LogUtil.d(TAG, "onChanged()==oldValue is " + oldValue + ",newValue is "
				+ newValue);

		if (wheel == wheelView1) // 第一个滑轮
		{
			curWheel1ItemObj = getTextResult(item1StrValue, newValue);
			// Moving wheel 1 to its first or second row rebinds wheels 2 to 4 with their adapters,
			// which puts them back on their first rows.
			if (newValue == 0 || newValue == 1) {

				bindViewData(wheelView2, mArrayWheelAdapter2);
				bindViewData(wheelView3, mArrayWheelAdapter3);
				bindViewData(wheelView4, mArrayWheelAdapter4);
			}
			LogUtil.d(TAG, "onChanged()==curWheel1ItemObj is "
					+ curWheel1ItemObj);
		} else if (wheel == wheelView2) {
			curWheel2ItemObj = getTextResult(item2StrValue, newValue);
			LogUtil.d(TAG, "onChanged()==curWheel2ItemObj is "
					+ curWheel2ItemObj);
		} else if (wheel == wheelView3) {
			curWheel3ItemObj = getTextResult(item3StrValue, newValue);
			LogUtil.d(TAG, "onChanged()==curWheel3ItemObj is "
					+ curWheel3ItemObj);
		} else if (wheel == wheelView4) {
			curWheel4ItemObj = getTextResult(item4StrValue, newValue);
			LogUtil.d(TAG, "onChanged()==curWheel4ItemObj is "
					+ curWheel4ItemObj);
		}

	}

	/**
	 * Builds {"name": label, "value": x + 1}, so row 0 of wheel 3 yields {"name":"1厅","value":1}.
	 * It returns null when the array is null or x is past its end.
	 */
	private JSONObject getTextResult(String[] valueArray, int x) {
		JSONObject obj = null;
		if (valueArray != null && x < valueArray.length) {
			String value = valueArray[x];
			obj = new JSONObject();
			try {
				obj.put("name", value);
				obj.put("value", x + 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * Receives the four picked rows in wheel order when done is pressed.
	 */
	public interface FourResultListener {

		public void four_result(JSONObject wheel1Item, JSONObject wheel2Item,
				JSONObject wheel3Item, JSONObject wheel4Item);
	}
}
