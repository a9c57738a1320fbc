/*
 * Drives a verification-code resend button: while counting down it shows the whole seconds left
 * and disables clicks, then on finish it restores the label, clickability and colour.
 */
package com.obderex.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.obderex.R;

public class TimeCount extends CountDownTimer {

	private Button mBtn;
	private Context context;

	public TimeCount(long millisInFuture, long countDownInterval, Button btn, Context context) {
		super(millisInFuture, countDownInterval);
		this.mBtn = btn;
		this.context = context;
	}

	public void onTick(long millisUntilFinished) {
		// Integer division truncates, e.g. 59,800 ms shows 59.
		mBtn.setText(millisUntilFinished / 1000 + "秒后重发");
		mBtn.setClickable(false);
		mBtn.setTextColor(context.getResources().getColor(R.color.gray_back_new));
	}

	public void onFinish() {
		mBtn.setText("获取验证码");
		mBtn.setClickable(true);
		mBtn.setTextColor(context.getResources().getColor(R.color.yz_on));
	}
}
