/*
 * Binds a list of movie entries, each a map of string keys to values, to the rows of a list view.
 * Callers fill the adapter's own list through setmLists, addItems or clear, and each of them tells
 * the view to redraw. getView reuses recycled rows through a ViewHolder kept as the row's tag. It
 * then fills in the poster, movie name, score and counts, and shows up to three comments from the
 * entry's cmt_info list, with each commenter's name in a different color. It also sets up clicks:
 * a comment line opens PersonalActivity for that commenter, and the more button opens
 * MovieDetailActivityNew for the movie.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.MovieDetailActivityNew;
import com.obderex.PersonalActivity;
import com.obderex.R;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class YingshiAdapter_personal extends BaseAdapter {
	private Context context;
	/**
	 * The adapter owns this list and is the only one that changes it; callers' lists are copied
	 * into it, never kept.
	 */
	private ArrayList<HashMap<String, Object>> testItems = new ArrayList<HashMap<String, Object>>();

	public YingshiAdapter_personal(Context context) {
		this.context = context;
	}

	/**
	 * Replaces all current rows with the given entries. Because they are copied, later changes to
	 * the caller's list are not seen until the next call.
	 */
	public void setmLists(ArrayList<HashMap<String, Object>> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}
	/**
	 * Appends after the existing rows, for loading a list page by page.
	 */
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
		// Yields the number of entries, which is 0 for an empty list.
		return testItems == null ? 0 : (testItems.size() > 0 ? testItems.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return testItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when rows are replaced or
		// inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.yingshiitem_personal, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tixing = (TextView) convertView.findViewById(R.id.tixing);
			holder.moviename = (TextView) convertView.findViewById(R.id.moviename);
			holder.fenshu = (TextView) convertView.findViewById(R.id.fenshu);
			holder.zan = (TextView) convertView.findViewById(R.id.zan);
			holder.liulan = (TextView) convertView.findViewById(R.id.liulan);
			holder.pinglun = (TextView) convertView.findViewById(R.id.pinglun);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.video = (ImageView) convertView.findViewById(R.id.videoImg);
			holder.more = (ImageButton) convertView.findViewById(R.id.more);
			holder.pinglun_txt1 = (TextView) convertView.findViewById(R.id.pinglun_txt1);
			holder.pinglun_txt2 = (TextView) convertView.findViewById(R.id.pinglun_txt2);
			holder.pinglun_txt3 = (TextView) convertView.findViewById(R.id.pinglun_txt3);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> hashMap = testItems.get(position);
		// String concatenation turns a missing movie_id into the text "null". The value is final
		// so the click listener below can capture it.
		final String myid=  "" + hashMap.get("movie_id");
		
		// The poster is as wide as the screen and 1.1 times as tall, cut down to an int. For
		// example, a 1080-pixel screen gives 1080 by 1188.
		holder.video.getLayoutParams().width = ScreenUtils.getScreenWidth(context);
		holder.video.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(context) * 1.1);
		holder.video.invalidate();
		ImageLoaderHelper.getInstance(context).displayImage("" + hashMap.get("thumb"), holder.video, R.drawable.defaultxxl, 0);
		holder.moviename.setText("" + hashMap.get("movie_name"));
		holder.fenshu.setText("" + hashMap.get("score"));
		// zan shows the entry's cmt_num and liulan shows its play_num, each followed by a unit
		// suffix.
		holder.zan.setText(hashMap.get("cmt_num") + "次评论");
		holder.liulan.setText(hashMap.get("play_num") + "次浏览");
		// Each comment map is read for cmt_nick_name, cmt_nt and cmt_user_id.
		final ArrayList<HashMap<String,String>> cmtList=  (ArrayList<HashMap<String,String>>) hashMap.get("cmt_info");
		Log.d("TAG", "位置："+position+"---查看评论："+cmtList);
		// Every case sets the visibility of all three comment lines, so a recycled row does not
		// keep lines from its previous item. Four or more comments show the first three.
		switch (cmtList.size()) {
		case 0:
			holder.pinglun.setVisibility(View.GONE);
			holder.pinglun_txt1.setVisibility(View.GONE);
			holder.pinglun_txt2.setVisibility(View.GONE);
			holder.pinglun_txt3.setVisibility(View.GONE);
			// The count label is set even though it is hidden here, so it already holds the right
			// text.
			holder.pinglun.setText("查看所有" + cmtList.size() + "条评论");
			break;
		case 1:
			holder.pinglun.setVisibility(View.VISIBLE);
			holder.pinglun.setText("查看所有"+"1"+"条评论");
			holder.pinglun_txt1.setVisibility(View.VISIBLE);
			holder.pinglun_txt2.setVisibility(View.GONE);
			holder.pinglun_txt3.setVisibility(View.GONE);
			holder.pinglun_txt1.setText(getSpannableDetail(cmtList.get(0).get("cmt_nick_name"), ":"+cmtList.get(0).get("cmt_nt")));
			break;
		case 2:
			holder.pinglun.setVisibility(View.VISIBLE);
			holder.pinglun.setText("查看所有"+"2"+"条评论");
			holder.pinglun_txt1.setVisibility(View.VISIBLE);
			holder.pinglun_txt2.setVisibility(View.VISIBLE);
			holder.pinglun_txt3.setVisibility(View.GONE);
			holder.pinglun_txt1.setText(getSpannableDetail(cmtList.get(0).get("cmt_nick_name"), ":"+cmtList.get(0).get("cmt_nt")));
			holder.pinglun_txt2.setText(getSpannableDetail(cmtList.get(1).get("cmt_nick_name"), ":"+cmtList.get(1).get("cmt_nt")));
			break;
		case 3:
		default:
			holder.pinglun.setVisibility(View.VISIBLE);
			holder.pinglun.setText("查看所有"+cmtList.size()+"条评论");
			holder.pinglun_txt1.setVisibility(View.VISIBLE);
			holder.pinglun_txt2.setVisibility(View.VISIBLE);
			holder.pinglun_txt3.setVisibility(View.VISIBLE);
			holder.pinglun_txt1.setText(getSpannableDetail(cmtList.get(0).get("cmt_nick_name"), ":"+cmtList.get(0).get("cmt_nt")));
			holder.pinglun_txt2.setText(getSpannableDetail(cmtList.get(1).get("cmt_nick_name"), ":"+cmtList.get(1).get("cmt_nt")));
			holder.pinglun_txt3.setText(getSpannableDetail(cmtList.get(2).get("cmt_nick_name"), ":"+cmtList.get(2).get("cmt_nt")));
			break;
		}
		// Listeners are set again on every bind so that they capture this entry's cmtList. Without
		// this, a recycled row would open the commenter from its previous entry. A line that is
		// GONE gets no clicks, so each index is only reached when the list has that many comments.
		holder.pinglun_txt1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PersonalActivity.class);//进入人物界面。
				intent.putExtra("id", cmtList.get(0).get("cmt_user_id"));
				context.startActivity(intent);
			}
		});
		holder.pinglun_txt2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PersonalActivity.class);//进入人物界面。
				intent.putExtra("id", cmtList.get(1).get("cmt_user_id"));
				context.startActivity(intent);
			}
		});
		holder.pinglun_txt3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PersonalActivity.class);//进入人物界面。
				intent.putExtra("id", cmtList.get(2).get("cmt_user_id"));
				context.startActivity(intent);
			}
		});
		// Opens the detail screen of the movie this row shows, passing the id as the movie_id
		// extra.
		holder.more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("TAG", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd----");
				Intent intent=new Intent(context,MovieDetailActivityNew.class);
				intent.putExtra("movie_id", myid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Builds name followed by score as one string. The first name.length() characters are colored
	 * red_hot and the rest detail_right. For example, "Ann" and ":hi" give "Ann:hi", with spans
	 * over 0 to 3 and 3 to 6. The callers pass ":" plus the comment text as score.
	 */
	private SpannableString getSpannableDetail(String name, String score) {
		SpannableString spannableString = new SpannableString(name + score);
		spannableString.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.red_hot)), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.detail_right)), name.length(), (name + score)
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated. It is
	 * stored as the row's tag and fetched back when the row is recycled.
	 */
	class ViewHolder {
		private TextView moviename;
		private TextView time;
		private TextView fenshu;
		private TextView zan;
		private TextView liulan;
		private TextView pinglun;
		private ImageView face;
		private TextView name;
		private ImageView video;
		private TextView tixing;
		private ImageButton more;
		private TextView pinglun_txt1;
		private TextView pinglun_txt2;
		private TextView pinglun_txt3;
		private View lineView;
		
	}

}
