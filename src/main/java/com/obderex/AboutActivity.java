/*
 * Shows the about screen. The app name comes from resources and the version from AppUtils. The
 * customer-service email, phone and WeChat, plus a disclaimer, are read from saved preferences,
 * and the back label closes the screen.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.util.AppSettings;
import com.obderex.util.AppUtils;

/*
 * 关于：应用名称、版本和客服信息（来自系统参数）
 */
public class AboutActivity extends BaseActivity {
	private TextView back;
	private TextView title;
	private TextView appName;
	private TextView version;
	private TextView appAbout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		InitView();
		InitData();
		InitListener();
	}

	private void InitView() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		appName = (TextView) findViewById(R.id.app_name);
		version = (TextView) findViewById(R.id.version);
		appAbout = (TextView) findViewById(R.id.app_about);
	}

	/**
	 * Each preference is read with an empty default, so a value never saved leaves only its label,
	 * e.g. 客服电话： followed by nothing.
	 */
	private void InitData() {
		title.setText("关于");
		appName.setText(getString(R.string.app_name));
		version.setText("版本：" + AppUtils.getVersionName(this));
		appAbout.setText("客服邮箱：" + AppSettings.getPrefString(this, "service_emall", "")
				+ "\n客服电话：" + AppSettings.getPrefString(this, "service_phone", "")
				+ "\n客服微信：" + AppSettings.getPrefString(this, "service_wechat", "")
				+ "\n\n免责声明：\n" + AppSettings.getPrefString(this, "disclaimer_notices", ""));
	}

	private void InitListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}

	/**
	 * No message codes are handled here; every message falls through to the default branch.
	 */
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}
}
