/*
 * Shows the contents of one cloud folder, chosen by parentId, and lets the user open subfolders,
 * preview files and send files to print. loadFolderList fetches every record of the folder in one
 * request and copies it into the shared records list that backs the adapter. The check flags on
 * those records are read by printChecked, onPause and applyCheckMode. Single-file and multi-file
 * printing both end in submitPrintList. onPause stores parentId and the checked positions in the
 * fragment arguments, and onResume reads them back to restore the checks.
 */
package app.folder;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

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

import hint.HintHelper;
import hint.HintView;

import app.adapter.FileListAdapter;
import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.file.FileTypeChecker;
import app.util.SpUtils;

import dialog.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as the HintView for its own hint layout and as the adapter's listener, so row clicks, check
 * changes and "more" clicks all come back here.
 */
public class FolderFragment2 extends BaseFragment<CloudFolderActivity> implements HintView, FileListAdapter.FileActionListener {
    public SwipeRefreshLayout refreshLayout;
    public HintLayout hintLayout;
    /**
     * Id of the folder whose children are listed; it is sent as the parentId query parameter.
     */
    public int parentId;
    /**
     * Owned by this fragment and handed to the adapter, so it is changed in place and never
     * reassigned. Every position-based callback indexes into it.
     */
    public final List<FolderInfoBean.DataBean.RecordsBean> records = new ArrayList<>();
    public FileListAdapter folderAdapter;
    public FolderInfoBean folderInfo;
    public ImageView printButton;
    /**
     * Receives folder ids when a folder row is tapped; if it is unset, tapping a folder does
     * nothing.
     */
    public FolderClickListener folderListener;
    public AgreementDialog printDialog;
    /**
     * Kept across pauses and reused as the arguments bundle, so keys written on an earlier pause
     * stay in it unless they are overwritten.
     */
    public Bundle savedArguments;
    public interface FolderClickListener {
        void onFolderOpen(int folderId);
    }
    /**
     * Pull-to-refresh handler. When parentId is 0 or less, no request is sent.
     */
    private void refreshData() {
        if (parentId > 0) {
            loadFolderList();
        }
    }
    /**
     * The id travels through the arguments bundle under "parentId", where initData reads it.
     */
    public static FolderFragment2 newInstance(int id) {
        FolderFragment2 fragment = new FolderFragment2();
        Bundle args = new Bundle();
        args.putInt("parentId", id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void initData() {
        // Without arguments, parentId keeps its default and no load starts.
        if (getArguments() == null) return;
        parentId = getArguments().getInt("parentId");
        loadFolderList();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_list_layout;
    }
    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        hintLayout = findViewById(R.id.hint_layout);
        printButton = findViewById(R.id.ivPrint);

        folderAdapter = new FileListAdapter(records, getContext());
        folderAdapter.setListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(folderAdapter);

        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posted so the spinner is started after the layout is attached, not during initView.
        refreshLayout.post(this::showRefreshing);
        refreshLayout.setOnRefreshListener(this::refreshData);

        printButton.setOnClickListener(this::onPrintClick);

    }
    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }
    private void onPrintClick(View v) {
        printChecked();
    }
    /**
     * Each reload resets the toolbar through the event bus and hides the print button, so check
     * mode has to be entered again after a reload.
     */
    public final void loadFolderList() {
        EventBus.getDefault().post(new ResetToolbarEvent());
        printButton.setVisibility(View.GONE);
        // The page size is Integer.MAX_VALUE, so the whole folder comes back in one page and no
        // paging is done.
        OkHttpUtils.get().url(API.Query_CLOULD_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("size", String.valueOf(Integer.MAX_VALUE))
                .addParams("parentId", String.valueOf(parentId))
                .build()
                .execute(new StringCallback() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response, int id) {
                        // Any parse or data failure, such as a missing data object, is printed and
                        // swallowed, and the list keeps its previous contents.
                        try {
                            refreshLayout.setRefreshing(false);
                            folderInfo = GsonHelper.parse(response, FolderInfoBean.class);
                            if (folderInfo.getCode() == 0) {
                                if (folderInfo.getData().getRecords().size() > 0) {
                                    showContent();
                                    // Replaced in place, so positions saved before a reload may
                                    // point at different rows afterwards. An empty result goes to
                                    // the empty hint and empties the list.
                                    records.clear();
                                    records.addAll(folderInfo.getData().getRecords());
                                    folderAdapter.notifyDataSetChanged();
                                } else {
                                    showEmptyHint();
                                    records.clear();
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
                        // A network failure only stops the spinner and shows a toast; the list is
                        // left as it was.
                        try {
                            refreshLayout.setRefreshing(false);
                            ToastUtils.show(getString(R.string.check_network));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Builds one PrintBean per record, carrying the file name and the storage id as a string. The
     * whole list is posted as JSON under "logs". For example, two checked files produce a
     * two-element JSON array in a single request.
     */
    public final void submitPrintList(final List<FolderInfoBean.DataBean.RecordsBean> records) {
        showLoading(getString(R.string.loading_print));
        final List<PrintBean> prints = new ArrayList<>();
        for (int i=0; i<records.size(); i++) {
            PrintBean print = new PrintBean();
            print.fileName = records.get(i).getFileName();
            print.fileStorageId = String.valueOf(records.get(i).getFileStorageId());
            prints.add(print);
        }
        OkHttpUtils.post().url(API.ADD_PRINTS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(prints))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        final BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            // A success clears the check-all state through the event bus before
                            // the follow-up dialog opens.
                            EventBus.getDefault().post(new CancelCheckAllEvent(35));
                            printDialog = new AgreementDialog(getContext());
                            printDialog.setTitle("是否前往设置或者继续添加文件？")
                                    .setLeftText("继续添加文件")
                                    .setRightText("去设置")
                                    .setListener(new AgreementDialog.ButtonListener() {
                                        @Override
                                        public void onLeftClick() {
                                            // Choosing to keep adding files stores a preference
                                            // flag and stays on this screen.
                                            SpUtils.getDefault().putBoolean(SPKey.REFRESH_RECODE, true);
                                            printDialog.dismiss();
                                        }
                                        @Override
                                        public void onRightClick() {
                                            printDialog.dismiss();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("index", 1);
                                            // The extra refresh flags are added only when more
                                            // than one file was sent. The single-file path through
                                            // onMoreClick therefore always opens MainActivity
                                            // without them.
                                            if (prints.size() > 1) {
                                                bundle.putBoolean("refresh_code", true);
                                                bundle.putBoolean("refresh_code_setting", false);
                                            }
                                            openActivityWithExtras(MainActivity.class, bundle);
                                            // This closes the host activity after MainActivity is
                                            // opened at index 1.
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
                        ToastUtils.show(getString(R.string.check_network));
                    }
                });
    }
    @Override
    public void onItemClick(View view, int position) {
        if (records.get(position).getIsFolder()) {
            if (folderListener != null) {
                folderListener.onFolderOpen(records.get(position).getId());
            }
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
    @SuppressLint("NotifyDataSetChanged")
    public void applyCheckMode(int event) {
        if (event == 5001) {
            for (int i=0; i<records.size(); i++) {
                records.get(i).setChecked(false);
                records.get(i).setCheckboxType(true);
            }
            printButton.setVisibility(View.VISIBLE);
        } else if (event == 5002) {
            for (int i=0; i<records.size(); i++) {
                records.get(i).setChecked(true);
                records.get(i).setCheckboxType(true);
            }
            printButton.setVisibility(View.VISIBLE);
        } else if (event == 5003) {
            for (int i=0; i<records.size(); i++) {
                records.get(i).setChecked(false);
                records.get(i).setCheckboxType(true);
            }
            printButton.setVisibility(View.VISIBLE);
        } else if (event == 5004) {
            for (int i=0; i<records.size(); i++) {
                records.get(i).setChecked(false);
                records.get(i).setCheckboxType(false);
            }
            printButton.setVisibility(View.GONE);
        }
        folderAdapter.notifyDataSetChanged();
    }
    @Override
    public void onCheckChange(CompoundButton buttonView, boolean isChecked, int position) {
        // Keeps the model in step with the checkbox, because printChecked and onPause read the
        // flags from records and not from the views.
        records.get(position).setChecked(isChecked);
    }
    @Override
    public void onMoreClick(int position) {
        if (getContext() == null) return;
        FolderInfoBean.DataBean.RecordsBean record = records.get(position);
        List<FolderInfoBean.DataBean.RecordsBean> selected = new ArrayList<>();
        selected.add(record);
        final BottomSheetMenu sheet = new BottomSheetMenu(getContext());
        sheet.setListener(new BottomSheetMenu.ItemListener() {
            @Override
            public void onItemSelected(int itemId) {
                sheet.dismiss();
                FolderFragment2.this.submitPrintList(selected);
            }
            @Override
            public void onCancel() {
                sheet.dismiss();
            }
        }).setItems("立即打印").setTitle(record.getFileName()).show();
    }
    public final void printChecked() {
        // Collects checked rows in list order. For example, with rows 1 and 3 checked, the sheet
        // title reports 2 files and both are submitted.
        List<FolderInfoBean.DataBean.RecordsBean> selected = new ArrayList<>();
        for (FolderInfoBean.DataBean.RecordsBean item : records) {
            if (item.isChecked()) {
                selected.add(item);
            }
        }
        // An empty selection shows a warning dialog instead of the sheet, and nothing is sent.
        if (selected.size() <= 0 || getContext() == null) {
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(DialogHelper.TYPE_WARNING)
                    .setMessage("请选择文件！").show();
            return;
        }
        final BottomSheetMenu sheet = new BottomSheetMenu(getContext());
        sheet.setListener(new BottomSheetMenu.ItemListener() {
            @Override
            public void onItemSelected(int itemId) {
                sheet.dismiss();
                FolderFragment2.this.submitPrintList(selected);
            }
            @Override
            public void onCancel() {
                sheet.dismiss();
            }
        }).setItems("立即打印").setTitle("已选择" + selected.size() + "个文件").show();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, which covers both the folder load and
        // the print submission.
        OkHttpUtils.getInstance().cancelTag(this);
    }
    /**
     * Replaces the arguments with savedArguments, which holds parentId and checked row indices under
     * "status_param". For example, rows 0 and 2 checked give [0, 2]. When nothing is checked the
     * key is not rewritten; an earlier list went with the clear, as the arguments are
     * savedArguments after the first pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getArguments() != null) {
                // Clearing first removes anything a caller put in the original arguments once this
                // fragment has paused.
                getArguments().clear();
            }
            if (savedArguments == null) {
                savedArguments = new Bundle();
            }
            savedArguments.putInt("parentId", parentId);
            ArrayList<Integer> checked = new ArrayList<>();
            for (int i=0; i<records.size(); i++) {
                if (records.get(i).isChecked()) {
                    checked.add(i);
                }
            }
            if (checked.size() > 0) {
                savedArguments.putIntegerArrayList("status_param", checked);
            }
            // From here on the arguments are savedArguments. initData reads parentId from this
            // bundle if it runs again.
            setArguments(savedArguments);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Positions are the indices saved at pause and refer to the list as it was then. An
            // index past the current list size throws, and the catch stops the loop, so later
            // positions stay unchecked.
            if (getArguments() != null) {
                ArrayList<Integer> status = getArguments().getIntegerArrayList("status_param");
                if (status != null && status.size() > 0) {
                    for (int position : status) {
                        records.get(position).setChecked(true);
                        // Only the rows that change are redrawn; the rest of the list is not
                        // refreshed.
                        folderAdapter.notifyItemChanged(position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Must be set before a folder row is tapped for navigation to happen.
     */
    public void setFolderListener(FolderClickListener listener) {
        this.folderListener = listener;
    }
    /**
     * The hint helpers below all pass this fragment as the HintView, and getHintLayout supplies
     * the layout they draw into.
     */
    public void showEmptyHint() {
        HintHelper.showEmpty(this);
    }
    @Override
    public void showLoading() {
        HintHelper.showLoading(this);
    }
    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }
    @Override
    public void showHintView(Drawable icon, CharSequence hint, View.OnClickListener listener) {
        HintHelper.showHintView(this, icon, hint, listener);
    }
    @Override
    public void showHintText(int messageId) {
        HintHelper.showHintText(this, messageId);
    }
    @Override
    public void showHintAction(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintAction(this, iconRes, textRes, listener);
    }
}
