/*
 * Turns Amazon PurchasingService responses into the yes-or-no answers AmazonIAPManager acts on.
 * Product data is yes when the request succeeded and lists the pro SKU. Purchase updates are yes
 * when any uncancelled receipt is for that SKU. A purchase is yes when it succeeded or had already
 * been made.
 */
package com.fenbevan.android.translator.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

public class AmazonPurchasingListener implements PurchasingListener {
    private final AmazonIAPManager amazonIAPManager;

    public AmazonPurchasingListener(AmazonIAPManager amazonIAPManager) {
        this.amazonIAPManager = amazonIAPManager;
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        amazonIAPManager.onProductData(response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL
                && response.getAvailableSkus().contains(AmazonSku.PRO_VERSION.getSku()));
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        boolean purchased = false;
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (Receipt receipt : response.getReceipts()) {
                // The OR keeps any earlier match, so one live receipt is enough. For example, a
                // cancelled receipt followed by a live one still gives true. An unsuccessful
                // request gives false.
                purchased |= AmazonSku.PRO_VERSION.getSku().equals(receipt.getSku()) && !receipt.isCanceled();
            }
        }
        amazonIAPManager.onPurchaseUpdates(purchased);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        // ALREADY_PURCHASED counts as success, so buying again unlocks the pro version instead of
        // showing the failure message.
        amazonIAPManager.onPurchase(status == PurchaseResponse.RequestStatus.SUCCESSFUL
                || status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED);
    }
}
