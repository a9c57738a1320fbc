/*
 * Lets the user change their password. The confirm button reads the old and new values from two
 * fields and shows a toast if either is empty. Otherwise it builds a token from the stored user id
 * and the device id and posts both values asynchronously with request code 39. The reply arrives
 * through processMessage, which hides the progress dialog and then either closes the screen when
 * the result is "200" or shows the server's "des" text.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.util.AppSettings;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;
import com.obderex.util.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCodeActivity extends BaseActivity {
	
	private TextView title;
	private TextView back;

	private EditText codeEditText;
	private EditText newcodeEditText;

	private String codeString="";
	private String newcodeString="";
	private String sessionId;
	private String token;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifycode);
		InitView();
		InitData();

	}
	
	/**
	 * Must run before InitData, which calls setText and setOnClickListener on the views found
	 * here.
	 */
	private void InitView()
	{
		title = (TextView)findViewById(R.id.title);
		codeEditText = (EditText)findViewById(R.id.reset_code);
		newcodeEditText = (EditText)findViewById(R.id.new_reset_code);
		back  = (TextView)findViewById(R.id.back);
	}

	private void InitData()
	{
		title.setText(R.string.xiugaimima);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();		
			}
		});

	}

	/**
	 * The value returned here serves both as the session_id parameter and as part of the token
	 * hash.
	 */
	public String getDeviceId_2() 
	{
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);      
		String deviceId = TelephonyMgr.getDeviceId(); 
		return deviceId;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_ok:
			codeString = StringTool.FilterString(codeEditText);
			newcodeString = StringTool.FilterString(newcodeEditText);
			// The && short-circuits, so an empty old value shows a single toast and the new value
			// is not checked.
			if(checkCode(codeString)&&checkCode(newcodeString))
			{
				String userid = AppSettings.getPrefString(ModifyCodeActivity.this,"id",null);
				sessionId=getDeviceId_2();
				// The token is the MD5 of the literal prefix, the user id and the device id,
				// joined in that order; a null id is concatenated as the text "null".
				token = Md5Tool.getMd5("TOKEN_SALT"+userid+sessionId);
				DialogUtils.ProShow(ModifyCodeActivity.this, "修改中，请稍后...");
				// Only the two passwords pass through encodeParam; the other values are appended
				// as they are. The 39 comes back as msg.what and selects the reply branch in
				// processMessage.
				HttpUtils.MydoPostAsyn("changepwd?", "member_id="+userid+"&old_pwd="+StringTool.encodeParam(codeString)+"&new_pwd="+StringTool.encodeParam(newcodeString)+"&token="+token+"&session_id="+sessionId, 39);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// Code 0 only hides the progress dialog; its meaning comes from the messages HttpUtils
		// sends.
		case 0:
			DialogUtils.ProGone();
			break;
		case 39:
			JSONObject jsonmodify = (JSONObject)msg.obj;
			try {
				if(jsonmodify.getString("result").equals("200"))
				{
					DialogUtils.ProGone();
					T.showShort(ModifyCodeActivity.this, "修改密码成功！");	
					finish();

				}else {
					DialogUtils.ProGone();
					T.showShort(ModifyCodeActivity.this, jsonmodify.getString("des"));	
				}

			} catch (JSONException e) {
				// If the reply has no "result" or "des" key, the dialog is still hidden but no
				// message is shown.
				e.printStackTrace();
				DialogUtils.ProGone();
			}
			break;

		default:
			break;
		}

	}


	
	public boolean checkPhoneNumber(String phoneNumber)
	{
		if(!UserUtils.isMobileNO(phoneNumber))
		{
			T.showShort(ModifyCodeActivity.this, "请正确填写手机号！");
			return false;
		}else {
			return true;
		}
	}

	public boolean checkCode(String code)
	{
		// Only an exactly empty string is rejected; whether spaces count depends on what
		// FilterString returns.
		if(code.equals(""))
		{
			T.showShort(ModifyCodeActivity.this, "密码不能为空");
			return false;
		}else {
			return true;
		}
	}



}
