/*
 * Keeps its own list of card maps. Callers replace it with setmLists, add to the top with
 * addOneItems or remove by position with remove, and every change calls notifyDataSetChanged so
 * the list redraws.
 */
package com.obderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obderex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的银行卡: bank, card type and number of each bound card.
 */
public class CardAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public CardAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the given entries into the adapter's own list, so later changes to the caller's list
	 * do not reach the adapter, though the maps themselves are shared.
	 */
	public void setmLists(ArrayList<HashMap<String, String>> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}

	/**
	 * Inserts a newly bound card at the top.
	 */
	public void addOneItems(HashMap<String, String> hashMap) {
		testItems.add(0, hashMap);
		notifyDataSetChanged();
	}

	/**
	 * Position is the row index, so after removing row 2 every row below it moves up by one.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are inflated once and reused, and the holder stored in the tag saves repeated
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.carditem, parent, false);
			holder.bank = (TextView) convertView.findViewById(R.id.name);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = testItems.get(position);
		holder.bank.setText(hashMap.get("bank") + "");
		holder.type.setText(hashMap.get("card_type") + "");
		holder.number.setText(hashMap.get("card_no") + "");
		return convertView;
	}

	class ViewHolder {
		private TextView bank;
		private TextView type;
		private TextView number;
	}
}
