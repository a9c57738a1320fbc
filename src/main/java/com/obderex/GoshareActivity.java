/*
 * Lets the user publish a new shared item or edit an existing one, starting from values passed in
 * the launching Intent. On create it asks the server for the category list (reply code 55) and
 * downloads the cover named by the last segment of the "logo" URL (completion code 2). All server
 * replies come back through processMessage, switched on message.what. The publish button checks
 * every field, then either posts an edit (code 46) when the "id" extra is non-empty, or uploads a
 * new item with the downloaded cover file (code 54). filepath stays null until the code 2 message
 * has arrived. Both the back view and the back key open a confirmation dialog instead of closing
 * at once.
 */
package com.obderex;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.adapter.SpinnerAdapter;
import com.obderex.base.BaseActivity;
import com.obderex.dialog.ShareDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.myinterface.DialogClick;
import com.obderex.util.AppSettings;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.KeyBoardUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.StringTool;
import com.obderex.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoshareActivity extends BaseActivity {
	private TextView back,title;
	private EditText nameText, jiageText, daoyanText, zhuyanText, xiangqingText;
	private ImageView logoView;
	private TextView urlView,rgsTextView;// 播放地址
	private String nameString, jiageString, daoyanString, zhuyanString,
			juqingString;
	/**
	 * id decides the mode: non-empty means edit an existing item, empty means add a new one; it is
	 * replaced by the "id" extra in InitData.
	 */
	private String urlString, typeString, logoString, id = "",sessionId,typeId;
	private Spinner spinner;
	private SpinnerAdapter spinnerAdapter;
	/**
	 * Category rows holding "cat_name" and "cat_id", filled in the same order as list, so a
	 * spinner position indexes both.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Spinner position of the edited item's category; it stays 0 when no label matches.
	 */
	private int myindex;
	private String type, token;
	/**
	 * Local copy of the cover used for the add upload; it is set only when message 2 arrives.
	 */
	File filepath;
	String netImageName;
	private ShareDialog  shareDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gosharelayout);
		InitView();
		InitData();
	}
   private void InitView() {
	   title=(TextView) findViewById(R.id.title);
	   back=(TextView) findViewById(R.id.back);
	   urlView=(TextView) findViewById(R.id.downurl);
	   nameText=(EditText) findViewById(R.id.name);
	   daoyanText=(EditText) findViewById(R.id.daoyan);
	   zhuyanText=(EditText) findViewById(R.id.zhuyan);
	   xiangqingText=(EditText) findViewById(R.id.xiangxi);
	   jiageText=(EditText) findViewById(R.id.jiage);
	   logoView=(ImageView) findViewById(R.id.logo);
	   spinner=(Spinner) findViewById(R.id.type);
	   rgsTextView=(TextView) findViewById(R.id.register);
	   // The register view is reused as the visible publish button.
	   rgsTextView.setVisibility(View.VISIBLE);
		rgsTextView.setText("发布");
		rgsTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyonClick();
			}
		});
	}
   /**
    * Chains the keyboard "next" action from name to price to director to starring to plot, and
    * closes the keyboard on plot; returning true consumes the action.
    */
   private void editListener( ) {
	   nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				jiageText.requestFocus();
				return true;
			}
			return false;
		}
	});
	   jiageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					daoyanText.requestFocus();
					return true;
				}
				return false;
			}
		});
	   daoyanText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					zhuyanText.requestFocus();
					return true;
				}
				return false;
			}
		});
	   zhuyanText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					xiangqingText.requestFocus();
					return true;
				}
				return false;
			}
		});
	   xiangqingText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					KeyBoardUtils.closeKeybord(xiangqingText, GoshareActivity.this);
					return true;
				}
				return false;
			}
		});
	   // Set after the listener above on the same view, so this one is what nameText keeps;
	   // returning false leaves the action to default handling.
	   nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		   
		   @Override
		   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return false;
		   }
	   });
}

