/*
 * Lets the user load a typed address into an embedded WebView, then scans the finished page for
 * download links and cover images. A load starts from the keyboard's search key or the refresh
 * button. When a page finishes, its URL is fetched again through HttpUtils, and the source comes
 * back to processMessage as message 53. That handler fills mList with image-and-link pairs, which
 * the getWeb button shows in a GiftMainMenuDialog. Picking an entry calls onClickGift, which sends
 * the user either to login or to GoshareActivity with the chosen logo and link.
 */
package com.obderex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.base.BaseActivity;
import com.obderex.dialog.GiftMainMenuDialog;
import com.obderex.myinterface.OnClickGiftListener;
import com.obderex.util.AppSettings;
import com.obderex.util.CustomToast;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.T;
import com.obderex.util.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebviewActivity extends BaseActivity implements OnClickGiftListener{
	private WebView webView;
	private EditText searchText;
	private GiftMainMenuDialog menuDialog;
	private String weburl="";
	/**
	 * Each page source rebuilds the per-scheme lists in processMessage. videoSrc holds their
	 * concatenation in the order ftp, thunder, http, bt, flash.
	 */
	List<String> imgSrc=new ArrayList<String>();
	List<String> videoSrc=new ArrayList<String>();
	List<String> videoSrc_ftp=new ArrayList<String>();
	List<String> videoSrc_thunder=new ArrayList<String>();
	List<String> videoSrc_bt=new ArrayList<String>();
	List<String> videoSrc_flash=new ArrayList<String>();
	List<String> videoSrc_http=new ArrayList<String>();
	/**
	 * Entries the dialog shows, each a map with "logo" and "url" keys. The list is cleared and
	 * refilled in place for every page, so the instance handed to the dialog stays the same
	 * object.
	 */
	private ArrayList<HashMap<String,String>> mList=new ArrayList<HashMap<String,String>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewlayout);
		InitView();
		InitData();
		// RequestBord runs after the layout and WebView are set up, and it waits one second before
		// raising the keyboard.
		RequestBord();
	}
	private void InitView() {
		webView=(WebView)findViewById(R.id.webView);
		searchText=(EditText)findViewById(R.id.search_edit);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Only the search action is handled. Empty input returns true and consumes the
                // event; after a load the method returns false, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	KeyBoardUtils.closeKeybord(searchText,WebviewActivity.this);
                	weburl=searchText.getText().toString();
                	Log.d("TAG", "---------");
                	if(weburl.length()==0){
	    	    		CustomToast.showShortToast(WebviewActivity.this, "");
	    	    		return true;
	    	    	} 
                	// processMessage hides this progress dialog once the page source has been
                	// parsed.
                	DialogUtils.ProShow(WebviewActivity.this, "网页加载中,请稍后....");
                	
                	if(!weburl.contains("")) {
                		weburl=""+weburl;
                	}
                    //开始加载
                	webView.loadUrl(weburl);	
                } 
                return false;

               }
          
         });
	}
	private void InitData() {
		//启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//获取网页源码，结果通过消息53返回
				Log.d("TAG", "");
				// Each finished load triggers a second fetch of the same URL. The source arrives
				// asynchronously as message 53, so mList reflects a page only after that message
				// is processed.
				HttpUtils.MydoGet(url,53);
			}
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		    {
				Toast.makeText(WebviewActivity.this, "网络加载出错", Toast.LENGTH_SHORT).show() ;
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		
			
		});
		webView.getSettings().setSupportZoom(true);//支持缩放
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(false);//不显示缩放按钮
		webView.getSettings().setBlockNetworkImage(false);//如果是true，不显示网络图片
		webView.getSettings().setBlockNetworkLoads(false);//如果是true，不显示任何网络连接
		webView.getSettings().setDomStorageEnabled(true);//启用DOM存储
	}
	private void RequestBord() {
		Handler handler=new Handler();
		// The Handler created here posts to the thread that called onCreate, and the keyboard
		// opens one second later.
		handler.postDelayed(new Runnable() {
		public void run() {
		     //弹起软键盘
			KeyBoardUtils.openKeybord(searchText,WebviewActivity.this);	     
			}
		}, 1000L);
	}
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.back:
			//关闭软盘
    	    KeyBoardUtils.closeKeybord(searchText,this);
    	    finish();
			break;
		// Repeats the search-key path: close the keyboard, reject empty input with a toast, show
		// the progress dialog and load.
		case R.id.refresh:
			//关闭软盘
    	    KeyBoardUtils.closeKeybord(searchText,this);
    	    //获取编辑框的内容
    	    weburl=searchText.getText().toString();
		    if(weburl.length()==0){
			       CustomToast.showShortToast(WebviewActivity.this, "");
			       return ;
			}
		       DialogUtils.ProShow(WebviewActivity.this, "网页加载中,请稍后....");
		    if(!weburl.contains("")) {
    		    weburl=""+weburl;
		    }
    	    //开始加载
    	    webView.loadUrl(weburl);	
			break;		
		case R.id.getWeb:
			//有嗅探到的资源时才显示对话框
			if(mList.size()==0){
				T.showShort(WebviewActivity.this, "没有匹配到相关资源");
				return;
			}
			// The dialog is built once with mList; later taps toggle it between shown and
			// dismissed.
			if(menuDialog == null){
				menuDialog=new GiftMainMenuDialog(WebviewActivity.this,WebviewActivity.this,mList);
				menuDialog.show();
			}else{
				if(menuDialog.isShowing()){
					menuDialog.dismiss();
				} else {
					menuDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void processMessage(Message message) {
		int what = message.what;
		switch (what) {
		case 53:
			/**网页源码获取完毕 拿到内容 */
			videoSrc.clear();
			mList.clear();
		    //先取出封面图片
			imgSrc=WebUtil.getImageSrc(WebUtil.getImageUrl((String)message.obj,"<img.*src=(.*?)[^>]*?>"), "http:\"?(.*?)(\"|>|\\s+)");
			Log.d("TAG", ""+imgSrc);
			//再取出链接地址
			List<String> videoUrl=WebUtil.getImageUrl((String)message.obj, "<a.*href=(.*?)[^>]*?>");
			videoSrc_ftp=WebUtil.getImageSrc(videoUrl, "ftp:\"?(.*?)(\"|>|\\s+)");
			videoSrc_thunder=WebUtil.getImageSrc(videoUrl, "thunder:\"?(.*?)(\"|>|\\s+)");
			videoSrc_bt=WebUtil.getImageSrc(videoUrl, "");
			videoSrc_flash=WebUtil.getImageSrc(videoUrl, "flash:\"?(.*?)(\"|>|\\s+)");
			videoSrc_http=WebUtil.getImageSrc(videoUrl, "http:\"?(.*?)(\"|>|\\s+)");
			// The order of these additions decides which link becomes videoSrc.get(0): ftp comes
			// before thunder, thunder before http, then bt and flash.
			if(videoSrc_ftp.size()!=0){
				videoSrc.addAll(videoSrc_ftp);
			}
			if(videoSrc_thunder.size()!=0){
				videoSrc.addAll(videoSrc_thunder);
			}
			if(videoSrc_http.size()!=0){
				videoSrc.addAll(videoSrc_http);
			}
			if(videoSrc_bt.size()!=0){
				videoSrc.addAll(videoSrc_bt);
			}
			if(videoSrc_flash.size()!=0){
				videoSrc.addAll(videoSrc_flash);
			}
			Log.d("TAG", ""+videoSrc);
			// Each .jpg or .png image gets its own entry, and every entry is paired with the same
			// first link. For example, three images of which two are .jpg, with videoSrc [an ftp
			// link, an http link], give two entries that both point to the ftp link. With no links
			// at all, mList stays empty.
			for(int i=0;i<imgSrc.size();i++){
				HashMap<String,String> hashMap=new HashMap<String,String>();
				if(videoSrc.size()!=0&&(imgSrc.get(i).contains(".jpg")||imgSrc.get(i).contains(".png"))){
					hashMap.put("logo", imgSrc.get(i));
					hashMap.put("url", videoSrc.get(0));  //只取第一个资源地址
					mList.add(hashMap);
				}
			}
			// Hides the progress dialog shown when loading began.
			DialogUtils.ProGone();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		Log.d("TAG", "--------------------back");
		// Back steps through the WebView's history before leaving the activity.
		if(webView.canGoBack()) {
		   webView.goBack();
		}else{
		   super.onBackPressed();
		}
	}
	@Override
	public void onClickGift(String logo, String url) {
		Log.d("TAG", ""+logo+""+url);
		//检查用户是否登录
		if(AppSettings.getPrefString(WebviewActivity.this,"", null)==null){
			  startActivity(new Intent(WebviewActivity.this, LoginActivity.class));
			}else{
			  //传递参数过去
			  Intent intent=new Intent(WebviewActivity.this, GoshareActivity.class);
			  intent.putExtra("type", "normal");
			  intent.putExtra("logo", logo);
			  intent.putExtra("url", url);
			  intent.putExtra("", "");
			  startActivity(intent);
			}
	}
	@Override
	public void onClickPay() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the soft keyboard the activity raised, so it does not remain after the screen is
		// gone.
		KeyBoardUtils.closeKeybord(searchText,WebviewActivity.this);
	}
}
