/*
 * Collects a phone number and password, keeps the login button greyed and unclickable while either
 * field is empty, and posts the credentials asynchronously with request code 23. The keyboard
 * opens one second after creation and closes on a touch release or on back. processMessage hides
 * the progress dialog both for a network failure (code 0) and for the login reply. On result 200
 * it parses the user info, ensures a login/session directory exists on external storage, stores
 * loginload as yes, and finishes. Otherwise it shows the server's des message.
 */
package com.obderex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	private EditText userEditText,codeEditText;
	private String codeString,userString;
	private Button rgsButton,loginButton;
	private ImageButton backButton;
	private TextView title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginlayout);
		InitView();
		InitData();
		InitListener();
		// RequestBord runs last so the delayed keyboard request targets the already bound username
		// field.
		RequestBord();
	}
	
	public void InitView(){
		userEditText = (EditText) findViewById(R.id.username);
		codeEditText = (EditText) findViewById(R.id.password);
		title = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back);
		rgsButton = (Button) findViewById(R.id.register);
		loginButton = (Button) findViewById(R.id.login);
	}
	/**
	 * 开启软件盘
	 */
	private void RequestBord(){
		// The Handler is created on the UI thread, so the runnable opens the keyboard on the
		// username field about one second after creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyBoardUtils.openKeybord(userEditText, LoginActivity.this);
			}
		}, 1000);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Activity.onTouchEvent only receives touches no child view consumed. A finger release
		// there closes the keyboard, and the event still goes to the default handling.
		case MotionEvent.ACTION_UP:
			Log.d("TAG", "=========");
			KeyBoardUtils.closeKeybord(userEditText, this);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 初始化数据
	 */
	public void InitData(){
		title.setText("用户登录");
	}
	/**
	 * 添加事件监听
	 */
	 public void InitListener(){
		 // One watcher serves both fields and checks both on every change, so emptying either
		 // field disables the button again.
		 TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(userEditText.getText().toString().length()==0||codeEditText.getText().toString().length()==0){
						loginButton.setTextColor(getResources().getColor(R.color.xx));
						loginButton.setClickable(false);
						loginButton.setBackgroundResource(R.drawable.buttom_false);
					}else{
						loginButton.setTextColor(getResources().getColor(R.color.white));
						loginButton.setClickable(true);
						loginButton.setBackgroundResource(R.drawable.loginrgsselect);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			};
		 userEditText.addTextChangedListener(watcher);
		 codeEditText.addTextChangedListener(watcher);
	 }

	 public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			KeyBoardUtils.closeKeybord(userEditText, this);
			finish();
			break;
		case R.id.register:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.login:
			userString = userEditText.getText().toString();
			codeString = codeEditText.getText().toString();
			// Empty fields are rejected with a toast before any request is sent; the phone field
			// is checked before the password.
			if(userString.length()==0){
				T.showShort(LoginActivity.this, "请输入手机号！");
			}else if(codeString.length()==0){
				T.showShort(LoginActivity.this, "请输入密码！");
			}else{
				DialogUtils.ProShow(this, "登录中,请稍后...");
				// Phone and password are parameter-encoded. The token is an MD5 of a fixed prefix,
				// the raw phone and the device id. Code 23 routes the reply to processMessage.
				HttpUtils.MydoPostAsyn("login?", "phone="+StringTool.encodeParam(userString)+"&password="+StringTool.encodeParam(codeString)+"&session_id="+getDeviceId_2()+"&token="+Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER"+userString+getDeviceId_2()), 23);
			}
			break;
		case R.id.forgetcode:
			startActivity(new Intent(LoginActivity.this, ForgetCodeActivity.class));
			break;

		default:
			break;
		}
	}
	
	 /**
	  * Returns the telephony device id, which is used both as session_id and inside the token.
	  */
	 public String getDeviceId_2(){  
		  TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		  return TelephonyMgr.getDeviceId();
	 }
	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 0:
			// Code 0 signals a failed request; only the progress dialog is dismissed, leaving the
			// entered fields intact for another attempt.
			DialogUtils.ProGone();
			break;
		case 23:
			JSONObject jsonlogin = (JSONObject)message.obj;
			try {
				// On success: user info is stored, the dialog and keyboard are closed, the session
				// directory is made, the loginload flag is set, and then the activity finishes.
				if(jsonlogin.getString("result").equals("200")){
					JsonHandler.UserInfoParse(jsonlogin,LoginActivity.this);
					DialogUtils.ProGone();
					KeyBoardUtils.closeKeybord(userEditText, this);
					T.showShort(LoginActivity.this,"登录成功");
					loginFile();
					AppSettings.setPrefString(LoginActivity.this, "loginload", "yes");
					finish();
				}else{
					DialogUtils.ProGone();
					T.showShort(LoginActivity.this, jsonlogin.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Builds the login/session path under the external storage root and creates it as directories
	 * if absent; mkdirs also creates the login parent.
	 */
	private void loginFile(){
		String sdString = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdString+"/login/"+"session");
		if(!file.exists()){
			file.mkdirs();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
