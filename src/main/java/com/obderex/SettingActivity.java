/*
 * Settings screen. The password, feedback and update entries open LoginActivity instead while no
 * "id" preference is stored, and about always opens. The exit button is hidden when no id is
 * stored. Otherwise exit shows a progress dialog and posts a logout with the stored id and the
 * device id, with reply code 40. That reply, whatever its content, clears the id and wallet
 * preferences, calls ActivityList.tuichu, deletes the saved session file, hides the dialog,
 * restarts MainActivity and finishes.
 */
package com.obderex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.base.ActivityList;
import com.obderex.base.BaseActivity;
import com.obderex.util.AppSettings;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private TextView back;
	private TextView xiugaimima;
	private TextView fankui;
	private TextView guanyu;
	private TextView gengxin;
	private Button exitButton;
	private View view2;
	private View view3;
	private View top;
	private View fankuiline;
	private String sessionId;
	private String userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		InitView();
		InitData();
		RgsListener();

	}

	private void InitView() {
		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		xiugaimima = (TextView) findViewById(R.id.xiugaimima);
		fankui = (TextView) findViewById(R.id.fankui);
		guanyu = (TextView) findViewById(R.id.about);
		gengxin = (TextView) findViewById(R.id.gengxin);
		exitButton = (Button) findViewById(R.id.exit);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		top = findViewById(R.id.top);
		fankuiline = findViewById(R.id.fankuiline);
	}

	private void InitData() {
		title.setText("设置");
	}

	/**
	 * 注册所有控件的监听器
	 */
	private void RgsListener() {
		// Checked once at creation. A login made after that won't show the button until the screen
		// is created again.
		if (AppSettings.getPrefString(SettingActivity.this, "id", null) == null) {
			exitButton.setVisibility(View.GONE);
		}
		xiugaimima.setOnClickListener(this);
		fankui.setOnClickListener(this);
		gengxin.setOnClickListener(this);
		guanyu.setOnClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Deletes login/session under the external storage root if it exists. A failed delete is
	 * ignored.
	 */
	private void loginRmv() {
		String sdString = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdString + "/login/" + "session");
		if (file.exists()) {
			file.delete();
		}
	}
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// The reply body is never read, so any message with code 40 logs out locally.
		case 40:
			AppSettings.removePreference(this, "id");
			AppSettings.removePreference(this, "wallet");
			ActivityList.tuichu();
			loginRmv();
			DialogUtils.ProGone();
			// Local state is fully cleared before MainActivity starts and this screen finishes.
			startActivity(new Intent(SettingActivity.this, MainActivity.class));
			finish();
			break;
		}

	}

	/**
	 * 退出登录
	 */
	private void Exit() {
		sessionId = getDeviceId_2();
		userid = AppSettings.getPrefString(SettingActivity.this, "id", null);
		DialogUtils.ProShow(this, "正在退出...");
		// Sends only member id and session id, with no token, unlike the sign-up requests.
		HttpUtils.MydoPostAsyn("logout?", "member_id=" + userid
				+ "&session_id=" + sessionId, 40);
	}

	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// All three entries share one check: with no stored id they go to LoginActivity.
		case R.id.xiugaimima:
			if (AppSettings.getPrefString(SettingActivity.this, "id", null) == null) {
				startActivity(new Intent(SettingActivity.this,
						LoginActivity.class));
			} else {
				startActivity(new Intent(SettingActivity.this,
						ModifyCodeActivity.class));
			}
			break;
		case R.id.fankui:
			if (AppSettings.getPrefString(SettingActivity.this, "id", null) == null) {
				startActivity(new Intent(SettingActivity.this,
						LoginActivity.class));
			} else {
				startActivity(new Intent(SettingActivity.this, FanKuiActivity.class));
			}

			break;
		case R.id.gengxin:
			if (AppSettings.getPrefString(SettingActivity.this, "id", null) == null) {
				startActivity(new Intent(SettingActivity.this,
						LoginActivity.class));
			} else {
				startActivity(new Intent(SettingActivity.this,
						GengXingActivity.class));
			}
			break;
		case R.id.about:
			startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			break;
		case R.id.exit:

			Exit();
			break;

		default:
			break;
		}
	}

}
