/*
 * Hosts a two-page pager holding a watch-history fragment and a favorites fragment, with two tab
 * labels and a delete mode for the history list. Tapping a tab or swiping to a page restyles the
 * tabs through History or Favorite. The delete label switches the history adapter into a selection
 * state. The confirm button joins the selected movie ids from the shared JiluClass singleton into
 * a comma list and, after the dialog is confirmed, posts it with request code 27. Replies arrive
 * in processMessage: code 27 removes the selected rows, code 72 refreshes the delete-count label,
 * and code 0 falls back to cached JSON stored in preferences.
 */
package com.obderex;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.adapter.FragmentAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.fragment.FavoriteFragment;
import com.obderex.fragment.HistoryFragment;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.model.JiluClass;
import com.obderex.myinterface.DialogClick;
import com.obderex.util.AppSettings;
import com.obderex.util.CustomToast;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiluActivity extends BaseActivity{
	private FragmentAdapter fAdapter;
	public HistoryFragment hiFragment;
	public FavoriteFragment fafragment;
	/**
	 * Page order matters: index 0 is history and index 1 is favorites, matching onPageSelected and
	 * the tab click handlers.
	 */
	private ArrayList<Fragment> fArrayList = new ArrayList<Fragment>();
	private TextView historyView;
	private TextView favoriteView;
	private TextView deleteButton;
	private Button ensureButton;
	public RelativeLayout emptyLayout;
	/**
	 * Comma-separated movie ids built by the confirm button; it is reset to empty when the dialog
	 * closes either way, so the next selection starts fresh.
	 */
	private String movie_id="";
	/**
	 * Only read in this class: on network failure, 0 reloads cached history and any other value
	 * reloads cached favorites.
	 */
	public static int flag = 0;
	/**
	 * Delete-mode toggle for the history page: 0 is normal and 1 is selecting. The delete label
	 * flips it, and a successful deletion resets it to 0.
	 */
	private int flags = 0;
	private String sessionId,token;
	private ViewPager viewPager;
	private MyBaseDialog baseDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerenjilulayout);
		// InitView must run first, because InitData and InitListener attach listeners to the views
		// it looks up and to the fragments it creates.
		InitView();
		InitData();
		InitListener();
	}
	public void InitView(){
		deleteButton = (TextView)findViewById(R.id.delete);
		emptyLayout = (RelativeLayout)findViewById(R.id.historyempty);
		ensureButton = (Button)findViewById(R.id.ensure);
		viewPager =(ViewPager)findViewById(R.id.viewPager);
		hiFragment = new HistoryFragment();
		fafragment = new FavoriteFragment();
		fArrayList.add(hiFragment);
		fArrayList.add(fafragment);
		fAdapter = new FragmentAdapter(getSupportFragmentManager(), fArrayList);
		viewPager.setAdapter(fAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPagerListener());
		historyView = (TextView)findViewById(R.id.history);
		favoriteView = (TextView)findViewById(R.id.favorite);
	}
	/**
	 * 观看记录
	 */
	private void History(){
		// Returning to history hides the confirm button and shows the delete label again.
		ensureButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		historyView.setBackgroundResource(R.drawable.left_dw);
		historyView.setTextColor(getResources().getColor(R.color.white));
		favoriteView.setBackgroundResource(R.drawable.right_normal);
		favoriteView.setTextColor(getResources().getColor(R.color.bottom_text_on));
	}
	/**
	 * 我的收藏
	 */
	private void Favorite(){
		deleteButton.setVisibility(View.INVISIBLE);
		historyView.setBackgroundResource(R.drawable.left_normal);
		historyView.setTextColor(getResources().getColor(R.color.bottom_text_on));
		favoriteView.setBackgroundResource(R.drawable.right_dw);
		favoriteView.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * 监听器
	 */
	public void InitListener(){
		/**
		 * 点击删除 
		 */
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering delete mode: setFlag(1) followed by notifyDataSetChanged makes the
				// history adapter redraw its rows in selection state, and the confirm button
				// appears.
				if(flags==0){
					deleteButton.setBackgroundResource(0);
					deleteButton.setText("取消");
					flags=1;
					hiFragment.jiluAdapter.setFlag(1);
					hiFragment.jiluAdapter.notifyDataSetChanged();
					ensureButton.setVisibility(View.VISIBLE);
				}else{
					// Cancelling clears the selected ids and positions held in JiluClass, so they
					// do not carry into the next delete.
					ensureButton.setVisibility(View.GONE);
					deleteButton.setBackgroundResource(R.drawable.delete);
					deleteButton.setText("");
					flags=0;
					hiFragment.jiluAdapter.setFlag(0);
					hiFragment.jiluAdapter.notifyDataSetChanged();
					if(JiluClass.getInstance().getList()!=null){
						JiluClass.getInstance().delList();
						JiluClass.getInstance().delListPosition();
					}
				}
			}
		});
		/**
		 * 点击删除执行删除记录接口
		 */
		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Joins ids without a trailing comma, e.g. selected ids 12, 40 and 7 become
				// "12,40,7". movie_id is appended to, so it relies on being empty beforehand.
				for (int i=0; i<JiluClass.getInstance().getList().size(); i++) {
					Log.d("TAG", "里面有几项："+JiluClass.getInstance().getList());
					Log.d("TAG", "位置相关："+JiluClass.getInstance().getListPosition());
					if(i == (JiluClass.getInstance().getList().size()-1)){
						movie_id+=JiluClass.getInstance().getList().get(i);
					}else{
						movie_id+=JiluClass.getInstance().getList().get(i)+",";
					}
				}
				// The dialog shows the number of selected records. Only dialogOk sends the
				// request, and both buttons clear movie_id.
				baseDialog = new MyBaseDialog(JiluActivity.this, "确认删除 "+JiluClass.getInstance().getList().size()+" 条记录", new DialogClick() {
					@Override
					public void dialogOk() {
						baseDialog.dismiss();
						Log.d("TAG", "调用删除接口------");
						// Request code 27 routes the server reply back to processMessage. The
						// member id comes from preferences; session id and token come from
						// InitData.
						HttpUtils.MydoPostAsyn("play_log?", "member_id="+AppSettings.getPrefString(JiluActivity.this, "id", "")+"&ref="+"del"+"&session_id="+sessionId+"&movie_id="+movie_id+"&token="+token, 27);
						movie_id="";
					}
					
					@Override
					public void dialogCancel() {
						baseDialog.dismiss();
						movie_id="";
					}
				});
				baseDialog.show();
			}
		});
	}
	/**
	 * 初始化数据	
	 */
	public void InitData(){
		/**
		 * 点击更换fragment
		 */
		favoriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Favorite();
				viewPager.setCurrentItem(1);
			}
		});
		historyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				History();
				viewPager.setCurrentItem(0);
			}
		});
		movie_id = "";
		// The token is an MD5 of a fixed prefix followed by the device-derived session id,
		// computed once per activity creation.
		sessionId = SessionidTool.getDeviceId(JiluActivity.this);
		token = Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER"+sessionId);
	}
	/**
	 * Handles clicks by view id; only the back control does anything, and it finishes the
	 * activity.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		/**
		 * 返回
		 */
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 *V4包下的方法	 
	 */
	 public class MyPagerListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int arg0) {
			// Keeps tab styling in step when the user swipes between pages instead of tapping a
			// tab.
			switch (arg0) {
			case 0:
				History();
				break;
			case 1:
				Favorite();
				break;

			default:
				break;
			}
		}
	 }
	 /**
	  * Converts position strings to ints and returns them in descending order, e.g. ["2","7","4"]
	  * becomes [7,4,2]. Removing higher positions first keeps the indexes of lower positions still
	  * to be removed from shifting. A non-numeric entry throws NumberFormatException.
	  */
	 private ArrayList<Integer> sortNumber(List<String> list){
		 ArrayList<Integer> positList = new ArrayList<Integer>();
		 int[] index = new int[list.size()];
		 for (int i = 0; i < list.size(); i++) {
			index[i] = Integer.parseInt(list.get(i));
		}
		 Arrays.sort(index);
		 for(int i =0; i < index.length; i++) {
			 Log.d("TAG", "数组排序："+index[i]);
		 }
		 // Walking the ascending array backwards yields descending order.
		 for (int i = index.length-1; i >=0 ; i--) {
			 positList.add(index[i]);
		 }
		 Log.d("TAG", "标准排序："+positList);
		 return positList;
	 }
	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 0:
			Log.d("TAG", "网络出错----");
			CustomToast.showShortToast(this, "网络连接失败");
			// On network failure, the cached JSON string under jilu_detail or fenxiang_detail is
			// parsed and shown so the page is not left empty. A missing key or malformed JSON
			// leaves the page unchanged.
			if(flag==0){
				if(AppSettings.getPrefString(JiluActivity.this, "jilu_detail", null)!=null){
					JSONObject jsonjilu = null;
					try {
						jsonjilu = new JSONObject(AppSettings.getPrefString(JiluActivity.this, "jilu_detail", null));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jsonjilu!=null){
						Log.d("TAG", "记录加载出错---");
						hiFragment.emptyLayout.setVisibility(View.GONE);
						hiFragment.gridView.setVisibility(View.VISIBLE);
						ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
						arrayList = JsonHandler.RecordHandler(jsonjilu);
						hiFragment.jiluAdapter.setmLists(arrayList);
					}
				}
			}else{
				if(AppSettings.getPrefString(JiluActivity.this, "fenxiang_detail", null)!=null){
					JSONObject shoucang = null;
					try {
						shoucang = new JSONObject(AppSettings.getPrefString(JiluActivity.this, "fenxiang_detail", null));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(shoucang!=null){
						fafragment.emptyLayout.setVisibility(View.GONE);
						fafragment.gridView.setVisibility(View.VISIBLE);
						ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
						arrayList = JsonHandler.FavoriteHandler(shoucang);
						fafragment.jiluAdapter.setmLists(arrayList);
					}
				}
			}
			break;
		case 72:
			 //显示有多少个勾选和删除键
			 if(JiluClass.getInstance().getList().size()==0){
				 ensureButton.setEnabled(false);
				 ensureButton.setTextColor(getResources().getColor(R.color.gray_middle));
				 ensureButton.setText("删除"); 
			 }else{
				 ensureButton.setEnabled(true);
				 ensureButton.setTextColor(getResources().getColor(R.color.bottom_text_on));
				 ensureButton.setText("删除(" + JiluClass.getInstance().getList().size() + ")");
			 }
			break;
		case 27:
			JSONObject obj = (JSONObject)message.obj;
				try {
						// Only result 200 removes rows; any other reply leaves the selection and
						// delete mode in place.
						if(obj.getString("result").equals("200")){
							Log.d("TAG", "进来执行删除操作");
							for(int i=0;i<JiluClass.getInstance().getListPosition().size();i++){
								// Pass i removes the i-th largest selected position.
								hiFragment.jiluAdapter.remove(sortNumber(JiluClass.getInstance().getListPosition()).get(i));
							}
							// After removal, the adapter leaves selection mode, the shared
							// selection is cleared, and the delete label returns to its icon with
							// flags reset to 0.
							hiFragment.jiluAdapter.setFlag(0);
							hiFragment.jiluAdapter.notifyDataSetChanged();
							if(JiluClass.getInstance().getList()!=null){
								JiluClass.getInstance().delList();
								JiluClass.getInstance().delListPosition();
							}
							ensureButton.setVisibility(View.GONE);
							deleteButton.setBackgroundResource(R.drawable.delete);
							deleteButton.setText("");
							flags=0;
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared JiluClass selection when the activity is destroyed, so a later screen
		// starts with none.
		if(JiluClass.getInstance().getList()!=null){
			if(JiluClass.getInstance().getList()!=null){
				JiluClass.getInstance().delList();
				JiluClass.getInstance().delListPosition();
			}
			JiluClass.getInstance().delList();
			JiluClass.getInstance().delListPosition();
		}
	}
	
	
	
}
