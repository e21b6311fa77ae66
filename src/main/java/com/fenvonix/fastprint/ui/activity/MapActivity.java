/*
 * Shows an AMap map centred on the user's location, marks that spot with its own marker and an
 * 80-metre circle, then fetches the device list and puts one marker on the map for each device. A
 * device marker is green when it is online with status 0 and red otherwise. Tapping a device
 * marker opens a custom info window, and tapping that window offers navigation in Amap, Baidu or
 * Tencent maps, with coordinates converted first for Baidu. Coordinates come from
 * SharedPreferences at start, so the map can draw at once, and later from onLocationChanged. The
 * activity's lifecycle calls are passed on to the MapView.
 */
package com.fenvonix.fastprint.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dialog.ChoiceCallback;
import dialog.ChoiceDialog;
import dialog.ChoiceDialogBuilder;

import click.ClickDispatcher;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.DeviceListBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.dialog.AgreementDialog;

import java.util.List;

import okhttp3.Call;

import toast.ToastUtils;

import listener.ToolbarClickListener;

import app.file.ClickUtil;
import tools.CoordinateUtil;
import app.file.MapHelper;

import util.BitmapUtil;
import app.util.DimenUtil;
import app.util.SpUtils;

/**
 * 地图页面
 */
public class MapActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    /**
     * Null until initViews runs; the lifecycle overrides below call it without a null check, so
     * they rely on initViews having run first.
     */
    public MapView mapView = null;
    /**
     * Taken from mapView in initViews; this activity registers itself on it as the marker,
     * map-click and info-window handler.
     */
    public AMap aMap;
    /**
     * Set only by showCurrentLocation; initMapLocation uses it as the circle centre, so
     * showCurrentLocation must run before the circle is added.
     */
    public LatLng myLatLng;
    /**
     * Kept so onMarkerClick can skip this marker and not open an info window for the user's own
     * position.
     */
    public Marker myLocationMarker;
    public ImageView locateButton;
    public MarkerOptions markerOptions;
    /**
     * Both icons are scaled to 30dp once here and reused for every device marker instead of being
     * decoded again for each device.
     */
    public Bitmap onlineIcon, offlineIcon;
    /**
     * The last device marker whose info window was opened; onMapClick hides only this one.
     */
    public Marker selectedMarker;
    /**
     * Coordinates kept as strings; initMapLocation and onLocationClick pass them to
     * Double.parseDouble, so any non-empty value must be numeric.
     */
    public String latitude, longitude;

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    public void initViews() {
        MyToolbar mToolbar = findViewById(R.id.mToolbar);
        mToolbar.builder().setTitle("导航").build().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                super.onLeftClick();
                finish();
            }
        });
        mapView = findViewById(R.id.mapView);
        // MapView needs onCreate before getMap is used; onResume, onPause, onSaveInstanceState and
        // onDestroy are passed on to it further down.
        mapView.onCreate(savedState);

        // 显示地图
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        // With rotate and tilt gestures off, the map stays north-up and flat.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);

        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);

        locateButton = findViewById(R.id.locateButton);

        // Converting 30dp to pixels gives the marker icons the same physical size on screens of
        // any density.
        float bitmapWidth = DimenUtil.dp2px(this, 30);
        float bitmapHeight = DimenUtil.dp2px(this, 30);
        onlineIcon = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_icon_green), bitmapWidth, bitmapHeight);
        offlineIcon = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_icon_red), bitmapWidth, bitmapHeight);

        // One MarkerOptions shared by all device markers; addDeviceMarkers sets position, title,
        // snippet and icon again on each pass, so no device keeps the previous device's values.
        markerOptions = new MarkerOptions()
                .draggable(false)
                .setFlat(false);

        latitude = SpUtils.getDefault().getString("latitude");
        longitude = SpUtils.getDefault().getString("longitude");

        // If earlier coordinates are stored, the map and the devices are drawn right away without
        // waiting for a new location.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            initMapLocation();
        }

        requestLocationPermission();
    }

    @Override
    public void initData() {

    }


    @Override
    public void onLocationError(String errorInfo) {
        Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationNoPermission() {
        // Both buttons close the activity; the right button first opens this app's system details
        // page so the user can grant the permissions.
        AgreementDialog dialog = new AgreementDialog(this);
        dialog.setTitle("定位、电话、储存等权限未授权,无法获取本地优惠价格,请前往开启,若已授权，请检查手机GPS、Wi-Fi是否开启")
                .setLeftText("取消")
                .setRightText("前往")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    @Override
    public void onLocationChanged(String latitude, String longitude) {
        // clear removes every marker and circle, including the device markers, so the following
        // initMapLocation adds them again without duplicates and also fetches the device list
        // again.
        aMap.clear();
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);

        initMapLocation();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returns a complete custom window, so getInfoContents is not used. Title and snippet hold
        // the HTML that addDeviceMarkers builds, which is why they go through Html.fromHtml.
        @SuppressLint("InflateParams")
        View infoWindow = LayoutInflater.from(this).inflate(R.layout.custom_info_window, null);

        TextView title = infoWindow.findViewById(R.id.title);
        TextView snippet = infoWindow.findViewById(R.id.snippet);
        title.setText(Html.fromHtml(marker.getTitle()));
        snippet.setText(Html.fromHtml(marker.getSnippet()));

        LinearLayout buttonLayout = infoWindow.findViewById(R.id.snippetLayout);
        // Tapping the snippet area starts navigation to this marker's position.
        buttonLayout.setOnClickListener(view -> onMarkerInfoClick(marker, view));

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
        }
    }

    /**
     * Returning true consumes the click, so the SDK's default marker handling is skipped; the
     * user's own marker therefore shows no window at all.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null && !marker.equals(myLocationMarker)) {
            marker.showInfoWindow();
            selectedMarker = marker;
        }
        return true;
    }

    private void onMarkerInfoClick(Marker marker, View view) {
        LatLng target = marker.getPosition();
        openMapApp(target, marker.getSnippet());
    }

    /**
     * For example, a device with isOnline 1 and status 0 gets the green icon and a snippet of its
     * type, the word for ready in green and its code in grey. Every other combination, such as
     * isOnline 1 with status 2, gets the red icon and the word for resting in red.
     */
    public final void addDeviceMarkers(List<DeviceListBean.DataBean> deviceList) {
        for (DeviceListBean.DataBean dataBean : deviceList) {
            LatLng latLng = new LatLng(dataBean.getLat(), dataBean.getLon());

            markerOptions.position(latLng);

            if (dataBean.getIsColor() == 1) {//彩色
                if (dataBean.getIsOnline() == 1 && dataBean.getStatus() == 0) {//就绪，在线
                    markerOptions.title(dataBean.getAddress());
                    // The snippet has three lines separated by br tags: device type, coloured
                    // status, grey code. openMapApp receives this same string as the destination
                    // name.
                    markerOptions.snippet(dataBean.getType() + String.format("<br /><font color=\"#0FD59D\">%s</font><br /><font color=\"#9b9b9b\">%s</font>", "就绪", dataBean.getCode()));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(onlineIcon));
                } else {
                    markerOptions.title(dataBean.getAddress());
                    markerOptions.snippet(dataBean.getType() + String.format("<br /><font color=\"#FF0000\">%s</font><br /><font color=\"#9b9b9b\">%s</font>", "休息中", dataBean.getCode()));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(offlineIcon));
                }
            } else {//非彩色
                if (dataBean.getIsOnline() == 1 && dataBean.getStatus() == 0) {//就绪，在线
                    markerOptions.title(dataBean.getAddress());
                    markerOptions.snippet(dataBean.getType() + String.format("<br /><font color=\"#0FD59D\">%s</font><br /><font color=\"#9b9b9b\">%s</font>", "就绪", dataBean.getCode()));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(onlineIcon));
                } else {
                    markerOptions.title(dataBean.getAddress());
                    markerOptions.snippet(dataBean.getType() + String.format("<br /><font color=\"#FF0000\">%s</font><br /><font color=\"#9b9b9b\">%s</font>", "休息中", dataBean.getCode()));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(offlineIcon));
                }

            }

            aMap.addMarker(markerOptions);
        }
    }

    /**
     * GET request with the bearer token, tagged with this activity so onDestroy can cancel it.
     * Code 0 with a non-empty list adds the markers; a null or empty list adds nothing and shows
     * nothing; any other code shows the server message; a network error shows the generic loading
     * error.
     */
    public final void loadDeviceList() {
        OkHttpUtils.get()
                .url(API.GET_DEVICE_LIST)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        final DeviceListBean deviceListBean = GsonHelper.parse(response, DeviceListBean.class);
                        if (deviceListBean.getCode() == 0) {
                            if (deviceListBean.getData() != null && deviceListBean.getData().size() > 0) {
                                MapActivity.this.addDeviceMarkers(deviceListBean.getData());
                            }
                        } else {
                            ToastUtils.show(deviceListBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(getString(R.string.loading_error));
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * For example, showCurrentLocation(30.0, 120.0) animates the camera over 500 ms to zoom 18,
     * tilt 0 and bearing 0, and adds a marker with the snippet "30.0，120.0". Its 20dp icon is
     * decoded again on every call.
     */
    public final void showCurrentLocation(double latitude, double longitude) {
        myLatLng = new LatLng(latitude, longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng, 18, 0, 0));

        aMap.animateCamera(cameraUpdate, 500, null);

        MarkerOptions options = new MarkerOptions()
                .position(myLatLng)
                .title("我的位置")
                .snippet(latitude + "，" + longitude)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.self_location), DimenUtil.dp2px(this, 20), DimenUtil.dp2px(this, 20))))
                .setFlat(false);

        // The reference is kept so that onMarkerClick can tell this marker apart from device
        // markers, and so that the next call replaces it.
        if (myLocationMarker != null) myLocationMarker.remove();
        myLocationMarker = aMap.addMarker(options);
    }

    /**
     * Centres the map on the stored coordinates again without reloading devices or redrawing the
     * circle; ClickUtil.isNotFastClick guards it against repeated taps.
     */
    private void onLocationClick(View view) {
        if (ClickUtil.isNotFastClick()) {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                showCurrentLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
        }
    }

    /**
     * Returns with a toast when none of the apps in MapHelper.mapPackages is installed. Otherwise
     * it shows a three-item choice, and each item checks for its own package again, because
     * another supported app may be the one installed.
     */
    public final void openMapApp(LatLng target, String title) {
        List<String> installedMapApps = MapHelper.getInstalledMapApps(this, MapHelper.mapPackages);
        if (installedMapApps.size() == 0) {
            ToastUtils.show("您的手机未安装高德地图等应用");
            return;
        }

        // The point is built once with this map's coordinates; only the Baidu branch overwrites
        // them before use.
        MapHelper.LocationPoint point = new MapHelper.LocationPoint();
        point.setLatitude(String.valueOf(target.latitude));
        point.setLongitude(String.valueOf(target.longitude));
        point.setName(title);

        new ChoiceDialogBuilder(getContext())
                .setChoices("高德地图", "百度地图", "腾讯地图")
                .setCallback(new ChoiceCallback<String>() {
                    @Override
                    public void onChoose(ChoiceDialog dialog, int which, String item) {

                        // which follows the order passed to setChoices: 0 Amap, 1 Baidu, 2
                        // Tencent.
                        switch (which) {
                            case 0:
                                if (!installedMapApps.contains("com.autonavi.minimap")) {//高德地图
                                    ToastUtils.show("您的手机上未安装高德地图APP");
                                    return;
                                }

                                MapHelper.navigateAmap(MapActivity.this, point);
                                break;
                            case 1:
                                if (!installedMapApps.contains("com.baidu.BaiduMap")) {//百度地图
                                    ToastUtils.show("您的手机上未安装百度地图APP");
                                    return;
                                }

                                // Index 0 of the result is used as latitude and index 1 as
                                // longitude; Amap and Tencent receive the coordinates unconverted.
                                double[] bdLatLng = CoordinateUtil.convert(target.latitude, target.longitude);
                                point.setLatitude(String.valueOf(bdLatLng[0]));
                                point.setLongitude(String.valueOf(bdLatLng[1]));
                                MapHelper.navigateBaidu(MapActivity.this, point);
                                break;
                            case 2:
                                if (!installedMapApps.contains("com.tencent.map")) {//腾讯地图
                                    ToastUtils.show("您的手机上未安装腾讯地图APP");
                                    return;
                                }
                                MapHelper.navigateTencent(MapActivity.this, point);
                                break;
                        }
                    }

                    @Override
                    public void onCancel(ChoiceDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * Expects latitude and longitude to be non-empty numeric strings. Each call adds a marker, a
     * circle and a device request; onLocationChanged clears the map first, so these do not pile
     * up. The locate button only reacts after the first call, because its listener is attached
     * here.
     */
    public final void initMapLocation() {
        showCurrentLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));

        //加载设备数据
        loadDeviceList();
        locateButton.setOnClickListener(this::onLocationClick);

        // The circle radius of 80 is in metres around myLatLng, which showCurrentLocation set just
        // above.
        aMap.addCircle(new CircleOptions().center(myLatLng)
                .radius(80)
                .fillColor(Color.parseColor("#805393ff"))
                .strokeColor(Color.parseColor("#805393ff"))
                .strokeWidth(0));
    }

}
