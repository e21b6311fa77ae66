/*
 * Checks that the push code makes a notification channel with the id "Heytap PUSH", both when the
 * app starts and on a direct ChannelCreator call. A process-wide flag in PushConfig stops it being
 * made a second time. The channel is made on a ThreadHelper worker rather than the caller's
 * thread, so the tests poll for it or queue behind it. Each test first resets the shared
 * preferences cache and that flag, because both outlive a single test in the JVM.
 */
package push.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fenvonix.fastprint.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.SpUtils;
import pushutil.PushConfig;
import pushutil.ThreadHelper;

/**
 * The push SDK's default notification channel, made when the app starts push.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChannelCreatorTest {

    Context context;
    NotificationManager manager;

    @Before
    public void fresh() {
        // Drops SpUtils' cached instances so the previous test's saved values don't carry over
        // into this one.
        SpUtils.instances.clear();
        // kept for the process; a test's application is a fresh device
        PushConfig.getInstance().setDefaultChannelCreated(false);
        context = RuntimeEnvironment.getApplication();
        manager = context.getSystemService(NotificationManager.class);
    }

    /**
     * Creation runs on another thread, so this polls every 10 ms. It fails after 5 s rather than
     * hanging the run.
     */
    NotificationChannel waitForChannel() throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        while (manager.getNotificationChannel("Heytap PUSH") == null) {
            if (System.currentTimeMillis() > end) fail("no channel");
            Thread.sleep(10);
        }
        return manager.getNotificationChannel("Heytap PUSH");
    }

    @Test
    public void startingTheAppMakesTheDefaultChannel() throws Exception {
        // Records the agreement before the splash starts, so the splash runs as it would for a
        // user who has agreed.
        SpUtils.getDefault().putBoolean("agree_agreement", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // In paused looper mode, posted main-thread work runs only when the looper is idled. This
        // runs what the splash queued, up to 1 s ahead.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        NotificationChannel channel = waitForChannel();
        assertEquals("默认通知", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }

    @Test
    public void theChannelIsMadeOncePerProcess() throws Exception {
        new ChannelCreator().createDefaultChannel(context);
        waitForChannel();
        // Deleting the channel lets the second call show whether it would make the channel again.
        manager.deleteNotificationChannel("Heytap PUSH");

        new ChannelCreator().createDefaultChannel(context);
        CountDownLatch ran = new CountDownLatch(1);
        // The latch task is queued after the second call's work on the same worker. Once it has
        // run, that work is finished, so the null below shows the flag stopped the second
        // creation.
        ThreadHelper.execute(ran::countDown); // one worker: runs after the call above
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNull(manager.getNotificationChannel("Heytap PUSH"));
    }
}
