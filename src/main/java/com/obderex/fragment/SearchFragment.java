/*
 * Builds a search page with a banner carousel read from cache, a grid of hot keywords, a grid of
 * recent search history, a results list, and the search box with its buttons. onCreateView sets
 * these up in a fixed order: the banner from the "activity" preference, then view lookup,
 * listeners, adapters with the session id and token, the history grids, and finally the history
 * contents from the "type_detail" preference. There are four ways to search: the keyboard search
 * action, the search button, and tapping a hot or history keyword. Each posts the encoded query
 * with the session id and token to "search?" under request code 9, and records the query in
 * keyString. Clearing the box swaps the results list back for the keyword area, and tapping a
 * result opens the movie detail screen with its movie_id.
 */
package com.obderex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.MovieDetailActivityNew;
import com.obderex.R;
import com.obderex.SysMsgWebActivity;
import com.obderex.adapter.KeyAdapter;
import com.obderex.adapter.SearchAdapter;
import com.obderex.base.MyApplication;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.myinterface.DialogClick;
import com.obderex.recycle.AutoScrollViewPager;
import com.obderex.recycle.BannerEventClick;
import com.obderex.recycle.ImagePagerAdapter;
import com.obderex.recycle.ListUtils;
import com.obderex.util.AppSettings;
import com.obderex.util.DisplayUtil;
import com.obderex.util.HttpUtils;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;
import com.obderex.util.StringTool;
import com.obderex.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 *
 */
public class SearchFragment extends Fragment{
	/**
	 * Real banner position (0 to size-1) of the page last selected. The banner click reads it to
	 * choose which entry's target and title to open.
	 */
	private int index;

	private View view;
	public EditText searchText;
	public RelativeLayout errlayout;
	public ListView listView;
	public SearchAdapter searchAdapter;
	public AutoScrollViewPager viewPager;
	public GridView gridView1;
	public GridView gridView2;
	public LinearLayout layout;
	private TextView title;
	public KeyAdapter keyAdapter1;
	public KeyAdapter keyAdapter;
	public String keyString;
	private String token;
	private String sessionId;
	private LinearLayout mainLayout;
	private RelativeLayout topline;
	private View histop,hisline;
	private TextView histxt;
	private Button searchButton;
	private ImageButton deleteButton;
	private ImageButton cancelButton;
	private MyBaseDialog mBaseDialog;

	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		 // Inflated with a null parent, so the root's layout_* attributes from the XML are not
		 // applied against the container.
		 view = LayoutInflater.from(getActivity()).inflate(
				 R.layout.searchfragmentlayout, null);

