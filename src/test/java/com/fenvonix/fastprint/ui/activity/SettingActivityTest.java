/*
 * Drives SettingActivity under Robolectric against a PrintServiceStub server that each test starts
 * afresh, with a user already signed in through SignedIn.as during setup. Each test opens the
 * screen, taps one row, and checks the outcome: the update dialog or toast, the effects of signing
 * out on app state and on the sticky event, or the intents the rows start. The main looper is
 * paused, so answers from the server are awaited with SignedIn.waitFor rather than assumed. Setup
 * clears SpUtils.instances before signing in, so values stored by an earlier test cannot leak into
 * this one.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.SpUtils;
import stubserver.PrintServiceStub;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingActivityTest {

    private PrintServiceStub stub;

    @Before
    public void signIn() throws Exception {
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        SignedIn.as(stub, "13800000002");
    }

    @After
    public void stop() {
        stub.stop();
        // The log-out test posts a sticky LoginStateChangeEvent. Without this line it would
        // outlive the test and be handed to later subscribers and to getStickyEvent calls.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static SettingActivity open() {
        // setup() carries the activity through create, start and resume, so its views exist and
        // any requests it sends on start are already under way.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void newerVersionOffersTheUpdate() {
        // The server is told to report version code 2. The test relies on the app treating that as
        // newer than itself, so both the badge and the dialog should appear.
        stub.setVersion(2, "1.1.0", "修复了一些问题", false);
        SettingActivity activity = open();
        // The badge changes only after the version answer comes back on an OkHttp thread and is
        // posted to the paused main looper, so the test must pump the looper until it shows.
        SignedIn.waitFor(() -> activity.updateBadge.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.update_container).performClick();
        SignedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog puts its title in a custom title view, so the title is read through
        // getCustomTitleView rather than through the dialog's plain title.
        assertEquals("发现新版本1.1.0", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void sameVersionSaysItIsCurrent() {
        // No setVersion call here, so the server's default version is expected to match the app's.
        // That means a toast, no badge and no dialog.
        SettingActivity activity = open();
        activity.findViewById(R.id.update_container).performClick();
        SignedIn.waitFor(() -> "已是最新版本~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.updateBadge.getVisibility());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logOutKeepsAgreementClearsTokensAndTellsTheScreens() {
        SettingActivity activity = open();
        activity.findViewById(R.id.exit).performClick();
        // The exit row first opens a confirmation dialog. Tapping its right_button is what
        // actually signs the user out.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();

        assertEquals(MyState.NOT_LOGGED_IN, UserStatus.getInstance().getMyState());
        // The tokens are expected to be cleared to empty strings, not to null.
        assertEquals("", TokenManager.getInstance().getAccessToken());
        assertEquals("", TokenManager.getInstance().getRefreshToken());
        // SignedIn.as set agree_agreement to true. Signing out must leave that flag as it was.
        assertTrue(SpUtils.getDefault().getBoolean("agree_agreement"));
        assertEquals("exit", EventBus.getDefault().getStickyEvent(LoginStateChangeEvent.class).status);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementPrivacyAndAboutOpen() {
        SettingActivity activity = open();
        activity.findViewById(R.id.service_protocol_container).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(API.USER_AGREEMENT, agreement.getStringExtra("url"));

        activity.findViewById(R.id.privacy_protocol_container).performClick();
        assertEquals(API.PRIVACY_AGREEMENT, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        activity.findViewById(R.id.logoff_container).performClick();      // the page gets the token
        // This URL is built at runtime with the token, so only its scheme is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").startsWith("https://"));

        activity.findViewById(R.id.about_container).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), about.getComponent().getClassName());
        // Building AboutMeActivity from the recorded intent checks that the screen starts with the
        // extras the settings screen passed.
        Robolectric.buildActivity(AboutMeActivity.class, about).setup();
    }
}
