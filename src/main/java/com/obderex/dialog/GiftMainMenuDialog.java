/*
 * Bottom sheet listing resources, each a map with a logo and a url. onCreate pins the window to
 * the bottom at full width and fills the ListView with the inner adapter, which shows each logo
 * image and url text. A tap passes that entry's logo and url to the OnClickGiftListener.
 */
package com.obderex.dialog;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.myinterface.OnClickGiftListener;
import com.obderex.util.ImageLoaderHelper;

/**
 * 功能描述:底部弹出的资源列表,列出网页中嗅探到的资源(封面logo和地址url),点选一个交给OnClickGiftListener
 */
public class GiftMainMenuDialog extends Dialog {
	Context context;
	private OnClickGiftListener giftListener;
	/**
	 * Kept by reference, not copied, so the adapter and the click handler both read the caller's
	 * list.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private ListView listView;

	public GiftMainMenuDialog(Context context, OnClickGiftListener giftListener,
			ArrayList<HashMap<String, String>> mList) {
		super(context, R.style.GiftMianMenuDialog);
		this.context = context;
		this.giftListener = giftListener;
		this.mList = mList;
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharedialog);
		// 贴在屏幕底部,占满宽度
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Set after setContentView so the window spans the screen width while its height follows
		// the list's content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ResourceAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView has no header, so the position indexes mList directly.
				HashMap<String, String> hashMap = mList.get(position);
				// The dialog stays open after a pick; the listener decides whether to dismiss it.
				giftListener.onClickGift(hashMap.get("logo"), hashMap.get("url"));
			}
		});
	}

	private class ResourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.shareitem, parent, false);
			}
			// No holder is kept, so both views are looked up on every bind.
			ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageLoaderHelper.getInstance(context).displayImage(mList.get(position).get("logo"), logo);
			name.setText(mList.get(position).get("url"));
			return convertView;
		}
	}

}
