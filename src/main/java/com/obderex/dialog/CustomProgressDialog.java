/*
 * A dialog showing a spinning image above a message. The constructor makes the window transparent
 * and title-free and blocks closing by outside touch. onCreate inflates progresslayout and starts
 * the animation given by animRes.
 */
package com.obderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderex.R;

/**
 * 功能描述:加载中对话框,图片转动,下面显示提示文字
 */
public class CustomProgressDialog extends Dialog {
	String messages;
	int animRes;
	Context context;
	private ImageView imageView;
	private TextView message;

	Window mWindow;

	public CustomProgressDialog(Context context, String messages, int animRes) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.animRes = animRes;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(false);
		// Window features must be requested before content is set, and the content is set later in
		// onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progresslayout);
		imageView = (ImageView) findViewById(R.id.imagView);
		message = (TextView) findViewById(R.id.textView);
		message.setText(messages);
		// Started in onCreate, so the animation runs as soon as the dialog is first shown.
		imageView.startAnimation(AnimationUtils.loadAnimation(context, animRes));
	}

}
