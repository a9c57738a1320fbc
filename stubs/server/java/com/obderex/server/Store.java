/*
 * 本项目后端的替身（stand-in）：服务器在内存中的全部状态，
 * 启动时从种子文件 obderex-seed.json 读入，之后只由各请求修改。
 */
package com.obderex.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {

	static class Member {
		String id, phone, password, nick, avatar, lvId, payPwd;
		long wallet, profits;
		List<Card> cards = new ArrayList<Card>();
	}

	static class Card {
		String id, bank, type, no;
	}

	static class Movie {
		String id, authorId, name, thumb, playAddr, director, starring, plot, typeId, typeName, region, label, score;
		long price, shareTime;
		int playNum, hits, praise, length;
	}

	static class Comment {
		String movieId, memberId, text;
		long time;
	}

	static class Earning {
		String movieId, movieName, authorId, viewerId;
		long price, fee, time;
	}

	final BackendServer server;
	final long start = System.currentTimeMillis() / 1000;
	final Random random = new Random();

	JSONObject cfg, upgrade;
	JSONArray categories, words, banners, messages, goods, banks;
	BigDecimal feeRate;

	final Map<String, Member> members = new LinkedHashMap<String, Member>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, Movie> movies = new LinkedHashMap<String, Movie>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Earning> earnings = new ArrayList<Earning>();
	// 会员 -> (影片 -> 时间)，按加入顺序
	final Map<String, LinkedHashMap<String, Long>> favourites = new HashMap<String, LinkedHashMap<String, Long>>();
	final Map<String, LinkedHashMap<String, Long>> playLog = new HashMap<String, LinkedHashMap<String, Long>>();
	// 用途|手机号 -> 验证码
	final Map<String, String> captchas = new HashMap<String, String>();
	final Set<String> verified = new HashSet<String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final List<JSONObject> installations = new ArrayList<JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<String> crashLogs = new ArrayList<String>();
	int nextId = 1000;

	Store(BackendServer server) throws Exception {
		this.server = server;
		InputStream in = BackendServer.class.getResourceAsStream("/obderex-seed.json");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		JSONObject seed = new JSONObject(out.toString("UTF-8"));
		cfg = seed.getJSONObject("cfg");
		upgrade = seed.getJSONObject("upgrade");
		categories = seed.getJSONArray("categories");
		words = seed.getJSONArray("hot_words");
		banners = seed.getJSONArray("banners");
		messages = seed.getJSONArray("messages");
		goods = seed.getJSONArray("goods");
		banks = seed.getJSONArray("banks");
		feeRate = new BigDecimal(seed.getString("fee_rate"));
		JSONArray a = seed.getJSONArray("members");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Member m = new Member();
			m.id = o.getString("member_id");
			m.phone = o.getString("phone");
			m.password = o.getString("password");
			m.nick = o.getString("nick_name");
			m.avatar = o.getString("avatar");
			m.wallet = cents(o.getString("wallet"));
			m.profits = cents(o.getString("profits"));
			m.lvId = o.getString("lv_id");
			m.payPwd = o.optString("pay_pwd", null);
			members.put(m.id, m);
		}
		a = seed.getJSONArray("movies");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Movie m = new Movie();
			m.id = o.getString("movie_id");
			m.authorId = o.getString("author_id");
			m.name = o.getString("movie_name");
			m.thumb = "img/movie" + m.id + ".png";
			m.playAddr = "video/" + m.id + ".mp4";
			m.price = cents(o.getString("price"));
			m.director = o.getString("director");
			m.starring = o.getString("starring");
			m.plot = o.getString("plot");
			m.typeId = o.getString("type_id");
			m.typeName = categoryName(m.typeId);
			m.region = o.getString("region");
			m.label = o.getString("label");
			m.score = o.getString("score");
			m.playNum = o.getInt("play_num");
			m.length = o.getInt("length");
			m.hits = m.playNum;
			m.praise = o.getInt("praise");
			m.shareTime = start - o.getLong("ago");
			movies.put(m.id, m);
		}
		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			addComment(o.getString("movie_id"), o.getString("member_id"), o.getString("text"), start - o.getLong("ago"));
		}
		Collections.sort(comments, new Comparator<Comment>() {
			public int compare(Comment x, Comment y) {
				return Long.compare(x.time, y.time);
			}
		});
		a = seed.getJSONArray("earnings");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			addEarning(movies.get(o.getString("movie_id")), o.getString("viewer_id"), start - o.getLong("ago"));
		}
		Collections.sort(earnings, new Comparator<Earning>() {
			public int compare(Earning x, Earning y) {
				return Long.compare(x.time, y.time);
			}
		});
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	long now() {
		return System.currentTimeMillis() / 1000;
	}

	/* 站内地址 -> 完整地址 */
	String url(String s) {
		if (s == null || s.length() == 0 || s.startsWith("http")) {
			return s == null ? "" : s;
		}
		return server.getUrl() + s;
	}

	String categoryName(String id) throws Exception {
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getString("cat_id").equals(id)) {
				return categories.getJSONObject(i).getString("cat_name");
			}
		}
		return "";
	}

	Member member(String id) {
		return id == null ? null : members.get(id);
	}

	Member bound(String sessionId) {
		return sessionId == null ? null : member(sessions.get(sessionId));
	}

	/* 请求中的会员：member_id 优先，否则取 session_id 绑定的会员 */
	Member who(Map<String, String> p) {
		Member m = member(p.get("member_id"));
		return m != null ? m : bound(p.get("session_id"));
	}

	Member byPhone(String phone) {
		for (Member m : members.values()) {
			if (m.phone.equals(phone)) {
				return m;
			}
		}
		return null;
	}

	void addComment(String movieId, String memberId, String text, long time) {
		Comment c = new Comment();
		c.movieId = movieId;
		c.memberId = memberId;
		c.text = text;
		c.time = time;
		comments.add(c);
	}

	Earning addEarning(Movie m, String viewerId, long time) {
		Earning e = new Earning();
		e.movieId = m.id;
		e.movieName = m.name;
		e.authorId = m.authorId;
		e.viewerId = viewerId;
		e.price = m.price;
		e.fee = feeRate.multiply(BigDecimal.valueOf(m.price)).longValue();
		e.time = time;
		earnings.add(e);
		return e;
	}

	/* 发验证码到短信发件箱 */
	void sendCaptcha(String purpose, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(purpose + "|" + phone, code);
		verified.remove(purpose + "|" + phone);
		server.sms(phone, code);
	}

	boolean captchaOk(String purpose, String phone, String code) {
		String c = captchas.get(purpose + "|" + phone);
		return c != null && c.equals(code);
	}

	/* 影片的评论，新的在前 */
	List<Comment> commentsOf(String movieId) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).movieId.equals(movieId)) {
				list.add(comments.get(i));
			}
		}
		return list;
	}

	/* 全部影片，新分享的在前；authorId 为 null 时不筛选 */
	List<Movie> moviesBy(String authorId) {
		List<Movie> list = new ArrayList<Movie>();
		for (Movie m : movies.values()) {
			if (authorId == null || m.authorId.equals(authorId)) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Movie>() {
			public int compare(Movie x, Movie y) {
				if (x.shareTime != y.shareTime) {
					return Long.compare(y.shareTime, x.shareTime);
				}
				return Integer.parseInt(y.id) - Integer.parseInt(x.id);
			}
		});
		return list;
	}

	/* 某会员名下（作者）的收益，新的在前；movieId 为 null 时不筛选 */
	List<Earning> earningsOf(String authorId, String movieId) {
		List<Earning> list = new ArrayList<Earning>();
		for (int i = earnings.size() - 1; i >= 0; i--) {
			Earning e = earnings.get(i);
			if (e.authorId.equals(authorId) && (movieId == null || e.movieId.equals(movieId))) {
				list.add(e);
			}
		}
		return list;
	}

	int salesOf(String movieId) {
		int n = 0;
		for (Earning e : earnings) {
			if (e.movieId.equals(movieId)) {
				n++;
			}
		}
		return n;
	}

	/* 会员 -> 影片列表（收藏或观看记录），新的在前，跳过已删的影片 */
	List<Movie> listed(Map<String, LinkedHashMap<String, Long>> all, String memberId) {
		List<Movie> list = new ArrayList<Movie>();
		LinkedHashMap<String, Long> mine = all.get(memberId);
		if (mine != null) {
			for (String id : mine.keySet()) {
				if (movies.containsKey(id)) {
					list.add(0, movies.get(id));
				}
			}
		}
		return list;
	}

	static LinkedHashMap<String, Long> of(Map<String, LinkedHashMap<String, Long>> all, String memberId) {
		LinkedHashMap<String, Long> mine = all.get(memberId);
		if (mine == null) {
			mine = new LinkedHashMap<String, Long>();
			all.put(memberId, mine);
		}
		return mine;
	}

	/* 第 page 页（从 0 起，每页 10 条） */
	static <T> List<T> page(List<T> list, String page) {
		int p = 0;
		try {
			p = Integer.parseInt(page.trim());
		} catch (Exception e) {
			p = 0;
		}
		int from = Math.max(0, p) * 10;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + 10));
	}

	/* 电影列表项（movie?、space? 共用的基本字段） */
	JSONObject listItem(Movie m) throws Exception {
		Member a = member(m.authorId);
		return obj("score", m.score, "play_num", "" + m.playNum, "movie_name", m.name, "movie_id", m.id,
				"share_time", "" + m.shareTime, "thumb", url(m.thumb), "avatar", a == null ? "" : url(a.avatar),
				"cmt_num", "" + commentsOf(m.id).size(), "label", m.label, "nick_name", a == null ? "" : a.nick,
				"author_id", m.authorId);
	}

	static JSONObject obj(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return o;
	}

	static JSONObject ok(String... kv) throws Exception {
		JSONObject o = obj(kv);
		o.put("result", "200");
		return o;
	}

	static JSONObject err(String code, String des) throws Exception {
		return obj("result", code, "des", des);
	}

	static String money(long c) {
		return (c < 0 ? "-" : "") + Math.abs(c) / 100 + "." + String.format("%02d", Math.abs(c) % 100);
	}

	/* 金额文字 -> 分；不合法或为负时返回 -1 */
	static long cents(String s) {
		try {
			BigDecimal d = new BigDecimal(s.trim());
			if (d.signum() < 0 || d.scale() > 2) {
				return -1;
			}
			return d.movePointRight(2).longValueExact();
		} catch (Exception e) {
			return -1;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0 || s.equals("null");
	}
}
