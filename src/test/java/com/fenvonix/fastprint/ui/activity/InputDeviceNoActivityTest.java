/*
 * Tests the screen where a device's eight-digit number is typed on an on-screen pad. Once the
 * eighth digit lands, the screen looks the number up on the stub print service. A known device is
 * stored in DeviceInfoManager with its area, and BindDeviceService is started. After a delay the
 * screen finishes with result code 2001. Opened with a "position" extra, it also posts a
 * PrintNowEvent for that position and returns an intent for MainActivity. Short numbers make no
 * request, and an unknown number is refused with a toast.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.ui.activity.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.message.PrintNowEvent;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.service.BindDeviceService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import app.util.SpUtils;
import stubserver.PrintServiceStub;

/**
 * Typing a device's number on the number pad.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InputDeviceNoActivityTest {

    private PrintServiceStub stub;

    @Before
    public void setUp() throws Exception {
        SpUtils.instances.clear();
        // Gives every media source a 300 ms duration so any MediaPlayer the screen prepares can
        // work under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // DeviceInfoManager is a singleton; clearing the area stops one left by an earlier test
        // from satisfying the assertions here.
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
        stub = new PrintServiceStub().startForApp();
        // One known device, number 12345678, placed in area "南山区".
        DeviceTestSupport.devices(stub).addDevice("12345678", "黑白激光", "图书馆一楼", 22.54, 113.93, true, "南山区");
        DeviceTestSupport.logIn(stub, "13800000001");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static void type(InputDeviceNoActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Keys are found by a tag equal to the digit, or the word "删除" for delete as used
            // below.
            activity.findViewById(R.id.keyboard_layout).findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    private static String shown(InputDeviceNoActivity activity) {
        LinearLayout boxes = activity.findViewById(R.id.tv_number_layout);
        StringBuilder text = new StringBuilder();
        // Joins the eight digit boxes in order; empty boxes add nothing, so six typed digits give
        // a six-character string.
        for (int i = 0; i < 8; i++) {
            text.append(((TextView) boxes.getChildAt(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void typedNumberBindsTheDeviceAndItsArea() throws Exception {
        InputDeviceNoActivity activity = Robolectric.buildActivity(InputDeviceNoActivity.class).setup().get();
        type(activity, "12345678");
        assertEquals("12345678", shown(activity));

        // The lookup is asynchronous, so the stored device is polled for.
        waitFor(() -> DeviceInfoManager.getInstance().getDeviceInfoBean() != null);
        assertEquals("12345678", DeviceInfoManager.getInstance().getDeviceInfoBean().getCode());
        assertEquals("南山区", DeviceInfoManager.getInstance().getAreaInfoBean().getTitle());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BindDeviceService.class.getName(), service.getComponent().getClassName());

        // The screen does not finish at once; one second of looper time lets its delayed finish
        // run.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(2001, shadowOf(activity).getResultCode());
        // Opened without a position extra, the screen sets only a result code.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void shortOrUnknownNumberIsRefused() throws Exception {
        InputDeviceNoActivity activity = Robolectric.buildActivity(InputDeviceNoActivity.class).setup().get();
        type(activity, "8765432");
        activity.findViewById(R.id.keyboard_layout).findViewWithTag("删除").performClick();
        // Seven digits minus one deleted leaves six, too few for a lookup, so no toast appears.
        assertEquals("876543", shown(activity));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());

        type(activity, "21");
        // "21" fills the eighth box and starts the lookup; the extra "9" finds the boxes full and
        // is dropped.
        type(activity, "9");
        assertEquals("87654321", shown(activity));
        waitFor(() -> "未找到该终端".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DeviceInfoManager.getInstance().getDeviceInfoBean());
        // An unknown number starts no bind service and leaves no device stored.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    /** Hears the print request the screen posts for the print list. */
    public static class PrintNowListener {
        /**
         * Positions in the order the events arrived; a single 3 shows exactly one request for the
         * right job.
         */
        final List<Integer> positions = new ArrayList<>();

        @Subscribe
        public void onPrintNow(PrintNowEvent event) {
            positions.add(event.position);
        }
    }

    @Test
    public void numberTypedForAPrintJobAsksToPrintIt() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("position", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputDeviceNoActivity.class).putExtras(extras);
        InputDeviceNoActivity activity = Robolectric.buildActivity(InputDeviceNoActivity.class, intent).setup().get();
        PrintNowListener listener = new PrintNowListener();
        // Registered after setup and removed in finally, so a failed wait does not leave the
        // listener on the global bus for later tests.
        EventBus.getDefault().register(listener);
        try {
            type(activity, "12345678");
            waitFor(() -> DeviceInfoManager.getInstance().getDeviceInfoBean() != null);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(List.of(3), listener.positions);
        assertEquals(2001, shadowOf(activity).getResultCode());
        // With a print position, the result also carries an intent for MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getResultIntent().getComponent().getClassName());
    }
}
