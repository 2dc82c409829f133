/*
 * Holds the state of one Amazon upgrade check. All callbacks are ignored until activate is called.
 * The availability found in the product-data answer is kept and reported later together with
 * ownership. When no purchase is possible, the answers end in a message to AmazonIapImpl instead.
 */
package com.fenbevan.android.translator.billing.amazon;

import com.amazon.device.iap.PurchasingService;

/**
 * Follows an Amazon upgrade: product data, then what was bought, then (when nothing was) the
 * purchase. The answers come through AmazonPurchasingListener and end in AmazonIapImpl.
 */
public class AmazonIAPManager {
    private final AmazonIapImpl amazonIapImpl;
    private boolean active = false;
    /**
     * Saved by onProductData so that onPurchaseUpdates can pass it on together with whether the
     * upgrade is owned.
     */
    private boolean proAvailable = false;

    public AmazonIAPManager(AmazonIapImpl amazonIapImpl) {
        this.amazonIapImpl = amazonIapImpl;
    }

    public void activate() {
        active = true;
    }

    void onProductData(boolean available) {
        if (!active) return;
        proAvailable = available;
        if (available) {
            // The answer arrives in AmazonPurchasingListener.onPurchaseUpdatesResponse, which
            // calls onPurchaseUpdates.
            PurchasingService.getPurchaseUpdates(false);
        } else {
            amazonIapImpl.showMessage("The upgrade is not available right now. Please try again later.");
        }
    }

    void onPurchaseUpdates(boolean purchased) {
        if (!active) return;
        amazonIapImpl.setProAvailbility(proAvailable, purchased);
    }

    void onPurchase(boolean purchased) {
        if (!active) return;
        if (purchased) {
            // A completed purchase reports the upgrade as both available and owned, whatever the
            // earlier product data said.
            amazonIapImpl.setProAvailbility(true, true);
        } else {
            amazonIapImpl.showMessage("The purchase was not completed.");
        }
    }
}
