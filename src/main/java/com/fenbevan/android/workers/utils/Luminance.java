/*
 * Converts each colour's sRGB channels to relative luminance, ignoring alpha, and compares the two
 * values.
 */
package com.fenbevan.android.workers.utils;

import android.graphics.Color;

/**
 * WCAG contrast between two colours.
 */
public class Luminance {
    /** WCAG's minimum for large text. */
    static final double MIN_CONTRAST_RATIO = 3.0;

    public static boolean compatible(int color1, int color2) {
        // The order of the two colours doesn't matter.
        return contrastRatio(color1, color2) >= MIN_CONTRAST_RATIO;
    }

    /** From 1 (same luminance) to 21 (black on white). */
    static double contrastRatio(int color1, int color2) {
        double l1 = relativeLuminance(color1);
        double l2 = relativeLuminance(color2);
        // Black on white gives (1 + 0.05) / (0 + 0.05) = 21. White on mid grey 128, whose
        // luminance is about 0.216, gives 1.05 / 0.266 ≈ 3.9, which is compatible.
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    private static double relativeLuminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        // Undoes sRGB gamma. Channel 10 gives 0.039, which is under the threshold and so is
        // divided by 12.92, while channel 128 gives about 0.216.
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
