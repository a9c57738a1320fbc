/*
 * Splash screen that requests configuration from the server, shows a welcome image and then moves
 * on to MainActivity. On first launch it also checks the app signature, reports an installation
 * and records the "first" preference, so later launches send only the config request. The config
 * reply arrives in processMessage as message 5. A welcome image URL from that reply is shown from
 * the external-storage cache or downloaded, and messages 2 and 3 report the download result. Each
 * of these branches calls postHandler or waits for message 2 or 3, which call it. postHandler
 * schedules the jump to MainActivity three seconds later, and onDestroy removes that pending jump.
 */
package com.obderex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.sqlite.DatabaseManager;
import com.obderex.util.AppSettings;
import com.obderex.util.AppSign;
import com.obderex.util.AppUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.Md5Tool;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity{
    private ArrayList<String> lists = null;//欢迎页图片url
    private LinearLayout mydot;//装点的容器

    private Button start;
    private ImageView imageView;//欢迎页默认imageview
    private String newpathString;
    //欢迎动画数秒后切换到首页
    private Handler goHandler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			
		};
	};
    private ImageView[] mImageViews;//图片组件
    private ViewPager viewPager;
	private MyAdapter pagerAdapter;
	private static final String NAME= "name";
	//欢迎页的点
	private List<View> dots=new ArrayList<View>();
	//欢迎图片缓存目录
	private static final String FILENAME="/welcome/";
	/**
	 * Root of external storage; the welcome image cache lives at this path plus FILENAME.
	 */
	private String sdString=Environment.getExternalStorageDirectory().getPath();
	/**
	 * Computed once per activity instance by Md5Tool and sent with the installation report.
	 */
	private String token=Md5Tool.getMd5("");//生成token
	/**
	 * Started from postHandler; finishing the splash keeps it off the back stack.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			//跳转到首页
			Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
			startActivity(intent);
            WelcomeActivity.this.finish();
		}
	};
	/**
	 * 初始化欢迎页图片：本地有缓存则直接显示，否则下载
	 */
	private void welInitData(String urlString,String sdpathString){
		String imgName;
		String httpUrl="";
		// The file name is the last '/'-separated segment of the URL. A URL ending in /pics/a.png
		// gives a.png, cached at sdpathString + "/welcome/a.png".
		imgName=urlString.split("/")[urlString.split("/").length-1];
		
		//判断本地磁盘是否有此项图片
		File filepath =  new File (sdpathString+ FILENAME +imgName);
		Log.d("TAG", "路径在这里："+ sdpathString+ FILENAME +imgName);
		// On a cache hit the image is shown at once and the jump is scheduled. On a miss the full
		// path is kept in newpathString so message 2 can decode the downloaded file.
		if(filepath.exists()){
			Log.d("TAG", "");
			Log.d("TAG", "");
			//拿到本地图片显示
			Bitmap bitmap=BitmapFactory.decodeFile(sdpathString+ FILENAME +imgName);
			imageView.setImageBitmap(bitmap);
			postHandler();
		} else {
			Log.d("TAG", "");
			Log.d("TAG", "");
			//开启下载
			newpathString=sdpathString+ FILENAME +imgName;
			httpUrl=urlString;
			HttpUtils.pictureDownload(httpUrl,sdpathString,imgName);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the Vitamio library check fails, none of the setup below runs and no layout is set.
		if(LibsChecker.checkVitamioLibs(this)){
			setContentView(R.layout.welcomelayout);
			AppSettings.setPrefString(WelcomeActivity.this, "loginload", "yes");
			//初始化数据库
			DatabaseManager.getInstance().InitDatabase(WelcomeActivity.this);
			
			InitView();
			InitData();
		}

	}
	public void InitView() {
		imageView=(ImageView)findViewById(R.id.waiting_first);
		// The first-launch branch writes the "first" preference at its end, so only the first run
		// does the signature check and installation report.
		if(AppSettings.getPrefString(WelcomeActivity.this,"first", null)!=null){
			//非首次启动：只请求配置
			imageView.setVisibility(View.VISIBLE);
			// The config reply is delivered to processMessage as message 5.
			HttpUtils.MydoPostAsyn("cfg?",  "token=" + Md5Tool.getMd5("" + getDeviceId_2()) + "&session_id=" + MyApplication.sessionId + "&client=android", 5);
		}else{
			//签名 校验
			String base=AppSign.getSign(WelcomeActivity.this, "");
			Log.d("TAG", ""+base);
			// If the signature result differs from the expected string, the app kills its own
			// process.
			if(!base.equals("")){
				Log.d("TAG", "");
				android.os.Process.killProcess(android.os.Process.myPid());
			}else{
				Log.d("TAG", "签名一致----没问题");
			}
			//首次启动：上报安装信息并请求配置
			HttpUtils.MydoPostAsyn("installation?",  "device_id=" + getDeviceId_2() + "&version=" + AppUtils.getVersionCode(WelcomeActivity.this) + "&channel_id=0&token=" + token, 4);
			imageView.setVisibility(View.VISIBLE);
			HttpUtils.MydoPostAsyn("cfg?",  "token=" + Md5Tool.getMd5("" + getDeviceId_2()) + "&session_id=" + MyApplication.sessionId + "&client=android", 5);
			AppSettings.setPrefString(WelcomeActivity.this,"first", "first");
		}
	}
	/**
	 * Collects the four page-indicator dots and sends the same installation report as the first
	 * launch, with reply code 4.
	 */
	public void DotView(){
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		HttpUtils.MydoPostAsyn("installation?",  "device_id=" + getDeviceId_2() + "&version=" + AppUtils.getVersionCode(WelcomeActivity.this) + "&channel_id=0&token=" + token, 4);
	}
	//获取手机设备号
    public String getDeviceId_2() {
       // TelephonyManager.getDeviceId needs the phone-state permission and can return null on
       // devices without telephony.
       TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
       String deviceId = TelephonyMgr.getDeviceId();
       return deviceId;
    }
	
	//第一次使用显示如下界面
	public void FirstInit(){
		
		// Builds a four-page ViewPager guide; all four pages use the same drawable.
		viewPager=(ViewPager)findViewById(R.id.viewPager_welcome);
		start=(Button)findViewById(R.id.start);
		mydot=(LinearLayout)findViewById(R.id.mydot);//点的容器 
		mydot.setVisibility(View.VISIBLE);
		
		pagerAdapter=new MyAdapter();
		viewPager.setAdapter(pagerAdapter);
		
		ImageView imageView0=new ImageView(this);
    	ImageView imageView1=new ImageView(this);
    	ImageView imageView2=new ImageView(this);
    	ImageView imageView3=new ImageView(this);
    	
    	imageView0.setBackgroundResource(R.drawable.yindao_4);
    	mImageViews=new ImageView[4];
    	mImageViews[0]=imageView0;
    	imageView1.setBackgroundResource(R.drawable.yindao_4);
    	mImageViews[1]=imageView1;
    	imageView2.setBackgroundResource(R.drawable.yindao_4);
    	mImageViews[2]=imageView2;
    	imageView3.setBackgroundResource(R.drawable.yindao_4);
    	mImageViews[3]=imageView3;
    	
    	viewPager.setVisibility(View.VISIBLE);		
		pagerAdapter.setImageViews(mImageViews);
		pagerAdapter.notifyDataSetChanged();//数据刷新
				
	}
	public void InitData() {
		// Resets lists to a new empty list.
		lists=new ArrayList<String>();
		AppSettings.getPrefString(WelcomeActivity.this,"first", null);
	}
	public void StartActivity(){
		Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void processMessage(Message message) {
		int what=message.what;
		switch(what){
		case 5://配置请求返回
			JSONObject json=(JSONObject)message.obj;
			try {
				// Only a result of "200" saves the settings and loads the welcome image. Any other
				// result, or a JSONException, falls back to the default image and schedules the
				// jump.
				if(json.getString("result").equals("200")){
				   //保存系列配置
					JsonHandler.SystemParse(json, WelcomeActivity.this);
					//下载欢迎画面
					welInitData(json.getString(""), sdString);
				}else{
					imageView.setBackgroundResource(R.drawable.defaultl);//默认
					postHandler();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				imageView.setBackgroundResource(R.drawable.defaultl);//默认
				postHandler();
			}
			break;
		case 0://字段没找到
			Log.d("TAG", "");
			imageView.setBackgroundResource(R.drawable.defaultl);//默认
			postHandler();
			break;
		case 2://下载完毕
			// Decodes the file at the path welInitData stored before starting the download.
			Bitmap bitmap1=BitmapFactory.decodeFile(newpathString);
			imageView.setImageBitmap(bitmap1);
			postHandler();
			break;
		case 3://下载失败
			Log.d("TAG", "");
			imageView.setBackgroundResource(R.drawable.defaultl);//默认
			postHandler();
			break;
		default:
			break;
		}
	}
	private void postHandler(){
		// Waits 3*1000 = 3000 milliseconds before the runnable opens MainActivity.
		goHandler.postDelayed(runnable, 3*1000);
	}
	/**
	 * 内部类   适配器
	 */
	class MyAdapter extends PagerAdapter{
		/**
		 * Starts empty, so getCount returns zero until setImageViews supplies pages.
		 */
		private ImageView[] imageViews=new ImageView[0];

		public void setImageViews(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}
		public ImageView[] getImageViews() {
			return imageViews;
		}
		//返回要滑动的VIew的个数
		
		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			
			// Pages are keyed by the ImageView itself, because instantiateItem returns the view it
			// adds.
			return arg0==arg1;
		}
		//从container中移除position位置的View
		@Override
		public void destroyItem(View container,int position,Object object){
			((ViewPager)container).removeView((View)object);
		}
		
		/**
		 * Adds the page's ImageView to the pager at child index 0 and returns that same view as
		 * the page key.
		 */
		@Override
		public Object instantiateItem(View convertView,int position){
			((ViewGroup)convertView).addView(imageViews[position], 0);
			return imageViews[position];
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state when the pager is recreated.
			return null;
		}
		@Override
		public void startUpdate(View container) {
			
		}
		@Override
		public void finishUpdate(View container) {
			
		}
	}
	
	/**
	 * 将图片url集合转换为ImageView集合
	 * @param imageUrlList
	 */
	public void initImages(ArrayList<String> imageUrlList){
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Replaces mImageViews with one full-size, FIT_XY ImageView per URL, each loaded through
		// ImageLoaderHelper; an empty list gives an empty array.
		mImageViews=new ImageView[imageUrlList.size()];
		for(int i=0;i<imageUrlList.size();i++){
			//创建ImageView对象，设置属性，加入到集合中
			ImageView imageView=new ImageView(this);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoaderHelper.getInstance(this).displayImage(imageUrlList.get(i), imageView);
			mImageViews[i]=imageView;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending jump so MainActivity is not started after the splash is destroyed.
		goHandler.removeCallbacks(runnable);//移除待执行的跳转
	}

	/**
	 * Back is ignored, so the splash can be left only by the scheduled jump.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
