/*
 * Drives the splash screen under Robolectric with a paused main looper, so posted work runs only
 * when a test idles the looper. Each test starts from empty stores, opens the splash and acts on
 * the agreement dialog it shows. Agreeing stores the "agree_agreement" flag and starts
 * MainActivity, refusing requests an exit with status 0, and the dialog's single link opens the
 * web page. A flag that is already stored skips the dialog entirely.
 */
package com.fenvonix.fastprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.SplashActivity;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import app.util.SpUtils;

/**
 * The start: the privacy agreement on the first start, the main screen after it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartPathTest {

    /**
     * SpUtils keeps its stores in a static map, which outlives the application of a test.
     */
    @Before
    public void freshStores() {
        SpUtils.instances.clear();
    }

    /**
     * Builds and fully starts the splash, then runs the main-thread tasks due within the next
     * second, so that whatever the splash posts with up to a second's delay has run before the
     * caller looks for the dialog or the next activity.
     */
    static SplashActivity openSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void firstStartShowsAgreementAndAgreeOpensMainWithTabs() {
        SplashActivity splash = openSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right-hand button carries the agree-and-continue label, and it is the one clicked
        // next.
        assertEquals("同意并继续", ((TextView) dialog.findViewById(R.id.right_button)).getText().toString());

        dialog.findViewById(R.id.right_button).performClick();
        // The flag goes to the default store under the same key that secondStartGoesStraightToMain
        // writes to skip the dialog.
        assertTrue(SpUtils.getDefault().getBoolean("agree_agreement"));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records a started intent and does not run it, so MainActivity is built
        // from that intent by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        // The group has six children and starts with the upload tab checked. Checking the profile
        // tab must set currentTab to 4 at once, without idling the looper.
        assertEquals(6, tabs.getChildCount());
        assertEquals(R.id.tab_upload, tabs.getCheckedRadioButtonId());
        tabs.check(R.id.tab_profile);
        assertEquals(4, main.currentTab);
    }

    @Test
    public void secondStartGoesStraightToMain() {
        SpUtils.getDefault().putBoolean("agree_agreement", true);
        SplashActivity splash = openSplash();
        // The dialog may never have been built, so both no dialog at all and a dialog that is not
        // showing pass.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("removal")
    public void disagreeClosesTheApp() {
        openSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so that every other check is allowed, including restoring
        // the old manager in the finally block. checkExit records the status and throws, which
        // stops the JVM from actually exiting.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        // The old manager is restored even if the click throws, so later tests run without this
        // one.
        try {
            dialog.findViewById(R.id.left_button).performClick();
        } finally {
            System.setSecurityManager(before);
        }
        // A value of -1 would mean no exit was requested. The dialog must also be closed and no
        // agreement stored.
        assertEquals(0, exit[0]);
        assertFalse(dialog.isShowing());
        assertFalse(SpUtils.getDefault().getBoolean("agree_agreement"));
    }

    @Test
    public void privacyLinkOpensWebPageWithTitle() {
        SplashActivity splash = openSplash();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
        // The privacy text holds exactly one clickable span. Calling its onClick with the text
        // view does what a tap on the link would.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);

        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen is built from the recorded intent. Its toolbar must show the privacy
        // title, and agentWeb must be set once setup is done.
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, web).setup().get();
        MyToolbar toolbar = page.findViewById(R.id.web_toolbar);
        assertEquals("隐私协议", toolbar.title.getText().toString());
        assertNotNull(page.agentWeb);
    }
}
