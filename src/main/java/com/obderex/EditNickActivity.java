/*
 * Lets the member change the nickname: the current one arrives as the nick extra, and the save
 * button posts it URL-encoded to the members endpoint with ref=revise. Only a reply with result
 * 200 stores it under nick_name and closes the screen. The reply goes from the HTTP callback to
 * handler as message 35, so the preference write and finish run on the main thread.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.T;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNickActivity extends BaseActivity {

	private EditText nickText;
	private TextView back, title;
	private String nickString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editnicklayout);
		// 初始化控件
		InitView();
		// 初始化数据
		InitData();

	}

	private void InitView() {
		nickText = (EditText) findViewById(R.id.nick);
		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nickText.requestFocus();

	}

	private void InitData() {
		title.setText("修改昵称");
		title.setTextSize(18);
		nickString = getIntent().getStringExtra("nick");
		nickText.setText(nickString);
		// Puts the cursor after the last character of the prefilled nickname.
		nickText.setSelection(nickString.length());
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {

		}
	}

	/**
	 * Dispatches by view id for the back and save views; empty text shows a toast instead of
	 * saving, while text of only spaces has a length above zero and is sent.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			if ((nickText.getText().toString().length()) == 0) {
				T.showShort(this, "请输入昵称");
			} else {
				saveEdit();
			}

			break;
		}
	}

	private static final int SELECT_USERDATA = 35;
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SELECT_USERDATA:
				final JSONObject jsoninfor = (JSONObject) msg.obj;
				Log.d("TAG", "-----接受消息：" + jsoninfor);
				try {
					if (jsoninfor.getString("result").equals("200")) {
						// Stores the text as it stands when the reply is handled, then finishes so
						// that EditInforActivity's onResume shows the new name.
						AppSettings.setPrefString(EditNickActivity.this,
								"nick_name", nickText.getText().toString());
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private void saveEdit() {
		try {
			// URLEncoder keeps characters such as & from splitting the query; for example, a
			// nickname a b&c is sent as a+b%26c.
			HttpUtils.doPostAsyn("http://api.example/members?",
					"member_id="
							+ AppSettings.getPrefString(this, "id", null)
							+ "&nick_name=" + URLEncoder.encode(nickText.getText().toString(), "UTF-8")
							+ "&ref=revise" + "&session_id="
							+ MyApplication.sessionId + "&token="
							+ Md5Tool.getMd5("YOUR_TOKEN_SALT" + AppSettings.getPrefString(this, "id", null) + MyApplication.sessionId),
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							try {

								Log.d("TAG",
										"用户资料：" + new JSONObject(result));
								JSONObject json = new JSONObject(result);
								// Replies other than 200 are dropped, leaving the screen open with
								// the typed text.
								if (json.getString("result").equals("200")) {
									Message msg = new Message();
									msg.what = SELECT_USERDATA;
									msg.obj = new JSONObject(result);
									handler.sendMessage(msg);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
