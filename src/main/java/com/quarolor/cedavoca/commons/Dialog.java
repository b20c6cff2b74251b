/*
 * Static helpers that keep at most one progress spinner in a shared field and show an alert whose
 * only button is OK.
 */
package com.quarolor.cedavoca.commons;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quarolor.cedavoca.R;

/**
 * The app's shared dialogs: one progress spinner at a time, and a plain alert with an OK button.
 */
public class Dialog {

	private static ProgressDialog mProgressSpinner;

	public static void ShowProgressSpinner(Context context, String title, String message){
		DismissProgressSpinner();
		// The spinner is indeterminate and not cancelable, so only DismissProgressSpinner closes
		// it; the dismiss just before keeps a replaced spinner from staying on screen with no
		// reference left to it.
		mProgressSpinner = ProgressDialog.show(context, title, message, true, false);
	}

	public static void ShowProgressSpinner(Context context, String message){
		ShowProgressSpinner(context, null, message);
	}

	/**
	 * Safe from any thread, and when no spinner is shown.
	 */
	public static void DismissProgressSpinner(){
		if(mProgressSpinner != null){
			mProgressSpinner.dismiss();
			mProgressSpinner = null;
		}
	}

	/**
	 * A null onOk only closes the alert.
	 */
	public static void AlertMe(Context context, String title, String message, DialogInterface.OnClickListener onOk){
		// With setCancelable(false), back and outside taps do nothing, so only OK closes the
		// alert.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, onOk)
			.show();
	}
}
