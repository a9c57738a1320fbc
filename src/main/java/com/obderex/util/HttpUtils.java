/*
 * Every public request runs on a new Thread. open() resolves the address through getUrl and sets
 * both timeouts, readAll collects the whole response, and send wraps what and obj in a Message for
 * BaseActivity.sendMsg. An IOException or JSONException is logged and reported as what=0, and a
 * failed download as what=3, so the receiving screen tells outcomes apart by the what values it
 * handles. doGet is package-visible and blocking, and ImageLoaderHelper calls it from its own pool
 * threads.
 */
package com.obderex.util;

import android.os.Message;

import com.obderex.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具：所有请求都在后台线程执行，结果通过BaseActivity.sendMsg发给当前最上层的Activity，
 * what=0 表示请求失败。
 */
public class HttpUtils {

	/** 服务器根地址，相对路径都拼在它后面 */
	public static final String BASE_URL = "http://api.example/";

	/**
	 * In milliseconds, and used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/** doPostAsyn的回调，在请求线程上执行，失败时result为""（另以what=0通知顶层界面） */
	public interface CallBack {
		void onRequestComplete(String result);
	}

	/**
	 * 取得请求的完整地址：相对路径拼在BASE_URL后面；设置了系统属性obderex.server时，
	 * 所有请求都改发到该服务器（保留主机之后的路径和参数）。
	 */
	public static String getUrl(String pathOrUrl) {
		// Only an input with no "://" counts as relative, so "user/login" becomes BASE_URL +
		// "user/login", and a full address is kept as given.
		String url = pathOrUrl.indexOf("://") < 0 ? BASE_URL + pathOrUrl : pathOrUrl;
		String server = System.getProperty("obderex.server");
		if (server != null && server.length() > 0) {
			int slash = url.indexOf("/", url.indexOf("://") + 3);
			String rest = slash < 0 ? "" : url.substring(slash + 1);
			// A "/" is added only if the server value lacks one, so the two parts join with
			// exactly one slash.
			url = (server.endsWith("/") ? server : server + "/") + rest;
		}
		return url;
	}

	/**
	 * POST请求，返回的JSON以Message{what, obj=JSONObject}发出
	 */
	public static void MydoPostAsyn(final String path, final String params, final int what) {
		new Thread() {
			public void run() {
				try {
					String body = doPost(path, params);
					// The reply must be a JSON object. Any other body throws JSONException and the
					// screen gets what=0 instead of what.
					send(what, new JSONObject(body));
				} catch (IOException e) {
					e.printStackTrace();
					send(0, null);
				} catch (JSONException e) {
					e.printStackTrace();
					send(0, null);
				}
			}
		}.start();
	}

	/**
	 * POST请求，返回内容交给回调（在请求线程上）
	 */
	public static void doPostAsyn(final String url, final String params, final CallBack callBack) throws Exception {
		new Thread() {
			public void run() {
				String body = "";
				try {
					body = doPost(url, params);
				} catch (IOException e) {
					e.printStackTrace();
					send(0, null);
				}
				// Runs after success and after failure. On failure the top screen has already been
				// sent what=0, and the callback then receives the empty body.
				callBack.onRequestComplete(body);
			}
		}.start();
	}

	/**
	 * 表单上传：fields为普通字段，file作为名为name的文件字段（为空或不存在时不上传文件）
	 */
	public static void PictureUpload(final String url, final Map<String, String> fields, final File file, final int what, final String name) {
		new Thread() {
			public void run() {
				// The boundary is made unique by the current time. Field values and the file bytes
				// must not contain it.
				String boundary = "----obderex" + System.currentTimeMillis();
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					if (fields != null) {
						for (Map.Entry<String, String> entry : fields.entrySet()) {
							// Each field becomes its own part: a boundary line, a disposition
							// naming the field, a blank line, the value and CRLF.
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
									+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
						}
					}
					// A null or missing file is skipped without error, so the form is then sent
					// with its fields only.
					if (file != null && file.exists()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						// The whole file is read into memory before it is written to the request.
						out.write(readAll(new FileInputStream(file)));
						out.write("\r\n".getBytes("UTF-8"));
					}
					// The closing "--boundary--" ends the multipart body. The stream is closed
					// before getInputStream so that the request is complete before the reply is
					// read.
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					String body = new String(readAll(conn.getInputStream()), "UTF-8");
					send(what, new JSONObject(body));
				} catch (IOException e) {
					e.printStackTrace();
					send(0, null);
				} catch (JSONException e) {
					e.printStackTrace();
					send(0, null);
				} finally {
					// conn stays null when open() itself throws, so this check avoids a
					// NullPointerException in finally.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * GET请求，页面内容以Message{what, obj=String}发出
	 */
	public static void MydoGet(final String url, final int what) {
		new Thread() {
			public void run() {
				try {
					send(what, new String(doGet(url), "UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
					send(0, null);
				}
			}
		}.start();
	}

	/**
	 * 下载欢迎页图片到 rootDir/welcome/fileName，成功what=2，失败what=3
	 */
	public static void pictureDownload(String url, String rootDir, String fileName) {
		download(url, new File(rootDir + "/welcome/"), fileName);
	}

	/**
	 * 下载分享封面到 rootDir/LVshare/fileName，成功what=2，失败what=3
	 */
	public static void pictureDownloadShare(String url, String rootDir, String fileName) {
		download(url, new File(rootDir + "/LVshare/"), fileName);
	}

	/**
	 * Both public download methods share this. The file is named fileName inside dir.
	 */
	private static void download(final String url, final File dir, final String fileName) {
		new Thread() {
			public void run() {
				File file = new File(dir, fileName);
				try {
					// The body is fetched before the directory or file is created, so a network
					// failure writes nothing to disk.
					byte[] data = doGet(url);
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					send(2, null);
				} catch (IOException e) {
					e.printStackTrace();
					// Removes a partly written file so that no truncated image remains; when the
					// file was never created, delete just returns false.
					file.delete();
					send(3, null);
				}
			}
		}.start();
	}

	private static void send(int what, Object obj) {
		// Message.obtain takes a message from the platform pool instead of allocating a new one
		// for every reply.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		BaseActivity.sendMsg(msg);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String doPost(String url, String params) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// params must already be a form-encoded string such as "a=1&b=2", because it is
			// written as is.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			// Runs after the body is fully read, including when reading throws.
			conn.disconnect();
		}
	}

	static byte[] doGet(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads 4 KB at a time until end of stream, then closes the stream it was given.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}
}
