/*
 * Shows a feed of shared movies, where each entry is a map holding the sharer's avatar, nick_name,
 * author_id and share_time plus the movie's thumb, label, movie_name, score, cmt_num, play_num and
 * movie_id. The list-changing methods edit one owned list and then notify the view. getView sizes
 * each row's preview image from the screen width, loads both images through ImageLoaderHelper and
 * formats share_time through getTime. The more button opens MovieDetailActivityNew for the movie,
 * and the top strip opens PersonalActivity for the sharer.
 */
package com.obderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderex.MovieDetailActivityNew;
import com.obderex.PersonalActivity;
import com.obderex.R;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.ScreenUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class YingshiAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owned by the adapter. Incoming lists are copied into it.
	 */
	private ArrayList<HashMap<String, Object>> testItems = new ArrayList<HashMap<String, Object>>();

	public YingshiAdapter(Context context) {
		this.context = context;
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
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use, inflates yingshiitem and caches its eleven child views in the tag. Later
		// binds reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yingshiitem, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tixing = (TextView) convertView.findViewById(R.id.tixing);
			holder.moviename = (TextView) convertView.findViewById(R.id.moviename);
			holder.fenshu = (TextView) convertView.findViewById(R.id.fenshu);
			holder.zan = (TextView) convertView.findViewById(R.id.zan);
			holder.liulan = (TextView) convertView.findViewById(R.id.liulan);

			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.video = (ImageView) convertView.findViewById(R.id.videoImg);
			holder.more = (ImageButton) convertView.findViewById(R.id.more);
			holder.topLayout = (LinearLayout) convertView.findViewById(R.id.topline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, Object> hashMap = testItems.get(position);
		// Captured as a final string so the more button's listener opens the movie of the row as
		// it was bound.
		final String myid = hashMap.get("movie_id") +"";
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("avatar")+"",holder.face,R.drawable.def_avatar,0);
		String nickString = hashMap.get("nick_name") + "";
		// Nicknames longer than 10 characters are cut to the first 10 plus "...". For example, a
		// 12-character name shows its first 10 characters then "...".
		if( nickString.length() >10){
			nickString = nickString.substring(0,10)+"...";
		}
		holder.name.setText(nickString);
		// share_time must be a number of seconds. Long.parseLong throws NumberFormatException on
		// anything else, including an empty value.
		holder.time.setText(getTime(Long.parseLong(hashMap.get("share_time") + "")));
		// The preview width is set to the full screen width and the height to 1.1 times that
		// width. For example, a 1080-pixel-wide screen gives 1080 by 1188, since the cast
		// truncates the double product.
		holder.video.getLayoutParams().width = ScreenUtils
				.getScreenWidth(context);
		holder.video.getLayoutParams().height = (int) (ScreenUtils
				.getScreenWidth(context) * 1.1);
		// Asks for a redraw after the layout params are changed in place.
		holder.video.invalidate();
		// defaultxxl is the drawable passed as the preview's default image.
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("thumb") + "", holder.video,R.drawable.defaultxxl,0);
		holder.tixing.setText(hashMap.get("label") + "");
		holder.moviename.setText(hashMap.get("movie_name") + "");
		holder.fenshu.setText(hashMap.get("score") + "");
		// The zan view shows cmt_num followed by a count suffix, and liulan shows play_num the
		// same way.
		holder.zan.setText(hashMap.get("cmt_num") + "次评论");
		holder.liulan.setText(hashMap.get("play_num") + "次浏览");
		holder.more.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Log.d("TAG", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd----");
				Intent intent = new Intent(context, MovieDetailActivityNew.class);
				intent.putExtra("movie_id", myid);
				context.startActivity(intent);
			}
		});
		// The sharer's id is captured as a final string for the profile listener and passed to
		// PersonalActivity under the key "id".
		final String  member_id = hashMap.get("author_id") +"";
		// Tapping the top strip opens the sharer's profile. The listener is reset each bind so
		// recycled rows follow their current entry.
		holder.topLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PersonalActivity.class);
				intent.putExtra("id", member_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private SpannableString getSpannableDetail(String name,String score){
		// Colours the name part with red_hot and the score part with detail_right, splitting at
		// name.length(). For example, name "AB" and score "9" give spans [0,2) and [2,3).
		SpannableString ss = new SpannableString(name + score);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.red_hot)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.detail_right)),name.length(), (name + score).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		return ss;
		
	}
	// time is given in seconds
	public String getTime(long time) { 
	    // Seconds are multiplied by 1000 because java.sql.Date takes milliseconds.
	    Date date  = new Date(time*1000); 
	    // Formats as month, day, hour and minute with no year, in the default locale and time
	    // zone.
	    SimpleDateFormat simFormat = new SimpleDateFormat("MM-dd HH:mm");  
	    String dateString = simFormat.format(date);
	    return dateString; 
	} 

	/**
	 * Caches the row's text views, the two images, the more button and the clickable top strip.
	 */
	class ViewHolder {
		private TextView name;
		private TextView time;
		private TextView tixing;
		private TextView fenshu;
		private TextView moviename;
		private TextView liulan;
		private TextView zan;

		private ImageView video;
		private ImageView face;

		private ImageButton more;
		private LinearLayout topLayout;
	}
}