		// The banner is built only when a cached "activity" JSON array with entries is stored.
		// Malformed JSON or no entries leave the banner unset and the page carries on without it.
		if (AppSettings.getPrefString(getActivity(), "activity", "").length() > 0){
			try {
				initViewPager(JsonHandler.ActivityHandler(getActivity(),new JSONArray(AppSettings.getPrefString(getActivity(), "activity", ""))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// InitView must run before InitListener, which attaches listeners to the views it finds.
		// InitData sets sessionId and token before InitHistoryView's grid listeners can use them.
		// InitHistoryView creates keyAdapter and gridView2, which localList then fills or hides.
		InitView();//初始化控件
		InitListener();//初始化事件
		InitData();//初始化数据
		InitHistoryView();//初始化历史搜索的控件
		localList();//获取本地数据
		return view;
	 }

	/**
	 * Hides the history heading, dividers and grid. Used when no history is stored, or after the
	 * user confirms deleting it.
	 */
	private void HistoryGone(){
		hisline.setVisibility(View.GONE);
		histop.setVisibility(View.GONE);
		topline.setVisibility(View.GONE);
		gridView2.setVisibility(View.GONE);
	}
	private void HistoryShow(){
		hisline.setVisibility(View.VISIBLE);
		histop.setVisibility(View.VISIBLE);
		topline.setVisibility(View.VISIBLE);
		gridView2.setVisibility(View.VISIBLE);
	}



	public ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Posts to "word_act?" under request code 61. Its token and session id come from
	 * MyApplication.sessionId, not from the device id this fragment stores.
	 */
	private void loadWord(){
		HttpUtils.MydoPostAsyn("word_act?",
				"&token="+Md5Tool.getMd5("YOUR_TOKEN_SALT"+ MyApplication.sessionId)+"&session_id="+MyApplication.sessionId, 61);
	}

	/**
	 * Child index of the dot currently marked focused. It starts at 0 because initDots focuses the
	 * first dot.
	 */
	private int oldPosition = 0;

	/**
	 * Banner entries, each a map read for "title" and "target". initViewPager replaces it with its
	 * argument.
	 */
	ArrayList<HashMap<String, String>> viewList = new ArrayList<HashMap<String, String>>();
	/**
	 * 初始化图片轮播
	 */
	public void initViewPager(ArrayList<HashMap<String, String>> arrayList) {
		// With no entries, the pager, title and dots stay unset and no page listener is attached.
		if (ListUtils.getSize(arrayList) == 0) {
			return;
		}
		viewList = arrayList;
		title = (TextView) view.findViewById(R.id.name);
		viewPager = (AutoScrollViewPager) view.findViewById(R.id.vp);
		// initDots reads viewList, so viewList must be assigned first. The dots must also exist
		// before any page-change callback indexes into mainLayout.
		initDots();
		// The click handler reads the field index at click time, so it opens whichever entry
		// onPageSelected last recorded.
		viewPager.setAdapter(new ImagePagerAdapter(getActivity(),viewList,new BannerEventClick() {
			public void eventClick() {
				Intent intent = new Intent(getActivity(), SysMsgWebActivity.class);
				intent.putExtra("target", viewList.get(index).get("target"));
				intent.putExtra("title", viewList.get(index).get("title"));
				startActivity(intent);
			}
		}));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
		// The start item is a multiple of the entry count. With 4 entries, 1073741823 % 4 = 3, so
		// the item is 1073741820, and 1073741820 % 4 = 0 maps to the first entry.
		viewPager.setCurrentItem(Integer.MAX_VALUE/2-Integer.MAX_VALUE/2%ListUtils.getSize(arrayList));//这样能保证一开始显示的第一个界面是第一张图片。
	}

	/**
	 * 圆点的指示器
	 */
	private void initDots() {
		mainLayout = (LinearLayout) view.findViewById(R.id.mainlayout);
		// One dot per entry, in the same order, so dot child i matches banner entry i. Only the
		// first dot starts focused.
		for (int i = 0; i < viewList.size(); i++) {
			if (i == 0) {
				mainLayout.addView(setDaoHangText(R.drawable.dot_focused));
			} else {
				mainLayout.addView(setDaoHangText(R.drawable.dot_normal));
			}
		}
	}

	/**
	 * 小圆点
	 */
	private View setDaoHangText(int id) {
		// A plain View sized 8 dp square through DisplayUtil. The margins of 5 are raw pixels,
		// since setMargins takes pixels.
		View text = new View(getActivity());
		LinearLayout.LayoutParams Viewpar = new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(getActivity(), 8),
				DisplayUtil.dip2px(getActivity(), 8));
		Viewpar.setMargins(5, 5, 5, 5);
		text.setLayoutParams(Viewpar);
		text.setBackgroundResource(id);
		return text;
	}

	/**
	 * 初始化历史记录的布局等
	 */
	private void InitHistoryView(){
		layout = (LinearLayout) view.findViewById(R.id.scrollView);
		gridView1 = (GridView) view.findViewById(R.id.gridView_one);
		gridView2 = (GridView) view.findViewById(R.id.gridView_two);
		keyAdapter1 = new KeyAdapter(getActivity());
		gridView1.setAdapter(keyAdapter1);
		// Hot keywords come only from the cached "hot" preference. An empty or malformed value
		// leaves the grid empty.
		if (AppSettings.getPrefString(getActivity(), "hot", "").length() > 0){
			try {
				keyAdapter1.setmLists(JsonHandler.HotHandler(getActivity(),new JSONArray(AppSettings.getPrefString(getActivity(), "hot", ""))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		keyAdapter = new KeyAdapter(getActivity());
		gridView2.setAdapter(keyAdapter);
		// Tapping a keyword searches at once, then puts it in the box with the cursor at the end.
		// The non-empty text only shows the cancel button through afterTextChanged; it does not
		// search a second time.
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String my = (String) parent.getAdapter().getItem(position);
				HttpUtils.MydoPostAsyn("search?", "q=" + StringTool.encodeParam(my)
						+ "&session_id=" + sessionId + "&token=" + token,
						9);
				keyString = my;
				searchText.setText(my);
				searchText.setSelection(my.length());//设置光标
			}
		});
		// The history grid sends the same request as the hot grid, using the tapped history entry.
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String my = (String) parent.getAdapter().getItem(position);
				HttpUtils.MydoPostAsyn("search?", "q=" + StringTool.encodeParam(my)
						+ "&session_id=" + sessionId + "&token=" + token,
						9);
				keyString = my;
				searchText.setText(my);
				searchText.setSelection(my.length());//设置光标
			}
		});
	}

