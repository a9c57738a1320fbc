/*
 * Shows one shared progress dialog at a time through a static field, which ProGone dismisses and
 * clears.
 */
package com.obderex.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	private static ProgressDialog pDialog;

	public static void ProShow(Context context, String text) {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(text);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	public static void ProGone() {
		if(pDialog != null) {
			pDialog.dismiss();
			// Clearing the field makes a repeat ProGone call a no-op.
			pDialog = null;
		}
	}
}
