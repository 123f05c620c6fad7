package com.fenrato.fenrato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenrato.fenrato.R;

/**
 * 加载框与确认框
 */
public class DialogUtil {

	/** 创建加载框（未show） */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		v.findViewById(R.id.dialog_view).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		((TextView) v.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(v);
		return dialog;
	}

	/** 显示确认/取消框：确认时关闭并回调listener，取消时关闭 */
	public static AlertDialog showConfirmCancleDialog(Activity activity, String message, final View.OnClickListener listener) {
		View v = LayoutInflater.from(activity).inflate(R.layout.confirm_cancle_dialog, null);
		((TextView) v.findViewById(R.id.content)).setText(message);
		final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.dialog).create();
		dialog.setView(v);
		v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.onClick(view);
			}
		});
		v.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
}
