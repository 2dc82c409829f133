/*
 * Defines the single purchasable product, PRO_VERSION, whose marketplace is "US" and whose SKU
 * string is chosen from the package name when the enum is first loaded. fromSku maps a SKU and an
 * optional marketplace back to PRO_VERSION. getSku supplies the string used for the product-data
 * request and the purchase call in AmazonIapImpl.
 */
package com.fenbevan.android.translator.billing.amazon;

import com.fenbevan.android.workers.utils.Utilities;

public enum AmazonSku {
    PRO_VERSION(getAmazonSku(), "US");

    private final String sku;
    private final String availableMarkpetplace;

    /**
     * Converts app-configured id's to AmazonSKU's.
     *
     * @param sku                 The unique sku identifier you have configured on the Amazon Developer Portal.
     * @param availableMarkpetplace The Amazon marketplace for which you have configured the product.
     * @return the matching AmazonSku, or null if there is none
     */
    public static AmazonSku fromSku(final String sku, final String availableMarkpetplace) {
        // The SKU must match exactly. A null marketplace skips the marketplace check; any other
        // value must equal "US" ignoring case. So in a build whose SKU is "AD-FREE", ("AD-FREE",
        // "us") gives PRO_VERSION, while ("AD-FREE", "DE") or ("AD-FREE-FR", null) gives null.
        return PRO_VERSION.getSku().equals(sku) &&
                (availableMarkpetplace == null || PRO_VERSION.getAvailableMarketplace().equalsIgnoreCase(availableMarkpetplace))
                ? PRO_VERSION :
                null;
    }

    public String getSku() {
        return sku;
    }

    public String getAvailableMarketplace() {
        return availableMarkpetplace;
    }

	AmazonSku(final String sku, final String availableMarkpetplace) {
		this.sku = sku;
		this.availableMarkpetplace = availableMarkpetplace;
	}
	
	/**
	 * Runs from PRO_VERSION's initializer, so the choice is made once per process. Suffixes are
	 * tested in order and the first match wins. A package name that matches none falls back to
	 * "AD-FREE", the same value as the "enes.a" case.
	 */
	private static String getAmazonSku() {
		if (Utilities.debug) Utilities.log("##### AmazonSku: getAmazonSku: package name = " + Utilities.PACKAGE_NAME);
		
		if (Utilities.PACKAGE_NAME.endsWith("enes.a"))
			return "AD-FREE";
		else if (Utilities.PACKAGE_NAME.endsWith("deen.a"))
			return "AD-FREE-DE";
		else if (Utilities.PACKAGE_NAME.endsWith("enfr.a"))
			return "AD-FREE-FR";
		else if (Utilities.PACKAGE_NAME.endsWith("enit.a"))
			return "AD-FREE-IT";
		else if (Utilities.PACKAGE_NAME.endsWith("enja.a"))
			return "AD-FREE-JA";
		else if (Utilities.PACKAGE_NAME.endsWith("enko.a"))
			return "AD-FREE-KO";
		else if (Utilities.PACKAGE_NAME.endsWith("enzh.a"))
			return "AD-FREE-ZH";
		else if (Utilities.PACKAGE_NAME.endsWith("enru.a"))
			return "AD-FREE-RU";
		else if (Utilities.PACKAGE_NAME.endsWith("enes.c"))
			return "AD-FREE-TT";
		else if (Utilities.PACKAGE_NAME.endsWith("enar.a"))
			return "AD-FREE-AR";
		
		return "AD-FREE";
	}
}
