/*
 * A confirm-or-cancel dialog. The message goes into txt_title, btn_ok calls dialogOk and
 * btn_cancel calls dialogCancel. The constructors give the window a transparent background and
 * remove its title. The callback may be passed in or set later through setDialogClick.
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
public class ShareDialog extends Dialog {
	/**
	 * Kept until onCreate, where txt_title is found and filled.
	 */
	String messages;
	TextView message;
	View view;
	TextView tishitille;
	Button queding;
	Context context;

	Window mWindow;
	/**
	 * Must be non-null before either button is tapped; the two-argument constructor does not set
	 * it.
	 */
	public DialogClick dialogClick;

	public ShareDialog(Context context, String messages,DialogClick dialogClick) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.dialogClick = dialogClick;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		// Follows requestWindowFeature, which Android allows only before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.ensurelayout);
	}
	
	public ShareDialog(Context context, String messages) {
		super(context);
		this.context = context;
		this.messages = messages;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.ensurelayout);
	}
	
	public void setDialogClick(DialogClick dialogClick) {
		this.dialogClick = dialogClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout again, and the findViewById lookups below search this copy.
		setContentView(R.layout.ensurelayout);
		message = (TextView) this.findViewById(R.id.txt_title);
		message.setText(messages);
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
