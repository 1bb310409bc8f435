/*
 * Static helpers that build and show Android dialogs: confirmation alerts, yes/no prompts,
 * custom-view dialogs, item lists and a single progress spinner. Each alert method stores a fresh
 * AlertDialog.Builder in the shared static field. It then sets a title, a message or a view, adds
 * buttons only where a listener or rule calls for one, and shows the dialog at once, returning
 * nothing. The spinner is kept in a static field shared by every caller, so showProgress and
 * dismissProgress act on the same dialog whatever context started it.
 */
package com.cynetix.vb.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cynetix.vb.R;

public class CommonAlertDialog {
	private static String TAG = "CommonAlertDialog";
	
	/**
	 * Holds the spinner currently shown, or null; showProgress sets it and dismissProgress clears
	 * it.
	 */
	private static ProgressDialog mProgressDialog = null;
	
	/**
	 * Reassigned by every alert method before use, so it only ever holds the builder of the latest
	 * call.
	 */
	private static AlertDialog.Builder mDialogBuilder = null;
	
	public static void showAlertDialog(
			Context mContext,
			String _title,
			String _message) {
		mDialogBuilder = new  AlertDialog.Builder(mContext);

		mDialogBuilder.setTitle(_title);
		mDialogBuilder.setMessage(_message)
				.setPositiveButton(mContext.getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// Confirming only closes the dialog; nothing else is done.
								dialog.cancel();
							}
						}).create().show();
	}
	
	/**
	 * Delegates with _finish false, so the activity stays open after confirming.
	 */
	public static void showAlertDialog(final Activity _activity, String _title, String _message) {
		CommonAlertDialog.showAlertDialog(_activity, _title, _message, false);
	}
	
	public static void showAlertDialog(
			final Activity _activity,
			String _title,
			String _message,
			final boolean _finish) {		
		mDialogBuilder = new  AlertDialog.Builder(_activity);

		mDialogBuilder.setTitle(_title);
		mDialogBuilder.setMessage(_message)
				.setPositiveButton(_activity.getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// With _finish true the activity is finished as well, so
								// confirming closes both the alert and the screen under it.
								if(_finish)
									_activity.finish();
								dialog.cancel();
							}
						}).create().show();
	}
	
	public static void showYesNoDialog(
			Context mContext,
			String title,
			String _message,
			DialogInterface.OnClickListener OkListener,
			DialogInterface.OnClickListener CancelListener 
			) {
		
		mDialogBuilder = new  AlertDialog.Builder(mContext);
		
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setMessage(_message);
		// A button is added only for a non-null listener, so passing null for both gives a dialog
		// with no buttons.
		if(OkListener != null)
			mDialogBuilder.setPositiveButton(mContext.getString(R.string.btn_confirm), OkListener);
		if(CancelListener != null)
			mDialogBuilder.setNegativeButton(mContext.getString(R.string.btn_cancel), CancelListener);
				
		mDialogBuilder.create().show(); // Alert dlg가 소속된 Activity가 떠 있지 않으면 dlg가 보이지 않는 현상 발생
	}
	
	public static void showYesNoDialog(
			Context mContext,
			String title,
			String _message,
			String btn1_title,
			String btn2_title,
			DialogInterface.OnClickListener btn1,
			DialogInterface.OnClickListener btn2 
			) {
		
		mDialogBuilder = new  AlertDialog.Builder(mContext);
		
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setMessage(_message);
		// Each title is used only when its listener is non-null; otherwise that button is left
		// out.
		if(btn1 != null)
			mDialogBuilder.setPositiveButton(btn1_title, btn1);
		if(btn2 != null)
			mDialogBuilder.setNegativeButton(btn2_title, btn2);
				
		mDialogBuilder.create().show(); // Alert dlg가 소속된 Activity가 떠 있지 않으면 dlg가 보이지 않는 현상 발생
	}
	
