/*
 * Tests the print list tab, tabs[1] of MainActivity reached by checking tab_print, against a
 * PrintServiceStub whose PrintRoutes hold the sent files with their order status, region group and
 * rule. Each test logs in through PrintTestSupport, seeds logs, opens the list and polls with
 * waitUntil until the records and the refresh layout reach the expected state, because loading,
 * paging and refreshing all run asynchronously on the paused looper. Rows are read through row,
 * which lays the RecyclerView out so that every bound row has a view holder. The tests cover
 * paging by 20, the empty hint, select mode with batch delete and batch setting, the row menu, the
 * preview, a region mismatch and paying once for a merged order.
 */
package app.folder;

import static com.fenvonix.fastprint.PrintTestSupport.PHONE;
import static com.fenvonix.fastprint.PrintTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.PrintTestSupport;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.message.RefreshPrintListEvent;
import com.fenvonix.fastprint.bean.response.DeviceInfoBean;
import com.fenvonix.fastprint.bean.response.WaitingPrintBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.ui.activity.FilePreviewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.MyFolderActivity;
import com.fenvonix.fastprint.ui.activity.PrintSettingActivity;
import com.fenvonix.lib_base.gson.GsonHelper;

import org.greenrobot.eventbus.EventBus;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.adapter.PrintTaskAdapter;
import app.dialog.AgreementDialog;
import app.util.SpUtils;
import stubserver.PrintRoutes;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

