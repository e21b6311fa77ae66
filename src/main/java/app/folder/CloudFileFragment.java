/*
 * Shows the signed-in user's cloud files in a list and lets them open, search, select and send
 * files to print. loadFiles and searchFiles query the same endpoint with a page size of
 * Integer.MAX_VALUE, so one response holds every matching record. searchFiles adds a fileName
 * filter. Either answer replaces the shared records list in place, and the adapter renders that
 * list. onCheckModeChanged switches checkboxes on and off from outside, and onCheckChange writes
 * each tick back into its record. printChecked and onMoreClick both end in submitPrintLogs. Every
 * request is tagged with the fragment so onDestroy can cancel those still in flight.
 */
package app.folder;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.bean.message.CancelCheckAllEvent;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;
import com.fenvonix.fastprint.bean.response.PrintBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.ui.activity.CloudFolderActivity;
import com.fenvonix.fastprint.ui.activity.ImagePreviewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.PdfPreviewActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.adapter.FileListAdapter;
import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import org.greenrobot.eventbus.EventBus;
import app.file.FileTypeChecker;
import dialog.DialogHelper;
import hint.HintHelper;
import hint.HintView;
import toast.ToastUtils;
import app.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 云端文件界面
 */
public class CloudFileFragment extends BaseFragment<MainActivity> implements FileListAdapter.FileActionListener, HintView {

    private SwipeRefreshLayout refreshLayout;
    private FolderInfoBean folderInfo;
    /**
     * Handed to the adapter in initView, so it must only be changed in place (clear and addAll).
     * Assigning a new list would leave the adapter showing the old one.
     */
    private final List<FolderInfoBean.DataBean.RecordsBean> records = new ArrayList<>();
    private FileListAdapter adapter;
    private EditText searchInput;
    private ImageView printButton;
    private AgreementDialog printDialog;
    private HintLayout hintLayout;
    /**
     * Last search text acted on. afterTextChanged compares against it so the same text never
     * starts a second request.
     */
    private String keyword = "";

    public static CloudFileFragment newInstance() {
        return new CloudFileFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cloundfile;
    }

