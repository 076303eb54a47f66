/*
 * Static helpers that build and show AppCompat alert dialogs in a light dialog theme. showMessage
 * gives a single Cancel button that just dismisses the dialog, while showConfirm wires OK and
 * Cancel to listeners the caller supplies. Any exception while building or showing is logged, not
 * thrown, so callers never see a failure.
 */
package com.jalroza.fivestar;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.jalroza.sstt.R;

/**
 * Alert dialog utility class
 */

public class DialogUtil {

	/**
	 * Show system message to user
	 */
	public static void showMessage(Context context, String title, String message) {

		try {
			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
			// set the message to display
			alertbuilder.setTitle(title).setMessage(message)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The only action is closing the dialog; no result reaches the caller.
							dialog.dismiss();
						}
					});
			// show the alert message
			AlertDialog alert = alertbuilder.create();
			alert.show();
		} catch (Exception ex) {

			Log.e("APPLICATION_UTIL", ex.getMessage());
		}
	}

	/**
	 * Show a confirmation screen
	 */
	public static void showConfirm(Context context, String title, String message,
									DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		try {
			AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
			// set the message to display
			alertbuilder.setTitle(title).setMessage(message)
					.setNegativeButton(R.string.txt_cancel, cancelListener)
					.setPositiveButton(R.string.txt_ok, okListener);
			// show the alert message
			AlertDialog alert = alertbuilder.create();
			alert.show();
		} catch (Exception ex) {

			Log.e("APPLICATION_UTIL", ex.getMessage());
		}
	}
}
