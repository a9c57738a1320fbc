/*
 * Shows the signed-in user's profile page: avatar, nickname, level badge, balance, profits and
 * card count, with tap targets that open other screens. Most targets first check for a stored "id"
 * preference and open the login screen when it is absent. onResume fills the views from
 * preferences and may post one profile request; a successful reply reaches the handler as message
 * 35, which stores it through JsonHandler and refreshes the same views. Changing the avatar runs a
 * camera or gallery pick into startPhotoZoom, then onActivityResult with request 3 into
 * SavePicture, which writes the cropped bitmap to touxiang.jpg and uploads it.
 */
package com.obderex.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.CardActivity;
import com.obderex.ChongzhiActivity;
import com.obderex.DownLoadActivity;
import com.obderex.EditInforActivity;
import com.obderex.JiluActivity;
import com.obderex.LoginActivity;
import com.obderex.R;
import com.obderex.SettingActivity;
import com.obderex.ShouyiActivity;
import com.obderex.SystemMsgActivity;
import com.obderex.dialog.PhotoDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.photoAlbum.Constant;
import com.obderex.photoAlbum.SelectPicActivity;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.Md5Tool;
import com.obderex.util.ScreenUtils;
import com.obderex.util.SessionidTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GerenFragment extends Fragment{
    private static final int PICTURE_HANDLER = 0x003;
	private View view;
	public ImageButton xiaoxiButton;
	private RelativeLayout jiluLayout,xiazaiLayout,settingLayout;
	public RelativeLayout chongzhiLayout;
	public LinearLayout yuerLayout,shouyiLayout,tixianLayout;
	public ImageView userlogo,grade;
	private ImageView imageView;
	private TextView nickTextView;
	public TextView yuerView,shouyiView,bankView;
	/**
	 * Shared between calls: toGetLocalImage only changes its target class, while startPhotoZoom
	 * replaces it with a new crop intent.
	 */
	private Intent intent = new Intent();
	private PhotoDialog mBaseDialog;
	/**
	 * Request codes checked in onActivityResult; the crop request uses the literal 3.
	 */
	private static final int SELECT_XIANGCE = 1;
    private static final int SELECT_CAMER = 2;
    /**
     * Stays null until registerReceiver runs, and onDestroy unregisters only in that case.
     */
    private ImageResultReceiver mResultReceiver;
	/**
	 * Empty until a profile reply with result "200" arrives, so onResume requests the profile at
	 * most once per fragment instance.
	 */
	private String inforString = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_* attributes are not applied.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.gerenlayoutbak, null);
		Log.d("TAG", "金币："+AppSettings.getPrefString(getActivity(), "wallet", ""));
		InitView();
		InitData();
		return view;
	}
	//初始化控件
	private void InitView(){
		imageView = (ImageView) view.findViewById(R.id.imageView);
		// The banner keeps a 4:3 shape at full screen width, e.g. a 1080-pixel-wide screen gives
		// 1080 x 810.
		imageView.getLayoutParams().width = ScreenUtils.getScreenWidth(getActivity());
		imageView.getLayoutParams().height = (int)(ScreenUtils.getScreenWidth(getActivity())*3/4d);
		imageView.invalidate();
		userlogo = (ImageView) view.findViewById(R.id.userlogo);
		grade = (ImageView) view.findViewById(R.id.grade);
		nickTextView = (TextView) view.findViewById(R.id.nickname);
		xiaoxiButton = (ImageButton) view.findViewById(R.id.xiaoxi);
		yuerLayout = (LinearLayout) view.findViewById(R.id.wodeye);
		yuerView = (TextView) view.findViewById(R.id.wodeye_num);
		shouyiLayout = (LinearLayout) view.findViewById(R.id.wodesy);
		shouyiView = (TextView) view.findViewById(R.id.wodesy_num);
		tixianLayout = (LinearLayout) view.findViewById(R.id.tixian);
		bankView = (TextView) view.findViewById(R.id.tixian_num);
		chongzhiLayout = (RelativeLayout) view.findViewById(R.id.wodecz);
		xiazaiLayout = (RelativeLayout) view.findViewById(R.id.xiazai);
		settingLayout = (RelativeLayout) view.findViewById(R.id.setting);
		jiluLayout = (RelativeLayout) view.findViewById(R.id.jilu);
		Log.d("TAG", "控件初始化---");
	}
	//初始化
	private void InitData(){
		xiaoxiButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// A stored "id" preference is taken as signed in; without it the tap opens the
				// login screen instead.
				if(AppSettings.getPrefString(getActivity(), "id", null)!=null){
					startActivity(new Intent(getActivity(),SystemMsgActivity.class));
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}
		});
		//个人资料展示页面
		userlogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(AppSettings.getPrefString(getActivity(), "id", null)!=null){
					startActivity(new Intent(getActivity(),EditInforActivity.class));
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
				
			}
		});
		//我的余额
		yuerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(AppSettings.getPrefString(getActivity(), "id", null)!=null){
					  String session = getDeviceId();
		    		  // Opens no screen; it posts member_id, a session_id taken from the phone's
		    		  // device id, and a token that is the MD5 of the salt, the id and that
		    		  // session id, passing 60 as the last argument.
		    		  HttpUtils.MydoPostAsyn("wallet", "member_id="+AppSettings.getPrefString(getActivity(), "id", null)+"&session_id="+session+"&token="+Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER"+AppSettings.getPrefString(getActivity(), "id", null)+session), 60);
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}
		});
		//收益
		shouyiLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(AppSettings.getPrefString(getActivity(), "id", null)!=null){			
					startActivity(new Intent(getActivity(), ShouyiActivity.class));
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}
		});
		//提现
		tixianLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(AppSettings.getPrefString(getActivity(), "id", null)!=null){
					startActivity(new Intent(getActivity(), CardActivity.class));
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}
		});
		//充值
		chongzhiLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(AppSettings.getPrefString(getActivity(), "id", null)!=null){
					Intent intent = new Intent(getActivity(),ChongzhiActivity.class);
					// ChongzhiActivity receives "normal" under the "mytype" extra.
					intent.putExtra("mytype", "normal");
					startActivity(intent);
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
				
			}
		});
		//使用历史
		jiluLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// History, download centre and settings open without checking for a stored id.
				startActivity(new Intent(getActivity(),JiluActivity.class));
			}
		});
		
		//下载中心
		xiazaiLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DownLoadActivity.class));
			}
		});
		//设置
		settingLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});
	}
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; onResume's network callback goes through it instead of touching the
	 * views directly.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only by the profile callback in onResume.
			case 35:
				JSONObject jsoninfor = (JSONObject) msg.obj;

				Log.d("TAG", "-----接受消息："+jsoninfor);
				try {
					// Replies whose result is not "200" change nothing; a reply without a "result"
					// key throws a JSONException, which is printed.
					if (jsoninfor.getString("result").equals("200")) {
						JsonHandler.DetailInforHandler(getActivity(), jsoninfor);
						// After JsonHandler has the reply, the views below are filled from
						// preferences rather than from the JSON object.
						lv();
						ImageLoaderHelper.getInstance(getActivity()).displayImage(AppSettings.getPrefString(getActivity(), "face_url", ""), userlogo, R.drawable.def_avatar, 100);
						// A stored empty string shows the fallback; a missing key falls back to
						// the default already passed to getPrefString.
						if(AppSettings.getPrefString(getActivity(), "nick_name", "").length() > 0)
						{
							nickTextView.setText(AppSettings.getPrefString(getActivity(), "nick_name", "未知"));
						}else
						{
							nickTextView.setText("未知");
						}
						// With default "0.00", a missing key shows "0.00" and so does a stored
						// empty value, through the else branch.
						if(AppSettings.getPrefString(getActivity(), "wallet", "0.00").length() > 0)
						{
							yuerView.setText(AppSettings.getPrefString(getActivity(), "wallet", "0.00"));
						}else
						{
							yuerView.setText("0.00");
						}
						if(AppSettings.getPrefString(getActivity(), "profits", "0.00").length() > 0)
						{
							shouyiView.setText(AppSettings.getPrefString(getActivity(), "profits", "0.00"));
						}else
						{
							shouyiView.setText("0.00");
						}
						if(AppSettings.getPrefString(getActivity(), "cardnum", "0").length() > 0)
						{
							bankView.setText(AppSettings.getPrefString(getActivity(), "cardnum", "0"));
						}else
						{
							bankView.setText("0");
						}		
						Log.d("TAG", "解析成功-----");
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Shows the badge and maps the "lv_id" preference to a drawable, with a missing key read as
	 * "0": "0" gives number_one, "1" number_two, "2" number_three, and any other value keeps the
	 * previous background.
	 */
	public void lv(){
		grade.setVisibility(View.VISIBLE);
		String gradeString = AppSettings.getPrefString(getActivity(), "lv_id", "0");
		Log.d("TAG", "gradeString:"+gradeString);
		if(gradeString.equals("0")){
			Log.d("TAG", "--0000000");
		grade.setBackgroundResource(R.drawable.number_one);
		}else if(gradeString.equals("1")){
			Log.d("TAG", "--111111");
			grade.setBackgroundResource(R.drawable.number_two);
		}else if(gradeString.equals("2")){
			Log.d("TAG", "--222222");
			grade.setBackgroundResource(R.drawable.number_three);
		}
	}
	/**
	 * The device id returned here is used as session_id and as part of the MD5 token input.
	 */
	public String getDeviceId(){
		TelephonyManager TelephonyMgr = (TelephonyManager)getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}
	//session是否存在
		private boolean loginExit(){
			String sdString = Environment.getExternalStorageDirectory().getPath();
			File file = new File(sdString + "/login/session");
			return file.exists();
		}
	@Override
	public void onResume() {
		super.onResume();
		Log.d("TAG", "onResume----------");
		// Refreshes the views from preferences on each resume when an id is stored.
		if(AppSettings.getPrefString(getActivity(), "id", null)!=null){
			ImageLoaderHelper.getInstance(getActivity()).displayImage(AppSettings.getPrefString(getActivity(), "face_url", ""), userlogo, R.drawable.def_avatar, 100);
			if(AppSettings.getPrefString(getActivity(), "nick_name", "").length() > 0)
			{
				nickTextView.setText(AppSettings.getPrefString(getActivity(), "nick_name", "未知"));
			}else
			{
				nickTextView.setText("未知");
			}
			if(AppSettings.getPrefString(getActivity(), "wallet", "0.00").length() > 0)
			{
				yuerView.setText(AppSettings.getPrefString(getActivity(), "wallet", "0.00"));
			}else
			{
				yuerView.setText("0.00");
			}
			if(AppSettings.getPrefString(getActivity(), "profits", "0.00").length() > 0)
			{
				shouyiView.setText(AppSettings.getPrefString(getActivity(), "profits", "0.00"));
			}else
			{
				shouyiView.setText("0.00");
			}
			if(AppSettings.getPrefString(getActivity(), "cardnum", "0").length() > 0)
			{
				bankView.setText(AppSettings.getPrefString(getActivity(), "cardnum", "0"));
			}else
			{
				bankView.setText("0");
			}
			lv();
		}else{
			Log.d("TAG", "onResume----------没有登录");
		}
		// Requests the profile only when the session file exists and no successful reply has been
		// stored in inforString yet.
		if(loginExit()&&inforString.length()==0){
    		Log.d("TAG", "获取用户资料---");
    		try {
    			// The token is the MD5 of the salt, the member id and the device id, the same
    			// scheme as the balance request.
    			HttpUtils.doPostAsyn("http://api.example/members?", "member_id="+AppSettings.getPrefString(getActivity(), "id", null)+"&ref=details&session_id="+getDeviceId()+"&token="+Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER"+AppSettings.getPrefString(getActivity(), "id", null)+getDeviceId()), new HttpUtils.CallBack() {	
    				@Override
    				public void onRequestComplete(String result) {
    					Log.d("TAG", "用户资料："+result);
    					try {
    						if (new JSONObject(result).getString("result").equals("200")) {
    							// Stored before posting, so a later onResume skips the request
    							// even if the handler has not run yet.
    							inforString = result;
    							Message msg = new Message();
    							msg.what = 35;
    							// The reply text is parsed again here because the message carries
    							// a JSONObject, not the string.
    							msg.obj = new JSONObject(result);
    							handler.sendMessage(msg);
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			});
		} catch (Exception e) {
			e.printStackTrace();
		}
			
    	}
	}
	@Override
    public void onDestroy() {
        // Unregisters only when registerReceiver has created a receiver, since unregistering one
        // that was never registered throws.
        if(mResultReceiver != null)
            getActivity().unregisterReceiver(mResultReceiver);
        super.onDestroy();
    }

    

    
    /**
     * 选择图片来源
     */
    private void Selecting()
    {
    	final CharSequence[] items = {"拍照上传","从相册选择"};
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item index 1 is "from album"; index 0 is the camera.
				if(which == 1)
				{
					toGetLocalImage();
				}else
				{
				   toGetCameraImage();
				}
			}
		}).create();
		dlg.show();
    }
    
    /**
     * 相册获取图片
     */
    public void toGetLocalImage()
    {
    	// These static fields configure SelectPicActivity: one image at most, announced by a
    	// broadcast whose action matches the filter in registerReceiver.
    	Constant.maxCount = 1;
		Constant.ACTION_UPDATE = "ShowImageActivity_Receiver_action";
    	intent.setClass(getActivity(), SelectPicActivity.class);
    	// Started without a request code, so the chosen file comes back through
    	// ImageResultReceiver rather than onActivityResult.
    	startActivity(intent);
    }
    
    /**
     * 拍照获取图片
     */
    public void toGetCameraImage()
    {
        String status= Environment.getExternalStorageState();
        // Only a mounted external storage can receive the photo; otherwise a toast is shown and no
        // camera is started.
        boolean sdCardExist =status.equals (Environment.MEDIA_MOUNTED);
        if (sdCardExist)   //如果SD卡存在，则将拍照返回的图片存于SD卡中
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size photo to touxiang.jpg at the storage root, the same
            // path that the SELECT_CAMER branch reads back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new  File(Environment.getExternalStorageDirectory(),  "touxiang.jpg")));
            this.startActivityForResult(intent, SELECT_CAMER);
        }
        else
        Toast.makeText(getActivity(),"SD卡不存在，请插入SD卡。",Toast.LENGTH_SHORT).show();
    }
    
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 150 x 150; return-data puts the bitmap in the result
		// extras under "data", which SavePicture reads when request 3 returns.
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	// 保存上传
	private void SavePicture(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// A result without extras does nothing; a null bitmap returns before anything is written
		// or uploaded.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null && !"".equals(photo))
				userlogo.setImageBitmap(photo);
			else
				return;
			// Overwrites the camera's touxiang.jpg with the 150 x 150 cropped image, JPEG quality
			// 100.
			File f = new File(Environment.getExternalStorageDirectory(),
					"touxiang.jpg");
			try {
				f.createNewFile();
				FileOutputStream fOut = null;

				fOut = new FileOutputStream(f);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the upload is sent even when writing the file throws an
				// IOException.
				String idString = AppSettings.getPrefString(getActivity(), "id", null);
				String sessionId = SessionidTool.getDeviceId(getActivity());
				Map<String, String> hm = new HashMap<String, String>();
				hm.put("member_id", idString);
				hm.put("session_id", sessionId);
				hm.put("up_type", "face");
				// Uses the same salt, id and session token scheme as the profile request, but with
				// the session id from SessionidTool; 36 and "face" are passed to PictureUpload.
				hm.put("token", Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER" + idString + sessionId));
				HttpUtils.PictureUpload("http://api.example/upload?", hm, f, 36, "face");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {

			case SELECT_XIANGCE:
				Log.d("TAG", "相册-----");
				if (data != null) {
					// The picked image's Uri goes straight to the crop step.
					startPhotoZoom(data.getData());
				}
				break;
			case SELECT_CAMER:
				Log.d("TAG", "拍照----");
				// Reads the file the camera was told to write in toGetCameraImage.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/touxiang.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				Log.d("TAG", "处理----");
				// Receives the crop result carrying the bitmap in its extras.
				SavePicture(data);
				break;
			}
		}
	}
	
	/**
     * 注册广播接收器，接收选择相册返回的图片地址
     */
    private void registerReceiver()
    {
    	mResultReceiver = new ImageResultReceiver();
    	getActivity().registerReceiver(mResultReceiver, new IntentFilter("ShowImageActivity_Receiver_action"));
    }
    
    class ImageResultReceiver extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		// Takes the first file stored under Constant.map_key; an empty list starts no crop.
    		ArrayList<File> images = Constant.result.get(Constant.map_key);
    		if (images.size() >0 ) {
    			Log.d("TAG", "接收广播----");
    			startPhotoZoom(Uri.fromFile(images.get(0)));
			}
    	}
    }
}
