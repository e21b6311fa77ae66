/*
 * Drives ScannerActivity against a stub that knows one device, passing code text directly to the
 * scan view's onScanned instead of using a camera. Each test reads the shown dialog's text,
 * DeviceInfoManager's state, and the started service or activity. setUp clears preferences and the
 * stored area, seeds the device, logs in, records camera consent and grants CAMERA, so by default
 * the scanner opens without any prompt. The tests cover a good code binding the device and its
 * area, agreeing to the camera first, wrong prefixes and unknown devices with a rescan, a network
 * error, and the manual entry row.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.ui.activity.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.service.BindDeviceService;
import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util.SpUtils;
import stubserver.PrintServiceStub;

/**
 * Scanning a device's code with the camera.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScannerActivityTest {

    /**
     * A valid code is this prefix followed by a device code. The tests append "20240601" for the
     * seeded device and "99999999" for one the stub lacks.
     */
    private static final String PREFIX = "http://app.scanprint.example/biz/download/app/";

    private PrintServiceStub stub;

    @Before
    public void setUp() throws Exception {
        SpUtils.instances.clear();
        // DeviceInfoManager is a singleton, so the area from an earlier test is cleared here.
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
        stub = new PrintServiceStub().startForApp();
        // Seeds device 20240601 in area 西丽校区. The binding test checks exactly these two values.
        DeviceTestSupport.devices(stub).addDevice("20240601", "彩色喷墨", "二食堂门口", 22.53, 113.94, true, "西丽校区");
        DeviceTestSupport.logIn(stub, "13800000002");
        // Consent is stored as given, so the consent dialog is skipped.
        // afterAgreeingToTheCameraCodesAreRead sets it to false to see the dialog.
        SpUtils.getDefault().putBoolean("agree_camera", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static RemoteView camera(ScannerActivity activity) {
        // The scan view is the container's second child, so this depends on the layout's child
        // order.
        return (RemoteView) ((ViewGroup) activity.findViewById(R.id.mScannerContainer)).getChildAt(1);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, it is not showing, or it has no content_text view,
        // so a dismissed dialog reads as null.
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.content_text) : null;
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void scannedDeviceCodeBindsTheDeviceAndItsArea() throws Exception {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The decoded text is passed directly as a scan result.
        camera(activity).onScanned(PREFIX + "20240601");

        waitFor(() -> DeviceInfoManager.getInstance().getDeviceInfoBean() != null);
        assertEquals("20240601", DeviceInfoManager.getInstance().getDeviceInfoBean().getCode());
        assertEquals("西丽校区", DeviceInfoManager.getInstance().getAreaInfoBean().getTitle());
        assertEquals(BindDeviceService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Advances the main looper by one second so any delayed finish has run before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAgreeingToTheCameraCodesAreRead() throws Exception {
        SpUtils.getDefault().putBoolean("agree_camera", false);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The right button of the consent dialog agrees, and the later wait shows that codes are
        // then read.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();   // 同意
        camera(activity).onScanned(PREFIX + "20240601");
        waitFor(() -> DeviceInfoManager.getInstance().getDeviceInfoBean() != null);
    }

    @Test
    public void otherCodesAndUnknownDevicesAreRefused() throws Exception {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The right device code with the wrong prefix is refused before any lookup.
        camera(activity).onScanned("https://example.com/some/page/20240601");
        ShadowLooper.idleMainLooper();
        assertEquals("请扫描正确的快点终端二维码", dialogText());

        // while the dialog is up the camera's codes are not read; "再扫一次" re-arms it
        camera(activity).onScanned(PREFIX + "99999999");
        ShadowLooper.idleMainLooper();
        assertEquals("请扫描正确的快点终端二维码", dialogText());
        // The right button ("再扫一次") closes the dialog, and the looper is advanced 500 ms so any
        // delayed re-arming has run before the next scan.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The unknown device is now looked up and not found, so nothing is bound and no service is
        // started.
        camera(activity).onScanned(PREFIX + "99999999");
        waitFor(() -> "未找到该终端".equals(dialogText()));
        assertNull(DeviceInfoManager.getInstance().getDeviceInfoBean());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The left button closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNetworkErrorOffersAnotherScan() throws Exception {
        // The area lookup throws in the stub, and the scanner shows the network_error text in its
        // dialog.
        stub.route("GET", "/api/biz/app/area/find", req -> { throw new IllegalStateException("down"); });
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        camera(activity).onScanned(PREFIX + "20240601");
        waitFor(() -> activity.getString(R.string.network_error).equals(dialogText()));
    }

    @Test
    public void inputRowOpensNumberEntry() {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The input row starts InputDeviceNoActivity for a result, and the scanner stays open to
        // receive it.
        activity.findViewById(R.id.mInputDeviceLayout).performClick();
        assertEquals(InputDeviceNoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
