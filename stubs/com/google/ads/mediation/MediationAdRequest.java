/* Stand-in for the legacy AdMob mediation request handed to custom events. */
package com.google.ads.mediation;

/**
 * Carries nothing here; AdMob's also gives keywords, location and testing.
 */
public class MediationAdRequest {
}
