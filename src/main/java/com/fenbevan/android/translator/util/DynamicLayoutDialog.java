/*
 * Offers a one-time choice between the dynamic layout and the layout with a translate button.
 * Callers check shouldShowUseDynamicLayoutDialog first, then call showDynamicLayoutDialog, which
 * posts the dialog to the UI thread. A shown flag kept in TranslatorPreferences stops the dialog
 * from appearing again.
 */
package com.fenbevan.android.translator.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

class DynamicLayoutDialog {

	private static final String DYNAMIC_LAYOUT_ALERT_SHOWN = "DYNAMIC_LAYOUT_ALERT_SHOWN";

	private static final String message =
					"- New and cleaner look!\n\n" +
					"- 'Phrasebook' - in many languages!\n\n" +
					"Would you like to try the new dynamic translation? \n" +
					"* Yes - New UI, automatic translation.\n" +
					"* No - Old style UI - translate button on screen\n\n" +
					"You can change it any time in 'Preferences' under three dot menu in top right of the app.";

	static void showDynamicLayoutDialog() {
		GfContextManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog();
			}
		});
	}


	private static void showDialog() {
		// The flag is saved before the dialog appears, so cancelling with back still counts as
		// shown and leaves the layout setting unchanged.
		TranslatorPreferences.saveBoolean(DYNAMIC_LAYOUT_ALERT_SHOWN, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(GfContextManager.getActivity());
		builder.setMessage(message)
			   .setCancelable(true)
			   .setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						TranslatorPreferences.useDynamicLayout(false);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				TranslatorPreferences.useDynamicLayout(true);
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * True only when the flag is unset and usageCount is at least 1. On a first run (usageCount 0)
	 * the flag is set and false is returned, so fresh installs never get the offer.
	 */
	static boolean shouldShowUseDynamicLayoutDialog() {
		boolean alertShown = TranslatorPreferences.getBoolean(DYNAMIC_LAYOUT_ALERT_SHOWN, false);
		if (!alertShown) {
			int usageCount = TranslatorPreferences.getInt("usageCount", 0);
			if (usageCount < 1) {
				TranslatorPreferences.saveBoolean(DYNAMIC_LAYOUT_ALERT_SHOWN, true);
				return false;
			}
			return true;
		}
		return false;
	}

}
