/*
 * Shows a single message whose title and content come in as the intent extras "title" and
 * "content". Titles longer than six characters are cut to their first three characters, "***" and
 * their last three. The back text view finishes the activity. processMessage ignores every
 * message, and getDeviceId_2 only returns the telephony device identifier.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obderex.base.BaseActivity;

/*
 * 消息详情
 */
public class SystemDetaildActivity extends BaseActivity{
	
	private TextView backView;
	private TextView title;
	private TextView showcard;
	private String contentString;
	private String titleString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemdetaillayout);
		InitView();
		InitData();
	}
	private void InitView()
	{
		backView = (TextView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		showcard = (TextView)findViewById(R.id.msgdetail);
	}

	private void InitData()
	{
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleString = getIntent().getStringExtra("title");
		contentString = getIntent().getStringExtra("content");
		if(titleString.length() > 6)
		{
			// For example, an eight-character title "12345678" becomes "123***678".
			titleString = titleString.substring(0, 3)+"***"+titleString.substring(titleString.length()-3, titleString.length());
		}
		title.setText(titleString);
		// The three leading spaces indent the first line of the content.
		showcard.setText("   "+contentString);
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
		
	}

}
