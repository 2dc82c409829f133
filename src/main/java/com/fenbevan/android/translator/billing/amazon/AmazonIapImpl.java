/*
 * Sets up Amazon in-app purchasing and reacts to its results. setupIAPOnCreate first creates and
 * activates an AmazonIAPManager that holds this object. It then registers an
 * AmazonPurchasingListener built on that manager with PurchasingService, and only after that
 * requests product data for every AmazonSku, so the responses have a listener to reach.
 * setProAvailbility is the later step that either buys the pro SKU or applies an earlier purchase.
 */
package com.fenbevan.android.translator.billing.amazon;

import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.HashSet;
import java.util.Set;

public class AmazonIapImpl {
	private static final String TAG = "AmazonIAP";

	private AmazonIAPManager amazonIapManager;

    public void setupIAPOnCreate() {

		amazonIapManager = new AmazonIAPManager(this);
		amazonIapManager.activate();
        // Create the PurchasingListener
        final AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(amazonIapManager);
        // Register the Listener
		PurchasingService.registerListener(GfContextManager.getAppContext(), purchasingListener);

        onStart();
    }

	/**
	 * Requests the product data for all known SKUs.
	 */
	protected void onStart() {
		//Get Items
		final Set<String> productSkus = new HashSet<String>();
		for (final AmazonSku mySku : AmazonSku.values()) {
			productSkus.add(mySku.getSku());
		}
		PurchasingService.getProductData(productSkus);
	}
	
	public void showMessage(String message) {
		Toast toast = Toast.makeText(GfContextManager.getActivity(), message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Does nothing when a purchase is not allowed. When it is allowed and not yet bought, it
	 * starts the purchase of PRO_VERSION, and the result comes back through the registered
	 * listener.
	 */
	public void setProAvailbility(boolean isProPurchaseAllowed, boolean isPurchased) {
		if (isProPurchaseAllowed) {
			if (!isPurchased) {
				PurchasingService.purchase(AmazonSku.PRO_VERSION.getSku());
			} else {
				// Already bought: the purchase is stored and ads are turned off, and the user is
				// told to restart for the change to show.
				TranslatorPreferences.setPurchased();
				
				AdHandler.disableAds();
				showMessage("Please restart the app to take effect");
			}
		}
	}

}
