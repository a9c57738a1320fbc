/*
 * A message dialog whose two buttons take their texts from the constructor's left and right
 * arguments. The callback is not a constructor argument, so setDialogClick must run before either
 * button is pressed. Both handlers call dialogClick without a null check.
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
 * 功能描述:两个按钮的对话框,left为确定按钮的文字,right为取消按钮的文字
 */
public class MovieBaseDialog extends Dialog {
	String messages;
	String leftString;
	String rightString;
	TextView message;
	Context context;

	Window mWindow;
	public DialogClick dialogClick;
	private Button okButton;
	private Button cancelButton;

	public MovieBaseDialog(Context context, String messages, String left, String right) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.leftString = left;
		this.rightString = right;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setDialogClick(DialogClick dialogClick) {
		this.dialogClick = dialogClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moviedialoglayout);
		message = (TextView) this.findViewById(R.id.txt_title);
		message.setText(messages);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		// The texts are applied only in onCreate, so the strings passed to the constructor fix
		// what the buttons read.
		okButton.setText(leftString);
		cancelButton.setText(rightString);
		// Presses are only forwarded; neither handler closes the dialog.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogClick.dialogOk();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogClick.dialogCancel();
			}
		});
	}

}
