/*
 * A single-button message dialog. A constructor stores the message and an optional DialogClick,
 * then prepares a borderless window with no title. onCreate shows the message, wires the OK button
 * to dialogOk and hides the cancel button. The callback can also be supplied later through
 * setDialogClick, but it must be set before OK is tapped.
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
public class OkBaseDialog extends Dialog {
	/**
	 * Held until onCreate, because the views it fills are looked up only there.
	 */
	String messages;
	TextView message;
	View view;
	TextView tishitille;
	Button queding;
	Context context;

	Window mWindow;
	public DialogClick dialogClick;

	public OkBaseDialog(Context context, String messages,DialogClick dialogClick) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.dialogClick = dialogClick;
		mWindow = this.getWindow();
		// A transparent window background leaves only the layout's own drawing visible around the
		// content.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		// Must run before the window receives content; Android refuses feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.dialoglayout);
	}
	
	/**
	 * Leaves dialogClick null, so setDialogClick has to be called before the OK button is pressed.
	 */
	public OkBaseDialog(Context context, String messages) {
		super(context);
		this.context = context;
		this.messages = messages;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.dialoglayout);
	}
	
	public void setDialogClick(DialogClick dialogClick) {
		this.dialogClick = dialogClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialoglayout);
		message = (TextView) this.findViewById(R.id.txt_title);
		message.setText(messages);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogClick.dialogOk();
			}
		});
		// The layout carries a cancel button too; GONE removes it and the space it takes, so OK
		// stands alone.
		findViewById(R.id.btn_cancel).setVisibility(View.GONE);
	}

}
