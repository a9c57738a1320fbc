/*
 * Base class for the app's activities. onCreate hides the title bar and adds the activity to
 * ActivityList, and onDestroy removes it again. sendMsg lets code outside any activity post a
 * Message to a shared static Handler. That Handler passes each message to processMessage of the
 * activity that ActivityList.getLastActivity returns.
 */
package com.obderex.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * 所有Activity的基类
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends FragmentActivity{
	/**
	 * A Handler built with no looper argument uses the looper of the thread that first loads this
	 * class. Messages are handled there, one at a time.
	 */
	private static Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			ActivityList.getLastActivity().processMessage(msg);
		}
	};
	/**
	 * activity载入时执行，在这里进行一些共用操作
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		//隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//将此activity加入activitylist
		ActivityList.addActiviy(this);
		
		// requestWindowFeature has to run before any content is set, which is why it comes before
		// super.onCreate.
		super.onCreate(savedInstanceState);
	}

	/**
	 * 子类需要实现的处理消息的方法
	 * @param msg 消息
	 */
	public abstract void processMessage(Message msg);

	/**
	 * 发送消息，供非activity对象使用
	 * @param msg	消息
	 */
	public static void sendMsg(Message msg){
		handler.sendMessage(msg);
	}
	
	/**
	 * 重载destroy函数
	 */
	@Override
	protected void onDestroy() {
		//从activitylist中移除 
		ActivityList.removeActivity(this);
		// Removing the activity first keeps the handler from sending later messages to an activity
		// that is being destroyed.
		super.onDestroy();
	}
	
}
