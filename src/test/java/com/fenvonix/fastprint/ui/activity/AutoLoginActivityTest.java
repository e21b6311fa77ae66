/*
 * Covers the login that a logged-out MainActivity opens. showLogin starts the one-tap screen,
 * which insists on the agreement and then hands over to the code login, where a code issued by the
 * stub logs the number in. Another test makes the stub answer the login without data and checks
 * that the loading dialog still closes. follow checks each next screen's class and builds it from
 * the intent the previous screen recorded.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.manager.TokenManager;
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

import io.reactivex.plugins.RxJavaPlugins;
import stubserver.PrintServiceStub;

/**
 * The login that a tab opens when no one is logged in: MainActivity.showLogin, the one-tap
 * screen, and the code login it falls back to.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutoLoginActivityTest {

    private static final String PHONE = "13712345678";

    private PrintServiceStub stub;

    @Before
    public void setUp() throws Exception {
        SignIn.freshState();
        // Set before any VerificationCodeActivity is built, so every such screen in the test reads
        // this value.
        VerificationCodeActivity.countdownSeconds = -1;
        stub = new PrintServiceStub().startForApp();
    }

    @After
    public void tearDown() {
        stub.stop();
        // Removes any RxJava hooks set during the test so they do not reach the next one.
        RxJavaPlugins.reset();
    }

    /**
     * Robolectric only records started activities, so the intent is checked by class, the next
     * screen is built from it, and the looper is idled for its posted work.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aLoginAnswerWithoutItsDataEndsTheWait() {
        // The code-login route is replaced by one that answers ok with no data.
        stub.route("POST", "/api/biz/app/mobile/oauth/code", req -> PrintServiceStub.Reply.ok(null));
        VerificationCodeActivity login = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(PHONE);
        login.findViewById(R.id.ll_protocol).performClick();
        ((EditText) login.findViewById(R.id.pinEntryEditText)).setText("1234");
        // Typing the code submits it without any button. A toast must appear, and by then the
        // loading dialog must be closed.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(login.loadingDialog.isShowing());
    }

    @Test
    public void showLoginLeadsThroughOneTapToTheCodeLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showLogin();
        AutoLoginActivity auto = follow(main, AutoLoginActivity.class);

        // The code-login row goes straight to VerificationCodeActivity without asking for the
        // agreement.
        auto.findViewById(R.id.code_login_r).performClick();
        assertEquals(VerificationCodeActivity.class.getName(),
                shadowOf(auto).getNextStartedActivity().getComponent().getClassName());

        // One tap needs the agreement first; with no carrier sign-in here it falls back to the code login.
        auto.findViewById(R.id.item_login).performClick();
        // Without the agreement, the tap gives only a toast and starts no activity.
        assertEquals("请认真阅读并同意用户注册协议！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auto).getNextStartedActivity());
        auto.findViewById(R.id.text_agree).performClick();
        auto.findViewById(R.id.item_login).performClick();
        VerificationCodeActivity login = follow(auto, VerificationCodeActivity.class);

        ((EditText) login.findViewById(R.id.et_mobile)).setText(PHONE);
        login.findViewById(R.id.ll_protocol).performClick();
        // Sending makes the stub issue a code for the number. The code is read back and typed in,
        // which submits the login.
        login.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> stub.codeFor(PHONE) != null);
        ((EditText) login.findViewById(R.id.pinEntryEditText)).setText(stub.codeFor(PHONE));
        waitFor(login::isFinishing);

        // On success the token and mobile are stored, and MainActivity is started as the login
        // screen finishes.
        assertFalse(TokenManager.getInstance().getAccessToken().isEmpty());
        assertEquals(PHONE, UserInfoManager.getInstance().getMobile());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