/**
 * The print list tab, against the stand-in with files sent to print.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WaitingPrintFragmentTest {

    PrintServiceStub stub;
    PrintRoutes print;
    /**
     * Kept so that teardown can take the activity down; it stays null when a test never opens the
     * list.
     */
    ActivityController<MainActivity> main;
    WaitingPrintFragment list;

    @Before
    public void loggedIn() throws Exception {
        // Dropping cached SpUtils instances keeps values such as a stored bind time from an
        // earlier test out of this one.
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        print = PrintRoutes.of(stub);
        PrintTestSupport.login(stub);
    }

    @After
    public void stop() {
        // Skipped when no list was opened; otherwise the activity goes down in lifecycle order
        // before the stub stops.
        if (main != null) main.pause().stop().destroy();
        stub.stop();
    }

    void openList() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment is read from tabs[1] only after the print tab has been checked in the tab
        // bar.
        main.get().tabBar.check(R.id.tab_print);
        list = (WaitingPrintFragment) main.get().tabs[1];
    }

    /** The row's views, laid out as the list shows them. */
    static PrintTaskAdapter.PrintTaskViewHolder row(WaitingPrintFragment list, int position) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // A height of 20000 pixels lays out all 21 rows the tests load, since
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return (PrintTaskAdapter.PrintTaskViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** An order sent to print and paid for region 7's A4 single-sided rule. */
    void paid(String name) {
        // One page, marked paid with region 7's group and the a4_single rule code directly on the
        // stub's log.
        PrintRoutes.PrintLog log = print.sendToPrint(PHONE, name, 1);
        log.orderStatus = 1;
        log.groupId = 7;
        log.ruleCode = "a4_single";
    }

    @Test
    public void listShowsSentFilesRefreshesAndLoadsMore() {
        // File i has i pages, and 21 files leave one for a second page of 20; newest first, file
        // 21 tops the list showing 21 pages.
        for (int i = 1; i <= 21; i++) print.sendToPrint(PHONE, "文件" + i + ".pdf", i);
        openList();
        waitUntil("first page", () -> list.records.size() == 20);
        assertEquals("文件21.pdf", text(row(list, 0).titleText));
        assertEquals("共21页", text(row(list, 0).pageCountText));
        assertEquals("未设置", text(row(list, 0).priceStatusText));
        assertEquals("设置", text(row(list, 0).actionButton));
        // Built from the device clock in the same day pattern, so only the date prefix of the
        // creation time is compared.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(text(row(list, 0).createTimeText).startsWith(today));   // made now

        waitUntil("refresh settled", () -> list.refreshLayout.getState() == RefreshState.None);   // else load-more is ignored
        // Loads the next page as a pull at the end of the list would.
        list.refreshLayout.autoLoadMore();
        waitUntil("second page", () -> list.records.size() == 21 && list.refreshLayout.getState() == RefreshState.None);
        assertEquals("文件1.pdf", list.records.get(20).getFileName());
        // Counted from 1, so one load more gives 2.
        assertEquals(2, list.currentPage);

        print.sendToPrint(PHONE, "新文件.docx", 2);
        EventBus.getDefault().post(new RefreshPrintListEvent());   // as a finished upload does
        // A refresh starts again at the first page: 22 files now, 20 shown, and the new file,
        // being newest, comes first.
        waitUntil("refreshed", () -> list.records.size() == 20 && list.records.get(0).getFileName().equals("新文件.docx"));
        assertEquals(View.GONE, list.hintLayout.getVisibility());
    }

    @Test
    public void noFilesShowsTheEmptyHint() {
        openList();
        waitUntil("empty hint", () -> list.hintLayout.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", list.hintLayout.textView.getText().toString());
        // The empty hint comes with an adapter that holds no rows.
        assertEquals(0, list.adapter.getItemCount());
    }

    @Test
    public void selectCancelAndDeleteSeveral() {
        print.sendToPrint(PHONE, "a.pdf", 1);
        print.sendToPrint(PHONE, "b.pdf", 2);
        int keep = print.sendToPrint(PHONE, "c.pdf", 3).id;
        openList();
        waitUntil("list", () -> list.records.size() == 3 && list.refreshLayout.getState() == RefreshState.None);

        // Enters select mode and relabels the toggle with its cancel text.
        list.selectToggle.performClick();
        assertEquals("取消", text(list.selectToggle));
        // In select mode a row click toggles its check instead of opening the preview.
        row(list, 1).itemView.performClick();
        row(list, 2).itemView.performClick();
        assertEquals("已选(2)", text(list.selectedCountText));
        assertEquals("批量设置", text(list.batchActionText));
        assertEquals(list.batchSettingLayout, list.batchActionText.getParent());   // its own button
        AppTest.assertShows(list.selectedCountText);
        AppTest.assertShows(list.batchSettingLayout);
        AppTest.assertShows(list.batchPrintLayout);
        list.selectToggle.performClick();
        assertEquals(View.GONE, list.batchBar.getVisibility());
        // Leaving select mode clears each record's check and its checkbox display.
        assertFalse(list.records.get(1).isChecked() || list.records.get(1).isCheckboxType());

        // The selection was cleared, so the same two rows are picked again.
        list.selectToggle.performClick();
        row(list, 1).itemView.performClick();
        row(list, 2).itemView.performClick();
        list.batchPrintLayout.performClick();                      // unpaid rows: deleted at once
        // Newest first the list reads c, b, a, so rows 1 and 2 are b and a, and only c stays.
        waitUntil("deleted", () -> list.records.size() == 1);
        assertEquals(keep, list.records.get(0).getId());
        assertNull(print.log(keep - 1));
        // Select mode ends once the batch action is done.
        assertFalse(list.selectMode);
    }

    @Test
    public void printingOneRowAfterLoadingMoreReloadsFromTheFirstPage() {
        for (int i = 1; i <= 21; i++) paid("文件" + i + ".pdf");
        // Binding device D007 to group 7 makes the paid orders match the current device.
        print.setDeviceGroup("D007", 7);
        DeviceInfoManager.getInstance().setDeviceInfoBean(GsonHelper.parse("{\"code\":\"D007\"}", DeviceInfoBean.DataBean.class));
        // A bind time of now counts as a current binding, so the row action prints at once.
        SpUtils.getDefault().putLong("bind_device_time", System.currentTimeMillis());
        openList();
        waitUntil("first page", () -> list.records.size() == 20 && list.refreshLayout.getState() == RefreshState.None);
        list.refreshLayout.autoLoadMore();
        waitUntil("second page", () -> list.records.size() == 21 && list.refreshLayout.getState() == RefreshState.None);

        row(list, 20).actionButton.performClick();                  // 立即打印 文件1.pdf
        // The list reloads from page 1, giving 20 rows from file 21 down to file 2 instead of
        // keeping the 21 already loaded.
        waitUntil("reloaded", () -> list.records.size() == 20 && list.records.get(0).getFileName().equals("文件21.pdf"));
        assertEquals("文件2.pdf", list.records.get(19).getFileName());
    }

    @Test
    public void deleteOneFromItsMenu() {
        int id = print.sendToPrint(PHONE, "a.pdf", 1).id;
        print.sendToPrint(PHONE, "b.pdf", 1);
        openList();
        waitUntil("list", () -> list.records.size() == 2 && list.refreshLayout.getState() == RefreshState.None);

        // Newest first, row 1 is a.pdf; its button opens a menu whose third item deletes.
        row(list, 1).printButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup items = menu.findViewById(R.id.item_container);
        assertEquals("删除", text(items.getChildAt(2).findViewById(R.id.item_text)));
        items.getChildAt(2).findViewById(R.id.item_text).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除本条记录？", text(confirm.findViewById(R.id.content_text)));
        // The right button confirms the delete.
        confirm.findViewById(R.id.right_button).performClick();
        waitUntil("deleted", () -> list.records.size() == 1);
        assertEquals("b.pdf", list.records.get(0).getFileName());
        assertNull(print.log(id));
    }

    @Test
    public void aRowOpensItsPreviewWhoseButtonOpensTheSettingsAndItsMenuTheFolders() {
        int id = print.sendToPrint(PHONE, "a.pdf", 4).id;
        openList();
        waitUntil("list", () -> list.records.size() == 1 && list.refreshLayout.getState() == RefreshState.None);
        // Outside select mode a row click starts FilePreviewActivity for that record.
        row(list, 0).itemView.performClick();
        Intent preview = shadowOf(main.get()).getNextStartedActivity();
        FilePreviewActivity previewScreen = Robolectric.buildActivity(FilePreviewActivity.class, preview).setup().get();
        assertEquals("设置\n并支付", text(previewScreen.findViewById(R.id.btn_setting)));
        previewScreen.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(previewScreen).getNextStartedActivity();
        assertEquals(PrintSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The record travels to the settings screen as JSON in the "object_bean" extra.
        assertEquals(id, GsonHelper.parse(settings.getStringExtra("object_bean"), WaitingPrintBean.DataBean.RecordsBean.class).getId());

        row(list, 0).printButton.performClick();                      // 收藏: to the cloud folders
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.item_container)).getChildAt(1)
                .findViewById(R.id.item_text).performClick();
        // The menu's second item starts MyFolderActivity with the file's name and its storage id.
        Intent folders = shadowOf(main.get()).getNextStartedActivity();
        MyFolderActivity folder = Robolectric.buildActivity(MyFolderActivity.class, folders).setup().get();
        assertEquals("a.pdf", folder.fileName);
        assertEquals(id, folder.fileStorageId);
    }

    @Test
    public void aDeleteMadeWhileTheMainScreenWasClosedDoesNotFailTheReopenedList() {
        print.sendToPrint(PHONE, "a.pdf", 1);
        print.sendToPrint(PHONE, "b.pdf", 1);
        openList();
        waitUntil("list", () -> list.records.size() == 2 && list.refreshLayout.getState() == RefreshState.None);
        row(list, 0).itemView.performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();           // the system closes the main screen behind the preview
        // The delete is made from the preview built from the started intent, while no list is
        // alive to hear of it.
        PrintedFragmentTest.deleteInPreview(started);
        openList();                              // the waiting delete event meets an empty list
        waitUntil("list", () -> list.records.size() == 1 && list.refreshLayout.getState() == RefreshState.None);
        // EventBus logs a message starting "Could not dispatch" when a subscriber throws, so none
        // may appear under its tag.
        assertFalse(ShadowLog.getLogsForTag("EventBus").stream().anyMatch(l -> l.msg.startsWith("Could not dispatch")));
    }

    @Test
    public void aPaidOrderOnADeviceOfAnotherRegionOffersToSetItAgain() {
        PrintRoutes.PrintLog paid = print.sendToPrint(PHONE, "a.pdf", 2);
        paid.orderStatus = 1;                      // paid for region 7's prices
        paid.groupId = 7;
        paid.ruleCode = "a4_single";
        paid.ruleName = "A4单面";
        paid.realPay = 0.2;
        // The device is in group 9 while the order was paid under group 7, so the order does not
        // match the current device.
        print.setDeviceGroup("D009", 9);
        DeviceInfoManager.getInstance().setDeviceInfoBean(GsonHelper.parse("{\"code\":\"D009\"}", DeviceInfoBean.DataBean.class));
        SpUtils.getDefault().putLong("bind_device_time", System.currentTimeMillis());
        openList();
        waitUntil("list", () -> list.records.size() == 1 && list.refreshLayout.getState() == RefreshState.None);
        // A paid row offers printing at once, not settings.
        assertEquals("立即打印", text(row(list, 0).actionButton));

        row(list, 0).actionButton.performClick();
        // The mismatch dialog follows a request to the stub, hence the wait.
        waitUntil("mismatch", () -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).startsWith("订单与当前终端不匹配"));
        // Confirming opens the settings for the same record so that it can be set again.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PrintSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(paid.id, GsonHelper.parse(started.getStringExtra("object_bean"), WaitingPrintBean.DataBean.RecordsBean.class).getId());
        // The mismatched order is left unprinted.
        assertEquals(PrintRoutes.NOT_PRINTED, paid.status);
    }

    @Test
    public void mergeSeveralFilesIntoOneOrderAndPayOnce() {
        int a = print.sendToPrint(PHONE, "a.pdf", 3).id;
        int b = print.sendToPrint(PHONE, "b.pdf", 5).id;
        // Pages 3 + 5 = 8 at 0.10 make 0.8, which the wallet credit of 5 covers.
        WalletRoutes.of(stub).credit(PHONE, 5);
        openList();
        waitUntil("list", () -> list.records.size() == 2 && list.refreshLayout.getState() == RefreshState.None);
        list.selectToggle.performClick();
        row(list, 0).itemView.performClick();
        row(list, 1).itemView.performClick();
        // With several rows checked, batch setting starts PrintSettingActivity with type
        // "merge_option".
        list.batchSettingLayout.performClick();

        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("merge_option", started.getStringExtra("type"));
        PrintSettingActivity settings = Robolectric.buildActivity(PrintSettingActivity.class, started).setup().get();
        waitUntil("rules", () -> settings.rules.size() == 3);
        assertEquals("共2个文档", text(settings.toolbar.findViewById(R.id.title)));
        assertEquals("￥0.8", text(settings.tvPriceDesc));           // 8 pages at 0.10

        // Pays from the wallet; the settings screen finishes once payment succeeds.
        settings.findViewById(R.id.tv_topup).performClick();
        waitUntil("paid", () -> settings.isFinishing());
        // 5 - 0.8 = 4.2, compared within 1e-9 to allow for floating point rounding.
        assertEquals(4.2, print.balance(PHONE), 1e-9);
        // Both logs carry one order number, so the two files were paid as a single order.
        assertEquals(print.log(a).orderNo, print.log(b).orderNo);
        // The list refreshes by itself after payment, so both rows turn paid without any action
        // from the test.
        waitUntil("list follows", () -> list.records.size() == 2
                && list.records.get(0).getOrderStatus() == 1 && list.records.get(1).getOrderStatus() == 1);
        assertEquals("已付款", text(row(list, 0).priceStatusText));
    }
}
