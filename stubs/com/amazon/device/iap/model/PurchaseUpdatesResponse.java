/* Stand-in for Amazon's in-app purchasing answer listing what was bought. */
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, List<Receipt> receipts) {
        this.requestId = requestId;
        this.receipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        // Always SUCCESSFUL here, unlike the Amazon answer, which can be FAILED.
        return RequestStatus.SUCCESSFUL;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }
}
