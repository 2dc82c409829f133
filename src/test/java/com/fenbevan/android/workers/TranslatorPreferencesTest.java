/*
 * Tests colour contrast and the pro flags. Luminance.compatible judges a text and background
 * colour pair. TranslatorPreferences applies that check to the saved colours and derives
 * isPaidVersion and isProVersion from the package name and a saved purchase. All of this is static
 * state, so each test sets and reads it in order.
 */
package com.fenbevan.android.workers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.fenbevan.android.workers.utils.Luminance;
import com.fenbevan.android.workers.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslatorPreferencesTest {

    @Test
    public void contrastOfThreeToOneIsReadable() {
        // The argument order does not matter, and identical colours fail. Grey 0x77 passes against
        // white while 0xAA fails, so the 3:1 bound lies between those two greys.
        assertTrue(Luminance.compatible(Color.BLACK, Color.WHITE));
        assertTrue(Luminance.compatible(Color.WHITE, Color.BLACK));
        assertTrue(Luminance.compatible(Color.rgb(0x77, 0x77, 0x77), Color.WHITE));
        assertFalse(Luminance.compatible(Color.rgb(0xAA, 0xAA, 0xAA), Color.WHITE));
        assertFalse(Luminance.compatible(Color.YELLOW, Color.WHITE));
        assertFalse(Luminance.compatible(Color.BLUE, Color.BLUE));
    }

    @Test
    public void savedColoursAreCheckedTogether() {
        // The default colours pass. A light-grey text then fails against the saved background and
        // passes once the background is black.
        assertTrue(TranslatorPreferences.checkColorCompatibilityIfUpgrading());
        TranslatorPreferences.setTextColor(Color.LTGRAY);
        assertFalse(TranslatorPreferences.checkColorCompatibilityIfUpgrading());
        TranslatorPreferences.setTextBackgroundColor(Color.BLACK);
        assertTrue(TranslatorPreferences.checkColorCompatibilityIfUpgrading());
    }

    @Test
    public void proIsThePaidPackageOrASavedPurchase() {
        // PACKAGE_NAME is static and shared, so it is saved here and put back after the paid case.
        String packageName = Utilities.PACKAGE_NAME;
        Utilities.PACKAGE_NAME = Constants.PAID_PACKAGE;
        TranslatorPreferences.readProVersion();
        assertTrue(TranslatorPreferences.isPaidVersion);
        assertTrue(TranslatorPreferences.isProVersion);

        Utilities.PACKAGE_NAME = packageName;
        TranslatorPreferences.readProVersion();
        assertFalse(TranslatorPreferences.isPaidVersion);
        assertFalse(TranslatorPreferences.isProVersion);

        // isProVersion is cleared by hand so that the next readProVersion shows it comes back from
        // the saved purchase. isPaidVersion stays false because the package is not the paid one.
        TranslatorPreferences.setPurchased();
        TranslatorPreferences.isProVersion = false;
        TranslatorPreferences.readProVersion();
        assertTrue(TranslatorPreferences.isProVersion);
        assertFalse(TranslatorPreferences.isPaidVersion);
    }
}
