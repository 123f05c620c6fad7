/*
 * Bottom-sheet picker with a single wheel listing the "name" of each JSON object passed to
 * setParams. showPopupWindow builds the window on first use, then rebuilds the adapter and resets
 * the wheel to its first row each time it is shown. Wheel changes keep the matching object from
 * the list. The done button passes that object, or the first one if the wheel never reported a
 * change, to the ResultListener before closing.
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

import org.json.JSONObject;

/**
 * 一层滚轮类
 */
public class PopupOneWheel implements OnClickListener, OnWheelChangedListener {
	private static final String TAG = "PopupOneWheel";
	PopupWindow poup;
	private WheelView wheelView1;
	private ArrayWheelAdapter mArrayWheelAdapter1;

	private LayoutInflater mInflater;

	private String[] item1StrValue;
	private ArrayList<JSONObject> item1obj;
	private ResultListener mResultListener;
	private Activity mActivity;

	/**
	 * The setParams object for the last row the wheel reported, kept across showings.
	 */
	private JSONObject curWheel1ItemObj;

	private int type;

	public PopupOneWheel(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	public void setResultListener(ResultListener l) {
		this.mResultListener = l;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Labels are each object's "name", empty when absent. A null list leaves the old labels in
	 * place but makes every lookup return null.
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
	}

	public void showPopupWindow(View root) {
		if (poup == null) {
			poup = initPopuptWindow();
		}
		poup.setWidth(LayoutParams.MATCH_PARENT);
		poup.setHeight(LayoutParams.WRAP_CONTENT);
		poup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		// Must follow initPopuptWindow, which finds the wheelView1 that this binding uses.
		bindViewData();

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
	 */
	private void bindViewData() {
		mArrayWheelAdapter1 = new ArrayWheelAdapter<String>(mActivity,
				item1StrValue);
		mArrayWheelAdapter1.setItemResource(R.layout.wheel_textview_item);
		mArrayWheelAdapter1.setItemTextResource(R.id.wheel_name);
		wheelView1.setViewAdapter(mArrayWheelAdapter1);
		wheelView1.addChangingListener(this);
		wheelView1.setVisibleItems(5);
		wheelView1.setCurrentItem(0);
	}

	private PopupWindow initPopuptWindow() {
		View popupWindow_view = LayoutInflater.from(mActivity).inflate(
				R.layout.one_wheelview, null);
		popupWindow_view.findViewById(R.id.left_wheel_img).setOnClickListener(
				this);
		popupWindow_view.findViewById(R.id.right_wheel_img)
				.setOnClickListener(this);
		wheelView1 = (WheelView) popupWindow_view
				.findViewById(R.id.wheelView1);
		wheelView1.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelView1.setWheelForeground(R.drawable.wheel_val_holo);
		wheelView1.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
		// 外层布局
		PopupWindow popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}

	@SuppressWarnings("unused")
	private void dissPoup(PopupWindow poup) {
		if (poup != null && poup.isShowing()) {
			poup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.left_wheel_img) {

		} else if (v.getId() == R.id.right_wheel_img) // 完成
		{
			// If the list was null or empty, the fallback lookup yields null and the listener
			// receives null.
			if (mResultListener != null) {

				if (curWheel1ItemObj == null) {
					curWheel1ItemObj = getTextResult(0);
				}
				mResultListener.result(curWheel1ItemObj);
			}
		}
		// Both buttons end here, so the left button just closes the popup.
		poup.dismiss();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		LogUtil.d(TAG, "onChanged()==oldValue is " + oldValue + ",newValue is "
				+ newValue);

		curWheel1ItemObj = getTextResult(newValue);

	}

	/**
	 * Returns the list's own object rather than a copy, so the listener sees the caller's
	 * instance. An x at or beyond the list size gives null.
	 */
	private JSONObject getTextResult(int x) {
		if (item1obj != null && x < item1obj.size()) {
			JSONObject obj = item1obj.get(x);
			return obj;
		}
		return null;
	}

	/**
	 * Called once per done press with the chosen object, which may be null.
	 */
	public interface ResultListener {
		public void result(JSONObject item);
	}
}
