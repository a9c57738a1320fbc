/*
 * Shows one member's space: the member id from the launching intent is posted to the space
 * endpoint with the app's session id and an MD5 token, and the replies come back through
 * processMessage, picked by message code. Code 62 carries the first page. It fills the avatar,
 * nickname, title, play and comment counts and replaces the adapter's rows. Code 63 carries each
 * further page, which is appended to the list. onLoad asks for a further page when a drag reaches
 * the bottom of the scroll view. page and canload keep those requests one at a time and the page
 * number in step with what has loaded.
 */
package com.obderex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obderex.adapter.YingshiAdapter_personal;
import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.Md5Tool;
import com.obderex.util.T;
import com.obderex.wdigets.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity{

	private ImageView logo;
	private TextView nick,title,bofangView,pinglunView;
	private String member_id;
	private String sessionId;
	private String token;
	/**
	 * Zero-based page index sent with each request. onLoad raises it before asking, and a code-63
	 * reply whose result is not 200 lowers it again, so the same page is asked for next time.
	 */
	private int page=0;
	/**
	 * Allows only one load-more request at a time. It is cleared when a request starts and set
	 * again when the reply to message 63 arrives.
	 */
	private boolean canload=true;
	/**
	 * Footer shown while a further page loads. The touch handler only starts a load while it is
	 * GONE, so it acts as a second guard beside canload.
	 */
	private LinearLayout loadLayout;
	public YingshiAdapter_personal yingshiAdapter;
	public MyListView autoListView;
	private ScrollView scrollView;
	private Button rgsButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personallayout);
		InitView();
		InitData();	
	}
	private void InitView() {
		title=(TextView) findViewById(R.id.title);
		rgsButton=(Button) findViewById(R.id.register);
		rgsButton.setVisibility(View.GONE);
		autoListView=(MyListView) findViewById(R.id.autoListview);
		nick=(TextView) findViewById(R.id.nick);
		logo=(ImageView) findViewById(R.id.logo);
		bofangView=(TextView) findViewById(R.id.bofang);
		pinglunView=(TextView) findViewById(R.id.pinglun);
		scrollView=(ScrollView) findViewById(R.id.scrollView);
		loadLayout=(LinearLayout) findViewById(R.id.loadlayout);
	}
	private void InitData() {
		yingshiAdapter=new YingshiAdapter_personal(this);		
		autoListView.setAdapter(yingshiAdapter);

		member_id=getIntent().getStringExtra("id");
		Log.d("TAG", "进来的id："+member_id);
		sessionId=MyApplication.sessionId;
		// The MD5 of a fixed prefix followed by member id and session id. It is computed once here
		// and reused by onLoad and onRefresh, so those requests carry the id and session read at
		// creation.
		token=Md5Tool.getMd5("TOKEN_SALT"+member_id+sessionId);
		// First page, page 0, with reply code 62.
		HttpUtils.MydoPostAsyn("space?",
				"space_id="+member_id+"&page="+page+"&session_id="+sessionId+"&token="+token,62);
		autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> hashMap = (HashMap<String, Object>) arg0
								.getAdapter().getItem(arg2);
						// Each adapter row is a map. Only its movie_id value, turned into a string
						// with +"", is passed to the detail screen.
						Intent intent = new Intent(PersonalActivity.this,
								MovieDetailActivityNew.class);
						Log.d("TAG", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0123\ufffd"+hashMap.get("movie_id"));
						intent.putExtra("movie_id", hashMap.get("movie_id")+"");
						startActivity(intent);
				}
				});
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_MOVE:
					int scrollY=arg0.getScrollY();         
					int height=arg0.getHeight();           
					int scrollViewMeasuredHeight= scrollView.getChildAt(0).getMeasuredHeight();
					   // 当滚动到头的时候的判断   
					if(scrollY==0){
						Log.d("TAG","滑动到了顶端 view.getScrollY()="+scrollY);
					}
					    // 当滚动到尾的时候的判断  
					if((scrollY+height)==scrollViewMeasuredHeight){
						Log.d("TAG", "滑动到了底部 scrollY="+scrollY);
					   // 加载更多功能的代码
					    if(canload&&(loadLayout.getVisibility()==View.GONE)){
					    	canload=false;
					    	loadLayout.setVisibility(View.VISIBLE);
					    	onLoad();
					    }
				}	   
				break;

				default:
					break;
				}
				// Returning false leaves the event to the ScrollView, so it still scrolls.
				return false;
			}});
	}
	/**
	 * Only the back control is handled here, by closing the screen; any other id is ignored.
	 */
	public void onClick(View v)
	{
		switch (v.getId()) {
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
		case 62:
			JSONObject jsonlist=(JSONObject) msg.obj;
			try {
				// The result is compared as a string. A reply without a result key throws
				// JSONException, which is only printed.
				if(jsonlist.getString("result").equals("200")){
					ImageLoaderHelper.getInstance(PersonalActivity.this).displayImage(jsonlist.getString("space_avatar"), logo, R.drawable.def_avatar, 100); 
					nick.setText(jsonlist.getString("space_nick_name"));
					title.setText(jsonlist.getString("space_nick_name")+"的空间");
					bofangView.setText("播放  "+jsonlist.getString("play_total"));
					pinglunView.setText("评论  "+jsonlist.getString("cmt_total"));
					ArrayList<HashMap<String, Object>> yingshiLists=new ArrayList<HashMap<String, Object>>();
					yingshiLists=JsonHandler.ListHandler_personal(jsonlist);
					// setmLists replaces the rows, unlike addItems for code 63, so a first-page
					// reply starts the list over.
					yingshiAdapter.setmLists(yingshiLists);
				} else {
					T.showShort(PersonalActivity.this, jsonlist.getString("des"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		
			break;	
		case 63:
			JSONObject jsonlist_more=(JSONObject) msg.obj;
			try {
				if(jsonlist_more.getString("result").equals("200")){
					ArrayList<HashMap<String, Object>> yingshiLists_more=new ArrayList<HashMap<String, Object>>();
					yingshiLists_more=JsonHandler.ListHandler_personal(jsonlist_more);
					yingshiAdapter.addItems(yingshiLists_more);
			    	Log.d("TAG", "更多-----");
				} else {
					// Undoes onLoad's increment so the refused page number is requested again.
					page--;
					T.showShort(PersonalActivity.this, jsonlist_more.getString("des"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	// Runs after either outcome and after a JSON error, so the next bottom reach can load
	    	// again.
	    	loadLayout.setVisibility(View.GONE);
	    	canload=true;
						
			break;	
		}
	}
	/**
	 * Called from the touch handler after canload has been cleared. For example, after the first
	 * page, page goes from 0 to 1 here. The reply arrives as code 63 and is appended.
	 */
	public void onLoad() {
		page++;
		HttpUtils.MydoPostAsyn("space?",
				"space_id="+member_id+"&ref=list&page="+page+"&session_id="+sessionId+"&token="+token,63);	
		
	}
	/**
	 * Resets to page 0 and asks again with code 62, whose handler replaces the whole list.
	 */
	public void onRefresh(){
		page=0;
		HttpUtils.MydoPostAsyn("space?",
				"space_id="+member_id+"&page="+page+"&session_id="+sessionId+"&token="+token,62);	
	}
}
