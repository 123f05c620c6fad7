// Stand-in for the app's web API server (not the real one): content actions (photos, collections, diaries, topics, pros, featured, config).
//
// Actions registered here:
//   config:      config_all
//   photos:      idea_photos_tags2, idea_photos, idea_collections, photo_info_base, photo_info, photo_info_more,
//                photo_col_history, photo_comments, photos_like_status, action_photo_like, action_photo_collect
//   collections: collection_page, collection_info, collection_diaries, collection_comments, collection_liked_users,
//                collections_like_status, action_collection_like, action_collection_remove, action_collection_summary_modify,
//                action_collection_photo_set_cover, action_collection_photo_remove, action_collection_photo_upload,
//                action_ideabook_create, my_idea_collections, action_showhome_create, action_work_create
//   users' pages: user_home_page, user_home_ideabook_list, user_home_liking_collections, user_topic_list,
//                user_home_review_list, my_comments, my_follow_activity
//   diaries:     action_diary_create, action_diary_del, action_diary_pic_del, action_diary_pic_upload, collection_diary_detail,
//                action_buylist_detail_create, action_buylist_detail_remove, ba_diary_book_list, showhome_list
//   comments:    action_comment_post, action_comment_del
//   topics:      topic_list, topic_info_page, action_topic_create, action_topic_comment_create, action_topic_pic_upload,
//                reply_like_toggle, topic_like_status
//   pros:        advanced_pro_list, advanced_pro_gz_list, work_list, pro_gz_work_list, advanced_pro_zone_list,
//                advanced_pro_gz_zone_list
//   featured:    featured_page2, featured_subject
//
// Tables: collections {col_id, col_type (ideabook|work|work_gz|showhome), author_id, col_name, col_summary, cover, city_id,
//   community, area, layout_type, layout_room, layout_hall, layout_bath, cost_total, cost_detail, work_design_price,
//   verified, view_count, create_time}; photos {photo_id, pic, pic_width, pic_height, author_id, col_id (origin), tags[],
//   create_time}; col_items {id, col_id, photo_id, user_id, remark, add_time} (a collection's photos, item_id = photo_id);
//   diaries {diary_id, col_id (= diary book id), author_id, section, content, post_date, create_time};
//   diary_pics {id, diary_id, pic, pic_width, pic_height}; buylist_details {detail_id, col_id (= buylist id), diary_id, cat,
//   name, brand_name, buy_place, price, amount, unit, price_sum, ratings, remark, style, pic}; comments {comment_id,
//   item_type (1 photo, 2 collection, 5 diary), item_id, author_id, content, parent_id, create_time}; likes {id, user_id,
//   item_type (col|photo|reply), item_id, create_time}; topics {topic_id, class_id, title, content, author_id, book_id, pics[],
//   view_count, create_time}; replies {id, topic_id, author_id, content, pics[], create_time}; reply_comments {id, reply_id,
//   topic_id, author_id, to_user_id, content, create_time}; reviews {id, pro_id, user_id, col_id, rating1..4, content,
//   create_time}; tag_classes {class, tags[{value, pic, query}]}; zones {id, name}; banners {id, pic, title, uri};
//   featured {id, item_type (collection|subject|page), ref_id, title, pic, descr, uri}; subjects {subject_id, title, type,
//   col_ids[]}; db "config" = the config_all reply. ApiServer makes picture addresses "/files/..." absolute in every reply.
package apistub;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentActions {
	private static final int SIZE = 10;
	private static ApiServer srv;

	interface Row {
		JSONObject of(JSONObject rec) throws Exception;
	}

	public static void register(ApiServer s) {
		srv = s;
		on("config_all", r -> new JSONObject(r.store.db.optJSONObject("config").toString()));

		// ---------- photos ----------
		on("idea_photos_tags2", r -> r.one(new JSONObject().put("tags", new JSONArray(r.store.list("tag_classes")))));
		on("idea_photos", r -> {
			final String tag = opt(r, "tags");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject p : desc(r.store.list("photos"), "photo_id"))
				if (tag.isEmpty() || "热门".equals(tag) || hasTag(p, tag)) all.add(p);
			if (tag.isEmpty() || "热门".equals(tag)) Collections.sort(all, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return colCount(r.store, b) - colCount(r.store, a);
				}
			});
			return page(r, "photos", all, p -> photoRow(r, p, null));
		});
		on("idea_collections", r -> {
			String tag = opt(r, "tags");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject c : desc(r.store.where("collections", "col_type", "ideabook"), "col_id")) {
				boolean ok = false;
				for (JSONObject p : colPhotos(r.store, c.optInt("col_id")))
					ok |= tag.isEmpty() || "热门".equals(tag) || hasTag(p, tag);
				if (ok) all.add(c);
			}
			return page(r, "collections", all, c -> colRow(r, c));
		});
		on("photo_info_base", r -> r.one(new JSONObject().put("photo", photoRow(r, photo(r), null))));
		on("photo_info", r -> r.one(new JSONObject().put("photo", photoRow(r, photo(r), null))));
		on("photo_info_more", r -> {
			int id = photo(r).optInt("photo_id");
			List<JSONObject> his = desc(r.store.where("col_items", "photo_id", id), "id"), cms = photoComments(r.store, id);
			return new JSONObject()
					.put("photo_col_history", new JSONObject().put("total", his.size()).put("list", rows(Store.page(his, 1, 3), it -> historyRow(r.store, it))))
					.put("photo_comments", new JSONObject().put("total", cms.size()).put("comments", rows(Store.page(cms, 1, 5), c -> commentRow(r.store, c))));
		});
		on("photo_col_history", r -> page(r, "list", desc(r.store.where("col_items", "photo_id", photo(r).optInt("photo_id")), "id"), it -> historyRow(r.store, it)));
		on("photo_comments", r -> page(r, "comments", photoComments(r.store, photo(r).optInt("photo_id")), c -> commentRow(r.store, c)));
		on("photos_like_status", r -> r.one(new JSONObject().put("liking_ids", likedIds(r, "photo", "photo_ids"))));
		on("action_photo_like", r -> {
			JSONObject p = photo(r);
			int now = toggleLike(r, "photo", p.optInt("photo_id"), r.num("like_status", 0) != 1);
			if (now == 1) notify(r, p.opt("author_id"), "赞了你的图片", "", p.optString("pic"), null, 0);
			return r.one(new JSONObject().put("ret", new JSONObject().put("like_status", now).put("liked_count", likeCount(r.store, "photo", p.optInt("photo_id")))));
		});
		on("action_photo_collect", r -> {
			JSONObject c = mine(r, "collections", "col_id", r.num("col_id", 0), "author_id", "画册不存在"), p = photo(r);
			boolean had = false;
			for (JSONObject it : r.store.where("col_items", "col_id", c.opt("col_id")))
				had |= it.optInt("photo_id") == p.optInt("photo_id");
			if (!had) {
				r.store.insert("col_items", "id", new JSONObject().put("col_id", c.optInt("col_id")).put("photo_id", p.optInt("photo_id"))
						.put("user_id", r.me().optInt("user_id")).put("remark", r.str("recommend")).put("add_time", Store.now()));
				notify(r, p.opt("author_id"), "收入了你的图片到画册", c.optString("col_name"), p.optString("pic"), null, 0);
			}
			return r.one(new JSONObject().put("col_id", c.optInt("col_id")).put("photo_id", p.optInt("photo_id")));
		});

		// ---------- collections ----------
		on("collection_page", r -> {
			JSONObject c = col(r);
			int id = c.optInt("col_id");
			if (r.num("page", 1) <= 1) c.put("view_count", c.optInt("view_count") + 1);
			String tab = r.str("tab");
			JSONObject d = new JSONObject().put("collection_info", new JSONObject().put("info", colRow(r, c)));
			if ("diary".equals(tab)) d.put("collection_diaries", new JSONObject().put("diaries", pageRows(r, colDiaries(r.store, id), x -> diaryRow(r.store, x))));
			else if ("buylist".equals(tab)) d.put("collection_buylists", new JSONObject().put("buylists", new JSONArray(Store.page(buylists(r.store, id), r.num("page", 1), SIZE))));
			else d.put("collection_photos", new JSONObject().put("photos", pageRows(r, colItems(r.store, id), it -> photoRow(r, r.store.find("photos", "photo_id", it.opt("photo_id")), it))));
			d.put("collection_liked_users", new JSONObject().put("users", rows(Store.page(likers(r.store, id), 1, SIZE), u -> authorOf(r.store, u.opt("user_id")))));
			return d.put("collection_comments", new JSONObject().put("comments", rows(Store.page(colComments(r.store, id), 1, 5), x -> commentRow(r.store, x))));
		});
		on("collection_info", r -> r.one(new JSONObject().put("info", colRow(r, col(r)))));
		on("collection_diaries", r -> page(r, "diaries", colDiaries(r.store, col(r).optInt("col_id")), d -> diaryRow(r.store, d)));
		on("collection_comments", r -> page(r, "comments", colComments(r.store, col(r).optInt("col_id")), x -> commentRow(r.store, x)));
		on("collection_liked_users", r -> page(r, "users", likers(r.store, col(r).optInt("col_id")), l -> authorOf(r.store, l.opt("user_id"))));
		on("collections_like_status", r -> r.one(new JSONObject().put("liking_ids", likedIds(r, "col", "col_ids"))));
		on("action_collection_like", r -> {
			JSONObject c = col(r);
			int now = toggleLike(r, "col", c.optInt("col_id"), r.num("like_status", 0) != 1);
			if (now == 1) notify(r, c.opt("author_id"), "赞了你的画册", c.optString("col_name"), cover(r.store, c), null, 0);
			return r.one(new JSONObject().put("ret", new JSONObject().put("like_status", now).put("liked_count", likeCount(r.store, "col", c.optInt("col_id")))));
		});
		on("action_collection_remove", r -> {
			JSONObject c = mine(r, "collections", "col_id", r.num("col_id", 0), "author_id", "画册不存在");
			for (JSONObject it : r.store.where("col_items", "col_id", c.opt("col_id"))) r.store.remove("col_items", it);
			r.store.remove("collections", c);
			return r.one(new JSONObject().put("col_id", c.optInt("col_id")));
		});
		on("action_collection_summary_modify", r -> {
			JSONObject c = mine(r, "collections", "col_id", r.num("col_id", 0), "author_id", "画册不存在");
			c.put("col_summary", r.str("summary"));
			return r.one(new JSONObject().put("col_id", c.optInt("col_id")));
		});
		on("action_collection_photo_set_cover", r -> {
			JSONObject c = mine(r, "collections", "col_id", r.num("col_id", 0), "author_id", "画册不存在");
			c.put("cover", r.store.get("photos", "photo_id", r.num("item_id", 0), "图片不存在").optString("pic"));
			return r.one(new JSONObject().put("col_id", c.optInt("col_id")));
		});
		on("action_collection_photo_remove", r -> {
			JSONObject c = mine(r, "collections", "col_id", r.num("col_id", 0), "author_id", "画册不存在");
			for (JSONObject it : r.store.where("col_items", "col_id", c.opt("col_id")))
				if (it.optInt("photo_id") == r.num("item_id", 0)) r.store.remove("col_items", it);
			return r.one(new JSONObject().put("col_id", c.optInt("col_id")).put("item_id", r.num("item_id", 0)));
		});
		on("action_collection_photo_upload", r -> {
			JSONObject c = mine(r, "collections", "col_id", r.num("col_id", 0), "author_id", "画册不存在");
			JSONObject p = r.store.insert("photos", "photo_id", pic(r, new JSONObject().put("author_id", r.me().optInt("user_id"))
					.put("col_id", c.optInt("col_id")).put("tags", new JSONArray()).put("create_time", Store.now())));
			r.store.insert("col_items", "id", new JSONObject().put("col_id", c.optInt("col_id")).put("photo_id", p.optInt("photo_id"))
					.put("user_id", r.me().optInt("user_id")).put("remark", "").put("add_time", Store.now()));
			return r.one(new JSONObject().put("photo_id", p.optInt("photo_id")).put("pic", p.optString("pic")));
		});
		on("action_ideabook_create", r -> {
			if (r.str("col_name").trim().isEmpty()) throw new ApiError("请填写画册名称");
			return r.one(new JSONObject().put("col_id", newCol(r, "ideabook").put("col_name", r.str("col_name")).optInt("col_id")));
		});
		on("my_idea_collections", r -> r.one(new JSONObject().put("collections",
				rows(cols(r.store, r.me().opt("user_id"), "ideabook"), c -> colRow(r, c)))));
		on("action_showhome_create", r -> {
			JSONObject c = r.num("col_id", 0) > 0 ? mine(r, "collections", "col_id", r.num("col_id", 0), "author_id", "画册不存在") : newCol(r, "showhome");
			return r.one(new JSONObject().put("col_id", form(r, c).optInt("col_id")));
		});
		on("action_work_create", r -> r.one(new JSONObject().put("col_id",
				form(r, newCol(r, r.me().optInt("user_type") == 2 ? "work_gz" : "work")).put("verified", 0).optInt("col_id"))));

		// ---------- users' pages ----------
		on("user_home_page", r -> {
			JSONObject u = r.store.get("users", "user_id", r.str("user_id"), "用户不存在");
			int uid = u.optInt("user_id");
			JSONObject info = new JSONObject().put("user_info", userInfo(r.store, u));
			if (u.optInt("user_type") > 0) info.put("pro_service", proService(r.store, u)).put("pro_ratings", ratings(r.store, uid));
			List<JSONObject> works = cols(r.store, uid, "work"), books = cols(r.store, uid, "ideabook"), shows = cols(r.store, uid, "showhome");
			works.addAll(cols(r.store, uid, "work_gz"));
			List<JSONObject> topics = desc(r.store.where("topics", "author_id", uid), "topic_id");
			return new JSONObject().put("user_home_info", info)
					.put("user_home_work_list", new JSONObject().put("total", works.size()).put("collections", rows(works, c -> colRow(r, c))))
					.put("user_home_ideabook_list", new JSONObject().put("total", books.size()).put("collections", rows(books, c -> colRow(r, c))))
					.put("user_home_showhome", shows.isEmpty() ? new JSONObject() : new JSONObject().put("showhome", colRow(r, shows.get(0))))
					.put("user_home_topic_list", new JSONObject().put("topic_total", topics.size()).put("topic_list", rows(Store.page(topics, 1, 3), t -> topicRow(r, t))))
					.put("user_home_review_list", new JSONObject().put("reviews", rows(desc(r.store.where("reviews", "pro_id", uid), "id"), v -> reviewRow(r.store, v))));
		});
		on("user_home_ideabook_list", r -> page(r, "collections", cols(r.store, r.num("user_id", 0), "ideabook"), c -> colRow(r, c)));
		on("user_home_liking_collections", r -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject l : desc(r.store.where("likes", "user_id", r.num("user_id", 0)), "id")) {
				JSONObject c = r.store.find("collections", "col_id", l.opt("item_id"));
				if ("col".equals(l.optString("item_type")) && c != null) all.add(c);
			}
			return page(r, "collections", all, c -> colRow(r, c));
		});
		on("user_topic_list", r -> page(r, "topic_list", desc(r.store.where("topics", "author_id", r.num("user_id", 0)), "topic_id"), t -> topicRow(r, t)));
		on("user_home_review_list", r -> r.one(new JSONObject().put("reviews",
				rows(desc(r.store.where("reviews", "pro_id", r.num("user_id", 0)), "id"), v -> reviewRow(r.store, v)))));
		on("my_comments", r -> page(r, "comments", desc(r.store.where("comments", "author_id", r.me().opt("user_id")), "comment_id"),
				c -> new JSONObject().put("comment_id", c.optInt("comment_id")).put("content", c.optString("content"))
						.put("item_type", c.optInt("item_type")).put("item_id", c.optInt("item_id"))
						.put("item_title", itemTitle(r.store, c)).put("create_time", c.optString("create_time"))));
		on("my_follow_activity", r -> {
			List<JSONObject> feeds = new ArrayList<JSONObject>();
			for (JSONObject f : r.store.where("follows", "user_id", r.me().opt("user_id"))) {
				Object uid = f.opt("follow_id");
				for (JSONObject c : r.store.where("collections", "author_id", uid))
					feeds.add(feed(r, uid, "work".equals(c.optString("col_type")) ? "发布了作品" : "创建了画册", c, c.optString("create_time")));
				for (JSONObject l : r.store.where("likes", "user_id", uid))
					if ("col".equals(l.optString("item_type")) && r.store.find("collections", "col_id", l.opt("item_id")) != null)
						feeds.add(feed(r, uid, "赞了画册", r.store.find("collections", "col_id", l.opt("item_id")), l.optString("create_time")));
				for (JSONObject it : r.store.where("col_items", "user_id", uid))
					if (r.store.find("collections", "col_id", it.opt("col_id")) != null)
						feeds.add(feed(r, uid, "收入了图片到画册", r.store.find("collections", "col_id", it.opt("col_id")), it.optString("add_time")));
			}
			return page(r, "feeds", desc(feeds, "time_info"), x -> x);
		});

		// ---------- diaries, buylists, decoration bar ----------
		on("action_diary_create", r -> {
			JSONObject d;
			if (r.num("diary_id", 0) > 0) d = mine(r, "diaries", "diary_id", r.num("diary_id", 0), "author_id", "日记不存在");
			else {
				JSONObject book = mine(r, "collections", "col_id", r.num("book_id", 0), "author_id", "日记本不存在");
				d = r.store.insert("diaries", "diary_id", new JSONObject().put("col_id", book.optInt("col_id"))
						.put("author_id", r.me().optInt("user_id")).put("create_time", Store.now()));
			}
			if (r.params.containsKey("content")) d.put("content", r.str("content"));
			if (!opt(r, "post_date").isEmpty()) d.put("post_date", r.str("post_date"));
			if (!opt(r, "section").isEmpty()) d.put("section", r.str("section"));
			return r.one(new JSONObject().put("diary_id", d.optInt("diary_id")));
		});
		on("action_diary_del", r -> {
			JSONObject d = mine(r, "diaries", "diary_id", r.num("diary_id", 0), "author_id", "日记不存在");
			for (JSONObject p : r.store.where("diary_pics", "diary_id", d.opt("diary_id"))) r.store.remove("diary_pics", p);
			r.store.remove("diaries", d);
			return r.one(new JSONObject().put("diary_id", d.optInt("diary_id")));
		});
		on("action_diary_pic_del", r -> {
			JSONObject p = r.store.get("diary_pics", "id", r.num("pic_id", 0), "图片不存在");
			mine(r, "diaries", "diary_id", p.optInt("diary_id"), "author_id", "日记不存在");
			r.store.remove("diary_pics", p);
			return r.one(new JSONObject().put("pic_id", p.optInt("id")));
		});
		on("action_diary_pic_upload", r -> {
			JSONObject d = mine(r, "diaries", "diary_id", r.num("diary_id", 0), "author_id", "日记不存在");
			JSONObject p = r.store.insert("diary_pics", "id", pic(r, new JSONObject().put("diary_id", d.optInt("diary_id"))));
			return r.one(new JSONObject().put("id", p.optInt("id")).put("pic", p.optString("pic")));
		});
		on("collection_diary_detail", r -> {
			JSONObject d = r.store.get("diaries", "diary_id", r.num("diary_id", 0), "日记不存在");
			List<JSONObject> cms = comments(r.store, 5, d.optInt("diary_id"));
			return new JSONObject().put("collection_diary_detail", new JSONObject().put("diary", diaryRow(r.store, d)))
					.put("collection_diary_comments", new JSONObject().put("total", cms.size()).put("comments", rows(cms, c -> commentRow(r.store, c))));
		});
		on("action_buylist_detail_create", r -> {
			JSONObject c = mine(r, "collections", "col_id", r.num("buylist_id", 0), "author_id", "采购清单不存在");
			JSONObject d = r.num("detail_id", 0) > 0 ? r.store.get("buylist_details", "detail_id", r.num("detail_id", 0), "采购不存在")
					: r.store.insert("buylist_details", "detail_id", new JSONObject().put("col_id", c.optInt("col_id")).put("pic", ""));
			for (String k : new String[] { "amount", "buy_place", "cat", "diary_id", "name", "price", "ratings", "remark", "style", "unit" })
				d.put(k, r.str(k));
			d.put("brand_name", r.str("brand")).put("price_sum", String.valueOf(num(r.str("price")) * num(r.str("amount"))));
			if (r.upload != null) pic(r, d);
			return r.one(new JSONObject().put("detail_id", d.optInt("detail_id")));
		});
		on("action_buylist_detail_remove", r -> {
			JSONObject d = r.store.get("buylist_details", "detail_id", r.num("detail_id", 0), "采购不存在");
			mine(r, "collections", "col_id", d.optInt("col_id"), "author_id", "采购清单不存在");
			r.store.remove("buylist_details", d);
			return r.one(new JSONObject().put("detail_id", d.optInt("detail_id")));
		});
		on("showhome_list", r -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject c : cols(r.store, null, "showhome"))
				if (!colItems(r.store, c.optInt("col_id")).isEmpty()) all.add(c);
			return page(r, "collections", all, c -> colRow(r, c));
		});
		on("ba_diary_book_list", r -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject d : desc(r.store.list("diaries"), "diary_id")) {
				JSONObject c = r.store.find("collections", "col_id", d.opt("col_id"));
				if (c != null && !all.contains(c)) all.add(c);
			}
			return page(r, "books", all, c -> book(r, c));
		});

		// ---------- comments ----------
		on("action_comment_post", r -> {
			int type = r.num("item_type", 0), id = r.num("item_id", 0);
			JSONObject item = type == 1 ? r.store.get("photos", "photo_id", id, "图片不存在") : type == 5 ? r.store.get("diaries", "diary_id", id, "日记不存在")
					: r.store.get("collections", "col_id", id, "画册不存在");
			if (r.str("content").trim().isEmpty()) throw new ApiError("内容不能为空");
			JSONObject parent = r.store.find("comments", "comment_id", r.num("parent_id", 0));
			JSONObject c = r.store.insert("comments", "comment_id", new JSONObject().put("item_type", type).put("item_id", id)
					.put("author_id", r.me().optInt("user_id")).put("content", r.str("content"))
					.put("parent_id", parent == null ? 0 : parent.optInt("comment_id")).put("create_time", Store.now()));
			notify(r, item.opt("author_id"), "评论了你的" + (type == 1 ? "图片" : type == 5 ? "日记" : "画册"), r.str("content"),
					type == 1 ? item.optString("pic") : "", null, 0);
			return r.one(new JSONObject().put("ret", new JSONObject().put("comment_id", c.optInt("comment_id"))));
		});
		on("action_comment_del", r -> {
			JSONObject c = mine(r, "comments", "comment_id", r.num("comment_id", 0), "author_id", "评论不存在");
			r.store.remove("comments", c);
			return r.one(new JSONObject().put("comment_id", c.optInt("comment_id")));
		});

		// ---------- topics ----------
		on("topic_list", r -> {
			List<JSONObject> all = desc(r.num("class_id", 0) > 0 ? r.store.where("topics", "class_id", r.num("class_id", 0)) : r.store.list("topics"), "topic_id");
			return page(r, "topics", all, t -> topicRow(r, t));
		});
		on("topic_info_page", r -> {
			JSONObject t = r.store.get("topics", "topic_id", r.num("topic_id", 0), "讨论不存在");
			t.put("view_count", t.optInt("view_count") + 1);
			JSONObject inner = topicRow(r, t).put("content", t.optString("content"));
			List<JSONObject> rel = new ArrayList<JSONObject>();
			for (JSONObject o : desc(r.store.where("topics", "class_id", t.opt("class_id")), "topic_id"))
				if (o != t && rel.size() < 5) rel.add(o);
			JSONObject data = new JSONObject().put("topic_info", inner).put("share", share(t.optString("title"), t.optString("content"), inner.optString("pic"), "topic/" + t.optInt("topic_id")))
					.put("reply_list", rows(r.store.where("replies", "topic_id", t.opt("topic_id")), x -> replyRow(r, x)));
			return new JSONObject().put("topic_info", new JSONObject().put("data", data))
					.put("topic_rel_topic_list", new JSONObject().put("data", rows(rel, o -> topicRow(r, o))));
		});
		on("action_topic_create", r -> {
			JSONObject me = r.me();
			if (r.str("content").trim().isEmpty()) throw new ApiError("内容不能为空");
			if (r.num("topic_id", 0) > 0) {
				JSONObject t = r.store.get("topics", "topic_id", r.num("topic_id", 0), "讨论不存在");
				JSONObject x = r.store.insert("replies", "id", new JSONObject().put("topic_id", t.optInt("topic_id")).put("author_id", me.optInt("user_id"))
						.put("content", r.str("content")).put("pics", new JSONArray()).put("create_time", Store.now()));
				notify(r, t.opt("author_id"), "回应了你的讨论", t.optString("title"), "", "topic_id", t.optInt("topic_id"));
				return r.one(new JSONObject().put("topic_id", t.optInt("topic_id")).put("reply_id", x.optInt("id")));
			}
			if (r.str("title").trim().isEmpty()) throw new ApiError("请输入标题");
			JSONObject t = r.store.insert("topics", "topic_id", new JSONObject().put("class_id", r.num("class_id", 0)).put("title", r.str("title"))
					.put("content", r.str("content")).put("author_id", me.optInt("user_id")).put("book_id", r.num("book_id", 0))
					.put("pics", new JSONArray()).put("view_count", 0).put("create_time", Store.now()));
			return r.one(new JSONObject().put("topic_id", t.optInt("topic_id")));
		});
		on("action_topic_comment_create", r -> {
			JSONObject x = r.store.get("replies", "id", r.num("reply_id", 0), "回应不存在");
			if (r.str("content").trim().isEmpty()) throw new ApiError("内容不能为空");
			int to = r.num("reply_to_user_id", x.optInt("author_id"));
			JSONObject c = r.store.insert("reply_comments", "id", new JSONObject().put("reply_id", x.optInt("id")).put("topic_id", x.optInt("topic_id"))
					.put("author_id", r.me().optInt("user_id")).put("to_user_id", to).put("content", r.str("content")).put("create_time", Store.now()));
			notify(r, to, "回复了你", r.str("content"), "", "topic_id", x.optInt("topic_id"));
			return r.one(new JSONObject().put("id", c.optInt("id")).put("topic_id", x.optInt("topic_id")).put("reply_id", x.optInt("id")));
		});
		on("action_topic_pic_upload", r -> {
			JSONObject t = r.store.get("topics", "topic_id", r.num("topic_id", 0), "讨论不存在"), target = t;
			for (JSONObject x : r.store.where("replies", "topic_id", t.opt("topic_id")))
				if (x.optInt("author_id") == r.me().optInt("user_id")) target = x;
			if (target == t && t.optInt("author_id") != r.me().optInt("user_id")) throw new ApiError("没有权限");
			JSONObject p = pic(r, new JSONObject());
			target.getJSONArray("pics").put(p);
			return r.one(p);
		});
		on("reply_like_toggle", r -> {
			JSONObject x = r.store.get("replies", "id", r.num("reply_id", 0), "回应不存在");
			int now = toggleLike(r, "reply", x.optInt("id"), !liked(r.store, r.me(), "reply", x.optInt("id")));
			if (now == 1) notify(r, x.opt("author_id"), "赞了你的回应", x.optString("content"), "", "topic_id", x.optInt("topic_id"));
			return r.one(new JSONObject().put("like", new JSONObject().put("liking", now).put("liked_count", likeCount(r.store, "reply", x.optInt("id")))));
		});
		on("topic_like_status", r -> r.one(new JSONObject().put("liked_ids", likedIds(r, "reply", "reply_ids"))));

		// ---------- designers and foremen ----------
		on("advanced_pro_list", r -> page(r, "list", pros(r, 1, "city_id"), u -> proRow(r.store, u)));
		on("advanced_pro_gz_list", r -> page(r, "list", pros(r, 2, "zone_id"), u -> proRow(r.store, u)));
		on("work_list", r -> page(r, "collections", works(r, "work"), c -> colRow(r, c)));
		on("pro_gz_work_list", r -> page(r, "collections", works(r, "work_gz"), c -> colRow(r, c)));
		on("advanced_pro_zone_list", r -> {
			JSONArray all = new JSONArray(), hot = new JSONArray();
			for (JSONObject c : cities(r.store)) {
				JSONObject o = new JSONObject().put("id", c.optInt("value")).put("name", c.optString("name"));
				boolean hasPro = false;
				for (JSONObject u : r.store.where("users", "city_id", c.optInt("value"))) hasPro |= u.optInt("user_type") == 1;
				all.put(o);
				if (hasPro) hot.put(o);
			}
			return r.one(new JSONObject().put("all_city_list", all).put("hot_city_list", hot));
		});
		on("advanced_pro_gz_zone_list", r -> r.one(new JSONObject().put("zones", new JSONArray(r.store.list("zones")))));

		// ---------- featured ----------
		on("featured_page2", r -> new JSONObject()
				.put("featured_banners2", new JSONObject().put("banners", new JSONArray(r.store.list("banners"))))
				.put("featured_items", new JSONObject().put("items", pageRows(r, r.store.list("featured"), f -> featuredRow(r, f)))));
		on("featured_subject", r -> {
			JSONObject sb = r.store.get("subjects", "subject_id", r.num("subject_id", 0), "专题不存在");
			List<JSONObject> all = new ArrayList<JSONObject>();
			JSONArray ids = sb.optJSONArray("col_ids");
			for (int i = 0; ids != null && i < ids.length(); i++)
				if (r.store.find("collections", "col_id", ids.opt(i)) != null) all.add(r.store.find("collections", "col_id", ids.opt(i)));
			return r.one(new JSONObject().put("title", sb.optString("title")).put("type", sb.optInt("type"))
					.put("collections", pageRows(r, all, c -> colRow(r, c))));
		});
	}

	// ================= helpers =================

	private static void on(String action, Handler h) {
		srv.on(action, h);
	}

	/** a param, with "null" (a null sent by the app) read as "" */
	private static String opt(Req r, String k) throws Exception {
		return "null".equals(r.str(k)) ? "" : r.str(k).trim();
	}

	private static double num(String s) throws Exception {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static JSONArray rows(List<JSONObject> recs, Row row) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : recs) {
			JSONObject x = o == null ? null : row.of(o);
			if (x != null) a.put(x);
		}
		return a;
	}

	private static JSONArray pageRows(Req r, List<JSONObject> all, Row row) throws Exception {
		return rows(Store.page(all, r.num("page", 1), SIZE), row);
	}

	/** the usual list reply: {"<action>": {"<key>": [one page of rows], "total": n}} */
	private static JSONObject page(Req r, String key, List<JSONObject> all, Row row) throws Exception {
		return r.one(new JSONObject().put(key, pageRows(r, all, row)).put("total", all.size()));
	}

	/** newest first, by an int or text key */
	private static List<JSONObject> desc(List<JSONObject> l, final String key) throws Exception {
		List<JSONObject> c = new ArrayList<JSONObject>(l);
		Collections.sort(c, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key), y = b.opt(key);
				return x instanceof Number && y instanceof Number ? Double.compare(((Number) y).doubleValue(), ((Number) x).doubleValue())
						: String.valueOf(y).compareTo(String.valueOf(x));
			}
		});
		return c;
	}

	/** the record, which must belong to the signed-in user */
	private static JSONObject mine(Req r, String table, String key, int id, String owner, String missing) throws Exception {
		JSONObject me = r.me(), o = r.store.get(table, key, id, missing);
		if (o.optInt(owner) != me.optInt("user_id")) throw new ApiError("没有权限");
		return o;
	}

	private static JSONObject col(Req r) throws Exception {
		return r.store.get("collections", "col_id", r.num("col_id", 0), "画册不存在");
	}

	private static JSONObject photo(Req r) throws Exception {
		return r.store.get("photos", "photo_id", r.num("photo_id", 0), "图片不存在");
	}

	/** sets pic, pic_width, pic_height of rec from the uploaded file */
	private static JSONObject pic(Req r, JSONObject rec) throws Exception {
		if (r.upload == null) throw new ApiError("请选择图片");
		int w = 640, h = 480;
		try {
			BufferedImage b = ImageIO.read(new URL(r.upload));
			if (b != null) {
				w = b.getWidth();
				h = b.getHeight();
			}
		} catch (Exception e) {
			// keep 640x480
		}
		return rec.put("pic", r.upload).put("pic_width", w).put("pic_height", h);
	}

	private static JSONObject authorOf(Store st, Object uid) throws Exception {
		return author(new JSONObject(), st, uid);
	}

	private static JSONObject author(JSONObject o, Store st, Object uid) throws Exception {
		JSONObject u = st.user(uid);
		if (u == null) u = new JSONObject();
		return o.put("author_id", u.optInt("user_id")).put("author_type", u.optInt("user_type"))
				.put("author_nick", u.optString("nick")).put("author_face", u.optString("face"));
	}

	/** appends a row to "messages" for another user's item being liked, commented or collected */
	private static void notify(Req r, Object toUser, String act, String title, String pic, String key, int val) throws Exception {
		JSONObject me = r.me();
		if (toUser == null || String.valueOf(toUser).equals(String.valueOf(me.opt("user_id"))) || r.store.user(toUser) == null) return;
		JSONObject m = new JSONObject().put("user_id", r.store.user(toUser).optInt("user_id")).put("rel_user_id", me.optInt("user_id"))
				.put("rel_user_nick", me.optString("nick")).put("rel_user_face", me.optString("face"))
				.put("ex_act", new JSONArray().put(new JSONArray().put("text").put(act)).put(new JSONArray().put("item").put(new JSONObject().put("title", title))))
				.put("ex_photo_pic", pic).put("create_time", Store.now()).put("read", 0);
		if (key != null) m.put(key, val);
		r.store.insert("messages", "id", m);
	}

	// ----- likes -----

	private static boolean liked(Store st, JSONObject me, String type, int id) throws Exception {
		if (me == null) return false;
		for (JSONObject l : st.where("likes", "user_id", me.opt("user_id")))
			if (type.equals(l.optString("item_type")) && l.optInt("item_id") == id) return true;
		return false;
	}

	private static int likeCount(Store st, String type, int id) throws Exception {
		int n = 0;
		for (JSONObject l : st.where("likes", "item_id", id))
			if (type.equals(l.optString("item_type"))) n++;
		return n;
	}

	/** sets the signed-in user's like on (like) or off; returns the new state */
	private static int toggleLike(Req r, String type, int id, boolean like) throws Exception {
		JSONObject me = r.me();
		for (JSONObject l : r.store.where("likes", "user_id", me.opt("user_id")))
			if (type.equals(l.optString("item_type")) && l.optInt("item_id") == id) r.store.remove("likes", l);
		if (like) r.store.insert("likes", "id", new JSONObject().put("user_id", me.optInt("user_id")).put("item_type", type)
				.put("item_id", id).put("create_time", Store.now()));
		return like ? 1 : 0;
	}

	/** which of the comma separated ids in param k the signed-in user likes */
	private static JSONArray likedIds(Req r, String type, String k) throws Exception {
		JSONArray a = new JSONArray();
		for (String s : r.str(k).split(","))
			if (!s.trim().isEmpty() && liked(r.store, r.user, type, (int) num(s))) a.put((int) num(s));
		return a;
	}

	// ----- collections and photos -----

	/** collections of one author (or everyone's when uid is null) of one type, newest first */
	private static List<JSONObject> cols(Store st, Object uid, String type) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : desc(st.where("collections", "col_type", type), "col_id"))
			if (uid == null || String.valueOf(uid).equals(c.optString("author_id"))) l.add(c);
		return l;
	}

	private static JSONObject newCol(Req r, String type) throws Exception {
		JSONObject me = r.me();
		return r.store.insert("collections", "col_id", new JSONObject().put("col_type", type).put("author_id", me.optInt("user_id"))
				.put("col_name", "").put("col_summary", "").put("cover", "").put("city_id", me.optInt("city_id"))
				.put("view_count", 0).put("create_time", Store.now()));
	}

	/** copies the decoration form fields into a collection */
	private static JSONObject form(Req r, JSONObject c) throws Exception {
		for (String k : new String[] { "col_name", "community", "area", "cost_total", "cost_detail" })
			if (r.params.containsKey(k)) c.put(k, r.str(k));
		for (String k : new String[] { "city_id", "layout_type", "layout_room", "layout_hall", "layout_bath" })
			if (r.params.containsKey(k)) c.put(k, r.num(k, 0));
		return c;
	}

	private static List<JSONObject> colItems(Store st, int colId) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject it : st.where("col_items", "col_id", colId))
			if (st.find("photos", "photo_id", it.opt("photo_id")) != null) l.add(it);
		return l;
	}

	private static List<JSONObject> colPhotos(Store st, int colId) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject it : colItems(st, colId)) l.add(st.find("photos", "photo_id", it.opt("photo_id")));
		return l;
	}

	private static List<JSONObject> colDiaries(Store st, int colId) throws Exception {
		return desc(st.where("diaries", "col_id", colId), "diary_id");
	}

	private static String cover(Store st, JSONObject c) throws Exception {
		List<JSONObject> ps = colPhotos(st, c.optInt("col_id"));
		return !c.optString("cover").isEmpty() ? c.optString("cover") : ps.isEmpty() ? "" : ps.get(0).optString("pic");
	}

	private static int colCount(Store st, JSONObject p) {
		return st.where("col_items", "photo_id", p.opt("photo_id")).size();
	}

	private static boolean hasTag(JSONObject p, String tag) throws Exception {
		JSONArray t = p.optJSONArray("tags");
		for (int i = 0; t != null && i < t.length(); i++)
			if (tag.equals(t.optString(i))) return true;
		return false;
	}

	private static List<JSONObject> likers(Store st, int colId) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject x : desc(st.where("likes", "item_id", colId), "id"))
			if ("col".equals(x.optString("item_type"))) l.add(x);
		return l;
	}

	private static double buylistTotal(Store st, int colId) throws Exception {
		double t = 0;
		for (JSONObject d : st.where("buylist_details", "col_id", colId)) t += num(d.optString("price_sum"));
		return t;
	}

	/** buylist details grouped by category, in the configured category order */
	private static List<JSONObject> buylists(Store st, int colId) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray cats = st.db.optJSONObject("config").optJSONObject("config_buylist_cat").optJSONArray("cat_list");
		for (int i = 0; i < cats.length(); i++) {
			JSONArray ds = new JSONArray();
			for (JSONObject d : st.where("buylist_details", "col_id", colId))
				if (d.optString("cat").equals(cats.getJSONObject(i).optString("value")))
					ds.put(new JSONObject(d.toString()).put("buy_type", d.optInt("cat")).put("sub_name", d.optString("remark")));
			if (ds.length() > 0) l.add(new JSONObject().put("cat", cats.getJSONObject(i).optString("value"))
					.put("cat_name", cats.getJSONObject(i).optString("name")).put("detail_count", ds.length()).put("detail_list", ds));
		}
		return l;
	}

	private static String layout(JSONObject c) throws Exception {
		return c.optInt("layout_room") > 0 ? c.optInt("layout_room") + "室" + c.optInt("layout_hall") + "厅" + c.optInt("layout_bath") + "卫" : "";
	}

	private static JSONObject share(String title, String summary, String pic, String path) throws Exception {
		return new JSONObject().put("weixin", new JSONObject().put("title", title).put("summary", summary).put("pic", pic)
				.put("url", "http://m.homestyle.example/" + path));
	}

	/** one collection (album, idea book, work or showhome) with everything the screens read */
	private static JSONObject colRow(Req r, JSONObject c) throws Exception {
		Store st = r.store;
		int id = c.optInt("col_id");
		List<JSONObject> ps = colPhotos(st, id);
		JSONArray items = new JSONArray();
		for (int i = 0; i < ps.size() && i < 4; i++) items.put(new JSONObject().put("pic", ps.get(i).optString("pic")));
		String type = c.optString("col_type"), where = city(st, c.optInt("city_id")), cover = cover(st, c);
		String sub = "ideabook".equals(type) ? ps.size() + "张图片" : (where + " " + layout(c) + " " + (c.optString("area").isEmpty() ? "" : c.optString("area") + "㎡")).trim();
		double bt = buylistTotal(st, id);
		String cost = c.optString("cost_total").isEmpty() ? "" : "约" + c.optString("cost_total") + "万";
		return author(new JSONObject(), st, c.opt("author_id")).put("id", id).put("col_id", id).put("type", type).put("col_type", type)
				.put("title", c.optString("col_name")).put("col_name", c.optString("col_name")).put("col_summary", c.optString("col_summary"))
				.put("title_sub", sub).put("title_sub_3", sub).put("cover_pic", cover).put("cover", cover).put("items", items)
				.put("item_count", ps.size()).put("photo_count", ps.size()).put("diary_count", st.where("diaries", "col_id", id).size())
				.put("buylist_count", st.where("buylist_details", "col_id", id).size()).put("buylist_total", bt).put("buylist_total_text", "采购 ￥" + String.format("%.2f", bt))
				.put("buylist_total_cost", String.format("%.2f", bt)).put("buylist_id", id).put("diary_book_id", id)
				.put("liked_count", likeCount(st, "col", id)).put("view_count", c.optInt("view_count")).put("comment_count", colComments(st, id).size())
				.put("like_status", liked(st, r.user, "col", id) ? 1 : 0).put("work_design_price", c.optInt("work_design_price"))
				.put("cost_total_text", cost).put("cost_total_text_show", cost).put("city_id", c.optInt("city_id")).put("location", where)
				.put("community", c.optString("community")).put("area", c.optString("area")).put("cost_total", c.optString("cost_total"))
				.put("cost_detail", c.optString("cost_detail")).put("layout_type", c.optInt("layout_type"))
				.put("layout_detail", new JSONObject().put("room", c.optInt("layout_room")).put("hall", c.optInt("layout_hall")).put("bath", c.optInt("layout_bath")))
				.put("create_time", c.optString("create_time")).put("share", share(c.optString("col_name"), sub, cover, "collection/" + id));
	}

	/** a photo as seen in collection item it (or in its own collection when it is null) */
	private static JSONObject photoRow(Req r, JSONObject p, JSONObject it) throws Exception {
		if (p == null) return null;
		Store st = r.store;
		int pid = p.optInt("photo_id");
		JSONObject c = st.find("collections", "col_id", it != null ? it.opt("col_id") : p.opt("col_id"));
		if (c == null) c = new JSONObject();
		JSONArray cps = new JSONArray();
		for (JSONObject x : colPhotos(st, c.optInt("col_id")))
			if (cps.length() < 3) cps.put(new JSONObject().put("photo_id", x.optInt("photo_id")).put("pic", x.optString("pic")));
		String remark = it != null && !it.optString("remark").isEmpty() ? it.optString("remark") : c.optString("col_summary");
		return author(new JSONObject(), st, c.has("author_id") ? c.opt("author_id") : p.opt("author_id")).put("photo_id", pid).put("id", pid)
				.put("pic", p.optString("pic")).put("pic_l", p.optString("pic")).put("pic_detail", p.optString("pic"))
				.put("pic_width", p.optInt("pic_width")).put("pic_height", p.optInt("pic_height")).put("col_id", c.optInt("col_id"))
				.put("col_name", c.optString("col_name")).put("col_remark", remark).put("col_count", colCount(st, p))
				.put("comment_count", photoComments(st, pid).size()).put("liked_count", likeCount(st, "photo", pid))
				.put("like_status", liked(st, r.user, "photo", pid) ? 1 : 0).put("col_photos", cps)
				.put("share", share(c.optString("col_name"), remark, p.optString("pic"), "photo/" + pid));
	}

	private static JSONObject historyRow(Store st, JSONObject it) throws Exception {
		JSONObject c = st.find("collections", "col_id", it.opt("col_id"));
		if (c == null) return null;
		return author(new JSONObject(), st, c.opt("author_id")).put("col_id", c.optInt("col_id")).put("col_name", c.optString("col_name"))
				.put("col_cover", cover(st, c)).put("add_time", it.optString("add_time"));
	}

	/** the reply row of one decorating diary book: its latest diary and counts */
	private static JSONObject book(Req r, JSONObject c) throws Exception {
		int id = c.optInt("col_id");
		JSONObject d = colDiaries(r.store, id).get(0), row = colRow(r, c);
		JSONArray pics = new JSONArray();
		for (JSONObject p : r.store.where("diary_pics", "diary_id", d.opt("diary_id"))) pics.put(new JSONObject().put("pic", p.optString("pic")));
		return row.put("section_name", section(r.store, d.optString("section"))).put("diary_content", d.optString("content")).put("diary_pics", pics)
				.put("info_count", new JSONArray().put(new JSONObject().put("name", "日记").put("value", row.optString("diary_count")))
						.put(new JSONObject().put("name", "照片").put("value", row.optString("photo_count")))
						.put(new JSONObject().put("name", "采购").put("value", String.format("%.0f", row.optDouble("buylist_total")))));
	}

	// ----- diaries, comments -----

	/** the name of a diary section given as its value */
	private static String section(Store st, String s) throws Exception {
		JSONArray l = st.db.optJSONObject("config").optJSONObject("config_diary_section").optJSONArray("section_list");
		for (int i = 0; i < l.length(); i++) {
			JSONObject o = l.getJSONObject(i);
			if (s.equals(o.optString("value"))) return o.optString("name");
		}
		return s;
	}

	private static JSONObject diaryRow(Store st, JSONObject d) throws Exception {
		JSONArray pics = new JSONArray();
		for (JSONObject p : st.where("diary_pics", "diary_id", d.opt("diary_id")))
			pics.put(new JSONObject().put("id", p.optInt("id")).put("pic", p.optString("pic")).put("pic_width", p.optInt("pic_width"))
					.put("pic_height", p.optInt("pic_height")));
		return author(new JSONObject(), st, d.opt("author_id")).put("diary_id", d.optInt("diary_id")).put("id", d.optInt("diary_id"))
				.put("col_id", d.optInt("col_id")).put("section", d.optString("section")).put("section_value", d.optString("section"))
				.put("section_name", section(st, d.optString("section"))).put("content", d.optString("content"))
				.put("post_date", d.optString("post_date")).put("pics", pics).put("comment_count", comments(st, 5, d.optInt("diary_id")).size());
	}

	private static List<JSONObject> comments(Store st, int type, int id) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : st.where("comments", "item_id", id))
			if (c.optInt("item_type") == type) l.add(c);
		return l;
	}

	private static List<JSONObject> photoComments(Store st, int pid) throws Exception {
		return desc(comments(st, 1, pid), "comment_id");
	}

	/** comments on a collection and on its photos, newest first */
	private static List<JSONObject> colComments(Store st, int colId) throws Exception {
		List<JSONObject> l = comments(st, 2, colId);
		for (JSONObject it : st.where("col_items", "col_id", colId)) l.addAll(comments(st, 1, it.optInt("photo_id")));
		return desc(l, "comment_id");
	}

	private static JSONObject commentRow(Store st, JSONObject c) throws Exception {
		JSONObject o = author(new JSONObject(), st, c.opt("author_id")).put("comment_id", c.optInt("comment_id"))
				.put("item_type", c.optInt("item_type")).put("item_id", c.optInt("item_id")).put("content", c.optString("content"))
				.put("create_time", c.optString("create_time")).put("comment_parent_id", c.optInt("parent_id"));
		JSONObject p = c.optInt("item_type") == 1 ? st.find("photos", "photo_id", c.opt("item_id")) : null;
		if (p != null) o.put("photo_id", p.optInt("photo_id")).put("photo_pic", p.optString("pic")).put("col_id", p.optInt("col_id"));
		return o;
	}

	private static String itemTitle(Store st, JSONObject c) throws Exception {
		int type = c.optInt("item_type");
		JSONObject o = type == 1 ? st.find("photos", "photo_id", c.opt("item_id")) : type == 5 ? st.find("diaries", "diary_id", c.opt("item_id"))
				: st.find("collections", "col_id", c.opt("item_id"));
		if (o == null) return "";
		JSONObject col = st.find("collections", "col_id", o.opt("col_id"));
		return (type == 1 ? "图片 · " : type == 5 ? "日记 · " : "画册 · ") + (col == null ? "" : col.optString("col_name"));
	}

	private static JSONObject feed(Req r, Object uid, String act, JSONObject c, String time) throws Exception {
		JSONObject u = r.store.user(uid);
		JSONArray pics = new JSONArray();
		for (JSONObject p : colPhotos(r.store, c.optInt("col_id")))
			if (pics.length() < 3) pics.put(p.optString("pic"));
		return new JSONObject().put("user", new JSONObject().put("id", u.optInt("user_id")).put("type", u.optInt("user_type"))
				.put("nick", u.optString("nick")).put("face", u.optString("face")))
				.put("act", new JSONArray().put(new JSONObject().put("type", 0).put("text", act)).put(new JSONObject().put("type", 1).put("text", "《" + c.optString("col_name") + "》")))
				.put("rel_users", new JSONArray()).put("rel_collection", new JSONObject().put("id", c.optInt("col_id")).put("col_name", c.optString("col_name")).put("items", pics))
				.put("time_info", time);
	}

	// ----- topics -----

	private static String className(Store st, int classId) throws Exception {
		JSONArray l = st.db.optJSONObject("config").optJSONObject("config_topic_class").optJSONArray("class_list");
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).optInt("value") == classId) return l.getJSONObject(i).optString("name");
		return "";
	}

	private static JSONObject topicRow(Req r, JSONObject t) throws Exception {
		Store st = r.store;
		List<JSONObject> rs = st.where("replies", "topic_id", t.opt("topic_id"));
		JSONArray pics = t.optJSONArray("pics") == null ? new JSONArray() : t.optJSONArray("pics");
		JSONObject o = author(new JSONObject(), st, t.opt("author_id")).put("id", t.optInt("topic_id")).put("topic_id", t.optInt("topic_id"))
				.put("title", t.optString("title")).put("class_name", className(st, t.optInt("class_id"))).put("pics", pics)
				.put("pic", pics.length() > 0 ? pics.getJSONObject(0).optString("pic") : "").put("view_count", t.optInt("view_count"))
				.put("reply_count", rs.size()).put("like_status", 0).put("create_time", t.optString("create_time"));
		if (!rs.isEmpty()) {
			JSONObject last = rs.get(rs.size() - 1), u = st.user(last.opt("author_id"));
			o.put("latest_content", last.optString("content")).put("latest_id", last.optInt("id")).put("reply_id", last.optInt("author_id"))
					.put("reply_info", new JSONObject().put("face", u == null ? "" : u.optString("face")).put("content", last.optString("content")));
		}
		return o;
	}

	private static JSONObject replyRow(Req r, JSONObject x) throws Exception {
		Store st = r.store;
		int id = x.optInt("id");
		JSONArray likes = new JSONArray(), cms = new JSONArray();
		for (JSONObject l : st.where("likes", "item_id", id))
			if ("reply".equals(l.optString("item_type")) && st.user(l.opt("user_id")) != null) likes.put(new JSONObject().put("text", st.user(l.opt("user_id")).optString("nick")));
		for (JSONObject c : st.where("reply_comments", "reply_id", id)) {
			JSONObject o = author(new JSONObject(), st, c.opt("author_id")).put("id", c.optInt("id")).put("topic_id", c.optInt("topic_id"))
					.put("reply_id", id).put("content", c.optString("content")).put("create_time_info", c.optString("create_time"));
			JSONObject to = st.user(c.opt("to_user_id"));
			if (to != null && to.optInt("user_id") != x.optInt("author_id"))
				o.put("comment_to_user_id", to.optInt("user_id")).put("comment_to_user_type", to.optInt("user_type")).put("comment_to_user_nick", to.optString("nick"));
			cms.put(o);
		}
		JSONObject o = author(new JSONObject(), st, x.opt("author_id"));
		return o.put("id", id).put("reply_id", id).put("topic_id", x.optInt("topic_id")).put("author_expert", o.optInt("author_type") > 0 ? 1 : 0)
				.put("content", x.optString("content")).put("pics", x.optJSONArray("pics") == null ? new JSONArray() : x.optJSONArray("pics"))
				.put("create_time_info", x.optString("create_time")).put("like_count", likes.length())
				.put("liking", liked(st, r.user, "reply", id) ? 1 : 0).put("like_list", likes).put("comment_list", cms);
	}

	// ----- users, pros, cities -----

	private static List<JSONObject> cities(Store st) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray ps = st.db.optJSONObject("config").optJSONObject("config_city_list").optJSONArray("city_list");
		for (int i = 0; i < ps.length(); i++) {
			JSONArray cs = ps.getJSONObject(i).optJSONArray("city_list");
			for (int j = 0; cs != null && j < cs.length(); j++) l.add(cs.getJSONObject(j));
		}
		return l;
	}

	private static String city(Store st, int id) throws Exception {
		for (JSONObject c : cities(st))
			if (c.optInt("value") == id) return c.optString("name");
		return "";
	}

	/** names for a stored list of ids (JSON array or "1,2") looked up in a config list */
	private static JSONArray names(Store st, Object v, String cfg, String arr, String idKey) throws Exception {
		String ids = v instanceof JSONArray ? ((JSONArray) v).join(",").replace("\"", "") : v == null ? "" : String.valueOf(v);
		JSONArray l = st.db.optJSONObject("config").optJSONObject(cfg).optJSONArray(arr), out = new JSONArray();
		for (String s : ids.split(",")) {
			String name = s.trim();
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).optString(idKey).equals(s.trim())) name = l.getJSONObject(i).optString("name");
			if (!name.isEmpty()) out.put(name);
		}
		return out;
	}

	private static int works(Store st, int uid, int verified) throws Exception {
		int n = 0;
		for (JSONObject c : st.where("collections", "author_id", uid))
			if (c.optString("col_type").startsWith("work") && c.optInt("verified") == verified) n++;
		return n;
	}

	private static JSONObject userInfo(Store st, JSONObject u) throws Exception {
		int uid = u.optInt("user_id"), liking = 0, colPhotos = 0;
		for (JSONObject l : st.where("likes", "user_id", uid))
			if ("col".equals(l.optString("item_type"))) liking++;
		for (JSONObject c : cols(st, uid, "ideabook")) colPhotos += colItems(st, c.optInt("col_id")).size();
		return new JSONObject().put("id", uid).put("user_id", uid).put("nick", u.optString("nick")).put("face", u.optString("face"))
				.put("gender", u.optInt("gender")).put("user_type", u.optInt("user_type")).put("top_pic", u.optString("top_pic"))
				.put("location", city(st, u.optInt("city_id"))).put("col_liking_count", liking).put("col_photo_count", colPhotos)
				.put("following_count", st.where("follows", "user_id", uid).size()).put("follower_count", st.where("follows", "follow_id", uid).size())
				.put("verified_work_count", works(st, uid, 1)).put("unverified_work_count", works(st, uid, 0))
				.put("contacted_count", u.optInt("contacted_count")).put("review_count", st.where("reviews", "pro_id", uid).size())
				.put("share", share(u.optString("nick"), u.optString("pro_slogan"), u.optString("face"), "user/" + uid));
	}

	private static JSONObject proService(Store st, JSONObject u) throws Exception {
		return new JSONObject().put("location", city(st, u.optInt("city_id"))).put("native_place", u.optString("native_place"))
				.put("exp_years", u.optInt("exp_years")).put("price_min", u.optInt("pro_price_min")).put("price_max", u.optInt("pro_price_max"))
				.put("services", names(st, u.opt("pro_services"), "config_pro_services", "service_list", "id"))
				.put("styles", names(st, u.opt("pro_styles"), "config_styles", "style_list", "value"))
				.put("slogan", u.optString("pro_slogan")).put("bio", u.optString("bio"));
	}

	/** average review score (of 5) and the same rounded to half stars */
	private static JSONObject ratings(Store st, int uid) throws Exception {
		double sum = 0;
		List<JSONObject> rv = st.where("reviews", "pro_id", uid);
		for (JSONObject v : rv) sum += (v.optInt("rating1") + v.optInt("rating2") + v.optInt("rating3") + v.optInt("rating4")) / 4.0;
		double avg = rv.isEmpty() ? 0 : Math.round(sum / rv.size() * 10) / 10.0;
		return new JSONObject().put("pro_ratings", avg).put("pro_ratings_stars", Math.round(avg * 2) / 2.0);
	}

	private static JSONObject reviewRow(Store st, JSONObject v) throws Exception {
		JSONObject u = st.user(v.opt("user_id")), c = st.find("collections", "col_id", v.opt("col_id"));
		JSONArray pics = new JSONArray();
		List<JSONObject> ps = c == null ? new ArrayList<JSONObject>() : colPhotos(st, c.optInt("col_id"));
		for (JSONObject p : ps) pics.put(new JSONObject().put("pic", p.optString("pic"))); // all of them: the app shows three and counts the rest
		return new JSONObject().put("id", v.optInt("id")).put("rating1", v.optInt("rating1")).put("rating2", v.optInt("rating2"))
				.put("rating3", v.optInt("rating3")).put("rating4", v.optInt("rating4")).put("content", v.optString("content"))
				.put("user_id", v.optInt("user_id")).put("user_nick", u == null ? "" : u.optString("nick")).put("user_face", u == null ? "" : u.optString("face"))
				.put("col_id", v.optInt("col_id")).put("col_info", c == null ? "" : c.optString("col_name")).put("col_photo_count", ps.size())
				.put("col_photos", pics).put("create_time", v.optString("create_time"));
	}

	/** designers (type 1) or foremen (type 2), filtered by param "zone" against the user's city_id or zone_id */
	private static List<JSONObject> pros(Req r, int type, String zoneKey) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject u : r.store.where("users", "user_type", type))
			if (opt(r, "zone").isEmpty() || opt(r, "zone").equals(u.optString(zoneKey)) || opt(r, "zone").equals(u.optString("city_id"))) l.add(u);
		return l;
	}

	private static JSONObject proRow(Store st, JSONObject u) throws Exception {
		int uid = u.optInt("user_id");
		JSONArray covers = new JSONArray();
		for (JSONObject c : st.where("collections", "author_id", uid))
			if (c.optString("col_type").startsWith("work") && covers.length() < 3 && !cover(st, c).isEmpty()) covers.put(cover(st, c));
		JSONObject rt = ratings(st, uid);
		return new JSONObject().put("user_id", uid).put("user_type", u.optInt("user_type")).put("user_nick", u.optString("nick"))
				.put("user_face", u.optString("face")).put("location", city(st, u.optInt("city_id"))).put("pro_covers", covers)
				.put("verified_work_count", works(st, uid, 1)).put("contacted_count", u.optInt("contacted_count"))
				.put("pro_price_min", u.optInt("pro_price_min")).put("pro_price_max", u.optInt("pro_price_max"))
				.put("review_count", st.where("reviews", "pro_id", uid).size()).put("pro_ratings", rt.optDouble("pro_ratings"))
				.put("pro_ratings_stars", rt.optDouble("pro_ratings_stars"));
	}

	/** works of one type, filtered by param "city_id" against the work's city or its author's city/zone */
	private static List<JSONObject> works(Req r, String type) throws Exception {
		String z = opt(r, "city_id");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : cols(r.store, null, type)) {
			JSONObject u = r.store.user(c.opt("author_id"));
			if (z.isEmpty() || z.equals(c.optString("city_id")) || u != null && (z.equals(u.optString("city_id")) || z.equals(u.optString("zone_id")))) l.add(c);
		}
		return l;
	}

	private static JSONObject featuredRow(Req r, JSONObject f) throws Exception {
		String t = f.optString("item_type");
		if ("collection".equals(t)) {
			JSONObject c = r.store.find("collections", "col_id", f.opt("ref_id"));
			return c == null ? null : colRow(r, c).put("item_type", t);
		}
		JSONObject o = new JSONObject(f.toString());
		JSONObject sb = "subject".equals(t) ? r.store.find("subjects", "subject_id", f.opt("ref_id")) : null;
		if (sb != null) o.put("id", sb.optInt("subject_id")).put("type", sb.optInt("type")).put("col_count", sb.optJSONArray("col_ids").length())
				.put("col_count_text", "个画册").put("col_count_bg_color", "#99000000");
		return o;
	}
}
