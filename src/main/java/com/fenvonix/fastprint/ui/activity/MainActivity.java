/*
 * Hosts six tab fragments under a RadioGroup. Checking a button runs onCheckedChanged, which calls
 * showTab; showTab creates a tab's fragment with createTab the first time it is shown, and after
 * that only hides and shows it. tabs[] is the shared cache by tab index, and other methods cast
 * its slots to reach each fragment. cloudMode holds the cloud toolbar's select mode, which steps
 * on each press, is passed to CloudFileFragment, and is reset by EventBus events. An incoming
 * intent, at start or on reuse, picks the tab and can reload the print list.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvonix.fastprint.R;
import app.folder.CloudFileFragment;
import app.folder.FolderFragment4;
import app.folder.ProfileFragment;
import app.folder.SquareFragment;
import app.folder.UploadFileFragment;
import app.folder.WaitingPrintFragment;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.IntentKey;
import com.fenvonix.fastprint.bean.message.CancelCheckAllEvent;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.bean.response.AreaBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import listener.ToolbarClickListener;
import okhttp3.Call;
import toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a bottom tab bar over the hosted fragment of the chosen tab.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The position in this array is the tab index used everywhere: 0 upload, 1 print, 2 square, 3
     * record, 4 profile, 5 cloud. It matches createTab's cases and the "index" extra.
     */
    public static final int[] TAB_IDS = {R.id.tab_upload, R.id.tab_print, R.id.tab_square, R.id.tab_record, R.id.tab_profile, R.id.tab_cloud};

    /**
     * Filled lazily by showTab, so a slot stays null until its tab is first shown; that is why
     * showAreaTitle and leaveCloudSelect check for null.
     */
    public final Fragment[] tabs = new Fragment[TAB_IDS.length];
    public RadioGroup tabBar;
    /**
     * -1 means no tab has been shown yet, so the first showTab has nothing to hide.
     */
    public int currentTab = -1;
    /** The cloud tab's bar: 多选, then 全选 / 全不选 (cloudMode 5001, 5002, 5003 as CloudFolderActivity's). */
    public MyToolbar cloudToolbar;
    /**
     * Starts at 5001, the plain mode with 多选 on the right, the same state leaveCloudSelect goes
     * back to.
     */
    public int cloudMode = 5001;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        tabBar = findViewById(R.id.main_tabs);
        tabBar.setOnCheckedChangeListener(this);
        cloudToolbar = findViewById(R.id.cloud_toolbar);
        // The cloud bar is a tab and has no back arrow; its left side is used only for 取消 while
        // selecting.
        cloudToolbar.leftIcon.setVisibility(View.GONE);
        cloudToolbar.setTitle("云库").showRightText("多选", R.color.font_m_c).setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                leaveCloudSelect();
            }

            @Override
            public void onRightTextClick() {
                // tabs[5] is not null here: the bar is visible only while the cloud tab is shown,
                // and showTab fills that slot before it makes the bar visible.
                CloudFileFragment cloud = (CloudFileFragment) tabs[5];
                // Each press moves one step and passes the fragment the mode it had before the
                // press. 5001 goes to 5002 passing 5001, 5002 goes to 5003 passing 5002, and 5003
                // goes back to 5002 passing 5003, so 全选 and 全不选 take turns.
                if (cloudMode == 5001) {
                    // Entering selection shows 取消 on the left, whose click calls leaveCloudSelect
                    // through onLeftClick.
                    cloudToolbar.showLeftText("取消", R.color.font_m_c).showRightText("全选", R.color.font_m_c);
                    cloudMode = 5002;
                    cloud.onCheckModeChanged(5001);
                } else if (cloudMode == 5002) {
                    cloudToolbar.showRightText("全不选", R.color.font_m_c);
                    cloudMode = 5003;
                    cloud.onCheckModeChanged(5002);
                } else {
                    cloudToolbar.showRightText("全选", R.color.font_m_c);
                    cloudMode = 5002;
                    cloud.onCheckModeChanged(5003);
                }
            }
        });
    }

    @Override
    public void initData() {
        applyIntent(getIntent());
        // Registered here and unregistered in onDestroy, so the two subscriber methods get events
        // only while the activity lives.
        EventBus.getDefault().register(this);
    }

    /** The running main screen is reused (launchMode singleTask): the new intent is applied as at the start. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        applyIntent(intent);
    }

    /**
     * Screens that come back here name the tab to show in the extra "index"; with refresh_code the
     * print list reloads, and with refresh_code_setting too the first waiting file's settings open.
     */
    public void applyIntent(Intent intent) {
        // A missing "index" gives 0, the upload tab, and a value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException. Checking a different button runs onCheckedChanged and
        // showTab; checking the button that is already checked fires nothing.
        tabBar.check(TAB_IDS[intent.getIntExtra("index", 0)]);
        if (intent.getBooleanExtra(IntentKey.REFRESH_RECORD, false)) {
            // commit only schedules a transaction, so the pending ones run now; this attaches a
            // print fragment that was just added before its methods are called below.
            getSupportFragmentManager().executePendingTransactions();
            if (intent.getBooleanExtra(IntentKey.REFRESH_RECORD_SETTING, false)) {
                ((WaitingPrintFragment) tabs[1]).refreshAndSetupFirst();
            } else {
                ((WaitingPrintFragment) tabs[1]).delayedRefresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching a screen that is being
        // destroyed; it matches the single register in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The area is matched from the user's location (GET_AREA_Info in onDetectLocation).
     */
    public void showAreaSelector() {
        // The result comes back later through onDetectLocation or onDetectFailed, both overridden
        // from the base class.
        requestLocationPermission();
    }

    @Override
    public void onDetectLocation(String latitude, String longitude) {
        // Sends the coordinates as query parameters with the user's authorization header; the
        // reply is read as an AreaBean.
        OkHttpUtils.get()
                .url(API.GET_AREA_Info)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("latitude", latitude)
                .addParams("longitude", longitude)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        AreaBean areaBean = GsonHelper.parse(response, AreaBean.class);
                        // Success needs both code 0 and non-null data; in every other case the
                        // server's msg is shown.
                        if (areaBean.getCode() == 0 && areaBean.getData() != null) {
                            // The area is stored first, so the tabs that read it again in onResume
                            // see the same area whose title is set here.
                            DeviceInfoManager.getInstance().setAreaInfoBean(areaBean.getData());
                            showAreaTitle(areaBean.getData().getTitle());
                        } else {
                            ToastUtils.show(areaBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows the network error; the stored area stays as
                        // it was.
                        ToastUtils.show(getString(R.string.network_error));
                    }
                });
    }

    @Override
    public void onDetectFailed(String msg) {
        ToastUtils.show(msg);
    }

    /** The 首页 and 打印 tabs show the area's title (they read it again in onResume). */
    public void showAreaTitle(String title) {
        // Only tabs that already exist are updated; a tab created later gets the title when it
        // reads it itself.
        if (tabs[0] != null) ((UploadFileFragment) tabs[0]).areaTitleView.setText(title);
        if (tabs[1] != null) ((WaitingPrintFragment) tabs[1]).areaName.setText(title);
    }

    /** A file list reloaded or sent its files to print: the cloud tab's bar goes back to 多选. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetToolbarEvent(ResetToolbarEvent event) {
        // Any reset brings the cloud bar back to its start, whatever mode it is in.
        leaveCloudSelect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelCheckAllEvent(CancelCheckAllEvent event) {
        // Cancelling select-all leaves selection mode entirely, rather than going back to 全选.
        leaveCloudSelect();
    }

    public void leaveCloudSelect() {
        // hideLeftText removes the 取消 that was shown when selection began.
        cloudToolbar.hideLeftText().showRightText("多选", R.color.font_m_c);
        cloudMode = 5001;
        // 5004 is passed only from here, apart from the three values the toolbar cycle passes. The
        // call is skipped while the cloud tab has never been created.
        if (tabs[5] != null) ((CloudFileFragment) tabs[5]).onCheckModeChanged(5004);
    }

    /**
     * The print devices near the user, on the map.
     */
    public void openNearbyDevices() {
        openActivity(MapActivity.class);
    }

    /**
     * Opens the login; the screens call it when the user must be logged in.
     */
    public void showLogin() {
        openActivity(AutoLoginActivity.class);
    }

    /**
     * After the login expired: the user agreed to the agreement at the first start, so the login
     * opens again.
     */
    public void checkUserAgreement() {
        showLogin();
    }

    /**
     * The upload tab's pickers need the storage permission; once held, the tab goes on with the
     * type it chose.
     */
    public void checkUploadPermission() {
        // The answer comes back through onStoragePermissionGranted or onStoragePermissionDenied.
        requestStoragePermission();
    }

    @Override
    public void onStoragePermissionGranted() {
        ((UploadFileFragment) tabs[0]).handleSelectedType();
    }

    @Override
    public void onStoragePermissionDenied() {
        // On denial the upload tab is not called back, so no picker opens.
        ToastUtils.show("需要存储权限才能选择文件");
    }

    /**
     * The profile tab's portrait: the profile offers the album or the camera for the new one.
     */
    public void requestAvatarChange() {
        ((ProfileFragment) tabs[4]).changeAvatar();
    }

    /**
     * The fragment of a tab, or null while the tab has none.
     */
    public Fragment createTab(int index) {
        // The cases follow TAB_IDS. showTab reads tabs[index] before it gets here, so an index
        // outside 0 to 5 throws before default could be reached.
        switch (index) {
            case 0:
                return UploadFileFragment.newInstance();
            case 1:
                return WaitingPrintFragment.newInstance();
            case 2:
                return new SquareFragment();
            case 3:
                return FolderFragment4.newInstance();
            case 4:
                return new ProfileFragment();
            case 5:
                return CloudFileFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Resource ids are distinct, so showTab runs at most once; an id that is not in TAB_IDS
        // shows nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    public void showTab(int index) {
        // This early return also stops the second call that the tabBar.check at the end can start.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old tab is hidden, not removed, so its fragment keeps its views and state for the
        // next time it is shown.
        if (currentTab >= 0 && tabs[currentTab] != null) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            if (tabs[index] != null) {
                // The tag is "tab" plus the index, for example "tab5" for the cloud tab.
                transaction.add(R.id.main_container, tabs[index], "tab" + index);
            }
        } else {
            transaction.show(tabs[index]);
        }
        // commit is asynchronous, so the fragment is attached later; applyIntent runs
        // executePendingTransactions when it needs the fragment at once.
        transaction.commit();
        // currentTab is set before tabBar.check below, so the onCheckedChanged that check fires
        // comes back into showTab and returns at once.
        currentTab = index;
        // The cloud bar is visible only for index 5, which is what lets onRightTextClick cast
        // tabs[5] without a null check.
        cloudToolbar.setVisibility(index == 5 ? View.VISIBLE : View.GONE);
        // When showTab is called directly rather than from a button, the matching button is
        // checked here so the bar agrees with the shown tab.
        if (tabBar.getCheckedRadioButtonId() != TAB_IDS[index]) {
            tabBar.check(TAB_IDS[index]);
        }
    }
}
