/*
 * Installs itself as the default handler for uncaught exceptions. Each crash is written to a file
 * under files/crash with the app version, device model, Android release and the stack trace. The
 * exception is then passed on to the handler that was installed before init.
 */
package com.obderex.exception;

import android.content.Context;
import android.os.Build;

import com.obderex.util.AppSettings;
import com.obderex.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志收集：把异常信息写入文件，文件路径存入"excep"，由MainActivity上传，
 * 然后交给系统原来的处理器。
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler instance = new ExceptionHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private ExceptionHandler() {
	}

	public static ExceptionHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// 再次初始化时不把自己当作系统原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// A repeated init would otherwise store this instance as the previous handler, and
			// uncaughtException would then call itself without end.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// With no previous handler, the exception stops here after being written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 写崩溃日志文件并保存其路径 */
	private void saveCrashInfo(Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time=" + time);
		printWriter.println("version=" + AppUtils.getVersionName(mContext) + "(" + AppUtils.getVersionCode(mContext) + ")");
		printWriter.println("model=" + Build.MODEL);
		printWriter.println("android=" + Build.VERSION.RELEASE);
		ex.printStackTrace(printWriter);
		printWriter.close();
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// The name comes from the time to the second, so two crashes within one second write
			// the same file, and only the latest path stays in "excep".
			File file = new File(dir, "crash-" + time + ".log");
			FileOutputStream out = new FileOutputStream(file);
			out.write(writer.toString().getBytes("UTF-8"));
			out.close();
			AppSettings.setPrefString(mContext, "excep", file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
