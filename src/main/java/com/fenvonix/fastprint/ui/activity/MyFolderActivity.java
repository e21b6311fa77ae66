/*
 * Browses the user's folders as a stack of FolderFragment instances, one per opened level. It
 * either drives multi-select on the top fragment or saves a pending file into the folder currently
 * shown. fragmentStack mirrors the fragment back stack: initData and onFolderOpen push onto it and
 * back handling pops it, so peek targets the visible level. The toolbar's right button walks
 * selectState through its states and forwards a matching code to the top fragment, while EventBus
 * events reset it. In add_to_my_folder mode the same button posts the file to the server instead.
 */
package com.fenvonix.fastprint.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.CancelCheckAllEvent;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Stack;

import app.folder.FolderFragment2;
import app.folder.FolderFragment;

import dialog.DialogHelper;

import click.ClickDispatcher;

import toast.ToastUtils;

import listener.ToolbarClickListener;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的文件夹
 */
public class MyFolderActivity extends BaseActivity implements FolderFragment2.FolderClickListener {
    public MyToolbar toolbar;

    /**
     * These constants are compared only with selectState, which records the label the right button
     * shows. The numbers passed to applyCheckState are chosen per transition and do not equal the
     * current state.
     */
    public final int stateMultiSelect = 5001; //多选-标记
    public final int stateSelectAll = 5002; //全选-标记
    public final int stateDeselectAll = 5003; //全部不选-标记

    public int selectState = stateMultiSelect;

