/*
 * Collects a payment password for an amount. The constructors store the amount text, two button
 * labels and an optional PayDialogClick, then prepare a transparent window with no title. onCreate
 * shows the amount followed by 元 and routes three taps to the callback. OK passes the entered text
 * to dialogOk only when it is non-empty, the right button calls dialogCancel, and the goset text
 * calls setCode. A text watcher keeps the OK button's colour and clickability in step with whether
 * the field is empty.
 */
package com.obderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.myinterface.PayDialogClick;
import com.obderex.util.T;

/**
 * 功能描述:对话框
 */
public class PayBaseDialog extends Dialog {
	String messages;
	/**
	 * Label placed on btn_ok, while rightString goes on btn_cancel; both are applied in onCreate
	 * once the buttons exist.
	 */
	String leftString;
	String rightString;
	TextView message;
	View view;
	TextView tishitille;
	Button queding;
	Context context;
	private EditText moneyEditText;
	Window mWindow;
	/**
	 * Receives all three tap actions; the four-argument constructor leaves it null, so
	 * setDialogClick must come before any tap.
	 */
	public PayDialogClick dialogClick;
	private Button cancelButton;
	private Button okButton;
	private TextView goTextView;


	public PayBaseDialog(Context context, String messages,String left,String right,PayDialogClick dialogClick) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.leftString = left;
		this.rightString = right;
		this.dialogClick = dialogClick;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		// Has to precede setContentView, since feature requests fail once the window has content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.paydialoglayout);
	}
	
	public PayBaseDialog(Context context, String messages,String left,String right) {
		super(context);
		this.context = context;
		this.messages = messages;
		this.leftString = left;
		this.rightString = right;
		mWindow = this.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCanceledOnTouchOutside(true);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.paydialoglayout);
	}
	
	public void setDialogClick(PayDialogClick dialogClick) {
		this.dialogClick = dialogClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces what the constructor put in the window, so the lookups below resolve in this
		// inflated layout.
		setContentView(R.layout.paydialoglayout);
		moneyEditText =(EditText)findViewById(R.id.paycode);
		moneyEditText.setHintTextColor(context.getResources().getColor(R.color.gray_more));
		goTextView =(TextView)findViewById(R.id.goset);
		message = (TextView) this.findViewById(R.id.paymoney);
		// The amount is concatenated with 元, so "25" displays as "25元".
		message.setText(messages+"元");
		okButton =(Button) findViewById(R.id.btn_ok);
		cancelButton =(Button) findViewById(R.id.btn_cancel);
		okButton.setText(leftString);
		cancelButton.setText(rightString);
		moneyEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(moneyEditText.getText().toString().length() == 0){
					okButton.setTextColor(context.getResources().getColor(R.color.c9));
					okButton.setClickable(false);
				}else {
					okButton.setTextColor(context.getResources().getColor(R.color.white));
					okButton.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		goTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogClick.setCode();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The watcher acts only after the field changes, so a tap on the untouched, empty
				// field still reaches here and gets a short toast instead of a callback.
				if(moneyEditText.getText().toString().length() == 0){
					T.showShort(context, "请输入支付密码");
				}else {
					// The field text is passed on as typed, with no trimming or parsing.
					dialogClick.dialogOk(moneyEditText.getText().toString());
				}
				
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
