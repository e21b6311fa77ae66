/*
 * Drives PrintedFragment, the print-history list, inside HistoryPrintActivity against a
 * PrintServiceStub whose HistoryRoutes hold the user's printed orders. Each test logs in and seeds
 * orders by sending a file to print with PrintRoutes, then moving it into history with a status
 * and print time. It opens the screen, waits for records and the refresh state to settle, and
 * works rows, row menus, select mode and the refresh layout. Screens an action leads to are
 * checked through the started intents; the main screen that print-again starts is built from its
 * intent so its print-list tab can be read. The screen and next controllers are destroyed in
 * stop() before the stub goes down.
 */
package app.folder;

import static com.fenvonix.fastprint.PrintTestSupport.PHONE;
import static com.fenvonix.fastprint.PrintTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.PrintTestSupport;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.response.PrintedBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.FaultReporteActivity;
import com.fenvonix.fastprint.ui.activity.FilePreviewActivity;
import com.fenvonix.fastprint.ui.activity.HistoryPrintActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import com.scwang.smart.refresh.layout.constant.RefreshState;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;

import app.adapter.PrintedListAdapter;
import app.util.SpUtils;
import stubserver.HistoryRoutes;
import stubserver.PrintRoutes;
import stubserver.PrintServiceStub;

/**
 * The print history (the main screen's record tab, and the screen the upload tab's "打印记录"
 * opens), against the stand-in with printed orders.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PrintedFragmentTest {

    /**
     * Orders printed this long ago show "已打印" with "再次打印", while orders stamped with now() show
     * "可申报" with "故障申报", as the first test asserts.
     */
    static final String LONG_AGO = "2020-01-01T10:00:00";

    PrintServiceStub stub;
    HistoryRoutes history;
    /**
     * screen is held only for its lifecycle; next holds the MainActivity that print-again starts.
     */
    ActivityController<?> screen;
    ActivityController<MainActivity> next;
    PrintedFragment list;

    @Before
    public void loggedIn() throws Exception {
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        history = HistoryRoutes.of(stub);
        PrintTestSupport.login(stub);
    }

    @After
    public void stop() {
        // Either may be null: a test that never opened the screen leaves it null, and
        // deleteOneFromItsMenu clears screen after destroying it itself.
        if (screen != null) screen.pause().stop().destroy();
        if (next != null) next.pause().stop().destroy();
        stub.stop();
    }

    /** The history screen, as the upload tab's "打印记录" opens it. */
    HistoryPrintActivity openHistory() {
        ActivityController<HistoryPrintActivity> c = Robolectric.buildActivity(HistoryPrintActivity.class).setup();
        screen = c;
        // The list fragment is found by the tag "MyCollection" that the history screen adds it
        // under.
        list = (PrintedFragment) c.get().getSupportFragmentManager().findFragmentByTag("MyCollection");
        return c.get();
    }

    /** The main screen as started (index 1: its print list tab). */
    WaitingPrintFragment printList(Intent started) {
        // Checks that the intent targets MainActivity with index 1, then builds the activity from
        // that exact intent so the tab sees what the history sent.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index", -1));
        next = Robolectric.buildActivity(MainActivity.class, started).setup();
        return (WaitingPrintFragment) next.get().tabs[1];
    }

    /** A 3-page order of the print list moved into the history, as printing it does; its id. */
    int printed(String name, int status, String printTime) {
        // sendToPrint puts a 3-page order on the print list, and addPrinted moves it into history
        // with the given status and time, returning the history id that later assertions look up.
        return history.addPrinted(PHONE, PrintRoutes.of(stub).sendToPrint(PHONE, name, 3), status, printTime);
    }

    static String now() {
        // Same pattern as LONG_AGO, so a fresh order's time is sent in the same form.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    PrintedListAdapter.PrintedViewHolder row(int position) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // A 20000-pixel height lays out every row of a 20-row page;
        // findViewHolderForAdapterPosition returns null for any position not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return (PrintedListAdapter.PrintedViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps the item of the row menu (the "更多" button's sheet) that reads label. */
    static void menuItem(String label) {
        // Searches the latest dialog's items for an exact label and fails with the label named, so
        // a missing option fails the test clearly.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.item_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = items.getChildAt(i).findViewById(R.id.item_text);
            if (text(item).equals(label)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    @Test
    public void historyShowsOrdersWithTheirStateRefreshesAndLoadsMore() {
        // 18 old orders plus 其他, 刚打印 and 申报中 make 21, one more than the 20-row first page. The
        // newest added lists first, so 申报中 is row 0 and 旧1 comes last.
        for (int i = 1; i <= 18; i++) printed("旧" + i + ".pdf", 1, LONG_AGO);
        PrintRoutes.PrintLog other = PrintRoutes.of(stub).sendToPrint(PHONE, "其他.docx", 3);
        other.ruleName = "A4单面";
        other.realPay = 0.3;
        // Status 0 with no print time is the case whose row later shows empty status and action
        // texts.
        history.addPrinted(PHONE, other, 0, null);
        printed("刚打印.docx", 1, now());
        printed("申报中.xlsx", -1, LONG_AGO);
        openHistory();
        waitUntil("first page", () -> list.records.size() == 20);

        assertEquals("申报中.xlsx", text(row(0).name));
        assertEquals("共3页", text(row(0).pageCount));
        assertEquals("后台处理中", text(row(0).statusText));
        assertEquals("再次打印", text(row(0).actionButton));
        assertEquals("可申报", text(row(1).statusText));
        assertEquals("故障申报", text(row(1).actionButton));
        // The detail line combines the ruleName and realPay set above, with the payment shown as
        // 余额支付.
        assertEquals("黑白 A4单面 ¥0.3 余额支付", text(row(2).detail));
        assertEquals("已打印", text(row(3).statusText));
        assertEquals("再次打印", text(row(3).actionButton));

        waitUntil("refresh settled", () -> list.refreshLayout.getState() == RefreshState.None);   // else load-more is ignored
        // The second page holds the one remaining order, 旧1.pdf, which is appended at position 20.
        list.refreshLayout.autoLoadMore();
        waitUntil("second page", () -> list.records.size() == 21 && list.refreshLayout.getState() == RefreshState.None);
        assertEquals("旧1.pdf", list.records.get(20).getFileName());

        // A 22nd order; the refresh reloads only the first page, so records falls back to 20 with
        // 新.pdf first and 其他 moves from row 2 to row 3.
        printed("新.pdf", 1, LONG_AGO);
        list.refreshLayout.autoRefresh();
        waitUntil("refreshed", () -> list.records.size() == 20 && list.records.get(0).getFileName().equals("新.pdf"));
        assertEquals(View.GONE, list.hintLayout.getVisibility());
        assertEquals("其他.docx", text(row(3).name));             // its row held a printed order before
        assertEquals("", text(row(3).statusText));
        assertEquals("", text(row(3).actionButton));
    }

    @Test
    public void notLoggedInShowsTheEmptyHintAndLoggingInLoadsTheHistory() {
        printed("a.pdf", 1, LONG_AGO);
        // The bearer token is saved so the login can be restored later; split(" ") gives the two
        // parts update takes.
        String bearer = TokenManager.getInstance().getBearerToKen();
        TokenManager.getInstance().update("", "", "");
        // Clearing the token and setting NOT_LOGGED_IN makes the screen open logged out.
        UserStatus.getInstance().setMyState(MyState.NOT_LOGGED_IN);
        openHistory();
        waitUntil("empty hint", () -> list.hintLayout.getVisibility() == View.VISIBLE
                && list.refreshLayout.getState() == RefreshState.None);   // else the login's refresh is ignored
        assertEquals("暂无数据", list.hintLayout.textView.getText().toString());
        assertEquals(0, list.adapter.getItemCount());

        String[] parts = bearer.split(" ");
        TokenManager.getInstance().update(parts[0], parts[1], "");
        // The sticky "login" event makes the list load without reopening the screen; the "exit"
        // event below empties it again.
        EventBus.getDefault().postSticky(new LoginStateChangeEvent("login"));
        waitUntil("history", () -> list.records.size() == 1);
        assertEquals(View.GONE, list.hintLayout.getVisibility());

        EventBus.getDefault().postSticky(new LoginStateChangeEvent("exit"));
        waitUntil("cleared", () -> list.adapter.getItemCount() == 0);
        assertEquals("暂无数据", list.hintLayout.textView.getText().toString());
    }

    @Test
    public void noOrdersShowsTheEmptyHint() {
        openHistory();
        waitUntil("empty hint", () -> list.hintLayout.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", list.hintLayout.textView.getText().toString());
        screen.recreate();   // a rotation: the restored list stays the only one
        // Exactly one fragment after recreate shows the restored list was not joined by a second
        // one.
        assertEquals(1, ((HistoryPrintActivity) screen.get()).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void printAgainGoesToThePrintList() {
        // Seven pages, unlike the usual 3, so the record reaching the print list can be identified
        // by its page count.
        int id = history.addPrinted(PHONE, PrintRoutes.of(stub).sendToPrint(PHONE, "a.pdf", 7), 1, LONG_AGO);
        HistoryPrintActivity activity = openHistory();
        waitUntil("list", () -> list.records.size() == 1 && list.refreshLayout.getState() == RefreshState.None);

        // For an old printed order the action button is "再次打印"; the history records the resend and
        // the screen finishes.
        row(0).actionButton.performClick();
        waitUntil("sent again", () -> history.printedAgain(PHONE).contains(id));
        waitUntil("back to the print list", activity::isFinishing);
        WaitingPrintFragment printList = printList(shadowOf(activity).getNextStartedActivity());
        waitUntil("print list", () -> printList.records.size() == 1);
        assertEquals("a.pdf", printList.records.get(0).getFileName());
        assertEquals(7, printList.records.get(0).getFilePage());
    }

    @Test
    public void printSeveralAgainFromTheChoice() {
        printed("a.pdf", 1, LONG_AGO);
        printed("b.pdf", 1, LONG_AGO);
        HistoryPrintActivity activity = openHistory();
        waitUntil("list", () -> list.records.size() == 2 && list.refreshLayout.getState() == RefreshState.None);

        // The toolbar's right text switches on select mode, where tapping a row selects it instead
        // of opening it.
        list.toolbar.rightText.performClick();
        row(0).itemView.performClick();
        row(1).itemView.performClick();
        list.printButton.performClick();
        waitUntil("sent", () -> shadowOf(activity).peekNextStartedActivity() != null);
        WaitingPrintFragment printList = printList(shadowOf(activity).getNextStartedActivity());
        waitUntil("print list", () -> printList.records.size() == 2);
        // The two orders arrive on the print list in the order they were chosen.
        assertEquals("b.pdf", printList.records.get(1).getFileName());
    }

    @Test
    public void deleteSeveralOrders() {
        printed("a.pdf", 1, LONG_AGO);
        int b = printed("b.pdf", 1, LONG_AGO);
        printed("c.pdf", 1, LONG_AGO);
        openHistory();
        waitUntil("list", () -> list.records.size() == 3 && list.refreshLayout.getState() == RefreshState.None);

        list.toolbar.rightText.performClick();
        // In select mode the toolbar text turns to 取消 and the select bar appears.
        assertEquals("取消", text(list.toolbar.rightText));
        assertEquals(View.VISIBLE, list.selectBar.getVisibility());
        row(0).itemView.performClick();
        row(2).itemView.performClick();
        // Rows 0 and 2 are c.pdf and a.pdf, so only b.pdf should survive the delete.
        assertEquals("已选(2)", text(list.selectedCount));
        list.deleteButton.performClick();
        waitUntil("deleted", () -> list.records.size() == 1);
        assertEquals(Arrays.asList(b), history.printedIds(PHONE));
        assertEquals("b.pdf", list.records.get(0).getFileName());
        // A completed delete also leaves select mode and hides the bar.
        assertFalse(list.checkMode);
        assertEquals(View.GONE, list.selectBar.getVisibility());
    }

    @Test
    public void deleteOneFromItsMenu() throws Exception {
        int a = printed("a.pdf", 1, LONG_AGO);
        printed("b.pdf", 1, LONG_AGO);
        openHistory();
        waitUntil("list", () -> list.records.size() == 2 && list.refreshLayout.getState() == RefreshState.None);

        // stateButton opens the row's 更多 sheet, which holds 删除.
        row(0).stateButton.performClick();
        menuItem("删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除本条记录？", text(confirm.findViewById(R.id.content_text)));
        confirm.findViewById(R.id.right_button).performClick();
        waitUntil("deleted", () -> list.records.size() == 1);
        assertEquals(Arrays.asList(a), history.printedIds(PHONE));

        Semaphore left = new Semaphore(0);       // again, leaving before the answer
        // The delete route's handler now blocks until released, holding the second delete's answer
        // back.
        stub.route("POST", "/api/biz/app/printlog/delete", req -> {
            left.acquireUninterruptibly();
            return PrintServiceStub.Reply.ok(null);
        });
        row(0).stateButton.performClick();
        menuItem("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // Destroyed before the release; setting screen to null keeps stop() from destroying it a
        // second time.
        screen.pause().stop().destroy();
        screen = null;
        left.release();
        // The pause lets the reply come back; idling the looper then runs it against the destroyed
        // screen, and nothing must throw.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();           // the answer reaches no detached screen
    }

    @Test
    public void anOrderDeletedInItsPreviewLeavesTheList() {
        printed("a.pdf", 1, LONG_AGO);
        int b = printed("b.pdf", 1, LONG_AGO);
        HistoryPrintActivity activity = openHistory();
        waitUntil("list", () -> list.records.size() == 2 && list.refreshLayout.getState() == RefreshState.None);

        // Tapping a row outside select mode opens its preview, with type 6 in the intent.
        row(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(6, started.getIntExtra("type", -1));
        deleteInPreview(started);
        // The still-open list drops b.pdf as soon as the preview's delete finishes, without a
        // reload.
        assertEquals(1, list.records.size());
        assertEquals("a.pdf", list.records.get(0).getFileName());
        assertFalse(history.printedIds(PHONE).contains(b));

        row(0).itemView.performClick();          // again, while the system closes the history
        started = shadowOf(activity).getNextStartedActivity();
        // The history is destroyed before the preview deletes, so the delete event waits until a
        // new list exists.
        screen.pause().stop().destroy();
        deleteInPreview(started);
        openHistory();                           // the waiting delete event meets an empty list
        waitUntil("empty hint", () -> list.hintLayout.getVisibility() == View.VISIBLE);
        // EventBus logs "Could not dispatch" when a subscriber throws, so no such log means the
        // event reached the empty list without failing.
        assertFalse(ShadowLog.getLogsForTag("EventBus").stream().anyMatch(l -> l.msg.startsWith("Could not dispatch")));
    }

    /** Deletes the order of the preview started, from its menu; the preview closes. */
    static void deleteInPreview(Intent started) {
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class, started).setup().get();
        preview.findViewById(R.id.btn_more).performClick();
        menuItem("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // The preview finishes itself after its delete succeeds, which is the signal that the
        // delete is done.
        waitUntil("deleted", preview::isFinishing);
    }

    @Test
    public void aRecentOrderOpensItsFaultReport() {
        // An order printed now is within the report window, so its action button opens
        // FaultReporteActivity with the record as the "object_bean" extra.
        int id = printed("a.pdf", 1, now());
        HistoryPrintActivity activity = openHistory();
        waitUntil("list", () -> list.records.size() == 1 && list.refreshLayout.getState() == RefreshState.None);

        row(0).actionButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaultReporteActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, ((PrintedBean.DataBean.RecordsBean) started.getSerializableExtra("object_bean")).getId());
        FaultReporteActivity report = Robolectric.buildActivity(FaultReporteActivity.class, started).setup().get();
        assertEquals("a.pdf", text(report.findViewById(R.id.mTvFileName)));
    }

    @Test
    public void aReportBeingHandledIsCancelledFromItsMenu() throws Exception {
        int id = printed("a.pdf", 1, now());
        // Filing a report sets the order's status to -1, which the wait below checks before using
        // the menu.
        stubReport(id);
        openHistory();
        waitUntil("list", () -> list.records.size() == 1 && list.records.get(0).getStatus() == -1
                && list.refreshLayout.getState() == RefreshState.None);

        row(0).stateButton.performClick();
        menuItem("取消申报");
        // Cancelling removes the report on the server, and the list's refresh brings the status
        // back to 1, shown as 可申报.
        waitUntil("cancelled", () -> history.report(PHONE, id) == null);
        waitUntil("refreshed", () -> list.records.get(0).getStatus() == 1);
        assertEquals("可申报", text(row(0).statusText));
    }

    /** A report on order id, as the report screen sends it. */
    void stubReport(int id) throws Exception {
        // Posts the report form straight to addFailure with the app's current bearer token;
        // closing the response releases the connection.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(stub.baseUrl() + "/api/biz/app/printlog/addFailure")
                .header("Authorization", TokenManager.getInstance().getBearerToKen())
                .post(new okhttp3.FormBody.Builder().add("printLogId", String.valueOf(id))
                        .add("result", "卡纸").add("remark", "").add("imgIds", "").build())
                .build();
        new okhttp3.OkHttpClient().newCall(request).execute().close();
    }

    @Test
    public void aBatchActionWithNothingChosenIsRefused() {
        printed("a.pdf", 1, LONG_AGO);
        openHistory();
        waitUntil("list", () -> list.records.size() == 1 && list.refreshLayout.getState() == RefreshState.None);
        list.toolbar.rightText.performClick();
        // With nothing selected the delete is refused with a toast, and the one order stays on the
        // server.
        list.deleteButton.performClick();
        assertEquals("请选择要操作的文件！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, history.printedIds(PHONE).size());
    }

    @Test
    public void aNetworkErrorOffersARetry() throws Exception {
        // With the stub stopped before the screen opens, the first load fails and the hint offers
        // a retry.
        stub.stop();
        openHistory();
        waitUntil("retry hint", () -> list.hintLayout.getVisibility() == View.VISIBLE);
        assertEquals("网络异常，点击重试", list.hintLayout.textView.getText().toString());

        stub = new PrintServiceStub().startForApp();
        history = HistoryRoutes.of(stub);
        // The new stub starts with no session and no orders, so the test logs in again and seeds
        // before tapping the hint.
        PrintTestSupport.login(stub);
        printed("a.pdf", 1, LONG_AGO);
        list.hintLayout.performClick();
        waitUntil("loaded", () -> list.records.size() == 1);
        assertEquals(View.GONE, list.hintLayout.getVisibility());
    }

    @Test
    public void aRetryAfterAFailedLoadMoreAppendsThePage() throws Exception {
        // Twenty-one orders: the first page takes 20, leaving one for the load-more.
        for (int i = 1; i <= 21; i++) printed("旧" + i + ".pdf", 1, LONG_AGO);
        openHistory();
        waitUntil("first page", () -> list.records.size() == 20 && list.refreshLayout.getState() == RefreshState.None);
        stub.stop();
        list.refreshLayout.autoLoadMore();
        waitUntil("retry hint", () -> list.hintLayout.getVisibility() == View.VISIBLE);

        stub = new PrintServiceStub().startForApp();
        history = HistoryRoutes.of(stub);
        PrintTestSupport.login(stub);
        // The restarted stub is empty, so the same 21 orders are seeded again. The retry then
        // fetches page 2 and appends it, giving 21 records with 旧1.pdf last instead of restarting
        // at page 1.
        for (int i = 1; i <= 21; i++) printed("旧" + i + ".pdf", 1, LONG_AGO);
        list.hintLayout.performClick();
        waitUntil("second page", () -> list.records.size() == 21);
        assertEquals("旧1.pdf", list.records.get(20).getFileName());
    }
}
