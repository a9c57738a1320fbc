/*
 * Last step of sign-up. It takes a password and a nickname for the phone number handed on by the
 * previous screen. It posts them with device model and release, the address from GetIpAddress, the
 * device id as session id and an MD5 token, with reply code 22. On a 200 reply it broadcasts "R"
 * and "C" so earlier sign-up screens listening for them can close, shows a success toast and
 * finishes. Other replies, and a code-0 network error, restore the confirm button. The back button
 * is hidden and back presses are swallowed.
 */
package com.obderex;

import android.content.Intent;
import android.os.Build;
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

import com.obderex.base.BaseActivity;
import com.obderex.util.CustomToast;
import com.obderex.util.GetIpAddress;
import com.obderex.util.HttpUtils;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class SetcodeActivity extends BaseActivity {
	private Button comitButton;
	private EditText rgsEditText;
	private String phoneString;
	private EditText nickEditText;
	public SetcodeActivity setcodeActivity;
	private String sessionId;
	private String token;
	private int flags=0;
	private Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setcodelayout);
		InitView();
		InitListener();
		InitData();
		
	}
	public void InitView()
	{
		comitButton=(Button) findViewById(R.id.reset_ok);
		rgsEditText=(EditText) findViewById(R.id.rgsedit);
		nickEditText=(EditText) findViewById(R.id.nickname);
		backButton=(Button) findViewById(R.id.back);
	}
	public void InitData()
	{
		phoneString=getIntent().getStringExtra("phoneString");
		 // Same session and token scheme as RegisterActivity: the device id, and the MD5 of the
		 // fixed prefix plus that id.
		 sessionId=getDeviceId_2();
		 token=Md5Tool.getMd5("TOKEN_SALT"+sessionId);
		 // Hidden, and with the empty onBackPressed this leaves the screen no back control.
		 backButton.setVisibility(View.INVISIBLE);
	}
	public String getDeviceId_2() {
	    TelephonyManager TelephonyMgr = (TelephonyManager) this
	            .getSystemService(TELEPHONY_SERVICE);
	    String deviceId = TelephonyMgr.getDeviceId();
	    return deviceId;
	} 
	public void InitListener()
	{
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// This watcher is attached to the password and the nickname fields. It needs a
				// nickname and a password of at least 8 characters.
				if(nickEditText.getText().toString().length()>0&&rgsEditText.getText().toString().length()>=8)
				{
					
					comitButton.setClickable(true);
					comitButton.setBackgroundResource(R.drawable.loginrgsselect);
					
				}
				else{
					comitButton.setClickable(false);
					comitButton.setBackgroundResource(R.drawable.buttom_false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		};
		rgsEditText.addTextChangedListener(watcher);
		nickEditText.addTextChangedListener(watcher);
	
	}
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.reset_ok:
			// Disabled first so repeated taps don't resend. Both failure paths in processMessage
			// reset it.
			comitButton.setClickable(false);
			comitButton.setBackgroundResource(R.drawable.buttom_false);
			comitButton.setText("注册中...");
			// Password and nickname go through StringTool.encodeParam. Phone, model and release
			// are joined unencoded, with model and release placed directly after each other.
			HttpUtils.MydoPostAsyn("register?",
					"phone="+phoneString+"&password="+StringTool.encodeParam(rgsEditText.getText().toString())+"&nick_name="+StringTool.encodeParam(nickEditText.getText().toString())+"&device="+Build.MODEL+Build.VERSION.RELEASE
					+"&reg_ip="+GetIpAddress.getIp(SetcodeActivity.this)+"&ref=submit&session_id="+sessionId+"&token="+token,
					22);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void processMessage(Message msg)
	{
		int what=msg.what;
		switch(what){
		case 0:
			Log.d("TAG", "网络出错了----");
			CustomToast.showShortToast(this, "网络连接失败");
			comitButton.setText("确认");
			comitButton.setClickable(true);
			comitButton.setBackgroundResource(R.drawable.loginrgsselect);
			break;
		case 22:
			JSONObject jsonregister=(JSONObject) msg.obj;
			try {
				// Any other result than 200 is shown and the button is enabled again.
				if(jsonregister.getString("result").equals("200"))
				{
					// "R" makes RegisterActivity's receiver finish that screen. "C" reaches any
					// receiver filtered on that action.
					sendBroadcast(new Intent().setAction("R"));
					sendBroadcast(new Intent().setAction("C"));
					T.showShort(this, "注册成功，请登录。");
					finish();
				}else{
					T.showShort(this, jsonregister.getString("des"));
					comitButton.setText("确认");
					comitButton.setClickable(true);
					comitButton.setBackgroundResource(R.drawable.loginrgsselect);
				}
				} catch (JSONException e) {
				e.printStackTrace();
			}	
			// Logged after either outcome and after a JSON error.
			Log.d("TAG", "注册信息："+msg.obj);
				break;
			default:
				break;
		}
	}
	/**
	 * The empty body swallows the back key.
	 */
	@Override
	public void onBackPressed() {
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Log.d("TAG", "=========");
			KeyBoardUtils.closeKeybord(rgsEditText, this);
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

}
