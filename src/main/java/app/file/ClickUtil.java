/*
 * Throttles clicks app-wide through one static timestamp, so a tap anywhere within a second of the
 * last accepted one is refused.
 */
package app.file;

import android.os.SystemClock;

/**
 * Lets through one click a second, so that a quick second tap does not run an action twice.
 */
public final class ClickUtil {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starts one full interval in the past, so the first click passes even when elapsedRealtime
     * reads 0.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    private ClickUtil() {
    }

    /**
     * True when at least a second has passed since the last click let through; that click then
     * counts as the last one.
     */
    public static synchronized boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
