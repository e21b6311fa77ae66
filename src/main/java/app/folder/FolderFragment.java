/*
 * Shows the contents of one server-side folder as a pull-to-refresh list and lets the user open,
 * preview, print, share, rename and delete items, create subfolders and start an upload into the
 * folder. initData reads the folder id from the arguments and calls loadFiles, which fetches every
 * record under that parent id and refills the shared files list that backs FileListAdapter.
 * Adapter callbacks and menu actions then look items up in that same list by position. Rename,
 * delete and create-folder reload the list when they succeed, while a 401 response code leads to
 * logout. Multi-select is driven from outside through applyCheckState, and checked positions are
 * kept in the arguments across onPause and onResume.
 */
package app.folder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dialog.DialogHelper;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.bean.message.CancelCheckAllEvent;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.bean.message.UploadCompleteEvent;
import com.fenvonix.fastprint.bean.response.BaseBooleanBean;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;
import com.fenvonix.fastprint.bean.response.PrintBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.ui.activity.ImagePreviewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.MyFolderActivity;
import com.fenvonix.fastprint.ui.activity.PdfPreviewActivity;
import com.fenvonix.fastprint.ui.activity.UploadFileActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import hint.HintHelper;
import hint.HintView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.adapter.FileListAdapter;
import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.dialog.InputDialog;
import app.file.FileTypeChecker;
import app.util.SpUtils;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件夹内容列表
 */

public class FolderFragment extends BaseFragment<MyFolderActivity> implements HintView, FileListAdapter.FileActionListener {
    public HintLayout hintLayout;
    public SwipeRefreshLayout refreshLayout;
    public AgreementDialog confirmDialog;

    public ImageView print;  //打印按钮
    /**
     * Bundle that onPause installs as the fragment arguments; it is created once and reused on
     * later pauses, and onResume reads the checked positions back out of it.
     */
    public Bundle savedArguments;
    /**
     * Stays -1 until initData reads the "Id" argument; reloadFiles and getFolderId treat any value
     * of zero or less as not yet known.
     */
    public int folderId = -1;
    /**
     * Receives the id of a tapped subfolder in onItemClick; while it is null, tapping a folder row
     * does nothing.
     */
    public FolderFragment2.FolderClickListener listener;
    /**
     * Backing list for the adapter and the source every position-based callback indexes into; it
     * is final and only changed in place with clear and addAll, each followed by an adapter
     * notify.
     */
    public final List<FolderInfoBean.DataBean.RecordsBean> files = new ArrayList<>();
    public FileListAdapter adapter;
    /**
     * Last parsed response from loadFiles, overwritten on every reload.
     */
    public FolderInfoBean folderInfo;

