/*
 * Converts dp to pixels with the display's scaledDensity rounded up to 1, 1.5, 2 or 3; values
 * above 3 pass through unchanged. Example: 2.625 snaps to 3, so 65dp gives 195px.
 */
package com.duowan.golive.common.floatball.util;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int)(getScaledDensity(context) * dp + 0.5f);
    }

    private static float getScaledDensity(Context context) {
        return snapToScale(context.getResources().getDisplayMetrics().scaledDensity);
    }

    private static float snapToScale(float value) {
        if (value <= 1f) {
            value = 1f;
        } else if (value <= 1.5d) {
            value = 1.5f;
        } else if (value <= 2f) {
            value = 2f;
        } else if (value <= 3f) {
            value = 3f;
        }
        return value;
    }
}
