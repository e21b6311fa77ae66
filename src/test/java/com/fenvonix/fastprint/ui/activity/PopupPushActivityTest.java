/*
 * Checks where a push notice leads. opened() builds PopupPushActivity from an intent carrying
 * title, summary and page extras, and returns the next activity it starts, which in both tests is
 * the splash screen. A notice titled 微信小程序 adds the we_xin_application mark, and the splash screen
 * passes that mark on to MainActivity. Any other title starts the splash with no extras at all.
 * Each test starts with the SpUtils instances emptied, so stored flags such as the agreement begin
 * unset.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util.SpUtils;

/**
 * A push notice opened from the notification: the push SDK starts PopupPushActivity with the
 * notice's title, summary and extras, and the app goes on through the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PopupPushActivityTest {

    @Before
    public void freshStores() {
        // With the cached stores dropped, each test sees unset preferences; the splash test sets
        // agree_agreement itself.
        SpUtils.instances.clear();
    }

    static Intent notice(String title) {
        return new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", title)
                .putExtra("summary", "点击查看")
                .putExtra("page", "print");
    }

    static Intent opened(Intent notice) {
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, notice).setup().get();
        // Returns only the first activity the popup started; the popup itself is not inspected
        // further.
        return shadowOf(popup).getNextStartedActivity();
    }

    @Test
    public void miniProgramNoticeLeadsThroughSplashToMainWithItsMark() {
        Intent splashIntent = opened(notice("微信小程序"));
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals("WE_XIN_APPLICATION", splashIntent.getStringExtra("we_xin_application"));

        // With the agreement already accepted, the splash goes on to MainActivity; idling one
        // second of looper time lets its delayed start run.
        SpUtils.getDefault().putBoolean("agree_agreement", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("WE_XIN_APPLICATION", main.getStringExtra("we_xin_application"));
    }

    @Test
    public void otherNoticeOpensSplashPlainly() {
        Intent splashIntent = opened(notice("打印完成"));
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        // Not even an empty bundle is attached: getExtras is null, so no mark travels on.
        assertNull(splashIntent.getExtras());
    }
}
