/*
 * Binds system messages from maps with thumb, title and content to rows whose views are looked up
 * once and kept as the row's tag. setmLists copies the given list into the adapter's own list and
 * redraws, so later edits to the caller's list are not seen until it is called again.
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
 * 消息中心: picture, title and text of each system message.
 */
public class SystemMsgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> testItems = new ArrayList<HashMap<String, String>>();

	public SystemMsgAdapter(Context context) {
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
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.systemmsgitem, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.msg = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = testItems.get(position);
		// A missing thumb key is passed on as the text "null"; defaultl is handed to the loader
		// along with the image view.
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("thumb") + "", holder.logo, R.drawable.defaultl, 0);
		// A missing title or content key shows as the text "null".
		holder.title.setText(hashMap.get("title") + "");
		holder.msg.setText(hashMap.get("content") + "");
		return convertView;
	}

	class ViewHolder {
		private ImageView logo;
		private TextView title;
		private TextView msg;
	}
}
