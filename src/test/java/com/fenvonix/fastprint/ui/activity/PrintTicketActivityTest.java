/*
 * Drives PrintTicketActivity under Robolectric against a local PrintServiceStub, which is started
 * and signed in before each test and stopped after it. Tickets are seeded through HistoryRoutes,
 * and the same routes are read back to check what the service stored. Each test opens the screen
 * through open(), which waits for the ticket count to load. The test then clicks views and waits
 * for a text or toast change before asserting. The tests cover claiming a listed ticket and seeing
 * the count carried into the profile tab, claiming by a referrer number and its refusals, a reply
 * that arrives after the screen is destroyed, and opening the terms page.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.ui.activity.MessageActivityTest.login;
import static com.fenvonix.fastprint.ui.activity.MessageActivityTest.settle;
import static com.fenvonix.fastprint.ui.activity.MessageActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.manager.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.SpUtils;
import stubserver.HistoryRoutes;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

/**
 * Print tickets: the list, taking one, taking one by a referrer's number, the terms.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class PrintTicketActivityTest {

    /**
     * The signed-in user's number. Tickets are seeded and counted under it, and the referrer test
     * enters it to get the refusal for naming one's own number.
     */
    static final String PHONE = "13800009012";

    PrintServiceStub stub;
    HistoryRoutes history;

    @Before
    public void start() throws Exception {
        // Empties SpUtils.instances before the stub starts and the login runs, so nothing cached
        // during an earlier test is seen by this one.
        SpUtils.instances.clear();
        // The stub is started first because both the history routes and the login act on it.
        stub = new PrintServiceStub().startForApp();
        history = HistoryRoutes.of(stub);
        login(stub, PHONE);
    }

    @After
    public void stop() {
        // Stops the stub after every test, so each @Before works against a newly started one.
        stub.stop();
    }

    /**
     * Returns only once the ticket count text is non-empty, which shows the screen's first load
     * has answered. settle() then runs the remaining posted work so the list rows are laid out
     * before a test reads them.
     */
    PrintTicketActivity open() throws Exception {
        PrintTicketActivity activity = Robolectric.buildActivity(PrintTicketActivity.class).setup().get();
        waitFor(() -> activity.couponCountText.getText().length() > 0);
        settle();
        return activity;
    }

    static RecyclerView list(PrintTicketActivity activity) {
        return activity.findViewById(R.id.rv_coupon);
    }

    /**
     * Casts without checking, so the id must name a TextView inside the given row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ticketsShowAndOneIsTaken() throws Exception {
        // Two tickets are seeded as offers, and they show as two rows in seeding order. The user's
        // own count stays zero until one is claimed.
        history.addTicket(PHONE, 3, "新用户注册");
        history.addTicket(PHONE, 1, "首次打印");
        PrintTicketActivity activity = open();

        assertEquals("当前打印券：0张", activity.couponCountText.getText().toString());
        assertEquals("0", activity.usedCountText.getText().toString());
        assertEquals(2, list(activity).getChildCount());
        View first = list(activity).getChildAt(0);
        assertEquals("新用户注册", text(first, R.id.content_reason));
        assertEquals("获得免费打印券3张", text(first, R.id.content_count));

        // Claiming the first row moves its 3 tickets into the count. The wait ends only on the
        // exact text "当前打印券：3张", and settle lets the list redraw with that row removed.
        first.findViewById(R.id.claim_button).performClick();
        waitFor(() -> activity.couponCountText.getText().toString().equals("当前打印券：3张"));
        settle();
        assertEquals(1, list(activity).getChildCount());
        assertEquals("首次打印", text(list(activity).getChildAt(0), R.id.content_reason));
        // The claim is checked three ways: the stub's stored unused count, the UserInfoManager
        // cache, and later the profile tab.
        assertEquals(3, history.unusedTickets(PHONE));
        assertEquals(3, UserInfoManager.getInstance().getNotUseQuantity());

        // The wallet credit gives the profile tab a changed balance to wait for. Once the balance
        // reads 1.00 the profile has reloaded, so the coupon text is checked against fresh data
        // rather than an earlier value.
        WalletRoutes.of(stub).credit(PHONE, 1);
        MainActivity main = AppTest.openTab(4);
        TextView balance = main.findViewById(R.id.balance_text);
        waitFor(() -> balance.getText().toString().equals("1.00"));   // the profile reloaded
        assertEquals("3张", ((TextView) main.findViewById(R.id.coupon_text)).getText().toString());   // the same count
    }

    @Test
    public void aTicketByReferrerNumberOnceAndNeverAnEmptyNumber() throws Exception {
        // No tickets are seeded, and the referrer input is visible because no referrer has been
        // entered yet.
        PrintTicketActivity activity = open();
        assertEquals(View.VISIBLE, activity.couponContainer.getVisibility());
        assertTrue(activity.referralText.getText().toString().endsWith("查看操作规则>>>"));
        EditText input = activity.referrerInput;

        // An empty input is refused with a toast, and settle is enough to run the click's posted
        // work.
        activity.findViewById(R.id.btn_receive).performClick();
        settle();
        assertEquals("请输入推荐人号码！", ShadowToast.getTextOfLatestToast());

        // The user's own number is refused, and the history check confirms that no ticket was
        // granted for it.
        input.setText(PHONE);
        activity.findViewById(R.id.btn_receive).performClick();
        waitFor(() -> "领取失败：不能填写自己的号码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, history.unusedTickets(PHONE));

        // A different number grants one ticket, so the count text changes from 0 to 1.
        input.setText("13900001111");
        activity.findViewById(R.id.btn_receive).performClick();
        waitFor(() -> activity.couponCountText.getText().toString().equals("当前打印券：1张"));
        settle();
        // a referrer is named once: the input goes and the user's own code shows
        assertEquals(View.GONE, activity.couponContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.hintText.getVisibility());
        assertTrue(activity.referralText.getText().toString().startsWith("我的推荐码："));
    }

    @Test
    public void aReferrerAnswerAfterTheScreenClosedShowsNothing() throws Exception {
        // The latch holds the stub's reply for up to 5 seconds, so the answer can be released only
        // after the activity is destroyed. An interrupted wait makes the route throw.
        CountDownLatch closed = new CountDownLatch(1);
        stub.route("POST", "/api/biz/app/coupon/getCouponByEnjoy", req -> {   // the service answers late
            try {
                closed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return PrintServiceStub.Reply.ok(null);
        });
        // The controller is kept, not only the activity, so the test itself can drive pause, stop
        // and destroy.
        ActivityController<PrintTicketActivity> screen = Robolectric.buildActivity(PrintTicketActivity.class).setup();
        waitFor(() -> screen.get().couponCountText.getText().length() > 0);
        screen.get().referrerInput.setText("13900001111");
        screen.get().findViewById(R.id.btn_receive).performClick();
        // Counts the dialogs shown so far, including any opened by the click. The last assertion
        // requires this count not to grow once the late reply is handled.
        int shown = ShadowDialog.getShownDialogs().size();
        // The screen is destroyed before the latch opens, and settle runs afterwards, so the reply
        // can only arrive after destruction.
        screen.pause().stop().destroy();
        closed.countDown();
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theTermsOpen() throws Exception {
        PrintTicketActivity activity = open();
        // Nothing is really started in Robolectric, so the intent for the terms page is read from
        // the shadow, and its "url" and "title" extras are checked.
        activity.findViewById(R.id.rule).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(API.TICKET_AGREEMENT, next.getExtras().getString("url"));
        assertEquals("打印券规则", next.getExtras().getString("title"));
    }
}
