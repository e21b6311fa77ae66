/*
 * Converts dp to pixels and pixels to sp with the display density of the given context's
 * resources.
 */
package app.util;

import android.content.Context;

/**
 * Unit conversions with the display's density.
 */
public final class DimenUtil {

    private DimenUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // The + 0.5 rounds to nearest before the int cast: 10 dp at density 2.625 gives 26.25 +
        // 0.5 = 26.75, so 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        // Divides by scaledDensity, which follows the user's font size: 42 px at a scaledDensity
        // of 3 gives 14 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
