/*
 * Runs a multi-step education verification inside one fragment container: an identity step, an
 * education step, a student step and then a status page, each added on top of the one before. The
 * fragments call back into this activity through their listener interfaces, and each callback
 * commits the next fragment transaction. When the launching intent carries a status extra, the
 * flow starts directly at the status page instead. Back presses, from the hardware key or the
 * toolbar, pop one fragment at a time and close the activity once a single entry is left.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

import click.ClickDispatcher;

import app.dialog.AgreementDialog;

import app.folder.EducationAuthFragment;
import app.folder.IdentityAuthFragment;
import app.folder.IdentityStatusFragment;
import app.folder.StudentAuthFragment;

import listener.ToolbarClickListener;

public class AuthenticationActivity extends BaseActivity implements
        IdentityAuthFragment.AuthSuccessListener,
        EducationAuthFragment.NextStepListener,
        StudentAuthFragment.OnAuthSuccessListener,
        IdentityStatusFragment.AuthActionListener {

    /**
     * These are created once in initViews and reused; the status fragment is instead rebuilt each
     * time a status page is shown.
     */
    public IdentityAuthFragment identityFragment;
    public EducationAuthFragment educationFragment;
    public StudentAuthFragment studentFragment;
    public IdentityStatusFragment statusFragment;

    @Override
    public void initData() {
        // 检查是否从状态跳转，如果有 status 参数则根据该状态显示相应的Fragment
        if (getIntent().getExtras() == null) {
            // 如果没有状态参数，默认显示第一个Fragment
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_view, identityFragment, "IdentityAuthFragment")
                    .addToBackStack("IdentityAuthFragment")
                    .commit();
        } else {
            String status = getIntent().getExtras().getString("status");
            // With extras but no status string, nothing is added and the container stays empty.
            if (TextUtils.isEmpty(status)) {
                return;
            }
            if ("SUCCESS_STATE".equals(status)) {
                statusFragment = IdentityStatusFragment.newInstance("SUCCESS_STATE");
            } else if ("AUTH_ING_STATE".equals(status)) {
                statusFragment = IdentityStatusFragment.newInstance("AUTH_ING_STATE");
            } else if ("FAIL_STATE".equals(status)) {
                statusFragment = IdentityStatusFragment.newInstance("FAIL_STATE");
            }
            // The listener routes the status page's button to onAction below.
            statusFragment.setListener(this);// 设置监听器

            // 使用状态Fragment加载指定的状态
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_view, statusFragment, "IdentityStatusFragment")
                    .addToBackStack("IdentityAuthFragment")
                    .commit();

            // Permissions are checked only when opening on a status page, not on the identity
            // path.
            checkPermissions();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication;
    }

    @Override
    public void initViews() {

        MyToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.resetLeftIcon().setTitle("教育认证").setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                // The toolbar arrow reuses the back-key handling so both paths pop fragments the
                // same way; the null event is never read there.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        // 创建身份认证界面
        identityFragment = IdentityAuthFragment.newInstance("test");

        // 创建学历认证界面
        educationFragment = EducationAuthFragment.newInstance("test2");
        // 创建教育认证界面
        studentFragment = StudentAuthFragment.newInstance("test3");

        // 设置监听器
        identityFragment.setSuccessListener(this);
        // Without these listeners the fragments could not trigger the next transaction in this
        // activity.
        educationFragment.setNextStepListener(this);
        studentFragment.setAuthListener(this);
    }

    @Override
    public void onClick(View view) {
        ClickDispatcher.dispatch(this, view);
    }

    /**
     * Cancel closes the whole activity. 前往 opens this app's system settings page, built from its
     * package name, so the user can grant the camera permission there.
     */
    @Override
    public void onCameraPermissionDenied() {
        // 创建并显示对话框
        AgreementDialog dialog = new AgreementDialog(getContext());
        dialog.setTitle("相机权限已被禁止，若需要使用相关功能," +
                        "请前往应用管理开启")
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
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * This follows the same dialog flow as the camera case, worded for the storage permission.
     */
    @Override
    public void onStoragePermissionDenied() {
        // 创建并显示对话框
        AgreementDialog dialog = new AgreementDialog(getContext());
        dialog.setTitle("本地储存权限未授权,请前往开启")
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
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onCameraAgreementRefused() {
        // 如果用户拒绝了相机权限，关闭当前页面
        finish(); // 关闭 Activity
    }

    @Override
    public void onIdentityAuthSuccess() {
        // Using add rather than replace keeps the identity fragment underneath, so a back press
        // returns to it.
        getSupportFragmentManager().beginTransaction().add(R.id.content_view, educationFragment, "EducationAuthFragment")
                .addToBackStack("EducationAuthFragment").commit();
    }

    @Override
    public void onNextStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // If the student fragment is already attached, it is only shown again. That show is not
        // put on the back stack, so no extra entry is created.
        if (studentFragment.isAdded()) {
            transaction.show(studentFragment).commit();
        } else {
            transaction.add(R.id.content_view, studentFragment, "StudentAuthFragment")
                    .addToBackStack("StudentAuthFragment") // 将这次事务添加到回退栈
                    .commit();
        }
    }

    @Override
    public void onAuthSuccess() {
        // A new AUTH_ING_STATE status fragment is pushed after the student step, replacing the
        // reference held in statusFragment.
        statusFragment = IdentityStatusFragment.newInstance("AUTH_ING_STATE");
        statusFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_view, statusFragment, "IdentityStatusFragment")
                .addToBackStack("IdentityStatusFragment")// 将这次事务添加到回退栈
                .commit();
    }

    @Override
    public void onAction(String status) {
        // Success and in-progress pages just close the activity, a failure restarts at the
        // identity step, and any other string does nothing.
        switch (status) {
            case "SUCCESS_STATE":
            case "AUTH_ING_STATE":
                finish();
                break;
            case "FAIL_STATE": // 失败后跳转到 IdentityAuthFragment
                // replace removes the fragments currently in the container and puts
                // identityFragment back. The change is recorded on the back stack, so back returns
                // to the status page.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_view, identityFragment, "IdentityAuthFragment")
                        .addToBackStack("IdentityAuthFragment").commit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 获取当前回退栈中的 Fragment 数量
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

            // Example: identity, education, student and status entries give a count of 4, so back
            // pops to the student step. At a count of 1, or 0 when nothing was added, the activity
            // finishes.
            if (backStackCount > 1) {
                // 如果回退栈中有多个 Fragment，弹出当前的 Fragment，回到上一个
                getSupportFragmentManager().popBackStack();

                getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            } else {
                // 如果回退栈中只有一个 Fragment，说明用户已经处于当前（第一个）Fragment，关闭当前 Activity
                finish();
            }
        }
        // This returns true for every key code, so no key reaches the default Activity handling.
        return true; // 返回 true 表示已经处理了返回按钮的行为
    }
}
