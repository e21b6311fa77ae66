package com.fenvonix.fastprint;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
