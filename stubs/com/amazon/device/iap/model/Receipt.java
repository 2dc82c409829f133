/* Stand-in for Amazon's in-app purchasing receipt. */
package com.amazon.device.iap.model;

public class Receipt {
    private final String sku;

    public Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always false in this stub, unlike Amazon's receipt, which reports cancellations.
     */
    public boolean isCanceled() {
        return false;
    }
}
