/*
 * Shows a list of comments, filled from a JSON string cached in preferences under pinglun_detail
 * the first time the page becomes visible with that string present. onCreateView must create the
 * adapter before setUserVisibleHint can fill it. The back label and any touch-down on the list
 * post messages with codes 66 and 71 to BaseActivity. A local handler writes the JSON object
 * carried by message 25 into two preference keys.
 */
package com.obderex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.adapter.MoviePinglunAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinglunFragment extends Fragment {
	private ListView listView;
	public MoviePinglunAdapter mPinglunAdapter;
	private TextView backTextView;
	private View view;
	/**
	 * Set once the cached string has been handled, so later visibility changes do not reload it.
	 * It stays false while the cached string is empty, so the load is tried again on each show.
	 */
	private boolean isLoad;
	private MyBaseDialog baseDialog;
	private String sessionId;
	private String token;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!isLoad) {
				String plString = AppSettings.getPrefString(getActivity(),
						"pinglun_detail", "");
				if (plString.length() != 0) {
					try {
						JSONArray jsonpinglun = new JSONArray(plString);
						// An empty array or a parse failure leaves the adapter's rows unchanged
						// but still sets isLoad below, so neither case is retried.
						if (jsonpinglun.length() > 0) {
							ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
							arrayList = JsonHandler.PinglunHandler(jsonpinglun);
							mPinglunAdapter.setmLists(arrayList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isLoad = true;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pinglunlayout, null);
		InitView();
		InitData();
		InitListener();
		return view;
	}

	public void InitView() {
		listView = (ListView) view.findViewById(R.id.pinglun_list);
		backTextView = (TextView) view.findViewById(R.id.inputlayoutback);
	}

	public void InitListener() {
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 66;
				BaseActivity.sendMsg(message);
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d("TAG", "--------111111111");
					Message message = new Message();
					message.what = 71;
					BaseActivity.sendMsg(message);
					break;
				}
				// Returning false does not consume the touch, so the list still scrolls and clicks
				// normally after the message is sent.
				return false;
			}
		});
	}

	public void InitData() {
		mPinglunAdapter = new MoviePinglunAdapter(getActivity());
		listView.setAdapter(mPinglunAdapter);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.what;
			switch (type) {
			case 25:
				// Concatenating with an empty string stores the object's JSON text, or "null" when
				// msg.obj is null.
				AppSettings.setPrefString(getActivity(), "jilu_one", "" + (JSONObject)msg.obj);
				AppSettings.setPrefString(getActivity(), "jilu_detail", "" + (JSONObject)msg.obj);
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
	}
}
