// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2.RxPermissions), not served by
// any registry here: only request(String...). It answers whether the app already holds every
// permission asked for (what the platform grants), without a system dialog.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            // An empty request gives true here; RxPermissions throws IllegalArgumentException when
            // no permission is passed.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
