/*
 * Feeds a film grid from maps keyed movie_id, thumb, movie_name and score, and reuses each cell's
 * views through a ViewHolder. setmLists replaces the adapter's own list and addItems appends to
 * it, and each then redraws. In edit mode every bind reads the shared JiluClass selection to set
 * its box. Each click writes both the id and the position string back into JiluClass and then
 * posts message 72.
 */
package com.obderex.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.base.BaseActivity;
import com.obderex.model.JiluClass;
import com.obderex.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of watched or favourite films. With flag 1 (edit mode) every cell shows a check box; the
 * checked ids and positions are kept in JiluClass, and message 72 tells the top activity to
 * update its "删除(n)" button.
 */
public class JiluAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Own list, filled by copying from callers, so later changes to a passed list don't reach the
	 * grid until setmLists or addItems runs again.
	 */
	private ArrayList<HashMap<String, Object>> testItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * 1 shows the check boxes; any other value hides them.
	 */
	private int flag = 0;

	public JiluAdapter(Context context) {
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

	public void remove(int position) {
		testItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Only stores the flag; the caller must call notifyDataSetChanged for visible cells to show or
	 * hide their boxes.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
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
					R.layout.jiluitem, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.movielogo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> hashMap = testItems.get(position);
		// Concatenating with "" turns a missing value into the text "null" instead of throwing;
		// the same holds for the name and score below.
		final String movie_id = hashMap.get("movie_id") + "";
		// The selection is keyed by this string form of the position, e.g. row 3 is stored as "3".
		final String posString = String.valueOf(position);
		ImageLoaderHelper.getInstance(context).displayImage(hashMap.get("thumb") + "", holder.logo, R.drawable.defaultl, 0);
		holder.name.setText(hashMap.get("movie_name") + "");
		holder.score.setText(hashMap.get("score") + "");
		if (flag == 1) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// 勾选状态只看JiluClass，退出编辑时它被清空，所以不会留下旧的勾
		holder.checkBox.setChecked(JiluClass.getInstance().getListPosition().contains(posString));
		// A new listener is set on each bind so that a recycled box acts for this row's id and
		// position, not for the row it last showed.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so isChecked gives the new
				// state.
				if (((CheckBox) v).isChecked()) {
					JiluClass.getInstance().addIdString(movie_id);
					JiluClass.getInstance().addPosition(posString);
				} else {
					JiluClass.getInstance().delIdString(movie_id);
					JiluClass.getInstance().delPosition(posString);
				}
				Message message = new Message();
				message.what = 72;
				BaseActivity.sendMsg(message);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView logo;
		private TextView name;
		private TextView score;
		private CheckBox checkBox;
	}
}
