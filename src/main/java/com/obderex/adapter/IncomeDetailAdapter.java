/*
 * setmLists replaces the rows and addItems appends a further batch below them, and both notify the
 * list. getView reads each row's play_time as seconds and formats it through getTime.
 */
package com.obderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obderex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 收入明细 of one film: who played it, when, the price paid and the service fee.
 */
public class IncomeDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public IncomeDetailAdapter(Context context) {
		this.context = context;
	}

	public void setmLists(ArrayList<HashMap<String, String>> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows without clearing them, so passing the same batch twice shows
	 * its rows twice.
	 */
	public void addItems(ArrayList<HashMap<String, String>> testItems) {
		this.testItems.addAll(testItems);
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.incomedetailitem, parent, false);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.person = (TextView) convertView.findViewById(R.id.person);
			holder.income = (TextView) convertView.findViewById(R.id.income);
			holder.service = (TextView) convertView.findViewById(R.id.service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = testItems.get(position);
		// play_time must hold whole seconds as digits for Long.parseLong.
		holder.time.setText(getTime(Long.parseLong(hashMap.get("play_time") + "")));
		holder.name.setText(hashMap.get("movie_name") + "");
		holder.person.setText("观看者：" + hashMap.get("nick_name"));
		// order_money and service_fee are shown as sent, with 元 appended and no rounding.
		holder.income.setText("收入：" + hashMap.get("order_money") + "元");
		holder.service.setText("服务费：" + hashMap.get("service_fee") + "元");
		return convertView;
	}

	// time is given in seconds
	public String getTime(long time) {
		// Seconds are scaled to milliseconds for Date, e.g. 90 becomes 90000; the result is
		// formatted to the minute in the device's default time zone.
		Date date = new Date(time * 1000);
		SimpleDateFormat simFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simFormat.format(date);
	}

	class ViewHolder {
		private TextView time;
		private TextView name;
		private TextView person;
		private TextView income;
		private TextView service;
	}
}
