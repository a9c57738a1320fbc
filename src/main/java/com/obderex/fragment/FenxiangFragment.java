/*
 * Shows the member's shared films with total and yesterday income, plus a share button and an
 * introduction button. onResume fetches the list only while the loginload preference is set, and
 * pull-to-refresh fetches it unconditionally. The reply is posted as message 56 or 57 to a handler
 * that fills the adapter, sets the income text and ends the list's refresh state. A successful
 * load clears loginload, so later resumes do not refetch until that preference is set again.
 */
package com.obderex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.IncomeDetailActivity;
import com.obderex.JieshaoActivity;
import com.obderex.LoginActivity;
import com.obderex.R;
import com.obderex.WebviewActivity;
import com.obderex.adapter.FenxiangAdapter;
import com.obderex.dialog.FenxiangBaseDialog;
import com.obderex.dialog.MovieBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.listrefresh.AutoListView;
import com.obderex.myinterface.DialogClick;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FenxiangFragment extends Fragment implements AutoListView.OnRefreshListener,
AutoListView.OnLoadListener{
	private View view;
	private Button jieshao;
	private ImageButton shareButton;
	public FenxiangAdapter fenxiangAdapter;
	private MovieBaseDialog mBaseDialog;
	private TextView allView,yesView;
	private LinearLayout emptyLayout,loginLayout;
	private String sessionId;
	private String token;
	/**
	 * Member id read from preferences in getData; it is sent with the request and mixed into the
	 * token.
	 */
	private String userid;
	private AutoListView listView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
		  view=layoutInflater.inflate(R.layout.fenxianglayout, null);
		InitView();
		InitData();
		InitListener();
		return view;
	}
	public void InitData(){
		fenxiangAdapter=new FenxiangAdapter(getActivity());
		
		listView.setAdapter(fenxiangAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 
             @Override
             public void onItemClick(AdapterView<?> parent, View view,
                             int position, long id) {
            	 Log.d("TAG", "分享-------");
            	 	HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
							.getAdapter().getItem(position);
            	 	
            	 	// The tapped row's movie_id is passed as text, so a missing key becomes the
            	 	// string "null".
            	 	Intent intent=new Intent(getActivity(),IncomeDetailActivity.class);
                     intent.putExtra("movie_id", hashMap.get("movie_id")+"");
                    startActivity(intent);
             }
     });

	}
	public void InitView(){
		shareButton=(ImageButton)	view.findViewById(R.id.share);
		emptyLayout=(LinearLayout) view.findViewById(R.id.emptylayout);
		jieshao=(Button) view.findViewById(R.id.jieshao);
		listView=(AutoListView) view.findViewById(R.id.listView);
		listView.setPageSize(10);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// Load-more is switched off here and onLoad below is empty, so only resume and
		// pull-to-refresh fetch data.
		listView.setLoadEnable(false);
		loginLayout=(LinearLayout) view.findViewById(R.id.loginlayout);
		allView=(TextView) view.findViewById(R.id.allday);
		yesView=(TextView) view.findViewById(R.id.yesterday);
		// loginLayout holds the income text and stays hidden until a successful reply (message 56)
		// shows it.
		loginLayout.setVisibility(View.GONE);
	}
	public void InitListener(){
		jieshao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),JieshaoActivity.class));
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A stored member id counts as logged in. Then the share dialog opens, and its OK
				// opens WebviewActivity; otherwise a login prompt opens, and its OK opens
				// LoginActivity. Every button dismisses its dialog first.
				if(AppSettings.getPrefString(getActivity(), "id", null)!=null){
					fBaseDialog=new FenxiangBaseDialog(getActivity(), "", new DialogClick() {
						
						@Override
						public void dialogOk() {
							Log.d("TAG", "-----ok");
							fBaseDialog.dismiss();
							getActivity().startActivity(new Intent(getActivity(), WebviewActivity.class));
						}
						
						@Override
						public void dialogCancel() {
							Log.d("TAG", "-----cancel");
							fBaseDialog.dismiss();
						}
					});
					fBaseDialog.show();
				}else {
					mBaseDialog = new MovieBaseDialog(getActivity(),
							"你还未登录", "登录", "取消");
					mBaseDialog.setDialogClick(new DialogClick() {

						@Override
						public void dialogOk() {

							mBaseDialog.dismiss();
							startActivity(new Intent(getActivity(),LoginActivity.class));
						}

						@Override
						public void dialogCancel() {
							mBaseDialog.dismiss();
						}
					});
					mBaseDialog.show();
					
				}
			}
		});
	}
	/**
	 * Kept as a field so the dialog's own callbacks can reach it to dismiss it.
	 */
	private FenxiangBaseDialog fBaseDialog;
	@Override
	public void onResume(){
		super.onResume();
		
		// Without loginload, the empty layout is shown unless an earlier success left loginLayout
		// visible, in which case the earlier data stays on screen.
		if (AppSettings
				.getPrefString(getActivity(), "loginload", null) != null) {
			getData();
			
		} else {
			if(loginLayout.getVisibility()!=View.VISIBLE){
				emptyLayout.setVisibility(View.VISIBLE);	
			}
			
		}
	}
	/**
	 * Reads the member id and device id afresh on each call. The token is an MD5 of a fixed prefix
	 * followed by the member id and then the device id.
	 */
	private void getData(){
		userid=AppSettings.getPrefString(getActivity(), "id", "");
		sessionId = SessionidTool.getDeviceId(getActivity());
		token = Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER" + userid
				+ sessionId);
		try {
			HttpUtils.doPostAsyn(
					"http://movie-api.example/film?",
			new StringBuilder().append("member_id=")
					.append(userid).append("&ref=view&session_id=")
					.append(sessionId).append("&token=").append(token)
					.toString(), new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					try {
						JSONObject jsonjilu=new JSONObject(result);
						Log.d("TAG", "我的分享返回信息："+jsonjilu);
			               try {
							// Success needs result "200" and a non-empty film_list. Anything else,
							// including an empty list, posts 57. A missing key throws, and nothing
							// is posted.
							if (jsonjilu.getString("result").equals("200")&&jsonjilu.getJSONArray("film_list").length()>0) {
								Message message=new Message();
								message.obj=jsonjilu;
								message.what=56;
								handler.sendMessage(message);
							}else {
								Message message=new Message();
								message.what=57;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Handler handler=new Handler(){
		 public void handleMessage(Message msg) {
				switch (msg.what) {
				// Replaces the list, reports its size to the list view, and closes both the
				// refresh and load states.
				case 56:
					emptyLayout.setVisibility(View.GONE);
					loginLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					Log.d("TAG", "-------读取分享数据----");
					ArrayList<HashMap<String, Object>> mLists=new ArrayList<HashMap<String,Object>>();
					mLists=JsonHandler.MyMovieHandler((JSONObject)msg.obj);
					fenxiangAdapter.setmLists(mLists);
					 listView.setResultSize(mLists.size());
					 listView.onRefreshComplete();
					 listView.onLoadComplete();
					 JSONObject jObject=(JSONObject)msg.obj;
					// If an income field is missing, only the text update is skipped; the list is
					// already filled.
					try {
						allView.setText("总收入(元)："+jObject.getString("total_revenue"));
						yesView.setText("昨日收入(元)："+jObject.getString("yday_earning"));
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					 // Clearing loginload makes the next onResume skip the fetch, so returning to
					 // this screen keeps the shown data.
					 AppSettings.setPrefString(getActivity(),
								"loginload",null);
					break;
				// Hides the list and income area, shows the empty layout, and ends
				// pull-to-refresh.
				case 57:
					loginLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					listView.onRefreshComplete();
					break;
				default:
					break;
				}
		 };
	};
	@Override
	public void onRefresh() {
		// Pull-to-refresh ignores loginload and always fetches.
		getData();
	}
	@Override
	public void onLoad() {
		
	}
}
