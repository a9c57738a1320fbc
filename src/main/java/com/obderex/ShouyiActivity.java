/*
 * A static earnings menu. It sets its title, wires back to finish and routes two rows by view id.
 * It sends no requests, and processMessage handles no code.
 */
package com.obderex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.util.AppSettings;

/**
 * Earnings screen. It shows a title, its cash-out item hands the stored profits on to
 * TiXianActivity, and its record item opens the earnings rows (ShouyiDetailActivity).
 */
public class ShouyiActivity extends BaseActivity {
	private TextView backView;
	private TextView title;
	private String sessionid;
	private String userid;
	private String token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyilayout);
		InitView();
		InitData();
	}

	private void InitView() {
		backView=(TextView) findViewById(R.id.back);	
		title=(TextView) findViewById(R.id.title);
	}
	private void InitData() {
		
		title.setText("我的收益");
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The device id from TelephonyManager.
	 */
	public  String getDeviceId_2() {
	    TelephonyManager TelephonyMgr = (TelephonyManager) ShouyiActivity.this
	            .getSystemService(TELEPHONY_SERVICE);
	    String deviceId = TelephonyMgr.getDeviceId();
	    return deviceId;
	} 
	/**
	 * Only the two row ids are handled; any other id is ignored.
	 */
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.tixianlayout:
			Intent intent=new Intent(this,TiXianActivity.class);
			// The stored profits preference is passed as the "all" extra, with "0.00" when none is
			// saved.
			intent.putExtra("all",AppSettings.getPrefString(ShouyiActivity.this, "profits", "0.00") );
			startActivity(intent);
			break;
		case R.id.shouyijilulayout:
			startActivity(new Intent(this, ShouyiDetailActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * No message code has a case, so every message is dropped.
	 */
	@Override
	public void processMessage(Message msg)
	{
		switch(msg.what){
		default:
			break;
		}
	}
}
