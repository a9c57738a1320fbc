/*
 * Robolectric tests of the account screens, built on AppTest. Each test types into fields and
 * clicks views, then waitFor runs the main looper until a reply from the request thread shows as a
 * toast, a finished screen or a started screen. Outcomes are checked in three places: on screen,
 * in the stored prefs and session file, and on the server through ask(). Seed members 13800000001
 * to 13800000003 share the password 12345678.
 */
package com.obderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.obderex.photoAlbum.SelectPicActivity;
import com.obderex.photoAlbum.ShowImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The account: register, log in, forgotten and changed password, log out, profile and avatar. */
public class AccountTest extends AppTest {
	/**
	 * Set by toCheckcode so that registersANewMember can check the first registration screen is
	 * finished at the end.
	 */
	private RegisterActivity register;

	@Test
	public void registersANewMember() throws Exception {
		CheckcodeActivity check = toCheckcode("13900000009");
		// server.lastSms returns the code that the server sent to that phone.
		type(check, R.id.rgsedit, server.lastSms("13900000009"));
		click(check, R.id.reset_ok);
		waitFor(starts(check));
		SetcodeActivity set = follow(check, SetcodeActivity.class);
		// the password first, then a blank nickname that the server refuses: the button comes back
		type(set, R.id.rgsedit, "abcd&1234");
		type(set, R.id.nickname, " ");
		// The button is enabled once a password is present, before the nickname is validated.
		assertTrue(set.findViewById(R.id.reset_ok).isClickable());
		click(set, R.id.reset_ok);
		waitFor(toastIs("昵称不能为空"));
		assertTrue(set.findViewById(R.id.reset_ok).isClickable());
		assertEquals("确认", text(set, R.id.reset_ok));
		type(set, R.id.nickname, "新来的影迷");
		type(set, R.id.rgsedit, "1234567");
		// A seven-character password disables the button, while the nine-character "abcd&1234"
		// enables it again.
		assertFalse(set.findViewById(R.id.reset_ok).isClickable());
		type(set, R.id.rgsedit, "abcd&1234");
		click(set, R.id.reset_ok);
		waitFor(toastIs("注册成功，请登录。"));
		assertTrue(set.isFinishing());
		// "R" and "C" close the earlier steps
		waitFor(finishing(check));
		waitFor(finishing(register));
		login("13900000009", "abcd&1234");
		// Reads the profile from the server directly, using the id that the login stored.
		assertEquals("新来的影迷", ask("members?", "ref=details&member_id=" + pref("id")).getString("nick_name"));
	}

