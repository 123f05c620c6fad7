/*
 * Starts photo uploads in UploadPhotosService and mirrors their progress in a status bar. The
 * caller sets the views through setView and the col_id through setParams, registers the receiver,
 * then passes a JSON array of file paths to upload_photos, which shows the bar and starts the
 * service. Broadcasts reach UploadReceiver and are handed to MyHandler, which either starts an
 * upload from a new path list or redraws progress from counters in GlobalFlag. When the finished
 * count equals the size of the last list, the bar hides, the listener is told and the service is
 * stopped.
 */
package com.fenrato.fenrato.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.ui.service.UploadPhotosService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上传图片类:
 * 统一调用upload_photos方法即可
 */
public class UploadPhotos
{
    private Context mContext;
    private View upload_img_status_root;
    private TextView progress_text;
    private ProgressBar progressBar;
    private UploadReceiver mUploadReceiver;
    private String col_id;
    private MyHandler mMyHandler;
    private UploadListener mUploadListener;
    /**
     * Size of the array last given to upload_photos; show_upload_status treats the upload as
     * finished when GlobalFlag.cur_num reaches it.
     */
    private int length;

    public UploadPhotos(Context context)
    {
        this.mContext = context;
        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // build this object on the main thread for the view updates in handleMessage.
        mMyHandler=new MyHandler();
    }


    public void setView(View upload_img_status_root,TextView progress_text,ProgressBar progressBar)
    {
        this.upload_img_status_root=upload_img_status_root;
        this.progress_text=progress_text;
        this.progressBar=progressBar;
    }

    /**
     * Null or empty input does nothing. For ["/a.jpg","/b.jpg"], length becomes 2 and the bar
     * shows "0/2" with a max of 2. Text that is not a JSON array is only logged, and neither the
     * bar nor the service is touched. setView must run first, since these views are used directly.
     */
    public void upload_photos(String filePaths)
    {
        if(filePaths!=null&&filePaths.length()>0)
        {
            ToastUtil.showToast(mContext, 0, "图片稍后会自动上传", true);
            try
            {
                JSONArray array=new JSONArray(filePaths);
                length=array.length();

                upload_img_status_root.setVisibility(View.VISIBLE);
                progress_text.setText("0/" + length);
                progressBar.setMax(length);
                progressBar.setProgress(0);

                // The service gets the original string rather than the parsed array, plus the
                // col_id from setParams, which is null if it was never set.
                startUploadService(filePaths);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void startUploadService(String filePaths)
    {
        Intent service=new Intent(mContext, UploadPhotosService.class);
        service.putExtra("col_id",col_id);
        service.putExtra("uploadUrl", filePaths);
        mContext.startService(service);

    }

    public void setUploadListener(UploadListener l)
    {
        this.mUploadListener = l;
    }

    public static interface UploadListener
    {
        void onSuccess();
    }

    public void setParams(String col_id)
    {
        this.col_id=col_id;
    }

    /**
     * Reads success_num, total_length and cur_num from GlobalFlag, which is shared with the upload
     * side. The bar's max follows total_length, while completion is tested against this object's
     * length.
     */
    public void show_upload_status()
    {
        int success_num= GlobalFlag.success_num;
        int total_length=GlobalFlag.total_length;
        int cur_num=GlobalFlag.cur_num;
        LogUtil.d(TAG, "show_upload_status()==success_num is " + success_num + ",total_length is " + total_length + ",cur_num is" + cur_num);
        progressBar.setMax(total_length);
        progress_text.setText("已成功上传" + success_num + "/" + total_length);
        progressBar.setProgress(success_num);
        if(cur_num==length)
        {
            upload_img_status_root.setVisibility(View.GONE);
            // setUploadListener must have been called before the upload finishes.
            mUploadListener.onSuccess();
            Intent service=new Intent(mContext, UploadPhotosService.class);
            mContext.stopService(service);
        }
        else
            upload_img_status_root.setVisibility(View.VISIBLE);
    }

    /**
     * Pair each call with unRegisterReceiver; a second call before that replaces the only
     * reference to the first receiver.
     */
    public void registerReceiver()
    {
        mUploadReceiver=new UploadReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.fenrato.fenrato.user.img.upload.action.action");
        filter.addAction("com.fenrato.fenrato.img.upload.progress.action.action");
        // Not exporting the receiver keeps other apps from driving the upload. Before Android 13
        // the same is done with a permission that only apps signed like this one hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(mUploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(mUploadReceiver,filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    public void unRegisterReceiver()
    {
        if(mUploadReceiver!=null)
            mContext.unregisterReceiver(mUploadReceiver);
        // Cleared so that a second unRegisterReceiver call does nothing instead of unregistering
        // twice.
        mUploadReceiver=null;
    }

    private class UploadReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action=intent.getAction();
            LogUtil.d(TAG,"UploadReceiver=="+"action is " + action);
            if("com.fenrato.fenrato.user.img.upload.action.action".equals(action))
            {
                // The work is handed to MyHandler instead of being done here, so the view updates
                // run on that handler's thread.
                Message msg=new Message();
                msg.what=222;
                msg.obj=intent.getExtras();
                mMyHandler.sendMessage(msg);
            }
            else if("com.fenrato.fenrato.img.upload.progress.action.action".equals(action))
            {
                Bundle bundle = intent.getExtras();
                Message msg=new Message();
                msg.what=888;
                msg.obj=bundle;
                mMyHandler.sendMessage(msg);
            }
        }
    }

    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 888:
                    show_upload_status();
                    break;
                case 222:
                    Bundle bundle= (Bundle) msg.obj;
                    if(bundle!=null)
                    {
                        // The key holds a JSON array string of paths, which is fed back into
                        // upload_photos to start an upload with the same views and col_id.
                        String uoload_picJSONArray = bundle.getString("uoload_pic_key");
                        upload_photos(uoload_picJSONArray);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static final String TAG = "UploadPhotos";
}
