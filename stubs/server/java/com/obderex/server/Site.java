/*
 * 本项目后端的替身（stand-in）：启动配置、安装上报、版本、热词与活动、分类、系统消息、意见反馈。
 */
package com.obderex.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Site {

	private final Store s;

	Site(Store store) {
		this.s = store;
	}

	JSONObject handle(String name, Map<String, String> p) throws Exception {
		if (name.equals("cfg")) {
			return cfg();
		} else if (name.equals("installation")) {
			s.installations.add(Store.obj("device_id", p.get("device_id"), "version", p.get("version"),
					"channel_id", p.get("channel_id"), "time", "" + s.now()));
			return Store.ok("des", "已记录");
		} else if (name.equals("upgrade")) {
			JSONObject u = new JSONObject(s.upgrade.toString());
			u.put("update_addr", s.url(u.getString("update_addr")));
			JSONObject r = Store.ok();
			r.put("upgrade", new JSONArray().put(u));
			return r;
		} else if (name.equals("word_act")) {
			JSONArray acts = new JSONArray();
			for (int i = 0; i < s.banners.length(); i++) {
				JSONObject b = s.banners.getJSONObject(i);
				acts.put(Store.obj("title", b.getString("title"), "target", s.url(b.getString("target")),
						"thumb", s.url(b.getString("thumb"))));
			}
			JSONObject r = Store.ok();
			r.put("word_list", new JSONArray(s.words.toString()));
			r.put("act_list", acts);
			return r;
		} else if (name.equals("catgory")) {
			JSONObject r = Store.ok();
			r.put("catgory_list", new JSONArray(s.categories.toString()));
			return r;
		} else if (name.equals("msg")) {
			return msg();
		} else if (name.equals("feedback")) {
			if (Store.empty(p.get("content"))) {
				return Store.err("400", "内容不能为空");
			}
			s.feedback.add(Store.obj("member_id", p.get("member_id"), "session_id", p.get("session_id"),
					"content", p.get("content"), "time", "" + s.now()));
			return Store.ok("des", "感谢您的反馈");
		}
		return null;
	}

	private JSONObject cfg() throws Exception {
		JSONObject c = s.cfg;
		JSONObject r = Store.ok();
		r.put("service_list", new JSONArray().put(Store.obj("service_emall", c.getString("service_emall"),
				"service_phone", c.getString("service_phone"), "service_wechat", c.getString("service_wechat"),
				"disclaimer_notices", c.getString("disclaimer_notices"))));
		r.put("payment_info", new JSONArray().put(Store.obj("pay_id", c.getString("pay_id"), "pay_type",
				c.getString("pay_type"), "custom_name", c.getString("custom_name"), "logo", s.url(c.getString("logo")))));
		// 欢迎图片的地址放在空字符串键下
		r.put("", s.url(c.getString("welcome")));
		return r;
	}

	/* 系统消息，新的在前 */
	private JSONObject msg() throws Exception {
		JSONArray list = new JSONArray();
		for (int i = s.messages.length() - 1; i >= 0; i--) {
			JSONObject g = s.messages.getJSONObject(i);
			list.put(Store.obj("msg_cnt", g.getString("content"), "msg_id", g.getString("msg_id"), "target",
					s.url(g.getString("target")), "thumb", s.url(g.getString("thumb")), "title", g.getString("title")));
		}
		JSONObject r = Store.ok();
		r.put("msg_info", list);
		return r;
	}
}
