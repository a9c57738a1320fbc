/*
 * Shows a paged list of comments for the movie whose id is held in
 * MovieDetailActivityNew.movie_id. On creation it requests page 0 with code 13, and that reply
 * replaces the adapter's list. When the list is idle at its last row, it requests the next page
 * with code 14, and that reply is appended. Two things gate paging: the canload flag and the
 * loading footer's visibility. Another page is requested only if the last reply held exactly 10
 * items and no load is already showing. The session id and token are computed once and reused for
 * every page.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.adapter.MoviePinglunAdapter_More;
import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MorePinglunActivity extends BaseActivity {

	/**
	 * Also acts as an in-flight marker: set VISIBLE when a page-load request is sent and back to
	 * GONE when the code-14 reply is handled.
	 */
	private LinearLayout loadLayout;		//加载更多

	private TextView title;
	private Button rgsButton;
	public ListView autoListView;
	
	private TextView nick;
	private ImageView logo;

	public MoviePinglunAdapter_More mPinglunAdapter;
	/**
	 * Starts at 0 for the first request and only ever grows by one per load-more request.
	 */
	private int page = 0;
	/**
	 * Stays false until the first page arrives, so no scroll can start a load before then.
	 */
	private boolean canload = false;		//判断是否有新数据
	private String sessionId;
	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morepinglunlayout);
		InitView();
		InitData();

	}

	private void InitView()
	{
		title = (TextView)findViewById(R.id.title);
		title.setText("评论");
		rgsButton = (Button)findViewById(R.id.register);
		rgsButton.setVisibility(View.GONE);
		
		autoListView = (ListView)findViewById(R.id.autoListview);
		
		nick = (TextView)findViewById(R.id.nick);
		logo=(ImageView)findViewById(R.id.logo);
		
		loadLayout = (LinearLayout)findViewById(R.id.loadlayout);

	}

	private void InitData()
	{

		mPinglunAdapter = new MoviePinglunAdapter_More(MorePinglunActivity.this);

		autoListView.setAdapter(mPinglunAdapter);
		
		sessionId = MyApplication.sessionId;
		// The token is the MD5 of the literal prefix followed by the application's session id.
		token=Md5Tool.getMd5("TOKEN_SALT"+sessionId);
		
		//评论第一页
		 page=0;
		HttpUtils.MydoPostAsyn("cmt?", "movie_id="+MovieDetailActivityNew.movie_id+"&page="+page+"&ref=view&session_id="+sessionId+"&token="+token, 13);
		autoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(canload)
				{
					if(loadLayout.getVisibility()==View.GONE)
					{
						// Example: with 10 items, the last visible position must reach 9 (count
						// minus one) while scrolling has stopped.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
							loadLayout.setVisibility(View.VISIBLE);
							Log.d("TAG", "滑到最底部");
							page = page+1;
							loadMore(page);		
						}
					}
				}
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
			}
		});
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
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
		case 13:
			JSONObject jsonpinglun = (JSONObject)msg.obj;
			try {
				if(jsonpinglun.getString("result").equals("200"))
				{
					if(!(jsonpinglun.getJSONArray("cmt_list").length()<=0))
					{
						ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String,String>>();
						alist = JsonHandler.PinglunHandler(jsonpinglun.getJSONArray("cmt_list"));
						mPinglunAdapter.setmLists(alist);
						// A full page of 10 means more may follow; any other count ends paging. An
						// empty cmt_list leaves canload unchanged.
						if(alist.size()==10)
						{
							canload = true;

						}else {
							canload = false;

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case 14:
			JSONObject jsonpinglun_more = (JSONObject)msg.obj;
			try {
				if(jsonpinglun_more.getString("result").equals("200"))
				{
					if(!(jsonpinglun_more.getJSONArray("cmt_list").length()<=0))
					{
						ArrayList<HashMap<String, String>> alist_more=new ArrayList<HashMap<String,String>>();
						alist_more = JsonHandler.PinglunHandler(jsonpinglun_more.getJSONArray("cmt_list"));
						// Later pages are appended, whereas the first page at 288 replaces the
						// list.
						mPinglunAdapter.addItems(alist_more);
						if(alist_more.size()==10)
						{
							canload = true;
						}else {
							canload = false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The footer is hidden outside the try, so it resets even when parsing throws or the
			// result is not "200". This lets a later scroll send another request.
			loadLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * The parameter shadows the field. The query matches the first-page request except for code
	 * 14, which routes the reply to the append branch.
	 */
	public void loadMore(int page) {
		HttpUtils.MydoPostAsyn("cmt?", "movie_id="+MovieDetailActivityNew.movie_id+"&page="+page+"&ref=view&session_id="+sessionId+"&token="+token, 14);
		
	}


	
}
