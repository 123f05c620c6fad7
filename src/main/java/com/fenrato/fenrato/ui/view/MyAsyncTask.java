/*
 * Base for background tasks that shows a loading dialog as soon as a task is constructed, using a
 * default message when msg is empty, and closes it when the result arrives.
 */
package com.fenrato.fenrato.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenrato.fenrato.R;
import com.fenrato.fenrato.utils.DialogUtil;
import com.fenrato.fenrato.utils.StringUtil;

public abstract class MyAsyncTask extends AsyncTask<Object, Object, Object> {

	protected Dialog pdialog;
	
	protected MyAsyncTask(Context context, String msg) {
		pdialog = DialogUtil.createLoadingDialog(context, StringUtil.isEmpty(msg)?context.getResources().getString(R.string.data_loading_waiting):msg);
		pdialog.show();
		pdialog.setCanceledOnTouchOutside(true);
	}
	
	protected abstract Object doInBackground(Object... params);
	
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Subclasses must call super here to close the dialog.
		if(pdialog != null && pdialog.isShowing()) {
			pdialog.dismiss();
			pdialog = null;
		}
	};

}