private void InitData() {
	// The device id serves as session id and feeds every token built here.
	sessionId =getDeviceId_2();
	   title.setText("分享");
	   back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dialogShow();
		}
	});
	   logoString=this.getIntent().getStringExtra("logo");
	   ImageLoaderHelper.getInstance(this).displayImage(logoString, logoView);
	   urlString =this.getIntent().getStringExtra("url");
	   // An empty URL leaves the label blank instead of showing the prefix alone.
	   if(urlString.length()==0){
		   urlView.setText("");
	   }else{
		   urlView.setText("播放地址："+urlString);
	   }
	   type = this.getIntent().getStringExtra("type");
		id=this.getIntent().getStringExtra("id");
		Log.d("TAG", "id:"+id+"====type:"+type);
		// In edit mode the form is prefilled, and typeId/typeString start from the extras until
		// the spinner reports a selection.
		if (id.length() > 0) {
			nameText.setText(this.getIntent().getStringExtra("m_name"));
			jiageText.setText(this.getIntent().getStringExtra("price"));
			daoyanText.setText(this.getIntent().getStringExtra("director"));
			zhuyanText.setText(this.getIntent().getStringExtra("starring"));
			xiangqingText.setText(this.getIntent().getStringExtra("plot"));
			typeId=this.getIntent().getStringExtra("t_id");
			typeString=this.getIntent().getStringExtra("type_name");
		} 
	spinner
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes arrayList directly because the adapter's labels were added
					// from it in the same order.
					typeString=arrayList.get(position).get("cat_name");
					typeId=arrayList.get(position).get("cat_id");
					Log.d("TAG", "标示："+position+"----:"+typeString);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	// The token is the MD5 of a fixed prefix plus sessionId; the reply is handled as code 55.
	String heString="&token="+Md5Tool.getMd5("MD5_SALT_PLACEHOLDER"+sessionId)+"&session_id="+sessionId;
	HttpUtils.MydoPostAsyn("catgory?", heString, 55);
	String[] strings=logoString.split("/");
	netImageName = strings[strings.length-1];
	HttpUtils.pictureDownloadShare(logoString, Environment
			.getExternalStorageDirectory().getPath(), netImageName);
}
public void MyonClick() {
	nameString = nameText.getText().toString();
	jiageString = jiageText.getText().toString();
	daoyanString = daoyanText.getText().toString();
	zhuyanString = zhuyanText.getText().toString();
	juqingString = xiangqingText.getText().toString();
	// The && chain stops at the first empty value, so only one "empty" toast shows, and all six
	// fields must be non-empty to go on.
	if(checkString(typeString)&&checkString(nameString)&&checkString(jiageString)&&checkString(daoyanString)&&checkString(zhuyanString)&&checkString(juqingString))
	{
		DialogUtils.ProShow(this, "分享提交中...");
		 String userid=AppSettings.getPrefString(this, "id", null);
		   // The token mixes the stored member id with sessionId; a missing "id" preference gives
		   // null, which Java concatenates as "null".
		   token=Md5Tool.getMd5("MD5_SALT_PLACEHOLDER"+userid+sessionId);
		    if(id.length()>0){
		    	// Only free-text values pass through StringTool.encodeParam; ids and the token are
		    	// sent as they are, and ref=edit marks an update.
		    	String heString="&type_id="+typeId+"&movie_name="+StringTool.encodeParam(nameString)+"&price="+StringTool.encodeParam(jiageString)+"&director="+StringTool.encodeParam(daoyanString)+"&starring="+StringTool.encodeParam(zhuyanString)+"&type_name="+StringTool.encodeParam(typeString)+"&plot="
						+StringTool.encodeParam(juqingString)+"&member_id="+userid+"&movie_id="+id+"&ref=edit&session_id="+sessionId+"&token="+token;
		    	HttpUtils.MydoPostAsyn("film?", heString,46);
		    	 
		    }else{
		    	// Adding also needs a play URL and a cover URL; checkString shows the toast when
		    	// either is empty.
		    	if(checkString(urlString)&&checkString(logoString)){
		    		HashMap<String, String>hash=new HashMap<String, String>();
		    		hash.put("member_id", userid);
		    		hash.put("play_addr", urlString);
		    		hash.put("movie_name", nameString);
		    		hash.put("price", jiageString);
		    		hash.put("director", daoyanString);
		    		hash.put("starring", zhuyanString);
		    		hash.put("type_name", typeString);
		    		hash.put("plot", juqingString);
		    		hash.put("ref", "add");
		    		hash.put("type_id", typeId);
		    		hash.put("session_id", sessionId);
		    		hash.put("token", Md5Tool.getMd5("MD5_SALT_PLACEHOLDER"+userid+sessionId));
		    		// Sends the form fields with the cover file as the "face" part; the reply
		    		// arrives as code 54.
		    		HttpUtils.PictureUpload("http://le.example/film?", hash, filepath, 54,"face");
		    	}
		    }
	}
	
}
	public String getDeviceId_2() {
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId can return null, which would then flow into the session id
		// and token strings.
		String deviceId = TelephonyMgr.getDeviceId();
		return deviceId;
	}
	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 54:
			JSONObject fankui = (JSONObject) message.obj;
			try {
				// On "200" the progress dialog closes and the screen finishes; otherwise the
				// server's "des" text is shown and the form stays open for another try.
				if (fankui.getString("result").equals("200")) {
					DialogUtils.ProGone();
					Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
					this.finish();
				}else {
					DialogUtils.ProGone();
					Toast.makeText(this, fankui.getString("des"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
					
			}
			break;
		case 46:
			JSONObject jobject= (JSONObject) message.obj;
			try {
				// "200" closes the screen. A failure hides the progress dialog, shows the server's
				// "des" text and keeps the form open.
				if(jobject.getString("result").equals("200")){
					T.showShort(this, "修改成功");
					this.finish();
				}else {
					DialogUtils.ProGone();
					T.showShort(this, jobject.getString("des"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		
		case 2:
			// 封面图片下载完成
			Log.d("TAG", "下载完成---");
			// The cover is expected under the "LVshare" folder of external storage, using the name
			// taken from the logo URL.
			filepath=new File(Environment.getExternalStorageDirectory().getPath()+"/LVshare/"+netImageName);
		break;
		case 55:
			
			JSONObject jsonObject = (JSONObject) message.obj;
			try {
				// Labels are appended to list in reply order, so spinner positions line up with
				// arrayList rows.
				if (jsonObject.getString("result").equals("200")) {
					arrayList = JsonHandler.TypeHandler(jsonObject);
					for (int i = 0; i < arrayList.size(); i++) {
						list.add(arrayList.get(i).get("cat_name"));
					}
					spinnerAdapter = new SpinnerAdapter(this, list);
					spinner.setAdapter(spinnerAdapter);
					if (id.length() > 0) {
							
						// In edit mode the first label equal to the item's category wins; e.g.
						// list ["A","B","C"] with typeString "B" gives myindex 1.
						for (int i = 0; i < list.size(); i++) {
							Log.d("TAG", "----类型："+typeString);
							if(list.get(i).equals(typeString)){
								myindex=i;
								Log.d("TAG", "----:"+myindex);
								break;
							}
						}
						spinner.setSelection(myindex);
						
					} 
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
	 * 判断是否为空
	 */
	public boolean checkString(String string){
		// Only null and "" fail; a whitespace-only string passes, and each failure shows its own
		// toast.
		boolean b=true;
		if(string == null || string.equals("")){
			b=false;
			T.showShort(this, "内容不能为空！");
		}
		return b;
	}
	/**
	 * 对话框
	 */
	private void dialogShow() {
		// The dialog is built once and reused; each call toggles it, and only the OK choice closes
		// the screen.
		if (shareDialog == null) {
			shareDialog = new ShareDialog(this, "真的要放弃编辑吗？", new DialogClick() {

				@Override
				public void dialogOk() {
					GoshareActivity.this.finish();
				}

				@Override
				public void dialogCancel() {
					shareDialog.dismiss();
				}
			});
		}
		if (shareDialog.isShowing()) {
			shareDialog.dismiss();
		}else {
			shareDialog.show();
		}
	}
	/**
	 * super is not called, so the back key never closes the screen directly, only through the
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		Log.d("TAG", "======");
		dialogShow();
	}
}
