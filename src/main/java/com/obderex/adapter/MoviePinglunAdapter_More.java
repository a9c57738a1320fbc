/*
 * Backs a comment list using the same row layout and keys as a single comment row: nick_name,
 * content, cmt_time and cmt_avatar. The four list-changing methods edit one owned list and then
 * call notifyDataSetChanged. getView fills each recycled or newly inflated row from the map at its
 * position, turns cmt_time seconds into a month-day-time string through getTime, and loads
 * cmt_avatar through ImageLoaderHelper. Each row's button opens MorePinglunActivity.
 */
package com.obderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.MorePinglunActivity;
import com.obderex.R;
import com.obderex.util.ImageLoaderHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MoviePinglunAdapter_More extends BaseAdapter {
	private Context context;
	/**
	 * The adapter owns this list. Callers' lists are copied in, so mutating a caller's list later
	 * does not change the rows until another setmLists or addItems call.
	 */
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public MoviePinglunAdapter_More(Context context) {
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
	public void addOneItems(HashMap<String, String> hashMap) {
		// Index 0 makes a newly added comment the first row.
		testItems.add(0,hashMap);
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
		// Ids are positions, so they shift after addOneItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views only when no recycled view is offered. Otherwise it
		// reads the cached holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.moviepinglunitem, parent, false);
			holder.pl_name = (TextView) convertView.findViewById(R.id.pinglunname);
			holder.pl_txt = (TextView) convertView.findViewById(R.id.pingluntxt);
			holder.pl_time = (TextView) convertView.findViewById(R.id.time);
			holder.plButton = (Button) convertView.findViewById(R.id.pinglunmore);
			holder.pl_face = (ImageView) convertView.findViewById(R.id.pinglunface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> hashMap = testItems.get(position);
		// Appending "" turns a missing value into the text "null".
		holder.pl_name.setText(hashMap.get("nick_name") + "");
		holder.pl_txt.setText(hashMap.get("content") + "");
		// An empty cmt_time falls back to a fixed label. Otherwise the value must parse as a long
		// number of seconds, or Long.parseLong throws NumberFormatException.
		if(hashMap.get("cmt_time").length() == 0){
			holder.pl_time.setText("未知时间");
		}else{
			holder.pl_time.setText(getTime(Long.parseLong(hashMap.get("cmt_time") + "")));
		}
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("cmt_avatar")+"", holder.pl_face,R.drawable.def_avatar,100);
		
		// Button visibility is never changed here, so every row keeps whatever the row layout
		// declares. The listener opens MorePinglunActivity no matter which row is clicked.
		holder.plButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Log.d("TAG", "-----=======");
				 context.startActivity(new Intent(context,MorePinglunActivity.class));
			}
		});
		return convertView;
	}

	// time is given in seconds
	public String getTime(long time) { 
	    // Seconds are scaled to the milliseconds that java.sql.Date expects, for example 60
	    // becomes 60000.
	    Date date  = new Date(time*1000); 
	    // Month, day, hour and minute only, with no year, in the default locale and time zone.
	    SimpleDateFormat simFormat = new SimpleDateFormat("MM-dd HH:mm");  
	    String dateString = simFormat.format(date);
	    return dateString; 
	} 

	/**
	 * Holds the five child views looked up once per inflated row.
	 */
	class ViewHolder {
		private ImageView pl_face;
		private TextView pl_name;
		private TextView pl_time;
		private TextView pl_txt;
		private Button plButton;
		
	}
}
