/*
 * Mutable bean for one received push notification. It is filled through setters and persisted by
 * NotificationService.save, which maps each field to the column of the same name and then sets id.
 */
package com.fenrato.fenrato.push;

/**
 * 收到的推送通知
 */
public class XGNotification {

	/**
	 * Boxed, so it stays null until NotificationService.save assigns the row id.
	 */
	private Integer id;
	/**
	 * Stored in an INTEGER column, which SQLite holds as up to 64 bits, so the long fits.
	 */
	private long msg_id;
	private String title;
	private String content;
	private int notificationActionType;
	private String activity;
	private String update_time;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public void setNotificationActionType(int notificationActionType) {
		this.notificationActionType = notificationActionType;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