	@Test
	public void registerRefusesATakenPhoneAndAWrongCaptcha() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, null);
		// With the phone field empty, the button cannot be clicked.
		assertFalse(reg.findViewById(R.id.reset_ok).isClickable());
		type(reg, R.id.rgsedit, "13800000001");
		click(reg, R.id.reset_ok);
		waitFor(toastIs("该手机号已注册"));
		assertEquals("获取验证码", text(reg, R.id.reset_ok));
		// A taken number is refused before any code is sent.
		assertNull(server.lastSms("13800000001"));

		CheckcodeActivity check = toCheckcode("13900000008");
		String code = server.lastSms("13900000008");
		// A code with only its first five characters keeps the button disabled.
		type(check, R.id.rgsedit, code.substring(0, 5));
		assertFalse(check.findViewById(R.id.reset_ok).isClickable());
		type(check, R.id.rgsedit, wrong(code));
		click(check, R.id.reset_ok);
		waitFor(toastIs("验证码错误"));
		// A wrong code must leave the user on this screen.
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	@Test
	public void logsInFromAPromptAfterRefusingEmptyFieldsAndAWrongPassword() throws Exception {
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.xiugaimima);
		// Changing the password while logged out leads to the login screen first.
		LoginActivity login = follow(setting, LoginActivity.class);
		click(login, R.id.register);
		// started() takes the requested intent without starting the screen, so login stays the
		// screen that receives replies.
		started(login, RegisterActivity.class);
		click(login, R.id.forgetcode);
		started(login, ForgetCodeActivity.class);
		click(login, R.id.login);
		assertEquals("请输入手机号！", toast());
		type(login, R.id.username, "13800000002");
		click(login, R.id.login);
		assertEquals("请输入密码！", toast());
		type(login, R.id.password, "87654321");
		click(login, R.id.login);
		waitFor(toastIs("手机号或密码错误"));
		// A refused login stores no id and writes no session file.
		assertNull(pref("id"));
		assertFalse(sessionFile().exists());
		type(login, R.id.password, "12345678");
		click(login, R.id.login);
		waitFor(finishing(login));
		assertEquals("登录成功", toast());
		assertEquals("2", pref("id"));
		assertEquals("13800000002", pref("phone"));
		assertTrue(sessionFile().exists());
		// The device id, used as session id, now works on the server.
		assertEquals("200", ask("favorites?", "ref=view&session_id=" + TestApp.DEVICE_ID).getString("result"));
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		ForgetCodeActivity forget = start(ForgetCodeActivity.class, null);
		type(forget, R.id.set_username, "12800000002");
		click(forget, R.id.getyanzheng);
		// A second digit of 2 is refused locally, so the toast is already there without waiting.
		assertEquals("请正确填写手机号", toast());
		type(forget, R.id.set_username, "13800000002");
		click(forget, R.id.getyanzheng);
		waitFor(toastIs("验证码已下发，请注意查收。"));
		assertTrue(text(forget, R.id.getyanzheng).endsWith("秒后重发"));
		String code = server.lastSms("13800000002");
		type(forget, R.id.rgs_yanzheng, wrong(code));
		// '&' and '+' must survive the form-encoded request, as the later login with this password
		// shows.
		type(forget, R.id.reset_code, "new&pass+99");
		click(forget, R.id.reset_ok);
		waitFor(toastIs("验证码错误"));
		type(forget, R.id.rgs_yanzheng, code);
		// the server out of reach: the progress dialog goes
		offline();
		click(forget, R.id.reset_ok);
		waitFor(toastIs("网络连接失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		online();
		click(forget, R.id.reset_ok);
		waitFor(toastIs("设置成功,请登录。"));
		assertTrue(forget.isFinishing());
		login("13800000002", "new&pass+99");
		assertEquals("2", pref("id"));
	}

	@Test
	public void changesThePassword() throws Exception {
		login("13800000003", "12345678");
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.xiugaimima);
		ModifyCodeActivity modify = follow(setting, ModifyCodeActivity.class);
		type(modify, R.id.reset_code, "wrongpass");
		type(modify, R.id.new_reset_code, "abcd&efgh");
		click(modify, R.id.reset_ok);
		waitFor(toastIs("原密码错误"));
		type(modify, R.id.reset_code, "12345678");
		click(modify, R.id.reset_ok);
		waitFor(toastIs("修改密码成功！"));
		assertTrue(modify.isFinishing());
		// the old password stops working, the new one works
		assertEquals("401", ask("login?", "phone=13800000003&password=12345678").getString("result"));
		login("13800000003", "abcd&efgh");
	}

	@Test
	public void logsOut() throws Exception {
		MainActivity main = profileTab("13800000001", "光影分享家");
		// Opening the tab stored the wallet balance in prefs.
		assertEquals("20.00", pref("wallet"));
		click(main, R.id.setting);
		SettingActivity setting = follow(main, SettingActivity.class);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.exit).getVisibility());
		click(setting, R.id.exit);
		waitFor(starts(setting));
		started(setting, MainActivity.class);
		// Logging out finishes both screens and asks for a fresh MainActivity.
		assertTrue(main.isFinishing() && setting.isFinishing());
		assertNull(pref("id"));
		assertNull(pref("wallet"));
		assertFalse(sessionFile().exists());
		// The server has ended the session too.
		assertEquals("401", ask("favorites?", "ref=view&session_id=" + TestApp.DEVICE_ID).getString("result"));
	}

	@Test
	public void showsAndEditsTheProfile() throws Exception {
		final MainActivity main = profileTab("13800000003", "纪录片控");
		assertEquals("100.00", text(main, R.id.wodeye_num));
		assertEquals("7.00", text(main, R.id.wodesy_num));
		assertEquals("0", text(main, R.id.tixian_num));
		assertEquals(R.drawable.number_three, shadowOf(main.findViewById(R.id.grade).getBackground()).getCreatedFromResId());
		// The tag is ImageLoaderHelper's radius|url key, so the avatar was requested with a corner
		// radius of 100.
		assertEquals("100|" + server.getUrl() + "img/avatar3.png", main.findViewById(R.id.userlogo).getTag());

		click(main, R.id.userlogo);
		EditInforActivity edit = follow(main, EditInforActivity.class);
		assertEquals("纪录片控", text(edit, R.id.nick));
		// The edit screen requests the same avatar at the same radius.
		assertEquals(main.findViewById(R.id.userlogo).getTag(), edit.findViewById(R.id.logo).getTag());
		click(edit, R.id.nicklayout);
		EditNickActivity nick = follow(edit, EditNickActivity.class);
		assertEquals("纪录片控", text(nick, R.id.nick));
		type(nick, R.id.nick, "深海观察员");
		click(nick, R.id.save);
		waitFor(finishing(nick));
		// back on the profile screen, then on the tab
		close(nick);
		resume(edit);
		assertEquals("深海观察员", text(edit, R.id.nick));
		close(edit);
		resume(main);
		waitFor(textIs(main, R.id.nickname, "深海观察员"));
		// The new nickname also shows on the member's comment for film 1 on the server.
		assertTrue(ask("mv_details?", "movie_id=1").getJSONArray("cmt_list").toString().contains("深海观察员"));
	}

	@Test
	public void changesTheAvatarFromTheAlbumAndTheCamera() throws Exception {
		// the device: an SD card, and a media provider with a gallery of two folders
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStorageDirectory();
		final String[] pictures = { picture(new File(dir, "DCIM/Camera/a.jpg")), picture(new File(dir, "DCIM/Camera/b.jpg")),
				picture(new File(dir, "Pictures/c.jpg")) };
		ContentProvider media = new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Each row holds only a path, so the app's query must ask for exactly one column.
				// MatrixCursor rejects rows whose length differs from the column count.
				MatrixCursor c = new MatrixCursor(projection);
				for (String p : pictures) {
					c.addRow(new Object[] { p });
				}
				return c;
			}

			// the scan giving the camera's output file a content uri
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle b = new Bundle();
				// Gives the camera picture the content uri ending in "4".
				b.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "4"));
				return b;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under MediaStore's authority, so the app's media queries and scans reach this
		// provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);

		login("13800000002", "12345678");
		EditInforActivity edit = start(EditInforActivity.class, null);
		click(edit, R.id.touxianglayout);
		// The dialog's OK button chooses the album, and its cancel button is used later to choose
		// the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		SelectPicActivity album = follow(edit, SelectPicActivity.class);
		GridView groups = (GridView) album.findViewById(R.id.main_grid);
		waitFor(rows(groups, 2));
		// The album groups pictures by folder and shows each folder's count.
		assertEquals("Camera | 2 | Pictures | 1 |", shows(groups));
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		ShowImageActivity show = follow(album, ShowImageActivity.class);
		GridView grid = (GridView) show.findViewById(R.id.child_grid);
		waitFor(rows(grid, 2));
		// Picks b.jpg, the second Camera picture, so the crop below must receive pictures[1].
		grid.getChildAt(1).findViewById(R.id.child_image).performClick();
		// The button counts the chosen pictures out of the one allowed.
		assertEquals("(1/1)确定", text(show, R.id.updatepic));
		click(show, R.id.updatepic);
		waitFor(finishing(album));
		crop(edit, Uri.fromFile(new File(pictures[1])));

		click(edit, R.id.touxianglayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app saves its picture where the code expects it
		File out = new File(dir, "touxiang.jpg");
		picture(out);
		// The camera returns no data, so the code must find its picture at the path it chose.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		crop(edit, Uri.fromFile(out));
	}

	/* The crop app hands back a bitmap; the code saves and uploads it as the avatar. */
	private void crop(final EditInforActivity edit, Uri picture) throws Exception {
		// Takes the crop request that the previous step started.
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		final String before = pref("face_url");
		// a crop app that hands back no bitmap changes nothing
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 150));
		assertEquals(before, pref("face_url"));
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the upload has stored a new face URL that points under /img/face_.
				return pref("face_url") != null && !pref("face_url").equals(before) && pref("face_url").contains("/img/face_");
			}
		});
		String url = pref("face_url");
		assertEquals(url, ask("members?", "ref=details&member_id=2").getString("avatar"));
		assertEquals("100|" + url, edit.findViewById(R.id.logo).getTag());
		InputStream in = new URL(url).openStream();
		// The file served at the new URL equals touxiang.jpg on external storage byte for byte, so
		// the cropped bitmap was saved there and that file was uploaded.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "touxiang.jpg").toPath()), in.readAllBytes()));
		in.close();
	}

	/* Logs in, starts the main screen and opens the 我的 tab, which loads the member's details. */
	private MainActivity profileTab(String phone, String nick) throws Exception {
		login(phone, "12345678");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.gerenlayout);
		// The nickname appears only once the member's details have arrived.
		waitFor(textIs(main, R.id.nickname, nick));
		return main;
	}

	/* Registration up to the captcha screen. */
	private CheckcodeActivity toCheckcode(String phone) throws Exception {
		// The screen is kept in the field so that a test can later check it finishes.
		register = start(RegisterActivity.class, null);
		type(register, R.id.rgsedit, phone);
		assertTrue(register.findViewById(R.id.reset_ok).isClickable());
		click(register, R.id.reset_ok);
		waitFor(starts(register));
		CheckcodeActivity check = follow(register, CheckcodeActivity.class);
		// The captcha screen names the number the code went to.
		assertEquals("请输入我们向" + phone + "号码发送的验证码", text(check, R.id.tixing));
		return check;
	}

	/* A picture file as the camera or the gallery holds it. */
	private static String picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		// Writes a real 300x200 JPEG so that the album can list the file and the crop can load it.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/**
	 * Changes only the first digit, so "123456" becomes "923456" and "9..." becomes "0...". The
	 * length stays the same and the code is always wrong.
	 */
	private static String wrong(String code) {
		return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static File sessionFile() {
		// The session file that login creates and logout deletes.
		return new File(Environment.getExternalStorageDirectory(), "login/session");
	}
}
