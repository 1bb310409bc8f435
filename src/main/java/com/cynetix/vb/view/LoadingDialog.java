/*
 * Shows the loading layout in a dialog whose key listener consumes every key, so keys such as back
 * cannot close it; only StopProgress dismisses it.
 */
package com.cynetix.vb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cynetix.vb.R;

public class LoadingDialog extends Dialog {	
	DialogInterface.OnKeyListener onProgreeKey =new  DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true marks each key event as handled.
			return true;
		}
	};
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading);
		setOnKeyListener(onProgreeKey);
	}

	public void ShowProgress() {
		if (!isShowing()) show();
	}

	public void StopProgress() {
		if (isShowing()) dismiss();
	}
}
