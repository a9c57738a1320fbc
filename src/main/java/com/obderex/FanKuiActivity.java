/*
 * Submits user feedback: the submit handler filters the text, refuses empty input, shows a
 * progress dialog and posts the content with the member id, a device-id session and an MD5 token,
 * tagging the request with message code 37. processMessage then hides the dialog on every outcome.
 * On result 200 it confirms and finishes; otherwise it shows the server's des text.
 */
package com.obderex;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.base.BaseActivity;
import com.obderex.util.AppSettings;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈提交后台
 * **/
public class FanKuiActivity extends BaseActivity {
	private TextView title, back;
	private EditText editText;
	private String getString = "";
	private String sessionId;
	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianfankui);
		// 初始化控件
		InitView();
		// 初始化数据
		InitData();
	}

	// 控件
	private void InitView() {

		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		editText = (EditText) findViewById(R.id.editText);
	}

	private void InitData() {

		title.setText("意见反馈");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// 只有意见不为空才执行操作
			getString = StringTool.FilterString(editText);
			 if(checkString(getString)){
			 DialogUtils.ProShow(this, "意见提交中...");
			 String userid = AppSettings.getPrefString(this, "id", null);
			 // The device id from TelephonyManager serves as session_id, and the token is the MD5
			 // of the fixed prefix, the member id and that same id, so both must come from one
			 // value.
			 sessionId = getDeviceId_2();
			 token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + userid + sessionId);
			 // 37 is the code processMessage matches to read this reply; the content and session
			 // id go through StringTool.encodeParam before being joined into the query.
			 HttpUtils.MydoPostAsyn("feedback?", "member_id=" + userid +
			 "&content=" + StringTool.encodeParam(getString) + "&token=" + token + "&session_id=" +
			 StringTool.encodeParam(sessionId), 37);
			 }
			break;

		}
	}

	@SuppressWarnings("static-access")
	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}

	// 解析字符
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// Message 0 only dismisses the progress dialog.
		case 0:
			DialogUtils.ProGone();
			break;
		case 37:
			final JSONObject fankui = (JSONObject) msg.obj;
			try {
				// Every branch, including a JSON parse failure, hides the progress dialog shown on
				// submit.
				if (fankui.getString("result").equals("200")) {
					DialogUtils.ProGone();
					Toast.makeText(FanKuiActivity.this, "反馈成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					DialogUtils.ProGone();
					Toast.makeText(FanKuiActivity.this,
							fankui.getString("des"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.ProGone();
			}
			break;
		}

	}

	/**
	 * Returns false with a toast only for an exactly empty string; any other text passes.
	 */
	public boolean checkString(String string) {
		boolean r = true;
		if (string.equals("")) {
			T.showShort(this, "内容不能为空！");
			r = false;
		}
		return r;
	}

}
