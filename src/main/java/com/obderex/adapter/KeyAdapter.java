/*
 * Shows a list of strings, one per cell, copied into the adapter's own list by setmLists, which
 * then redraws.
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
import java.util.List;

/**
 * One search word per grid cell (hot words and the local search history).
 */
public class KeyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> testItems = new ArrayList<String>();

	public KeyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clearing before addAll means the new list fully replaces the shown words; an empty list
	 * leaves the grid empty.
	 */
	public void setmLists(List<String> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return testItems.size();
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
		if (convertView == null) {
			// The cast below needs the root of wodedyitem to be a TextView; recycled views are
			// reused as they are and only their text changes.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wodedyitem, parent, false);
		}
		((TextView) convertView).setText(testItems.get(position));
		return convertView;
	}
}
