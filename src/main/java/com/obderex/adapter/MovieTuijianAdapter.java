/*
 * Shows recommended movies, where each row is a string map read under thumb, movie_name, score,
 * movie_type and movie_id. setmLists, addItems and clear change the owned list and then notify the
 * list view. getView fills a recycled or inflated row with the poster image, name, score and type.
 * A tap on the row's layout starts MovieDetailActivityNew with that row's movie_id as an extra.
 */
package com.obderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.MovieDetailActivityNew;
import com.obderex.R;
import com.obderex.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MovieTuijianAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owned by the adapter. Incoming lists are copied in, not kept.
	 */
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public MovieTuijianAdapter(Context context) {
		this.context = context;
	}
	public void setmLists(ArrayList<HashMap<String, String>> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<HashMap<String, String>> testItems) {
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates movietuijianitem and caches its children only when no recycled view is given.
		// Reused views return their holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.movietuijianitem, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.tuijianname);
			holder.fenshu = (TextView) convertView.findViewById(R.id.tuijianfenshu);
			holder.leixing = (TextView) convertView.findViewById(R.id.tuijianleixing);
			holder.tuijianLayout = (LinearLayout) convertView.findViewById(R.id.tuijianlayout);
			holder.face = (ImageView) convertView.findViewById(R.id.tuijianface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this row's map.
		final HashMap<String, String> hashMap = testItems.get(position);
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("thumb")+"", holder.face);
		holder.name.setText(hashMap.get("movie_name") + "");
		// The score is shown followed by a unit suffix. A missing score shows as "null" plus the
		// suffix.
		holder.fenshu.setText(hashMap.get("score") + "分");
		holder.leixing.setText(hashMap.get("movie_type") + "");
		// The listener is replaced on every bind so a recycled view always opens the movie now
		// bound to it.
		holder.tuijianLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.d("TAG", "进行监听----");
				Intent intent = new Intent(context, MovieDetailActivityNew.class);
				// The id is sent as a string, and "" ensures a missing id becomes the text "null"
				// rather than a null extra.
				intent.putExtra("movie_id", hashMap.get("movie_id") + "");
				context.startActivity(intent);
			}
		});
		return convertView;
	}


	/**
	 * Caches the row's name, score, type, clickable layout and poster views.
	 */
	class ViewHolder {
		private TextView name;
		private TextView fenshu;
		private TextView leixing;
		private LinearLayout tuijianLayout;
		private ImageView face;
	}
}
