// Stand-in for the app's web API server (not the real one): one request, its fields, its user and upload.
package apistub;

import java.util.Map;

import org.json.JSONObject;

public final class Req {
	public final String action;
	public final Map<String, String> params;
	public final JSONObject user;
	public final String upload;
	public final Store store;

	Req(String action, Map<String, String> params, JSONObject user, String upload, Store store) {
		this.action = action;
		this.params = params;
		this.user = user;
		this.upload = upload;
		this.store = store;
	}

	public String str(String k) {
		String v = params.get(k);
		return v == null ? "" : v;
	}

	public int num(String k, int def) {
		try {
			return Integer.parseInt(str(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public JSONObject me() throws ApiError {
		if (user == null) throw new ApiError("请先登录");
		return user;
	}

	public JSONObject one(Object v) {
		return Store.set(new JSONObject(), action, v);
	}
}
