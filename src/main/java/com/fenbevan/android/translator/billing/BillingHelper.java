/*
 * Routes a request for the paid version to one of two billing paths, chosen by
 * Utilities.isAmazonInstall(). On Amazon installs the Amazon setup runs only when showPurchaseFlow
 * is true; otherwise nothing happens. On other installs AndroidIAPListener gets the current
 * activity from GfContextManager.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;

import com.fenbevan.android.translator.billing.amazon.AmazonIapImpl;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * One class that handles all invocations of the billing logic, and that hides whether this is an Amazon install
 * or an Android install
 */
public class BillingHelper {

	/**
	 * showInAppUpgrade is used only for Android installs
	 */
	public static void getPaidApp(boolean showInAppUpgrade, boolean showPurchaseFlow) {
		
		Activity mContext = GfContextManager.getActivity();
		
		if (Utilities.debug) {
			Utilities.log(" ### BillingHelper: getPaidApp: showPurchaseFlow = " + showPurchaseFlow
					+ ", isAmazonInstall = " + Utilities.isAmazonInstall() 
					+ ", BuildConfig.FLAVOR = " + Utilities.BuildConfig_FLAVOR);
		}
		
		if (Utilities.isAmazonInstall()) {
			if (showPurchaseFlow) {
				AmazonIapImpl amazonIap = new AmazonIapImpl();
				amazonIap.setupIAPOnCreate();
			}
		} else {
			// With showInAppUpgrade the in-app purchase is started and showPurchaseFlow is passed
			// on; without it the paid app's market listing is opened instead.
			if (showInAppUpgrade) {
				AndroidIAPListener.getInAppPurchaseAndroid(mContext, showPurchaseFlow);
			} else {
				AndroidIAPListener.getPaidAppAndroidMarket(mContext);
			}
		}
	}
	
}
