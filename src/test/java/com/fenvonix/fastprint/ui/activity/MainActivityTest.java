/*
 * Drives the main screen under Robolectric against a stub print service that is started and signed
 * into before each test and stopped after it. One test queues a print and has the web page's
 * capture helper ask for print settings. It checks that the returned intent goes to the already
 * running single-task main screen, which switches to the print tab and opens settings for that
 * file. Another shares two of the user's files to the cloud library, then searches, clears,
 * multi-select prints and opens a folder that must survive recreation. The third stubs a GPS fix
 * near one of two devices and checks the matched area title.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.PrintTestSupport.waitUntil;
import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.PrintTestSupport;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.manager.DeviceInfoManager;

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

import java.util.Arrays;

import app.folder.CloudFileFragment;
import app.folder.FolderFragment2;
import app.folder.FolderFragment4;
import stubserver.DeviceRoutes;
import stubserver.FileRoutes;
import stubserver.PrintRoutes;
import stubserver.PrintServiceStub;

/**
 * The main screen: screens coming back to it with refresh flags, the cloud library tab and the
 * area matched from the location.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {

    /**
     * The shared test account; the stub routes key their files, prints and devices on it.
     */
    static final String PHONE = PrintTestSupport.PHONE;
    PrintServiceStub stub;

    @Before
    public void start() throws Exception {
        // Order matters: saved state is reset first, then the stub must be running before logIn is
        // handed it.
        SignIn.freshState();
        stub = new PrintServiceStub().startForApp();
        SignIn.logIn(stub, PHONE);
        // The area held by the DeviceInfoManager singleton is reset so that the location test
        // starts from the unmatched title instead of an area left by an earlier test.
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
    }

    @After
    public void stop() {
        // Each test starts its own stub, so each one is stopped here.
        stub.stop();
    }

    @Test
    public void squarePageBringsBackTheRunningMainScreenOnTheFirstFilesSettings() throws Exception {
        // A print entry for 合同.pdf exists before the main screen starts, so the settings page
        // opened later has that file to carry.
        PrintRoutes.of(stub).sendToPrint(PHONE, "合同.pdf", 2);
        // Main is set up first so that it is the running instance that later receives the page's
        // intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://pages.example/square")).setup().get();
        // The helper starts an activity from the page; the test takes that intent instead of
        // letting it run.
        page.webCaptureHelper.refreshAndJumpPrintSetting();
        Intent back = shadowOf(page).getNextStartedActivity();
        // The launch mode is read from the manifest; single task means the system hands the intent
        // to the running main screen through onNewIntent, which newIntent below imitates.
        ActivityInfo info = page.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);   // the running one takes it

        main.newIntent(back);
        // The new intent alone switches the tab bar to the print tab.
        assertEquals(R.id.tab_print, main.get().tabBar.getCheckedRadioButtonId());
        // The settings page is started later, not in newIntent, so the test waits; peek leaves the
        // intent in place for getNextStartedActivity to take.
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PrintSettingActivity.class.getName(), settings.getComponent().getClassName());
        // object_bean carries the file as a string; only the presence of the file name in it is
        // checked.
        assertEquals(true, settings.getStringExtra("object_bean").contains("合同.pdf"));
    }

    @Test
    public void sharedFilesAreListedSearchedPrintedAndBrowsedInTheCloudTab() throws Exception {
        FileRoutes files = FileRoutes.of(stub);
        files.addFile(PHONE, FileRoutes.ROOT, "合同.pdf", 1024);
        files.addFile(PHONE, FileRoutes.ROOT, "照片.jpg", 2048);
        // The id returned for 真题 becomes the parent of 試卷.pdf below, so the cloud root holds one
        // folder with one file inside it.
        int folder = files.addCloud(FileRoutes.CLOUD_ROOT, "真题", -1);
        files.addCloud(folder, "试卷.pdf", 10);
        // Tab 3 is the user's own file list, FolderFragment4, from which the two files are shared.
        MainActivity main = AppTest.openTab(3);
        FolderFragment4 mine = (FolderFragment4) main.tabs[3];
        RecyclerView myList = main.findViewById(R.id.recyclerViewFileList);
        // Both of the user's files must be listed before sharing starts.
        waitFor(() -> MyFolderActivityTest.names(myList).size() == 2);
        for (int i = 0; i < 2; i++) {
            MyFolderActivityTest.names(myList);                          // laid out again after the reload
            myList.getChildAt(i).findViewById(R.id.file_more_button).performClick();
            MyFolderActivityTest.menu("分享至云库");
            // Each share shows the fragment's loading dialog; waiting until it is no longer the
            // latest dialog keeps the two shares from overlapping.
            waitFor(() -> ShadowDialog.getLatestDialog() != mine.loadingDialog);
        }

        main.tabBar.check(R.id.tab_cloud);
        // Idling lets the cloud tab's fragment attach so that rv_folder can be found.
        ShadowLooper.idleMainLooper();
        RecyclerView cloud = main.findViewById(R.id.rv_folder);
        waitFor(() -> MyFolderActivityTest.names(cloud).size() == 3);
        // The folder comes first, then the two shared files in the order they were shared.
        assertEquals(Arrays.asList("真题", "合同.pdf", "照片.jpg"), MyFolderActivityTest.names(cloud));
        ((EditText) main.findViewById(R.id.search_input)).setText("照片");
        waitFor(() -> MyFolderActivityTest.names(cloud).equals(Arrays.asList("照片.jpg")));
        ((EditText) main.findViewById(R.id.search_input)).setText("没有这个");
        waitFor(() -> MyFolderActivityTest.names(cloud).isEmpty());
        // A query with no match empties the list, and the cloud fragment, tabs[5], shows its empty
        // hint.
        assertEquals("暂无数据", ((CloudFileFragment) main.tabs[5]).getHintLayout().textView.getText().toString());
        // The clear button drops the query and the full list of three comes back.
        main.findViewById(R.id.iv_clear).performClick();
        waitFor(() -> MyFolderActivityTest.names(cloud).size() == 3);

        TextView right = main.cloudToolbar.findViewById(R.id.right_text);
        right.performClick();
        // Tapping the right text enters multi-select and relabels it 全选; it goes back to 多选 once
        // printing is done.
        assertEquals("全选", right.getText().toString());
        MyFolderActivityTest.names(cloud);
        // Rows 1 and 2 are the two files; the folder in row 0 is not selected.
        cloud.getChildAt(1).findViewById(R.id.file_container).performClick();
        cloud.getChildAt(2).findViewById(R.id.file_container).performClick();
        main.findViewById(R.id.iv_get_print).performClick();
        MyFolderActivityTest.menu("立即打印");
        // The wait is for a second print entry, so both selected files were sent before their
        // names are checked.
        waitFor(() -> PrintRoutes.of(stub).log(2) != null);
        assertEquals("合同.pdf", PrintRoutes.of(stub).log(1).fileName);
        assertEquals("照片.jpg", PrintRoutes.of(stub).log(2).fileName);
        waitFor(() -> "多选".equals(right.getText().toString()));

        MyFolderActivityTest.names(cloud);
        cloud.getChildAt(0).findViewById(R.id.file_container).performClick();
        // Tapping the folder row only starts an intent; the test builds CloudFolderActivity from
        // it itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<CloudFolderActivity> innerScreen = Robolectric.buildActivity(CloudFolderActivity.class, open).setup();
        CloudFolderActivity inner = innerScreen.get();
        // The shown level is the fragment on top of folderStack.
        RecyclerView innerList = inner.folderStack.peek().getView().findViewById(R.id.recyclerView);
        waitFor(() -> MyFolderActivityTest.names(innerList).equals(Arrays.asList("试卷.pdf")));
        innerScreen.recreate();                                           // e.g. turned
        // After recreation the first restored fragment must still carry the tapped folder's id as
        // parentId.
        assertEquals(folder, ((FolderFragment2) innerScreen.get().getSupportFragmentManager().getFragments().get(0)).parentId);
    }

    @Test
    public void areaTitleIsMatchedFromTheLocation() throws Exception {
        // The first device sits 0.01 degrees off the stubbed fix in both axes, the second far
        // away, so only 西丽校区 can match.
        DeviceRoutes.of(stub).addDevice("20240601", "黑白激光", "图书馆", 22.54, 113.94, true, "西丽校区")
                .addDevice("20240602", "黑白激光", "一教", 39.99, 116.31, true, "北大校区");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.55);
        location.setLongitude(113.93);
        // The fix is stamped with the current time, as a fresh fix would be.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainActivity main = AppTest.openTab(0);
        TextView title = main.findViewById(R.id.tv_deliver_title);
        // Nothing is matched on opening; matching starts only after the title is tapped.
        assertEquals("未匹配到区域", title.getText().toString());
        title.performClick();
        waitFor(() -> "西丽校区".equals(title.getText().toString()));
        // A location match sets the title directly, so no province list screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());    // no province list
        main.tabBar.check(R.id.tab_print);
        // The areaName view exists only once the print tab's content has been built, hence the
        // wait.
        waitUntil("print tab", () -> main.findViewById(R.id.areaName) != null);
        assertEquals("西丽校区", ((TextView) main.findViewById(R.id.areaName)).getText().toString());
    }
}
