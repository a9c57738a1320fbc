/*
 * Lists system messages. It attaches an adapter, then posts a "msg" request tagged 50. The session
 * id is the device identifier, and the MD5 token covers a fixed prefix plus that identifier, with
 * no member id. A "200" reply fills the adapter from the parsed list. Tapping a row opens the
 * message detail screen with that row's "title" and "content" values. Opening the screen also
 * clears the stored "push_type" preference.
 */
package com.obderex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.adapter.SystemMsgAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 消息中心
 */
public class SystemMsgActivity extends BaseActivity{
	
	private TextView backView;
	private TextView title;
	private ImageButton rgsButton;
	private ListView listView;
	private MyBaseDialog mBaseDialog;
	private SystemMsgAdapter sMsgAdapter;
	private ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String,String>>();
    private String sessionid;
    private String token;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Reuses the earnings detail layout, which supplies the listView, back, title and register
		// ids looked up in InitView.
		setContentView(R.layout.shouyidetaillayout);
		InitView();
		InitData();
	}
	private void InitView()
	{
		listView = (ListView) findViewById(R.id.listView);
		backView = (TextView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		rgsButton = (ImageButton)findViewById(R.id.register);
		rgsButton.setVisibility(View.INVISIBLE);
	}

	private void InitData()
	{
		//初始化listview
		sMsgAdapter = new SystemMsgAdapter(SystemMsgActivity.this);
		// The adapter is attached before the request at the next step is posted, so it exists when
		// the tag-50 reply calls setmLists.
		listView.setAdapter(sMsgAdapter);
		sessionid = getDeviceId_2();
		token = Md5Tool.getMd5("<TOKEN_SALT>" + getDeviceId_2());
		// The tag 50 must match the case in processMessage for the reply to reach the list.
		HttpUtils.MydoPostAsyn("msg?","&session_id="+sessionid+"&token="+token, 50);	
		title.setText("消息中心");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The row is cast to a string map, because setmLists fills the adapter with the
				// maps parsed from the reply.
				HashMap<String, String> hashMap = (HashMap<String, String>) parent.getAdapter().getItem(position);
				Intent intent = new Intent(SystemMsgActivity.this, SystemDetaildActivity.class);
				intent.putExtra("title", hashMap.get("title"));
				intent.putExtra("content", hashMap.get("content"));
				startActivity(intent);
			}
		});
		
		// The "push_type" preference is reset to an empty string each time this screen is created.
		AppSettings.setPrefString(SystemMsgActivity.this, "push_type", "");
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
		case 50:
			JSONObject jsonsy = (JSONObject) message.obj;
			try {
				// Non-"200" replies leave the list as it was; a missing "result" throws
				// JSONException, which is caught and logged.
				if(jsonsy.getString("result").equals("200"))
				{
					arrayList = JsonHandler.SystemMsgHandler(jsonsy);
					sMsgAdapter.setmLists(arrayList);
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
