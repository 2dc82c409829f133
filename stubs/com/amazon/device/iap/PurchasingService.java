/*
 * Stand-in for Amazon's in-app purchasing service (no Amazon Appstore here). It answers unpaid:
 * the products are listed, nothing has been bought and a purchase fails. Only a test's own call
 * to setStandInPaid(true) makes a purchase go through. Answers arrive on the main looper.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchasingService {
    private static PurchasingListener listener;
    private static boolean paid;
    private static final List<Receipt> receipts = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** For a test only: whether the stand-in store lets a purchase go through. */
    public static void setStandInPaid(boolean standInPaid) {
        paid = standInPaid;
        if (!standInPaid) receipts.clear();
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getProductData(final Set<String> skus) {
        final RequestId requestId = new RequestId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(requestId, new HashSet<>(skus)));
            }
        });
        return requestId;
    }

    /**
     * The reset flag is ignored in this stub, so every call lists all receipts held, unlike the
     * Amazon service, where reset false lists only what changed since the last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, new ArrayList<>(receipts)));
            }
        });
        return requestId;
    }

    public static RequestId purchase(final String sku) {
        final RequestId requestId = new RequestId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    Receipt receipt = new Receipt(sku);
                    receipts.add(receipt);
                    listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt));
                } else {
                    listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null));
                }
            }
        });
        return requestId;
    }
}
