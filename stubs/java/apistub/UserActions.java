// Stand-in for the app's web API server (not the real one): user/account actions.
// Registered: user_signin_email, user_signup_mobile, user_pwd_getback, user_signin_oauth, settings_user_pwd_modify,
// user_session_info, my_remind_new_count, my_messages, my_letters, my_letter_dialog, action_letter_send,
// action_user_follow, users_follow_status, user_home_follower_list, user_home_following_list,
// settings_user_info, settings_user_basic_info_modify, settings_user_demand_modify, settings_user_pro_page_modify,
// settings_user_pro_contact_show_modify, settings_user_mobile_get_code, settings_user_mobile_verify,
// settings_user_email_verify, settings_user_face_upload, settings_user_demand_pic_upload,
// settings_user_demand_pics, settings_user_demand_pic_del, check_global_android.
// Own tables/fields: users (+ real_name, bio, qq, weixin, letter_allow, company, pro_work_type, pro_price_min/max,
// pro_slogan, pro_services [ids], pro_styles [ids], pro_contact_show [types], demand {...}, oauth_<type>, mobile_code,
// mobile_new, last_signin), follows, letters (+ read), messages (read), demand_pics {id, user_id, pic}.
package apistub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserActions {
	private static final SecureRandom RND = new SecureRandom();
	private static final String[] OAUTH = { "weibo", "weixin", "qq" }; // oauth_info 1, 2, 3

	public static void register(final ApiServer s) {
		// ---- sign-in / sign-up ----
		s.on("user_signin_email", r -> {
			String acc = r.str("email");
			JSONObject u = acc.isEmpty() ? null : r.store.find("users", acc.contains("@") ? "email" : "mobile", acc);
			if (u == null || !r.str("pwd").equals(u.optString("pwd"))) throw new ApiError("用户名或密码错误");
			return r.one(signin(u));
		});
		s.on("user_signup_mobile", r -> {
			String m = r.str("mobile");
			if (!m.matches("1\\d{10}")) throw new ApiError("请输入正确的手机号");
			if (r.store.find("users", "mobile", m) != null) throw new ApiError("该手机号已注册");
			// The notice says the password goes to the phone, but no SMS is sent; the six-digit
			// password is only stored on the new user record.
			newUser(r.store, "用户" + m.substring(7)).put("mobile", m).put("mobile_auth", 1).put("pwd", digits(6));
			return r.one(o("notice", "密码已发送到手机" + m + "，请查收"));
		});
		s.on("user_pwd_getback", r -> {
			String acc = r.str("account");
			JSONObject u = acc.isEmpty() ? null : r.store.find("users", acc.contains("@") ? "email" : "mobile", acc);
			if (u == null) throw new ApiError("该账号未注册");
			// The notice says the new password is sent to the account, but nothing is sent; it
			// only replaces the stored password.
			u.put("pwd", digits(6));
			return r.one(o("notice", "新密码已发送至" + acc + "，请查收"));
		});
		s.on("user_signin_oauth", r -> {
			String type = r.str("type"), id = r.str("openid");
			if (id.isEmpty() || r.str("access_token").isEmpty()) throw new ApiError("第三方授权失败");
			JSONObject u = r.store.find("users", "oauth_" + type, id);
			if (u == null) u = r.user != null ? r.user : newUser(r.store, type + "用户");
			u.put("oauth_" + type, id);
			return r.one(signin(u));
		});
		s.on("settings_user_pwd_modify", r -> {
			if (r.str("pwd").isEmpty()) throw new ApiError("请输入密码");
			if (!r.str("pwd").equals(r.str("repwd"))) throw new ApiError("两次密码不一致");
			r.me().put("pwd", r.str("pwd"));
			return r.one(new JSONArray());
		});
		s.on("user_session_info", r -> {
			JSONObject u = r.me();
			return r.one(o("id", u.opt("user_id"), "user_type", u.optInt("user_type"), "nick", u.optString("nick"), "face",
					u.optString("face"), "email_auth", u.optInt("email_auth"), "mobile_auth", u.optInt("mobile_auth"), "qq", u.optString("qq")));
		});

		// ---- reminders, messages, letters ----
		s.on("my_remind_new_count", r -> {
			int m = 0, l = 0;
			for (JSONObject x : r.store.where("messages", "user_id", r.me().opt("user_id"))) m += x.optInt("read") == 0 ? 1 : 0;
			for (JSONObject x : r.store.where("letters", "to_user_id", r.me().opt("user_id"))) l += x.optInt("read") == 0 ? 1 : 0;
			return r.one(o("new_remind_count", m + l, "new_message_count", m, "new_letter_count", l));
		});
		s.on("my_messages", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject x : Store.page(newest(r.store.where("messages", "user_id", r.me().opt("user_id"))), r.num("page", 1), 10))
				out.put(new JSONObject(x.put("read", 1).toString()).put("time", x.optString("create_time")));
			return r.one(o("messages", out));
		});
		s.on("my_letters", r -> {
			String me = r.me().optString("user_id");
			List<JSONObject> threads = new ArrayList<JSONObject>();
			List<String> seen = new ArrayList<String>();
			for (JSONObject x : newest(r.store.list("letters"))) {
				boolean out = me.equals(x.optString("from_user_id"));
				String rel = x.optString(out ? "to_user_id" : "from_user_id");
				if (!out && !me.equals(x.optString("to_user_id")) || seen.contains(rel)) continue;
				seen.add(rel);
				JSONObject ru = r.store.user(rel);
				threads.add(o("rel_user_id", Integer.valueOf(rel), "rel_user_nick", ru == null ? "" : ru.optString("nick"), "rel_user_face",
						ru == null ? "" : ru.optString("face"), "content", x.optString("content"), "time", x.optString("create_time")));
			}
			return r.one(o("letters", new JSONArray(Store.page(threads, r.num("page", 1), 10))));
		});
		s.on("my_letter_dialog", r -> {
			String me = r.me().optString("user_id"), rel = r.str("rel_user_id");
			r.store.get("users", "user_id", rel, "用户不存在");
			List<JSONObject> talk = new ArrayList<JSONObject>();
			for (JSONObject x : newest(r.store.list("letters"))) {
				String f = x.optString("from_user_id"), t = x.optString("to_user_id");
				if (f.equals(me) && t.equals(rel) || f.equals(rel) && t.equals(me)) talk.add(x);
				if (f.equals(rel) && t.equals(me)) x.put("read", 1);
			}
			List<JSONObject> page = Store.page(talk, r.num("page", 1), 10);
			Collections.reverse(page);
			JSONArray msgs = new JSONArray();
			for (JSONObject x : page) {
				JSONObject fu = r.store.user(x.opt("from_user_id"));
				msgs.put(o("id", x.opt("id"), "user_id", x.opt("from_user_id"), "user_nick", fu == null ? "" : fu.optString("nick"),
						"user_face", fu == null ? "" : fu.optString("face"), "content", x.optString("content"), "time", x.optString("create_time")));
			}
			boolean self = me.equals(rel); // 2 = may send (the app treats <= 1 as refused when it opens a new dialog)
			return r.one(o("messages", msgs, "letter_send_allow", self ? 0 : 2, "letter_deny_tips", self ? "不能给自己发私信" : ""));
		});
		s.on("action_letter_send", r -> {
			JSONObject to = r.store.get("users", "user_id", r.str("to_user_id"), "用户不存在");
			if (to == r.me()) throw new ApiError("不能给自己发私信");
			if (r.str("content").trim().isEmpty()) throw new ApiError("请输入私信内容");
			return r.one(r.store.insert("letters", "id", o("from_user_id", r.me().opt("user_id"), "to_user_id", to.opt("user_id"),
					"content", r.str("content"), "create_time", Store.now(), "read", 0)));
		});

		// ---- follows ----
		s.on("action_user_follow", r -> {
			JSONObject who = r.store.get("users", "user_id", r.str("user_id"), "用户不存在");
			if (who == r.me()) throw new ApiError("不能关注自己");
			JSONObject f = follow(r.store, r.me().opt("user_id"), who.opt("user_id"));
			if (f != null) r.store.remove("follows", f);
			else r.store.table("follows").put(o("user_id", r.me().opt("user_id"), "follow_id", who.opt("user_id")));
			return r.one(o("ret", o("follow_status", f == null ? 1 : 0)));
		});
		s.on("users_follow_status", r -> {
			JSONArray ids = new JSONArray();
			for (String id : r.str("user_ids").split(","))
				if (follow(r.store, r.me().opt("user_id"), id.trim()) != null) ids.put(Integer.parseInt(id.trim()));
			return r.one(o("following_ids", ids));
		});
		s.on("user_home_follower_list", r -> r.one(o("users", users(r, "follow_id", "user_id"))));
		s.on("user_home_following_list", r -> r.one(o("users", users(r, "user_id", "follow_id"))));

		// ---- settings ----
		s.on("settings_user_info", r -> r.one(info(s, r.store, r.me())));
		s.on("settings_user_basic_info_modify", r -> {
			JSONObject u = r.me();
			for (String k : new String[] { "nick", "real_name", "gender", "city_id", "bio", "qq", "weixin", "letter_allow" })
				if (r.params.containsKey(k)) u.put(k, r.str(k));
			return r.one(info(s, r.store, u));
		});
		s.on("settings_user_demand_modify", r -> {
			String y = r.str("start_year"), m = r.str("start_month");
			r.me().put("demand", o("city_id", r.str("city_id"), "community", r.str("community"), "area", r.str("area"), "layout_type",
					r.num("layout_type", 0), "layout_detail", o("room", r.num("layout_room", 0), "hall", r.num("layout_hall", 0), "bath",
							r.num("layout_bath", 0)), "budget", r.str("budget"), "start_month", y.isEmpty() ? "" : y + (m.length() == 1 ? "0" + m : m),
					"remark", r.str("remark"), "style_id_set", ids(r.str("user_styles"))));
			return r.one(demand(r.store, r.me()));
		});
		s.on("settings_user_pro_page_modify", r -> {
			JSONObject u = r.me();
			for (String k : new String[] { "city_id", "bio", "company", "pro_price_min", "pro_price_max", "pro_slogan" }) u.put(k, r.str(k));
			if (!r.str("nick").isEmpty()) u.put("nick", r.str("nick"));
			u.put("pro_work_type", r.num("pro_work_type", 0)).put("pro_services", ids(r.str("pro_services")))
					.put("pro_styles", ids(r.str("pro_styles"))).put("user_type", 1);
			return r.one(info(s, r.store, u).optJSONObject("pro_page_info"));
		});
		s.on("settings_user_pro_contact_show_modify", r -> {
			JSONObject u = r.me();
			int type = r.num("contact_type", 0), open = r.num("contact_open", 0);
			JSONArray now = new JSONArray();
			JSONArray old = u.optJSONArray("pro_contact_show");
			for (int i = 0; old != null && i < old.length(); i++) if (old.optInt(i) != type) now.put(old.optInt(i));
			if (open == 1) now.put(type);
			u.put("pro_contact_show", now);
			// the app draws the tapped switch from whether this list is empty, so it holds the tapped type only when opened
			return r.one(o("pro_contact_show", open == 1 ? new JSONArray().put(type) : new JSONArray()));
		});
		s.on("settings_user_mobile_get_code", r -> {
			String m = r.str("mobile");
			if (!m.matches("1\\d{10}")) throw new ApiError("请输入正确的手机号");
			JSONObject other = r.store.find("users", "mobile", m);
			if (other != null && other != r.me()) throw new ApiError("该手机号已被其他账号使用");
			r.me().put("mobile_new", m).put("mobile_code", digits(6)); // the code stays in the store (no SMS)
			return r.one(o("notice", "验证码已发送至" + m));
		});
		s.on("settings_user_mobile_verify", r -> {
			JSONObject u = r.me();
			if (!u.has("mobile_code") || !u.optString("mobile_code").equals(r.str("mobile_code"))) throw new ApiError("验证码错误");
			u.put("mobile", u.remove("mobile_new")).put("mobile_auth", 1).remove("mobile_code");
			return r.one(o("mobile", u.optString("mobile"), "mobile_auth", 1));
		});
		s.on("settings_user_email_verify", r -> {
			String e = r.str("email");
			if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("请输入正确的邮箱");
			JSONObject other = r.store.find("users", "email", e);
			if (other != null && other != r.me()) throw new ApiError("该邮箱已被使用");
			// The notice says a verification mail is sent, but none goes out; the address is
			// stored with email_auth 0.
			r.me().put("email", e).put("email_auth", 0);
			return r.one(o("notice", "验证邮件已发送至" + e));
		});
		s.on("settings_user_face_upload", r -> {
			if (r.upload == null) throw new ApiError("请选择图片");
			r.me().put("face", r.upload);
			return r.one(o("pic", r.upload));
		});
		s.on("settings_user_demand_pic_upload", r -> {
			if (r.upload == null) throw new ApiError("请选择图片");
			return r.one(r.store.insert("demand_pics", "id", o("user_id", r.me().opt("user_id"), "pic", r.upload, "create_time", Store.now())));
		});
		s.on("settings_user_demand_pics", r -> r.one(o("pics", pics(r.store, r.me()))));
		s.on("settings_user_demand_pic_del", r -> {
			JSONArray done = new JSONArray();
			for (String id : r.str("ids").split(",")) {
				JSONObject p = r.store.find("demand_pics", "id", id.trim());
				if (p != null && p.optString("user_id").equals(r.me().optString("user_id"))) {
					r.store.remove("demand_pics", p);
					done.put(p.optInt("id"));
				}
			}
			return r.one(done);
		});
		s.on("check_global_android", r -> {
			JSONObject cfg = r.store.db.optJSONObject("config"), v = cfg == null ? null : cfg.optJSONObject("check_global_android");
			return r.one(v != null ? v : o("ver", r.str("ver"), "desc", "", "url", ""));
		});
	}

	// ---- helpers ----
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) Store.set(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	private static String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(RND.nextInt(10));
		return b.toString();
	}

	private static JSONObject newUser(Store st, String nick) {
		return st.insert("users", "user_id", o("nick", nick, "face", "", "email", "", "mobile", "", "pwd", "", "user_type", 0,
				"email_auth", 0, "mobile_auth", 0, "create_time", Store.now()));
	}

	/** hands out the user's ticket (made on first sign-in); the sign-in reply */
	private static JSONObject signin(JSONObject u) throws Exception {
		String ticket = u.optString("ticket", Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong()));
		boolean first = !u.has("last_signin");
		u.put("ticket", ticket).put("last_signin", Store.now());
		return o("ticket", ticket, "first_signin", first ? 1 : 0, "id", u.opt("user_id"), "nick", u.optString("nick"), "face",
				u.optString("face"), "email_auth", u.optInt("email_auth"), "mobile_auth", u.optInt("mobile_auth"));
	}

	private static List<JSONObject> newest(List<JSONObject> l) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("id") - a.optInt("id");
			}
		});
		return l;
	}

	private static JSONObject follow(Store st, Object userId, Object followId) {
		for (JSONObject f : st.where("follows", "user_id", userId))
			if (String.valueOf(followId).equals(f.optString("follow_id"))) return f;
		return null;
	}

	/** users on the other side of the follows whose `key` is the asked user */
	private static JSONArray users(Req r, String key, String other) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject f : newest(r.store.where("follows", key, r.str("user_id")))) {
			JSONObject u = r.store.user(f.opt(other));
			if (u != null) l.add(o("user_id", u.opt("user_id"), "user_nick", u.optString("nick"), "user_face", u.optString("face"),
					"user_type", u.optInt("user_type")));
		}
		return new JSONArray(Store.page(l, r.num("page", 1), 10));
	}

	private static JSONArray ids(String s) {
		JSONArray a = new JSONArray();
		for (String x : s.split("[^0-9]+")) if (!x.isEmpty()) a.put(Integer.parseInt(x));
		return a;
	}

	private static JSONArray pics(Store st, JSONObject u) {
		JSONArray a = new JSONArray();
		for (JSONObject p : st.where("demand_pics", "user_id", u.opt("user_id"))) a.put(o("id", p.opt("id"), "pic", p.optString("pic")));
		return a;
	}

	/** the leaf {name, value|id} equal to id inside node, with the object it sits in: {leaf, parent} */
	private static JSONObject[] leaf(Object n, String id, JSONObject parent) {
		if (n instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) n).length(); i++) {
				JSONObject[] f = leaf(((JSONArray) n).opt(i), id, parent);
				if (f != null) return f;
			}
		} else if (n instanceof JSONObject) {
			JSONObject o = (JSONObject) n;
			boolean inner = false;
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				Object v = o.opt(it.next());
				if (v instanceof JSONArray || v instanceof JSONObject) {
					inner = true;
					JSONObject[] f = leaf(v, id, o);
					if (f != null) return f;
				}
			}
			if (!inner && o.has("name") && id.equals(o.optString("value", o.optString("id")))) return new JSONObject[] { o, parent };
		}
		return null;
	}

	/** looks id up in the config lists whose key contains frag (config is "content"'s) */
	private static JSONObject[] look(Store st, String frag, Object id) {
		JSONObject cfg = st.db.optJSONObject("config");
		for (Iterator<String> it = cfg == null ? Collections.<String> emptyIterator() : cfg.keys(); it.hasNext();) {
			String k = it.next();
			JSONObject[] f = k.contains(frag) ? leaf(cfg.opt(k), String.valueOf(id), null) : null;
			if (f != null) return f;
		}
		return null;
	}

	private static JSONArray names(Store st, String frag, JSONArray ids) {
		JSONArray a = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject[] f = look(st, frag, ids.opt(i));
			a.put(f == null ? "" : f[0].optString("name"));
		}
		return a;
	}

	private static String location(Store st, String cityId) {
		JSONObject[] f = cityId.isEmpty() ? null : look(st, "city", cityId);
		if (f == null) return "";
		return (f[1] != null && f[1].has("name") ? f[1].optString("name") + " " : "") + f[0].optString("name");
	}

	/** the stored demand with its place, style names and pictures, as demand_info */
	private static JSONObject demand(Store st, JSONObject u) throws Exception {
		JSONObject d = new JSONObject(u.getJSONObject("demand").toString());
		JSONObject[] city = look(st, "city", d.optString("city_id"));
		JSONArray pics = pics(st, u);
		return d.put("location", location(st, d.optString("city_id")))
				.put("province_id", city == null || city[1] == null ? "" : city[1].optString("value"))
				.put("style_name_set", names(st, "style", d.optJSONArray("style_id_set"))).put("pics", pics).put("pic_count", pics.length());
	}

	private static JSONObject info(ApiServer s, Store st, JSONObject u) throws Exception {
		JSONObject i = o("id", u.opt("user_id"), "user_type", u.optInt("user_type"), "face", u.optString("face"), "nick", u.optString("nick"),
				"real_name", u.optString("real_name"), "gender", u.optInt("gender"), "city_id", u.optString("city_id"), "bio", u.optString("bio"),
				"email", u.optString("email"), "mobile", u.optString("mobile"), "qq", u.optString("qq"), "weixin", u.optString("weixin"),
				"email_auth", u.optInt("email_auth"), "mobile_auth", u.optInt("mobile_auth"), "letter_allow", u.optInt("letter_allow"));
		int g = u.optInt("gender");
		i.put("gender_text", g == 1 ? "帅哥" : g == 2 ? "美女" : "").put("location", location(st, u.optString("city_id")));
		i.put("qrcode", s.base() + "files/qrcode_" + u.opt("user_id") + ".png");
		JSONArray oauth = new JSONArray();
		for (int k = 0; k < OAUTH.length; k++) if (u.has("oauth_" + OAUTH[k])) oauth.put(k + 1);
		i.put("oauth_info", oauth);
		// row i of the app's contact list is on when entry i equals i+1
		JSONArray open = u.optJSONArray("pro_contact_show"), show = new JSONArray();
		for (int k = 0; open != null && k < open.length(); k++) {
			while (show.length() < open.optInt(k)) show.put(0);
			if (open.optInt(k) > 0) show.put(open.optInt(k) - 1, open.optInt(k));
		}
		i.put("pro_contact_show_info", show);
		if (u.has("pro_work_type")) i.put("pro_page_info", o("pro_work_type", u.optInt("pro_work_type"), "company", u.optString("company"),
				"pro_services_id", u.optJSONArray("pro_services"), "pro_services_name", names(st, "service", u.optJSONArray("pro_services")),
				"style_id_set", u.optJSONArray("pro_styles"), "style_name_set", names(st, "style", u.optJSONArray("pro_styles")),
				"pro_price_min", u.optString("pro_price_min"), "pro_price_max", u.optString("pro_price_max"), "pro_slogan", u.optString("pro_slogan")));
		if (u.optJSONObject("demand") != null) i.put("demand_info", demand(st, u));
		return i;
	}
}
