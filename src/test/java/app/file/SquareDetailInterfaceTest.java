/*
 * Builds a CommonWebViewActivity for a square URL before each test and calls its bridge,
 * webCaptureHelper, the way the page's script would, then checks views, started intents, evaluated
 * JavaScript, dialogs and logs. The looper is paused, so posted work happens only when a test
 * idles it. Each test gets a fresh activity, and the token and phone set in openPage are what the
 * bridge hands back.
 */
package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.ScannerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util.SpUtils;
import app.util.StatusBarUtil;

/**
 * The square page's JavaScript bridge, each method called as the page calls it (the bridge object
 * straight on the main thread, and setBkColor on a thread of its own, as the WebView calls it),
 * including calls without data.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SquareDetailInterfaceTest {

    /**
     * Stored in openPage and expected back from getPhoneNumber.
     */
    static final String PHONE = "13900003333";
    CommonWebViewActivity page;
    SquareDetailInterface bridge;

    @Before
    public void openPage() {
        // Drops SpUtils instances kept from an earlier test, so stored position values don't carry
        // over.
        SpUtils.instances.clear();
        TokenManager.getInstance().update("bearer", "access-1", "refresh-1");
        UserInfoManager.getInstance().setMobile(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("url", "http://pages.example/square").putExtra("title", "广场");
        page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // The activity's webCaptureHelper is the object registered with the WebView as its script
        // bridge.
        bridge = page.webCaptureHelper;
    }

    WebView web() {
        // The WebView inside the page's AgentWeb, whose shadow records loads, bridges and
        // evaluated script.
        return page.agentWeb.getWebCreator().getWebView();
    }

    @Test
    public void keysOtherThanBackAreLeftToTheSystem() {
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // false means the key is left to the system, and the page stays open.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertFalse(page.isFinishing());
    }

    @Test
    public void toolbarStatusBarAndBackgroundFollowThePage() throws Exception {
        bridge.setStateBarVisible(true);
        assertEquals(View.VISIBLE, bridge.statusBarView.getVisibility());
        // The status bar view is sized to the real status bar height, and the page reads the same
        // height.
        assertEquals(StatusBarUtil.getStatusBarHeight(page), bridge.statusBarView.getLayoutParams().height);
        assertEquals(StatusBarUtil.getStatusBarHeight(), bridge.getStateBarHeight());

        bridge.setStateBarColor("#FF0000");
        assertEquals(0xFFFF0000, ((ColorDrawable) bridge.statusBarView.getBackground()).getColor());
        bridge.setStateBarColor("");           // no colour: refused
        bridge.setStateBarColor(null);
        assertEquals(0xFFFF0000, ((ColorDrawable) bridge.statusBarView.getBackground()).getColor());

        bridge.setStateBarDarkColor(false);    // light bar: dark icons
        int flags = page.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        bridge.setStateBarDarkColor(true);
        flags = page.getWindow().getDecorView().getSystemUiVisibility();
        // Dark true clears the flag again, leaving light icons.
        assertEquals(0, flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        bridge.showToolbar("打印店");
        // Showing the toolbar hides the status bar view.
        assertEquals(View.GONE, bridge.statusBarView.getVisibility());
        assertEquals(View.VISIBLE, bridge.toolbar.getVisibility());
        assertEquals("打印店", bridge.toolbar.title.getText().toString());
        bridge.showToolbar(null);
        // A null title shows as empty text.
        assertEquals("", bridge.toolbar.title.getText().toString());
        bridge.hideToolbar();
        assertEquals(View.GONE, bridge.toolbar.getVisibility());
        bridge.setStateBarVisible(false);
        assertEquals(View.GONE, bridge.statusBarView.getVisibility());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);              // a frame lays the page out
        Thread pageThread = new Thread(() -> bridge.setBkColor("#00FF00")); // on the WebView's own thread
        pageThread.start();
        pageThread.join();
        // Idling lets the work posted from the other thread run on the main thread.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(bridge.contentLayout.isLayoutRequested());             // the next frame lays it out again
        assertEquals(0xFF00FF00, ((ColorDrawable) bridge.contentLayout.getBackground()).getColor());
        bridge.setBkColor("green-ish");        // not a colour: left as it was
        assertEquals(0xFF00FF00, ((ColorDrawable) bridge.contentLayout.getBackground()).getColor());
    }

    @Test
    public void pageReadsPhoneTokenAndPosition() {
        // Values come from what openPage stored in TokenManager and UserInfoManager.
        assertEquals(PHONE, bridge.getPhoneNumber());
        assertEquals("access-1", bridge.getToken());
        // scannerResult returns its argument unchanged.
        assertEquals("码", bridge.scannerResult("码"));

        JsonObject none = JsonParser.parseString(bridge.getPositionInfo()).getAsJsonObject();
        // With nothing stored, both fields are empty strings rather than missing.
        assertEquals("", none.get("localLatitude").getAsString());
        assertEquals("", none.get("localLongitude").getAsString());
        SpUtils.getDefault().putString("latitude", "30.5");
        JsonObject half = JsonParser.parseString(bridge.getPositionInfo()).getAsJsonObject();
        assertEquals("", half.get("localLatitude").getAsString()); // one without the other: none
        SpUtils.getDefault().putString("longitude", "114.3");
        JsonObject both = JsonParser.parseString(bridge.getPositionInfo()).getAsJsonObject();
        // Once both are stored, they are returned as the stored strings.
        assertEquals("30.5", both.get("localLatitude").getAsString());
        assertEquals("114.3", both.get("localLongitude").getAsString());

        bridge.refreshPersonalInfo();
        // Refreshing the profile leaves the page open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void scannerOpensForResultAndItsCodeGoesToThePage() {
        // The page loaded the URL from the intent.
        assertEquals("http://pages.example/square", shadowOf(web()).getLastLoadedUrl());
        // The bridge is exposed to script under the name SquareDetailActivity.
        assertEquals(bridge, shadowOf(web()).getJavascriptInterface("SquareDetailActivity"));
        bridge.openScannerActivity();
        // Started for a result, so the scanned code returns to this page.
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("Webview_open_scanner", false));

        // A cancelled scan evaluates no script, even with a code in the data.
        shadowOf(page).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("qrcode", "x"));
        assertNull(shadowOf(web()).getLastEvaluatedJavascript());
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "DEV-42"));
        // An OK result passes the qrcode extra to the page's scanResult function.
        assertEquals("scanResult('DEV-42')", shadowOf(web()).getLastEvaluatedJavascript());
    }

    @Test
    public void cameraOpensOnlyAfterAgreementAndPermissionsAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera with id 0 added to the camera service, plus the granted permissions, lets the
        // capture open after the agreement.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        bridge.startCapture("0");              // first the user is asked about the camera
        // Nothing opens before the user answers.
        assertNull(bridge.cameraDevice);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // right_button agrees, and the camera opens after the looper runs.
        ask.findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.captureStarted);
        // The page's string id arrives as the Integer cameraId.
        assertEquals(Integer.valueOf(0), bridge.cameraId); // "0" from the page: the back camera, id 0
        assertNotNull(bridge.cameraDevice);

        bridge.stopCapture();
        assertNull(bridge.cameraDevice);
        // Stopping closes the device and resets shotState to 0.
        assertEquals(0, bridge.shotState);
    }

    @Test
    public void refusingTheCameraClosesThePage() {
        // No camera or permission is set up here: refusal must close the page before either
        // matters.
        bridge.startCapture("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        // captureStarted stays false because capture never began.
        assertFalse(page.captureStarted);
        assertTrue(page.isFinishing());
    }

    @Test
    public void h5PayGoesToThePaymentSdksAndStaysUnpaid() {
        // Clears the logs so that only this test's payment lines are searched.
        ShadowLog.clear();
        bridge.h5pay("{\"sign\":\"s\"}");      // no type: refused
        bridge.h5pay("{\"type\":\"\"}");
        // Text that isn't JSON is refused without throwing.
        bridge.h5pay("not json");
        bridge.h5pay("{\"type\":\"wechatpay\",\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        assertNull(shadowOf(page).getNextStartedActivity()); // WeChat is not on this phone
        // None of the refused calls, nor the wechatpay one, produced the paid-answer log line.
        assertFalse(paidAnswerSeen());

        // The alipay request carries only a sign; its answer arrives asynchronously, hence the
        // polling below.
        bridge.h5pay("{\"type\":\"alipay\",\"sign\":\"order=1\"}");
        // Polls for up to 20 s of real time, idling the main looper in 100 ms steps until the
        // handler's log line appears.
        long end = System.currentTimeMillis() + 20000;
        while (!paidAnswerSeen() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(paidAnswerSeen());          // Alipay's answer reached the page's handler
        assertFalse(page.isFinishing());
    }

    static boolean paidAnswerSeen() {
        // Looks for a log line under the tag test that contains the text the payment handler logs.
        return ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.contains("查询支付结果是否成功"));
    }

    @Test
    public void jumpsBackToTheMainScreen() {
        bridge.refreshPrintRecord();
        Intent records = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), records.getComponent().getClassName());
        // index 1 selects the print tab, as the MainActivity check at the end confirms.
        assertEquals(1, records.getIntExtra("index", -1));
        assertTrue(records.getBooleanExtra("refresh_code", false));
        // This jump asks for a refresh but not for the print settings.
        assertFalse(records.getBooleanExtra("refresh_code_setting", true));
        assertTrue(page.isFinishing());
        bridge.refreshAndJumpPrintSetting();   // the page is closing: refused
        assertNull(shadowOf(page).getNextStartedActivity());

        // The recorded intent is fed to a real MainActivity to see which tab it opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, records).setup().get();
        assertEquals(R.id.tab_print, ((RadioGroup) main.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
    }

    @Test
    public void jumpToPrintSettingsAndFinish() {
        bridge.refreshAndJumpPrintSetting();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(1, settings.getIntExtra("index", -1));
        // The settings jump sets refresh_code_setting, unlike refreshPrintRecord.
        assertTrue(settings.getBooleanExtra("refresh_code_setting", false));
        assertTrue(page.isFinishing());

        // A second page without a title, to show that squareFinish closes whichever page owns the
        // bridge.
        CommonWebViewActivity other = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://pages.example/a")).setup().get();
        other.webCaptureHelper.squareFinish();
        assertTrue(other.isFinishing());
    }
}
