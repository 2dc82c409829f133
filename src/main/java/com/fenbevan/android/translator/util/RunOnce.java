/*
 * Runs upgrade tasks once per app version. The first call for a version schedules a paid-app check
 * and shows the what's-new alert. When the colour check reports false, it also shows the font
 * compatibility dialog, then saves the per-version flag.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;

import com.fenbevan.android.translator.billing.BillingHelper;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.TimerTask;

public class RunOnce {

	/**
	 * Built once at class load; the offline dictionary line appears only where that feature is
	 * supported.
	 */
	private static final String message = "What's new: \n\n"
			+ "- New - Visual translator!\n\n"
			+ "- New: Flashcards - build your vocabulary\n"
			+ (Utilities.isOfflineDictionarySupported() ? "- Offline dictionary - remember to download the free language packs!\n\n"
					: "")
			+ "- New and cleaner look!\n"
			+ "-- Turn off auto translation in settings.\n\n"
			+ "- 'Word of the Day' - plus widget and wallpaper!\n\n"
			+ "- 'Phrasebook' - in many languages!\n\n"
			+ "- New white background - Change to dark background under three-dot menu => Preferences => Background color\n\n"
			+ "- 'Tutorial' - Learn the features of translator. You can always access tutorial later via three dot menu in top right of the app!\n";

	public static void runOnce() {
		// The key includes the version name, so each new version runs the block below once.
		String ver = "ranOnce-" + Utilities.APP_VERSION_NAME;
		boolean ranOnce = TranslatorPreferences.getBoolean(ver, false);
		
		// Called on every runOnce call, before the flag is checked.
		boolean checkColorCompatibilityIfUpgrading = TranslatorPreferences.checkColorCompatibilityIfUpgrading();

		if (!ranOnce) {
			Utilities.timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Exceptions are caught and printed so a failure here does not escape into the
					// timer; the task runs 3000 ms after scheduling.
					try {
						BillingHelper.getPaidApp(true, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}, 3000);

			showRecentChangesDialog();
			
			if(!checkColorCompatibilityIfUpgrading){
				AlertManager.showFontNotCompatibleDialog();
			}

			TranslatorPreferences.saveBoolean(ver, true);
		}
	}

	private static void showRecentChangesDialog() {
		try {
			AlertManager.showAlert(message, true);
		} catch (Exception e) { e.printStackTrace(); AnalyticsManager.logException("Exception", "showRecentChangesDialog", e); } 
	}
	
	public static void showMarketingDialog(Activity activity) {
	}

}
