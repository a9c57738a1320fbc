/*
 * Shows the user's earnings records. On creation it reads the stored member id, takes the session
 * id from the device identifier, and builds an MD5 token over a fixed prefix, the member id and
 * that identifier. It then posts an asynchronous "earning" request tagged 42. The reply arrives in
 * processMessage, which turns a "200" result into a list of string maps and gives it to the list
 * adapter; any other result leaves the list as it was. The back text view closes the screen.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.adapter.ShouyiDetailAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 收益明细
 */
public class ShouyiDetailActivity extends BaseActivity{
	
	private TextView backView;
	private TextView title;
	private ImageButton rgsButton;
	private ListView listView;
	private ShouyiDetailAdapter sAdapter;
	/**
	 * Starts empty, so the adapter shows no rows until a tag-42 reply replaces this reference with
	 * the parsed list.
	 */
	private ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String,String>>();
	private String userid;
	private String sessionid;
	private String token;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyidetaillayout);
		InitView();
		InitData();
	}
	private void InitView()
	{
		backView = (TextView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listView);
		rgsButton = (ImageButton)findViewById(R.id.register);
		// INVISIBLE rather than GONE, so the unused header button still takes up its space in the
		// layout.
		rgsButton.setVisibility(View.INVISIBLE);
	}

	private void InitData()
	{
		userid = AppSettings.getPrefString(ShouyiDetailActivity.this, "id",null);
		sessionid = getDeviceId_2();
		token = Md5Tool.getMd5("<TOKEN_SALT>" +userid + getDeviceId_2());
		// The tag 42 must match the case in processMessage, or the reply is dropped by the default
		// branch.
		HttpUtils.MydoPostAsyn("earning?","member_id="+userid+"&ref=more&session_id="+sessionid+"&token="+token, 42);	
		title.setText("收益记录");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//初始化listview
		sAdapter = new ShouyiDetailAdapter(ShouyiDetailActivity.this);
		listView.setAdapter(sAdapter);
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
		case 42:
			JSONObject jsondetail = (JSONObject) message.obj;
			try {
				// getString throws JSONException when "result" is absent; the catch below logs it
				// and the list stays unchanged.
				if(jsondetail.getString("result").equals("200"))
				{
					arrayList = JsonHandler.SYDetailHandler(jsondetail);
					sAdapter.setmLists(arrayList);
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
