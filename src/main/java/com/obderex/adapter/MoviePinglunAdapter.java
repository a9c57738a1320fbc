/*
 * Backs a list of comment rows, where each row is a string map read under the keys nick_name,
 * content, cmt_time and cmt_avatar. setmLists replaces the rows, addItems appends, addOneItems
 * prepends and clear empties, and each of them then calls notifyDataSetChanged so the attached
 * list redraws. getView inflates or reuses a row view, fills it from the map at that position,
 * formats cmt_time through getTime and loads the avatar through ImageLoaderHelper. The "more"
 * button on one position opens MorePinglunActivity.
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

public class MoviePinglunAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter owns this list. setmLists and addItems copy the caller's entries into it rather
	 * than keeping the caller's list object.
	 */
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public MoviePinglunAdapter(Context context) {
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
		// Inserting at index 0 puts the new comment at the top, so every existing row moves down
		// one position.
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
		// The id is just the position, so an item's id changes whenever addOneItems inserts ahead
		// of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its child views are cached in a ViewHolder stored as the tag. Recycled rows reuse that
		// holder without calling findViewById again.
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
		// Appending "" makes a missing key show as the text "null" instead of passing null to
		// setText.
		holder.pl_name.setText(hashMap.get("nick_name") + "");
		holder.pl_txt.setText(hashMap.get("content") + "");
		// An empty cmt_time shows a fixed fallback label. Any other value is parsed as whole
		// seconds, and a non-numeric value makes Long.parseLong throw NumberFormatException.
		if(hashMap.get("cmt_time").length() == 0){
			holder.pl_time.setText("未知时间");
		}else{
			holder.pl_time.setText(getTime(Long.parseLong(hashMap.get("cmt_time") + "")));
		}
		// def_avatar is the drawable handed to the loader as the row's default avatar image.
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("cmt_avatar")+"", holder.pl_face,R.drawable.def_avatar,100);
		
		// only the fifth item shows the "more comments" button
		if(position == 4){
			// Visibility is set on both branches because rows are recycled, so a view last used
			// for position 4 must hide the button again when it shows another position.
			holder.plButton.setVisibility(View.VISIBLE);
		}else{
			holder.plButton.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind. It ignores the row and always opens
		// MorePinglunActivity.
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
	    // java.sql.Date takes milliseconds, so the seconds are multiplied by 1000. For example,
	    // 1500000000 becomes 1500000000000.
	    Date date  = new Date(time*1000); 
	    // Formats with the year in the device's default locale and time zone.
	    SimpleDateFormat simFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
	    String dateString = simFormat.format(date);
	    return dateString; 
	} 

	/**
	 * Caches the five child views looked up once per inflated row.
	 */
	class ViewHolder {
		private ImageView pl_face;
		private TextView pl_name;
		private TextView pl_time;
		private TextView pl_txt;
		private Button plButton;
		
	}
}
