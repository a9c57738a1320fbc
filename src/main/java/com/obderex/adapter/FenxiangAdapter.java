/*
 * Holds its own copy of the row maps, refilled by setmLists and shrunk by remove, and binds each
 * row's image, texts and computed income. Delete only sends a message, so the row stays until the
 * receiver calls remove with the position from the bundle.
 */
package com.obderex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.GoshareActivity;
import com.obderex.R;
import com.obderex.base.BaseActivity;
import com.obderex.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我分享的电影. Delete posts message 58 (Bundle id/position/name) to the top activity, which
 * confirms and asks the server; edit opens GoshareActivity filled with the row.
 */
public class FenxiangAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> testItems = new ArrayList<HashMap<String, Object>>();

	public FenxiangAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces rather than appends: the old rows are cleared before the new maps are added.
	 */
	public void setmLists(ArrayList<HashMap<String, Object>> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}

	/**
	 * Takes the position sent in the delete message's bundle; rows after it move up one.
	 */
	public void remove(int position) {
		testItems.remove(position);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fenxiangjiluitem, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.movielogo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.zhuyan = (TextView) convertView.findViewById(R.id.zhuyan);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.shouru = (TextView) convertView.findViewById(R.id.shouru);
			holder.edit = (TextView) convertView.findViewById(R.id.edit);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, Object> hashMap = testItems.get(position);
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("thumb") + "", holder.logo, R.drawable.defaultl, 0);
		holder.name.setText(hashMap.get("movie_name") + "");
		holder.zhuyan.setText("主演：" + hashMap.get("starring"));
		holder.price.setText("价格：" + hashMap.get("price") + "元　销量：" + hashMap.get("movie_sales"));
		// 收入 = 单价 × 销量
		double income = Double.parseDouble(hashMap.get("price") + "")
				* Double.parseDouble(hashMap.get("movie_sales") + "");
		// Both price and movie_sales must parse as numbers. For example, price 2.5 and sales 4
		// give 10.0, shown as 10.00 with two decimals.
		holder.shouru.setText("收入：" + String.format("%.2f", income) + "元");
		// Listeners are set on every bind because rows are recycled; the final position and map
		// captured here belong to the row now shown.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The Bundle carries movie_id as id, the row index as position and the title as
				// name, and message.what 58 is the code the receiver switches on.
				bundle.putString("id", hashMap.get("movie_id") + "");
				bundle.putInt("position", position);
				bundle.putString("name", hashMap.get("movie_name") + "");
				Message message = new Message();
				message.what = 58;
				message.obj = bundle;
				BaseActivity.sendMsg(message);
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every extra is the map value turned to text with + "", so GoshareActivity
				// receives strings, with type_id sent as t_id and thumb sent as logo.
				Intent intent = new Intent(context, GoshareActivity.class);
				intent.putExtra("id", hashMap.get("movie_id") + "");
				intent.putExtra("m_name", hashMap.get("movie_name") + "");
				intent.putExtra("price", hashMap.get("price") + "");
				intent.putExtra("director", hashMap.get("director") + "");
				intent.putExtra("starring", hashMap.get("starring") + "");
				intent.putExtra("plot", hashMap.get("plot") + "");
				intent.putExtra("t_id", hashMap.get("type_id") + "");
				intent.putExtra("type_name", hashMap.get("type_name") + "");
				intent.putExtra("logo", hashMap.get("thumb") + "");
				// GoshareActivity needs a non-null url; my films carry none
				intent.putExtra("url", "");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView logo;
		private TextView name;
		private TextView zhuyan;
		private TextView price;
		private TextView shouru;
		private TextView edit;
		private TextView delete;
	}
}
