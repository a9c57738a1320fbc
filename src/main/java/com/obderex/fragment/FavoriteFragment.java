/*
 * Shows the signed-in member's favorites in a grid, fetched page by page from a remote endpoint.
 * The first page is requested the first time the fragment becomes visible and again on every
 * resume. Further pages are requested when scrolling stops at the last grid cell. Each network
 * callback parses the reply and posts a numbered message to the handler, which runs on the thread
 * that created it and alone changes the views, the adapter, canload and page rollback.
 * onCreateView builds the views, session values and adapter that the handler and the request
 * builders use.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.JiluActivity;
import com.obderex.MovieDetailActivityNew;
import com.obderex.R;
import com.obderex.adapter.JiluAdapter;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment{
	private View view;
	/**
	 * True only while the last page received held exactly 10 items, which is read as "more may
	 * follow"; the scroll listener checks it before asking for another page.
	 */
	private boolean canload;
	public RelativeLayout emptyLayout;
	public GridView gridView;
	public JiluAdapter jiluAdapter;
	/**
	 * Zero-based page index sent with each request. onResume resets it to 0, the scroll listener
	 * increments it before loadMore, and message 77 decrements it so the same page is retried.
	 */
	private int page;
	/**
	 * Set in InitData to the device id; the token is an MD5 of a fixed prefix followed by this id,
	 * and both go with every request.
	 */
	private String sessionId;
	private String token;
	private LinearLayout loadLayout;
	private TextView loadView;
	private MyBaseDialog baseDialog;
	private String movie_id="";
	/**
	 * Makes the visibility-triggered request fire only on the first time the fragment becomes
	 * visible.
	 */
	private boolean isload;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {  
	    super.setUserVisibleHint(isVisibleToUser);  
	    if (isVisibleToUser == true && isload==false) {  
	    	JiluActivity.flag=1;
	    	movie_id="";
	    	try {
				// The query string carries the member id from preferences (empty if unset), the
				// current page, the session id and the token.
				HttpUtils.doPostAsyn(
						"http://movie-api.example/favorites?",
				new StringBuilder().append("member_id=")
						.append(AppSettings.getPrefString(getActivity(), "id", ""))
						.append("&page=").append(page)
						.append("&ref=view&session_id=").append(sessionId)
						.append("&token=").append(token)
						.toString(), new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						try {
							JSONObject jsonjilu=new JSONObject(result);
							Log.d("TAG", "我的收藏返回信息："+jsonjilu);
				               try {
								// Success needs result "200" and a non-empty fav_list. An empty
								// list or any other code posts 74, which shows the empty layout. A
								// missing key throws, and nothing is posted.
								if (jsonjilu.getString("result").equals("200")&&jsonjilu.getJSONArray("fav_list").length()>0) {
									Message message=new Message();
									message.obj=jsonjilu;
									message.what=73;
									handler.sendMessage(message);
								}else {
									Message message=new Message();
									message.what=74;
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
			// Set as soon as the request is queued, not when it succeeds, so a failed first load
			// is not repeated by later visibility changes; onResume still reloads.
			isload=true;
	    }
	}
	private Handler handler=new Handler(){
		 public void handleMessage(Message msg) {
				// Replies can arrive after the fragment has left its activity. Returning here
				// keeps the preference write and view updates below from running without one.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				// Replaces the whole list with the first page. For example, 10 items set canload
				// to true; 7 items set it to false, so scrolling stops requesting pages.
				case 73:
					emptyLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					ArrayList<HashMap<String, Object>> mLists=new ArrayList<HashMap<String,Object>>();
					mLists=JsonHandler.FavoriteHandler((JSONObject)msg.obj);
					jiluAdapter.setmLists(mLists);
					 if (mLists.size()==10) {
						canload=true;
					}else {
						canload=false;
					}
					 
					 // Stores the raw reply text under fenxiang_detail in preferences.
					 AppSettings.setPrefString(getActivity(),
								"fenxiang_detail",(JSONObject)msg.obj+"");
					break;
				case 74:
					 emptyLayout.setVisibility(View.VISIBLE);
					 gridView.setVisibility(View.GONE);
					break;
				// Appends a further page to the adapter. Hiding loadLayout re-arms the scroll
				// trigger.
				case 75:
					ArrayList<HashMap<String, Object>> mMoreLists=new ArrayList<HashMap<String,Object>>();
					mMoreLists=JsonHandler.FavoriteHandler((JSONObject)msg.obj);
					if (mMoreLists.size()==10) {
						canload=true;
					}else {
						canload=false;
					}
					jiluAdapter.addItems(mMoreLists);
					loadLayout.setVisibility(View.GONE);
					break;
				// An empty or non-200 later page ends paging for this list until onResume reloads
				// it.
				case 76:
					loadView.setText("已加载完毕");
					loadLayout.setVisibility(View.GONE);
					canload=false;
					break;
				// Sent only when a later reply is not valid JSON. Undoing the increment makes the
				// next scroll request that same page again.
				case 77:
					page-=1;
					loadLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
		 };
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
		  view=layoutInflater.inflate(R.layout.jilulayoutbak, null);
		// InitView must run first, because InitData and InitListener both use the grid it looks
		// up.
		InitView();
		InitData();
		InitListener();
		return view;
	}
	public void InitView(){
		emptyLayout=(RelativeLayout) view.findViewById(R.id.historyempty);
		gridView=(GridView) view.findViewById(R.id.gridView);
		loadLayout=(LinearLayout) view.findViewById(R.id.loadlayout);
		loadView=(TextView) view.findViewById(R.id.loadtxt);
	}
	public void InitListener(){
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {   
		    
		     public void onScrollStateChanged(AbsListView view, int  scrollState) {   
		    	 Log.d("TAG", "可见长度："+view.getLastVisiblePosition());
		    	 // A visible loadLayout means a page request is still outstanding, so it also
		    	 // blocks duplicate requests.
		    	 if(canload&&loadLayout.getVisibility()==View.GONE){
		    		 // Fires only once scrolling settles with the adapter's last item on screen.
		    		 // For example, with 10 items the last visible position is 9, which equals
		    		 // count minus 1, so page goes from 0 to 1 and loadMore(1) runs.
		    		 if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState  
		                     && view.getLastVisiblePosition() == ( view.getCount() - 1 )  ) { 
		                 
		                //当滑到底部的时候，加载下一页
		            	 loadLayout.setVisibility(View.VISIBLE);
		            	 Log.d("TAG", "滑到最底部");
		            	 page+=1;
		            	 loadMore(page);
		                  
		                   
		             } 
		    	 }
		     }

		     public void onScroll(AbsListView view, int  firstVisibleItem, int visibleItemCount, int totalItemCount) {   

		     }
		});
	}
	/**
	 * Sends the same parameters as the first load but reports through messages 75, 76 and 77, so
	 * results are appended to the list rather than replacing it.
	 */
	private void loadMore(int page) {
		try {
			HttpUtils.doPostAsyn(
					"http://movie-api.example/favorites?",
			new StringBuilder().append("member_id=")
					.append(AppSettings.getPrefString(getActivity(), "id", ""))
					.append("&page=").append(page)
					.append("&ref=view&session_id=").append(sessionId)
					.append("&token=").append(token)
					.toString(), new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					try {
						JSONObject jsonjilu=new JSONObject(result);
						Log.d("TAG", "我的收藏返回信息："+jsonjilu);
			               try {
							if (jsonjilu.getString("result").equals("200")&&jsonjilu.getJSONArray("fav_list").length()>0) {
								Message message=new Message();
								message.obj=jsonjilu;
								message.what=75;
								handler.sendMessage(message);
							}else {
								Message message=new Message();
								message.what=76;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(77);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void InitData(){
		sessionId = SessionidTool.getDeviceId(getActivity());
		token = Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER" + sessionId);
		jiluAdapter=new JiluAdapter(getActivity());
		gridView.setAdapter(jiluAdapter);
		
		
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view,
                                 int position, long id) {
                	 	// Items are the maps built by JsonHandler.FavoriteHandler. movie_id is
                	 	// passed on as text, so a missing key becomes the string "null".
                	 	HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
								.getAdapter().getItem(position);
                         Intent intent=new Intent(getActivity(),MovieDetailActivityNew.class);
                         Log.d("TAG", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0123\ufffd" + hashMap.get("movie_id"));
                         intent.putExtra("movie_id", hashMap.get("movie_id")+"");
                        startActivity(intent);
                 }
         });
	}
	@Override
	public void onResume(){
		super.onResume();
		Log.d("TAG", "onResume-----我的分享----");
		// Every resume goes back to page 0 and reloads it, which replaces whatever was paged in;
		// canload is then recomputed from that reply.
		page=0;
		try {
			HttpUtils.doPostAsyn(
					"http://movie-api.example/favorites?",
			new StringBuilder().append("member_id=")
					.append(AppSettings.getPrefString(getActivity(), "id", ""))
					.append("&page=").append(page)
					.append("&ref=view&session_id=").append(sessionId)
					.append("&token=").append(token)
					.toString(), new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					try {
						JSONObject jsonjilu=new JSONObject(result);
						Log.d("TAG", "我的收藏返回信息onresume："+jsonjilu);
			               try {
							if (jsonjilu.getString("result").equals("200")&&jsonjilu.getJSONArray("fav_list").length()>0) {
								Message message=new Message();
								message.obj=jsonjilu;
								message.what=73;
								handler.sendMessage(message);
							}else {
								Message message=new Message();
								message.what=74;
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
}
