package com.fenvonix.fastprint.ui.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvonix.fastprint.R;
import app.folder.PrintedFragment;
import app.folder.ProfileFragment;
import app.folder.SquareFragment;
import app.folder.UploadFileFragment;
import app.folder.WaitingPrintFragment;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.message.ChoseItemEvent;
import com.fenvonix.fastprint.manager.UserInfoManager;

import toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a bottom tab bar over the hosted fragment of the chosen tab.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final int[] TAB_IDS = {R.id.tab_upload, R.id.tab_print, R.id.tab_square, R.id.tab_record, R.id.tab_profile};

    public final Fragment[] tabs = new Fragment[TAB_IDS.length];
    public RadioGroup tabBar;
    public int currentTab = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        tabBar = findViewById(R.id.main_tabs);
        tabBar.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData() {
        // Screens that come back here name the tab to show in the extra "index".
        tabBar.check(TAB_IDS[getIntent().getIntExtra("index", 0)]);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Choose the area: first the province, then a school of it (ChoseItemsActivity each time).
     */
    public void showAreaSelector() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "province_type");
        openActivityWithBundle(ChoseItemsActivity.class, bundle);
    }

    /**
     * A province chosen opens its schools; a school chosen is kept as the user's school.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChoseItemEvent(ChoseItemEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if ("province_type".equals(event.type)) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "school_type");
            bundle.putString("province", event.item);
            openActivityWithBundle(ChoseItemsActivity.class, bundle);
        } else {
            UserInfoManager.getInstance().setSchool(event.item);
        }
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
        requestStoragePermission();
    }

    @Override
    public void onStoragePermissionGranted() {
        ((UploadFileFragment) tabs[0]).handleSelectedType();
    }

    @Override
    public void onStoragePermissionDenied() {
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
        switch (index) {
            case 0:
                return UploadFileFragment.newInstance();
            case 1:
                return WaitingPrintFragment.newInstance();
            case 2:
                return new SquareFragment();
            case 3:
                return new PrintedFragment();
            case 4:
                return new ProfileFragment();
            default:
                return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    public void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && tabs[currentTab] != null) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            if (tabs[index] != null) {
                transaction.add(R.id.main_container, tabs[index], "tab" + index);
            }
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        currentTab = index;
        if (tabBar.getCheckedRadioButtonId() != TAB_IDS[index]) {
            tabBar.check(TAB_IDS[index]);
        }
    }
}
