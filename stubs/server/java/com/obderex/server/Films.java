/*
 * 本项目后端的替身（stand-in）：影片列表、搜索、详情、评论、播放、收藏、观看记录、个人空间、我的分享。
 */
package com.obderex.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Films {

	private final Store s;

	Films(Store store) {
		this.s = store;
	}

	JSONObject handle(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String ref = p.get("ref");
		if (name.equals("movie")) {
			if (!"list".equals(ref)) {
				return Store.err("400", "参数错误");
			}
			JSONArray list = new JSONArray();
			for (Store.Movie m : Store.page(s.moviesBy(null), p.get("page"))) {
				list.put(s.listItem(m));
			}
			JSONObject r = Store.ok();
			r.put("movie_list", list);
			return r;
		} else if (name.equals("search")) {
			return search(p.get("q"));
		} else if (name.equals("mv_details")) {
			return details(p);
		} else if (name.equals("cmt")) {
			return cmt(p, ref);
		} else if (name.equals("play")) {
			return play(p);
		} else if (name.equals("favorites")) {
			return favorites(p, ref);
		} else if (name.equals("play_log")) {
			Store.Member m = s.who(p);
			if (m == null) {
				return Store.err("401", "请先登录");
			}
			if ("del".equals(ref)) {
				for (String id : (p.get("movie_id") == null ? "" : p.get("movie_id")).split(",")) {
					Store.of(s.playLog, m.id).remove(id.trim());
				}
				return Store.ok("des", "删除成功");
			}
			JSONArray list = new JSONArray();
			for (Store.Movie v : Store.page(s.listed(s.playLog, m.id), p.get("page"))) {
				list.put(Store.obj("score", v.score, "movie_name", v.name, "thumb", s.url(v.thumb), "movie_id", v.id,
						"member_id", v.authorId));
			}
			JSONObject r = Store.ok();
			r.put("play_log", list);
			return r;
		} else if (name.equals("space")) {
			return space(p);
		} else if (name.equals("film")) {
			return film(p, ref, files);
		}
		return null;
	}

	/* 片名、导演、主演、类型、地区中含关键字的影片 */
	private JSONObject search(String q) throws Exception {
		JSONArray list = new JSONArray();
		if (!Store.empty(q)) {
			q = q.trim();
			for (Store.Movie m : s.moviesBy(null)) {
				if (m.name.contains(q) || m.director.contains(q) || m.starring.contains(q) || m.typeName.contains(q)
						|| m.region.contains(q)) {
					list.put(Store.obj("movie_name", m.name, "score", m.score, "movie_type", m.typeName, "director",
							m.director, "regions", m.region, "movie_id", m.id, "play_num", "" + m.playNum, "thumb",
							s.url(m.thumb)));
				}
			}
		}
		if (list.length() == 0) {
			return Store.err("404", "没有找到相关影片");
		}
		JSONObject r = Store.ok();
		r.put("q_list", list);
		return r;
	}

	private JSONObject details(Map<String, String> p) throws Exception {
		Store.Movie m = s.movies.get(p.get("movie_id"));
		if (m == null) {
			return Store.err("404", "影片不存在");
		}
		m.hits++;
		Store.Member viewer = s.bound(p.get("session_id"));
		boolean fav = viewer != null && Store.of(s.favourites, viewer.id).containsKey(m.id);
		JSONObject r = Store.ok("author_id", m.authorId, "thumb", s.url(m.thumb), "starring", m.starring, "type",
				m.typeName, "region", m.region, "play_num", "" + m.playNum, "plot", m.plot, "fav_state",
				fav ? "yes" : "no", "movie_name", m.name, "score", m.score, "price", Store.money(m.price), "director",
				m.director, "movie_id", m.id);
		r.put("cmt_list", comments(Store.page(s.commentsOf(m.id), "0")));
		// 推荐：同类型的在前，其余随后，最多 6 部
		List<Store.Movie> guess = new ArrayList<Store.Movie>();
		for (Store.Movie g : s.moviesBy(null)) {
			if (!g.id.equals(m.id) && g.typeId.equals(m.typeId)) {
				guess.add(g);
			}
		}
		for (Store.Movie g : s.moviesBy(null)) {
			if (!g.id.equals(m.id) && !g.typeId.equals(m.typeId)) {
				guess.add(g);
			}
		}
		JSONArray list = new JSONArray();
		for (Store.Movie g : guess.subList(0, Math.min(6, guess.size()))) {
			list.put(Store.obj("guess_score", g.score, "guess_m_name", g.name, "guess_m_id", g.id, "guess_thumb",
					s.url(g.thumb), "guess_m_type", g.typeName, "guess_starring", g.starring));
		}
		r.put("guess_list", list);
		return r;
	}

	private JSONArray comments(List<Store.Comment> cs) throws Exception {
		JSONArray list = new JSONArray();
		for (Store.Comment c : cs) {
			Store.Member a = s.member(c.memberId);
			list.put(Store.obj("cmt_nt", c.text, "cmt_nick_name", a == null ? "" : a.nick, "cmt_avatar",
					a == null ? "" : s.url(a.avatar), "cmt_time", "" + c.time, "cmt_user_id", c.memberId));
		}
		return list;
	}

	private JSONObject cmt(Map<String, String> p, String ref) throws Exception {
		Store.Movie m = s.movies.get(p.get("movie_id"));
		if (m == null) {
			return Store.err("404", "影片不存在");
		}
		if ("add".equals(ref)) {
			Store.Member a = s.who(p);
			if (a == null) {
				return Store.err("401", "请先登录");
			}
			if (Store.empty(p.get("contents"))) {
				return Store.err("400", "评论内容不能为空");
			}
			long time = s.now();
			try {
				time = Long.parseLong(p.get("cmt_time"));
			} catch (Exception e) {
				time = s.now();
			}
			s.addComment(m.id, a.id, p.get("contents").trim(), time);
			return Store.ok("des", "评论成功");
		}
		JSONObject r = Store.ok();
		r.put("cmt_list", comments(Store.page(s.commentsOf(m.id), p.get("page"))));
		return r;
	}

	/*
	 * 播放：免费片谁都能播；收费片要会员，余额够时票价从观众钱包转入作者收益，
	 * 作者播放自己的片不收费。每次播放计入 play_num 与观众的观看记录。
	 */
	private JSONObject play(Map<String, String> p) throws Exception {
		Store.Movie m = s.movies.get(p.get("movie_id"));
		if (m == null) {
			return Store.err("404", "影片不存在");
		}
		Store.Member v = s.who(p);
		if (m.price > 0) {
			if (v == null) {
				return Store.err("428", "请先登录");
			}
			if (!v.id.equals(m.authorId)) {
				if (v.wallet < m.price) {
					return Store.err("402", "账户余额不足");
				}
				Store.Earning e = s.addEarning(m, v.id, s.now());
				v.wallet -= m.price;
				Store.Member author = s.member(m.authorId);
				if (author != null) {
					author.profits += e.price - e.fee;
				}
			}
		}
		m.playNum++;
		if (v != null) {
			Store.of(s.playLog, v.id).remove(m.id);
			Store.of(s.playLog, v.id).put(m.id, s.now());
		}
		JSONObject r = Store.ok("play_addr", s.url(m.playAddr));
		if (v != null) {
			r.put("wallet", Store.money(v.wallet));
		}
		return r;
	}

	private JSONObject favorites(Map<String, String> p, String ref) throws Exception {
		Store.Member m = "view".equals(ref) ? s.who(p) : s.bound(p.get("session_id"));
		if (m == null) {
			return Store.err("401", "请先登录");
		}
		if ("view".equals(ref)) {
			JSONArray list = new JSONArray();
			for (Store.Movie v : Store.page(s.listed(s.favourites, m.id), p.get("page"))) {
				list.put(Store.obj("score", v.score, "movie_name", v.name, "thumb", s.url(v.thumb), "movie_id", v.id,
						"author_id", v.authorId));
			}
			JSONObject r = Store.ok();
			r.put("fav_list", list);
			return r;
		}
		Store.Movie v = s.movies.get(p.get("movie_id"));
		if (v == null) {
			return Store.err("404", "影片不存在");
		}
		if ("add".equals(ref)) {
			Store.of(s.favourites, m.id).put(v.id, s.now());
			return Store.ok("des", "收藏成功");
		} else if ("cancel".equals(ref)) {
			Store.of(s.favourites, m.id).remove(v.id);
			return Store.ok("des", "已取消收藏");
		}
		return Store.err("400", "参数错误");
	}

	private JSONObject space(Map<String, String> p) throws Exception {
		Store.Member a = s.member(p.get("space_id"));
		if (a == null) {
			return Store.err("404", "用户不存在");
		}
		List<Store.Movie> all = s.moviesBy(a.id);
		int plays = 0, cmts = 0;
		for (Store.Movie m : all) {
			plays += m.playNum;
			cmts += s.commentsOf(m.id).size();
		}
		JSONArray list = new JSONArray();
		for (Store.Movie m : Store.page(all, p.get("page"))) {
			JSONObject o = s.listItem(m);
			o.put("hits", "" + m.hits);
			o.put("praise", "" + m.praise);
			List<Store.Comment> cs = s.commentsOf(m.id);
			o.put("cmt_list", comments(cs.subList(0, Math.min(3, cs.size()))));
			list.put(o);
		}
		JSONObject r = Store.ok("space_avatar", s.url(a.avatar), "space_nick_name", a.nick, "play_total", "" + plays,
				"cmt_total", "" + cmts);
		r.put("movie_list", list);
		return r;
	}

	/* 我的分享：view 列表与收入，add 新分享（封面为 face 文件），edit 修改，del 删除 */
	private JSONObject film(Map<String, String> p, String ref, Map<String, byte[]> files) throws Exception {
		Store.Member a = s.who(p);
		if (a == null) {
			return Store.err("401", "请先登录");
		}
		if ("view".equals(ref)) {
			JSONArray list = new JSONArray();
			for (Store.Movie m : s.moviesBy(a.id)) {
				list.put(Store.obj("director", m.director, "starring", m.starring, "plot", m.plot, "movie_name", m.name,
						"thumb", s.url(m.thumb), "price", Store.money(m.price), "movie_id", m.id, "movie_sales",
						"" + s.salesOf(m.id), "type_name", m.typeName, "type_id", m.typeId));
			}
			long total = 0, yday = 0;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long today = c.getTimeInMillis() / 1000;
			for (Store.Earning e : s.earningsOf(a.id, null)) {
				total += e.price - e.fee;
				if (e.time >= today - 86400 && e.time < today) {
					yday += e.price - e.fee;
				}
			}
			JSONObject r = Store.ok("total_revenue", Store.money(total), "yday_earning", Store.money(yday));
			r.put("film_list", list);
			return r;
		}
		Store.Movie m;
		if ("add".equals(ref)) {
			if (Store.empty(p.get("play_addr"))) {
				return Store.err("400", "播放地址不能为空");
			}
			m = new Store.Movie();
			m.id = s.newId();
			m.authorId = a.id;
			m.playAddr = p.get("play_addr");
			m.label = "分享";
			m.score = "0.0";
			m.region = "";
			m.shareTime = s.now();
			byte[] cover = files.get("face");
			if (cover != null && cover.length > 0) {
				String file = "cover_" + m.id + ".jpg";
				s.files.put(file, cover);
				m.thumb = "img/" + file;
			} else {
				m.thumb = "img/movie" + m.id + ".png";
			}
		} else if ("edit".equals(ref) || "del".equals(ref)) {
			m = s.movies.get(p.get("movie_id"));
			if (m == null) {
				return Store.err("404", "影片不存在");
			}
			if (!m.authorId.equals(a.id)) {
				return Store.err("403", "只能操作自己分享的影片");
			}
			if ("del".equals(ref)) {
				s.movies.remove(m.id);
				return Store.ok("des", "删除成功");
			}
		} else {
			return Store.err("400", "参数错误");
		}
		long price = Store.cents(p.get("price") == null ? "" : p.get("price"));
		if (price < 0) {
			return Store.err("400", "价格格式不正确");
		}
		String[] need = { "movie_name", "director", "starring", "plot" };
		for (String k : need) {
			if (Store.empty(p.get(k))) {
				return Store.err("400", "请填写完整的影片信息");
			}
		}
		m.name = p.get("movie_name").trim();
		m.price = price;
		m.director = p.get("director").trim();
		m.starring = p.get("starring").trim();
		m.plot = p.get("plot").trim();
		m.typeId = Store.empty(p.get("type_id")) ? "" : p.get("type_id");
		m.typeName = s.categoryName(m.typeId);
		if (m.typeName.length() == 0 && !Store.empty(p.get("type_name"))) {
			m.typeName = p.get("type_name");
		}
		s.movies.put(m.id, m);
		return Store.ok("des", "add".equals(ref) ? "分享成功" : "修改成功");
	}
}
