/*
 * Exercises the collection screen against the stub's file routes, signed in before each test. Each
 * folder level is its own MyCollectActivity: a folder tap starts a new one, and the test rebuilds
 * it from the started intent after a parcel round trip. The helpers open a page and wait for its
 * file list, lay out the list at phone size to find a row by title, and join file names with
 * semicolons. The tests cover browsing three levels and sending a checked file to the print list
 * and on to the main screen. They also cover the selection rules, deleting a folder from its menu,
 * and renaming a file without an extension.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.dialog.InputDialog;
import app.util.SpUtils;
import stubserver.FileRoutes;
import stubserver.PrintRoutes;
import stubserver.PrintServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * My collection, opened as the profile's collection card opens it: browsing its folders level by
 * level, sending a file to the print list, deleting.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyCollectActivityTest {

    /**
     * The account that owns every file the tests add.
     */
    static final String PHONE = "13900007777";
    PrintServiceStub server;
    FileRoutes files;

    @Before
    public void setUp() throws Exception {
        SpUtils.instances.clear();
        server = new PrintServiceStub().startForApp();
        files = FileRoutes.of(server);
        SignIn.logIn(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static MyCollectActivity open(Intent intent) {
        MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class, intent).setup().get();
        // Every test adds at least one file first, because open waits for a non-empty list.
        waitFor(() -> !a.fileList.isEmpty());
        return a;
    }

    /** The intent as the system hands it to the started page: written to a parcel and read back. */
    static Intent delivered(Intent sent) {
        // The parcel is rewound to position 0 before reading so that CREATOR starts at the
        // intent's first byte; recycle then returns the parcel to the pool.
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return got;
    }

    /** The shown row named name (the list laid out as on a phone). */
    static View row(MyCollectActivity a, String name) {
        RecyclerView list = a.findViewById(R.id.recycler);
        // Measuring and laying out at an exact 1080 by 1920 makes the RecyclerView create its rows
        // without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (name.equals(((TextView) r.findViewById(R.id.tv_title)).getText().toString())) return r;
        }
        // A missing row fails the test with the name it looked for.
        throw new AssertionError("no row " + name);
    }

    static String names(MyCollectActivity a) {
        StringBuilder s = new StringBuilder();
        // For example, 资料 then a.pdf gives 资料;a.pdf; and an empty list gives the empty string.
        for (int i = 0; i < a.fileList.size(); i++) s.append(a.fileList.get(i).getFileName()).append(';');
        return s.toString();
    }

    @Test
    public void browsesTheCollectionFolderByFolder() {
        // The returned id is used as the parent of the next entry, building 资料, then 第一周, then
        // 讲义.pdf.
        int docs = files.addFile(PHONE, FileRoutes.ROOT, "资料", -1);
        int week = files.addFile(PHONE, docs, "第一周", -1);
        files.addFile(PHONE, week, "讲义.pdf", 2048);
        files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 1024);
        MyCollectActivity root = open(new Intent());
        assertEquals("我的收藏", root.myToolbar.title.getText().toString());
        // The list order is 资料 then a.pdf, as the stub returned them.
        assertEquals("资料;a.pdf;", names(root));

        row(root, "资料").findViewById(R.id.ll_container).performClick();
        // The next level is built from the intent as parcelled, so anything that does not survive
        // parcelling would show up here.
        MyCollectActivity level2 = open(delivered(shadowOf(root).getNextStartedActivity()));
        assertEquals("资料", level2.myToolbar.title.getText().toString());
        assertEquals("第一周;", names(level2));

        row(level2, "第一周").findViewById(R.id.ll_container).performClick();
        MyCollectActivity level3 = open(delivered(shadowOf(level2).getNextStartedActivity()));
        assertEquals("第一周", level3.myToolbar.title.getText().toString());
        assertEquals("讲义.pdf;", names(level3));
        // The folder stack grows by one per level and travels in the intent, giving 3 at the third
        // level.
        assertEquals(3, level3.folderStack.size());
    }

    @Test
    public void aCheckedFileGoesToThePrintList() {
        int a = files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 1024);
        MyCollectActivity page = open(new Intent());
        page.multiSelectView.performClick();
        row(page, "a.pdf").findViewById(R.id.ll_container).performClick();
        page.printLayout.performClick();
        // Printing first adds the print entry, then asks through an AgreementDialog whether to go
        // on to settings.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        AgreementDialog ask = (AgreementDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否前往设置打印？", ask.contentText.getText().toString());
        PrintRoutes.PrintLog log = PrintRoutes.of(server).log(1);
        assertEquals("a.pdf", log.fileName);
        // The entry points at the stored file through the id the stub returned for a.pdf.
        assertEquals(a, log.fileStorageId);

        ask.rightButton.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Confirming starts MainActivity with index 1.
        assertEquals(1, next.getIntExtra("index", 0));
    }

    @Test
    public void printNeedsACheckedFileAndNoFolder() {
        files.addFile(PHONE, FileRoutes.ROOT, "资料", -1);
        MyCollectActivity page = open(new Intent());
        page.multiSelectView.performClick();
        page.printLayout.performClick();
        // With nothing checked, print only shows a toast.
        assertEquals("请选择需要打印的文件", ShadowToast.getTextOfLatestToast());
        row(page, "资料").findViewById(R.id.ll_container).performClick();
        // Checking a folder hides the print bar, so folders cannot be printed.
        assertEquals(View.GONE, page.printLayout.getVisibility());
        // No print entry was ever made.
        assertNull(PrintRoutes.of(server).log(1));
    }

    @Test
    public void deletesTheLastFolderFromItsMenu() {
        int old = files.addFile(PHONE, FileRoutes.ROOT, "旧", -1);
        files.addFile(PHONE, old, "x.pdf", 10);
        MyCollectActivity page = open(new Intent());
        // The arrow opens the row's bottom menu; for a folder its third item is 删除.
        row(page, "旧").findViewById(R.id.iv_arrow).performClick();
        BottomSheetMenu menu = (BottomSheetMenu) ShadowDialog.getLatestDialog();
        TextView delete = menu.itemContainer.getChildAt(2).findViewById(R.id.item_text);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        AgreementDialog confirm = (AgreementDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the folder being deleted.
        assertEquals("您确定删除旧吗？", confirm.contentText.getText().toString());
        confirm.rightButton.performClick();
        // String.valueOf keeps the check working while no toast has been shown yet; the refresh
        // must also be done before the list is read.
        waitFor(() -> "删除成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && !page.swipeRefreshLayout.isRefreshing());
        assertEquals("", names(page));
        // The stub's root is empty too, so the folder was deleted on the server.
        assertTrue(files.names(PHONE, FileRoutes.ROOT).isEmpty());
    }

    @Test
    public void renamesAFileWithoutAnExtension() {
        files.addFile(PHONE, FileRoutes.ROOT, "说明", 10);
        MyCollectActivity page = open(new Intent());
        row(page, "说明").findViewById(R.id.iv_arrow).performClick();
        BottomSheetMenu menu = (BottomSheetMenu) ShadowDialog.getLatestDialog();
        menu.itemContainer.getChildAt(2).findViewById(R.id.item_text).performClick();   // 重命名
        InputDialog rename = (InputDialog) ShadowDialog.getLatestDialog();
        // The input starts with the whole name, since there is no extension to leave out.
        assertEquals("说明", rename.getInputText());
        rename.input.setText("新说明");
        rename.rightButton.performClick();
        // Success is judged by the stub's stored names, not by the list on screen.
        waitFor(() -> files.names(PHONE, FileRoutes.ROOT).equals(Arrays.asList("新说明")));
    }
}
