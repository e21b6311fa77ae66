/*
 * Checks the map of nearby print devices, opened through the main screen's nearby-devices action.
 * With a stubbed GPS fix the map centres on the user at zoom 18 and draws an 80-metre circle. It
 * shows one marker for the user and one per stub device, and a tapped device opens an info window.
 * Without a fix it shows a failure toast and loads nothing, and a denied location permission
 * brings up a dialog whose left button closes the map. Setup clears cached preference instances,
 * starts the stub with two devices in one area, the second added with false, then signs in and
 * records agreement.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.util.SpUtils;
import stubserver.PrintServiceStub;

/**
 * The print devices near the user on the map.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapActivityTest {

    /**
     * One stub per test, started in setUp and stopped in tearDown.
     */
    private PrintServiceStub stub;

    @Before
    public void setUp() throws Exception {
        // Cached SpUtils instances are dropped so that getDefault builds a new one and values such
        // as latitude from an earlier test are not read back.
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        DeviceTestSupport.devices(stub)
                .addDevice("20240601", "彩色喷墨", "二食堂门口", 22.5401, 113.9402, true, "西丽校区")
                .addDevice("20240602", "黑白激光", "图书馆一楼", 22.5395, 113.9390, false, "西丽校区");
        DeviceTestSupport.logIn(stub, "13800000003");
        SpUtils.getDefault().putBoolean("agree_agreement", true);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** MainActivity's openNearbyDevices, and the map it opens. */
    private static MapActivity openFromMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().openNearbyDevices();
        // The started intent is taken before main is destroyed, so only the map activity built
        // from it remains.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.destroy();
        return Robolectric.buildActivity(MapActivity.class, next).setup().get();
    }

    /**
     * Grants fine location, enables GPS in the shadow LocationManager and sets a last-known fix
     * stamped now; the map reads it on opening, so this must run before openFromMain.
     */
    static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void devicesShowAroundTheUserAndTappingOneShowsItsInfo() throws Exception {
        locateAt(22.54, 113.94);
        MapActivity map = openFromMain();
        // Three markers are expected: the user's own plus one per stub device.
        waitFor(() -> map.aMap.getMapScreenMarkers().size() == 3);

        assertEquals(new LatLng(22.54, 113.94), map.aMap.getCameraPosition().target);
        assertEquals(18f, map.aMap.getCameraPosition().zoom, 0f);
        Circle circle = map.aMap.getCircles().get(0);
        assertEquals(new LatLng(22.54, 113.94), circle.getCenter());
        // The circle is centred on the user's fix with a radius of 80.
        assertEquals(80.0, circle.getRadius(), 0.0);
        // The fix's latitude is also saved to preferences, as the string 22.54.
        assertEquals("22.54", SpUtils.getDefault().getString("latitude"));

        List<Marker> markers = map.aMap.getMapScreenMarkers();
        // Marker order follows the adding order: the user first, then the devices as added in
        // setUp.
        assertEquals("我的位置", markers.get(0).getTitle());
        Marker ready = markers.get(1);
        assertEquals("二食堂门口", ready.getTitle());
        assertEquals(new LatLng(22.5401, 113.9402), ready.getPosition());
        // The device added with false shows 休息中 in its snippet.
        assertTrue(markers.get(2).getSnippet().contains("休息中"));

        map.aMap.clickMarker(ready);
        assertTrue(ready.isInfoWindowShown());
        assertEquals("二食堂门口", ((TextView) map.mapView.findViewById(R.id.title)).getText().toString());
        // The info window's snippet joins the device type, its state 就绪 and its number with line
        // breaks.
        assertEquals("彩色喷墨\n就绪\n20240601", ((TextView) map.mapView.findViewById(R.id.snippet)).getText().toString());

        map.aMap.clickMarker(markers.get(0));
        // Tapping the user's own marker leaves the device's window open.
        assertTrue(ready.isInfoWindowShown());
        map.aMap.clickMap(new LatLng(22.0, 113.0));
        // Only a tap on the map itself hides the window, which also removes the title view from
        // the map view.
        assertFalse(ready.isInfoWindowShown());
        assertNull(map.mapView.findViewById(R.id.title));
    }

    @Test
    public void withoutALocationNoDevicesAreLoaded() throws Exception {
        // The permission is granted but no fix is set, so locating fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = openFromMain();
        ShadowLooper.idleMainLooper();
        assertEquals("定位失败，请检查GPS是否开启", ShadowToast.getTextOfLatestToast());
        assertTrue(map.aMap.getMapScreenMarkers().isEmpty());

        // A denied result for REQUEST_LOCATION is fed in directly, as the system would report it.
        map.onRequestPermissionsResult(BaseActivity.REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content_text)).getText().toString().startsWith("定位、电话、储存等权限未授权"));
        dialog.findViewById(R.id.left_button).performClick();
        // The dialog's left button finishes the map.
        assertTrue(map.isFinishing());
    }
}
