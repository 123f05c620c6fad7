// Stand-in for the app's web API server (not the real one): the data, tables of JSON records kept in memory.
package apistub;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
	public final JSONObject db;

	public Store(JSONObject db) {
		this.db = db;
	}

	public static Store load(File json) {
		try {
			return new Store(new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public JSONArray table(String name) {
		if (db.optJSONArray(name) == null) set(db, name, new JSONArray());
		return db.optJSONArray(name);
	}

	public List<JSONObject> list(String name) {
		JSONArray a = table(name);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	public List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : list(table))
			if (o.has(key) && String.valueOf(value).equals(String.valueOf(o.opt(key)))) l.add(o);
		return l;
	}

	public JSONObject find(String table, String key, Object value) {
		List<JSONObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public JSONObject get(String table, String key, Object value, String errstr) throws ApiError {
		JSONObject o = find(table, key, value);
		if (o == null) throw new ApiError(errstr);
		return o;
	}

	public JSONObject insert(String table, String idKey, JSONObject rec) {
		int max = 0;
		for (JSONObject o : list(table)) max = Math.max(max, o.optInt(idKey));
		set(rec, idKey, max + 1);
		table(table).put(rec);
		return rec;
	}

	public void remove(String table, JSONObject rec) {
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == rec) {
				a.remove(i);
				return;
			}
	}

	public static List<JSONObject> page(List<JSONObject> all, int page, int size) {
		int from = (Math.max(page, 1) - 1) * size;
		return new ArrayList<JSONObject>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** o.put(k, v) without the checked JSONException; returns o */
	public static JSONObject set(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject user(Object userId) {
		return find("users", "user_id", userId);
	}
}
