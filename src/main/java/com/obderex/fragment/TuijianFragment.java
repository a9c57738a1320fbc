/*
 * Shows a list of recommendations loaded from the cached "tuijian_detail" JSON array the first
 * time the fragment is visible after its list exists. setUserVisibleHint can arrive before or
 * after onCreateView. So InitData resets isLoad and replays the current hint once the adapter is
 * attached. A handler stores the JSON object from message 25 under two preference keys.
 */
package com.obderex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obderex.R;
import com.obderex.adapter.MovieTuijianAdapter;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐列表的fragment
 * 
 */
public class TuijianFragment extends Fragment{
	private View view;
	private ListView listView;
	public MovieTuijianAdapter mTuijianAdapter;
	private String sessionId;
	private String token;
	private MyBaseDialog baseDialog;


	  @Override
	  public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // This can run before onCreateView; InitData loads again once the list exists.
	    if (isVisibleToUser && mTuijianAdapter != null) {
		      // An empty cache returns before isLoad is set, so a later visibility change checks
		      // the cache again. An empty array sets isLoad without changing the list.
		      if (isVisibleToUser && !isLoad) {//防止重复加载数据
					String plString = AppSettings.getPrefString(getActivity(), "tuijian_detail", "");
					if (plString.length() == 0)return;
					try {
							JSONArray jsonpinglun = new JSONArray(plString);
							if (jsonpinglun.length() > 0) {
								ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
								arrayList = JsonHandler.TuijianHandler(jsonpinglun);
								//加载本地保存的推荐数据
								mTuijianAdapter.setmLists(arrayList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		        isLoad = true;
		      }
	    }
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		  view = LayoutInflater.from(getActivity()).inflate(
				  R.layout.tuijianlayout, null);
		  InitView();
		  InitData();
		  InitListener();
	    return view;
	  }

	  @Override
	  public void onResume() {
	    super.onResume();
	  }

	  public void InitView() {
		  listView = (ListView) view.findViewById(R.id.tuijian_list);
	  }
	  public void InitListener() {

	  }
	  public void InitData() {
		  mTuijianAdapter = new MovieTuijianAdapter(getActivity());
		  listView.setAdapter(mTuijianAdapter);
		  // Each new view gets a fresh adapter, so the load flag is reset and the current hint
		  // replayed. If the page is already visible it fills now; otherwise it fills on the next
		  // visible hint.
		  isLoad = false;
		  setUserVisibleHint(getUserVisibleHint());
	  }



	  private Handler handler = new Handler() {
	 		@Override
	 		public void handleMessage(Message msg) {
	 			int type = msg.what;
	 			switch (type) {
	 			// Saves the object's text under both "jilu_one" and "jilu_detail". msg.obj must be
	 			// a JSONObject or null, and null is saved as the text "null".
	 			case 25:
	 					AppSettings.setPrefString(getActivity(), "jilu_one", (JSONObject) msg.obj + "");
		 				AppSettings.setPrefString(getActivity(), "jilu_detail", (JSONObject) msg.obj + "");
	 				break;

				default:
					break;
	 			}
	 	}
	 	};

  /**
   * Becomes true once the cached recommendations were loaded into the current list or found
   * unparsable.
   */
  private boolean isLoad = false;
}
