/*
 * Backs HandlerAction with one main-thread Handler: every post carries its caller as the token,
 * and removeCallbacks(token) clears every pending runnable and message of that token and nothing
 * else.
 */
package action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * One main-thread Handler shared by every HandlerAction; each post is tagged with its owner so
 * that removeCallbacks drops the owner's pending work only.
 */
public final class HandlerHelper {

    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private HandlerHelper() {
    }

    public static boolean postDelayed(Object token, Runnable action, long delayMillis) {
        // A negative delay is clamped to zero, so the post is due at once; the time is taken on
        // the uptime clock that postAtTime expects.
        return postAtTime(token, action, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    public static boolean postAtTime(Object token, Runnable action, long uptimeMillis) {
        return HANDLER.postAtTime(action, token, uptimeMillis);
    }

    public static void removeCallbacks(Object token) {
        HANDLER.removeCallbacksAndMessages(token);
    }
}
