/*
 * Helpers for the app's Robolectric tests: opening the main screen on a tab, waiting for answers
 * from other threads, laying a view out at the display size, checking that a view lies on screen,
 * and tapping it. waitFor runs the paused main looper until a condition holds or ten seconds of
 * wall-clock time pass. layOut is the shared first step of assertShows and tap, so both work on
 * measured positions instead of the zero sizes an unlaid view has.
 */
package com.fenvonix.fastprint;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonix.fastprint.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: answers of the stand-in arrive on OkHttp's threads and are posted to
 * the main looper, so a test runs the looper until the answer is there.
 */
public final class AppTest {

    private AppTest() {
    }

    /** The main screen opened on a tab, as screens coming back with the extra "index" open it. */
    public static MainActivity openTab(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in wall-clock time, because the answers come from real threads while the
        // looper is idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each idle, so a condition that already holds returns
            // at once without running the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                // Sleeping gives the network threads time to post their answers before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being lost.
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the view's screen out at the display's size, as a frame does. */
    static DisplayMetrics layOut(View view) {
        DisplayMetrics d = view.getResources().getDisplayMetrics();
        // Measuring with EXACTLY at the display's width and height forces the root to that size,
        // whatever its layout parameters ask for.
        view.getRootView().measure(makeMeasureSpec(d.widthPixels, EXACTLY), makeMeasureSpec(d.heightPixels, EXACTLY));
        view.getRootView().layout(0, 0, d.widthPixels, d.heightPixels);
        return d;
    }

    /** The view, laid out, has a width and lies within the screen. */
    public static void assertShows(View view) {
        DisplayMetrics d = layOut(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view of zero width fails even when it lies within bounds; each edge must fall within
        // the display, e.g. left 1000 plus width 100 fails on a display 1080 wide.
        assertTrue(view + " shows", view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= d.widthPixels
                && at[1] >= 0 && at[1] + view.getHeight() <= d.heightPixels);
    }

    /** A finger's tap on the view as laid out: down and up at its centre, through its parent. */
    public static void tap(View view) {
        layOut(view);
        // getLeft and getTop are relative to the parent, so the events go to the parent in its own
        // coordinates; a parent that is not a ViewGroup makes this cast throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        // For a view with left 100, width 200, top 40 and height 60, the tap lands at (200, 70) in
        // the parent.
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is 50 ms after the down, which keeps it a short tap rather than a long
        // press.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A click that the view posts after the up event runs only when the looper is idled.
        ShadowLooper.idleMainLooper();
    }
}
