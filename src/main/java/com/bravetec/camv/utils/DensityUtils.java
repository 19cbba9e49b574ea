package com.bravetec.camv.utils;

import android.content.Context;

/**
 * Conversion utility between DP and PX
 */
public class DensityUtils {

    /**
     * Must be set through setAppContext before either conversion, otherwise they throw
     * NullPointerException.
     */
    private static Context appContext;

    public static void setAppContext (Context context) {
        appContext = context;
    }

    /**
     * Convert pixel values to density-independent pixels.
     *
     * @param pxValue pixel value
     * @return rounded DP value
     */
    public static int pxToDp( float pxValue) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for non-negative values: 45 px at density
        // 2.0 gives 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Convert density-independent pixels to pixels.
     *
     * @param dpValue density-independent pixel value
     * @return rounded PX value
     */
    public static int dpToPx( float dpValue) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
