/*
 * Displays a web page whose address and title arrive as the intent extras "target" and "title".
 * Titles longer than six characters are shortened. A chrome client moves a progress bar and hides
 * it at 100; the view client shows a toast on load errors and otherwise keeps the default
 * handling. Back presses step through the page history before the screen closes. onClickGift, from
 * the gift listener interface, opens login when no member id is stored, and otherwise opens the
 * share screen with the image and video url.
 */
package com.obderex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.base.BaseActivity;
import com.obderex.myinterface.OnClickGiftListener;
import com.obderex.util.AppSettings;

public class SysMsgWebActivity extends BaseActivity implements OnClickGiftListener{

	private WebView webView;
	private TextView titleView;
	private Button rgsButton;
	/**
	 * Replaced by the "target" extra in InitData before any load.
	 */
	private String weburl = "";
	private String titleString;
	private ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysmsgweblayout);
        InitView();
        InitData();
	}
	private void InitView()
	{
		webView = (WebView)findViewById(R.id.webView);
		titleView = (TextView)findViewById(R.id.title);
		rgsButton = (Button)findViewById(R.id.register);
		progressBar = (ProgressBar) findViewById(R.id.webview_pb);
		rgsButton.setVisibility(View.GONE);
	}
	
	private void InitData()
	{
		weburl = getIntent().getStringExtra("target");
		titleString = getIntent().getStringExtra("title");
		if(titleString.length() > 6)
		{
			// Keeps the first three characters, three asterisks and the last three. For example,
			// "ABCDEFGHIJ" (10 chars) becomes "ABC***HIJ"; titles of six characters or fewer are
			// shown unchanged.
			titleString = titleString.substring(0, 3)+"***"+titleString.substring(titleString.length()-3, titleString.length());
		}
		titleView.setText(titleString);
		webView.loadUrl(weburl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.d("TAG", "进度："+newProgress);
				progressBar.setProgress(newProgress);
				// Once hidden at 100 the bar stays hidden, since nothing here makes it visible
				// again.
				if(newProgress == 100)
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("TAG", "-----加载网页完毕---");
			}
			
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The toast is shown before the default error handling runs.
				Toast.makeText(SysMsgWebActivity.this, "网络加载出错", Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns the default decision, so links open inside this WebView under the
				// standard rules.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setBlockNetworkImage(false); 
		// 设置是否阻止网络资源加载
		webView.getSettings().setBlockNetworkLoads(false); 
		// 设置是否支持本地存储 
		webView.getSettings().setDomStorageEnabled(true);  
	}
	
	/**
	 * Only the back id is handled; clicks from any other view fall through and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	public void processMessage(Message message) {
		// No message types are handled here; every message reaches the empty default.
		int type = message.what;
		switch (type) 
		{

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.d("TAG", "--------------------back");
		// Pages viewed inside the WebView are unwound one per press, and the activity closes only
		// when there is no history left.
		if(webView.canGoBack())
		{
			webView.goBack();
		}else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onClickPay() {
		
	}

	@Override
	public void onClickGift(String image, String url) {
		Log.d("TAG", "点击回调：图片路径："+image+"----视频："+url);
        String id = AppSettings.getPrefString(SysMsgWebActivity.this, "id", null);
        // A null member id from preferences is taken to mean no one is logged in.
        if (id==null){/*用户未登录*/
        	Intent intent = new Intent(SysMsgWebActivity.this,LoginActivity.class);
        	startActivity(intent);
        }else {
			Intent intent = new Intent(SysMsgWebActivity.this,GoshareActivity.class);
			intent.putExtra("type", "normal");
			intent.putExtra("logo", image);
			intent.putExtra("url", url);
			// The share screen gets an empty "id" together with type "normal".
			intent.putExtra("id", "");
			startActivity(intent);
		}
	}
}
