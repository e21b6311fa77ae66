/*
 * Resets what a reused sandbox keeps from earlier tests, once before each test. It reads
 * OkHttpUtils' private singleton and its client to cancel every queued or running call, and it
 * clears EventBus' private default instance. Both fields are reached by reflection through
 * field().
 */
package com.fenvonix.fastprint;

import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

/**
 * Before each test (a Robolectric plug-in, see META-INF/services): an earlier test's screens stay
 * alive in a reused sandbox. Their calls still queued or running are cancelled, so that none
 * reaches this test's stand-in with an old token (their answers go with the main looper's queue,
 * which Robolectric clears next), and they stop hearing the app's events.
 */
public class EarlierTestsLeftOver implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // The static field is read with a null receiver; it is null when no earlier test
            // created the instance, and then there is nothing to cancel.
            Object http = field(OkHttpUtils.class, "instance").get(null);
            if (http != null) {
                ((OkHttpClient) field(OkHttpUtils.class, "client").get(http)).dispatcher().cancelAll();
            }
            // Clearing the default instance leaves earlier subscribers on a bus no one posts to;
            // the next EventBus.getDefault() builds a new one.
            field(EventBus.class, "defaultInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the setup loudly instead of letting tests run
            // against old state.
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the given class, not at its superclasses, and
        // setAccessible is needed because the fields are private.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
