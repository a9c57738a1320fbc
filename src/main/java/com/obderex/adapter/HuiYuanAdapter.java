/*
 * Binds each membership good, a map holding thumb, g_name, des and price, to a row of the
 * huiyuanitem layout, loading the picture through ImageLoaderHelper and passing
 * R.drawable.defaultl. setmLists replaces the whole list and notifies the view; there is no append
 * or remove.
 */
package com.obderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 会员商品: picture, name, description and price of each membership good.
 */
public class HuiYuanAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public HuiYuanAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the entries, so the caller may keep changing its own list; the maps themselves are
	 * shared.
	 */
	public void setmLists(ArrayList<HashMap<String, String>> testItems) {
		this.testItems.clear();
		this.testItems.addAll(testItems);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list is created at construction and never set to null, so this returns its size,
		// which is 0 when empty.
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
					R.layout.huiyuanitem, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = testItems.get(position);
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("thumb") + "", holder.logo, R.drawable.defaultl, 0);
		holder.name.setText(hashMap.get("g_name") + "");
		holder.detail.setText(hashMap.get("des") + "");
		// The price text gets the 元 suffix, e.g. 30 shows as 30元; the value itself is not
		// formatted.
		holder.price.setText(hashMap.get("price") + "元");
		return convertView;
	}

	class ViewHolder {
		private ImageView logo;
		private TextView name;
		private TextView detail;
		private TextView price;
	}
}