    /**
     * Kept in step with the fragment back stack: one entry per opened folder level, with the
     * visible level on top.
     */
    public final Stack<FolderFragment> fragmentStack = new Stack<>();
    /**
     * Both come from the intent; a type of add_to_my_folder switches the right button to saving
     * fileName.
     */
    public String fileName, type;
    public int parentId;
    /**
     * Starts at -1, but initData overwrites it with getInt, which gives 0 when the key is absent;
     * addToMyFolder needs a value above 0.
     */
    public int fileStorageId = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_folder;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.my_toolbar);
        // Registered here and unregistered in onDestroy; the @Subscribe methods below receive
        // events on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * The list reloaded or sent its files to print: the toolbar goes back to 多选 (not while saving
     * a file here).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetToolbarEvent(ResetToolbarEvent event) {
        // In save mode the right button must keep its save label, and with no fragment yet there
        // is nothing to reset.
        if (!"add_to_my_folder".equals(type) && !fragmentStack.empty()) {
            toolbar.resetLeftIcon().showRightText("多选", R.color.white);
            selectState = stateMultiSelect;
            // 5004 is the code sent whenever the toolbar returns to 多选, both here and from
            // onRightClick.
            fragmentStack.peek().applyCheckState(5004);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelCheckAllEvent(CancelCheckAllEvent event) {
        // Handled the same as a reset; the event object is never read, so passing null works.
        onResetToolbarEvent(null);
    }

    @Override
    public void initData() {
        // Without extras the toolbar keeps its layout defaults and no folder fragment is attached.
        if (getIntent().getExtras() == null) {
            return;
        }
        // Missing int keys read as 0 and missing strings read as null.
        int id = getIntent().getExtras().getInt("id");
        parentId = getIntent().getExtras().getInt("parentid");
        type = getIntent().getExtras().getString("type");
        fileName = getIntent().getExtras().getString("file_name"); //待保存的文件名字
        fileStorageId = getIntent().getExtras().getInt("file_storage_id"); //待保存的文件的fileStorageId
        String rightText = "多选";
        if(type != null && type.equals("add_to_my_folder")) {
            rightText = "保存到当前目录";
        }
        toolbar.showLeftText("取消", R.color.white)
               .resetLeftIcon()
               .setTitle("我的文件夹")
               .showRightText(rightText, R.color.white)
               .setDefaultBarColor()
               .setListener(
                new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        // Routes 取消 through the back-key logic with a null event, which the back
                        // branch never reads.
                        onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }

                    @Override
                    public void onRightClick() {
                        toolbar.resetLeftIcon()
                               .showRightText("多选", R.color.white);
                        selectState = stateMultiSelect;
                        fragmentStack.peek().applyCheckState(5004);
                    }

                    //保存到当前目录, 或切换选择状态
                    @Override
                    public void onRightSecondClick() {
                        FolderFragment fragment = fragmentStack.peek();
                        // In save mode the button saves. Otherwise it cycles: 多选 → 全选 sends code
                        // 5001, 全选 → 全不选 sends 5002, and 全不选 → 全选 sends 5003. After the first tap
                        // the state only alternates between select-all and deselect-all until a
                        // reset.
                        if(type != null && type.equals("add_to_my_folder")) {
                            addToMyFolder();
                        } else {
                            if (selectState == stateMultiSelect) {
                                toolbar.showLeftText("取消", R.color.white)
                                       .showRightText("全选", R.color.white);
                                selectState = stateSelectAll;
                                fragment.applyCheckState(5001);
                            } else if (selectState == stateSelectAll) {
                                toolbar.showRightText("全不选", R.color.white);
                                selectState = stateDeselectAll;
                                fragment.applyCheckState(5002);
                            } else if (selectState == stateDeselectAll) {
                                toolbar.showRightText("全选", R.color.white);
                                selectState = stateSelectAll;
                                fragment.applyCheckState(5003);
                            }
                        }
                    }
                });

        toolbar.setRightTextSize(14);

        //attach FolderFragment
        FolderFragment folderListFragment = FolderFragment.newInstance(id);
        folderListFragment.setListener(this);
        // The root level is added to the back stack as well, so the entry count is 1 while only
        // the root is shown; onKeyDown relies on this to finish rather than pop.
        getSupportFragmentManager()
            .beginTransaction()
            .add(
                R.id.fragment_container,
                folderListFragment,
                "FolderListFragment")
            .addToBackStack("FolderListFragment") //回退栈
            .commit();
        fragmentStack.push(folderListFragment);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    @Override
    public void onFolderOpen(int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FolderFragment folderListFragment = FolderFragment.newInstance(id);
        folderListFragment.setListener(this);
        // The tag appends the current back-stack count; for example, with only the root entry
        // present the new tag is FolderListFragment1. The back-stack name is the same for every
        // level.
        transaction.add(
                R.id.fragment_container,
                folderListFragment,
                "FolderListFragment" + getSupportFragmentManager().getBackStackEntryCount())
            .addToBackStack("FolderListFragment")
            .commit();
        fragmentStack.push(folderListFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * 重写返回, 返回上一级
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; any other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // More than one entry means a subfolder is open, so it pops back to its parent. At the
            // root the activity finishes instead of popping to an empty container.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
            // The mirror stack is popped in both branches, so it stays one-for-one with the back
            // stack.
            if (!fragmentStack.empty()) {
                fragmentStack.pop();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加入我的文件夹
     */
    public final void addToMyFolder() {
        // Does nothing without a file name and a positive storage id, and shows no message.
        if(!TextUtils.isEmpty(fileName) && fileStorageId > 0) {
            FolderFragment folder = fragmentStack.peek();
            // The target is the folder on top of the stack, which replaces any parentid from the
            // intent. A non-positive folder id stops here, before the loading dialog opens.
            parentId = folder.getFolderId();
            if(parentId <= 0) {
                return;
            }
            // Every later path (success, server error and network error) dismisses this loading
            // dialog.
            showLoading(getString(R.string.handling));
            OkHttpUtils
                    .post()
                    .url(API.PRINT_FILE_ADD_TO_MY_FOLDER)
                    .tag(this)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addParams("fileName", fileName)
                    .addParams("fileStorageId", String.valueOf(fileStorageId))
                    .addParams("parentId", String.valueOf(parentId))
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    dismissLoading();
                                    BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                                    if (bean.getCode() == 0) {
                                        new DialogHelper
                                                .DialogBuilder(MyFolderActivity.this)
                                                .setIcon(DialogHelper.TipIcon)
                                                .setMessage("完成")
                                                .show();
                                        // Reloads the folder captured before the request and shows
                                        // the 完成 dialog, then finishes the activity 1000 ms later.
                                        folder.loadFiles();
                                        postDelayed(() -> finishAfterSuccess(), 1000L);
                                    } else if (bean.getCode() == 401) {
                                        logout();
                                    } else {
                                        // Any other code shows the server's message.
                                        ToastUtils.show(bean.getMsg());
                                    }
                                }

                                private void finishAfterSuccess() {
                                    finish();
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissLoading();
                                    ToastUtils.show(getString(R.string.network_error));
                                }
                            });
        }
    }
}
