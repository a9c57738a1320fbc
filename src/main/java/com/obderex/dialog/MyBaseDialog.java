/*
 * Confirm/cancel dialog on dialoglayout that forwards OK and cancel presses to a DialogClick. The
 * three-argument constructor chains to the two-argument one for window setup and then stores the
 * callback. With the two-argument constructor, setDialogClick must be called before any press,
 * because both handlers call dialogClick unchecked.
 */
package com.obderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.myinterface.DialogClick;

/**
 * 功能描述:确认/取消对话框
 */
public class MyBaseDialog extends Dialog {
	String messages;
	TextView message;
	Context context;

	Window mWindow;
	public DialogClick dialogClick;

	public MyBaseDialog(Context context, String messages, DialogClick dialogClick) {
		// Chaining first keeps the window setup in one place; the callback is stored after it.
		this(context, messages);
		this.dialogClick = dialogClick;
	}

	/**
	 * 没有回调,显示前先调用setDialogClick
	 */
	public MyBaseDialog(Context context, String messages) {
		super(context);
		this.context = context;
		this.messages = messages;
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
		setContentView(R.layout.dialoglayout);
		message = (TextView) this.findViewById(R.id.txt_title);
		message.setText(messages);
		// Neither handler dismisses the dialog; closing is left to the callback.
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
