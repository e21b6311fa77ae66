/*
 * Shows the signed-in user's top-level cloud folder as a pull-to-refresh list and runs the create,
 * rename, delete, share and print requests on its entries. loadFolderList and loadSearchResults
 * both refill the one shared items list that backs FileListAdapter, and the search box switches
 * between them. Each successful change calls loadFolderList again, so the list always reflects the
 * server rather than local edits. EventBus login and upload events also trigger reloads. Every
 * request is tagged with the fragment and cancelled in onDestroy, and a response code of 401
 * always leads to logout().
 */
package app.folder;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FileListAdapter;
import app.file.FileTypeChecker;

import dialog.DialogHelper;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.bean.message.CancelCheckAllEvent;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.bean.message.UploadCompleteEvent;
import com.fenvonix.fastprint.bean.response.BaseBooleanBean;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;
import com.fenvonix.fastprint.bean.response.PrintBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.AutoLoginActivity;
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

import app.util.Logger;
import app.util.SpUtils;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.dialog.InputDialog;

/**
 * The fragment is its own click listener, its adapter's action listener and its own HintView. As a
 * HintView, hintLayout is where the empty, retry and loading states are drawn.
 */
public class FolderFragment4 extends BaseFragment<MainActivity> implements HintView,FileListAdapter.FileActionListener {
    public EditText searchEdit;
    public ImageView printButton;
    /**
     * Holds the last search text acted on. afterTextChanged compares against it so the same text
     * never fires a second request. It starts empty, so clearing a box that is already empty does
     * nothing.
     */
    public String keyword = "";
    public SwipeRefreshLayout refreshLayout;
    /**
     * Holds the last parsed response from either the folder list or a search; whichever returns
     * last overwrites it.
     */
    public FolderInfoBean folderInfo;
    /**
     * Backs the adapter and is only changed in place (clear plus addAll). Replacing the object
     * would leave the adapter showing a stale list.
     */
    public final List<FolderInfoBean.DataBean.RecordsBean> items = new ArrayList<>();
    public FileListAdapter adapter;
    /**
     * Kept in a field because its own button listener needs to dismiss it.
     */
    public AgreementDialog printDialog;
    public HintLayout hintLayout;
    public TextView loginPrompt;

    public static FolderFragment4 newInstance() {

        return new FolderFragment4();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_myfolder;
    }

    /**
     * Resets UploadFileActivity's static currentParentId before the first load. loadFolderList
     * dereferences printButton straight away, so initView must already have assigned it.
     */
    @Override
    public void initData() {
        UploadFileActivity.currentParentId = -1;
        loadFolderList();
    }

    @Override
    public void initView() {
       searchEdit = findViewById(R.id.editTextTextSearch);

        TextView searchCancel = findViewById(R.id.textViewSearCancel);
        LinearLayout uploadBtn = findViewById(R.id.linearLayoutUploadFile);
        LinearLayout createFolderBtn = findViewById(R.id.linearLayoutCreatFolder);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewFileList);
        hintLayout = findViewById(R.id.hint_layout);
        printButton = findViewById(R.id.imageViewPrint);
        refreshLayout = findViewById(R.id.refreshLayout);
        // This listener is replaced by the clearSearch lambda at the end of initView, so taps on
        // the cancel text never reach onClick.
        searchCancel.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        loginPrompt = findViewById(R.id.textViewLoginState);
        loginPrompt.setOnClickListener(this);
        createFolderBtn.setOnClickListener(this);
        printButton.setOnClickListener(v -> onPrintClick(printButton));
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posted so the spinner is turned on once the layout is attached. Without this,
        // setRefreshing before the first layout may not show the indicator.
        refreshLayout.post(() -> startRefreshing());
        // A pull always reloads the full folder list, even while search text is still in the box.
        refreshLayout.setOnRefreshListener(() -> loadFolderList());

