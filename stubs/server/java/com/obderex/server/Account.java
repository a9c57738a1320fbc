/*
 * 本项目后端的替身（stand-in）：注册、登录、找回与修改密码、退出、会员资料、上传。
 */
package com.obderex.server;

import java.util.Map;

import org.json.JSONObject;

class Account {

	private final Store s;

	Account(Store store) {
		this.s = store;
	}

	JSONObject handle(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String phone = p.get("phone");
		String ref = p.get("ref");
		if (name.equals("register")) {
			if ("reg".equals(ref)) {
				if (phone == null || !phone.matches("1\\d{10}")) {
					return Store.err("400", "手机号格式不正确");
				}
				if (s.byPhone(phone) != null) {
					return Store.err("409", "该手机号已注册");
				}
				s.sendCaptcha("reg", phone);
				return Store.ok("des", "验证码已发送");
			} else if ("check".equals(ref)) {
				if (!s.captchaOk("reg", phone, p.get("captcha"))) {
					return Store.err("403", "验证码错误");
				}
				s.verified.add("reg|" + phone);
				return Store.ok();
			} else if ("submit".equals(ref)) {
				return submit(p, phone);
			}
			return Store.err("400", "参数错误");
		} else if (name.equals("login")) {
			Store.Member m = s.byPhone(phone == null ? "" : phone);
			if (m == null) {
				return Store.err("404", "该手机号未注册");
			}
			if (!m.password.equals(p.get("password"))) {
				return Store.err("401", "手机号或密码错误");
			}
			if (p.get("session_id") != null) {
				s.sessions.put(p.get("session_id"), m.id);
			}
			return Store.ok("member_id", m.id, "phone", m.phone);
		} else if (name.equals("forgotpwd")) {
			return forgot(p, phone, ref);
		} else if (name.equals("changepwd")) {
			Store.Member m = s.member(p.get("member_id"));
			if (m == null) {
				return Store.err("401", "请先登录");
			}
			if (!m.password.equals(p.get("old_pwd"))) {
				return Store.err("403", "原密码错误");
			}
			if (Store.empty(p.get("new_pwd"))) {
				return Store.err("400", "新密码不能为空");
			}
			m.password = p.get("new_pwd");
			return Store.ok("des", "密码修改成功");
		} else if (name.equals("logout")) {
			s.sessions.remove(p.get("session_id"));
			return Store.ok("des", "已退出");
		} else if (name.equals("members")) {
			Store.Member m = s.member(p.get("member_id"));
			if (m == null) {
				return Store.err("404", "用户不存在");
			}
			if ("revise".equals(ref)) {
				if (Store.empty(p.get("nick_name"))) {
					return Store.err("400", "昵称不能为空");
				}
				m.nick = p.get("nick_name").trim();
				return Store.ok();
			}
			return Store.ok("phone", m.phone, "nick_name", m.nick, "wallet", Store.money(m.wallet), "member_id", m.id,
					"profits", Store.money(m.profits), "avatar", s.url(m.avatar), "card_num", "" + m.cards.size(),
					"lv_id", m.lvId);
		} else if (name.equals("upload")) {
			return upload(p, files);
		}
		return null;
	}

	private JSONObject submit(Map<String, String> p, String phone) throws Exception {
		if (!s.verified.contains("reg|" + phone)) {
			return Store.err("403", "请先验证手机号");
		}
		if (s.byPhone(phone) != null) {
			return Store.err("409", "该手机号已注册");
		}
		String pwd = p.get("password");
		if (pwd == null || pwd.length() < 8) {
			return Store.err("400", "密码不能少于8位");
		}
		if (Store.empty(p.get("nick_name"))) {
			return Store.err("400", "昵称不能为空");
		}
		Store.Member m = new Store.Member();
		m.id = s.newId();
		m.phone = phone;
		m.password = pwd;
		m.nick = p.get("nick_name").trim();
		m.avatar = "";
		m.lvId = "0";
		s.members.put(m.id, m);
		s.verified.remove("reg|" + phone);
		s.captchas.remove("reg|" + phone);
		return Store.ok();
	}

	private JSONObject forgot(Map<String, String> p, String phone, String ref) throws Exception {
		Store.Member m = s.byPhone(phone == null ? "" : phone);
		if (m == null) {
			return Store.err("404", "该手机号未注册");
		}
		if ("forgot".equals(ref)) {
			s.sendCaptcha("forgot", phone);
			return Store.ok("des", "验证码已发送");
		}
		if (!s.captchaOk("forgot", phone, p.get("captcha"))) {
			return Store.err("403", "验证码错误");
		}
		if ("check".equals(ref)) {
			return Store.ok();
		} else if ("submit".equals(ref)) {
			if (Store.empty(p.get("new_pwd"))) {
				return Store.err("400", "新密码不能为空");
			}
			m.password = p.get("new_pwd");
			s.captchas.remove("forgot|" + phone);
			return Store.ok("des", "密码已重置");
		}
		return Store.err("400", "参数错误");
	}

	/* up_type=face 存头像并返回地址；up_type=error 存崩溃日志 */
	private JSONObject upload(Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String type = p.get("up_type");
		if ("face".equals(type)) {
			Store.Member m = s.member(p.get("member_id"));
			if (m == null) {
				return Store.err("401", "请先登录");
			}
			byte[] data = files.get("face");
			if (data == null || data.length == 0) {
				return Store.err("400", "请选择图片");
			}
			String file = "face_" + m.id + "_" + s.newId() + ".jpg";
			s.files.put(file, data);
			m.avatar = "img/" + file;
			return Store.ok("avatar", s.url(m.avatar));
		} else if ("error".equals(type)) {
			byte[] data = files.get("error");
			if (data == null) {
				return Store.err("400", "没有日志文件");
			}
			s.crashLogs.add(new String(data, "UTF-8"));
			return Store.ok("des", "已上传");
		}
		return Store.err("400", "上传类型错误");
	}
}
