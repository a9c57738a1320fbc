/*
 * Shows one movie's detail screen. It has three fragments in a ViewPager under a tab header, plus
 * buttons to play, download, favorite and comment. Each action sends an async POST through
 * HttpUtils.MydoPostAsyn with a request code (16 to 19), and processMessage handles the reply by
 * matching msg.what. Play and download both use code 19, so srctype is set just before sending to
 * tell the reply handler whether to open the player or queue a download. onCreate runs InitData
 * before InitView and InitListener, so movie_id, sessionId and token are set before any click can
 * use them.
 */
package com.obderex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.obderex.adapter.FragmentAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.dialog.CustomProgressDialog;
import com.obderex.dialog.MovieBaseDialog;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.downloadutil.DownloadManager;
import com.obderex.downloadutil.XutilDownloadService;
import com.obderex.fragment.JianjieFragment;
import com.obderex.fragment.PinglunFragment;
import com.obderex.fragment.TuijianFragment;
import com.obderex.myinterface.DialogClick;
import com.obderex.util.AppSettings;
import com.obderex.util.CustomToast;
import com.obderex.util.HttpUtils;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 视频详情页   MovieDetailActivityNew.java
 */
public class MovieDetailActivityNew extends BaseActivity{
	//id
	public static String movie_id;

	/**
	 * These fragments are public because other code here reaches into them: play and download
	 * requests read jianjieFragment.author_id, and a successful comment is added to
	 * pinglunFragment's adapter.
	 */
	public JianjieFragment jianjieFragment;
	public PinglunFragment pinglunFragment;
	public TuijianFragment tuijianFragment;
	private ViewPager viewPager;
	/**
	 * The order the fragments are added fixes the page indices: 0 is jianjieFragment, 1 is
	 * pinglunFragment and 2 is tuijianFragment. The tab click listeners and onPageSelected both
	 * depend on these numbers.
	 */
	private ArrayList<Fragment> fArrayList = new ArrayList<Fragment>();
	private FragmentAdapter fAdapter;
	
	/**
	 * sessionId is copied once from MyApplication in InitData. token is the MD5 of a fixed prefix
	 * plus sessionId, and the play, download and favorite requests reuse it. The comment request
	 * builds its own token that also includes the member id.
	 */
	private String sessionId;
	private String token;
	
	/**
	 * Each tab title has an underline view below it, and the tab-switch methods keep exactly one
	 * underline visible.
	 */
	private TextView jianjieView;
	private TextView pinglunView;
	private TextView tuijianView;
	private View jianView;
	private View pingView;
	private View tuiView;
	
	//背景图片
	public String m_logo;
	//电影名称
	public TextView nameView;
	//评分
	public TextView scoreView;
	//背景
	public ImageView logoView;
	
	//分享、收藏和下载按钮
	public ImageButton shareButton;
	/**
	 * The favorite button shows state by its background: the clicked drawable means favorited and
	 * the pressed drawable means not, and scflags changes along with it.
	 */
	public ImageButton favoButton;
	public ImageButton downButton;
	
	//评论时输入控件布局
	private LinearLayout inputLayout;
	//评论输入栏
	private EditText inputEditText;
	
	public TextView bofang;
	public TextView free;  
	
	/*一些变量*/
	private long current;

