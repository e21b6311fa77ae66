/*
 * Exercises the balance transfer flow. WalletActivity's transfer button leads to
 * TransBalanceActivity, which checks the phone and asks the server for the recipient, and then to
 * TransBalanceActivity2, which takes the amount and sends the transfer. Setup registers OTHER at
 * the server, signs in ME, and credits ME with 10. Robolectric does not start activities on its
 * own, so each next screen is built by hand from the intent the previous one recorded. Balances
 * are then read directly at the server through WalletRoutes.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenvonix.fastprint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.util.SpUtils;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TransBalanceActivityTest {

    private static final String ME = "13800000007", OTHER = "13800000008";
    private PrintServiceStub stub;
    private ActivityController<WalletActivity> wallet;

    @Before
    public void signIn() throws Exception {
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        // login alone registers OTHER at the server without touching the app's session. as runs
        // afterwards, so the app ends up holding ME's tokens.
        SignedIn.login(stub, OTHER);
        SignedIn.as(stub, ME);
        WalletRoutes.of(stub).credit(ME, 10);
    }

    @After
    public void stop() {
        if (wallet != null) wallet.pause().stop().destroy();   // else it hears later tests' pay events
        stub.stop();
    }

    /** From the wallet's transfer button to the recipient search. */
    private TransBalanceActivity openSearch() {
        this.wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity wallet = this.wallet.get();
        // The credited 10 is shown as the text "10.0". Waiting for it means the wallet's data has
        // loaded before the transfer button is tapped.
        SignedIn.waitFor(() -> "10.0".contentEquals(((android.widget.TextView) wallet.findViewById(R.id.tv_balance_amount)).getText()));
        wallet.findViewById(R.id.tv_balance_trans).performClick();
        Intent search = shadowOf(wallet).getNextStartedActivity();
        // The transfer intent carries the current balance, 10.0, as its amount extra. Building the
        // search page from that same intent passes the balance on.
        assertEquals(10.0, search.getDoubleExtra("amount", 0), 0);
        return Robolectric.buildActivity(TransBalanceActivity.class, search).setup().get();
    }

    private static void search(TransBalanceActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.mEtAccount)).setText(phone);
        activity.findViewById(R.id.mBtnTransBalance).performClick();
    }

    @Test
    public void allTransfersTheWholeBalanceToTheUserFoundByPhone() {
        TransBalanceActivity searchPage = openSearch();
        search(searchPage, OTHER);
        // The confirmation screen starts only after the server has answered the recipient lookup,
        // so the test waits for the started intent.
        SignedIn.waitFor(() -> shadowOf(searchPage).peekNextStartedActivity() != null);
        TransBalanceActivity2 confirm = Robolectric.buildActivity(TransBalanceActivity2.class,
                shadowOf(searchPage).getNextStartedActivity()).setup().get();
        assertEquals(OTHER, ((android.widget.TextView) confirm.findViewById(R.id.mTvNumber)).getText().toString());

        confirm.findViewById(R.id.mTvAllBalance).performClick();                // 全部
        // The whole-balance button fills in 10.0 as "10", with no decimal part.
        assertEquals("10", ((EditText) confirm.findViewById(R.id.mEtCount)).getText().toString());
        confirm.findViewById(R.id.mBtnConfirm).performClick();
        // The transfer is checked at the server. ME's balance drops to 0 and OTHER's rises to 10.
        SignedIn.waitFor(() -> WalletRoutes.of(stub).balance(ME) == 0.0);
        assertEquals(10.0, WalletRoutes.of(stub).balance(OTHER), 0);
        // The balance changes at the service before its answer reaches the app: wait for the screen
        SignedIn.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(WalletActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transferRecordsOpenFromTheToolbar() {
        TransBalanceActivity activity = openSearch();
        activity.findViewById(R.id.right_text).performClick();
        assertEquals(TransRecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidOwnOrUnknownPhoneIsRefused() {
        TransBalanceActivity activity = openSearch();
        // A 7-digit number is refused on the device with no request sent, so its toast is already
        // there without waiting.
        search(activity, "1380000");
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        // Entering the signed-in user's own phone is also refused locally.
        search(activity, ME);
        assertEquals("余额不能转让给本人！", ShadowToast.getTextOfLatestToast());
        // A well-formed but unknown phone does go to the server, so its toast arrives
        // asynchronously and must be waited for.
        search(activity, "13900000000");
        SignedIn.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void amountOverTheBalanceIsRefused() {
        // The confirmation screen is built directly from hand-made extras, skipping the search.
        // Asking for 11 against an amount of 10.0 is refused locally, and the server balance stays
        // at 10.
        Intent intent = new Intent().putExtra("id", 2).putExtra("phone", OTHER).putExtra("amount", 10.0);
        TransBalanceActivity2 confirm = Robolectric.buildActivity(TransBalanceActivity2.class, intent).setup().get();
        ((EditText) confirm.findViewById(R.id.mEtCount)).setText("11");
        confirm.findViewById(R.id.mBtnConfirm).performClick();
        assertEquals("当前K币不足！", ShadowToast.getTextOfLatestToast());
        assertEquals(10.0, WalletRoutes.of(stub).balance(ME), 0);
    }
}
