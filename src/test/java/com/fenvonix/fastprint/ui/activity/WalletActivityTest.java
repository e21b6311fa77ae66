/*
 * Tests WalletActivity's balance display and its recharge flow. After opening, each test waits for
 * the recharge amounts to load. It then places a WeChat or Alipay recharge and checks that the
 * server, where the order was never paid, reports it as unpaid. The WeChat result is simulated by
 * posting WeChatPayEvent once the activity holds an order id. Setup resets FastClickUtil's static
 * tap time, and teardown destroys the wallet so its EventBus subscription cannot answer events
 * from later tests.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.message.WeChatPayEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.util.SpUtils;
import click.FastClickUtil;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WalletActivityTest {

    private static final String PHONE = "13800000006";
    private PrintServiceStub stub;
    private ActivityController<WalletActivity> wallet;

    @Before
    public void signIn() throws Exception {
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        SignedIn.as(stub, PHONE);
        // the tap guard's last tap is static: an earlier test's tap must not swallow this one's
        Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // The last tap is placed a full MIN_INTERVAL before time zero, so this test's first tap is
        // not treated as too quick.
        lastClick.setLong(null, -FastClickUtil.MIN_INTERVAL);
    }

    @After
    public void stop() {
        // a wallet left started stays subscribed and would answer the next test's WeChat event
        if (wallet != null) wallet.pause().stop().destroy();
        stub.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private WalletActivity openLoaded() {
        wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity activity = wallet.get();
        TextView third = activity.findViewById(R.id.rb_third);
        // rb_third gets its text only when the recharge amounts arrive, so a non-empty label means
        // the page has loaded.
        SignedIn.waitFor(() -> third.getText().length() > 0);
        return activity;
    }

    private static String dialogText(Dialog dialog) {
        // The message is read from the dialog's own layout: the first child under
        // android.R.id.content, then its second child. Changing that dialog layout breaks this
        // helper.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        return ((TextView) layout.getChildAt(1)).getText().toString();
    }

    @Test
    public void walletShowsBalanceAndAmounts() {
        WalletRoutes.of(stub).credit(PHONE, 12.5);
        WalletActivity activity = openLoaded();
        assertEquals("12.5", ((TextView) activity.findViewById(R.id.tv_balance_amount)).getText().toString());
        // The third amount button shows two lines joined by "\n".
        assertEquals("50元\n送2张优惠券", ((TextView) activity.findViewById(R.id.rb_third)).getText().toString());
    }

    @Test
    public void weChatRechargeIsOrderedAndStaysUnpaid() throws Exception {
        WalletActivity activity = openLoaded();
        activity.findViewById(R.id.btn_recharge).performClick();
        // WeChat answers (through WXPayEntryActivity, as this event) once the app holds the order
        Field order = WalletActivity.class.getDeclaredField("rechargeId");
        order.setAccessible(true);
        SignedIn.waitFor(() -> {
            try {
                return order.get(activity) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The event is posted only after the order exists. The activity then asks the server about
        // that order, which reports it unpaid.
        EventBus.getDefault().post(new WeChatPayEvent("pay_success"));
        SignedIn.waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).startsWith("支付失败"));
        assertEquals("支付失败：订单未支付", dialogText(ShadowDialog.getLatestDialog()));
        // No payment reached the server, so the balance stays at 0.0.
        assertEquals(0.0, WalletRoutes.of(stub).balance(PHONE), 0);
    }

    @Test
    public void alipayRechargeIsOrderedAndStaysUnpaid() {
        WalletActivity activity = openLoaded();
        // Tapping ll_alipay selects Alipay before the recharge button is pressed.
        activity.findViewById(R.id.ll_alipay).performClick();
        activity.findViewById(R.id.btn_recharge).performClick();
        // the Alipay stand-in answers cancelled (stubs/); the app then asks the server
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).startsWith("支付失败"));
        assertEquals("支付失败：订单未支付", dialogText(ShadowDialog.getLatestDialog()));
    }
}
