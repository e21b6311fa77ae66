/*
 * Shows one level of the user's server-side collection of files and folders, and lets the user
 * open, print, move, rename, delete and create entries at that level. Each folder level runs in
 * its own instance of this activity: the path from the root arrives as a parcelable list, and its
 * last entry gives the folder id used for listing and creating. loadFiles fetches the level into
 * fileList, which the adapter shares, and delete, rename, create and a finished move all end by
 * calling loadFiles again. Multi-select mode is kept in the multi-select view's label and the
 * records' checked flags, and moves are handed to an embedded fragment that reports back through
 * the move callbacks. Every request sends the bearer token, and a 401 code from the list or print
 * endpoint logs the user out.
 */
package com.fenvonix.fastprint.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;
import com.fenvonix.fastprint.bean.response.PrintBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.adapter.FolderAdapter;
import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.dialog.InputDialog;
import app.file.FileTypeChecker;
import app.folder.FolderFragment3;
import app.util.SpUtils;

import dialog.DialogHelper;

import hint.HintView;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.ToolbarClickListener;

/**
 * Acts as the adapter's item listener, as the HintView that owns the empty and complete states,
 * and as the move fragment's callback; the bottom bar views, the add-folder row and the
 * multi-select label all route their clicks to onClick here.
 */
public class MyCollectActivity extends BaseActivity implements
        FolderAdapter.FolderListener,
        HintView,
        FolderFragment3.MoveCallback {
    public MyToolbar myToolbar;
    /**
     * Id of the folder being listed, taken from the last stack entry in initData; sent as parentId
     * when listing and when creating a folder. The root entry uses 1.
     */
    public int currentFolderId;
    public String folderName;
    /**
     * Last parsed list response; it is replaced on every successful loadFiles callback.
     */
    public FolderInfoBean folderInfo;
    public TextView multiSelectView;
    public LinearLayout choiceLayout;
    public LinearLayout deleteLayout, printLayout, moveLayout, addFolderLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public HintLayout hintLayout;
    public FolderAdapter folderAdapter;
    public InputDialog createFolderDialog, renameDialog;
    /**
     * Record the rename dialog works on. The dialog and its listener are built only once, so the
     * listener must read this field at click time rather than capture the record it was first
     * opened for.
     */
    public FolderInfoBean.DataBean.RecordsBean renamingRecord;
    /**
     * Path from the root entry (id 1) down to this folder, with the root first and the current
     * folder last. A copy of it, plus one entry, goes to a child level, and another copy goes to
     * the move fragment as its start path.
     */
    public List<FolderInfoBean.DataBean.RecordsBean> folderStack;
    public FrameLayout moveContainer;
    public FolderFragment3 moveFragment;
    /**
     * Backing list shared with folderAdapter, which was built with this same instance. It is final
     * and only changed in place (clear, addAll, setChecked) followed by notifyDataSetChanged,
     * because a new list object would never reach the adapter.
     */
    public final List<FolderInfoBean.DataBean.RecordsBean> fileList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    public void initViews() {
        myToolbar = findViewById(R.id.toolbar);
        addFolderLayout = findViewById(R.id.add_folder_container);
        addFolderLayout.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        hintLayout = findViewById(R.id.hint_layout);
        // 自定义的适配器
        folderAdapter = new FolderAdapter(fileList, getContext());
        // 设置条目的点击事件
        folderAdapter.setListener(this);
        // 创建默认的线性LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 设置Adapter
        recyclerView.setAdapter(folderAdapter);
        // 设置刷新样式
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posted rather than called directly, so the spinner is switched on once the view's queued
        // message runs instead of during setup.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh only sends a request for a positive folder id. The root (1) and any
            // id taken from server records above zero pass this check.
            if (currentFolderId > 0) {
                loadFiles();
            }
        });
        multiSelectView = findViewById(R.id.multi_select);
        choiceLayout = findViewById(R.id.choice_empty);
        deleteLayout = findViewById(R.id.folder_delete_container);
        printLayout = findViewById(R.id.folder_print_container);
        moveLayout = findViewById(R.id.folder_move_container);
        moveLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        multiSelectView.setOnClickListener(this);
        moveContainer = findViewById(R.id.fl_move_container);
        // The move fragment is added once, here, and reused for every move. After that, moveFiles
        // and the move callbacks only change the container's visibility. The fragment's tag has
        // the current back stack count appended to it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        moveFragment = new FolderFragment3();
        moveFragment.setMoveCallback(this);
        ft.add(R.id.fl_move_container, moveFragment, "collectListFragment" + fm.getBackStackEntryCount())
                .addToBackStack("collectListFragment")
                .commit();
    }

    @Override
    public void initData() {
        // With no extras, or with extras that lack "stackList", the stack starts as the single
        // root entry (id 1, "我的收藏"). Otherwise the passed stack is used as it is. Example: a stack
        // of root (1) then a folder with id 42 named "Docs" gives currentFolderId 42 and the
        // toolbar title "Docs".
        if (getIntent().getExtras() == null) {
            folderStack = new ArrayList<>();
            FolderInfoBean.DataBean.RecordsBean root = new FolderInfoBean.DataBean.RecordsBean();
            root.setId(1);
            root.setFileName("我的收藏");
            folderStack.add(root);
            folderName = folderStack.get(folderStack.size() - 1).getFileName();
            currentFolderId = folderStack.get(folderStack.size() - 1).getId();
        } else {
            folderStack = getIntent().getExtras().getParcelableArrayList("stackList");
            if (folderStack == null) {
                folderStack = new ArrayList<>();
                FolderInfoBean.DataBean.RecordsBean root = new FolderInfoBean.DataBean.RecordsBean();
                root.setId(1);
                root.setFileName("我的收藏");
                folderStack.add(root);
            }
            folderName = folderStack.get(folderStack.size() - 1).getFileName();
            currentFolderId = folderStack.get(folderStack.size() - 1).getId();
        }
        // The left toolbar icon finishes only this level's activity. The folder stack held by
        // other levels is never touched from here.
        myToolbar.resetLeftIcon().setTitle(folderName).setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });
        // The spinner is shown before the first fetch. It is cleared in both loadFiles callbacks.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        loadFiles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests tagged with this activity, so their callbacks do not reach
        // views after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    /**
     * Reloads the current folder when a refresh is requested through the HintView callback.
     */
    @Override
    public void onRefreshRequested() {
        loadFiles();
    }

    /**
     * Folders open a new instance of this activity one level deeper. The child gets a fresh list
     * holding this stack plus the tapped folder, so this activity's own stack stays as it was.
     * Files whose type FileTypeChecker reports as an image open the image preview with name, URL
     * and storage id. Every other file type goes to the PDF preview with its ids, parent id, size,
     * name, creation time and URL.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (fileList.get(position).getIsFolder()) {
            Bundle bundleToNextActivity = new Bundle();
            ArrayList<FolderInfoBean.DataBean.RecordsBean> newStackList = new ArrayList<>();
            newStackList.addAll(folderStack);
            newStackList.add(fileList.get(position));
            bundleToNextActivity.putParcelableArrayList("stackList", newStackList);
            openActivityWithBundle(MyCollectActivity.class, bundleToNextActivity);
        } else {
            final String fileType = fileList.get(position).getFileType();
            if (FileTypeChecker.isImage(fileType)) {
                Bundle bundleToNextActivity = new Bundle();
                bundleToNextActivity.putString("file_name", fileList.get(position).getFileName());
                bundleToNextActivity.putString("file_url", fileList.get(position).getFileUrl());
                bundleToNextActivity.putInt("file_storage_id", fileList.get(position).getFileStorageId());
                openActivityWithBundle(ImagePreviewActivity.class, bundleToNextActivity);
            } else {
                Bundle bundleToNextActivity = new Bundle();
                bundleToNextActivity.putInt("id", fileList.get(position).getId());
                bundleToNextActivity.putInt("fileStorageId", fileList.get(position).getFileStorageId());
                bundleToNextActivity.putInt("parentId", fileList.get(position).getParentId());
                bundleToNextActivity.putLong("long_size", fileList.get(position).getFileSize());
                bundleToNextActivity.putString("name", fileList.get(position).getFileName());
                bundleToNextActivity.putString("time", fileList.get(position).getCreateTime());
                bundleToNextActivity.putString("url", fileList.get(position).getFileUrl());
                openActivityWithBundle(PdfPreviewActivity.class, bundleToNextActivity);
            }
        }
    }

    /**
     * Stores the new check state on the record, then scans the whole list. The print button is
     * hidden while any checked record is a folder and shown otherwise. Example: checking one
     * folder among several files hides it, and unchecking that folder shows it again.
     */
    @Override
    public void onItemCheckChanged(CompoundButton buttonView, boolean isChecked, int position) {
        fileList.get(position).setChecked(isChecked);
        boolean containFolder = false;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).isChecked() && fileList.get(i).getIsFolder()) {
                containFolder = true;
                break;
            }
        }
        if (containFolder) {
            printLayout.setVisibility(View.GONE);
        } else {
            printLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMoreClick(int position) {
        // Without a context no menu can be built, so the tap is ignored.
        if (getContext() == null) return;
        final FolderInfoBean.DataBean.RecordsBean record = fileList.get(position);
        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        // The menu reports positions into the labels given to setItems. For folders that is 0
        // rename, 1 move, 2 delete. For files it is 0 print, 1 move, 2 rename, 3 delete. Changing
        // a label order means changing the matching branch.
        if (fileList.get(position).getIsFolder()) {
            menu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int pos) {
                    menu.dismiss();
                    if (pos == 0) {
                        showRenameDialog(record);
                    }
                    if (pos == 1) {
                        List<FolderInfoBean.DataBean.RecordsBean> list = new ArrayList<>();
                        list.add(record);
                        moveFiles(list);
                    }
                    if (pos == 2) {
                        confirmDelete(record);
                    }
                }

                @Override
                public void onCancel() {
                    menu.dismiss();
                }
            }).setItems("重命名", "移动", "删除").setTitle(record.getFileName()).show();
        } else {
            menu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int pos) {
                    // A one-element list is built for every selection, because printFiles and
                    // moveFiles take lists even when only one record is involved.
                    List<FolderInfoBean.DataBean.RecordsBean> list = new ArrayList<>();
                    list.add(record);
                    menu.dismiss();
                    switch (pos) {
                        case 0:
                            printFiles(list);
                            break;
                        case 1:
                            moveFiles(list);
                            break;
                        case 2:
                            showRenameDialog(record);
                            break;
                        case 3:
                            confirmDelete(record);
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    menu.dismiss();
                }
            }).setItems("立即打印", "移动", "重命名", "删除").setTitle(record.getFileName()).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The create dialog is built on the first tap and then reused. Its text is cleared on each
        // opening. An empty name leaves the dialog open and shows a toast; a non-empty one is sent
        // with createFolder before the dialog closes.
        if (view.getId() == R.id.add_folder_container) {
            if (createFolderDialog == null) {
                createFolderDialog = new InputDialog(getContext());
                createFolderDialog
                        .setTitle("创建文件夹")
                        .setInputHint("请输入文件夹名称")
                        .setLeftText("取消")
                        .setRightText("确定")
                        .setListener(new InputDialog.InputListener() {
                            @Override
                            public void onRightClick() {
                                String input = createFolderDialog.getInputText();
                                if (TextUtils.isEmpty(input)) {
                                    ToastUtils.show("文件夹名字不能为空！");
                                    return;
                                }
                                createFolder(input);
                                createFolderDialog.dismiss();
                            }

                            @Override
                            public void onLeftClick() {
                                createFolderDialog.dismiss();
                            }
                        });
            }
            createFolderDialog.setInputText("");
            createFolderDialog.show();
        } else if (view.getId() == R.id.multi_select) {
            toggleMultiSelect();
        } else if (view.getId() == R.id.folder_delete_container || view.getId() == R.id.folder_print_container || view.getId() == R.id.folder_move_container
        ) {
            // Collects the checked records in list order and notes whether any of them is a
            // folder. The print, move and delete buttons all share this step.
            List<FolderInfoBean.DataBean.RecordsBean> data = new ArrayList<>();
            boolean containFolder = false;
            for (int i = 0; i < fileList.size(); i++) {
                if (fileList.get(i).isChecked()) {
                    data.add(fileList.get(i));
                    if (fileList.get(i).getIsFolder()) {
                        containFolder = true;
                    }
                }
            }
            // Printing needs at least one checked record and no checked folder. With a folder
            // checked nothing is sent, and onItemCheckChanged normally hides this button in that
            // state.
            if (view.getId() == R.id.folder_print_container) {
                if (data.size() == 0) {
                    ToastUtils.show("请选择需要打印的文件");
                }
                if (!containFolder && data.size() > 0) {
                    printFiles(data);
                }
            }
            if (view.getId() == R.id.folder_move_container) {
                // An empty selection only shows a toast. Otherwise the checked records go to the
                // move fragment.
                if (data.size() == 0) {
                    ToastUtils.show("请选择需要移动的文件");
                    return;
                } else {
                    moveFiles(data);
                }
            }
            if (view.getId() == R.id.folder_delete_container) {
                // The confirmation quotes the count, e.g. three checked items give a message with
                // 3. The list is only sent once the right button is pressed.
                if (data.size() == 0) {
                    ToastUtils.show("请选择需要删除的文件");
                } else {
                    AgreementDialog dialog = new AgreementDialog(getContext());
                    dialog.
                            setMessage("您确定删除所选的" + data.size() + "个文件吗？")
                            .setLeftText("取消")
                            .setRightText("确定")
                            .setListener(new AgreementDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClick() {
                                    dialog.dismiss();
                                    deleteFiles(data);
                                }
                            }).show();
                }
            }
        }
    }

    // 删除文件_文件夹
    public final void deleteFiles(List<FolderInfoBean.DataBean.RecordsBean> data) {
        // Joins the ids with commas and no trailing comma. Ids 5, 9 and 12 give "5,9,12", and a
        // single id 5 gives "5". Both callers pass at least one record.
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            files.append(data.get(i).getId());
            if (i < data.size() - 1) {
                files.append(",");
            }
        }
        showLoading(getString(R.string.loading_message));
        OkHttpUtils.post()
                .url(API.DELETE_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("ids", files.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        // Code 0 shows the spinner and reloads the level. Any other code only
                        // shows the server's message, and the list stays as it was.
                        if (bean.getCode() == 0) {
                            ToastUtils.show("删除成功");
                            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
                            loadFiles();
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.network_error_message));
                    }
                });
    }

    // 加载文件
    public void loadFiles() {
        // Before each fetch the toolbar reset event is posted, the choice bar is hidden and the
        // label is set back to "多选". Because toggleMultiSelect reads that label, every reload
        // leaves multi-select mode.
        EventBus.getDefault().post(new ResetToolbarEvent());
        choiceLayout.setVisibility(View.GONE);
        multiSelectView.setText("多选");
        OkHttpUtils.get()
                .url(API.GET_USER_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("size", String.valueOf(Integer.MAX_VALUE))
                .addParams("parentId", String.valueOf(currentFolderId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The spinner is stopped first, so it stops even when parsing or a
                            // missing data field throws and the catch below only prints the trace.
                            swipeRefreshLayout.setRefreshing(false);
                            folderInfo = GsonHelper.parse(response, FolderInfoBean.class);
                            if (folderInfo.getCode() == 0) {
                                // A non-empty result replaces the list contents. An empty result
                                // empties it and shows the empty view.
                                if (folderInfo.getData().getRecords().size() > 0) {
                                    showComplete();
                                    fileList.clear();
                                    fileList.addAll(folderInfo.getData().getRecords());
                                    folderAdapter.notifyDataSetChanged();
                                } else {
                                    showEmptyView();
                                    fileList.clear();
                                    folderAdapter.notifyDataSetChanged();
                                }
                            } else if (folderInfo.getCode() == 401) {
                                logout();
                            } else {
                                ToastUtils.show(folderInfo.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            ToastUtils.show(getString(R.string.network_error_message));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    // 重命名
    public final void showRenameDialog(FolderInfoBean.DataBean.RecordsBean recordsBean) {
        // Stored before the dialog exists, because both the prefill below and the shared listener
        // read the field rather than the parameter.
        renamingRecord = recordsBean;
        if (renameDialog == null) {
            renameDialog = new InputDialog(getContext());
            renameDialog
                    .setTitle("请输入文件名")
                    .setInputHint("请输入您要修改的文件名")
                    .setLeftText("取消")
                    .setRightText("确定")
                    .setListener(new InputDialog.InputListener() {
                        @Override
                        public void onRightClick() {
                            String input = renameDialog.getInputText();
                            if (TextUtils.isEmpty(input)) {
                                ToastUtils.show("文件名不能为空！");
                                return;
                            }
                            // Files keep their extension. Only the stem is edited and the old
                            // suffix is added back, so "report.pdf" shows "report", and typing
                            // "plan" sends "plan.pdf". Folder names, and file names without a
                            // dot, are edited whole.
                            if (!renamingRecord.getIsFolder() && renamingRecord.getFileName().contains(".")) {
                                input = input + renamingRecord.getFileName().substring(renamingRecord.getFileName().lastIndexOf("."));
                            }
                            renameDialog.dismiss();
                            // The dialog closes before this check, so submitting an unchanged full
                            // name just closes it without a request.
                            if (input.equals(renamingRecord.getFileName())) return;
                            showLoading(getString(R.string.loading_message));
                            OkHttpUtils.post()
                                    .url(API.RENAME_FILE)
                                    .tag(this)
                                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                                    .addParams("fileName", input)
                                    .addParams("id", String.valueOf(renamingRecord.getId()))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onResponse(String response, int id) {
                                            dismissLoading();
                                            BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                                            if (bean.getCode() == 0) {
                                                // Code 0 shows a success dialog and reloads the
                                                // list. Any other code reopens the rename dialog,
                                                // which setInputText does not touch on this path,
                                                // and shows the server's message.
                                                new DialogHelper.DialogBuilder(getActivity())
                                                        .setType(DialogHelper.TYPE_SUCCESS)
                                                        .setMessage("修改成功")
                                                        .show();
                                                swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
                                                loadFiles();
                                            } else {
                                                renameDialog.show();
                                                ToastUtils.show(bean.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            dismissLoading();
                                            ToastUtils.show(getString(R.string.network_error_message));
                                        }
                                    });
                        }

                        @Override
                        public void onLeftClick() {
                            renameDialog.dismiss();
                        }
                    });
        }
        // The dialog is prefilled with the name that will be edited: the whole folder name, or a
        // file name without its extension (whole when it has none).
        if (renamingRecord.getIsFolder() || !renamingRecord.getFileName().contains(".")) {
            renameDialog.setInputText(renamingRecord.getFileName());
        } else {
            renameDialog.setInputText(renamingRecord.getFileName().substring(0, renamingRecord.getFileName().lastIndexOf(".")));
        }
        renameDialog.show();
        // Focus and the soft keyboard are requested 500 ms after show, in a posted runnable,
        // rather than straight after show.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                renameDialog.requestInputFocus();
                renameDialog.showSoftInput();
            }
        }, 500L);
    }

    /**
     * Asks before deleting one record, quoting its name. Once confirmed, the record is wrapped in
     * a one-element list for deleteFiles.
     */
    public final void confirmDelete(FolderInfoBean.DataBean.RecordsBean record) {
        AgreementDialog dialog = new AgreementDialog(getContext());
        dialog.
                setMessage("您确定删除" + record.getFileName() + "吗？")
                .setLeftText("取消")
                .setRightText("确定")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        List<FolderInfoBean.DataBean.RecordsBean> list = new ArrayList<>();
                        list.add(record);
                        deleteFiles(list);
                    }
                }).show();

    }

    // 创建文件夹
    public final void createFolder(String input) {
        // The new folder is created under currentFolderId. On a non-zero code the create dialog is
        // shown again, with the server's message as a toast.
        showLoading(getString(R.string.loading_message));
        OkHttpUtils.post()
                .url(API.CREATE_FOLDER)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("fileName", input)
                .addParams("parentId", String.valueOf(currentFolderId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            new DialogHelper.DialogBuilder(getActivity())
                                    .setType(DialogHelper.TYPE_SUCCESS)
                                    .setMessage("创建成功")
                                    .show();
                            loadFiles();
                            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
                        } else {
                            createFolderDialog.show();
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.network_error_message));
                    }
                });
    }

    // 移动文件
    public final void moveFiles(List<FolderInfoBean.DataBean.RecordsBean> data) {
        // The fragment gets a new list holding this stack as its start path, so adding or removing
        // entries in it leaves folderStack as it is. Showing the container is what brings the move
        // view up.
        List<FolderInfoBean.DataBean.RecordsBean> path = new ArrayList<>();
        path.addAll(folderStack);
        moveContainer.setVisibility(View.VISIBLE);
        moveFragment.setMoveItems(path, data);
    }

    // 立即打印
    public final void printFiles(List<FolderInfoBean.DataBean.RecordsBean> data) {
        showLoading(getString(R.string.loading_message));
        // Each selected record becomes a PrintBean holding its name and its storage id as text.
        // The whole list is then sent as one JSON string in the "logs" parameter.
        List<PrintBean> prints = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            PrintBean print = new PrintBean();
            print.fileName = data.get(i).getFileName();
            print.fileStorageId = String.valueOf(data.get(i).getFileStorageId());
            prints.add(print);
        }
        OkHttpUtils.post()
                .url(API.ADD_PRINTS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(prints))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            toggleMultiSelect();
                            final AgreementDialog dialog = new AgreementDialog(getContext());
                            dialog
                                    .setMessage("是否前往设置打印？")
                                    .setLeftText("继续添加文件")
                                    .setRightText("去设置")
                                    .setListener(new AgreementDialog.ButtonListener() {
                                        @Override
                                        public void onLeftClick() {
                                            // "继续添加文件" only stores the "refresh_recode" flag in
                                            // the default preferences and closes the dialog.
                                            SpUtils.getDefault().putBoolean("refresh_recode", true);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onRightClick() {
                                            dialog.dismiss();
                                            Bundle bundle = new Bundle();
                                            // The right button opens MainActivity with index 1.
                                            // Only when more than one file was sent does it add
                                            // refresh_code true and refresh_code_setting false.
                                            // Example: three files give all three extras, and one
                                            // file gives only the index.
                                            bundle.putInt("index", 1);
                                            if (prints.size() > 1) {
                                                bundle.putBoolean("refresh_code", true);
                                                bundle.putBoolean("refresh_code_setting", false);
                                            }
                                            openActivityWithBundle(MainActivity.class, bundle);

                                        }
                                    })
                                    .show();

                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.network_error_message));
                    }
                });
    }

    // 多选
    public final void toggleMultiSelect() {
        // The label is the mode state. Entering multi-select clears every check, switches the rows
        // to checkbox type and shows the choice bar with the print button. Leaving it clears every
        // check again and restores the normal rows. Both branches end with notifyDataSetChanged so
        // the rows redraw.
        if (multiSelectView.getText().equals("多选")) {
            for (int i = 0; i < fileList.size(); i++) {
                fileList.get(i).setChecked(false);
                fileList.get(i).setCheckboxType(true);
            }
            multiSelectView.setText("取消");
            choiceLayout.setVisibility(View.VISIBLE);
            printLayout.setVisibility(View.VISIBLE);
            folderAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < fileList.size(); i++) {
                fileList.get(i).setChecked(false);
                fileList.get(i).setCheckboxType(false);
            }
            multiSelectView.setText("多选");
            choiceLayout.setVisibility(View.GONE);
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancelling only hides the move container, and the list is not reloaded.
     */
    @Override
    public void onMoveCancel() {
        moveContainer.setVisibility(View.GONE);
    }

    @Override
    public void onMoveDone() {
        // A finished move hides the container and reloads, because moved records may no longer
        // belong to this folder.
        moveContainer.setVisibility(View.GONE);
        loadFiles();
    }

    /**
     * Declared sticky, so EventBus can also deliver the last posted login event when this
     * subscriber registers. Any status other than "login" finishes this level, and an exception
     * here, such as a null status, is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginStateChangeEvent(final LoginStateChangeEvent event) {
        try {
            if (!event.status.equals("login")) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
