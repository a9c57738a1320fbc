/*
 * Shows a paged movie list in an AutoListView. Pages come from "movie?" with ref=list, the page
 * number, a device-derived session id and an MD5 token. The first load and pull-to-refresh both
 * reset page to 0 and post under request code 7. Loading more increments page and posts under code
 * 8. Tapping a row opens the movie detail screen with its movie_id, and animation() fades out the
 * top text view.
 */
package com.obderex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obderex.MovieDetailActivityNew;
import com.obderex.R;
import com.obderex.adapter.YingshiAdapter;
import com.obderex.listrefresh.AutoListView;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;

import java.util.HashMap;

public class YingshiFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Zero-based page last requested. onLoad advances it before posting; onRefresh and InitData
	 * set it back to 0.
	 */
	private int page = 0;
	private View view;
	private TextView topView;
	public AutoListView autoListView;
	public YingshiAdapter yingshiAdapter;
	private String sessionId,token;
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		  view = LayoutInflater.from(getActivity()).inflate(
				  R.layout.yingshilayout, null);
		  InitView();
		  InitData();
	    return view;
	  }
	  private void InitView(){
		 	autoListView = (AutoListView) view.findViewById(R.id.autoListview);
		 	// The list is given a page size of 10 along with this fragment as its refresh and load
		 	// listener.
		 	autoListView.setPageSize(10);
		 	autoListView.setOnRefreshListener(this);
			autoListView.setOnLoadListener(this);
			topView = (TextView) view.findViewById(R.id.top);
	  }
	/**
	 * Fades topView from fully opaque to fully transparent over 4000 ms. When the fade ends it
	 * sets the view to GONE so it no longer takes space.
	 */
	public void animation(){
		AlphaAnimation animation = new AlphaAnimation(1, 0);// 从不透明到透明
		animation.setDuration(4000);// 设置动画持续时间
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {   }
			@Override
			public void onAnimationEnd(Animation animation) {
			topView.setVisibility(View.GONE);
			}
			});
		topView.setAnimation(animation);// 给画面设置动画
		animation.startNow();//你用start方法也行
	}
	  private void InitData(){
			yingshiAdapter = new YingshiAdapter(getActivity());
			autoListView.setAdapter(yingshiAdapter);
			//获取session_id
			sessionId = SessionidTool.getDeviceId(getActivity());
			//获取token值
			token = Md5Tool.getMd5("YOUR_TOKEN_SALT"+sessionId);
			// Starts at page 0 with code 7, the same request onRefresh sends.
			page = 0;
			HttpUtils.MydoPostAsyn("movie?", "ref=list&page="+ page +"&session_id=" + sessionId + "&token=" + token, 7);
			
			autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0,
										View view, int position, long id) {
					// Rows are maps keyed by "movie_id". The id is passed as a string, so a
					// missing id arrives as "null".
					HashMap<String, Object> map = (HashMap<String, Object>) arg0.getAdapter().getItem(position);
					Log.d("TAG", "---id:" + map.get("movie_id") + "----\ufffd\ufffd\ufffd\ufffd:" + map.get("movie_name"));
					Intent intent = new Intent(getActivity(),MovieDetailActivityNew.class);
					Log.d("TAG", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0123\ufffd" + map.get("movie_id"));
					intent.putExtra("movie_id", map.get("movie_id") + "");
					startActivity(intent);

				}
			});
	  }
		/**
		 * page is advanced before posting, so after pages 0 and 1 the next call requests page 2.
		 */
		@Override
		public void onLoad() {
			// 加载数据
			page ++;
			HttpUtils.MydoPostAsyn("movie?", "ref=list&page="+ page +"&session_id=" + sessionId + "&token=" + token, 8);
		}
		@Override
		public void onRefresh() {
			// Resets to page 0, so the next onLoad asks for page 1.
			page = 0;
			// 刷新
			HttpUtils.MydoPostAsyn("movie?", "ref=list&page="+ page +"&session_id=" + sessionId + "&token=" + token, 7);
		}
}
