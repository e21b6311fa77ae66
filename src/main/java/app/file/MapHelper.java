/*
 * Finds which of three map apps are installed and hands a destination to one of them through an
 * ACTION_VIEW intent locked to that app's package, with each app getting its own route URI. The
 * navigate methods check nothing before starting the intent. Starting an intent for a missing
 * package throws ActivityNotFoundException, so the package should come from getInstalledMapApps.
 * launchApp, by contrast, checks first and shows a toast.
 */
package app.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import toast.ToastUtils;

/**
 * Finds the map apps on the phone and starts their route planning to a point.
 */
public final class MapHelper {

    public static final String AMAP = "com.autonavi.minimap";
    public static final String BAIDU_MAP = "com.baidu.BaiduMap";
    public static final String TENCENT_MAP = "com.tencent.map";

    /**
     * The map apps navigation can hand over to.
     */
    public static final List<String> mapPackages = Arrays.asList(AMAP, BAIDU_MAP, TENCENT_MAP);

    private MapHelper() {
    }

    /**
     * The packages of the list that are installed, in the list's order.
     */
    public static List<String> getInstalledMapApps(Context context, List<String> packages) {
        List<String> installed = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String name : packages) {
            try {
                // getPackageInfo throws NameNotFoundException for any package it cannot see, and
                // that is how absence is detected; a package hidden from this app also counts as
                // not installed.
                pm.getPackageInfo(name, 0);
                installed.add(name);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed;
    }

    public static void navigateAmap(Activity activity, LocationPoint point) {
        // The name and the package name are Uri-encoded, but the coordinates go in as their raw
        // text, so they must already be plain numbers such as 39.9.
        open(activity, AMAP, "amapuri://route/plan/?sourceApplication=" + Uri.encode(activity.getPackageName())
                + "&dlat=" + point.getLatitude() + "&dlon=" + point.getLongitude()
                + "&dname=" + Uri.encode(point.getName()) + "&dev=0&t=0");
    }

    public static void navigateBaidu(Activity activity, LocationPoint point) {
        // This URI declares coord_type=bd09ll for the same latitude and longitude that are sent
        // unchanged to the other apps.
        open(activity, BAIDU_MAP, "baidumap://map/direction?destination=latlng:" + point.getLatitude() + ","
                + point.getLongitude() + "|name:" + Uri.encode(point.getName())
                + "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(activity.getPackageName()));
    }

    public static void navigateTencent(Activity activity, LocationPoint point) {
        open(activity, TENCENT_MAP, "qqmap://map/routeplan?type=drive&to=" + Uri.encode(point.getName())
                + "&tocoord=" + point.getLatitude() + "," + point.getLongitude()
                + "&referer=" + Uri.encode(activity.getPackageName()));
    }

    /**
     * Starts the app of the package at its launcher screen; tells the user when it is not installed.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.show("未安装该应用");
            return;
        }
        // NEW_TASK lets a Context that is not an Activity start the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void open(Activity activity, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage restricts the intent to that map app, so no chooser appears.
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    /**
     * A destination: coordinates as text and a name.
     */
    public static class LocationPoint {
        private String latitude;
        private String longitude;
        private String name;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
