package click;

import android.os.SystemClock;

/**
 * Guards against repeated taps: a click counts only when the last counted one is at least
 * MIN_INTERVAL ms ago (or the clock was set back since).
 */
public class FastClickUtil {
    public static final long MIN_INTERVAL = 500;
    /**
     * lastClick is static, so one counted tap anywhere in the app holds off all others. It starts
     * at -MIN_INTERVAL so a first tap at time 0 passes: 0 - (-500) = 500 is not below 500.
     */
    private static long lastClick = -MIN_INTERVAL;

    public static boolean isNotFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Refused taps do not move lastClick. After a counted tap at 1000, a tap at 1300 is
        // refused and one at 1600 passes.
        if (now >= lastClick && now - lastClick < MIN_INTERVAL) {
            return false;
        }
        lastClick = now;
        return true;
    }

    public static boolean canClick() {
        return isNotFastClick();
    }
}
