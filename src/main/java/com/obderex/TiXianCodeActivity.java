/*
 * Sets the withdrawal payment password. The screen shows the stored phone number. The get-code
 * button posts a "paypwd" request with ref=cap (tag 52), and a "200" reply starts a 60-second
 * TimeCount on that button. The set button requires a non-empty code and password, then posts
 * "paypwd" with ref=set, with both values passed through StringTool.encodeParam (tag 51). A "200"
 * reply toasts success and closes the screen; any other result toasts the server's "des" text.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;
import com.obderex.util.TimeCount;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 设置提现密码
 */
public class TiXianCodeActivity extends BaseActivity{
	
	private EditText yzEditText;
	private EditText codeEditText;
	private MyBaseDialog mBaseDialog;
	
	private TextView backView;
	private TextView title;
	/**
	 * A new timer is created on every successful code request.
	 */
	private TimeCount timeCount;
	
	private String userid;
    private String sessionid;
    private String token;
    
    private String yzString;
    private String codeString;
    
    private Button button;
    private Button getButton;
    private TextView numberView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixiancodelayout);
		InitView();
		InitData();
	}
	private void InitView()
	{
		backView = (TextView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		button = (Button)findViewById(R.id.setcode);
		numberView = (TextView)findViewById(R.id.numberphone);
		yzEditText = (EditText)findViewById(R.id.tixianyz);
		codeEditText = (EditText)findViewById(R.id.tixiancode);
		getButton = (Button)findViewById(R.id.getyanzheng);
	}
	
	private void InitData()
	{
		userid = AppSettings.getPrefString(TiXianCodeActivity.this, "id",null);
		sessionid = getDeviceId_2();
		token = Md5Tool.getMd5("<TOKEN_SALT>" + userid + getDeviceId_2());
		title.setText("设置支付密码");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Defaults to an empty string, so the line shows no number when none is stored.
		numberView.setText("我们将发送验证码到"+AppSettings.getPrefString(TiXianCodeActivity.this, "phone", ""));
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.getyanzheng:	
			// Tag 52 routes the reply to the branch that starts the countdown.
			HttpUtils.MydoPostAsyn("paypwd?","member_id="+userid+"&session_id="+sessionid+"&token="+token+"&ref=cap", 52);
			break;
		case R.id.setcode:
			yzString = yzEditText.getText().toString().trim();
			codeString = codeEditText.getText().toString().trim();
			// The code is checked first, so when both fields are empty only the code prompt
			// appears.
			if(yzString.length()==0)
			{
				T.showShort(TiXianCodeActivity.this, "请输入验证码");
			}else if(codeString.length()==0)
			{
				T.showShort(TiXianCodeActivity.this, "请输入支付密码");
			}else{
				HttpUtils.MydoPostAsyn("paypwd?","member_id="+userid+"&pay_pwd="+StringTool.encodeParam(codeString)+"&session_id="+sessionid+"&token="+token+"&ref=set&captcha="+StringTool.encodeParam(yzString), 51);
			}
			break;
		default:
			break;
		}
	}
	
    //唯一标识码
	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		String deviceId = TelephonyMgr.getDeviceId(); 
		return deviceId;   
    } 

	@Override
	public void processMessage(Message message) 
	{
		int type = message.what;
		switch (type) 
		{
		case 51:
			JSONObject jsonsy = (JSONObject) message.obj;
			try {
				if(jsonsy.getString("result").equals("200"))
				{
					T.showShort(TiXianCodeActivity.this, "支付密码设置成功");
					// Closing returns to the screen that opened this one, such as the withdrawal
					// screen.
					finish();
				}else{
					T.showShort(TiXianCodeActivity.this, jsonsy.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 52:
			JSONObject jsonyz = (JSONObject) message.obj;
			try {
				if(jsonyz.getString("result").equals("200"))
				{
					T.showShort(TiXianCodeActivity.this, "验证码已下发,请注意查收。");
					// 60000 ms in 1000 ms ticks, which is 60 ticks; the get-code button is handed
					// to TimeCount for the countdown.
					timeCount = new TimeCount(60000L, 1000L, getButton, TiXianCodeActivity.this);
					timeCount.start();
				}else{
					T.showShort(TiXianCodeActivity.this, jsonyz.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
