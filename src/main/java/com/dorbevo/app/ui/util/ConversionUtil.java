package com.dorbevo.app.ui.util;

import android.content.Context;

/**
 * Converts between dp and pixels with the density of the given context (160 dpi = 1 px per dp).
 */
public class ConversionUtil {

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 40 dp at 480 dpi gives 40 × 480 / 160 = 120 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    public static float convertPixelsToDp(float px, Context context) {
        // The inverse of convertDpToPixel: 120 px at 480 dpi gives 40 dp.
        return px * 160f / context.getResources().getDisplayMetrics().densityDpi;
    }
}
