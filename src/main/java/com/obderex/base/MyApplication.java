/*
 * Sets up process-wide state when the application starts. It keeps static references to itself and
 * its context, reads a session id from the device, and registers with the push service only in the
 * app's main process. It also sends the push SDK's log output to logcat, creates the push
 * DemoHandler once, and starts crash-log collection. The static getters return null until onCreate
 * has run, and afterwards they return the values set there.
 */
package com.obderex.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.view.WindowManager;

import com.obderex.exception.ExceptionHandler;
import com.obderex.mipush.DemoMessageReceiver;
import com.obderex.mipush.DemoMessageReceiver.DemoHandler;
import com.obderex.util.SessionidTool;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MyApplication extends Application {

    //此TAG在adb logcat中检索自己所需要的信息， 只需在命令行终端输入 adb logcat | grep
    //com.example.movieproject
    public static final String TAG = "com.example.movieproject";

    private static DemoHandler handler = null;

    private static MyApplication mApplication;

    private static Context mContext;

    /** 小米推送 AppID */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    /** 小米推送 AppKey */
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    
    /*保存用户登陆成功之后的　ID*/
    private String userid="";
    
    /**
     * A single shared instance: getMywmParams returns the same object every time, so a change made
     * by one caller is seen by all.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    
    public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
	/** 获取全局的Application实例，在onCreate中赋值 */
    public static synchronized MyApplication getInstance() {
        return mApplication;
    };

    /*　会话ID */
    public static String sessionId = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Derives the session id from the device through SessionidTool. Until this runs, sessionId
        // is null.
        sessionId = SessionidTool.getDeviceId(this);
        // Logs only whether the id was found, not the id itself.
        Log.d("TAG", "------sessionId:" + (sessionId != null ? "<set>" : null));
        mContext = this;
        isDownload = false;
        mApplication = this;
        // 注册push服务，注册成功后会向DemoMessageReceiver发送广播
        // 可以从DemoMessageReceiver的onCommandResult方法中MiPushCommandMessage对象参数中获取注册信息
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        // Routes the push SDK's logs to logcat under TAG. setTag is a no-op, so every message uses
        // TAG.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
        // The static handler survives across calls, so it is created only once per process.
        if (handler == null) {
            handler = new DemoHandler(getApplicationContext());
        }

        // 获取ExceptionHandler实例，并初始化崩溃日志收集功能
        ExceptionHandler crashHandler = ExceptionHandler
                .getInstance();
        crashHandler.init(getApplicationContext());

    }

    /**
     * Looks for a running process whose pid matches this one and whose name equals the package
     * name, which is the default name of the main process. If none matches, it returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static DemoHandler getHandler() {
        return handler;
    }

    /**
     * 获取全局的Context
     **/
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * 是否会用于添加下载任务
     */
    private boolean isDownload;

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

}
