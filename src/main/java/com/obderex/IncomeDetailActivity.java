/*
 * Lists the earnings for one movie, given by the "movie_id" extra, page by page in an
 * AutoListView. The first request and every pull-to-refresh ask for page 0 with reply code 67,
 * which replaces the list. Loading more raises the shared page counter and asks with code 68,
 * which appends to the list. Every request carries the member id, the session id from
 * MyApplication and an MD5 token built once in InitData.
 */
package com.obderex;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.adapter.IncomeDetailAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.listrefresh.AutoListView;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeDetailActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView listView;
        private LinearLayout emptyLayout;
	private TextView backView, title;
	private ImageButton rgsButton;
	private IncomeDetailAdapter iDetailAdapter;
	private ArrayList<HashMap<String,String>>arrayList=new ArrayList<HashMap<String,String>>();
	/**
	 * The page counter is shared by refresh and load-more; it starts at 0, so the first request
	 * asks for page 0.
	 */
	private int page;
	private String movieid;
	private MyBaseDialog mBaseDialog;
	private String sessionid,userid,token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incomedetaillayout);
		InitView();
		InitData();
	}

	private void InitView() {
		listView = (AutoListView) findViewById(R.id.listView);
		// Sets the page size the list view works with for paging.
		listView.setPageSize(10);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		backView = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText("收入明细");
		rgsButton = (ImageButton) findViewById(R.id.register);
		rgsButton.setVisibility(View.INVISIBLE);
                emptyLayout=(LinearLayout) findViewById(R.id.emptylayout);
	}

	private void InitData() {
		iDetailAdapter = new IncomeDetailAdapter(this);
		listView.setAdapter(iDetailAdapter);
		// The default "" keeps the member id and token strings free of "null" when no id is
		// stored.
		userid=AppSettings.getPrefString(this, "id", "");
		movieid=this.getIntent().getStringExtra("movie_id");
		sessionid=MyApplication.sessionId;
		// The token is fixed for this screen's lifetime and reused by onLoad and onRefresh.
		token=Md5Tool.getMd5("MD5_SALT_PLACEHOLDER"+userid+sessionid);
		HttpUtils.MydoPostAsyn("earning_detail?", "page="+page+"&movie_id="+movieid+"&member_id="+userid+"&session_id="+sessionid+"&token="+token, 67);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				IncomeDetailActivity.this.finish();
			}
		});

	}

	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 67:
			JSONObject jsonlist = (JSONObject) message.obj;
			try {
				// Success needs both "200" and a non-empty "earning" array; otherwise the empty
				// layout replaces the list. A missing "earning" key throws JSONException, which
				// ends the refresh in the catch.
				if (jsonlist.getString("result").equals("200") && jsonlist.getJSONArray("earning").length()>0) {
					ArrayList<HashMap<String,String>> lists= JsonHandler.IncomeDetailHandler(jsonlist);
					iDetailAdapter.setmLists(lists);
					// The size of the returned batch is passed to the list view with each page.
					listView.setResultSize(lists.size());
					listView.onRefreshComplete();
					listView.onLoadComplete();
			
				}else {
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						listView.onRefreshComplete();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				listView.onRefreshComplete();
			}
			break;
		case 68:
			JSONObject jsonlist_more = (JSONObject) message.obj;
			try {
				if (jsonlist_more.getString("result").equals("200")) {
					// Later pages are appended rather than replacing the list.
					this.arrayList=JsonHandler.IncomeDetailHandler(jsonlist_more);
					iDetailAdapter.addItems(this.arrayList);
					listView.setResultSize(this.arrayList.size());
					listView.onLoadComplete();
				}else{
					// Rolls back the counter so the next onLoad asks for the same page again; e.g.
					// page 2 fails, page returns to 1, and the next load requests 2 again.
					page--;
					listView.onLoadComplete();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoad() {
		// The counter is raised before the request, so the page number sent is the next one.
		page++;
		HttpUtils.MydoPostAsyn("earning_detail?", "page="+page+"&movie_id="+movieid+"&member_id="+userid+"&session_id="+sessionid+"&token="+token, 68);
		
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 0, and its code 67 reply replaces the list.
		page=0;
		HttpUtils.MydoPostAsyn("earning_detail?", "page="+page+"&movie_id="+movieid+"&member_id="+userid+"&session_id="+sessionid+"&token="+token, 67);
	}

}
