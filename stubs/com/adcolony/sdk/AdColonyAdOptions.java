/* Stand-in for the AdColony SDK's ad options. */
package com.adcolony.sdk;

public class AdColonyAdOptions {
    /**
     * The flag is ignored here, unlike the real SDK, where it decides whether the results dialog
     * appears.
     */
    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }
}
