/*
 * First step of sign-up. The user types a phone number, and the get-code button turns usable only
 * at exactly 11 characters. Clicking it posts the number with the device id as session id and an
 * MD5 token, with reply code 20. A 200 reply registers a receiver for the "R" action and opens
 * CheckcodeActivity with the number. Other replies, and a code-0 network error, restore the
 * button. When "R" arrives this screen finishes, and onDestroy unregisters the receiver.
 */
package com.obderex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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

public class RegisterActivity extends BaseActivity {
	private Button rgsButton;
	private EditText rgsEditText;
	private String phoneString;
	private String sessionId;
	private String token;
	private TextView login;
	private RegisterBroadCast rBroadCast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerlayout);
		InitView();
		InitListener();
		InitData();
		
	}
	/**
	 * Opens the soft keyboard on the phone field one second later, through a Handler bound to the
	 * calling thread's looper.
	 */
	private void RequestBord() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
            @Override  
            public void run() {  
            	KeyBoardUtils.openKeybord(rgsEditText, RegisterActivity.this);
            }  
        },1000);
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A release that no child view consumed hides the keyboard.
		case MotionEvent.ACTION_UP:
			Log.d("TAG", "=========");
			KeyBoardUtils.closeKeybord(rgsEditText, this);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}


	/**
	 * The device id from TelephonyManager serves as the session id for this screen's requests.
	 */
	public String getDeviceId_2() {
	    TelephonyManager TelephonyMgr = (TelephonyManager) this
	            .getSystemService(TELEPHONY_SERVICE);
	    String deviceId = TelephonyMgr.getDeviceId();
	    return deviceId;
	} 
	public void InitView()
	{
		rgsEditText=(EditText) findViewById(R.id.rgsedit);
		rgsButton=(Button) findViewById(R.id.reset_ok);
		login=(TextView) findViewById(R.id.register);
		}
	public void InitData()
	{
		sessionId=getDeviceId_2();
		// Here the token is the MD5 of the fixed prefix and the session id alone, with no member
		// id.
		token=Md5Tool.getMd5("TOKEN_SALT"+sessionId);
		// The header's register TextView is reused as a login link; its click listener only closes
		// this screen.
		login.setVisibility(View.VISIBLE);
		login.setText("登录");
		
	}
	public void InitListener()
	{
		rgsEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Counts characters, not digits. Any 11 characters enable the button, while 10 or
				// 12 disable it again.
				if(arg0.length()==11)
				{
					rgsButton.setClickable(true);
					rgsButton.setBackgroundResource(R.drawable.loginrgsselect);
				}
				else{
					rgsButton.setClickable(false);
					rgsButton.setBackgroundResource(R.drawable.buttom_false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.reset_ok:
			// Disabled before posting so a second tap can't send another request. processMessage
			// enables it again on failure.
			rgsButton.setClickable(false);
			rgsButton.setBackgroundResource(R.drawable.buttom_false);
			rgsButton.setText("正在获取验证码...");
			KeyBoardUtils.closeKeybord(rgsEditText, this);
			// Kept in a field so the code-20 handler can pass it to the next screen.
			phoneString=rgsEditText.getText().toString();
			HttpUtils.MydoPostAsyn("register?",
					 "phone="+phoneString+"&ref=reg"+"&session_id="+sessionId+"&token="+token,20);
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
		switch(msg.what){
		// Code 0 counts as a network failure and puts the button back in its ready state.
		case 0:
			Log.d("TAG", "网络出错了----");
			CustomToast.showShortToast(this, "网络连接失败");
			rgsButton.setText("获取验证码");
			rgsButton.setClickable(true);
			rgsButton.setBackgroundResource(R.drawable.loginrgsselect);
			break;
		case 20:
			JSONObject jsoncode=(JSONObject) msg.obj;
			try {
				if(jsoncode.getString("result").equals("200"))
				{

					// register only once, so onDestroy can unregister it
					if(rBroadCast==null)
					{
						rBroadCast=new RegisterBroadCast();
						registerReceiver(rBroadCast, new IntentFilter("R"));
					}
					// This screen stays underneath. It finishes when SetcodeActivity broadcasts
					// "R" after a successful registration.
					Intent intent=new Intent(this,CheckcodeActivity.class);
					intent.putExtra("phoneString", phoneString);
					startActivity(intent);
				} else {
					rgsButton.setText("获取验证码");
					rgsButton.setClickable(true);
					rgsButton.setBackgroundResource(R.drawable.loginrgsselect);
					T.showShort(RegisterActivity.this, jsoncode.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(rBroadCast!=null)
		unregisterReceiver(rBroadCast);
	}
	/**
	 * Finishes the activity for any intent that the "R" filter matches.
	 */
	public class RegisterBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
		
	}
}
