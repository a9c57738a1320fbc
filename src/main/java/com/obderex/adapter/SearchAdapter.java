/*
 * Shows movie search results, where each result is a map read under thumb, movie_name, regions,
 * play_num, movie_type, director, score and movie_id. The constructor builds a session id from the
 * device and a token from it once, and the play action of every row reuses both. setmLists,
 * addItems and clear update the owned list and notify the view. getView fills each row with a
 * shortened title and labelled fields, and a tap on the play text sends an asynchronous POST to
 * the play endpoint through HttpUtils for that movie.
 */
package com.obderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Map values are Objects, so every field is turned into text by string concatenation when
	 * shown.
	 */
	private ArrayList<HashMap<String, Object>> testItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set once in the constructor from SessionidTool.getDeviceId and sent with every play request.
	 */
	private String sessionId;
	/**
	 * The MD5 digest of a fixed string prefix followed by sessionId, computed once, so it stays
	 * tied to that session id.
	 */
	private String token;

	public SearchAdapter(Context context) {
		this.context = context;
		sessionId = SessionidTool.getDeviceId(context);
		token = Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER" + sessionId);
	}
	public void setmLists(ArrayList<HashMap<String, Object>> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<HashMap<String, Object>> testItems) {
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}
	
	public void clear() {
		testItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(null!=testItems&&testItems.size()>0){
			return testItems.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return testItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates search_item and caches its nine child views on first use. Recycled rows read
		// the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_item, parent, false);
			holder.search_name = (TextView) convertView.findViewById(R.id.search_name);
			holder.search_score = (TextView) convertView.findViewById(R.id.search_score);
			holder.search_dy = (TextView) convertView.findViewById(R.id.search_dy);
			holder.search_zy = (TextView) convertView.findViewById(R.id.search_zy);
			holder.search_dq = (TextView) convertView.findViewById(R.id.search_dq);
			holder.search_sl = (TextView) convertView.findViewById(R.id.search_sl);
			holder.search_play = (TextView) convertView.findViewById(R.id.search_play);
			holder.search_lx = (TextView) convertView.findViewById(R.id.search_lx);
			holder.search_thumb = (ImageView) convertView.findViewById(R.id.search_thumb);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, Object> hashMap = testItems.get(position);
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("thumb")+"",  holder.search_thumb);
		String nameString;
		// Titles longer than 7 characters are cut to the first 7 plus "..". For example, a
		// 10-character title becomes its first 7 characters followed by "..", while a title of 7
		// characters or fewer shows unchanged.
		if((hashMap.get("movie_name") + "").length()> 7){
			nameString = (hashMap.get("movie_name") + "").substring(0, 7)+"..";
		}else{
			nameString =(hashMap.get("movie_name") + "");
		}
		holder.search_name.setText(nameString);
		// Each detail line is a fixed label prefix followed by the value, so a missing value shows
		// as "null".
		holder.search_dq.setText("地区：" + hashMap.get("regions"));
		holder.search_sl.setText("播放：" + hashMap.get("play_num"));
		// The lead-actor line always shows a fixed label with no value from the map.
		holder.search_zy.setText("主演：未知");
		holder.search_lx.setText("类型：" + hashMap.get("movie_type"));
		holder.search_dy.setText("导演：" + hashMap.get("director"));
		holder.search_score.setText(hashMap.get("score") + "");
		// Replaced on every bind so a recycled row plays the movie it currently shows.
		holder.search_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Builds the form body by plain concatenation with a fixed author_id, this row's
				// movie_id and the adapter's session id and token.
				HttpUtils.MydoPostAsyn("play?", "author_id=24&movie_id="
						+ hashMap.get("movie_id") + "&session_id=" + sessionId
						+ "&token=" + token, 26);
			}
		});
		return convertView;
	}

	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts density-independent pixels to pixels, and the +0.5 before truncating rounds
		// half up. For example, 7dp at density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Caches the row's text views and thumbnail.
	 */
	class ViewHolder {
		private TextView search_name;
		private TextView search_score;
		private TextView search_dy;
		private TextView search_zy;
		private TextView search_dq;
		private TextView search_sl;
		private TextView search_play;
		private TextView search_lx;
		private ImageView search_thumb;
	}
}