	private void InitView(){
		searchText = (EditText) view.findViewById(R.id.search_edit);
		errlayout = (RelativeLayout) view.findViewById(R.id.errlayout);
		listView = (ListView) view.findViewById(R.id.search_listview);

		histop = view.findViewById(R.id.histop);
		hisline = view.findViewById(R.id.hisline);
		topline = (RelativeLayout) view.findViewById(R.id.topline);
		deleteButton = (ImageButton) view.findViewById(R.id.delete);
		cancelButton = (ImageButton) view.findViewById(R.id.cancel);
		searchButton = (Button) view.findViewById(R.id.search);
	}
	/**
	 * The token is the MD5 of a fixed prefix plus the device-derived session id. Every search
	 * request from this fragment sends both.
	 */
	private void InitData(){
		searchAdapter = new SearchAdapter(getActivity());
		listView.setAdapter(searchAdapter);
		//获取session_id
		sessionId = SessionidTool.getDeviceId(getActivity());
		//获取token值
		token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + sessionId);
	}

	/**
	 * Shows the history section only while "type_detail" reads as non-null. The deletion dialog
	 * writes null to that key.
	 */
	private void localList() {

		if(AppSettings.getPrefString(getActivity(),"type_detail",null)!=null){
			HistoryShow();
		List<String> arrays = new ArrayList<String>();
		//获取本地数据
		try {
				arrays = JsonHandler.SearchLocalHandler(new JSONObject(
						AppSettings.getPrefString(getActivity(), "type_detail", "")));
				Log.d("TAG", "长度：" + arrays.size() + "----内容：" + arrays);
				// Keeps only the last 9 entries. For example, with 12 stored, subList(3, 12) keeps
				// entries 3 through 11.
				if (arrays.size() > 9) {
					Log.d("TAG", "进来-----");
					arrays = arrays.subList(arrays.size() - 9, arrays.size());// 起始位置
					Log.d("TAG", "切割后长度：" + arrays.size() + "----切割后内容："
							+ arrays);
				}
				keyAdapter.setmLists(arrays);

			}
			 catch (JSONException e) {
					// Malformed JSON leaves the section shown, with the grid still holding its
					// previous list.
					e.printStackTrace();
				}
	}else{
		HistoryGone();
	}


	}

	/**
	 * 初始化事件
	 */
	private void InitListener(){

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. An empty box shows a toast and returns true
				// to consume the action, while a real search falls through and returns false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchText.getText().toString().length() == 0) {
						T.showShort(getActivity(), "请输入搜索内容");
						return true;
					}
					Log.d("TAG", "-----sousuo----");
					KeyBoardUtils.closeKeybord(searchText, getActivity());
					HttpUtils.MydoPostAsyn("search?", "q=" + StringTool.encodeParam(searchText.getText().toString())
							+ "&session_id=" + sessionId + "&token=" + token,
							9);
					keyString = searchText.getText().toString();
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same request as the keyboard search action, closing the keyboard
				// first.
				if (searchText.getText().toString().length() == 0) {
					T.showShort(getActivity(), "请输入搜索内容");
				} else {
					KeyBoardUtils.closeKeybord(searchText, getActivity());
					HttpUtils.MydoPostAsyn("search?", "q=" + StringTool.encodeParam(searchText.getText().toString())
							+ "&session_id=" + sessionId + "&token=" + token,
							9);
					keyString = searchText.getText().toString();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged with empty input, which restores the
				// keyword area.
				searchText.setText("");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Result rows are maps keyed by "movie_id". The id is passed as a string, so a
				// missing id arrives as the text "null".
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getAdapter().getItem(position);
				Log.d("TAG", "---id:" + map.get("movie_id") + "----\ufffd\ufffd\ufffd\ufffd:" + map.get("movie_name"));
				Intent intent = new Intent(getActivity(), MovieDetailActivityNew.class);
				Log.d("TAG", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0123\ufffd" + map.get("movie_id"));
				intent.putExtra("movie_id", map.get("movie_id") + "");
				startActivity(intent);
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text only reveals the cancel button; results appear only after a
				// search. Empty text reloads history, since it may have been deleted, shows the
				// keyword area, and hides the results and the error layout.
				if (s.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					localList();
					layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					errlayout.setVisibility(View.GONE);
					cancelButton.setVisibility(View.INVISIBLE);
				}
			}
		});


		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming writes null to "type_detail" and hides the history section. Either
				// choice dismisses the dialog through the mBaseDialog field.
				mBaseDialog = new MyBaseDialog(getActivity(), "确认删除搜索历史？",
						new DialogClick() {
							@Override
							public void dialogOk() {
								AppSettings.setPrefString(getActivity(), "type_detail", null);
								HistoryGone();
								mBaseDialog.dismiss();
							}
							@Override
							public void dialogCancel() {
								mBaseDialog.dismiss();
							}
						});
				mBaseDialog.show();

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	 /**
		 * 监听viewpager滑动事件
		 */
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageSelected(int position) {
				// position % size maps the large pager position to an entry: with 4 entries,
				// position 1073741821 gives entry 1. The result updates index for the banner
				// click, sets the title, moves the focused dot, and becomes oldPosition for the
				// next swap.
				index = position%ListUtils.getSize(viewList);
				Log.d("TAG", "外面的position："+position%ListUtils.getSize(viewList));
				title.setText(viewList.get(position%ListUtils.getSize(viewList)).get("title"));
				mainLayout.getChildAt(oldPosition).setBackgroundResource(
						R.drawable.dot_normal);
				mainLayout.getChildAt(position%ListUtils.getSize(viewList)).setBackgroundResource(
						R.drawable.dot_focused);
				oldPosition = position%ListUtils.getSize(viewList);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		}



}
