/*
 * A two-button prompt with caller-supplied labels. The constructors keep the message, the left and
 * right labels and an optional DialogClick, then set up a transparent window with no title.
 * onCreate sets the message and labels, maps the left button to dialogOk and the right button to
 * dialogCancel. Whatever layout a constructor puts in the window, onCreate's setContentView
 * replaces it, so the views come from photolayout.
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
public class PhotoDialog extends Dialog {
	String messages;
	/**
	 * Shown on btn_ok, while rightString is shown on btn_cancel.
	 */
	String leftString;
	String rightString;
	TextView message;
	View view;
	TextView tishitille;
	Button queding;
	Context context;

	Window mWindow;
	/**
	 * Null when the four-argument constructor is used; setDialogClick must supply it before either
	 * button is tapped.
	 */
	public DialogClick dialogClick;
	private Button cancelButton;
	private Button okButton;


	public PhotoDialog(Context context, String messages,String left,String right,DialogClick dialogClick) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.leftString = left;
		this.rightString = right;
		this.dialogClick = dialogClick;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		// Must come before the window's content is set, or Android rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.dialoglayout);
	}
	
	public PhotoDialog(Context context, String messages,String left,String right) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.leftString = left;
		this.rightString = right;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.photolayout);
	}
	
	public void setDialogClick(DialogClick dialogClick) {
		this.dialogClick = dialogClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overrides the constructor's layout, so txt_title and both buttons are searched in
		// photolayout.
		setContentView(R.layout.photolayout);
		message = (TextView) this.findViewById(R.id.txt_title);
		message.setText(messages);
		okButton =(Button) findViewById(R.id.btn_ok);
		cancelButton =(Button) findViewById(R.id.btn_cancel);
		// The labels are applied here and not in the constructor because the buttons exist only
		// after the layout is set.
		okButton.setText(leftString);
		cancelButton.setText(rightString);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
