/*
 * Common base for the app's screens. onCreate sets the layout and then calls initViews and
 * initData in that order; everything else is helpers and overridable hooks. Permission requests go
 * through requestPermission and come back in onPermissionResult, which sends each request code to
 * the camera, storage or location hooks. A location grant leads on to locate. Delayed actions and
 * the loading dialog belong to the activity and are released in onDestroy.
 */
package com.fenvonix.fastprint.basic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.igexin.sdk.PushManager;

import org.greenrobot.eventbus.EventBus;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.VerificationCodeActivity;

import action.HandlerHelper;
import app.dialog.AgreementDialog;
import app.util.SpUtils;
import dialog.ChoiceDialog;
import dialog.LoadingDialogBuilder;
import session.SessionCleaner;
import toast.ToastUtils;

/**
 * Base of the app's screens: it sets the content from getLayoutId, then runs initViews and
 * initData, and offers navigation, loading and permission helpers.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for requestPermission. onPermissionResult tells them apart and ignores any
     * other code.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_STORAGE = 1002;
    public static final int REQUEST_LOCATION = 1003;

    /**
     * 加载中dialog
     */
    public ChoiceDialog loadingDialog;

    /**
     * The state onCreate was given, for views that take it later.
     */
    public Bundle savedState;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // The layout is set before initViews so views can be looked up there. initData runs last
        // so it can fill them.
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * Opens the screen with the app's fade.
     */
    public void startActivityAnimated(Class<?> activityClass) {
        openActivity(activityClass);
        // Must follow startActivity so that it applies to that transition.
        overridePendingTransition(R.anim.my_app_fade_in_200, R.anim.my_app_fade_out_200);
    }

    public void openActivityWithBundle(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        // The request code is always 100, so the result reaches onActivityResult with requestCode
        // 100.
        startActivityForResult(intent, 100);
    }

    /**
     * @param url  链接
     * @param type 类型: "1" adds token and phone to the url, "2" the phone only
     */
    public void openWebView(String url, String type) {
        // An empty url or type opens nothing and gives no feedback.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The bundle carries the token and the phone whatever the type is.
        bundle.putString("token", TokenManager.getInstance().getAccessToken());
        bundle.putString("phone", UserInfoManager.getInstance().getMobile());
        bundle.putString("type", type);
        openActivityWithBundle(CommonWebViewActivity.class, bundle);
    }

    public boolean postDelayed(Runnable action, long delayMillis) {
        // Posts through HandlerHelper, keyed by this activity, so that onDestroy can cancel
        // everything still pending.
        return HandlerHelper.postDelayed(this, action, delayMillis);
    }

    public void showLoading(String content) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogBuilder(this).setMessage(content).setCancelable(false).create();
        }
        // Skipped on a finishing activity, whose window can no longer host a dialog. Also skipped
        // when the dialog is already showing, so repeated calls still show one dialog.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing before the first showLoading or when the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * This method and the ones down to hideLoadingDialog are other names for showLoading and
     * dismissLoading, and all of them use the one loadingDialog.
     */
    public void showLoading() {
        showLoading("加载中...");
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showLoadingDialog(String content) {
        showLoading(content);
    }

    public void hideLoadingDialog() {
        dismissLoading();
    }

    /**
     * A hosted list starts to load again: the screen shows it is busy until the list answers.
     */
    public void onRefreshStart() {
        showLoading();
    }

    /**
     * Asks for the location permission, then reads the device's last known position.
     */
    public void requestLocationPermission() {
        // The answer arrives in onPermissionResult with REQUEST_LOCATION. A grant calls locate; a
        // denial calls onPermissionDenied and onLocationNoPermission.
        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION);
    }

    /**
     * The lint check is suppressed because locate is meant to be reached only after a grant.
     * Without the location permission, getLastKnownLocation throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public void locate() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Takes the newest cached fix among the enabled providers: with gps at time 1000 and
        // network at 2000, network wins. No fresh fix is requested.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            // Both failure hooks get the same message, so a subclass may override either one.
            onDetectFailed("定位失败，请检查GPS是否开启");
            onLocationError("定位失败，请检查GPS是否开启");
            return;
        }
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        // The values are stored as strings before the hooks run, so a hook that reads
        // SPKey.LATITUDE sees the new value.
        SpUtils.getDefault().putString(SPKey.LATITUDE, latitude);
        SpUtils.getDefault().putString(SPKey.LONGITUDE, longitude);
        onDetectLocation(latitude, longitude);
        onLocationChanged(latitude, longitude);
    }

    /**
     * Hooks with empty defaults. locate and onPermissionResult call each pair of same-purpose
     * hooks together.
     */
    public void onDetectLocation(String latitude, String longitude) {
    }

    public void onLocationChanged(String latitude, String longitude) {
    }

    public void onDetectFailed(String msg) {
    }

    public void onLocationError(String msg) {
    }

    public void onPermissionDenied() {
    }

    public void onLocationNoPermission() {
    }

    /**
     * The login has expired: the session is dropped (the agreement state stays) and every screen
     * learns of it.
     */
    public void logout() {
        // The steps run in order: hide the loading dialog, keep the agreement, mark the user
        // logged out, reset the tokens, clear the session, stop push, notify the other screens,
        // then tell the user.
        dismissLoading();
        SpUtils.getDefault().preserveAgreement();
        UserStatus.getInstance().setMyState(MyState.NOT_LOGGED_IN);
        TokenManager.getInstance().update("", "", "");
        SessionCleaner.clear();
        PushManager.getInstance().turnOffPush(this);
        // Posted sticky, so a screen that registers with EventBus later still receives the exit
        // event.
        EventBus.getDefault().postSticky(new LoginStateChangeEvent("exit"));
        ToastUtils.show("您的登录信息已过期，请重新登录！");
    }

    /**
     * One-tap login needs the carrier's sign-in service, which this build does not have: the
     * user is taken to the SMS code login instead.
     */
    public void initOneKeyLogin() {
        ToastUtils.show("一键登录暂不可用，请使用验证码登录");
        openActivity(VerificationCodeActivity.class);
    }

    /**
     * Asks first whether the camera may be used; once agreed, asks the system for the permission.
     */
    public void showCameraPermissionDialog() {
        // Once the user agrees, the agreement is stored under agree_camera and later calls go
        // straight to the system request. A refusal is not stored, so the dialog appears again
        // next time.
        if (SpUtils.getDefault().getBoolean("agree_camera")) {
            requestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA);
            return;
        }
        AgreementDialog dialog = new AgreementDialog(this);
        // Touching outside does not close the dialog, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("扫码和拍照需要使用相机权限，是否同意？").setLeftText("拒绝").setRightText("同意")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                        onCameraAgreementRefused();
                    }

                    @Override
                    public void onRightClick() {
                        // The dialog is dismissed and the flag saved before the system dialog
                        // appears.
                        dialog.dismiss();
                        SpUtils.getDefault().putBoolean("agree_camera", true);
                        requestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA);
                    }
                }).show();
    }

    public void checkPermissions() {
        // Starts the camera flow. By default, a camera grant goes on to request storage through
        // onCameraPermissionGranted.
        showCameraPermissionDialog();
    }

    public void requestStoragePermission() {
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE);
    }

    public void requestPermission(String permission, int requestCode) {
        // If the permission is already granted, the result hook runs at once inside this call and
        // no system dialog is shown.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionResult(requestCode, true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because requestPermission asks for a single permission.
        // An empty result, as when the request is interrupted, counts as denied.
        onPermissionResult(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    public void onPermissionResult(int requestCode, boolean granted) {
        if (requestCode == REQUEST_CAMERA) {
            if (granted) onCameraPermissionGranted(); else onCameraPermissionDenied();
        } else if (requestCode == REQUEST_STORAGE) {
            if (granted) onStoragePermissionGranted(); else onStoragePermissionDenied();
        } else if (requestCode == REQUEST_LOCATION) {
            if (granted) {
                locate();
            } else {
                onPermissionDenied();
                onLocationNoPermission();
            }
        }
    }

    public void onCameraPermissionGranted() {
        // An override that does not call super drops the storage request that follows a camera
        // grant.
        requestStoragePermission();
    }

    /**
     * Empty hooks for subclasses. onCameraAgreementRefused follows a refusal in the in-app dialog;
     * onCameraPermissionDenied follows a refusal in the system dialog.
     */
    public void onCameraPermissionDenied() {
    }

    public void onCameraAgreementRefused() {
    }

    public void onStoragePermissionGranted() {
    }

    public void onStoragePermissionDenied() {
    }

    /**
     * A hosted fragment tells its activity that something changed.
     */
    public void onFragmentNotify() {
    }

    @Override
    protected void onDestroy() {
        // Cancels the actions posted through postDelayed and hides the dialog before the window
        // goes away, so none of them runs or shows on a destroyed screen.
        HandlerHelper.removeCallbacks(this);
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Result of a screen opened by a fragment for a result.
     */
    public interface OnActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }
}
