/*
 * Checks the nickname editor for a user signed in on the stub print service. A saved name must
 * reach both the service's account record and the local profile cache before the screen closes. An
 * empty name must be refused with a toast and never sent. Each test restarts the stub and clears
 * cached preferences.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.manager.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.SpUtils;
import stubserver.PrintServiceStub;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EditNicknameActivityTest {

    private static final String PHONE = "13800000001";
    private PrintServiceStub stub;

    @Before
    public void signIn() throws Exception {
        // Clears cached preference instances so profile data from another test does not leak in.
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        SignedIn.as(stub, PHONE);
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void savedNicknameReachesServerAndProfileCache() {
        EditNicknameActivity activity = Robolectric.buildActivity(EditNicknameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickname_input)).setText("小明");
        activity.findViewById(R.id.right_text).performClick();

        // The update is asynchronous, so the profile cache is polled until it holds the new name.
        SignedIn.waitFor(() -> "小明".equals(UserInfoManager.getInstance().getNickname()));
        assertEquals("小明", stub.account(PHONE).get("nickname"));
        // The screen finishes only after a delay, so the looper is run one second ahead before
        // checking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNicknameIsRefusedAndNotSent() {
        EditNicknameActivity activity = Robolectric.buildActivity(EditNicknameActivity.class).setup().get();
        activity.findViewById(R.id.right_text).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.nickname_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // The account keeps the name the service gave it at sign-up: "用户" plus the phone's last
        // four digits, 0001.
        assertEquals("用户0001", stub.account(PHONE).get("nickname"));
    }
}
