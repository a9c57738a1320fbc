/*
 * Shows an update notice with the version in a heading and the message text below. btn_ok leads to
 * dialogOk and btn_cancel to dialogCancel. Only the four-argument constructor sets both the
 * version and the callback, while the two-argument one takes just the message. setDialogClick can
 * attach the callback afterwards.
 */
package com.obderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.myinterface.DialogClick;

/**
 * 功能描述:对话框
 */
public class UpdateDialog extends Dialog {
	String messages; 
	/**
	 * Assigned only by the four-argument constructor and read once in onCreate to build the
	 * heading.
	 */
	String version;
	TextView message;
	View view;
	TextView tishitille;
	Button queding;
	Context context;

	Window mWindow;
	public DialogClick dialogClick;

	/**
	 * Takes version before messages, unlike the two-argument form, which takes messages alone.
	 */
	public UpdateDialog(Context context, String version, String messages,DialogClick dialogClick) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.version = version;
		this.dialogClick = dialogClick;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		// Needs to run before setContentView; Android refuses feature requests after content
		// exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.updatelayout);
	}
	
	public UpdateDialog(Context context, String messages) {
		super(context);
		this.context = context;
		this.messages = messages;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.updatelayout);
	}
	
	public void setDialogClick(DialogClick dialogClick) {
		this.dialogClick = dialogClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatelayout);
		message = (TextView) this.findViewById(R.id.txt_title);
		message.setText(messages);
		tishitille =(TextView) this.findViewById(R.id.version);
		// The version is wrapped in the heading text, so "2.1" yields 版本更新(2.1).
		tishitille.setText("版本更新("+version+")");
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// dialogClick must be set by now, either through the four-argument constructor or
				// through setDialogClick.
				dialogClick.dialogOk();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogClick.dialogCancel();
			}
		});
	}

}
