/*
 * Lists earning records from maps holding an income amount and an in_time in seconds, each bound
 * through a ViewHolder. setmLists copies the records in and redraws. getView prefixes the amount
 * with a plus sign, appends the currency and turns the time into a date string through getTime.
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
 * 收益记录: amount and time of each earning.
 */
public class ShouyiDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public ShouyiDetailAdapter(Context context) {
		this.context = context;
	}

	public void setmLists(ArrayList<HashMap<String, String>> testItems) {
		this.testItems.clear();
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
					R.layout.shouyidetailitem, parent, false);
			holder.income = (TextView) convertView.findViewById(R.id.income);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = testItems.get(position);
		// For an income of "5.00" the row reads "+5.00元".
		holder.income.setText("+" + hashMap.get("income") + "元");
		// in_time must hold a whole number; a missing or non-numeric value makes parseLong throw
		// NumberFormatException.
		holder.time.setText(getTime(Long.parseLong(hashMap.get("in_time") + "")));
		return convertView;
	}

	// time is given in seconds
	public String getTime(long time) {
		// Date takes milliseconds, so seconds are multiplied by 1000, e.g. 90 becomes 90000; the
		// pattern below formats in the device's default time zone.
		Date date = new Date(time * 1000);
		SimpleDateFormat simFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simFormat.format(date);
	}

	class ViewHolder {
		private TextView income;
		private TextView time;
	}
}
