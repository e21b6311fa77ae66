/*
 * Walks a user through pricing and paying for a file on the print list. Setup clears the stored
 * preferences, resets FastClickUtil's last tap, starts a stub server, logs in and puts one
 * five-page PDF on the list. openSettings opens MainActivity on the print tab, taps the first
 * row's button, builds PrintSettingActivity from the intent that tap started, and waits for three
 * rules to load. tap() moves the paused clock forward before each click, so repeated clicks get
 * through. Tests then read the price text, work the pickers, pay by balance, tickets, WeChat or
 * Alipay, and check the stub's print log, balance and ticket count and the screens that follow.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.PrintTestSupport.PHONE;
import static com.fenvonix.fastprint.PrintTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.PrintTestSupport;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.DeviceInfoBean;
import com.fenvonix.fastprint.bean.response.PrintedBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.wxapi.WXPayEntryActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.adapter.PrintTaskAdapter;
import app.dialog.WheelPickerDialog;
import app.folder.PrintedFragment;
import app.folder.WaitingPrintFragment;
import app.util.SpUtils;
import click.FastClickUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.DeviceRoutes;
import stubserver.HistoryRoutes;
import stubserver.PrintRoutes;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

/**
 * Print settings of a file on the print list: the price on the stand-in's rules (A4 single-sided
 * 0.10 / 0.50 a page for balance, 0.20 / 1.00 otherwise; double-sided 2 pages a sheet at
 * 0.15 / 0.80, otherwise 0.30 / 1.50), and payment.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PrintSettingActivityTest {

    /**
     * State shared between openSettings and the tests: main and list are the list screen, started
     * is the intent the row tap sent, screen and settings are the settings screen, and fileId is
     * the print log id of the file added in setup.
     */
    PrintServiceStub stub;
    PrintRoutes print;
    ActivityController<MainActivity> main;
    WaitingPrintFragment list;
    Intent started;
    ActivityController<PrintSettingActivity> screen;
    PrintSettingActivity settings;
    int fileId;

    @Before
    public void loggedInWithAFileOnTheList() throws Exception {
        SpUtils.instances.clear();
        // the clock starts over in each test: forget a tap of an earlier one
        Field lastClick = FastClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // FastClickUtil keeps its last tap time in a static field that outlives a test. At
        // -MIN_INTERVAL, a first tap at clock time zero is already a full interval later.
        lastClick.setLong(null, -FastClickUtil.MIN_INTERVAL);
        stub = new PrintServiceStub().startForApp();
        print = PrintRoutes.of(stub);
        PrintTestSupport.login(stub);
        // All the prices below are worked from this five-page file; its id is kept so the order
        // can be looked up later.
        fileId = print.sendToPrint(PHONE, "报告.pdf", 5).id;
    }

    @After
    public void stop() {
        // A payment may already have finished and destroyed the settings screen, so it is torn
        // down only if still alive; main is torn down only if a test opened it.
        if (screen != null && !settings.isDestroyed()) screen.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        stub.stop();
    }

    static PrintTaskAdapter.PrintTaskViewHolder firstRow(WaitingPrintFragment list) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Lays the list out 4000 pixels tall so the first rows get view holders, then returns
        // position 0's holder, which is null when the list is empty.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return (PrintTaskAdapter.PrintTaskViewHolder) rv.findViewHolderForAdapterPosition(0);
    }

    /** The list tab, then the row's "设置" button, as a user opens the settings. */
    void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().tabBar.check(R.id.tab_print);
        // Once the print tab is checked, tabs[1] is the waiting-print fragment.
        list = (WaitingPrintFragment) main.get().tabs[1];
        waitUntil("list", () -> list.records.size() == 1);
        // The row's button starts PrintSettingActivity through MainActivity. That intent is kept
        // in started, so a result can later be fed back for it.
        firstRow(list).actionButton.performClick();
        started = shadowOf(main.get()).getNextStartedActivity();
        screen = Robolectric.buildActivity(PrintSettingActivity.class, started).setup();
        settings = screen.get();
        // Prices shown before the rules arrive are not final, so every test waits for all three.
        waitUntil("rules", () -> settings.rules.size() == 3);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    String price() {
        return text(settings.tvPriceDesc);
    }

    /** Taps the view once the screen's guard against repeated taps has passed. */
    void tap(int id) {
        // Moves the paused clock forward 600 ms first, so a click that follows another one is not
        // dropped by the repeated-tap guard.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        settings.findViewById(id).performClick();
    }

    @Test
    public void withNoAreaKnownTheRegionOfTheDeviceLastLookedUpIsMatched() throws Exception {
        // The device number is queried with the login token over a plain OkHttp call made outside
        // the app's screens, and the app's own area is then cleared. The screen therefore has to
        // fetch the last looked-up area to arrive at 西丽校区.
        DeviceRoutes.of(stub).addDevice("20240601", "黑白激光", "图书馆", 22.54, 113.94, true, "西丽校区");
        // looked up on another phone to bind it, as the device number screen does
        new OkHttpClient().newCall(new Request.Builder().url(API.GET_AREA_Code + "?code=20240601")
                .header("Authorization", TokenManager.getInstance().getBearerToKen()).build()).execute().close();
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
        openSettings();
        assertEquals("西丽校区", DeviceInfoManager.getInstance().getAreaInfoBean().getTitle());
    }

    @Test
    public void priceFollowsColourCopiesRulePagesAndPayMethod() {
        openSettings();
        assertEquals("报告.pdf", text(settings.toolbar.findViewById(R.id.title)));
        // The defaults are the whole range 1~5, one copy, black and white, A4 single-sided, paid
        // by balance: 5 pages x 0.10 = 0.5, with an old price of 5 x 0.20 = 1.0.
        assertEquals("1~5", text(settings.pageRangeTV));
        assertEquals("￥0.5", price());
        assertEquals("￥1.0", text(settings.tvOldPrice));

        // Colour at 0.50 a page for 5 pages gives 2.5.
        tap(R.id.tv_color);
        assertEquals("￥2.5", price());

        tap(R.id.layoutCopies);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) findPicker(picker.getWindow().getDecorView())).setValue(2);
        picker.findViewById(R.id.tv_submit).performClick();
        assertEquals("3", text(settings.tvCopies));
        assertEquals("￥7.5", price());

        settings.flexBoxRules.getChildAt(1).performClick();          // A4 double-sided: 3 sheets a copy
        // 3 sheets a copy x 3 copies = 9 sheets at 0.80 each.
        assertEquals("￥7.2", price());

        tap(R.id.page_layout);
        WheelPickerDialog range = (WheelPickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), range.startItems);  // no page past the file
        // Start index 3 is page 4 of startItems; with the end wheel on index 1, the range comes
        // out as 2~4, lower page first.
        range.startWheel.setCurrentItem(3);
        range.endWheel.setCurrentItem(1);
        range.findViewById(R.id.tv_confirm).performClick();
        assertEquals("2~4", text(settings.pageRangeTV));
        assertEquals("￥4.8", price());                                // 2 sheets x 3 x 0.80

        // Leaving balance payment drops the discount: 6 sheets at 1.50 each, and the struck old
        // price is hidden.
        tap(R.id.cb_wechat_pay);
        assertEquals("￥9.0", price());                                // original 1.50 a sheet
        assertEquals(View.GONE, settings.tvOldPrice.getVisibility());
    }

    @Test
    public void previewOpensTheFile() {
        openSettings();
        // The toolbar's right text opens OnlyPreviewActivity with the file's name and the url
        // stored in the print log.
        settings.toolbar.findViewById(R.id.right_text).performClick();
        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(OnlyPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("报告.pdf", preview.getStringExtra("file_name"));
        assertEquals(print.log(fileId).fileUrl, preview.getStringExtra("file_url"));
    }

    /**
     * Depth-first search of a view tree for the first NumberPicker; returns null if there is none.
     */
    static View findPicker(View v) {
        if (v instanceof NumberPicker) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findPicker(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void balanceZeroIsRefusedAsInsufficient() {
        openSettings();
        // With no credit the balance is 0, so paying by balance brings up the top-up question.
        // After a second of looper time the order is still unpaid (status 0) and the balance is
        // unchanged.
        tap(R.id.tv_topup);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的余额不足是否去充值？", text(dialog.findViewById(R.id.content_text)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, print.log(fileId).orderStatus);
        assertEquals(0.0, print.balance(PHONE), 0);
    }

    @Test
    public void aBalanceSetOnTheStandInPaysAndThePrintedOrderGoesToTheHistory() {
        WalletRoutes.of(stub).credit(PHONE, 10);                      // the wallet's balance pays
        openSettings();
        tap(R.id.tv_topup);
        // A successful payment finishes the settings screen. The stub records status 1, a real pay
        // of 0.5 and a balance of 10 - 0.5 = 9.5, and the list row shows the paid price.
        waitUntil("paid", () -> settings.isFinishing());
        assertEquals(1, print.log(fileId).orderStatus);
        assertEquals(0.5, print.log(fileId).realPay, 0);
        assertEquals(9.5, print.balance(PHONE), 1e-9);
        assertEquals("黑白 A4单面 ¥0.5 余额支付", text(firstRow(list).priceText));
        assertEquals("已付款", text(firstRow(list).priceStatusText));

        // a device bound a moment ago, as binding one does; the list offers to print now
        DeviceInfoManager.getInstance().setDeviceInfoBean(GsonHelper.parse("{\"code\":\"D001\"}", DeviceInfoBean.DataBean.class));
        // bind_device_time is set to the current time, so the bind counts as recent. receiveResult
        // then delivers the settings screen's result to MainActivity for the started intent, which
        // brings up the menu with 立即打印 first.
        SpUtils.getDefault().putLong("bind_device_time", System.currentTimeMillis());
        shadowOf(main.get()).receiveResult(started, 1001, shadowOf(settings).getResultIntent());
        Dialog menu = ShadowDialog.getLatestDialog();
        TextView printNow = ((ViewGroup) menu.findViewById(R.id.item_container)).getChildAt(0).findViewById(R.id.item_text);
        assertEquals("立即打印", text(printNow));
        printNow.performClick();
        // Printing moves the order to PRINTED and off the waiting list. The history's
        // PrintedFragment, found by its tag, then lists it exactly once.
        waitUntil("printed", () -> print.log(fileId).status == PrintRoutes.PRINTED);
        waitUntil("list follows", () -> list.records.isEmpty());
        HistoryPrintActivity history = Robolectric.buildActivity(HistoryPrintActivity.class).setup().get();
        PrintedFragment printed = (PrintedFragment) history.getSupportFragmentManager().findFragmentByTag("MyCollection");
        waitUntil("history", () -> printed.records.size() == 1);
        PrintedBean.DataBean.RecordsBean order = printed.records.get(0);
        // The fields are joined into one string so a mismatch shows all of them at once: name,
        // pages, rule, real pay and enterprise id.
        assertEquals("报告.pdf 5 A4单面 0.5 0", order.getFileName() + " " + order.getFilePage() + " "
                + order.getRuleName() + " " + order.getRealPay() + " " + order.getEnterpriseId());
    }

    @Test
    public void ticketsPayUnitsAndAreUsedUp() throws Exception {
        WalletRoutes.of(stub).credit(PHONE, 10);
        HistoryRoutes history = HistoryRoutes.of(stub);
        // The ticket is added to the stub and accepted through the signed-in API before the screen
        // opens, so the screen finds 3 usable tickets when it loads.
        SignedIn.post(stub, TokenManager.getInstance().getAccessToken(), "/app/coupon/acceptCoupon",
                "id", String.valueOf(history.addTicket(PHONE, 3, "新用户注册")));
        openSettings();
        AppTest.tap(settings.cbTakePrintCoupon);                      // the box uses them as its row does
        assertTrue(settings.cbTakePrintCoupon.isChecked());
        assertEquals("本次可用打印券3张", text(settings.tvUseCouponCount));
        assertEquals("￥0.2", price());                               // 5 pages, 3 of them on tickets
        tap(R.id.tv_topup);
        waitUntil("paid", () -> settings.isFinishing());
        // The 2 pages not covered by tickets cost 2 x 0.10 = 0.2. After paying, no ticket is left
        // and the balance is 10 - 0.2 = 9.8.
        assertEquals(0, history.unusedTickets(PHONE));
        assertEquals(9.8, print.balance(PHONE), 1e-9);
    }

    @Test
    public void aRealPayOtherThanThePriceIsRefused() throws Exception {
        WalletRoutes.of(stub).credit(PHONE, 10);
        // Calls the pay endpoint directly with realPay 0 for the default five-page order; the stub
        // names the expected 0.50 and leaves both the order and the balance untouched.
        String answer = SignedIn.post(stub, TokenManager.getInstance().getAccessToken(), "/app/printlog/pay",
                "printLogId", String.valueOf(fileId), "printRuleId", "1", "startPage", "1", "endPage", "5",
                "copies", "1", "isColor", "0", "printType", "0", "couponNum", "0", "realPay", "0");
        assertTrue(answer, answer.contains("支付金额有误，应付0.50元"));
        assertEquals(0, print.log(fileId).orderStatus);
        assertEquals(10.0, print.balance(PHONE), 0);
    }

    @Test
    public void theWalletDetailsOfAPaymentShowTheOrder() {
        WalletRoutes.of(stub).credit(PHONE, 10);
        openSettings();
        tap(R.id.tv_topup);
        waitUntil("paid", () -> settings.isFinishing());
        WalletListActivity log = Robolectric.buildActivity(WalletListActivity.class).setup().get();
        RecyclerView rows = log.findViewById(R.id.rv_list);
        // One payment leaves two rows in the wallet log. Tapping position 0 opens
        // WalletDetailsActivity, whose fields fill only after its own request, hence the wait.
        waitUntil("log", () -> rows.getAdapter().getItemCount() == 2);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        WalletDetailsActivity details = Robolectric.buildActivity(WalletDetailsActivity.class,
                shadowOf(log).getNextStartedActivity()).setup().get();
        TextView file = details.findViewById(R.id.tv_file_name);
        waitUntil("details", () -> file.getText().length() > 0);
        assertEquals("报告.pdf", text(file));
        assertEquals("A4单面，黑白，打印范围1-5，份数1", text(details.findViewById(R.id.tv_rule)));
        // Unit price 0.1 and original 1.0 for 5 pages, with 0.5 actually paid.
        assertEquals("单价：0.1，原价：1.0，实付：0.5", text(details.findViewById(R.id.tv_price)));
    }

    @Test
    public void weChatAndAlipayAnswerUnpaid() {
        openSettings();
        tap(R.id.cb_wechat_pay);
        // Without the balance discount: 5 x 0.20 = 1.0.
        assertEquals("￥1.0", price());
        tap(R.id.tv_topup);
        // orderId is set once the WeChat order has been placed; only then is an answer handed to
        // the entry activity.
        waitUntil("WeChat order", () -> settings.orderId != null);
        // WeChat hands its answer to the app's entry activity
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
        launch.errCode = -2;   // a mini program's answer is no payment's
        entry.onResp(launch);
        // A launch answer is not a payment result, so no unpaid dialog appears.
        assertEquals(0, unpaidDialogs());
        PayResp resp = new PayResp();
        // errCode 0 alone does not make the order paid: the stub still holds it unpaid, and the
        // unpaid dialog appears.
        resp.errCode = 0;
        entry.onResp(resp);
        waitUntil("unpaid", () -> unpaidDialogs() == 1);
        assertEquals(0, print.log(fileId).orderStatus);

        tap(R.id.cb_alipay);
        tap(R.id.tv_topup);
        waitUntil("Alipay unpaid", () -> unpaidDialogs() == 2);   // the Alipay stand-in answers on the pay thread
        assertEquals(0, print.log(fileId).orderStatus);
        // Neither method changed the order or the balance.
        assertEquals(0.0, print.balance(PHONE), 0);
    }

    @Test
    public void aBatchPaidByWeChatClosesOnceTheServiceConfirmsIt() {
        // A second file gives two rows. selectToggle enters selection, both rows are tapped, and
        // the batch setting button opens one settings screen for both.
        print.sendToPrint(PHONE, "讲义.pdf", 3);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().tabBar.check(R.id.tab_print);
        list = (WaitingPrintFragment) main.get().tabs[1];
        // The wait also covers the refresh settling, so the taps land on rows that will not be
        // rebuilt.
        waitUntil("list", () -> list.records.size() == 2 && list.refreshLayout.getState() == RefreshState.None);
        list.selectToggle.performClick();
        firstRow(list).itemView.performClick();
        firstRow(list);                                               // lays the rows out again
        ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        list.batchSettingLayout.performClick();
        screen = Robolectric.buildActivity(PrintSettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        settings = screen.get();
        waitUntil("rules", () -> settings.rules.size() == 3);
        tap(R.id.cb_wechat_pay);
        tap(R.id.tv_topup);
        waitUntil("WeChat order", () -> settings.orderId != null);
        // The stub marks the order paid before the WeChat answer arrives, so the check that
        // follows the answer finds it paid and the screen closes.
        print.paidByThirdParty(settings.orderId);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        waitUntil("closed", () -> settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());   // no one row's menu
        waitUntil("list follows", () -> list.records.stream().allMatch(r -> r.getOrderStatus() == 1));
    }

    @Test
    public void aFailedAreaLookupStillLoadsTheRules() {
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
        // The area lookup throws on the stub; openSettings still reaching three rules is the whole
        // check.
        stub.route("GET", "/api/biz/app/area/last", req -> { throw new IllegalStateException("down"); });
        openSettings();                                               // waits for the rules
    }

    @Test
    public void aFailedLocationAreaLookupStillLoadsTheRules() {
        DeviceInfoManager.getInstance().setAreaInfoBean(null);       // no device looked up: the location is matched
        SpUtils.getDefault().putBoolean("agree_location", true);
        // The agreed location flag and a set position make the screen match an area by location,
        // and that request is the one made to fail here.
        MapActivityTest.locateAt(22.54, 113.94);
        stub.route("GET", "/api/biz/app/area/info", req -> { throw new IllegalStateException("down"); });
        openSettings();
    }

    /** Dialogs shown so far that say the order is not paid. */
    static long unpaidDialogs() {
        // Counts every dialog shown so far, including closed ones, whose first non-empty text is
        // the unpaid message; each unpaid answer adds one.
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            TextView t = findText(d.getWindow().getDecorView());
            return t != null && t.getText().toString().equals("支付失败：订单未支付");
        }).count();
    }

    static TextView findText(View v) {
        // Depth-first search that returns the first TextView with any text, so only a dialog whose
        // first text is the message is counted.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
