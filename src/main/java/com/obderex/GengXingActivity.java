/*
 * Shows the app's current version name and lets the user ask the server for an update. The update
 * click builds a session id from the device id and an MD5 token, then posts an upgrade request
 * whose reply (code 38) is handed to Update.CheckUpdate. The ServiceConnection conn is also passed
 * to Update; when DownloadService binds through it, the binder gets a callback registered and is
 * started. onDestroy unbinds the service and stops it if the download was cancelled.
 */
package com.obderex;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obderex.base.BaseActivity;
import com.obderex.base.MyApplication;
import com.obderex.update.DownloadService;
import com.obderex.update.NotificationActivity;
import com.obderex.update.Update;
import com.obderex.util.AppUtils;
import com.obderex.util.DialogUtils;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class GengXingActivity extends BaseActivity {
    private TextView back;
    private TextView title;
    private TextView version;
    private String session_id;
    private String token;
    private MyApplication app;
    /**
     * Set only once the service connects; onDestroy checks it for null before asking whether the
     * download was cancelled.
     */
    private DownloadService.DownloadBinder binder;
    /**
     * Tracks the binding so onDestroy calls unbindService only while a binding exists.
     */
    private boolean isBinded;
    /**
     * Registered on the download binder; any result it receives is ignored.
     */
    private NotificationActivity.ICallbackResult callback = new NotificationActivity.ICallbackResult() {

        @Override
        public void OnBackResult(Object result) {
        }
    };
    /**
     * Passed to Update, which makes this activity the owner of the DownloadService binding.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            isBinded = true;
            // The callback is registered before start so that it is in place from the moment the
            // download begins.
            binder.addCallback(callback);
            binder.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gengxin);
        InitView();
        InitData();
    }

    private void InitView() {
        back = (TextView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        version = (TextView) findViewById(R.id.version);
    }

    private void InitData() {
        title.setText("版本更新");
        version.setText("当前版本名:" + AppUtils.getVersionName(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GengXingActivity.this.finish();
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.update:
                // The session id and token are recomputed on each update click; the token hashes a
                // fixed prefix with the device id alone.
                session_id = getDeviceId_2();
                token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + session_id);
                DialogUtils.ProShow(GengXingActivity.this, "正在检测更新...");
                // The application object is captured here because processMessage builds Update
                // with app, which is only set once this branch has run.
                app = (MyApplication) getApplication();
                HttpUtils.MydoPostAsyn("upgrade?", "client=android&token=" + token + "&session_id=" + session_id, 38);
                break;

            default:
                break;
        }

    }

    public String getDeviceId_2() {
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceId = TelephonyMgr.getDeviceId();
        return deviceId;
    }

    @Override
    public void processMessage(Message message) {
        switch (message.what) {
            case 38:
                JSONObject jsonupdate = (JSONObject) message.obj;
                // Update receives conn so it can bind DownloadService with this activity's
                // connection.
                Update update = new Update(GengXingActivity.this, app, conn);

                try {
                    if (jsonupdate.getString("result").equals("200")) {
                        DialogUtils.ProGone();
                        // Only the first entry of the upgrade array is used; an empty array throws
                        // a JSONException, which is only logged after the dialog has been closed.
                        JSONObject upgrade = jsonupdate.getJSONArray("upgrade").getJSONObject(0);
                        // Passes the new version, download address, info text, the "setting"
                        // source tag and the mandatory flag, all read as strings.
                        update.CheckUpdate(upgrade.getString("new_v"), upgrade.getString("update_addr"), upgrade.getString("update_info"), "setting", upgrade.getString("mandatory"), upgrade.getString("update_info"));
                    } else {
                        DialogUtils.ProGone();
                        T.showShort(GengXingActivity.this, jsonupdate.getString("des"));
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
        // Unbinding comes before the cancel check so that the service can be stopped once no
        // longer bound.
        if (isBinded) {
            unbindService(conn);
        }
        // The service is stopped only when the binder reports a cancel; otherwise it keeps running
        // after this screen closes.
        if (binder != null && binder.isCanceled()) {
            //如果点击取消按钮
            Intent i = new Intent(this, DownloadService.class);
            stopService(i);
        }
    }
}
