/*
 * Lets a signed-in user bind a bank card. Typing the card number triggers a server lookup of its
 * bank and card type. The bind button then posts the holder name, the number and the looked-up
 * fields. Each request is tagged with a number, 48 for the lookup and 44 for the bind, and
 * processMessage switches on that number to handle the JSON reply. Binding is refused until a
 * lookup has succeeded, because the lookup reply fills bankname and cardtype. On a successful
 * bind, the card details go back to the caller as the activity result.
 */
package com.obderex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 添加银行卡界面
 */
public class AddcardActivity extends BaseActivity {
	private TextView backView;
	private TextView title;
	private EditText name;
	private EditText number;
	private TextView showcard;
	/**
	 * userid, sessionid and token are set once in InitData and reused unchanged by every request
	 * from this screen.
	 */
	private String userid;
	private String sessionid;
	private String token;
	/**
	 * Filled only by a successful lookup reply. Until then bankname stays null, which blocks
	 * binding.
	 */
	private String cardtype;
	private String bankname;
	private char[] cardNumber=new char[6];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcardlayout);
		InitView();
		InitData();
	}

	private void InitView() {
		name = (EditText) findViewById(R.id.name);
		backView = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		showcard = (TextView) findViewById(R.id.showcard);
		number = (EditText) findViewById(R.id.cardnumber);
	}

	/**
	 * Logs and returns true for any touch that reaches the activity, marking it as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("TAG", "---------");

		return true;
	}

	private void InitData() {
		userid = AppSettings.getPrefString(this, "id", null);
		// The device id doubles as the session id.
		sessionid = getDeviceId_2();
		// The token is the MD5 of the fixed prefix, the user id and the device id joined in that
		// order. With user id 7 and device id A1, the hashed text ends in 7A1.
		token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + userid + getDeviceId_2());
		title.setText("我的银行卡");
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 卡号够长时查询银行和卡类型
				if (s.length() >= 16) {
					// Fires on every edit while the text has 16 or more characters. Typing a
					// 19-digit number one digit at a time sends four lookups, at lengths 16, 17,
					// 18 and 19, and whichever reply arrives last sets the bank fields.
					HttpUtils.MydoPostAsyn("card?",
							"member_id=" + userid + "&ref=query&session_id="
									+ sessionid + "&token=" + token
									+ "&card_no=" + s.toString(),
							48);
				}
				Log.d("TAG", "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.bind:
			// Checks run in order. An empty holder name is reported first. An empty number or a
			// missing lookup result both show the same card-number prompt.
			if (name.getText().toString().length() == 0) {
				T.showShort(this, "请填写持卡人姓名");
			} else if (number.getText().toString().length() == 0 || bankname == null) {
				T.showShort(this, "请输入银行卡号");
			} else {

				// Name and number are trimmed before sending. The bank and type come from the last
				// successful lookup, not from the text typed.
				HttpUtils.MydoPostAsyn(
						"card?",
						"member_id=" + userid + "&ref=bind&session_id="
								+ sessionid + "&token=" + token + "&bank="
								+ bankname + "&card_no="
								+ number.getText().toString().trim()
								+ "&account="
								+ name.getText().toString().trim()
								+ "&card_type=" + cardtype,
						44);
			}
			break;

		}
	}

	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 44:
			JSONObject obj = (JSONObject) message.obj;
			try {
				// Only a result of 200 closes the screen. Any other result leaves it open with no
				// message, and a missing key makes getString throw into the catch.
				if (obj.getString("result").equals("200")) {
					Intent intent=new Intent();
					intent.putExtra("bank",bankname);
					intent.putExtra("card_type",cardtype);
					// Trimmed just as in the request, so the caller gets the number that was
					// bound. card_id from the reply is what the card list later sends to unbind.
					intent.putExtra("card_no", number.getText().toString().trim());
					intent.putExtra("card_id", obj.getString("card_id"));
					setResult(RESULT_OK, intent);
					T.showShort(this, "绑定成功");
					finish();
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			break;
		case 48:
			JSONObject jsonadd = (JSONObject) message.obj;
			try {
				if (jsonadd.getString("result").equals("200")) {
					// Only the first element of the card array is read.
					bankname = jsonadd.getJSONArray("card").getJSONObject(0)
							.getString("bankname");
					cardtype = jsonadd.getJSONArray("card").getJSONObject(0)
							.getString("cardtype");
					showcard.setVisibility(View.VISIBLE);
					showcard.setText(bankname + "·" + cardtype);
					Log.d("TAG",
							""
									+ jsonadd.getJSONObject("card").getString(
											"status"));
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
			break;
		}
	}
}
