/*
 * Stores received push notifications as rows of a single table in notification.db, at schema
 * version 1. getInstance hands out one instance per process, built on the application context so
 * that a short-lived Activity passed in is not kept. save inserts synchronously and writes the new
 * row id back into the XGNotification.
 */
package com.fenrato.fenrato.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送通知的本地保存（SQLite表notification）
 */
public class NotificationService extends SQLiteOpenHelper {

	private static NotificationService instance;

	private NotificationService(Context con) {
		super(con, "notification.db", null, 1);
	}

	/**
	 * synchronized so that two threads racing on the first call can't create two helpers.
	 */
	public static synchronized NotificationService getInstance(Context con) {
		if (instance == null) {
			instance = new NotificationService(con.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
				+ " content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 同步写入，返回后即可读到 */
	public void save(XGNotification n) {
		ContentValues values = new ContentValues();
		values.put("msg_id", n.getMsg_id());
		values.put("title", n.getTitle());
		values.put("content", n.getContent());
		values.put("activity", n.getActivity());
		values.put("notificationActionType", n.getNotificationActionType());
		values.put("update_time", n.getUpdate_time());
		long id = getWritableDatabase().insert("notification", null, values);
		// insert gives -1 when the row is not written, and that value is then stored as the id.
		n.setId((int) id);
	}
}
