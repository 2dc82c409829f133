package com.github.pellafen.amplify.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    private DisplayUtils() { }

    /**
     * Converts density-independent pixel units to real pixels.
     *
     * @param context a valid {@link Context}
     * @param dimensionDp the dimension to convert from device-independent pixels to real pixels
     * @return 0 for a zero dimension, otherwise the converted dimension or 1, whichever is larger
     */
    public static int dpToPx(@NonNull final Context context, final int dimensionDp) {
        if (dimensionDp < 0) {
            throw new IllegalStateException("Dimension must be > 0.");
        } else if (dimensionDp == 0) {
            return 0;
        } else {
            final Resources resources = context.getResources();
            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // densityDpi / 160 is the scale factor. For example, 10 dp at 480 dpi gives 10 * 3.0 =
            // 30 px.
            final float dimensionPx = dimensionDp * (displayMetrics.densityDpi / 160f);

            // A positive dp that rounds to 0 px is returned as 1, so it never vanishes.
            return Math.max(1, Math.round(dimensionPx));
        }
    }
}