	/*loading 对话框*/
	public static CustomProgressDialog cProgressDialog;
	/**
	 * Set in onCreate. Because it is public static, code outside this class can reach the current
	 * instance.
	 */
	public static MovieDetailActivityNew mActivityNew;
	//记录播放状态   0  播放   1下载
	private int srctype = 0;
	//判断是否收藏
	public int scflags = 0;
	/*
	 * 下载功能
	 */
	// 下载管理器
	private DownloadManager downloadManager;
	//测试下载地址
	public String testdownload;
	//评论内容
	private String getString;
	private PreferencesCookieStore preferencesCookieStore;
	private Context mAppContext;
	/**
	 * Every prompt on this screen is stored here. The dialog callbacks dismiss through this field,
	 * so they close whichever dialog was stored last.
	 */
	private MovieBaseDialog mBaseDialog;
	private MyBaseDialog baseDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: InitListener attaches to views that InitView looks up, and the click
		// handlers read values set by InitData.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moviedetaillayoutnew);
		mActivityNew = this;
		// The loading dialog is shown first and kept in the static cProgressDialog field, so it is
		// reachable from outside this activity.
		loadDialog();
		InitData();
		InitView();
		InitListener();
		InitDownload();
	}
	
    private void loadDialog() {
		cProgressDialog = new CustomProgressDialog(MovieDetailActivityNew.this , "数据加载中,请稍后..." , R.anim.load);
		cProgressDialog.show();
	}
    
	private void InitDownload() {
		mAppContext = getApplicationContext();
		// Download tasks go to the manager returned by XutilDownloadService for the application
		// context. isLoad and the code-19 handler both use it.
		downloadManager = XutilDownloadService.getDownloadManager(mAppContext);
		
		// Makes a cookie store backed by preferences and adds one fixed cookie with root path to
		// it.
		preferencesCookieStore = new PreferencesCookieStore(mAppContext);
        // 预置cookie方式
        BasicClientCookie cookie = new BasicClientCookie("test", "hello");
        cookie.setDomain("192.168.1.5");
        cookie.setPath("/");
        preferencesCookieStore.addCookie(cookie);
	}
	
	/**
	 * @param urlString
	 * @return true 已经在下载列表之中   false  尚未在下载列表里面
	 */
	private boolean isLoad(String urlString){
		// Compares each task's download URL with urlString using exact string equality. On the
		// first match it shows a dialog whose second button opens DownLoadActivity, and it returns
		// true. If the list is empty or nothing matches, it returns false.
		boolean islooad = false;
		for(int i = 0; i < downloadManager.getDownloadInfoListCount(); i++){
			Log.d("TAG", "已下载的任务：" + downloadManager.getDownloadInfo(i).getDownloadUrl());
			Log.d("TAG", "将要下载的任务：" + urlString);
			// Because the comparison is exact, a URL that differs only in its query string counts
			// as a new task.
			if(downloadManager.getDownloadInfo(i).getDownloadUrl().equals(urlString)){
				mBaseDialog = new MovieBaseDialog(MovieDetailActivityNew.this, "该视频任务已经下载到本地了", "我知道了", "查看任务");
				mBaseDialog.setDialogClick(new DialogClick() {
					
					@Override
					public void dialogOk() {
						mBaseDialog.dismiss();
					}
					
					@Override
					public void dialogCancel() {
						// The button labelled for viewing tasks is wired to dialogCancel, so that
						// callback is the one that navigates to DownLoadActivity.
						startActivity(new Intent(MovieDetailActivityNew.this,DownLoadActivity.class));
						mBaseDialog.dismiss();
					}
				});
				mBaseDialog.show();
				islooad = true;
				break;
			}else{
				islooad = false;
			}
		}	
		return islooad;
	}


	/*初始化控件*/
	public void InitView(){
		//分享按钮
		shareButton = (ImageButton) findViewById(R.id.share);
		//收藏按钮
		favoButton = (ImageButton) findViewById(R.id.shoucang);
		//下载按钮
		downButton = (ImageButton) findViewById(R.id.download);
		
		jianjieView = (TextView) findViewById(R.id.jianjie);
		pinglunView = (TextView) findViewById(R.id.pinglun);
		tuijianView = (TextView) findViewById(R.id.tuijian);
		jianView = findViewById(R.id.jianjie_line);
		pingView = findViewById(R.id.pinglun_line);
		tuiView = findViewById(R.id.tuijian_line);
		
		nameView = (TextView) findViewById(R.id.movie_name);
		
		scoreView = (TextView) findViewById(R.id.movie_score);
		
	    logoView = (ImageView) findViewById(R.id.logo);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		jianjieFragment = new JianjieFragment();
		pinglunFragment = new PinglunFragment();
		tuijianFragment = new TuijianFragment();
		
		fArrayList.add(jianjieFragment);
		fArrayList.add(pinglunFragment);
		fArrayList.add(tuijianFragment);
		
		fAdapter = new FragmentAdapter(getSupportFragmentManager(), fArrayList);
		
		viewPager.setAdapter(fAdapter);
		viewPager.setCurrentItem(0);
		// Keeps the tab header in step when the user swipes between pages instead of tapping a
		// title.
		viewPager.setOnPageChangeListener(new MyPagerListener());
		
		inputEditText = (EditText) findViewById(R.id.input_edit);
		inputLayout = (LinearLayout) findViewById(R.id.inputlayout);
		bofang = (TextView) findViewById(R.id.bofang);
		free = (TextView) findViewById(R.id.free);
	}
	
	/**
	 * 详情tab切换
	 */
	private void Jianjie(){
		// Highlights the first tab in blue, greys the other two, and shows only the first
		// underline. Pinglun and Tuijian do the same for their own tabs.
		jianjieView.setTextColor(getResources().getColor(R.color.blue));
		pinglunView.setTextColor(getResources().getColor(R.color.three));
		tuijianView.setTextColor(getResources().getColor(R.color.three));
		
		jianView.setVisibility(View.VISIBLE);
		pingView.setVisibility(View.INVISIBLE);
		tuiView.setVisibility(View.INVISIBLE);
	}
	
	private void Pinglun(){
		jianjieView.setTextColor(getResources().getColor(R.color.three));
		pinglunView.setTextColor(getResources().getColor(R.color.blue));
		tuijianView.setTextColor(getResources().getColor(R.color.three));
		
		jianView.setVisibility(View.INVISIBLE);
		pingView.setVisibility(View.VISIBLE);
		tuiView.setVisibility(View.INVISIBLE);
	}
	
	private void Tuijian(){
		jianjieView.setTextColor(getResources().getColor(R.color.three));
		pinglunView.setTextColor(getResources().getColor(R.color.three));
		tuijianView.setTextColor(getResources().getColor(R.color.blue));
		
		jianView.setVisibility(View.INVISIBLE);
		pingView.setVisibility(View.INVISIBLE);
		tuiView.setVisibility(View.VISIBLE);
	}

	/*初始化监听事件*/
	public void InitListener(){
		
		// A tab click first hides the comment keyboard, then restyles the header, then switches
		// the page. onPageSelected restyles the header again afterwards, which does no harm.
		jianjieView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftinput();
				Jianjie();
				viewPager.setCurrentItem(0);
			}
		});
		
		pinglunView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftinput();
				Pinglun();
				viewPager.setCurrentItem(1);
			}
		});
		
		tuijianView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftinput();
				Tuijian();
				viewPager.setCurrentItem(2);
			}
		});
	}
	
	/*初始化数据*/
	public void InitData(){   
		Intent intent = getIntent();
		// movie_id is static, so it is shared by every instance of this activity; onResume reloads
		// it from this screen's Intent.
		movie_id = intent.getStringExtra("movie_id");
		//sessionId
		sessionId = MyApplication.sessionId;
		//token md5
		token = Md5Tool.getMd5("LE^%Zg0#f" + sessionId);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view has handled reach here. A finger-down hides the comment
		// input, and returning true consumes every event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Log.d("TAG", "-------");
			hideSoftinput();
			break;
		}
		}
		return true;
	}
	
	/*hide键盘*/
	private void hideSoftinput(){
		// Hides both the soft keyboard and the comment input bar, so both are closed together.
		KeyBoardUtils.closeKeybord(inputEditText,MovieDetailActivityNew.this);
		inputLayout.setVisibility(View.GONE);
	}
	
	/*按钮点击事件*/
	public void onClick(View view){
		// Chooses the action by view id. Every network action passes a request code that
		// processMessage later matches: 16 and 17 for favorites, 18 for comments, 19 for play and
		// download.
		switch (view.getId()) {
		case R.id.back://返回按钮
				Log.d("TAG", "返回按钮-----");
				startActivity(new Intent(MovieDetailActivityNew.this , MainActivity.class));
			break;
		case R.id.share://分享按钮
				Log.d("TAG", "分享按钮-----");
			break;
		case R.id.send_btn://发送评论
			// getString and current are kept in fields so that the code-18 handler can add the
			// same text and timestamp to the list once the server accepts the comment.
			getString = inputEditText.getText().toString();
			if (getString.length() == 0) {
				T.showShort(MovieDetailActivityNew.this, "请输入评论内容！");
			} else {
				// A stored preference "id" counts as being logged in. If it is null, the login
				// dialog below opens instead of sending.
				if (AppSettings.getPrefString(MovieDetailActivityNew.this,"id",null) != null) {
					// The comment time is in seconds, not milliseconds. For example, 1700000000123
					// ms becomes 1700000000.
					current = System.currentTimeMillis() / 1000;
					HttpUtils.MydoPostAsyn("cmt?",
							"contents="
									+ StringTool.encodeParam(getString)
									+ "&movie_id="
									+ StringTool.encodeParam(movie_id)
									+ "&member_id="
									+ AppSettings.getPrefString(
											MovieDetailActivityNew.this,
											"id", "") + "&ref=add"
									+ "&session_id=" + sessionId
									+ "&cmt_time=" + current
									+ "&token="
									+ Md5Tool.getMd5("LE^%Zg0#f"
											+ AppSettings.getPrefString(
													MovieDetailActivityNew.this,
													"id", "") + sessionId),
							18);
				} else {
					mBaseDialog = new MovieBaseDialog(MovieDetailActivityNew.this, "你还未登录", "登录", "取消");
					mBaseDialog.setDialogClick(new DialogClick() {
						
						@Override
						public void dialogOk() {
							mBaseDialog.dismiss();
							startActivity(new Intent(
									MovieDetailActivityNew.this,
									LoginActivity.class));
						}
						
						@Override
						public void dialogCancel() {
							mBaseDialog.dismiss();
							
						}
					});
					mBaseDialog.show();
				}
			}
			break;
		/*
		 * 播放按钮
		 */
		case R.id.play:
				Log.d("TAG", "播放按钮-----");
			    // Play does not check login on the device. If the server replies with result 428,
			    // the code-19 handler opens LoginActivity.
			    srctype = 0;
			    HttpUtils.MydoPostAsyn("play?" , "member_id=" + AppSettings.getPrefString(MovieDetailActivityNew.this, "id", "")
			    		+ "&author_id=" + jianjieFragment.author_id + "&movie_id=" + StringTool.encodeParam(movie_id) + "&session_id=" + sessionId
			    		+ "&token=" + token , 19);
			break;
		case R.id.shoucang://收藏
				Log.d("TAG", "收藏按钮-----");
			// scflags decides whether to add or cancel. It only changes after a reply with result
			// 200, so clicking twice before a reply sends the same request twice.
			if(scflags == 0){//未收藏
				HttpUtils.MydoPostAsyn("favorites?", "movie_id=" + StringTool.encodeParam(movie_id) + "&ref=add&session_id=" + sessionId
						+ "&token=" + token, 16);
			}else{//已收藏
				HttpUtils.MydoPostAsyn("favorites?", "movie_id=" + StringTool.encodeParam(movie_id) + "&ref=cancel&session_id=" + sessionId
						+ "&token=" + token, 17);
			}
			break;
			
		case R.id.download://下载按钮
			Log.d("TAG", "下载按钮-----");
			if (AppSettings.getPrefString(MovieDetailActivityNew.this , "id", null) != null) {
				// srctype is set to 1 only after the login check passes, so the code-19 reply runs
				// the download branch.
				srctype = 1;
			    HttpUtils.MydoPostAsyn("play?" , "member_id=" + AppSettings.getPrefString(MovieDetailActivityNew.this, "id", "")
			    		+ "&author_id=" + jianjieFragment.author_id + "&movie_id=" + StringTool.encodeParam(movie_id) + "&session_id=" + sessionId
			    		+ "&token=" + token , 19);
			} else {
				mBaseDialog = new MovieBaseDialog(MovieDetailActivityNew.this, "你还未登录", "登录", "取消");
				mBaseDialog.setDialogClick(new DialogClick() {
					
					@Override
					public void dialogOk() {
						mBaseDialog.dismiss();
						startActivity(new Intent(MovieDetailActivityNew.this, LoginActivity.class));
					}
					
					@Override
					public void dialogCancel() {
						mBaseDialog.dismiss();
					}
				});
				mBaseDialog.show();
				
			}
			break;
		default:
			break;
		}
	}

	/*监听Tabpaper的切换*/
	public class MyPagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Page 1 is the only page that leaves the comment input open when selected.
			switch (position) {
			case 0:
				hideSoftinput();
				Jianjie();
				break;
			case 1:
				Pinglun();
				break;
			case 2:
				hideSoftinput();
				Tuijian();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void processMessage(Message msg) {
		// Code 0 reports a network failure. The other codes match the request codes from onClick,
		// while 66 and 71 open and close the comment input.
		switch (msg.what) {
		case 0:
			Log.d("TAG", "网络出错----");
			CustomToast.showShortToast(MovieDetailActivityNew.this, "网络连接失败");
			break;
		//提交评论
		case 18:
	         JSONObject jsonsend = (JSONObject) msg.obj;
	         try {
			    // A result of "200" means success. For any other result the server's des text is
			    // shown. A missing key throws JSONException, which is only printed.
			    if(jsonsend.getString("result").equals("200")){
			     T.showShort(MovieDetailActivityNew.this, "评论成功");
			     inputEditText.setText("");
			     inputLayout.setVisibility(View.GONE);
				 KeyBoardUtils.closeKeybord(inputEditText, MovieDetailActivityNew.this);
				 // Adds the new comment to the list on the device with the nickname and avatar
				 // from preferences, so the list updates without reloading from the server.
				 HashMap<String , String> hashMap = new HashMap<String, String>();
				 hashMap.put("nick_name", AppSettings.getPrefString(MovieDetailActivityNew.this, "nick_name", ""));
				 hashMap.put("content", getString);
				 hashMap.put("cmt_time", current+"");
				 hashMap.put("cmt_avatar", AppSettings.getPrefString(MovieDetailActivityNew.this, "face_url", ""));
				 pinglunFragment.mPinglunAdapter.addOneItems(hashMap);
			   }else{
				T.showShort(MovieDetailActivityNew.this,
						jsonsend.getString("des"));
			   }
	         } catch (JSONException e) {
				e.printStackTrace();
			 }
		    break;
		//收藏
		case 16:
				JSONObject obj = (JSONObject) msg.obj;
			try {
				// Only result 200 changes the button and scflags. Any other result leaves the
				// state as it was and shows nothing.
				if(obj.getString("result").equals("200")){
					favoButton.setBackgroundResource(R.drawable.wole_ic_favorite_titlelbar_videoplayer_clicked);
					scflags = 1;
					CustomToast.showShortToast(MovieDetailActivityNew.this, "收藏成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			break;
		//取消收藏
		case 17:
				JSONObject cancelobj = (JSONObject) msg.obj;
			try {
				if(cancelobj.getString("result").equals("200")){
					favoButton.setBackgroundResource(R.drawable.wole_ic_favorite_titlelbar_videoplayer_pressed);
					scflags = 0;
					CustomToast.showShortToast(MovieDetailActivityNew.this, "取消收藏");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			break;
		//播放
		case 19:
			JSONObject jsonplay = (JSONObject) msg.obj;
			try {
				// Only on 200 is the wallet value saved. After that, srctype picks the branch: 1
				// means download, any other value means play.
				if (jsonplay.getString("result").equals("200")) {
					Log.d("TAG", "钱包剩余："
							+ jsonplay.optString("wallet"));
					// 将钱包剩余保存
					AppSettings.setPrefString(MovieDetailActivityNew.this,
							"wallet", jsonplay.optString("wallet"));
					// srctype = 1的时候走下载流程
					if (srctype == 1) {
						testdownload = jsonplay.getString("play_addr");
						Log.d("TAG", "=====testdownload:" + testdownload);
						// If the address is already queued, isLoad shows its own dialog and
						// nothing new is added.
						if (!isLoad(testdownload)) {
							// The target folder is built from the last path segment of the play
							// address. For example, an address ending in /v/abc.mp4 gives the
							// segment abc.mp4. Replacing "." with "/" and keeping the first piece
							// gives abc, so the target is <external storage>/ObdeRex/<current
							// millis>/abc.
							String target = Environment
									.getExternalStorageDirectory().getPath()
									+ "/ObdeRex/"
									+ System.currentTimeMillis()
									+ "/"
									+ (testdownload.split("/")[testdownload
											.split("/").length - 1]).replace(".",
											"/").split("/")[0];
							Log.d("TAG", "-----开始喜爱在-----:" + target);
							try {
								// The task name is the full last segment, abc.mp4 in the example
								// above. m_logo is passed along with the task.
								downloadManager.addNewDownload(testdownload,
										testdownload
												.split("/")[testdownload.split(
														"/").length - 1], target,
										true, false, null, m_logo);
								
							} catch (DbException e) {
								// If the task could not be saved, break leaves the whole switch
								// early, so the success dialog below is not shown.
								LogUtils.e(e.getMessage(), e);
								Log.d("TAG", e.getMessage());
								CustomToast.showShortToast(MovieDetailActivityNew.this, "添加下载任务失败");
								break;
							}
							mBaseDialog = new MovieBaseDialog(MovieDetailActivityNew.this, "成功添加下载任务", "我知道了", "查看任务");
							mBaseDialog.setDialogClick(new DialogClick() {
								
								@Override
								public void dialogOk() {
									mBaseDialog.dismiss();
								}
								
								@Override
								public void dialogCancel() {
									startActivity(new Intent(MovieDetailActivityNew.this,DownLoadActivity.class));
									mBaseDialog.dismiss();
								}
							});
							mBaseDialog.show();
						}

					} else {
						// 通过Intent传递跳转到播放界面
						Intent intent = new Intent(
								MovieDetailActivityNew.this,
								VideoActivity.class);
						intent.putExtra("url",
								jsonplay.getString("play_addr"));
						startActivity(intent);
					}

				} else if (jsonplay.getString("result").equals("428")) {
					startActivity(new Intent(MovieDetailActivityNew.this,
							LoginActivity.class));
				} else {
					ChongzhiActivity.showBalanceDialog(MovieDetailActivityNew.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		//弹出输入框
		case 66:
			Log.d("TAG", "弹出输入框");
			// Makes the input bar visible and focuses the field before asking for the keyboard,
			// since the keyboard attaches to the focused view.
			inputLayout.setVisibility(View.VISIBLE);
			inputEditText.setFocusable(true);
			inputLayout.setFocusableInTouchMode(true);
			inputEditText.requestFocus();
			KeyBoardUtils.openKeybord(inputEditText,MovieDetailActivityNew.this);
			break;	
		//收起输入框
		case 71:
			hideSoftinput();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		// Another detail screen may have overwritten the shared static movie_id, so returning to
		// this one restores its own id from the Intent.
		super.onResume();
		//回到前台时取回本页影片的id
		movie_id = getIntent().getStringExtra("movie_id");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
