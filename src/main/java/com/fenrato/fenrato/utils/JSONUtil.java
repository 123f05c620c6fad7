package com.fenrato.fenrato.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JSONUtil {

	public static ArrayList<JSONObject> arrayToList(JSONArray a) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				list.add(a.optJSONObject(i));
			}
		}
		return list;
	}

	/** 显示用：元素以空格连接，对象取其name */
	public static String arryToString(JSONArray a) {
		return join(a, " ");
	}

	/** 以","连接（无空格），对象取其name */
	public static String arryToStringWithSplit(JSONArray a) {
		return join(a, ",");
	}

	private static String join(JSONArray a, String split) {
		StringBuilder sb = new StringBuilder();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				if (i > 0) {
					sb.append(split);
				}
				JSONObject obj = a.optJSONObject(i);
				sb.append(obj != null ? obj.optString("name") : a.optString(i));
			}
		}
		return sb.toString();
	}

	/** 每个字符串变为 {"name": s, "value": s} */
	public static JSONArray stringArrayToJsonarry(String[] arr) {
		JSONArray a = new JSONArray();
		if (arr != null) {
			for (String s : arr) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("name", s);
					obj.put("value", s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				a.put(obj);
			}
		}
		return a;
	}

	/** 取每个元素的name，非对象元素取其字符串值 */
	public static String[] JsonarryToStringArray(JSONArray a) {
		if (a == null) {
			return new String[0];
		}
		String[] arr = new String[a.length()];
		for (int i = 0; i < a.length(); i++) {
			JSONObject obj = a.optJSONObject(i);
			arr[i] = obj != null ? obj.optString("name") : a.optString(i);
		}
		return arr;
	}

	/**
	 * An un-liked id is blanked to 0 in a like-status array, which matches no photo
	 * (JSONArray.remove needs API 19).
	 */
	public static void blankId(JSONArray a, int id) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optInt(i) == id) {
				a.put(i, 0);
			}
		}
	}

	/**
	 * A liked id is added to a like-status array, which is made when there is none; an un-liked
	 * id is blanked.
	 */
	public static JSONArray markId(JSONArray a, int id, boolean liked) throws JSONException {
		if (!liked) {
			blankId(a, id);
			return a;
		}
		return (a == null ? new JSONArray() : a).put(id);
	}
}
