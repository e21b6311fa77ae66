/*
 * Clicks each button of TestActivity in turn and checks the dialog or hint layout it drives,
 * idling the paused main looper wherever a change is delayed.
 */
package com.fenvonix.fastprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The test screen: each button shows its dialog or hint state.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TestActivityTest {

    @Test
    public void eachButtonShowsItsDialogOrHint() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Each of the four hint buttons must show a dialog that closes itself within two seconds
        // of looper time. The next button's dialog then becomes the latest one.
        for (int id : new int[]{R.id.btn_hint_complete, R.id.btn_hint_error, R.id.btn_hint_warning, R.id.btn_hint_loading}) {
            screen.findViewById(id).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue("closes by itself", !ShadowDialog.getLatestDialog().isShowing());
        }

        screen.findViewById(R.id.btn_empty_order).performClick();
        assertEquals(View.VISIBLE, screen.hintLayout.getVisibility());
        assertEquals("暂无订单", screen.hintLayout.textView.getText().toString());

        // btn_extra hides the hint layout that btn_empty_order has just shown.
        screen.findViewById(R.id.btn_extra).performClick();
        assertEquals(View.GONE, screen.hintLayout.getVisibility());

        screen.findViewById(R.id.btn_show_hint).performClick();
        assertTrue(screen.hintLayout.isShow());
        // Clicking the shown hint hides it at once. Three seconds later it is visible again and no
        // longer has a click listener.
        screen.hintLayout.performClick();
        assertEquals(View.GONE, screen.hintLayout.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("shown again without a listener", screen.hintLayout.isShow() && !screen.hintLayout.hasOnClickListeners());
    }
}
