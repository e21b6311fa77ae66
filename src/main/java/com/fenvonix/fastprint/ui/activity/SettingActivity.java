/*
 * Settings screen: it shows the installed version and runs a silent background version check that
 * toggles an update badge. It also lets the user confirm turning ad recommendations on or off, a
 * choice stored under the preference key agree_ad_show, which defaults to true. Other rows open
 * the agreement pages or the account deletion page, and a logout confirmation clears the login
 * state. A manual update check goes through checkVersion and then showUpdateDialog, which
 * configures and starts the update library. All requests are tagged with the activity and
 * cancelled in onDestroy.
 */
package com.fenvonix.fastprint.ui.activity;

import org.greenrobot.eventbus.EventBus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.dialog.AgreementDialog;

import session.SessionCleaner;

import toast.ToastUtils;

import listener.ToolbarClickListener;

import app.util.SpUtils;

import com.igexin.sdk.PushManager;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.response.VersionBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import model.UiConfig;
import model.UpdateConfig;

import okhttp3.Call;

import update.UpdateAppUtils;

public class SettingActivity extends BaseActivity {
    /**
     * updateBadge is shown only when the server reports a newer version code; versionText holds
     * the version label.
     */
    public TextView versionText, updateBadge;
    public Switch adSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        updateBadge = findViewById(R.id.update_badge);
        MyToolbar toolbar = findViewById(R.id.toolbar);
        versionText = findViewById(R.id.tv_version);
        LinearLayout updateContainer = findViewById(R.id.update_container);
        LinearLayout aboutContainer = findViewById(R.id.about_container);
        LinearLayout serviceProtocolContainer = findViewById(R.id.service_protocol_container);
        LinearLayout privacyProtocolContainer = findViewById(R.id.privacy_protocol_container);
        LinearLayout logoffContainer = findViewById(R.id.logoff_container);
        updateContainer.setOnClickListener(this);
        aboutContainer.setOnClickListener(this);
        TextView exitButton = findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        serviceProtocolContainer.setOnClickListener(this);
        privacyProtocolContainer.setOnClickListener(this);
        logoffContainer.setOnClickListener(this);
        adSwitch = findViewById(R.id.ad_switch);
        // A Switch flips its checked state before its click listener runs, so by the time the
        // confirmation dialog appears the switch already shows the new value; onLeftClick undoes
        // this.
        adSwitch.setOnClickListener(this);
        findViewById(R.id.ad_description).setOnClickListener(this);
        toolbar.resetLeftIcon().setTitle("设置").setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The key defaults to true, so ads count as enabled until the user turns them off.
        Boolean showAd = SpUtils.getDefault().getBoolean("agree_ad_show", true);
        adSwitch.setChecked(showAd);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The label is the version_name string immediately followed by versionName, with no
            // separator, since the format is %s%s.
            versionText.setText(String.format("%s%s", getString(R.string.version_name), packageInfo.versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This background check shows no loading dialog, and its failures are only logged.
        OkHttpUtils.get().url(API.CHECK_VERSION).tag(this).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                VersionBean bean = GsonHelper.parse(response, VersionBean.class);
                if (bean.getCode() == 0) {
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int versionCode = packageInfo.versionCode;
                        // The badge appears only when the server code is strictly greater than the
                        // installed versionCode; an equal code hides it.
                        if (bean.getData().getVerdionCode() > versionCode) {
                            updateBadge.setVisibility(View.VISIBLE);
                        } else {
                            updateBadge.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.update_container) {
            checkVersion();
        } else if (id == R.id.about_container) {
            openActivity(AboutMeActivity.class);
        } else if (id == R.id.ad_switch || id == R.id.ad_description) {
            // The title is chosen from the stored preference rather than the switch, because a tap
            // on the switch has already flipped it.
            String title;
            Boolean showAd = SpUtils.getDefault().getBoolean("agree_ad_show", true);
            if (!showAd) {
                title = "您确认开启广告推荐？";
            } else {
                title = "您确认关闭广告推荐？";
            }
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.setTitle(title).setLeftText("取消").setRightText("确认").setListener(new AgreementDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                    // Only a tap on the switch flipped it, so only then is it flipped back; a tap
                    // on the description left it unchanged.
                    if (id == R.id.ad_switch)
                        adSwitch.setChecked(!adSwitch.isChecked());
                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    // The stored value, not the switch, is the source of truth. Inverting it and
                    // writing it back both persists the choice and moves the switch, which was
                    // already flipped for a switch tap and not for a description tap.
                    Boolean showAd = SpUtils.getDefault().getBoolean("agree_ad_show", true);
                    showAd = !showAd;
                    adSwitch.setChecked(showAd);
                    SpUtils.getDefault().putBoolean("agree_ad_show", showAd);
                }
            }).show();
        } else if (id == R.id.exit) {
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.setTitle("您确认退出快点云打印APP？").setLeftText("取消").setRightText("确认").setListener(new AgreementDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    // Logout steps: keep the agreement state through preserveAgreement, mark the
                    // user NOT_LOGGED_IN, blank both tokens, clear the session, and turn off push.
                    // Only then does the screen finish and open MainActivity.
                    SpUtils.getDefault().preserveAgreement();
                    UserStatus.getInstance().setMyState(MyState.NOT_LOGGED_IN);
                    TokenManager.getInstance().setAccessToken("");
                    TokenManager.getInstance().setRefreshToken("");
                    SessionCleaner.clear();
                    PushManager.getInstance().turnOffPush(getContext());
                    finish();
                    openActivity(MainActivity.class);
                    // Posted sticky, so a subscriber that registers after this point, such as a
                    // freshly started screen, still receives the exit event.
                    EventBus.getDefault().postSticky(new LoginStateChangeEvent("exit"));
                }
            }).show();
        } else if (id == R.id.service_protocol_container) {
            Bundle bundle = new Bundle();
            bundle.putString("url", API.USER_AGREEMENT);
            bundle.putString("title", "用户注册协议");
            openActivityWithBundle(CommonWebViewActivity.class, bundle);
        } else if (id == R.id.privacy_protocol_container) {
            Bundle bundle = new Bundle();
            bundle.putString("url", API.PRIVACY_AGREEMENT);
            bundle.putString("title", "隐私协议");
            openActivityWithBundle(CommonWebViewActivity.class, bundle);
        } else if (id == R.id.logoff_container) {
            // Unlike the two agreement rows, this goes through openWebView with a fixed address
            // and a second argument of 1, instead of building a bundle for CommonWebViewActivity.
            openWebView("https://print-service.example:9889/user/delete", "1");
        }
    }

    @Override
    public void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Manual check: it shows a loading dialog, dismisses it in both callbacks, and leaves the
     * version comparison to showUpdateDialog.
     */
    public final void checkVersion() {
        showLoading(getString(R.string.is_commiting));
        OkHttpUtils.get().url(API.CHECK_VERSION).tag(this).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                dismissLoading();
                VersionBean bean = GsonHelper.parse(response, VersionBean.class);
                if (bean.getCode() == 0) {
                    showUpdateDialog(bean);
                } else {
                    ToastUtils.show(bean.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                ToastUtils.showRes(R.string.request_error);
                e.printStackTrace();
            }
        });
    }


    /**
     * Repeats the strict greater-than comparison against the installed versionCode; if the server
     * version is not newer, it only shows an already-latest toast.
     */
    public final void showUpdateDialog(VersionBean bean) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            if (bean.getData().getVerdionCode() > versionCode) {
                UiConfig uiConfig = new UiConfig();
                uiConfig.setUiType("PLENTIFUL");
                uiConfig.setCancelBtnText("下次再说");
                uiConfig.setUpdateBtnBgRes(R.drawable.bg_blud_radius2);
                uiConfig.setCancelBtnBgRes(R.drawable.ic_close);
                uiConfig.setTitleTextColor(Color.BLACK);
                uiConfig.setTitleTextSize(18.0f);
                uiConfig.setCancelBtnTextColor(getResources().getColor(R.color.color_9abdff));
                UpdateConfig updateConfig = new UpdateConfig();
                // Whether the update is forced comes from the server response; the Wi-Fi check,
                // MD5 check and notification are all turned off.
                updateConfig.setForce(bean.getData().isIsForce());
                updateConfig.setCheckWifi(false);
                updateConfig.setNeedCheckMd5(false);
                updateConfig.setShowNotification(false);
                // The APK is written as install.apk under an apk folder in the app-specific
                // external Downloads directory.
                updateConfig.setApkSavePath(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/apk");
                updateConfig.setApkSaveName("install.apk");
                UpdateAppUtils
                        .getInstance()
                        .apkUrl(bean.getData().getApkUrl())
                        .updateTitle("发现新版本" + bean.getData().getVersionName())
                        .updateContent(bean.getData().getChangeLog())
                        .updateConfig(updateConfig)
                        .uiConfig(uiConfig)
                        .update();
            } else {
                ToastUtils.show("已是最新版本~");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