    @Override
    public void initView() {
        hintLayout = findViewById(R.id.hint_layout);
        RecyclerView recyclerView = findViewById(R.id.rv_folder);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        printButton = findViewById(R.id.iv_get_print);
        searchInput = findViewById(R.id.search_input);
        TextView clearButton = findViewById(R.id.iv_clear);
        adapter = new FileListAdapter(records, getContext());
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posting defers the spinner to the view's message queue, after initView returns, so it
        // shows while the first load started by initData is running.
        refreshLayout.post(this::showRefreshing);
        // A pull-to-refresh always reloads the unfiltered list, even while a search keyword is in
        // the box.
        refreshLayout.setOnRefreshListener(this::loadFiles);

        printButton.setOnClickListener(this::onPrintButtonClick);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String current = s.toString();
                // For example, setText("") on an already empty box leaves keyword equal to
                // current, so nothing is requested.
                if (keyword.equals(current)) {
                    return;
                }
                keyword = current;
                // Any non-empty text runs a filtered query. Going back to empty, for example by
                // deleting "a" or tapping the clear button, reloads the full list.
                if (s.toString().length() > 0) {
                    searchFiles(s.toString());
                } else {
                    loadFiles();
                }
            }
        });

        clearButton.setOnClickListener(this::onClearSearchClick);
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void onPrintButtonClick(View view) {
        printChecked();
    }

    private void onClearSearchClick(View view) {
        // Empties the search box, which fires the watcher above and through it loadFiles.
        searchInput.setText("");
    }

    @Override
    public void initData() {
        loadFiles();
    }

    /**
     * 获取云端文件
     */
    private void loadFiles() {
        // A fresh list ends any selection mode, so the toolbar is reset and the print button is
        // hidden until onCheckModeChanged shows it again.
        EventBus.getDefault().post(new ResetToolbarEvent());
        printButton.setVisibility(View.GONE);
        OkHttpUtils.get()
                .url(API.Query_CLOULD_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("size", String.valueOf(Integer.MAX_VALUE))
                .build()
                .execute(new StringCallback() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // An empty body returns here, before the spinner is stopped.
                            if (TextUtils.isEmpty(response)) return;
                            refreshLayout.setRefreshing(false);
                            // The parsed response is kept in folderInfo, but the list itself is
                            // filled from its records below.
                            folderInfo = GsonHelper.parse(response, FolderInfoBean.class);
                            if (folderInfo.getCode() == 0) {
                                // A non-empty result replaces the list contents; a zero-length
                                // result empties it and switches the hint layout to the empty state.
                                records.clear();
                                if (folderInfo.getData().getRecords().size() > 0) {
                                    showComplete();
                                    records.addAll(folderInfo.getData().getRecords());
                                } else {
                                    showEmpty();
                                }
                                adapter.notifyDataSetChanged();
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
                            // getString needs the fragment to be attached; if this callback
                            // arrives late, the exception is caught and printed.
                            refreshLayout.setRefreshing(false);
                            ToastUtils.show(getString(R.string.http_error_hint));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onItemClick(View view, int position) {
        // Picks one of three screens. A folder opens CloudFolderActivity with its id, an image
        // type opens ImagePreviewActivity, and any other file opens PdfPreviewActivity with its
        // full metadata. The bundle keys differ between the screens, for example "file_storage_id"
        // versus "fileStorageId", and each must match what its target reads.
        if (records.get(position).getIsFolder()) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", records.get(position).getId());
            openActivityWithExtras(CloudFolderActivity.class, bundle);
        } else {
            if (FileTypeChecker.isImage(records.get(position).getFileType())) {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", records.get(position).getFileName());
                bundle.putString("file_url", records.get(position).getFileUrl());
                bundle.putInt("file_storage_id", records.get(position).getFileStorageId());
                openActivityWithExtras(ImagePreviewActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("id", records.get(position).getId());
                bundle.putInt("fileStorageId", records.get(position).getFileStorageId());
                bundle.putInt("parentId", records.get(position).getParentId());
                bundle.putLong("long_size", records.get(position).getFileSize());
                bundle.putString("name", records.get(position).getFileName());
                bundle.putString("time", records.get(position).getCreateTime());
                bundle.putString("url", records.get(position).getFileUrl());
                openActivityWithExtras(PdfPreviewActivity.class, bundle);
            }
        }
    }

    @Override
    public void onMoreClick(int position) {
        // Without a context the bottom sheet cannot be built, so the tap is ignored.
        if (getContext() == null) {
            return;
        }
        FolderInfoBean.DataBean.RecordsBean record = records.get(position);

        // Wraps the single record in a list so it can use the same submitPrintLogs path as a
        // multi-file selection.
        List<FolderInfoBean.DataBean.RecordsBean> list = new ArrayList<>();
        list.add(record);

        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        menu.setListener(new BottomSheetMenu.ItemListener() {
            @Override
            public void onItemSelected(int index) {
                // The menu has one item, so any selected index prints this file.
                menu.dismiss();
                submitPrintLogs(list);
            }

            @Override
            public void onCancel() {
                menu.dismiss();
            }
        }).setItems("立即打印").setTitle(record.getFileName()).show();
    }

    /**
     * 切换模式
     */
    @SuppressLint("NotifyDataSetChanged")
    public void onCheckModeChanged(int state) {
        // Each known state rewrites every record's checked and checkbox-visible flags, then one
        // notifyDataSetChanged redraws the list. 5001 and 5003 have the same effect: checkboxes
        // shown, all unchecked, print button visible. 5002 shows them all checked. 5004 hides
        // checkboxes, clears every tick and hides the print button. Any other value only refreshes
        // the list.
        try {
            if (state == 5001) {
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).setChecked(false);
                    records.get(i).setCheckboxType(true);
                }
                printButton.setVisibility(View.VISIBLE);
            } else if (state == 5002) {
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).setChecked(true);
                    records.get(i).setCheckboxType(true);
                }
                printButton.setVisibility(View.VISIBLE);
            } else if (state == 5003) {
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).setChecked(false);
                    records.get(i).setCheckboxType(true);
                }
                printButton.setVisibility(View.VISIBLE);
            } else if (state == 5004) {
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).setChecked(false);
                    records.get(i).setCheckboxType(false);
                }
                printButton.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckChange(CompoundButton buttonView, boolean isChecked, int position) {
        // Only the model is updated, because the checkbox already shows the new state.
        // printChecked later reads these flags to build its selection.
        records.get(position).setChecked(isChecked);
    }

    /**
     * 打印列表
     *
     * @param list 要打印的列表
     */
    private void submitPrintLogs(List<FolderInfoBean.DataBean.RecordsBean> list) {
        // The loading dialog opened here is closed by dismissLoadingDelayed in both callbacks, and
        // before the empty-body check.
        showLoading(getString(R.string.sending));
        // Only the name and storage id of each record are sent. The id becomes a string, and the
        // whole list is sent as JSON in the "logs" form field.
        List<PrintBean> printList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PrintBean printBean = new PrintBean();
            printBean.fileName = list.get(i).getFileName();
            printBean.fileStorageId = String.valueOf(list.get(i).getFileStorageId());
            printList.add(printBean);
        }

        OkHttpUtils.post()
                .url(API.ADD_PRINTS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(printList))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissLoadingDelayed();
                            if (TextUtils.isEmpty(response)) return;
                            BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                            if (bean.getCode() == 0) {
                                // On success, other screens are told through EventBus to leave
                                // select-all mode before the follow-up dialog opens.
                                EventBus.getDefault().post(new CancelCheckAllEvent(35));
                                // Kept in a field so the button listeners below can dismiss it.
                                printDialog = new AgreementDialog(getContext());
                                printDialog.setTitle("是否前往设置或者继续添加文件？")
                                        .setLeftText("继续添加文件")
                                        .setRightText("去设置")
                                        .setListener(new AgreementDialog.ButtonListener() {
                                            @Override
                                            public void onLeftClick() {
                                                // Continuing to add files stores a flag in shared
                                                // preferences for a later refresh instead of
                                                // navigating.
                                                SpUtils.getDefault().putBoolean(SPKey.REFRESH_RECODE, true);
                                                printDialog.dismiss();
                                            }

                                            @Override
                                            public void onRightClick() {
                                                printDialog.dismiss();
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("index", 1);
                                                // For example, sending 3 files adds both refresh
                                                // extras to the bundle, while sending 1 file passes
                                                // only "index".
                                                if (printList.size() > 1) {
                                                    bundle.putBoolean("refresh_code", true);
                                                    bundle.putBoolean("refresh_code_setting", false);
                                                }
                                                openActivityWithExtras(MainActivity.class, bundle);
                                            }
                                        }).show();
                            } else if (bean.getCode() == 401) {
                                logout();
                            } else {
                                ToastUtils.show(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading dialog is also closed on network failure, so it never stays
                        // open after a request ends.
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.http_error_hint));
                    }
                });

    }

    @Override
    public void onDestroy() {
        // Cancels any requests still in flight that carry this fragment's tag, including list
        // queries and print submissions.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void showComplete() {
        // The HintView methods below all delegate to HintHelper, passing the fragment itself.
        // HintHelper reaches the views through getHintLayout.
        HintHelper.showComplete(this);
    }

    public void showEmpty() {
        HintHelper.showEmpty(this);
    }

    @Override
    public HintLayout getHintLayout() {
        // Set in initView, so hint calls made before initView would find null.
        return hintLayout;
    }

    @Override
    public void showHintView(Drawable icon, CharSequence hint, View.OnClickListener clickListener) {
        HintHelper.showHintView(this, icon, hint, clickListener);
    }

    @Override
    public void showHintText(int hintId) {
        HintHelper.showHintText(this, hintId);
    }

    @Override
    public void showHintAction(int iconId, int hintId, View.OnClickListener listener) {
        HintHelper.showHintAction(this, iconId, hintId, listener);
    }

    /**
     * 搜索文件
     */
    private void searchFiles(String value) {
        // Same flow as loadFiles plus the fileName filter; the answer replaces the list contents the
        // same way.
        EventBus.getDefault().post(new ResetToolbarEvent());
        printButton.setVisibility(View.GONE);
        OkHttpUtils.get()
                .url(API.Query_CLOULD_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("size", String.valueOf(Integer.MAX_VALUE))
                .addParams("fileName", value)
                .build()
                .execute(new StringCallback() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // As in loadFiles, an empty body returns before the spinner is
                            // stopped.
                            if (TextUtils.isEmpty(response)) return;
                            refreshLayout.setRefreshing(false);
                            folderInfo = GsonHelper.parse(response, FolderInfoBean.class);
                            if (folderInfo.getCode() == 0) {
                                records.clear();
                                if (folderInfo.getData().getRecords().size() > 0) {
                                    showComplete();
                                    records.addAll(folderInfo.getData().getRecords());
                                } else {
                                    showEmpty();
                                }
                                adapter.notifyDataSetChanged();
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
                        // Unlike loadFiles, this error path has no try block around getString.
                        refreshLayout.setRefreshing(false);
                        ToastUtils.show(getString(R.string.http_error_hint));
                    }
                });

    }

    /**
     * 打印选择的文件
     */
    private void printChecked() {
        // The selection is taken from the model flags set by onCheckChange and onCheckModeChanged,
        // not from the views.
        List<FolderInfoBean.DataBean.RecordsBean> checkedList = new ArrayList<>();
        for (FolderInfoBean.DataBean.RecordsBean record : records) {
            if (record.isChecked()) {
                checkedList.add(record);
            }
        }
        // A missing context is handled the same way as an empty selection: the warning dialog is
        // shown instead of the menu.
        if (checkedList.size() > 0 && getContext() != null) {
            BottomSheetMenu menu = new BottomSheetMenu(getContext());
            menu.setListener(new BottomSheetMenu.ItemListener() {
                @Override
                public void onItemSelected(int index) {
                    menu.dismiss();
                    submitPrintLogs(checkedList);
                }

                @Override
                public void onCancel() {
                    menu.dismiss();
                }
            }).setItems("立即打印").setTitle("已选择" + checkedList.size() + "个文件").show();
        } else {
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(DialogHelper.TYPE_WARNING)
                    .setMessage("请选择文件！")
                    .show();
        }
    }
}
