/* Stand-in for the Fyber SDK's virtual currency response. */
package com.fyber.currency;

public class VirtualCurrencyResponse {
    private final double deltaOfCoins;
    /**
     * Only toString() reads this; the SDK offers getCurrencyId().
     */
    private final String currencyId;

    public VirtualCurrencyResponse(double deltaOfCoins, String currencyId) {
        this.deltaOfCoins = deltaOfCoins;
        this.currencyId = currencyId;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }

    @Override
    public String toString() {
        return "VirtualCurrencyResponse[" + deltaOfCoins + " " + currencyId + "]";
    }
}