    public void setListener(FolderFragment2.FolderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Pull-to-refresh entry point; with folderId at zero or less no request is sent.
     */
    private void reloadFiles() {
        if (folderId > 0) {
            loadFiles();
        }
    }

    /**
     * The id is stored under "Id", the same key that initData and getFolderId read back.
     */
    public static FolderFragment newInstance(int id) {
        FolderFragment fragment = new FolderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Id", id);//传入文件夹id
        fragment.setArguments(bundle);//绑定参数
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return 2131558543;
    }

    /**
     * loadFiles touches print, refreshLayout and adapter, so this relies on initView having run
     * first; without arguments nothing loads and folderId stays -1.
     */
    @Override
    public void initData() {

        if(getArguments() == null)
            return;

        folderId = getArguments().getInt("Id");
        loadFiles();
    }

    @Override
    public void initView() {
        // Besides wiring the views, this registers the fragment for EventBus and starts the
        // refresh spinner that the first loadFiles response turns off.
        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView rvFolder = findViewById(R.id.rvFolder);
        hintLayout = findViewById(R.id.hintLayout);
        print = findViewById(R.id.print);
        LinearLayout llUpload = findViewById(R.id.llUpload);
        LinearLayout llCreateFolder = findViewById(R.id.llCreateFolder);
        llUpload.setOnClickListener(this);
        llCreateFolder.setOnClickListener(this);

        //初始化适配器
        adapter = new FileListAdapter(files, getContext(), "my_folder_adapter_type");
        adapter.setListener(this);
        rvFolder.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFolder.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posting defers setRefreshing until the view is laid out; the spinner is turned off in
        // loadFiles' onResponse or onError.
        refreshLayout.post(()->{
            refreshLayout.setRefreshing(true);
        });
        refreshLayout.setOnRefreshListener(() ->{
            reloadFiles();
        });

        // Print shows the print-or-delete menu for the checked files; the button is visible only
        // while checkboxes are shown by applyCheckState.
        print.setOnClickListener((v) ->{
            printSelected();
        });
        // Registered once the views exist, and again for each new view; registration is undone
        // in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * pos indexes the current files list. Folders are handed to listener by id; files go to an
     * image preview or to the document preview depending on FileTypeChecker.isImage.
     */
    @Override
    public void onItemClick(View view, int pos) {
        if (files.get(pos).getIsFolder()) { //文件夹
            if (listener != null) {
                listener.onFolderOpen(files.get(pos).getId());
            }
        } else {//文件
            if (FileTypeChecker.isImage(files.get(pos).getFileType())) {//图片预览
                // The two branches spell the same fields with different keys (file_storage_id
                // here, fileStorageId below), so a key must match the activity that receives it.
                Bundle extras = new Bundle();
                extras.putString("file_name", files.get(pos).getFileName());
                extras.putString("file_url", files.get(pos).getFileUrl());
                extras.putInt("file_storage_id", files.get(pos).getFileStorageId());
                openActivityWithExtras(ImagePreviewActivity.class, extras);
            } else {  //pdf和各种文档预览
                Bundle extras = new Bundle();
                extras.putInt("id", files.get(pos).getId());
                extras.putInt("fileStorageId", files.get(pos).getFileStorageId());
                extras.putInt("parentId", files.get(pos).getParentId());
                extras.putLong("long_size", files.get(pos).getFileSize());
                extras.putString("name", files.get(pos).getFileName());
                extras.putString("time", files.get(pos).getCreateTime());
                extras.putString("url", files.get(pos).getFileUrl());
                openActivityWithExtras(PdfPreviewActivity.class, extras);
            }
        }
    }

    /**
     * Only the bean is updated, with no notify; printSelected and onPause later read these
     * isChecked flags.
     */
    @Override
    public void onCheckChange(CompoundButton button, boolean checked, int pos) {
        files.get(pos).setChecked(checked);
    }

    /**
     * Builds a bottom sheet whose options depend on whether the row is a folder; the chosen index
     * is mapped back to an action, so the order of setItems must stay in step with the handlers.
     */
    @Override
    public void onMoreClick(int pos) {
        if (getContext() == null) {
            return;
        }

        FolderInfoBean.DataBean.RecordsBean bean = files.get(pos);
        // Single-item list so printFiles, which takes a list, can print just this file.
        List<FolderInfoBean.DataBean.RecordsBean> listData = new ArrayList<>();
        listData.add(bean);
        BottomSheetMenu bsMenu = new BottomSheetMenu(getContext());

        if (files.get(pos).getIsFolder()) {
            bsMenu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int position) {
                    bsMenu.dismiss();
                    // Folder menu has two entries: index 0 renames, and any other index deletes
                    // the folder by its id.
                    if(0 == position){
                        renameFile(pos);
                    }else{
                        int id = files.get(pos).getId();
                        deleteFiles(new int[]{id});
                    }
                }

                @Override
                public void onCancel() {
                    bsMenu.dismiss();
                }
            })
                    .setItems("重命名", "删除")
                    .setTitle(bean.getFileName())
                    .show();
        }else {
            bsMenu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int position) {
                    bsMenu.dismiss();
                    // Indices follow setItems below: 0 print, 1 share, 2 delete, 3 rename; for
                    // example tapping the third entry gives position 2 and deletes this file's id.
                    switch (position){

                        case 0:
                            printFiles(listData);
                            break;

                        case 1:
                            shareFile(pos);
                            break;

                        case 2:
                            int id = files.get(pos).getId();
                            deleteFiles(new int[]{id});
                            break;

                        case 3:
                            renameFile(pos);
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    bsMenu.dismiss();
                }
            })
                    .setItems("立即打印", "分享至云库", "删除", "重命名")
                    .setTitle(bean.getFileName())
                    .show();
        }
    }

    /**
     * Posts ResetToolbarEvent and hides the print button before the request, then replaces the
     * list with the server's records for parentId.
     */
    public void loadFiles() {
        EventBus.getDefault().post(new ResetToolbarEvent());
        //隐藏打印按钮
        print.setVisibility(View.GONE);

        /* 向服务器发送请求 */
        OkHttpUtils.get()
                .url(API.GET_USER_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("size", String.valueOf(Integer.MAX_VALUE))  //加载文件size默认全部
                .addParams("parentId", String.valueOf((this.folderId))) //文件夹id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Stopped first so the spinner ends even when parsing or a later step
                            // throws into the catch below.
                            refreshLayout.setRefreshing(false);

                            //将String解析成一个FolderInfoBean
                            folderInfo = GsonHelper.parse(response, FolderInfoBean.class);

                            // Code 0 fills or empties the list, 401 logs out, and any other code
                            // shows the server's msg as a toast.
                            if (folderInfo.getCode() == 0) {
                                //判断里面获取到的文件列表是不是为空
                                if (folderInfo.getData().getRecords().size() > 0) {
                                    showContent();
                                    //清空旧数据
                                    files.clear();
                                    files.addAll(folderInfo.getData().getRecords());
                                    //刷新列表
                                    adapter.notifyDataSetChanged();
                                } else { //列表为空
                                    // Empty folder: the list is still cleared so rows from an
                                    // earlier load disappear.
                                    hideLoading();
                                    files.clear();
                                    adapter.notifyDataSetChanged();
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
                        // getString throws IllegalStateException on a detached fragment; the catch
                        // keeps a late error callback from crashing.
                        try {
                            refreshLayout.setRefreshing(false);
                            ToastUtils.show(getString(2131886471));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Falls back to the "Id" argument only while folderId is still zero or less. After onPause has
     * replaced the arguments with savedArguments, getInt("Id") finds no key there and returns 0.
     */
    public int getFolderId() {
        if (folderId <= 0) {
            if(getArguments() == null){
                return -1;
            }
            folderId = getArguments().getInt("Id");
        }

        return folderId;
    }

    /**
     * 5001、5003：显示勾选框并全部取消勾选；5002：全选；5004：退出多选
     */
    public void applyCheckState(int state) {
        if (state == 5001) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setChecked(false);
                files.get(i).setCheckboxType(true);
            }
            print.setVisibility(View.VISIBLE);

        } else if (state == 5002) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setChecked(true);
                files.get(i).setCheckboxType(true);
            }
            print.setVisibility(View.VISIBLE);

        } else if (state == 5003) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setChecked(false);
                files.get(i).setCheckboxType(true);
            }
            print.setVisibility(View.VISIBLE);

        } else if (state == 5004) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setChecked(false);
                files.get(i).setCheckboxType(false);
            }
            print.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 提交打印记录
     */

    public final void printFiles(List<FolderInfoBean.DataBean.RecordsBean> files) {
        showLoading(getString(2131886519));
        final List<PrintBean> printList = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            PrintBean printBean = new PrintBean();
            printBean.fileName = files.get(i).getFileName();
            printBean.fileStorageId = String.valueOf(files.get(i).getFileStorageId());
            printList.add(printBean);
        }

        /* 打印之前把文件信息告诉服务器 */
        OkHttpUtils.post()
                .url(API.ADD_PRINTS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(printList))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The loading view is dismissed before parsing, so it is closed whatever
                        // code comes back.
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            //通知其他界面取消选择
                            EventBus.getDefault().post(new CancelCheckAllEvent(36));
                            confirmDialog = new AgreementDialog(getContext());
                            confirmDialog.setTitle("是否前往设置或者继续添加文件？")
                                    .setLeftText("继续添加文件")
                                    .setRightText("去设置")
                                    .setListener(new AgreementDialog.ButtonListener() {
                                        @Override
                                        public void onLeftClick() {
                                            // Continue-adding path: a preference flag is set and
                                            // the user stays on this screen.
                                            SpUtils.getDefault().putBoolean(SPKey.REFRESH_RECODE,true);
                                            confirmDialog.dismiss();
                                        }

                                        @Override
                                        public void onRightClick() {
                                            confirmDialog.dismiss();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("index", 1);
                                            // Counts the files sent to print, not the folder
                                            // contents. Printing three checked files adds both
                                            // refresh flags; printing one from the item menu sends
                                            // only index 1.
                                            if(files.size()>1){
                                                bundle.putBoolean("refresh_code", true);
                                                bundle.putBoolean("refresh_code_setting",false);
                                            }
                                            openActivityWithExtras(MainActivity.class, bundle);
                                            // Finishes the hosting screen once MainActivity has
                                            // been opened.
                                            finishWithAnimation();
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
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(2131886471));
                    }
                });
    }

    /**
     * 重命名
     */
    public final void renameFile(int pos) {
        InputDialog inputDialog = new InputDialog(getContext());
        inputDialog.setTitle("请输入文件名").setInputHint("请输入您要修改的文件名")
                .setLeftText("取消").setRightText("确定")
                .setListener(new InputDialog.InputListener() {
                    @Override
                    public void onLeftClick() {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // The dialog closes before the input is checked, so an empty name shows a
                        // toast and the user has to reopen the dialog.
                        inputDialog.dismiss();
                        String name = inputDialog.getInputText();

                        if (!TextUtils.isEmpty(name)) {
                            showLoading(getString(2131886519));

                            OkHttpUtils.post()
                                    .url(API.RENAME_FILE)
                                    .tag(FolderFragment.this)
                                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                                    .addParams("fileName", name)
                                    .addParams("id", String.valueOf(files.get(pos).getId()))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onResponse(String response, int id) {
                                            dismissLoadingDelayed();
                                            BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                                            if (bean.getCode() == 0) {
                                                new DialogHelper.DialogBuilder(getActivity())
                                                        .setType(DialogHelper.TYPE_SUCCESS)
                                                        .setMessage("修改成功")
                                                        .show();
                                                // Reload so the renamed row shows the new name.
                                                loadFiles();
                                            } else if (bean.getCode() == 401) {
                                                logout();
                                            } else {
                                                ToastUtils.show(bean.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            dismissLoadingDelayed();
                                            ToastUtils.show(getString(2131886471));
                                        }
                                    });

                        } else {
                            ToastUtils.show("文件名不能为空！");
                        }
                    }

                })
                .show();
    }

    /**
     * 删除文件
     */
    public final void deleteFiles(int... ids) {
        AgreementDialog agreementDialog = new AgreementDialog(getContext());
        agreementDialog.setTitle("您确定删除此文件夹吗？").setLeftText("取消").setRightText("确定")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        agreementDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        agreementDialog.dismiss();
                        //拼接成要删除ids
                        StringBuilder builder = new StringBuilder();

                        // Joins ids with commas and no trailing separator; for example {12, 7, 30}
                        // becomes "12,7,30" and a single id {5} becomes "5".
                        for (int i = 0; i < ids.length; i++) {
                            builder.append(ids[i]);

                            if (i < ids.length - 1) {
                                builder.append(",");
                            }
                        }

                        // The request is sent only after the user confirms; cancelling just closes
                        // the dialog.
                        showLoading(getString(2131886519));
                        OkHttpUtils.post()
                                .url(API.DELETE_FILE)
                                .tag(FolderFragment.this)
                                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                                .addParams("ids", builder.toString())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(String response, int id) {
                                        dismissLoadingDelayed();
                                        BaseStringBean baseBean = GsonHelper.parse(response, BaseStringBean.class);
                                        if (baseBean.getCode() == 0) {
                                            new DialogHelper.DialogBuilder(getActivity())
                                                    .setType(DialogHelper.TYPE_SUCCESS)
                                                    .setMessage("删除成功")
                                                    .show();
                                            // Reload so the deleted rows leave the list.
                                            loadFiles();
                                        } else if (baseBean.getCode() == 401) {
                                            logout();
                                        } else {
                                            ToastUtils.show(baseBean.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissLoadingDelayed();
                                        ToastUtils.show(getString(2131886471));
                                    }
                                });
                    }
                })
                .show();
    }


    /* 对选中的文件弹出打印或删除菜单 */
    public final void printSelected() {
        //收集选中的文件（不含文件夹）
        final List<FolderInfoBean.DataBean.RecordsBean> selectList = new ArrayList<>();
        for (FolderInfoBean.DataBean.RecordsBean item : files) {
            if (item.isChecked() && !item.getIsFolder()) {
                selectList.add(item);
            }
        }

        if (selectList.size() > 0 && getContext() != null) {
            BottomSheetMenu bsMenu = new BottomSheetMenu(getContext());
            bsMenu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int position) {
                    bsMenu.dismiss();
                    // Index 0 prints the selection; any other index deletes the same files by id,
                    // leaving checked folders untouched.
                    if (0 == position) {
                        printFiles(selectList);
                    } else {
                        // Ids are copied in selection order into a plain array for the varargs
                        // call.
                        int[] ids = new int[selectList.size()];
                        for (int i = 0; i < selectList.size(); i++) {
                            ids[i] = selectList.get(i).getId();
                        }
                        deleteFiles(ids);
                    }
                }

                @Override
                public void onCancel() {
                    bsMenu.dismiss();
                }
            })
                    .setTitle("已选择" + selectList.size() + "个文件")
                    .setItems("立即打印", "删除")
                    .show();
        } else {
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(DialogHelper.TYPE_WARNING)
                    .setMessage("请选择文件！")
                    .show();
        }
    }

    /**
     * Every request in this class is tagged with this fragment, so cancelTag drops any
     * still-pending calls before they can call back.
     */
    @Override
    public void onDestroy() {
        //取消请求
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 分享文件至云库
     */
    public final void shareFile(final int pos) {
        showLoading(getString(2131886519));
        OkHttpUtils.post()
                .url(API.ENJOY_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("fileName", files.get(pos).getFileName())
                .addParams("fileStorageId", String.valueOf(files.get(pos).getFileStorageId()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseBooleanBean bean = GsonHelper.parse(response, BaseBooleanBean.class);
                        if (bean.getCode() == 0) {
                            new DialogHelper.DialogBuilder(getActivity())
                                    .setType(DialogHelper.TYPE_SUCCESS)
                                    .setMessage("分享成功")
                                    .show();
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(2131886471));
                    }
                });
    }

    /**
     * 上传完成之后刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUploadCompleteEvent(UploadCompleteEvent event) {
        // Sticky, so an UploadCompleteEvent posted before registration in initView is still
        // delivered once this fragment registers. The spinner shown here is stopped by the
        // loadFiles response.
        refreshLayout.post(() -> {
            refreshLayout.setRefreshing(true);
        });
        // Runs on the main thread, so the view updates here and in loadFiles happen on the UI
        // thread.
        loadFiles();
    }

    @Override
    public void onDestroyView() {
        // After this no upload event reaches the fragment until initView registers it again for a
        // new view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The current folderId is passed as the upload target under the lowercase key
            // "parentid".
            case R.id.llUpload:
                Bundle extras = new Bundle();
                extras.putInt("parentid", folderId);
                openActivityWithExtras(UploadFileActivity.class, extras);
                break;

            case R.id.llCreateFolder: //创建文件夹
                InputDialog inputDialog = new InputDialog(getContext());
                inputDialog.setTitle("创建文件夹").setInputHint("请输入文件夹名称")
                        .setLeftText("取消").setRightText("确定")
                        .setListener(new InputDialog.InputListener() {
                            @Override
                            public void onLeftClick() {
                                inputDialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {
                                String folderName = inputDialog.getInputText();

                                // An empty name returns before dismiss, so the dialog stays open
                                // for another try; otherwise the request is sent and the dialog
                                // closes.
                                if (TextUtils.isEmpty(folderName)) {
                                    ToastUtils.show("文件夹名字不能为空！");
                                    return;
                                } else {
                                    createFolder(folderName);
                                }
                                inputDialog.dismiss();
                            }

                        })
                        .show();
                break;
        }

    }

    /**
     * 创建文件夹
     */
    public final void createFolder(String fileName) {
        showLoading(getString(2131886519));
        OkHttpUtils.post()
                .url(API.CREATE_FOLDER)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("fileName", fileName)
                .addParams("parentId", String.valueOf(folderId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            new DialogHelper.DialogBuilder(getActivity())
                                    .setType(DialogHelper.TYPE_SUCCESS)
                                    .setMessage("创建成功")
                                    .show();
                            //刷新界面
                            loadFiles();
                            // The spinner is posted on after loadFiles has been called; loadFiles'
                            // response or error turns it off again.
                            refreshLayout.post(() -> {
                                refreshLayout.setRefreshing(true);
                            });
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            // A non-zero, non-401 code also calls hideLoading before showing the
                            // server's message.
                            hideLoading();
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoading();
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(2131886471));
                    }
                });
    }

    /**
     * Remembers which positions are checked so onResume can check them again. For example, rows 0
     * and 3 checked are stored as [0, 3] under "status_param".
     */
    @Override
    public void onPause() {
        super.onPause();
        // 保存选中的位置，恢复时重新勾选
        try {

            if (getArguments() != null) {
                // Clearing drops the "Id" entry; folderId already holds the id, and getFolderId
                // only reads the arguments while it is zero or less.
                getArguments().clear();
            }

            if (savedArguments == null) {
                savedArguments = new Bundle();
            }

            ArrayList<Integer> fileIndex = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).isChecked()) {
                    fileIndex.add(i);
                }
            }

            // Written only when at least one row is checked; otherwise the bundle keeps whatever
            // list it held before.
            if (fileIndex.size() > 0) {
                savedArguments.putIntegerArrayList("status_param", fileIndex);
            }

            // Replaces the arguments with savedArguments; the catch keeps a failure here from
            // escaping onPause.
            setArguments(savedArguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved positions are applied to files as it stands now; if a reload has changed the list they
     * mark whichever items are at those indices, and an index past the end is caught below.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            if (getArguments() != null) {
                ArrayList<Integer> fileIndex = getArguments().getIntegerArrayList("status_param");

                if (fileIndex != null && fileIndex.size() > 0) {
                    for (int index : fileIndex) {
                        files.get(index).setChecked(true);
                        // Per-item notify redraws only the rows whose checkbox changed.
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The HintView methods forward to HintHelper with this fragment; getHintLayout returns null
     * until initView has found hintLayout.
     */
    @Override
    public void showLoading() {
        HintHelper.showLoading(this);
    }

    public void hideLoading() {
        HintHelper.hideLoading(this);
    }

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showHintResource(int res) {
        HintHelper.showHintResource(this, res);
    }

    @Override
    public void showHintWithButton(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintWithButton(this, iconRes, textRes, listener);
    }

    @Override
    public void showHintWithAction(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHintWithAction(this, icon, text, listener);
    }
}
