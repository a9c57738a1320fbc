/*
 * Shows the membership recharge plans. On create it sends the device-based session id and a token
 * to "goods?"; a "200" reply with code 47 fills the adapter. Tapping a plan opens ZhifuActivity
 * with that plan's price and id.
 */
package com.obderex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.adapter.HuiYuanAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiyuanActivity extends BaseActivity {

	private ListView listView;
	private TextView backTextView,title;
	private HuiYuanAdapter huiYuanAdapter;
    private ArrayList<HashMap<String, String>>arrayList=new ArrayList<HashMap<String,String>>();
    private String sessionId,token;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huiyuanlayout);
		InitView();
		InitData();
	}

	public void InitView() {
		listView = (ListView) findViewById(R.id.listView);
		backTextView=(TextView) findViewById(R.id.back);
		title=(TextView) findViewById(R.id.title);
	}

	public void InitData() {
		huiYuanAdapter =new HuiYuanAdapter(this);
		listView.setAdapter(huiYuanAdapter);
		title.setText("会员充值");
		backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				HuiyuanActivity.this.finish();
			}
		});
		sessionId =SessionidTool.getDeviceId(this);
		// The token is the MD5 of a fixed prefix plus the session id.
		token =Md5Tool.getMd5("MD5_SALT_PLACEHOLDER"+sessionId);
 
		HttpUtils.MydoPostAsyn("goods?" 	, "client=android&session_id="+sessionId+"&token="+token, 47);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("TAG", "-----");
				HashMap<String, String>hash=(HashMap<String, String>) parent.getAdapter().getItem(position);
				Intent intent=new Intent(HuiyuanActivity.this,ZhifuActivity.class);
				// The row's "price" goes out as "money" and "g_id" as "id" for the payment screen.
				intent.putExtra("money", hash.get("price"));
				intent.putExtra("id", hash.get("g_id"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {

		case 47:
			JSONObject jsonhuiyuan = (JSONObject) message.obj;
			try {
				// A reply other than "200", or a JSONException, leaves the list as it was.
				if (jsonhuiyuan.getString("result").equals("200")) {
					arrayList=JsonHandler.HuiYuanHandler(jsonhuiyuan);
					huiYuanAdapter.setmLists(arrayList);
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
