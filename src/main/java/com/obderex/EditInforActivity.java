/*
 * Shows and edits the member profile: on creation it fetches the member details and hands them
 * through a Handler to JsonHandler, and it shows the avatar and nickname cached in preferences.
 * Tapping the avatar row offers the album or the camera, and both paths end in startPhotoZoom,
 * which asks for a 150 by 150 square crop. The album path returns through a broadcast receiver
 * that reads Constant.result, while the camera and crop paths return through onActivityResult. The
 * cropped bitmap is written to touxiang.jpg and uploaded, and the upload reply reaches
 * processMessage as message 36, which stores and shows the new avatar URL.
 */
package com.obderex;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.dialog.PhotoDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.myinterface.DialogClick;
import com.obderex.photoAlbum.Constant;
import com.obderex.photoAlbum.SelectPicActivity;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInforActivity extends BaseActivity {
	/** 选择界面几项 **/
	private final static int SELECT_XIANGCE = 1;
	/**
	 * Request codes for onActivityResult; SELECT_CAMER and PICTURE_HANDLER must differ so the
	 * camera reply and the crop reply reach different branches.
	 */
	private final static int SELECT_CAMER = 2;
	private final static int PICTURE_HANDLER = 3;
	private PhotoDialog mBaseDialog;
	/**
	 * Shared by toGetLocalImage and startPhotoZoom; startPhotoZoom replaces it with the crop
	 * intent.
	 */
	private Intent intent = new Intent();
	private RelativeLayout touxiangLayout;
	private RelativeLayout nickLayout;
	private TextView backView, titleView;
	private TextView nickView;

	/**
	 * Listens for the album selection broadcast; set in onCreate and unregistered in onDestroy.
	 */
	private ImageResultReceiver mResultReceiver;
	private View view;
	private ImageView logoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editlayout);
		// 初始化控件
		InitView();
		// 初始化数据
		InitData();
		// Registered during creation, before any click can open the album picker, so the selection
		// broadcast has a listener.
		registerReceiver();

		getData();

	}

	private void getData() {

		try {
			// The token is the MD5 of the fixed prefix, the stored member id and
			// MyApplication.sessionId, the same id and session id sent as member_id and
			// session_id, so all of them must come from the same values.
			HttpUtils.doPostAsyn("http://api.example/members?",
					"member_id=" + AppSettings.getPrefString(this, "id", null)
							+ "&ref=details" + "&session_id=" + MyApplication.sessionId + "&token=" + 
							Md5Tool.getMd5("YOUR_TOKEN_SALT" + AppSettings.getPrefString(this, "id", null) + MyApplication.sessionId),
					new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							Log.d("TAG", "用户资料：" + result);
							try {
								JSONObject json = new JSONObject(result);
								if (json.getString("result").equals("200")) {
									// The reply is passed to handler as message 35 so that
									// JsonHandler runs on the thread that created handler, the
									// main thread, because the field is initialised while the
									// activity is constructed.
									Message msg = new Message();
									msg.what = SELECT_USERDATA;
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

	private void InitView() {

		touxiangLayout = (RelativeLayout) findViewById(R.id.touxianglayout);
		nickLayout = (RelativeLayout) findViewById(R.id.nicklayout);
		logoView = (ImageView) findViewById(R.id.logo);
		nickView = (TextView) findViewById(R.id.nick);
		backView = (TextView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("个人信息");

		Log.d("TAG", "控件初始化---");
		// Shows the avatar URL cached under face_url, with def_avatar passed as the placeholder;
		// processMessage updates this key after an upload.
		ImageLoaderHelper.getInstance(this).displayImage(AppSettings.getPrefString(this, "face_url", ""), logoView, R.drawable.def_avatar, 100);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void InitData() {
		touxiangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialogOk maps to the album and dialogCancel to the camera, matching the order of
				// the two button labels passed here.
				mBaseDialog = new PhotoDialog(EditInforActivity.this, "上传头像", "相册上传", "拍照上传");
				mBaseDialog.setDialogClick(new DialogClick() {

					@Override
					public void dialogOk() {
						toGetLocalImage();
						mBaseDialog.dismiss();
					}

					@Override
					public void dialogCancel() {
						toGetCameraImage();
						mBaseDialog.dismiss();
					}
				});
				mBaseDialog.show();
			}
		});

		nickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current nickname goes along as the nick extra; EditNickActivity writes a
				// saved one back to nick_name, which onResume reads again.
				Intent intent = new Intent(EditInforActivity.this, EditNickActivity.class);
				intent.putExtra("nick", AppSettings.getPrefString(EditInforActivity.this, "nick_name", ""));
				startActivity(intent);
			}
		});

	}



	@Override
	public void onDestroy() {
		// 注销
		if (mResultReceiver != null) {
			// Pairs the registration made in onCreate so the receiver does not outlive the
			// activity.
			unregisterReceiver(mResultReceiver);
		}
		super.onDestroy();
	}

	// 选择框
	private void Selecting() {
		// 选择操作
		final CharSequence[] items = { "拍照上传", "从相册选择" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which为用户选择后那一项的ID
						if (which == 1) {
							toGetLocalImage();
						} else {
							toGetCameraImage();

						}
					}
				}).create();
		dlg.show();
	}

	public void toGetLocalImage() {
		// Limits the picker to one image and sets Constant.ACTION_UPDATE to the same action string
		// that registerReceiver filters on; if the two strings differ, the selection never reaches
		// ImageResultReceiver.
		Constant.maxCount = 1;
		Constant.ACTION_UPDATE = "ShowImageActivity_Receiver_action";
		intent.setClass(this, SelectPicActivity.class);
		startActivity(intent);
	}

	public void toGetCameraImage() {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is asked to write to touxiang.jpg at the external storage root;
			// onActivityResult reads that same path back, so both names must match.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(),
							"touxiang.jpg")));
			startActivityForResult(intent, SELECT_CAMER);
		} else {
			// Without mounted storage there is nowhere to put the photo, so only a toast is shown.
			Toast.makeText(EditInforActivity.this, "SD卡不存在，请插入SD卡。",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void startPhotoZoom(Uri uri) {
		// Crop操作
		intent = new Intent("com.android.camera.action.CROP");
		// 设置数据和类型
		intent.setDataAndType(uri, "image/*");
		// 可裁剪
		intent.putExtra("crop", "true");
		// 设置宽高比率
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置宽度和高度
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// 传递数据
		intent.putExtra("return-data", true);
		// PICTURE_HANDLER routes the crop result to SavePicture, which reads the bitmap from the
		// data extra that return-data asks for.
		startActivityForResult(intent, PICTURE_HANDLER);
	}

	private void SavePicture(Intent pic) {
		// 获得图片数据
		Bundle extras = pic.getExtras();
		// Without a bitmap in the data extra, nothing is written or uploaded.
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			if ("".equals(photo)) {
			} else {
			}
			// 读取，保存获取图片到(压缩)
			FileOutputStream fos = null;
			// Overwrites the same touxiang.jpg the camera used, so after compression the uploaded
			// file holds the cropped square image.
			File file = new File(
					Environment.getExternalStorageDirectory(),
					"touxiang.jpg");
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 无论保存是否成功都上传头像
				String idString = AppSettings.getPrefString(this, "id",
						null);
				// Here the session id comes from SessionidTool, and the token is built from that
				// same value, so token and session_id agree.
				String sessionId = SessionidTool
						.getDeviceId(EditInforActivity.this);

				Map<String, String> hm = new HashMap<String, String>();
				hm.put("member_id", idString);
				hm.put("session_id", sessionId);
				hm.put("up_type", "face");
				hm.put("token", Md5Tool.getMd5("YOUR_TOKEN_SALT"
						+ idString + sessionId));
				// 36 is the message code that processMessage handles to store and show the new
				// avatar.
				HttpUtils.PictureUpload("http://api.example/upload?", hm,
						file, 36, "face");
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed camera, picker or crop result stops here, leaving the current
		// avatar unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SELECT_XIANGCE: {
			Log.d("TAG", "相册-----");
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		}
		case SELECT_CAMER: {
			Log.d("TAG", "拍照----");
			File temp = new File(
					Environment.getExternalStorageDirectory()
							+ "/touxiang.jpg");
			// The camera result comes from the file path given in toGetCameraImage, not from the
			// returned intent.
			startPhotoZoom(Uri.fromFile(temp));
			break;
		}
		case PICTURE_HANDLER: {
			Log.d("TAG", "处理----");
			SavePicture(data);
			break;
		}
		}
	}

	/** 选照片 **/
	private void registerReceiver() {
		mResultReceiver = new ImageResultReceiver();
		registerReceiver(mResultReceiver, new IntentFilter(
				"ShowImageActivity_Receiver_action"));
	}

	// 本地相册，接受选照片信息
	class ImageResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The picker's selection is read from Constant.result under Constant.map_key; with
			// maxCount 1 only the first file is cropped, and an empty list does nothing.
			ArrayList<File> images = Constant.result.get(Constant.map_key);
			if (images.size() > 0) {
				Log.d("TAG", "接收广播----");
				startPhotoZoom(Uri.fromFile(images.get(0)));
			}
		}
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 36:
			Log.d("TAG", "在这接口：" + msg.obj);
			JSONObject json = (JSONObject) msg.obj;
			try {

				if (json.getString("result").equals("200")) {
					// Caches the returned avatar URL so InitView shows it the next time, then
					// displays it now.
					AppSettings.setPrefString(EditInforActivity.this, "face_url", json.getString("avatar"));
					ImageLoaderHelper.getInstance(EditInforActivity.this).displayImage(json.getString("avatar"), logoView, R.drawable.def_avatar, 100);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	private static final int SELECT_USERDATA = 35;
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SELECT_USERDATA:
				final JSONObject jsoninfor = (JSONObject) msg.obj;
				Log.d("TAG", "-----接受消息：" + jsoninfor);
				try {
					// getData already checked for result 200; the check repeats before JsonHandler
					// processes the details.
					if (jsoninfor.getString("result").equals("200")) {

						JsonHandler.DetailInforHandler(EditInforActivity.this, jsoninfor);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the nickname in onResume picks up a name saved by EditNickActivity on return;
		// when none is stored, the fallback text is shown.
		nickView.setText(AppSettings.getPrefString(this, "nick_name", "未知"));
	}

}