public static void showYesNoDialog(
			Context mContext,
			String _message,
			Object btn1_obj,
			DialogInterface.OnClickListener btn1
			) {
		mDialogBuilder = new  AlertDialog.Builder(mContext);
		
		// Shows only the message, with Yes and No; No has a null listener, so tapping it just
		// dismisses the dialog.
		mDialogBuilder.setTitle(null);
		mDialogBuilder.setMessage(_message);
		mDialogBuilder.setPositiveButton(mContext.getString(R.string.btn_yes), btn1);
		mDialogBuilder.setNegativeButton(mContext.getString(R.string.btn_no), null);
					
		AlertDialog dialog = mDialogBuilder.create();
		dialog.show();
		// getButton returns a button only after show, so the tag is set here; code holding the
		// dialog can read btn1_obj back from the positive button.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTag(btn1_obj);
	}
	
	public static void showCustomDialog(
			Context mContext,
			View _view,
			String title,
			DialogInterface.OnClickListener OkListener,
			DialogInterface.OnClickListener CancelListener 
			) {
		
		mDialogBuilder = new  AlertDialog.Builder(mContext);
		
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setView(_view);		
		if(OkListener != null)
			mDialogBuilder.setPositiveButton(mContext.getString(R.string.btn_confirm), OkListener);
		if(CancelListener != null)
			mDialogBuilder.setNegativeButton(mContext.getString(R.string.btn_cancel), CancelListener);
				
		mDialogBuilder.create().show();
	}
	
	public interface OnDialogBtnClickListener {
		public void onOkBtnClick(Dialog dialog);
	}
	
	/**
	 * No buttons are added and listener is called right after show, not on a click, so the caller
	 * wires its own controls in view and dismisses the dialog itself; listener must not be null.
	 */
	public static void showCustomLayoutDialog(Context mContext, View view, String title, OnDialogBtnClickListener listener, ViewGroup.LayoutParams param) {
		Dialog dialog = new Dialog(mContext);
		dialog.setContentView(view, param);
		dialog.setTitle(title);
		dialog.show();
		
		listener.onOkBtnClick(dialog);
	}
	
	public static void showArrayDialog(
			Context mContext,
			String title,
			String[] items,
			DialogInterface.OnClickListener OnSelListener) {
		
		mDialogBuilder = new  AlertDialog.Builder(mContext);
		
		mDialogBuilder.setTitle(title);
		// A tap passes the item's index as which to OnSelListener, and the list dialog then
		// closes.
		mDialogBuilder.setItems(items, OnSelListener);
		mDialogBuilder.create().show(); // dlg가 소속된 Activity가 떠 있지 않으면 dlg가 보이지 않는 현상 발생
	}
	
	public static void showArrayDialog(
			Context mContext,
			String title,
			int items,
			DialogInterface.OnClickListener OnSelListener) {
		
		mDialogBuilder = new  AlertDialog.Builder(mContext);
		
		mDialogBuilder.setTitle(title);
		// items is an array resource id here, resolved by the builder.
		mDialogBuilder.setItems(items, OnSelListener);
		mDialogBuilder.create().show(); // dlg가 소속된 Activity가 떠 있지 않으면 dlg가 보이지 않는 현상 발생
	}
	
	public static void showProgress(Context mContext, int _messageID) {
		Log.d(TAG, "showProgress progressDialog=" + mProgressDialog);
		// Any spinner still showing is dismissed first, so two never stack and the old one is not
		// lost when the field is overwritten.
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
				
		// The message text is looked up from _messageID; the title is empty and the spinner is
		// indeterminate.
		mProgressDialog = ProgressDialog.show(mContext, 
				"", 
				mContext.getResources().getText(_messageID), true);
		
		mProgressDialog.show();
	}
		
	public static void dismissProgress() {
		Log.d(TAG, "dismissProgress progressDialog=" + mProgressDialog);
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Reset to null so a repeated dismissProgress does nothing.
			mProgressDialog = null;
		}
	}
}
