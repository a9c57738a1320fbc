package com.obderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obderex.R;

import java.util.ArrayList;

/**
 * Category names for the share form's Spinner; position i is the caller's category i
 * (0 is "请选择"). BaseAdapter's drop-down view is the same row.
 */
public class SpinnerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public SpinnerAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.something, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
