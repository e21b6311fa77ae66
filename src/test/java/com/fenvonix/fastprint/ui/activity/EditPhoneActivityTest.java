/*
 * Tests binding a new phone number to a signed-in account: the number is typed, a code is
 * requested for it, and the code is submitted. After that, the profile cache and the "我的" tab
 * should show the new number. setUp signs in with OLD and opens the editor, and the TestScheduler
 * from SignIn.freshState drives the send button's countdown. tearDown finishes the activity and
 * idles the looper before stopping the stub and clearing RxJava's plugins, so nothing scheduled
 * outlives the test.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.manager.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.PrintServiceStub;

/**
 * Binding a new phone number: a code to the new number, then BIND_NEW_PHONE.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EditPhoneActivityTest {

    /**
     * OLD is the number signed in with; NEW is the number to bind.
     */
    private static final String OLD = "13612345678", NEW = "13687654321";

    private PrintServiceStub stub;
    private TestScheduler clock;
    private EditPhoneActivity activity;

    @Before
    public void setUp() throws Exception {
        clock = SignIn.freshState();
        stub = new PrintServiceStub().startForApp();
        SignIn.logIn(stub, OLD);
        activity = Robolectric.buildActivity(EditPhoneActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.finish();
        ShadowLooper.idleMainLooper();
        stub.stop();
        RxJavaPlugins.reset();
    }

    private void askCode(String phone) {
        ((EditText) activity.findViewById(R.id.phone_et)).setText(phone);
        activity.findViewById(R.id.verify_code_tv).performClick();
    }

    private void submit(String code) {
        ((EditText) activity.findViewById(R.id.verify_code_et)).setText(code);
        activity.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void theProfileNumberOpensItAndShowsTheNewNumber() {
        // Index 4 opens the main screen on the profile tab, where the mobile number is shown and
        // can be tapped.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 4);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tab).setup();
        TextView mobile = main.get().findViewById(R.id.mobile_text);
        mobile.performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditPhoneActivity.class.getName(), edit.getComponent().getClassName());
        // Replaces the editor from setUp with one built from the intent the profile tab sent, so
        // the extras it carries are used.
        activity = Robolectric.buildActivity(EditPhoneActivity.class, edit).setup().get();
        askCode(NEW);
        waitFor(() -> "验证码发送成功~".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        submit(stub.codeFor(NEW));
        waitFor(() -> NEW.equals(UserInfoManager.getInstance().getMobile()));

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // The success dialog closes the screen after a delay; 800 ms of looper time lets that run.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        // Pausing and resuming the main screen lets it re-read the profile on return; the shown
        // number is then polled until it changes.
        main.pause().resume();                                              // back on 我的
        waitFor(() -> NEW.equals(mobile.getText().toString()));
    }

    @Test
    public void codeButtonCountsDownAndWrongPhoneOrCodeIsRefused() {
        // Ten digits, one short of a phone number: refused locally, and the stub never issues a
        // code for it.
        askCode("1368765432");
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        assertNull(stub.codeFor("1368765432"));

        askCode(NEW);
        waitFor(() -> stub.codeFor(NEW) != null);
        // The countdown shows 59 at once, so five seconds later it reads "54秒", and the button
        // cannot be clicked while it runs.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> "54秒".equals(((TextView) activity.findViewById(R.id.verify_code_tv)).getText().toString()));
        assertFalse(activity.findViewById(R.id.verify_code_tv).isClickable());

        // Adding one modulo 10000 and padding to four digits always gives a code different from
        // the real one.
        String wrong = String.format("%04d", (Integer.parseInt(stub.codeFor(NEW)) + 1) % 10000);
        submit(wrong);
        waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code leaves the old number in place and the screen open.
        assertEquals(OLD, UserInfoManager.getInstance().getMobile());
        assertFalse(activity.isFinishing());
    }
}
