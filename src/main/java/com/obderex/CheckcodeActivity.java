/*
 * Checks a verification code sent to a phone number. It shows which number the code went to and
 * enables the submit button only when exactly six characters are entered. Submitting posts the
 * phone, the code and a device-based token, tagged 21. When the reply's result is 200,
 * processMessage opens SetcodeActivity; otherwise it shows the server's des text. Before moving on
 * it registers a receiver for action C that finishes this screen, so a later screen can close it,
 * and onDestroy unregisters that receiver. The back key is ignored.
 */
package com.obderex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.util.CustomToast;
import com.obderex.util.HttpUtils;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 这个界面是验证验证码的界面
 */
public class CheckcodeActivity extends BaseActivity {
	private String phoneString;
	private TextView tixingTextView;
	private EditText rgsEditText;
	private Button checkButton;
	private Button backButton;
	private String token;
	private String sessionId;
	/**
	 * Created and registered at most once, on the first successful check. Null means there is
	 * nothing to unregister.
	 */
	private CheckcodeBroadCast cBroadCast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkcodelayout);
		InitView();
		InitListener();
		InitData();
	}

	public void InitView() {
		tixingTextView=(TextView) findViewById(R.id.tixing);
		rgsEditText = (EditText) findViewById(R.id.rgsedit);
		checkButton = (Button) findViewById(R.id.reset_ok);
		backButton = (Button) findViewById(R.id.back);
		// The back button is hidden and onBackPressed is empty, so going back cannot leave this
		// screen.
		backButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the unique device ID, for example, the IMEI for GSM and the MEID
	 * or ESN for CDMA phones.
	 */

	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}

	public void InitData() {
		phoneString=getIntent().getStringExtra("phoneString");
		tixingTextView.setText("请输入我们向"+phoneString+"号码发送的验证码");
		sessionId = getDeviceId_2();
		// Unlike the card screens, this token is the MD5 of the fixed prefix and the device id
		// only, with no user id.
		token = Md5Tool.getMd5("YOUR_TOKEN_SALT"+sessionId);

	}

	public void InitListener() {
		rgsEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 验证码为6位时才允许提交
				if (rgsEditText.getText().toString().length() == 6) {
					// The length must be exactly six. At five or seven characters the button is
					// unclickable and gets the inactive background.
					checkButton.setClickable(true);
					checkButton.setBackgroundResource(R.drawable.loginrgsselect);
				} else {
					checkButton.setClickable(false);
					checkButton.setBackgroundResource(R.drawable.buttom_false);
				}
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_ok:
			// Sends whatever is in the field. The six-character rule is enforced only through the
			// button's clickable state.
			HttpUtils.MydoPostAsyn("register?", "phone="+phoneString+"&captcha="+rgsEditText.getText().toString()+"&ref=check&session_id="
			+sessionId+"&token="+token, 21);
			break;

		default:
			break;
		}
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		// Case 0 logs and shows a connection-failure toast.
		case 0:
			Log.d("TAG", "网络出错了----");
			CustomToast.showShortToast(CheckcodeActivity.this, "网络连接失败");
			break;
		case 21:
			JSONObject jsoncheck=(JSONObject)message.obj;
			
			try {
				if (jsoncheck.getString("result").equals("200")) {
					// The null check keeps a second successful check from registering another
					// receiver.
					if (cBroadCast == null) {
						cBroadCast=new CheckcodeBroadCast();
						registerReceiver(cBroadCast, new IntentFilter("C"));
					}
					Intent intent=new Intent(CheckcodeActivity.this, SetcodeActivity.class);
					intent.putExtra("phoneString", phoneString);
					startActivity(intent);
				}else {
					// des carries the server's message for a rejected code and is shown as-is.
					T.showShort(CheckcodeActivity.this, jsoncheck.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Log.d("TAG", "=========");
			// A finger lifted on a part of the screen that reaches the activity hides the keyboard
			// for the code field.
			KeyBoardUtils.closeKeybord(rgsEditText, this);
			break;
		}
		return super.onTouchEvent(event);
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregistering a receiver that was never registered throws, so this runs only after a
    	// successful check has registered one.
    	if(cBroadCast!=null){
    		unregisterReceiver(cBroadCast);
    	}
    }
    
    /**
     * Overridden without calling super, so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }
    public class CheckcodeBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with action C closes this screen.
			CheckcodeActivity.this.finish();
		}
    	
    }

}
