/*
 * Reads the path of every image on external storage through the MediaStore content resolver,
 * newest first, and wraps each path as a JSONObject with id, pic and pic_l keys. Nothing is stored
 * locally, so every call queries again.
 */
package com.fenrato.fenrato.db.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机相册图片
 */
public class PicDataService {

	private Context mContext;

	public PicDataService(Context con) {
		mContext = con;
	}

	/** 相册图片，新的在前；id为在列表中的位置，pic与pic_l为本地路径 */
	public ArrayList<JSONObject> getAlbumsPic() {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		Cursor c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor gives an empty list rather than null.
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				JSONObject obj = new JSONObject();
				// id is the running index, so ids run 0, 1, 2 in date order.
				obj.put("id", list.size());
				obj.put("pic", path);
				obj.put("pic_l", path);
				list.add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}

	/** 图片每次从相册读取，本地没有保存，无需删除 */
	public void delete() {
	}
}
