/*
 * Handles withdrawal of earnings. The maximum amount arrives as the "all" intent extra and is
 * shown as a hint. The withdraw button validates the typed amount, then opens a pay-password
 * dialog. Confirming posts a "paypwd" check (tag 51), and a "200" reply to that starts a "to_bank"
 * request for the amount (tag 49). A "200" reply to that stores the new "profits" value, updates
 * the hint and shows a success dialog; failures toast the server's "des" text. userid, sessionid
 * and token are set once in InitData and reused by both requests.
 */
package com.obderex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.dialog.OkBaseDialog;
import com.obderex.dialog.PayBaseDialog;
import com.obderex.myinterface.DialogClick;
import com.obderex.myinterface.PayDialogClick;
import com.obderex.util.AppSettings;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 提现页面
 */
public class TiXianActivity extends BaseActivity{
	
	private EditText numberText;
	private EditText codeText;
	private OkBaseDialog mBaseDialog;
	private PayBaseDialog pBaseDialog;
	
	private TextView backView;
	private TextView title;
	
	private String userid;
    private String sessionid;
    private String token;
    
    /**
     * Captured when the amount passes validation and read again when the tag-51 reply sends
     * to_bank. Editing the field after confirming therefore does not change the amount sent.
     */
    private String numberString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixianlayout);
		InitView();
		InitData();
	}
	private void InitView()
	{
		backView = (TextView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		numberText = (EditText)findViewById(R.id.tixiannumber);
		codeText = (EditText)findViewById(R.id.tixiancode);
		//设置说明
		if("0.00".equals(getIntent().getStringExtra("all")))
		{
			numberText.setHint("收益不足，暂时无法提现。");
		}else{
			numberText.setHint("当前最多可提现"+getIntent().getStringExtra("all")+"元");
		}
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.tixian:
			numberString = numberText.getText().toString().trim();
			if(numberString.length()==0)
			{
				T.showShort(TiXianActivity.this, "请输入提现金额");
			}else if(!numberString.matches("\\d+\\.?\\d*|\\.\\d+")){
				T.showShort(TiXianActivity.this, "提现余额错误");
			}else if(Double.valueOf(getIntent().getStringExtra("all"))<Double.valueOf(numberString)){
				T.showShort(TiXianActivity.this, "提现余额不足");
			}
			else if(Double.valueOf(numberString)<0.01){
				T.showShort(TiXianActivity.this, "提现余额错误");
			}
			else{
				pBaseDialog = new PayBaseDialog(TiXianActivity.this, numberString,"确认", "取消");
		        pBaseDialog.setDialogClick(new PayDialogClick() {	
					@Override
					public void setCode() {
						// Lets the user set a payment password from inside the dialog before
						// confirming.
						startActivity(new Intent(TiXianActivity.this, TiXianCodeActivity.class));
					}
					@Override
					public void dialogOk(String paycode) {
						// This progress dialog stays up until a reply hides it through ProGone in
						// case 0, 49 or 51.
						DialogUtils.ProShow(TiXianActivity.this, "加载中,请稍后...");
						HttpUtils.MydoPostAsyn("paypwd?","member_id="+userid+"&pay_pwd="+paycode+"&session_id="+sessionid+"&token="+token+"&ref=ck", 51);
					}
					
					@Override
					public void dialogCancel() {
						pBaseDialog.dismiss();
					}
				});
		        pBaseDialog.show();
			}
			break;
		case R.id.mycode:
			startActivity(new Intent(TiXianActivity.this, TiXianCodeActivity.class));
			break;
		default:
			break;
		}
	}

	private void InitData(){
		userid = AppSettings.getPrefString(TiXianActivity.this, "id",null);
		sessionid = getDeviceId_2();
		token = Md5Tool.getMd5("<TOKEN_SALT>" + userid + getDeviceId_2());
		title.setText("我的提现");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		// A message with what 0 only hides the progress dialog.
		case 0:
			DialogUtils.ProGone();
			break;
		case 49:
			JSONObject jsonsy = (JSONObject) message.obj;
			try {
				if(jsonsy.getString("result").equals("200"))
				{
					// The new balance is saved under "profits" and also becomes the new maximum in
					// the hint.
					AppSettings.setPrefString(TiXianActivity.this, "profits", jsonsy.getString("profits"));
					numberText.setHint("当前最多可提现"+jsonsy.getString("profits")+"元");
					DialogUtils.ProGone();
					mBaseDialog = new OkBaseDialog(TiXianActivity.this, "提现成功，1-2个工作日内将会把金额转入到你绑定的银行卡中，谢谢。");
			        mBaseDialog.setDialogClick(new DialogClick() {
						@Override
						public void dialogOk() {
							mBaseDialog.dismiss();
						}
						
						@Override
						public void dialogCancel() {
							
						}
					});
			        mBaseDialog.show();
				}else{
					DialogUtils.ProGone();
					T.showShort(TiXianActivity.this, jsonsy.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 51:
			JSONObject jsontx = (JSONObject) message.obj;
			try {
				if(jsontx.getString("result").equals("200"))
				{
					// The password dialog closes only when the password is accepted; on failure it
					// stays open so the user can retry.
					pBaseDialog.dismiss();
					// The progress dialog stays visible during this second request and is hidden
					// when the tag-49 reply arrives.
					HttpUtils.MydoPostAsyn("to_bank?","member_id="+userid+"&session_id="+sessionid+"&token="+token+"&money="+numberString, 49);	
				}else{
					T.showShort(TiXianActivity.this, jsontx.getString("des"));
					DialogUtils.ProGone();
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
