/*
 * Handles the ad-free upgrade on Google Play installs. getInAppPurchaseAndroid connects a new
 * BillingClient whose purchase listener is a fresh AndroidIAPListener. Once connected, it checks
 * the owned in-app purchases for the ad_free SKU and either records the purchase or, when asked,
 * starts the purchase flow. The flow's result comes back through onPurchasesUpdated. Both paths
 * end in handlePurchased, which stores the purchase and turns ads off. getPaidAppAndroidMarket is
 * the separate route to the paid app's store page.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.List;

/**
 * The upgrade for an Android (Google Play) install: the in-app purchase that removes ads, or the
 * paid app's store page.
 */
public class AndroidIAPListener implements PurchasesUpdatedListener {
    /**
     * Both the restore check and the purchase flow match on this SKU.
     */
    static final String SKU_AD_FREE = "ad_free";

    /**
     * Restores an earlier purchase; when there is none and showPurchaseFlow is set, starts the
     * purchase.
     */
    public static void getInAppPurchaseAndroid(final Activity activity, final boolean showPurchaseFlow) {
        // Each call creates a new client and a new listener. That listener receives the result of
        // the flow started below.
        final BillingClient billingClient = BillingClient.newBuilder(activity).setListener(new AndroidIAPListener()).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup ends quietly: no restore, no purchase flow and no message.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    return;
                }
                // An ad_free purchase the account already owns restores the upgrade without
                // showing the flow.
                if (isPurchased(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList())) {
                    handlePurchased();
                } else if (showPurchaseFlow) {
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                            .setSku(SKU_AD_FREE).setType(BillingClient.SkuType.INAPP).build());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Opens the paid app's page in the store app, or in the browser when no store app is there. */
    public static void getPaidAppAndroidMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MARKET_URL));
        // resolveActivity returns null when no installed app can open the market link. The browser
        // link is then used instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.BROWSER_URL));
        }
        activity.startActivity(intent);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any response other than OK, such as a user cancel, and an OK without the ad_free SKU
        // both show the failure toast.
        if (responseCode == BillingClient.BillingResponse.OK && isPurchased(purchases)) {
            handlePurchased();
        } else {
            ToastManager.showToast("The upgrade was not completed.");
        }
    }

    /**
     * A null or empty list counts as not purchased. Purchases of other SKUs are ignored.
     */
    private static boolean isPurchased(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (SKU_AD_FREE.equals(purchase.getSku())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void handlePurchased() {
        TranslatorPreferences.setPurchased();
        AdHandler.disableAds();
    }
}
