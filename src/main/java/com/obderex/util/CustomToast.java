/*
 * Shows a short toast whose view is inflated from a custom layout, with the message placed in its
 * toast_message TextView.
 */
package com.obderex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obderex.R;

/** 自定义样式的短提示（layout/custom_toast） */
public class CustomToast {

	public static void showShortToast(Context context, String message) {
		// The layout is inflated with no parent because the Toast owns the view and attaches it to
		// its own window.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		TextView text = (TextView) view.findViewById(R.id.toast_message);
		text.setText(message);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
