/*
 * Exercises the code login screen end to end against a stub print service: the phone page asks for
 * a code, the pager moves to the pin page, and four keypad taps log in. A TestScheduler from
 * SignIn.freshState drives the resend countdown. The countdown's remaining seconds live in the
 * static CodeLoginActivity.countdownSeconds, so they must be reset before each test. The test
 * registers itself on the default EventBus to record LoginStateChangeEvent statuses, and
 * unregisters and stops the stub afterwards. Cases cover the agreement dialog, a wrong code,
 * malformed numbers, the countdown's reuse of a sent code and a recreated activity.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.PrintServiceStub;

/**
 * The code login: the phone page, then the four digits on the app's keypad.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CodeLoginActivityTest {

    /**
     * Eleven digits; the default nickname the service gives is "用户" plus the last four, here
     * "用户5678".
     */
    private static final String PHONE = "13912345678";

    private PrintServiceStub stub;
    private TestScheduler clock;
    /**
     * Filled by the subscriber below only while the test is registered on the bus; it shows how
     * many login broadcasts one sign-in produces.
     */
    private final List<String> loginEvents = new ArrayList<>();

    @Subscribe
    public void onLoginStateChangeEvent(LoginStateChangeEvent event) {
        loginEvents.add(event.status);
    }

    @Before
    public void setUp() throws Exception {
        clock = SignIn.freshState();
        // countdownSeconds is static, so a value left by another test would make the screen think
        // a code was still pending; -1 means no countdown is running, as the end of the countdown
        // test shows.
        CodeLoginActivity.countdownSeconds = -1;
        stub = new PrintServiceStub().startForApp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        stub.stop();
        // Clears RxJava's global plugin hooks so the test clock does not reach later tests.
        RxJavaPlugins.reset();
    }

    private CodeLoginActivity open() {
        CodeLoginActivity activity = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
        // Lets the pager and its fragments finish attaching before a test reaches into
        // phoneLoginFragment or pinInputFragment.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types the phone, ticks the agreement if asked, taps "获取验证码". */
    private static void askCode(CodeLoginActivity activity, String phone, boolean agree) {
        activity.phoneLoginFragment.phoneEdit.setText(phone);
        activity.phoneLoginFragment.agreeCheckBox.setChecked(agree);
        activity.phoneLoginFragment.sendCodeView.performClick();
    }

    private static void typeOnKeypad(CodeLoginActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Keypad keys are found by a tag equal to their digit, so the string may hold only the
            // characters 0 to 9.
            activity.pinInputFragment.getView().findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    @Test
    public void smsCodeTypedOnKeypadLogsIn() {
        CodeLoginActivity activity = open();
        askCode(activity, PHONE, false);
        // A new user has not ticked the agreement: agreeing in the dialog sends the code.
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.right_button).performClick();
        // Page 1 of the pager is the pin page; it is shown once the send request succeeds.
        waitFor(() -> activity.viewPager.getCurrentItem() == 1);
        assertEquals("验证码已发送至 +86 " + PHONE, activity.pinInputFragment.phoneTipView.getText().toString());

        typeOnKeypad(activity, stub.codeFor(PHONE));
        waitFor(activity::isFinishing);

        assertFalse(TokenManager.getInstance().getAccessToken().isEmpty());
        assertEquals(PHONE, UserInfoManager.getInstance().getMobile());
        assertEquals("用户5678", UserInfoManager.getInstance().getNickname());
        assertEquals(MyState.NOT_CERTIFIED, UserStatus.getInstance().getMyState());
        // Exactly one "login" status is posted for one successful sign-in.
        assertEquals(List.of("login"), loginEvents);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        CodeLoginActivity activity = open();
        askCode(activity, PHONE, true);
        waitFor(() -> activity.viewPager.getCurrentItem() == 1);
        // Adding one modulo 10000 and padding to four digits always gives a different four-digit
        // code, e.g. "9999" becomes "0000" and "0420" becomes "0421".
        String wrong = String.format("%04d", (Integer.parseInt(stub.codeFor(PHONE)) + 1) % 10000);

        typeOnKeypad(activity, wrong + "9"); // the fifth key is ignored
        waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The field holds only the four digits typed before the ignored fifth, and that is what
        // was sent.
        assertEquals(wrong, activity.code);
        assertFalse(activity.isFinishing());
        assertTrue(TokenManager.getInstance().getAccessToken().isEmpty());
        assertTrue(loginEvents.isEmpty());
    }

    @Test
    public void emptyOrShortPhoneIsRefusedBeforeAnyRequest() {
        CodeLoginActivity activity = open();
        // An empty number and a ten-digit one, one digit short, must both be refused locally.
        for (String phone : new String[]{"", "1391234567"}) {
            askCode(activity, phone, true);
            ShadowLooper.idleMainLooper();
            assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
            // The stub holds no code for the number, which proves no request left the app.
            assertNull(stub.codeFor(phone));
            assertEquals(0, activity.viewPager.getCurrentItem());
        }
    }

    @Test
    public void resendCountdownRunsAndOnlyThenANewCodeIsSent() {
        CodeLoginActivity activity = open();
        askCode(activity, PHONE, true);
        waitFor(() -> activity.viewPager.getCurrentItem() == 1);
        TextView sendButton = activity.phoneLoginFragment.sendCodeView;
        TextView pinCountdown = activity.pinInputFragment.countdownView;
        // The first tick fires at once, giving 59; each further second takes one off, so ten
        // seconds later it reads 49 on both pages and in the static field.
        clock.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals("59秒后重新获取", sendButton.getText().toString());
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("49秒后重新获取", pinCountdown.getText().toString());
        assertEquals(49, CodeLoginActivity.countdownSeconds);

        // While it runs, going back and asking again reuses the code already sent.
        activity.findViewById(R.id.back_button).performClick();
        int toasts = ShadowToast.shownToastCount();
        sendButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Ten plus fifty seconds ends the 60-second count: the button reads "重新获取", the pin page's
        // text empties and the static field goes back to -1.
        clock.advanceTimeBy(50, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("重新获取", sendButton.getText().toString());
        assertEquals("", pinCountdown.getText().toString());
        assertEquals(-1, CodeLoginActivity.countdownSeconds);

        activity.findViewById(R.id.back_button).performClick();
        // With the countdown over, tapping send makes a real request again, seen as one more
        // toast.
        sendButton.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("验证码发送成功~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterARotationTheRestoredPagesSendTheCode() {
        // recreate() destroys and rebuilds the activity as a rotation would, so the restored
        // fragments must still be wired to send the code and move the pager.
        CodeLoginActivity activity = Robolectric.buildActivity(CodeLoginActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        askCode(activity, PHONE, true);
        waitFor(() -> activity.viewPager.getCurrentItem() == 1);
        assertEquals("验证码已发送至 +86 " + PHONE, activity.pinInputFragment.phoneTipView.getText().toString());
    }
}
