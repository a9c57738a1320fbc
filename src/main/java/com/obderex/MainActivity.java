/*
 * Hosts the four-tab home screen and acts as the single receiver for network replies that arrive
 * through processMessage, keyed by message.what. onCreate builds the tab views and fragments,
 * uploads a stored crash file if one is recorded, and requests an update check. Each request sent
 * through HttpUtils.MydoPostAsyn carries a request code, and the reply comes back to
 * processMessage with that code. Replies are drawn straight into public widgets of the fragments
 * or cached in AppSettings preferences. The static sMainActivity and logList let code outside this
 * class reach the running instance and hand it push data.
 */
package com.obderex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.base.ActivityList;
import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.fragment.FenxiangFragment;
import com.obderex.fragment.GerenFragment;
import com.obderex.fragment.SearchFragment;
import com.obderex.fragment.YingshiFragment;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.myinterface.DialogClick;
import com.obderex.update.DownloadService;
import com.obderex.update.NotificationActivity;
import com.obderex.update.Update;
import com.obderex.util.AppSettings;
import com.obderex.util.CustomToast;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;
import com.obderex.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	// salt prepended before hashing request tokens
	private static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";

	/**
	 * Push payload: refreshLogInfo reads position 0 as the push id and position 1 as the push
	 * type.
	 */
	public static List<String> logList = new CopyOnWriteArrayList<String>(); 
	/**
	 * Points at the live instance from InitData until onDestroy clears it.
	 */
	public static MainActivity sMainActivity=null;
	private YingshiFragment yingshiFragment;
	private SearchFragment searchFragment;
	private FenxiangFragment fenxiangFragment;
	private GerenFragment gerenFragment;
	/**
	 * Ordered by tab: 0 yingshi, 1 search, 2 fenxiang, 3 geren; the onClick cases and
	 * changeFragment index into it with these numbers.
	 */
	private Fragment[] fragments;
	/**
	 * Tab the user has selected; onClick sets it before calling changeFragment.
	 */
	private int index = 0;//第一次进来显示的界面
	/**
	 * Tab whose fragment is currently shown; it starts at 0 to match the fragment InitData shows
	 * first.
	 */
	private int currentId;
	/**
	 * Time of the last back press in milliseconds; 0 at start, so the first press always only
	 * warns.
	 */
	private long currentTime;//按返回键的监听
	private String exception;
	/**
	 * Set once the word_act keyword request succeeds, so onResume stops asking again.
	 */
	private boolean isload = false;
	
	private DownloadService.DownloadBinder binder;
	/**
	 * Handed to the download service in onServiceConnected; it ignores every result.
	 */
	private NotificationActivity.ICallbackResult callback = new NotificationActivity.ICallbackResult() {
		@Override
		public void OnBackResult(Object s) {
		}
	};
	/**
	 * True only while conn is bound, so onDestroy unbinds only a live binding.
	 */
	private boolean isBinded;
	/**
	 * List position of the row picked for deletion in case 58, used by case 46 to remove that row.
	 */
	private int myindex;
	private String push_id;
	private String push_type;
	
	//自定义的dialog
	private MyBaseDialog mBaseDialog;
	
	private ImageView yingshiImg;
	private ImageView searchImg;
	private ImageView fenxiangImg;
	private ImageView gerenImg;
	private TextView yingshiTxt;
	private TextView searchTxt;
	private TextView fengxiangTxt;
	private TextView gerenTxt;
	private MyApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// InitView must run first because it colours the tab bar through the view fields it
		// assigns.
		InitView();
		InitData();
		Log.d("TAG", "上传路径："+AppSettings.getPrefString(MainActivity.this, "excep", ""));
		// The "excep" preference holds a crash file path; it is cleared only after case 59 sees a
		// successful upload, so a failed upload is retried on the next launch.
		exception = AppSettings.getPrefString(MainActivity.this, "excep", "");
		if(exception.length() > 0){
			exceptionUpload(exception);
		}
		checkupdate();
	}

	//请求视频类型列表
		private void loadType() {
			String url = "catgory?";
			String params = "&token="+Md5Tool.getMd5(TOKEN_SALT+MyApplication.sessionId)+"&session_id="+MyApplication.sessionId;
			   HttpUtils.MydoPostAsyn(url, params, 55);
		}
	/*
	 * 错误上传
	 * */
	private void exceptionUpload(String pathString) {
		// Sends the crash file with the device id as session_id and a token made by hashing the
		// salt plus that id; the reply comes back as request code 59.
		File f = new File(pathString);
		Map<String, String> hm = new HashMap<String, String>();
		hm.put("member_id", "");
		hm.put("session_id", getDeviceId_2());
		hm.put("up_type", "error");
		hm.put("token", Md5Tool.getMd5(TOKEN_SALT+(getDeviceId_2())));
		
		HttpUtils.PictureUpload("http://api.example/upload?", hm, f, 59, "error");
	}

	private void Mipush() {
		Log.d("TAG","type:"+ AppSettings.getPrefString(MainActivity.this, "push_type", "")+"-----id:"+AppSettings.getPrefString(MainActivity.this, "push_id", ""));
		// Push type "0" opens the movie with the stored push id and then clears the type; type "1"
		// opens the system message screen and leaves the stored type unchanged.
		if(AppSettings.getPrefString(MainActivity.this, "push_type", "").equals("0")){
			Log.d("TAG", "条件成功------");
			Intent intent = new Intent(MainActivity.this,MovieDetailActivityNew.class);
			intent.putExtra("movie_id", AppSettings.getPrefString(MainActivity.this, "push_id", ""));
			startActivity(intent);
			AppSettings.setPrefString(MainActivity.this, "push_type", "");
		}else if(AppSettings.getPrefString(MainActivity.this, "push_type", "").equals("1")){
			startActivity(new Intent(MainActivity.this, SystemMsgActivity.class));
		}
	}

	/**
	 * Reads the telephony device id, which this class uses as the session id for crash upload and
	 * the update check.
	 */
	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId  = TelephonyMgr.getDeviceId();
		return deviceId;
	}

	private void InitView() {
		yingshiImg = (ImageView) findViewById(R.id.yingshiImg);
		searchImg = (ImageView) findViewById(R.id.serarchImg);
		fenxiangImg = (ImageView) findViewById(R.id.fenxiangImg);
		gerenImg = (ImageView) findViewById(R.id.gerenImg);
		
		yingshiTxt = (TextView) findViewById(R.id.yingshiText);
		searchTxt = (TextView) findViewById(R.id.serachText);
		fengxiangTxt = (TextView) findViewById(R.id.fenxiangText);
		gerenTxt = (TextView) findViewById(R.id.gerenText);
		
		toYingshi();
	}

	/**
	 * Only the first tab's fragment is added here; changeFragment adds each other fragment the
	 * first time its tab is opened.
	 */
	private void InitData() {
		sMainActivity = this;
		yingshiFragment = new YingshiFragment();
		searchFragment = new SearchFragment();
		fenxiangFragment = new FenxiangFragment();
		gerenFragment = new GerenFragment();
		fragments = new Fragment[] { yingshiFragment,searchFragment,fenxiangFragment,gerenFragment};
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.main_frameLayout, yingshiFragment, "0")
				.show(yingshiFragment).commit();
	}

	/**
	 * Clicking the tab that is already selected does nothing; the xiazai and lishi entries open
	 * other screens without changing tabs.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		
		case R.id.yingshilayout:
			if (index!= 0) {	
				index = 0;
				toYingshi();
				changeFragment(index);
			}
			break;
			
		case R.id.serachlayout:
			if (index!= 1) {
				index = 1;
				toSearch();
				changeFragment(index);
			}
			break;
			
		case R.id.fenxianglayout:
			if (index!= 2) {
				index = 2;
				toFenxiang();
				changeFragment(index);
			}
			break;
			
		case R.id.gerenlayout:
			if (index!= 3) {
				index = 3;
				changeFragment(index);
				toGeren();
			}
			break;
		case R.id.xiazai:
			startActivity(new Intent(MainActivity.this, DownLoadActivity.class));
			break;
		case R.id.lishi:
			startActivity(new Intent(MainActivity.this, JiluActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each toX method lights one tab icon and text and turns the other three off.
	 */
	private void toYingshi(){
		yingshiImg.setBackgroundResource(R.drawable.yingshi_on);
		searchImg.setBackgroundResource(R.drawable.search);
		fenxiangImg.setBackgroundResource(R.drawable.fenxiang);
		gerenImg.setBackgroundResource(R.drawable.wode);
		
		yingshiTxt.setTextColor(getResources().getColor(R.color.bottom_text_on));
		searchTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		fengxiangTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		gerenTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
	}
	
	private void toSearch(){
		yingshiImg.setBackgroundResource(R.drawable.yingshi);
		searchImg.setBackgroundResource(R.drawable.search_on);
		fenxiangImg.setBackgroundResource(R.drawable.fenxiang);
		gerenImg.setBackgroundResource(R.drawable.wode);
		yingshiTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		searchTxt.setTextColor(getResources().getColor(R.color.bottom_text_on));
		fengxiangTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		gerenTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
	}
	
	private void toFenxiang(){
		yingshiImg.setBackgroundResource(R.drawable.yingshi);
		searchImg.setBackgroundResource(R.drawable.search);
		fenxiangImg.setBackgroundResource(R.drawable.fenxiang_on);
		gerenImg.setBackgroundResource(R.drawable.wode);
		yingshiTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		searchTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		fengxiangTxt.setTextColor(getResources().getColor(R.color.bottom_text_on));
		gerenTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
	}
	private void toJilu(){
		yingshiImg.setBackgroundResource(R.drawable.yingshi);
		searchImg.setBackgroundResource(R.drawable.search);
		fenxiangImg.setBackgroundResource(R.drawable.fenxiang);
		gerenImg.setBackgroundResource(R.drawable.wode);
		yingshiTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		searchTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		fengxiangTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		gerenTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
	}
	private void toGeren(){
		yingshiImg.setBackgroundResource(R.drawable.yingshi);
		searchImg.setBackgroundResource(R.drawable.search);
		fenxiangImg.setBackgroundResource(R.drawable.fenxiang);
		gerenImg.setBackgroundResource(R.drawable.wode_on);
		yingshiTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		searchTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		fengxiangTxt.setTextColor(getResources().getColor(R.color.bottom_text_off));
		gerenTxt.setTextColor(getResources().getColor(R.color.bottom_text_on));
	}
	
	/**
	 * Works from the fields index and currentId, not its parameter. Example: showing tab 0 and
	 * tapping tab 2 sets index to 2; fragments[2] is not yet added, so one transaction adds it,
	 * hides fragments[0] and shows it, and currentId becomes 2.
	 */
	public void changeFragment(int myindex) {
		if(currentId!=index){
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!fragments[index].isAdded()) {
				transaction.add(R.id.main_frameLayout, fragments[index])
						.hide(fragments[currentId]).show(fragments[index])
						.commit();
				Log.d("TAG", "fragments------isAdded");
			} else {
				transaction
						.hide(fragments[currentId])
						.show(fragments[index]).commit();
			}
		}
		// Updated even when nothing changed, so the next switch hides the right fragment.
		currentId = index;
	}
	
	/**
	 * Deletes a shared movie for the stored member id; the token hashes the salt, member id and
	 * session id together, and the reply arrives as request code 46.
	 */
	private void delete(String id) {
		String userid = AppSettings.getPrefString(this, "id", "");
		String sessionId = SessionidTool.getDeviceId(this);
		String token = Md5Tool.getMd5(TOKEN_SALT+userid+sessionId);
		String url = "film?";
		String params = "member_id="+userid+"&movie_id="+id+"&ref=del"+"&session_id="+sessionId+"&token="+token;
		   HttpUtils.MydoPostAsyn(url, params, 46);
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 0:
			Log.d("TAG", "网络出错了----");
			CustomToast.showShortToast(MainActivity.this, "网络连接失败");
			// On a network failure while the first tab is shown, the last list cached by case 7
			// under "index_one" is redrawn; with no cache the case stops after the toast.
			if(index==0){
				JSONObject jsonlist_hc = null;
				try {
					if(AppSettings.getPrefString(MainActivity.this, "index_one", null)==null)
					{
						break;
					}
					jsonlist_hc = new JSONObject(AppSettings.getPrefString(MainActivity.this, "index_one", ""));
					Log.d("TAG", "----:"+jsonlist_hc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
				arrayList = JsonHandler.ListHandler(jsonlist_hc);
				yingshiFragment.yingshiAdapter.setmLists(arrayList);
				yingshiFragment.autoListView.setResultSize(arrayList.size());
				yingshiFragment.autoListView.onRefreshComplete();
				yingshiFragment.autoListView.onLoadComplete();
				yingshiFragment.animation();
				
			}
			break;
		case 6:
			JSONObject jsonsys = (JSONObject) message.obj;
			Log.d("TAG", "SYSTEM-----");
			try {
				if(jsonsys.getString("result").equals("200")){
					JsonHandler.SystemParse(jsonsys,MainActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MainActivity.this.finish();
			}
			break;
		case 7:
			JSONObject jsonlist = (JSONObject) message.obj;
			// The raw reply is cached before its result is checked, so any response, even a
			// non-200 one, becomes the offline copy case 0 reads.
			AppSettings.setPrefString(MainActivity.this, "index_one", jsonlist+"");
			try {
				if(jsonlist.getString("result").equals("200")){
					ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
					arrayList = JsonHandler.ListHandler(jsonlist);
					yingshiFragment.yingshiAdapter.setmLists(arrayList);
					yingshiFragment.autoListView.setResultSize(arrayList.size());
					yingshiFragment.autoListView.onRefreshComplete();
					yingshiFragment.autoListView.onLoadComplete();
					yingshiFragment.animation();
				}else{
					T.showShort(MainActivity.this, jsonlist.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stored push data is acted on only after the first list reply has been handled.
			Mipush();
			break;
		case 8:
			JSONObject jsonlist_more = (JSONObject) message.obj;
			try {
				if(jsonlist_more.getString("result").equals("200")){
					ArrayList<HashMap<String, Object>> arrayList_more = new ArrayList<HashMap<String, Object>>();
					arrayList_more = JsonHandler.ListHandler(jsonlist_more);
					// A further page is appended to the adapter rather than replacing it, and only
					// the load-more state is completed.
					yingshiFragment.yingshiAdapter.addItems(arrayList_more);
					yingshiFragment.autoListView.setResultSize(arrayList_more.size());
					yingshiFragment.autoListView.onLoadComplete();
				}else{
					T.showShort(MainActivity.this, jsonlist_more.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 9:
			JSONObject jsonsearch = (JSONObject) message.obj;
			try {
				// Results are shown only when "result" is "200" and "q_list" is non-empty; in both
				// branches the keyword is saved through addLocal.
				if(jsonsearch.getString("result").equals("200") && jsonsearch.getJSONArray("q_list").length()!=0){
					KeyBoardUtils.closeKeybord(searchFragment.searchText, MainActivity.this);
					searchFragment.errlayout.setVisibility(View.GONE);
					searchFragment.layout.setVisibility(View.GONE);
					searchFragment.listView.setVisibility(View.VISIBLE);
					searchFragment.arrayList = JsonHandler.SearchHandler(jsonsearch);
					searchFragment.searchAdapter.setmLists(searchFragment.arrayList);
					addLocal(searchFragment.keyString);
				}else{
					addLocal(searchFragment.keyString);
					Log.d("TAG", "no data....");
					searchFragment.errlayout.setVisibility(View.VISIBLE);
					searchFragment.listView.setVisibility(View.GONE);
					searchFragment.layout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 26://搜索结果的播放，与详情页的播放同样处理
			JSONObject jsonplay = (JSONObject) message.obj;
			try {
				// "200" stores the wallet and plays play_addr, "428" opens login, and any other
				// result shows the balance dialog.
				if (jsonplay.getString("result").equals("200")) {
					AppSettings.setPrefString(MainActivity.this, "wallet", jsonplay.optString("wallet"));
					Intent intent = new Intent(MainActivity.this, VideoActivity.class);
					intent.putExtra("url", jsonplay.getString("play_addr"));
					startActivity(intent);
				} else if (jsonplay.getString("result").equals("428")) {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				} else {
					ChongzhiActivity.showBalanceDialog(MainActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 36:
			JSONObject jsonface = (JSONObject) message.obj;
			try {
				String result = jsonface.getString("result");
				if (result.equals("200")) {
					ImageLoaderHelper.getInstance(MainActivity.this).displayImage(jsonface.getString("avatar"), 
							gerenFragment.userlogo, R.drawable.defaultl, 100);
				}
				else{
					T.showShort(MainActivity.this, jsonface.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 38:
			JSONObject jsonupdate = (JSONObject) message.obj;
			// Passes app, set in checkupdate before this request was sent, and conn, so Update can
			// bind the download service.
			Update update = new Update(MainActivity.this, app, conn);
			try {
				if (jsonupdate.getString("result").equals("200")) {
					// Only the first entry of the "upgrade" array is read; update_info is passed
					// twice.
					JSONObject jsonObject_0 = jsonupdate.getJSONArray("upgrade").getJSONObject(0);
					update.CheckUpdate(
							          jsonObject_0.getString("new_v"),
							          jsonObject_0.getString("update_addr"),
					                  jsonObject_0.getString("update_info"), 
					                  "setting",
									  jsonObject_0.getString("mandatory"),
						              jsonObject_0.getString("update_info"));				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 46:
			Log.d("TAG", "-----删除成功---");
			// Removes the row whose position case 58 stored in myindex; mBaseDialog is the dialog
			// case 58 created, so this reply is expected only after that case.
			if (((JSONObject) message.obj).optString("result").equals("200")) {
				fenxiangFragment.fenxiangAdapter.remove(myindex);
			} else {
				T.showShort(MainActivity.this, ((JSONObject) message.obj).optString("des"));
			}
			mBaseDialog.dismiss();
			break;
		case 55: //类型列表的返回
			JSONObject jsontype = (JSONObject) message.obj;
			try {
				if(jsontype.getString("result").equals("200")){
						AppSettings.setPrefString(MainActivity.this, "type_detail", ""+jsontype);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 58:
			// The Bundle carries the movie id, its list position and its name; confirming the
			// dialog calls delete, whose reply is handled by case 46.
			Bundle bundle = (Bundle) message.obj;
			final String id = bundle.getString("id");
			myindex = bundle.getInt("position");
			Log.d("TAG", "========分享=======");
			mBaseDialog = new MyBaseDialog(MainActivity.this, "确认删除<<"+bundle.getString("name")+">>？", new DialogClick() {
				
				@Override
				public void dialogOk() {
					Log.d("TAG", "----分享确认删除---");
					delete(id);
				}
				@Override
				public void dialogCancel() {
					mBaseDialog.dismiss();
				}
			});
			mBaseDialog.show();
			break;
		case 59:
			JSONObject jsonexcept = (JSONObject) message.obj;
			try {
				if(jsonexcept.getString("result").equals("200")){
					// Clearing the path stops onCreate from uploading the same crash file again.
					AppSettings.setPrefString(MainActivity.this, "excep", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("TAG", "捕获异常---");
			break;
		case 60://查询余额
			JSONObject jsonwallet = (JSONObject) message.obj;
			try {
				if(jsonwallet.getString("result").equals("200")){
					gerenFragment.yuerView.setText(jsonwallet.getString("wallet"));
					AppSettings.setPrefString(MainActivity.this, "wallet", jsonwallet.getString("wallet"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 61://搜索记录关键字
			Log.d("TAG", "搜索记录关键："+message.obj);
			JSONObject jsonatype = (JSONObject) message.obj;
			try {
				if(jsonatype.getString("result").equals("200")){
					JsonHandler.ActWordHandler(MainActivity.this,jsonatype);
					// Once set, onResume no longer requests the keyword list.
					isload = true;
					}
				} catch (JSONException e) {
				e.printStackTrace();
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Appends a search keyword to the "local" array stored as JSON under "type_detail", skipping
	 * it if already present. An empty preference starts a new object; a stored value without a
	 * "local" array throws, and the keyword is not saved.
	 */
	private void addLocal(String string) {
        JSONArray jsonArray = new JSONArray();
        String getlocal = AppSettings.getPrefString(MainActivity.this, "type_detail", "");
        Log.d("TAG", "拿出本地记录："+getlocal);
        if(getlocal.length() == 0){               //第一次进来
            Log.d("TAG", "第一次进来");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonArray.put(string);
                jsonObject.put("local",jsonArray);
                AppSettings.setPrefString(MainActivity.this, "type_detail", ""+jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.d("TAG", "第二次进来");
            try {
                JSONObject jsonObject = new JSONObject(getlocal);
                jsonArray = jsonObject.getJSONArray("local");
                for(int i=0;i<jsonArray.length();i++){
                    if(jsonArray.get(i).equals(string)){
                        return;
                    }
                }
                jsonArray.put(string);
                jsonObject.put("local",jsonArray);
                AppSettings.setPrefString(MainActivity.this, "type_detail", ""+jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
	
	private ArrayList<Integer> sortNumber(List<String> list){
		ArrayList<Integer> positList = new ArrayList<Integer>(); 
		int index[] = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			index[i] = Integer.parseInt(list.get(i));
		}
		
		Arrays.sort(index);
		for (int i = 0; i < index.length; i++) {
			Log.d("TAG", "数组排序："+index[i]);
		}
		for (int i = index.length-1; i >= 0; i--) {
			positList.add(index[i]);
		}
		Log.d("TAG", "标准排序："+positList);
		return positList;
	}
	
	@Override
	public void onBackPressed() {
		// Two presses within 3000 ms exit: a press at 10000 ms stores that time and warns, and a
		// second at 11500 ms (1500 ms later) closes every activity.
		if (System.currentTimeMillis()-currentTime>3000) {
			currentTime = System.currentTimeMillis();
			T.showShort(MainActivity.this, "再按一次退出应用");
		}else  {
			Log.d("TAG", "解析ok-------");
			ActivityList.tuichu();
			MainActivity.this.finish();
		}
	}
	
	
	/*
	 * 推送
	 * */
	public void refreshLogInfo() {
		Log.d("TAG", "消息推送到MainActivity："+logList);
		// logList must hold at least two entries; the id and type go to preferences, where Mipush
		// later reads them.
		push_id = logList.get(0);
		push_type = logList.get(1);
		AppSettings.setPrefString(MainActivity.this, "push_id", push_id+"");
		AppSettings.setPrefString(MainActivity.this, "push_type", push_type+"");
		AppSettings.setPrefString(MainActivity.this, "push_flag", "ok");
		Log.d("TAG", "消息推送到MainActivity："+push_id+"---:"+push_type);
	}	
	
	/**
	 * On connect it keeps the binder, registers callback and starts the download; a disconnect
	 * only clears isBinded.
	 */
	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};
	
	public void checkupdate() {
		String sessionId = getDeviceId_2();
		String token = Md5Tool.getMd5(TOKEN_SALT+sessionId);
		// app is assigned before the request is sent, so case 38 can pass it to Update.
		app = (MyApplication) getApplication();
		String url = "upgrade?";
		String params = "client=android&token="+token+"&session_id="+sessionId;
		   HttpUtils.MydoPostAsyn(url, params, 38);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this instance, so a newer
		// instance keeps its own.
		if (sMainActivity == this) {
			sMainActivity = null;
		}
		if (isBinded) {
			unbindService(conn);
		}
		// The download service is stopped only when the binder reports the download as cancelled.
		if (binder != null&&binder.isCanceled()) {
			Intent it = new Intent(MainActivity.this, DownloadService.class);
			stopService(it);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requests the keyword list on every resume until case 61 records a success.
		if(!isload){
			String url = "word_act?";
			String params = "&token="+Md5Tool.getMd5(TOKEN_SALT+MyApplication.sessionId)+"&session_id="+MyApplication.sessionId;
			HttpUtils.MydoPostAsyn(url, params, 61);
		}
	}
}
