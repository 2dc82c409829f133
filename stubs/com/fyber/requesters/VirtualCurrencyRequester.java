/* Stand-in for the Fyber SDK's virtual currency requester: where a shown ad's reward goes. */
package com.fyber.requesters;

public class VirtualCurrencyRequester {
    final VirtualCurrencyCallback callback;
    String currencyId;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    /**
     * The flag is ignored here, unlike Fyber, where it sets reward notification.
     */
    public VirtualCurrencyRequester notifyUserOnReward(boolean notify) {
        return this;
    }

    public VirtualCurrencyRequester forCurrencyId(String currencyId) {
        this.currencyId = currencyId;
        return this;
    }
}