        // The adapter is handed the same items list, so every refill here only needs a
        // notifyDataSetChanged.
        adapter = new FileListAdapter(items, getContext(), "my_folder_adapter_type");
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Guards against identical text. For example, typing "a" then "ab" sends two
                // searches, but setting "ab" again sends none.
                if (keyword.equals(text)) return;
                keyword = text;
                // Any non-empty text searches files by name. Deleting the last character goes back
                // to the full folder list.
                if (editable.toString().length() > 0) {
                    loadSearchResults(editable.toString());
                } else {
                    loadFolderList();
                }
            }
        });
        searchCancel.setOnClickListener(v -> clearSearch(searchEdit));
    }

    private void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Setting the text to "" runs afterTextChanged. If a search was active, that reloads the full
     * list.
     */
    private void clearSearch(EditText searchEdit) {
        searchEdit.setText("");
    }

    @Override
    public void onCheckChange(CompoundButton compoundButton, boolean isChecked, int position) {
        // Writes the check state onto the record itself. printSelected later collects records by
        // this flag, not from the adapter.
        items.get(position).setChecked(isChecked);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Three destinations. Folders open MyFolderActivity with their id. Files that
        // FileTypeChecker accepts as images open ImagePreviewActivity. Every other file goes to
        // PdfPreviewActivity with its id, storage id, size, name, time and url. The parent id key
        // is spelled "parentid" for folders and "parentId" for files.
        if (items.get(position).getIsFolder()) {//文件夹
            Bundle bundle = new Bundle();
            bundle.putInt("id", items.get(position).getId());
            bundle.putInt("parentid", items.get(position).getParentId());
            openActivityWithExtras(MyFolderActivity.class, bundle);
        } else {//文件
            if (FileTypeChecker.isImage(items.get(position).getFileType())) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", items.get(position).getFileName());
                bundle.putString("file_url", items.get(position).getFileUrl());
                bundle.putInt("file_storage_id", items.get(position).getFileStorageId());
                openActivityWithExtras(ImagePreviewActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                bundle.putInt("fileStorageId", items.get(position).getFileStorageId());
                bundle.putInt("parentId", items.get(position).getParentId());
                bundle.putLong("long_size", items.get(position).getFileSize());
                bundle.putString("name", items.get(position).getFileName());
                bundle.putString("time", items.get(position).getCreateTime());
                bundle.putString("url", items.get(position).getFileUrl());
                openActivityWithExtras(PdfPreviewActivity.class, bundle);
            }
        }
    }

    @Override
    public void onMoreClick(int position) {
        // Returns early if the fragment has no context, because the bottom sheet needs one.
        if (getContext() == null) return;
        FolderInfoBean.DataBean.RecordsBean record = items.get(position);
        // A one-element list, so the print option can reuse printFiles, which takes a list.
        List<FolderInfoBean.DataBean.RecordsBean> selected = new ArrayList<>();
        selected.add(record);


        BottomSheetMenu sheetMenu = new BottomSheetMenu(getContext());
        // Folders get a two-entry menu and files a four-entry one. The handlers switch on the
        // index, so the order of setItems must match them.
        if (items.get(position).getIsFolder()) {
            sheetMenu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int index) {
                    sheetMenu.dismiss();
                    // For folders, index 0 renames and any other index deletes.
                    if (index == 0) {
                        showRenameDialog(position);
                    } else {
                        int[] ids = new int[1];
                        ids[0] = items.get(position).getId();
                        deleteFiles(ids);
                    }
                }

                @Override
                public void onCancel() {
                    sheetMenu.dismiss();
                }
            }).setItems("重命名", "删除")
                    .setTitle(record.getFileName()).show();
        } else {
            sheetMenu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int index) {
                    sheetMenu.dismiss();
                    // For files, indexes 0 to 3 map to print, share, delete and rename in the
                    // order given to setItems. Any other index does nothing.
                    switch (index) {
                        case 0:
                            printFiles(selected);
                            break;
                        case 1:
                            shareFile(position);
                            break;
                        case 2:
                            int[] ids = new int[1];
                            ids[0] = items.get(position).getId();
                            deleteFiles(ids);
                            break;
                        case 3:
                            showRenameDialog(position);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    sheetMenu.dismiss();
                }
            }).setItems("立即打印", "分享至云库", "删除", "重命名")
                    .setTitle(record.getFileName()).show();
        }
    }

    /**
     * Creates a folder by POSTing the name with a fixed parentId of 1. Loading is shown until the
     * callback dismisses it.
     */
    public final void createFolder(String name) {
        Logger.debug("test", "创建文件  begin-------！");
        showLoading(getString(R.string.requesting));
        OkHttpUtils.post()
                .url(API.CREATE_FOLDER)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("fileName", name)
                .addParams("parentId", 1 + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure also switches the hint layout to its empty state.
                Logger.debug("test", "创建文件失败！");
                showEmpty();
                dismissLoadingDelayed();
                ToastUtils.showToast(getString(R.string.request_failed_retry));
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.debug("test", "创建文件：" + response);
                dismissLoadingDelayed();
                BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                // On success it shows a dialog, turns the spinner on and reloads. The spinner is
                // turned off again when loadFolderList gets its response.
                if (baseStringBean.getCode() == 0) {
                    new DialogHelper.DialogBuilder(getActivity())
                            .setIcon(DialogHelper.SUCCESS_ICON)
                            .setMessage("创建成功")
                            .show();
                    //延时刷新
                    refreshLayout.post(FolderFragment4.this::startRefreshing);
                    loadFolderList();
                } else if (baseStringBean.getCode() == 401) {
                    logout();
                } else {
                    // On other server codes, the list area is switched to empty and the server's
                    // message is shown.
                    showEmpty();
                    ToastUtils.showToast(baseStringBean.getMsg());
                }
            }
        });

    }

    /**
     * Asks for confirmation first; nothing is sent unless the right button is pressed. The same
     * confirm text is shown for one id or many.
     */
    public final void deleteFiles(int... fileIdList) {
        AgreementDialog dialog = new AgreementDialog(getContext());
        dialog.setTitle("您确定删除此文件夹吗？").setLeftText("取消").setRightText("确定")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        // Joins the ids with commas and no trailing comma, for example {5, 8, 13}
                        // gives "5,8,13" and {5} gives "5".
                        StringBuilder fileIds = new StringBuilder();
                        for (int i = 0; i < fileIdList.length; i++) {
                            fileIds.append(fileIdList[i]);
                            if (i < fileIdList.length - 1) {
                                fileIds.append(",");
                            }
                        }
                        showLoading(getString(R.string.requesting));
                        OkHttpUtils.post()
                                .url(API.DELETE_FILE)
                                .tag(FolderFragment4.this)
                                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                                .addParams("ids", fileIds.toString())
                                .build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                //取消loading
                                dismissLoadingDelayed();
                                ToastUtils.showToast(getString(R.string.request_failed_retry));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                //取消loading
                                dismissLoadingDelayed();
                                BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                                if (baseStringBean.getCode() == 0) {
                                    //更新列表
                                    new DialogHelper.DialogBuilder(getActivity())
                                            .setIcon(DialogHelper.SUCCESS_ICON)
                                            .setMessage("删除成功")
                                            .show();
                                    // The list is reloaded from the server instead of removing
                                    // rows locally.
                                    loadFolderList();
                                } else if (baseStringBean.getCode() == 401) {
                                    logout();
                                } else {
                                    ToastUtils.showToast(baseStringBean.getMsg());
                                }
                            }
                        });
                    }
                }).show();

    }

    /**
     * Clears toolbar state through ResetToolbarEvent and hides the print icon before each load. It
     * asks for Integer.MAX_VALUE records so everything comes back in one page.
     */
    public final void loadFolderList() {
        EventBus.getDefault().post(new ResetToolbarEvent());
        printButton.setVisibility(View.GONE);
        OkHttpUtils.get()
                .url(API.GET_USER_FOLDER)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("size", String.valueOf(Integer.MAX_VALUE))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The try block stops any exception from these UI calls, such as getString once
                // the fragment is detached, from escaping the callback.
                try {
                    showEmpty();
                    refreshLayout.setRefreshing(false);
                    ToastUtils.showToast(getString(R.string.request_failed_retry));

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response, int id) {
                Logger.debug("test", "文件夹信息：" + response);
                try {
                    refreshLayout.setRefreshing(false);
                    folderInfo = GsonHelper.parse(response, FolderInfoBean.class);
                    // The response code picks the hint. 0 shows the content or the empty state,
                    // 401 logs out, 403 shows the empty state with no toast, and anything else
                    // offers a retry button plus the server message. Only the code 0 path touches
                    // items, so on other codes the previous rows stay in the adapter.
                    if (folderInfo.getCode() == 0) {
                        // items is replaced when records come back; an empty result clears it.
                        if (folderInfo.getData().getRecords().size() > 0) {
                            showContent();
                            //更新列表
                            items.clear();
                            items.addAll(folderInfo.getData().getRecords());
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmpty();
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                    } else if (folderInfo.getCode() == 401) {
                        logout();
                    } else if (folderInfo.getCode() == 403) {
                        showEmpty();
                    } else {
                        // The retry handler is a method of this callback object. Each tap sends a
                        // brand new loadFolderList request.
                        showRetryButton(this::retryLoad);
                        ToastUtils.showToast(folderInfo.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void retryLoad(View view) {
                loadFolderList();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.linearLayoutUploadFile:
                // Uploading and creating folders both stop at a toast when UserStatus reports
                // NOT_LOGGED_IN.
                if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                    ToastUtils.showToast(getString(R.string.requesting));
                    return;
                }
                Bundle bundle = new Bundle();
                // Uploads from this screen always target parent id 1, the same fixed parent
                // createFolder sends.
                bundle.putInt("parentid", 1);
                openActivityWithExtras(UploadFileActivity.class, bundle);

                break;

            case R.id.linearLayoutCreatFolder:
                if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                    ToastUtils.showToast(getString(R.string.requesting));
                    return;
                }
                InputDialog inputDialog = new InputDialog(getContext());
                inputDialog.setTitle("创建文件夹").setInputHint("请输入文件夹名称")
                        .setLeftText("取消").setRightText("确定").setListener(new InputDialog.InputListener() {
                    @Override
                    public void onLeftClick() {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        String name = inputDialog.getInputText();
                        // An empty name leaves the dialog open with a toast. A valid name starts
                        // the request and then closes the dialog.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToast("文件夹名字不能为空！");
                        } else {
                            createFolder(name);
                            inputDialog.dismiss();
                        }
                    }
                }).show();
                break;
            case R.id.textViewLoginState://去登录
                // The login prompt only acts while logged out; once logged in, the tap does
                // nothing.
                if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                    openActivity(AutoLoginActivity.class);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels every request tagged with this fragment, so no callback touches views after
        // destruction.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Sticky, so the most recent login event is delivered as soon as onCreate registers, even if
     * it was posted earlier. If that happens before initView, loginPrompt is still null and the
     * catch absorbs the exception. Any status other than "login" is treated as logged out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressLint("NotifyDataSetChanged")
    public void onLoginStateChangeEvent(LoginStateChangeEvent loginStateChangeEvent) {
        try {
            if (loginStateChangeEvent.status.equals("login")) {
                loginPrompt.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
                loadFolderList();
            } else {
                loginPrompt.setVisibility(View.VISIBLE);
                // Clearing items is skipped while the adapter is unset, since nothing is bound to
                // the list yet.
                if (adapter != null) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                showEmpty();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also sticky, so the last upload event still triggers a reload when the fragment registers
     * after it was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUploadCompleteEvent(UploadCompleteEvent uploadCompleteEvent) {
        Log.e("test", "文件上传完成 刷新列表 -------");
        try {
            refreshLayout.post(() -> startRefreshing());
            loadFolderList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the login prompt each time the fragment resumes, since the state can change
        // while it is hidden.
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            loginPrompt.setVisibility(View.VISIBLE);
        } else {
            loginPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the given records to the print queue. Each record becomes a PrintBean carrying its name
     * and storage id as a string, and the list is sent as one JSON "logs" parameter.
     */
    public final void printFiles(List<FolderInfoBean.DataBean.RecordsBean> records) {
        showLoading(getString(R.string.requesting));
        List<PrintBean> prints = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            PrintBean printBean = new PrintBean();
            printBean.fileName = records.get(i).getFileName();
            printBean.fileStorageId = String.valueOf(records.get(i).getFileStorageId());
            prints.add(printBean);
        }
        OkHttpUtils.post()
                .url(API.ADD_PRINTS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(prints))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //取消loading
                dismissLoadingDelayed();
                ToastUtils.showToast(getString(R.string.request_failed_retry));
            }

            @Override
            public void onResponse(String response, int id) {
                //取消loading
                dismissLoadingDelayed();
                BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                if (baseStringBean.getCode() == 0) {
                    // Broadcasts CancelCheckAllEvent so other listeners can clear their selections
                    // once the files are queued.
                    EventBus.getDefault().post(new CancelCheckAllEvent(36));
                    printDialog = new AgreementDialog(getContext());
                    printDialog.setTitle("是否前往设置或者继续添加文件？")
                            .setLeftText("继续添加文件")
                            .setRightText("去设置")
                            .setListener(new AgreementDialog.ButtonListener() {
                                @Override
                                public void onLeftClick() {
                                    // "Continue adding" only stores the REFRESH_RECODE flag in
                                    // preferences and closes the dialog.
                                    SpUtils.getDefault().putBoolean(SPKey.REFRESH_RECODE, true);
                                    printDialog.dismiss();
                                }

                                @Override
                                public void onRightClick() {
                                    printDialog.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 1);
                                    // Opens MainActivity at index 1. The two refresh flags are
                                    // added only when more than one file was queued: one file
                                    // sends just the index, three files also send refresh_code
                                    // true and refresh_code_setting false.
                                    if (prints.size() > 1) {
                                        bundle.putBoolean("refresh_code", true);
                                        bundle.putBoolean("refresh_code_setting", false);
                                    }
                                    openActivityWithExtras(MainActivity.class, bundle);
                                }
                            }).show();
                } else if (baseStringBean.getCode() == 401) {
                    logout();
                } else {
                    ToastUtils.showToast(baseStringBean.getMsg());
                }
            }
        });
    }

    /**
     * Unlike folder creation, the dialog is closed before the text is read, so an empty name ends
     * with only a toast. The item id is read from items at confirm time, not when the dialog
     * opened.
     */
    public final void showRenameDialog(int position) {
        InputDialog inputDialog = new InputDialog(getContext());
        inputDialog.setTitle("请输入文件名")
                .setInputHint("请输入您要修改的文件名")
                .setLeftText("取消").setRightText("确定")
                .setListener(new InputDialog.InputListener() {
                    @Override
                    public void onLeftClick() {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        inputDialog.dismiss();
                        String newName = inputDialog.getInputText();
                        if (!TextUtils.isEmpty(newName)) {
                            showLoading(getString(R.string.requesting));
                            OkHttpUtils.post()
                                    .url(API.RENAME_FILE)
                                    .tag(FolderFragment4.this)
                                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                                    .addParams("fileName", newName)
                                    .addParams("id", String.valueOf(items.get(position).getId()))
                                    .build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    dismissLoadingDelayed();
                                    ToastUtils.showToast(getString(R.string.request_failed_retry));
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    //取消loading
                                    dismissLoadingDelayed();
                                    BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                                    if (baseStringBean.getCode() == 0) {
                                        //更新列表
                                        new DialogHelper.DialogBuilder(getActivity())
                                                .setIcon(DialogHelper.SUCCESS_ICON)
                                                .setMessage("修改成功")
                                                .show();
                                        loadFolderList();
                                    } else if (baseStringBean.getCode() == 401) {
                                        logout();
                                    } else {
                                        ToastUtils.showToast(baseStringBean.getMsg());
                                    }
                                }
                            });

                        } else {
                            ToastUtils.showToast("文件名不能为空！");
                        }
                    }
                }).show();
    }

    /**
     * Searches files by name with the same unpaged size as loadFolderList and fills the same items
     * list. It differs in three ways: it has no try block, no 403 branch, and a failure leaves the
     * hint layout unchanged.
     */
    public final void loadSearchResults(String query) {
        EventBus.getDefault().post(new ResetToolbarEvent());
        printButton.setVisibility(View.GONE);
        OkHttpUtils.get()
                .url(API.GET_USER_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("size", String.valueOf(Integer.MAX_VALUE))
                .addParams("fileName", query)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.setRefreshing(false);
                ToastUtils.showToast(getString(R.string.request_failed_retry));
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                folderInfo = GsonHelper.parse(response, FolderInfoBean.class);
                // Code 0 replaces or clears items. 401 logs out. Any other code only toasts,
                // leaving the old rows in place.
                if (folderInfo.getCode() == 0) {
                    if (folderInfo.getData().getRecords().size() > 0) {
                        showContent();
                        //更新列表
                        items.clear();
                        items.addAll(folderInfo.getData().getRecords());
                        adapter.notifyDataSetChanged();
                    } else {
                        showEmpty();
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else if (folderInfo.getCode() == 401) {
                    logout();
                } else {
                    ToastUtils.showToast(folderInfo.getMsg());
                }
            }
        });
    }

    /**
     * Collects checked records that are not folders. A checked folder is ignored both in the title
     * count and in delete.
     */
    public final void printSelected() {
        List<FolderInfoBean.DataBean.RecordsBean> selected = new ArrayList<>();
        for (FolderInfoBean.DataBean.RecordsBean record : items) {
            if (record.isChecked() && !record.getIsFolder()) {
                selected.add(record);
            }
        }
        // Example: three checked files and one checked folder give a title count of 3. Delete then
        // sends those three ids only. With nothing selected, or no context, a warning dialog
        // appears instead.
        if (selected.size() > 0 && getContext() != null) {
            BottomSheetMenu sheetMenu = new BottomSheetMenu(getContext());
            sheetMenu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int index) {
                    sheetMenu.dismiss();
                    // Index 0 prints the selection and any other index deletes all of it in one
                    // request.
                    if (index == 0) {
                        printFiles(selected);
                    } else {
                        int[] ids = new int[selected.size()];
                        for (int i = 0; i < selected.size(); i++) {
                            ids[i] = selected.get(i).getId();
                        }
                        deleteFiles(ids);
                    }
                }

                @Override
                public void onCancel() {
                    sheetMenu.dismiss();
                }
            }).setTitle("已选择" + selected.size() + "个文件")
                    .setItems("立即打印", "删除").show();
        } else {
            new DialogHelper.DialogBuilder(getActivity())
                    .setIcon(DialogHelper.WARNING_ICON)
                    .setMessage("请选择文件！")
                    .show();
        }


    }

    /**
     * Shares by name and storage id. The reply is parsed as BaseBooleanBean, and success only
     * shows a dialog without reloading the list.
     */
    public final void shareFile(int position) {
        showLoading(getString(R.string.requesting));
        OkHttpUtils.post()
                .url(API.ENJOY_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("fileName", items.get(position).getFileName())
                .addParams("fileStorageId", String.valueOf(items.get(position).getFileStorageId()))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //取消loading
                dismissLoadingDelayed();
                ToastUtils.showToast(getString(R.string.request_failed_retry));
            }

            @Override
            public void onResponse(String response, int id) {
                //取消loading
                dismissLoadingDelayed();
                BaseBooleanBean baseBooleanBean = GsonHelper.parse(response, BaseBooleanBean.class);
                if (baseBooleanBean.getCode() == 0) {
                    new DialogHelper.DialogBuilder(getActivity())
                            .setIcon(DialogHelper.SUCCESS_ICON)
                            .setMessage("分享成功")
                            .show();
                } else if (baseBooleanBean.getCode() == 401) {
                    logout();
                } else {
                    ToastUtils.showToast(baseBooleanBean.getMsg());
                }
            }
        });
    }

    /**
     * The HintView methods below all pass this fragment to HintHelper, which reaches the layout
     * through getHintLayout.
     */
    @Override
    public void showLoading() {
        HintHelper.showLoading(this);
    }

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showHint(Drawable icon, CharSequence message, View.OnClickListener listener) {
        HintHelper.showHint(this, icon, message, listener);
    }

    @Override
    public void showMessage(int icon) {
        HintHelper.showMessage(this, icon);
    }

    @Override
    public void showHintWithAction(int icon, int resId, View.OnClickListener listener) {
        HintHelper.showHintWithAction(this, icon, resId, listener);
    }

    public void showEmpty() {
        HintHelper.showEmpty(this);
    }

    public void showRetryButton(View.OnClickListener listener) {
        HintHelper.showRetryButton(this, listener);
    }

    /**
     * The view argument is unused. The print icon just opens the menu for the checked files.
     */
    private void onPrintClick(ImageView view) {
        printSelected();
    }
}
