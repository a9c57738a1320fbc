/*
 * 本项目后端的替身（stand-in）：钱包、收益、银行卡、支付密码、提现、会员商品与支付通知。
 */
package com.obderex.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Wallet {

	private final Store s;

	Wallet(Store store) {
		this.s = store;
	}

	JSONObject handle(String name, Map<String, String> p) throws Exception {
		if (name.equals("goods")) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < s.goods.length(); i++) {
				JSONObject g = s.goods.getJSONObject(i);
				list.put(Store.obj("g_name", g.getString("g_name"), "des", g.getString("des"), "price",
						g.getString("price"), "g_id", g.getString("g_id"), "thumb", s.url(g.getString("thumb"))));
			}
			JSONObject r = Store.ok();
			r.put("goods_info", list);
			return r;
		}
		if (!name.equals("wallet") && !name.equals("earning") && !name.equals("earning_detail") && !name.equals("card")
				&& !name.equals("paypwd") && !name.equals("to_bank") && !name.equals("pay_notify")) {
			return null;
		}
		Store.Member m = s.who(p);
		if (m == null) {
			return Store.err("401", "请先登录");
		}
		String ref = p.get("ref");
		if (name.equals("wallet")) {
			return Store.ok("wallet", Store.money(m.wallet), "profits", Store.money(m.profits));
		} else if (name.equals("earning")) {
			JSONArray list = new JSONArray();
			for (Store.Earning e : s.earningsOf(m.id, null)) {
				list.put(Store.obj("income", Store.money(e.price - e.fee), "in_time", "" + e.time, "member_id",
						e.viewerId));
			}
			JSONObject r = Store.ok();
			r.put("earning", list);
			return r;
		} else if (name.equals("earning_detail")) {
			JSONArray list = new JSONArray();
			for (Store.Earning e : Store.page(s.earningsOf(m.id, p.get("movie_id")), p.get("page"))) {
				Store.Member v = s.member(e.viewerId);
				list.put(Store.obj("play_time", "" + e.time, "movie_name", e.movieName, "nick_name",
						v == null ? "" : v.nick, "price", Store.money(e.price), "service_fee", Store.money(e.fee)));
			}
			JSONObject r = Store.ok();
			r.put("earning", list);
			return r;
		} else if (name.equals("card")) {
			return card(m, p, ref);
		} else if (name.equals("paypwd")) {
			if ("cap".equals(ref)) {
				s.sendCaptcha("paypwd", m.phone);
				return Store.ok("des", "验证码已发送");
			} else if ("set".equals(ref)) {
				if (!s.captchaOk("paypwd", m.phone, p.get("captcha"))) {
					return Store.err("403", "验证码错误");
				}
				if (Store.empty(p.get("pay_pwd"))) {
					return Store.err("400", "支付密码不能为空");
				}
				m.payPwd = p.get("pay_pwd");
				s.captchas.remove("paypwd|" + m.phone);
				return Store.ok("des", "支付密码设置成功");
			} else if ("ck".equals(ref)) {
				if (m.payPwd == null) {
					return Store.err("403", "请先设置支付密码");
				}
				if (!m.payPwd.equals(p.get("pay_pwd"))) {
					return Store.err("403", "支付密码错误");
				}
				return Store.ok();
			}
			return Store.err("400", "参数错误");
		} else if (name.equals("to_bank")) {
			long money = Store.cents(p.get("money") == null ? "" : p.get("money"));
			if (money <= 0) {
				return Store.err("400", "提现金额错误");
			}
			if (money > m.profits) {
				return Store.err("402", "可提现收益不足");
			}
			m.profits -= money;
			return Store.ok("profits", Store.money(m.profits), "des", "提现成功");
		}
		return payNotify(m, p);
	}

	private JSONObject card(Store.Member m, Map<String, String> p, String ref) throws Exception {
		String no = p.get("card_no") == null ? "" : p.get("card_no").replace(" ", "");
		if ("view".equals(ref)) {
			if (m.cards.isEmpty()) {
				return Store.err("404", "您还没有绑定银行卡");
			}
			JSONArray list = new JSONArray();
			for (Store.Card c : m.cards) {
				list.put(Store.obj("card_type", c.type, "card_no", c.no, "bank", c.bank, "card_id", c.id));
			}
			JSONObject r = Store.ok();
			r.put("card_list", list);
			return r;
		} else if ("query".equals(ref)) {
			JSONObject bin = bin(no);
			if (bin == null) {
				return Store.err("404", "无法识别该银行卡");
			}
			JSONObject r = Store.ok();
			r.put("card", new JSONArray().put(Store.obj("bankname", bin.getString("bankname"), "cardtype",
					bin.getString("cardtype"))));
			return r;
		} else if ("bind".equals(ref)) {
			JSONObject bin = bin(no);
			if (bin == null) {
				return Store.err("404", "无法识别该银行卡");
			}
			if (Store.empty(p.get("account"))) {
				return Store.err("400", "请填写持卡人姓名");
			}
			for (Store.Card c : m.cards) {
				if (c.no.equals(no)) {
					return Store.err("409", "该银行卡已绑定");
				}
			}
			Store.Card c = new Store.Card();
			c.id = s.newId();
			c.no = no;
			c.bank = bin.getString("bankname");
			c.type = bin.getString("cardtype");
			m.cards.add(c);
			return Store.ok("card_id", c.id);
		} else if ("unbind".equals(ref)) {
			for (Store.Card c : m.cards) {
				if (c.id.equals(p.get("card_id"))) {
					m.cards.remove(c);
					return Store.ok("des", "解绑成功");
				}
			}
			return Store.err("404", "银行卡不存在");
		}
		return Store.err("400", "参数错误");
	}

	/* 卡号（16 位以上数字）按前缀查银行 */
	private JSONObject bin(String no) throws Exception {
		if (!no.matches("\\d{16,19}")) {
			return null;
		}
		for (int i = 0; i < s.banks.length(); i++) {
			if (no.startsWith(s.banks.getJSONObject(i).getString("bin"))) {
				return s.banks.getJSONObject(i);
			}
		}
		return null;
	}

	/* 支付结果通知：recharge 充值到钱包，member 按商品设会员等级 */
	private JSONObject payNotify(Store.Member m, Map<String, String> p) throws Exception {
		String type = p.get("type");
		if ("recharge".equals(type)) {
			long money = Store.cents(p.get("money") == null ? "" : p.get("money"));
			if (money <= 0) {
				return Store.err("400", "充值金额错误");
			}
			m.wallet += money;
		} else if ("member".equals(type)) {
			JSONObject g = null;
			for (int i = 0; i < s.goods.length(); i++) {
				if (s.goods.getJSONObject(i).getString("g_id").equals(p.get("g_id"))) {
					g = s.goods.getJSONObject(i);
				}
			}
			if (g == null) {
				return Store.err("404", "商品不存在");
			}
			m.lvId = g.getString("lv_id");
		} else {
			return Store.err("400", "参数错误");
		}
		return Store.ok("wallet", Store.money(m.wallet), "lv_id", m.lvId);
	}
}
