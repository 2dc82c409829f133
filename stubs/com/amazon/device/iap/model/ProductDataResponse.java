/* Stand-in for Amazon's in-app purchasing product data answer: every asked SKU is available. */
package com.amazon.device.iap.model;

import java.util.Set;

public class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final Set<String> skus;

    public ProductDataResponse(RequestId requestId, Set<String> skus) {
        this.requestId = requestId;
        this.skus = skus;
    }

    public RequestStatus getRequestStatus() {
        // Always SUCCESSFUL in this stub, unlike the Amazon answer, which can report FAILED.
        return RequestStatus.SUCCESSFUL;
    }

    public Set<String> getAvailableSkus() {
        return skus;
    }
}
