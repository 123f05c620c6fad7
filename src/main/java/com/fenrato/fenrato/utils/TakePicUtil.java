package com.fenrato.fenrato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fenrato.fenrato.constants.ActionString;
import com.fenrato.fenrato.ui.activity.AlbumPicShowActivity;
import com.selnerel.download.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择图片：相册(请求码1)或拍照(请求码2)；多选/广播方式时进入AlbumPicShowActivity
 */
public class TakePicUtil {

	private static final String PIC_DIR = SDCardUtil.getStoragePath("/pic");
	// 拍照输出的固定路径（与发起拍照的实例无关）
	private static final String CAMERA_PATH = PIC_DIR + "/camera.jpg";

	private Activity mActivity;
	private int w;
	private int h;
	private boolean chooseMore;
	private boolean isBroadCast;
	private String actionString = ActionString.img_upload_action;

	public TakePicUtil(Activity activity) {
		mActivity = activity;
	}

	public void setWH(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public void setChooseMore(boolean chooseMore) {
		this.chooseMore = chooseMore;
	}

	public void setBroadCast(boolean isBroadCast) {
		this.isBroadCast = isBroadCast;
	}

	public void setActionString(String actionString) {
		this.actionString = actionString;
	}

	public void ShowPickDialog() {
		new AlertDialog.Builder(mActivity).setItems(new String[] { "从相册选择", "拍照" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					pickFromAlbum();
				} else {
					takePhoto();
				}
			}
		}).show();
	}

	private void pickFromAlbum() {
		if (chooseMore || isBroadCast) {
			Bundle b = new Bundle();
			b.putBoolean("isSendBroadCast", isBroadCast);
			b.putString("actionString", actionString);
			IntentUtil.activityForward(mActivity, AlbumPicShowActivity.class, b, false);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, 1);
		}
	}

	private void takePhoto() {
		File f = new File(CAMERA_PATH);
		f.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		mActivity.startActivityForResult(intent, 2);
	}

	/** 相册选取结果：按setWH缩放后保存到本地，返回文件路径 */
	public String getBitmapFromPic2(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		return saveScaled(data.getData());
	}

	/** 拍照结果：按setWH缩放后保存到本地，返回文件路径 */
	public String getBitmapPath2(Intent data) {
		return saveScaled(Uri.fromFile(new File(CAMERA_PATH)));
	}

	private String saveScaled(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			while (w > 0 && h > 0 && opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = mActivity.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bmp == null) {
				return null;
			}
			File out = new File(PIC_DIR, "pic_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			bmp.recycle();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
