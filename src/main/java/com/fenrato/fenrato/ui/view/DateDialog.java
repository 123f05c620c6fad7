package com.fenrato.fenrato.ui.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择框：结果Bundle含year、monthOfYear(1-12)、dayOfMonth
 */
public class DateDialog {

	public interface DateListener {
		void dateResult(Bundle date);
	}

	private Activity mActivity;
	private DateListener mListener;

	public DateDialog(Activity activity) {
		mActivity = activity;
	}

	public void setDateListener(DateListener l) {
		mListener = l;
	}

	public void showDatePickerDialog() {
		Calendar c = Calendar.getInstance();
		// Opens on today's date. With no listener set, the picked date is dropped.
		new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Bundle b = new Bundle();
				b.putInt("year", year);
				// DatePicker months run 0 to 11; the Bundle carries 1 to 12, so March arrives as
				// 3.
				b.putInt("monthOfYear", monthOfYear + 1);
				b.putInt("dayOfMonth", dayOfMonth);
				if (mListener != null) {
					mListener.dateResult(b);
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
