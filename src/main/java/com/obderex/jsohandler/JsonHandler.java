/*
 * Turns server JSON responses into list-of-map rows for the app's screens, or writes chosen fields
 * into app preferences through AppSettings. Each list parser walks one named array, copies a fixed
 * set of keys from each item into a new HashMap, sometimes under a new key, and appends it. On a
 * JSONException it prints the trace and returns the rows built so far, so a bad item i yields
 * items 0 to i-1. The preference writers store values in call order, so a failure keeps earlier
 * writes and skips later ones. Helpers derive pinyin initials and format timestamps.
 */
package com.obderex.jsohandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.obderex.util.AppSettings;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static except getTime, which needs an instance; the class has no fields, so
 * calls share no state beyond the preferences written through AppSettings.
 */
public class JsonHandler {
	/* 处理JSON-电影列表 */
	public static ArrayList<HashMap<String, Object>> ListHandler(JSONObject json) {
		// Each row is a fresh map keyed by the JSON field names; the values are strings even
		// though the declared value type is Object.
		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		try {
			// getJSONArray throws when "movie_list" is absent or not an array, so that case
			// returns an empty list instead of failing.
			JSONArray jsonArray = json.getJSONArray("movie_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				map.put("score", jsonObject.getString("score"));
				map.put("play_num", jsonObject.getString("play_num"));
				map.put("movie_name", jsonObject.getString("movie_name"));
				map.put("movie_id", jsonObject.getString("movie_id"));
				map.put("share_time", jsonObject.getString("share_time"));
				map.put("thumb", jsonObject.getString("thumb"));
				map.put("avatar", jsonObject.getString("avatar"));
				map.put("cmt_num", jsonObject.getString("cmt_num"));
				map.put("label", jsonObject.getString("label"));
				map.put("nick_name", jsonObject.getString("nick_name"));
				map.put("author_id", jsonObject.getString("author_id"));
				// A row is added only after all eleven keys were read, so an item missing any key
				// is left out and ends the loop; rows built before it are still returned.
				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 处理JSON-个人主页 */
	public static ArrayList<HashMap<String, Object>> ListHandler_personal(
			JSONObject json) {
		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		try {
			// Reads the same "movie_list" key as ListHandler but a different field set: hits and
			// praise instead of the author and share details, plus each movie's comments.
			JSONArray jsonArray = json.getJSONArray("movie_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				map.put("score", jsonObject.getString("score"));
				map.put("play_num", jsonObject.getString("play_num"));
				map.put("movie_name", jsonObject.getString("movie_name"));
				map.put("movie_id", jsonObject.getString("movie_id"));
				map.put("thumb", jsonObject.getString("thumb"));
				map.put("hits", jsonObject.getString("hits"));
				map.put("praise", jsonObject.getString("praise"));
				map.put("cmt_num", jsonObject.getString("cmt_num"));

				// Every movie must carry a "cmt_list" array, which may be empty; a missing one
				// throws and stops the whole parse before this movie's row is added.
				JSONArray jsonArraycmt = jsonObject.getJSONArray("cmt_list");
				ArrayList<HashMap<String, String>> ListArray_cmt = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < jsonArraycmt.length(); j++) {
					HashMap<String, String> mapcmt = new HashMap<String, String>();
					JSONObject jsoncmt = jsonArraycmt.getJSONObject(j);

					mapcmt.put("cmt_nt", jsoncmt.getString("cmt_nt"));
					mapcmt.put("cmt_user_id", jsoncmt.getString("cmt_user_id"));
					mapcmt.put("cmt_nick_name",
							jsoncmt.getString("cmt_nick_name"));

					ListArray_cmt.add(mapcmt);
				}
				// cmt_info holds an ArrayList of string maps, one per comment, which is why the
				// outer rows are typed HashMap<String, Object>.
				map.put("cmt_info", ListArray_cmt);
				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 处理观影记录 */
	public static ArrayList<HashMap<String, Object>> RecordHandler(
			JSONObject json) {
		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		try {
			// Viewing records come from "play_log", with five fields kept per entry.
			JSONArray jsonArray = json.getJSONArray("play_log");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				map.put("score", jsonObject.getString("score"));
				map.put("movie_name", jsonObject.getString("movie_name"));
				map.put("thumb", jsonObject.getString("thumb"));
				map.put("movie_id", jsonObject.getString("movie_id"));
				map.put("member_id", jsonObject.getString("member_id"));

				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 处理我的收藏 */
	public static ArrayList<HashMap<String, Object>> FavoriteHandler(
			JSONObject json) {
		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		try {
			// Favourites come from "fav_list"; the rows have the same five keys as RecordHandler's
			// rows.
			JSONArray jsonArray = json.getJSONArray("fav_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				map.put("score", jsonObject.getString("score"));
				map.put("movie_name", jsonObject.getString("movie_name"));
				map.put("thumb", jsonObject.getString("thumb"));
				map.put("movie_id", jsonObject.getString("movie_id"));
				// The member_id key is filled from the item's author_id field.
				map.put("member_id", jsonObject.getString("author_id"));

				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 处理JSON-电影详情的推荐 */
	public static ArrayList<HashMap<String, String>> TuijianHandler(
			JSONArray json_play_list) {
		// Takes the array itself instead of a wrapper object; each guess_-prefixed field is stored
		// under the plain key used by the other movie lists, for example guess_m_name becomes
		// movie_name.
		ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
		try {
			for (int i = 0; i < json_play_list.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = json_play_list.getJSONObject(i);
				map.put("score", jsonObject.getString("guess_score"));
				map.put("movie_name", jsonObject.getString("guess_m_name"));
				map.put("movie_id", jsonObject.getString("guess_m_id"));
				map.put("thumb", jsonObject.getString("guess_thumb"));
				map.put("movie_type", jsonObject.getString("guess_m_type"));
				map.put("starring", jsonObject.getString("guess_starring"));
				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 处理JSON-电影详情的评论 */
	public static ArrayList<HashMap<String, String>> PinglunHandler(
			JSONArray json_play_list) {
		// Same shape as TuijianHandler for comment items: cmt_nt is stored as content and
		// cmt_nick_name as nick_name, while cmt_avatar and cmt_time keep their names.
		ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
		try {
			for (int i = 0; i < json_play_list.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = json_play_list.getJSONObject(i);
				map.put("content", jsonObject.getString("cmt_nt"));
				map.put("nick_name", jsonObject.getString("cmt_nick_name"));
				map.put("cmt_avatar", jsonObject.getString("cmt_avatar"));
				map.put("cmt_time", jsonObject.getString("cmt_time"));
				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 处理JSON-个人信息 */
	public static boolean UserInfoParse(JSONObject json, Context context) {
		// flag becomes true only after both preferences have been written.
		boolean flag = false;
		try {
			// The id is written before phone is read, so a response with member_id but no phone
			// still stores the id while the method returns false.
			AppSettings.setPrefString(context, "id", json.getString("member_id"));
			AppSettings.setPrefString(context, "phone", json.getString("phone"));			
			flag = true;
		} catch (JSONException e) {
			Log.d("TAG","\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\u0635\ufffd\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd----");
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/* 处理JSON-上传文件 */
	public static String updaldString(JSONObject json) {
		// Stays the empty string unless "message" equals "pass" exactly; a missing message key, or
		// a pass message without a result key, also returns the empty string.
		String reString = "";
		try {
			if ("pass".equals(json.getString("message"))) {
				reString = json.getString("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reString;
	}


	/* 处理JSON-好友列表 */
	public static ArrayList<HashMap<String, String>> HaoYouHandler(
			JSONObject json) {
		ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
		try {
			// The friends array sits one level down, at body.list; a missing body or list gives an
			// empty list.
			JSONArray jsonArray = json.getJSONObject("body").getJSONArray(
					"list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				map.put("nickname", jsonObject.getString("nickname"));
				// The index letter is the first character of the pinyin initials, upper-cased. For
				// example "张三" gives "zs" and then "Z", and "tom" gives "T". An empty nickname, or
				// one whose characters all yield no pinyin, gives an empty index letter.
				String spell = cn2FirstSpell(jsonObject.getString("nickname"));
				map.put("id", spell.length() > 0 ? spell.substring(0, 1).toUpperCase() : "");
				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 取汉字的拼音首字母 */
	public static String cn2FirstSpell(String chinese) {
		// Builds one output character per input character: characters above code 128 become the
		// first letter of their first pinyin reading, the others are copied as they are, and a
		// character with no reading adds nothing.
		StringBuffer pybf = new StringBuffer();
		// A null argument throws NullPointerException here; an empty string gives an empty result.
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			Log.d("NEVER", String.valueOf(arr[i]));
			// This is a plain char comparison, so code 128 itself is copied unchanged; for example
			// "Tom李" copies "Tom", then 李 reads "li" and adds "l", giving "Toml" and finally
			// "toml".
			if (arr[i] > 128) {
				try {
					// pinyin4j returns null for characters it has no reading for, so those add
					// nothing; a character with several readings contributes only the first letter
					// of temp[0].
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							arr[i], defaultFormat);
					if (temp != null) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		// Lowercasing also affects copied ASCII letters, and trim drops leading and trailing
		// spaces that were copied through unchanged.
		return pybf.toString().toLowerCase().trim();
	}

	/* 获取视频的缩略图 */
	private static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		// The retriever is released in the finally block on every path, including when
		// setDataSource or getFrameAtTime throws.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			// From API 14 the overload taking a header map is used, here with an empty map; older
			// versions use the single-argument form.
			if (Build.VERSION.SDK_INT >= 14) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			// Any exception in the try leaves bitmap null, so an unreadable source gives null to
			// the caller.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (kind == Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}


	/* 处理JSON-系统参数 */
	public static void SystemParse(JSONObject json, Context context) {
		// Only element 0 of each array is read; an empty or missing service_list throws before
		// anything is written and also skips the payment values, while a failure in the payment
		// part keeps the four service values already saved.
		try {
			//客服信息
			JSONArray jsonArray_service = json.getJSONArray("service_list");
			AppSettings.setPrefString(context, "service_emall", jsonArray_service.getJSONObject(0).getString("service_emall"));
			AppSettings.setPrefString(context, "service_phone", jsonArray_service.getJSONObject(0).getString("service_phone"));
			AppSettings.setPrefString(context, "service_wechat", jsonArray_service.getJSONObject(0).getString("service_wechat"));
			AppSettings.setPrefString(context, "disclaimer_notices", jsonArray_service.getJSONObject(0).getString("disclaimer_notices"));
			//支付支付宝
			JSONArray jsonArray_pay = json.getJSONArray("payment_info");
			// Payment values are saved under alipay_-prefixed keys; custom_name is stored as
			// alipay_name and logo as alipay_logo.
			AppSettings.setPrefString(context, "alipay_id", jsonArray_pay.getJSONObject(0).getString("pay_id"));
			AppSettings.setPrefString(context, "alipay_type", jsonArray_pay.getJSONObject(0).getString("pay_type"));
			AppSettings.setPrefString(context, "alipay_name", jsonArray_pay.getJSONObject(0).getString("custom_name"));
			AppSettings.setPrefString(context, "alipay_logo", jsonArray_pay.getJSONObject(0).getString("logo"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/* 处理JSON-图片列表，目前不解析任何内容 */
	public static ArrayList<String> ModelPhotoParse(JSONArray json) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < json.length(); i++) {
			
		}
		Log.d("TAG","\ufffd\ufffd\u01ac\ufffd\ufffd\ufffd\ufffd---");

		return list;
	}

	/* 转换格式 */
	public String getTime(long time) {
		// time is taken as seconds and multiplied as a long, so there is no int overflow; for
		// example 3600 becomes 3600000 milliseconds, one hour after the epoch.
		Date date = new Date(time * 1000);
		// The pattern has month, day and 24-hour time but no year, and formats in the device's
		// default time zone; in UTC, 3600 prints as "01-01 01:00".
		SimpleDateFormat simFormat = new SimpleDateFormat("MM-dd HH:mm");
		String dateString = simFormat.format(date);
		return dateString;
	}

	/* 处理JSON-搜索结果 */
	public static ArrayList<HashMap<String, Object>> SearchHandler(
			JSONObject json) {
		ArrayList<HashMap<String, Object>> titleList = new ArrayList<HashMap<String, Object>>();
		try {
			// Search results come from "q_list", with eight string fields kept per result.
			JSONArray jsonArray = json.getJSONArray("q_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("movie_name", jsonObject.getString("movie_name"));
				map.put("score", jsonObject.getString("score"));
				map.put("movie_type", jsonObject.getString("movie_type"));
				map.put("director", jsonObject.getString("director"));
				map.put("regions", jsonObject.getString("regions"));
				map.put("movie_id", jsonObject.getString("movie_id"));
				map.put("play_num", jsonObject.getString("play_num"));
				map.put("thumb", jsonObject.getString("thumb"));
				titleList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titleList;
	}

	/* 处理JSON-收益详情 */
	public static ArrayList<HashMap<String, String>> SYDetailHandler(
			JSONObject json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// Reads the same "earning" array as IncomeDetailHandler but keeps a different field
			// set; an item needs income, in_time and member_id, or the parse stops there.
			JSONArray jsonArray = json.getJSONArray("earning");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("income", jsonObject.getString("income"));
				map.put("in_time", jsonObject.getString("in_time"));
				map.put("member_id", jsonObject.getString("member_id"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/* 处理JSON-会员商品 */
	public static ArrayList<HashMap<String, String>> HuiYuanHandler(
			JSONObject json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// Membership goods come from "goods_info", with five fields each.
			JSONArray jsonArray = json.getJSONArray("goods_info");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("g_name", jsonObject.getString("g_name"));
				map.put("des", jsonObject.getString("des"));
				map.put("price", jsonObject.getString("price"));
				map.put("g_id", jsonObject.getString("g_id"));
				map.put("thumb", jsonObject.getString("thumb"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/* 处理JSON-个人详细信息 */
	public static void DetailInforHandler(Context context, JSONObject json) {
		// Eight preferences are written in order, so a response without "wallet", for example,
		// still updates phone and nick_name but leaves id and the later keys unchanged; avatar is
		// saved as face_url and card_num as cardnum, and phone and id share their keys with
		// UserInfoParse.
		try {
			AppSettings.setPrefString(context, "phone", json.getString("phone"));
			AppSettings.setPrefString(context, "nick_name",json.getString("nick_name"));
			AppSettings.setPrefString(context, "wallet", json.getString("wallet"));
			AppSettings.setPrefString(context, "id", json.getString("member_id"));
			AppSettings.setPrefString(context, "profits", json.getString("profits"));
			AppSettings.setPrefString(context, "face_url", json.getString("avatar"));
			AppSettings.setPrefString(context, "cardnum", json.getString("card_num"));
			AppSettings.setPrefString(context, "lv_id", json.getString("lv_id"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 处理JSON-卡片处理 */
	public static ArrayList<HashMap<String, String>> CardHandler(JSONObject json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// Cards come from "card_list"; a row needs all four fields.
			JSONArray jsonArray = json.getJSONArray("card_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("card_type", jsonObject.getString("card_type"));
				map.put("card_no", jsonObject.getString("card_no"));
				map.put("bank", jsonObject.getString("bank"));
				map.put("card_id", jsonObject.getString("card_id"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/* 处理JSON-我的电影 */
	public static ArrayList<HashMap<String, Object>> MyMovieHandler(
			JSONObject json) {
		ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		try {
			// Films come from "film_list", with ten fields each, including the type id and name.
			JSONArray jsonArray = json.getJSONArray("film_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				map.put("director", jsonObject.getString("director"));
				map.put("starring", jsonObject.getString("starring"));
				map.put("plot", jsonObject.getString("plot"));
				map.put("movie_name", jsonObject.getString("movie_name"));
				map.put("thumb", jsonObject.getString("thumb"));
				map.put("price", jsonObject.getString("price"));
				map.put("movie_id", jsonObject.getString("movie_id"));
				map.put("movie_sales", jsonObject.getString("movie_sales"));
				map.put("type_name", jsonObject.getString("type_name"));
				map.put("type_id", jsonObject.getString("type_id"));
				mData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/* 处理JSON-系统消息 */
	public static ArrayList<HashMap<String, String>> SystemMsgHandler(
			JSONObject json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// Messages come from "msg_info"; msg_cnt is stored as content, and the other four
			// fields keep their names.
			JSONArray jsonArray = json.getJSONArray("msg_info");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("content", jsonObject.getString("msg_cnt"));
				map.put("msg_id", jsonObject.getString("msg_id"));
				map.put("target", jsonObject.getString("target"));
				map.put("thumb", jsonObject.getString("thumb"));
				map.put("title", jsonObject.getString("title"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/* 处理JSON-电影类型列表，首项为"请选择" */
	public static ArrayList<HashMap<String, String>> TypeHandler(
			JSONObject json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jsonArray = json.getJSONArray("catgory_list");
			
			// The placeholder is added only after "catgory_list" was found, so a missing list
			// gives an empty result rather than a lone placeholder; otherwise index 0 is always
			// this row with an empty cat_id, and server categories start at index 1.
			HashMap<String, String> hashMap_top = new HashMap<String, String>();
			hashMap_top.put("cat_id", "");
			hashMap_top.put("cat_name", "请选择");
			list.add(hashMap_top);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				map.put("cat_id", jsonObject.getString("cat_id"));
				map.put("cat_name", jsonObject.getString("cat_name"));
				
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	
	/* 处理JSON-活动列表 */
	public static ArrayList<HashMap<String, String>> ActivityHandler(Context context,
			JSONArray json_play_list) {
		ArrayList<HashMap<String, String>> activityList = new ArrayList<HashMap<String, String>>();
		try {
			for (int i = 0; i < json_play_list.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = json_play_list.getJSONObject(i);
				// Each activity row keeps title, target and thumb; an item missing one of them
				// ends the loop.
				map.put("title", jsonObject.getString("title"));
				map.put("target", jsonObject.getString("target"));
				map.put("thumb", jsonObject.getString("thumb"));
				
				activityList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activityList;
	}
	
	/* 处理JSON-热词列表 */
	public static  ArrayList<String> HotHandler(Context context,
			JSONArray json_play_list) {
		ArrayList<String> typeList = new ArrayList<String>();
		
		try {
			for (int i = 0; i < json_play_list.length(); i++) {
				// Elements are read as strings in array order; a failing element keeps the words
				// read before it.
				typeList.add(json_play_list.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return typeList;
	}
	
	/* 处理JSON-热词和活动  */
	public static void ActWordHandler(Context context,
			JSONObject json) {
		try {
			JSONArray jsonArray_type = json.getJSONArray("word_list");
			// Concatenating with "" stores the array's JSON text under "hot"; a missing word_list
			// stores nothing, while a missing act_list still leaves "hot" updated.
			AppSettings.setPrefString(context, "hot", jsonArray_type+"");
			
			JSONArray jsonArray_act = json.getJSONArray("act_list");
			AppSettings.setPrefString(context, "activity", jsonArray_act+"");	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/* 处理JSON-搜索界面的本地记录，只保留最后9条  */
	public static ArrayList<String> SearchLocalHandler(JSONObject json) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray jsonArray = json.getJSONArray("local");
			// If reading stops early, the entries read so far still go through the trimming below.
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (list.size()>9) {
			// Keeps the last nine in array order: with 12 entries, subList(3, 12) keeps indices 3
			// to 11, and copying into a new ArrayList detaches the result from the longer list.
			list = new ArrayList<String>(list.subList(list.size()-9, list.size()));
		}
		return list;
	}
	
	/* 处理JSON-电影详情界面：保存评论列表、推荐列表
	 * 以及电影信息(plot price play_num starring movie_name score type region) */
	public static void DetailNewHandler(Context context,JSONObject json) {
		
		try {
			// The comment and guess arrays are stored as JSON text, and their items carry the keys
			// that PinglunHandler and TuijianHandler read; both are saved before the movie fields,
			// so a missing movie field keeps these two saves.
			AppSettings.setPrefString(context, "pinglun_detail", json.getJSONArray("cmt_list")+"");
			AppSettings.setPrefString(context, "tuijian_detail", json.getJSONArray("guess_list")+"");
			
			// Copies eight fields as strings into a smaller object saved as one JSON string under
			// "movie_detail"; if any of them is missing, nothing is saved there.
			JSONObject m_object = new JSONObject();
			m_object.put("plot", json.getString("plot"));
			m_object.put("price", json.getString("price"));
			m_object.put("play_num", json.getString("play_num"));
			m_object.put("starring", json.getString("starring"));
			m_object.put("movie_name", json.getString("movie_name"));
			m_object.put("score", json.getString("score"));
			m_object.put("type", json.getString("type"));
			m_object.put("region", json.getString("region"));
			
			AppSettings.setPrefString(context, "movie_detail", m_object+"");	
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/* 处理JSON-收益明细  */
	public static ArrayList<HashMap<String, String>> IncomeDetailHandler(
			JSONObject json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jsonArray = json.getJSONArray("earning");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				map.put("play_time", jsonObject.getString("play_time"));
				map.put("movie_name", jsonObject.getString("movie_name"));
				map.put("nick_name", jsonObject.getString("nick_name"));
				// The price field is stored as order_money; the other four keep their JSON names.
				map.put("order_money", jsonObject.getString("price"));
				map.put("service_fee", jsonObject.getString("service_fee"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
