/*
 * Shows the user's print history as a paged, pull-to-refresh list and lets them act on single
 * records or on a checked selection. initView wires up the toolbar, the batch buttons, the list
 * adapter and the refresh layout, whose refresh and load-more listeners both go through
 * loadPrintedList. That method fills the shared records list and sets currentPage and pages from
 * each reply. Row actions arrive from the adapter through PrintedActionListener and open another
 * screen, show a menu, or post a request whose success refreshes, trims the list or jumps to the
 * main screen. Requests carry the fragment as tag so onDestroy can cancel them.
 */
package app.folder;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PrintedListAdapter;
import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.file.FileTypeChecker;
import hint.HintHelper;
import hint.HintView;
import dialog.DialogHelper;
import toast.ToastUtils;
import listener.ToolbarClickListener;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.DeleteOrderEvent;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.PrintBean;
import com.fenvonix.fastprint.bean.response.PrintedBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.AutoLoginActivity;
import com.fenvonix.fastprint.ui.activity.FaultReporteActivity;
import com.fenvonix.fastprint.ui.activity.FilePreviewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.MyFolderActivity;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

public class PrintedFragment extends BaseFragment<MainActivity> implements HintView, PrintedListAdapter.PrintedActionListener {
    /**
     * Total page count from the last successful list reply; it starts at the largest int so the
     * load-more check lets a request through before any reply has arrived.
     */
    public int pages = Integer.MAX_VALUE;
    /**
     * One-based page index, overwritten by the server's current value on each successful reply
     * rather than by the number that was requested.
     */
    public int currentPage = 1;
    public HintLayout hintLayout;
    public MyToolbar toolbar;
    public SmartRefreshLayout refreshLayout;
    public PrintedListAdapter adapter;
    /**
     * The list handed to the adapter; every add, remove or clear here is followed by a notify call
     * on the adapter so the rows stay in step with it.
     */
    public final List<PrintedBean.DataBean.RecordsBean> records = new ArrayList<>();
    /**
     * True while select mode is on; loadPrintedList uses it to decide whether newly loaded records
     * get checkboxes.
     */
    public boolean checkMode = false;
    public LinearLayout selectBar, deleteButton, printButton;
    public TextView selectedCount;
    /**
     * The file-name filter used by the last load; the refresh and load-more listeners pass it
     * again, so a filter stays in force across pages.
     */
    public String fileNameFilter = "";
    public boolean firstLoad = true;

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        // The right-hand toolbar text starts as the select-mode label, and toggleSelectMode swaps
        // it between that and the cancel label.
        toolbar.resetLeftIcon()
                .setTitle("历史记录")
                .showRightText("多选", R.color.bunchyGreenColor)
                .setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        super.onLeftClick();
                        finishWithAnimation();
                    }

                    @Override
                    public void onRightTextClick() {
                        super.onRightTextClick();
                        toggleSelectMode();
                    }
                });
        toolbar.setRightTextSize(14);
        hintLayout = findViewById(R.id.hint_layout);
        refreshLayout = findViewById(R.id.refresh_layout);
        selectBar = findViewById(R.id.select_bar);
        deleteButton = findViewById(R.id.delete_action);
        printButton = findViewById(R.id.print_action);
        selectedCount = findViewById(R.id.select_count);
        deleteButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Without a context, nothing below runs: there is no adapter, no refresh listeners and no
        // EventBus registration.
        if (getContext() == null) return;
        adapter = new PrintedListAdapter(getContext(), records);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Load-more then runs only when the user pulls up, not automatically on reaching the
        // bottom.
        refreshLayout.setEnableAutoLoadMore(false);
        // A pull-down always reloads page 1 in mode 5, which replaces the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener(layout -> {
            currentPage = 1;
            loadPrintedList(currentPage, 5, fileNameFilter);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // For example, with pages 3 and currentPage 3 no request is sent and the footer shows
            // no more data; with currentPage 2, page 3 is fetched in mode 6.
            if (currentPage >= pages) refreshLayout.finishLoadMoreWithNoMoreData();
            else loadPrintedList(currentPage + 1, 6, fileNameFilter);
        });
        // Registered once the views exist; undone in onDestroy under the same test, so the
        // fragment is registered once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {}

    //打开打印记录详情页面
    @Override
    public void onItemClick(int position) {
        // The type 6 and position put here are the same values onDeleteOrderEvent tests before
        // removing a row.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        bundle.putInt("position", position);
        bundle.putString("object_bean", GsonHelper.toJson(records.get(position)));
        bundle.putLong("long_size", records.get(position).getFileSize());
        bundle.putInt("page_size", records.get(position).getFilePage());
        openActivityForResult(FilePreviewActivity.class, bundle);
    }

    /**
     * Opens the folder screen in add mode for the record at position, passing its name and storage
     * id along with fixed id and parent id values of 1.
     */
    public final void openFolderPicker(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", 1);
        bundle.putInt("parentid", 1);
        bundle.putString("type", "add_to_my_folder");
        bundle.putString("file_name", records.get(position).getFileName());
        bundle.putInt("file_storage_id", records.get(position).getFileStorageId());
        openActivityWithExtras(MyFolderActivity.class, bundle);
    }

    @Override
    public void onCheckChange(int position, boolean checked) {
        records.get(position).setChecked(checked);
        Integer count = 0;
        for (PrintedBean.DataBean.RecordsBean bean : records) {
            if (bean.isChecked()) count++;
        }
        selectedCount.setText("已选(" + count + ")");
    }

    /**
     * Posts a cancel for the record's print log id; on success it waits 600 ms and then triggers
     * autoRefresh, which runs the refresh listener and reloads page 1.
     */
    public final void cancelReport(int position) {
        showLoading(getString(R.string.loading));
        OkHttpUtils.post().url(API.CANCEL_REPORT).tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("printLogId", records.get(position).getId() + "")
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.server_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        // A reply that fails to parse is only printed; the loading view has
                        // already been dismissed above.
                        try {
                            BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                            if (bean.getCode() == 0) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.autoRefresh();
                                    }
                                }, 600);
                            } else ToastUtils.show(bean.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Collects every checked record, then sends the batch to delete or print according to the
     * clicked view id; an empty selection only shows a toast and sends nothing.
     */
    public final void onBatchAction(int id) {
        ArrayList<PrintedBean.DataBean.RecordsBean> selected = new ArrayList<>();
        for (PrintedBean.DataBean.RecordsBean bean : records) {
            if (bean.isChecked()) selected.add(bean);
        }
        if (selected.size() <= 0) {
            ToastUtils.show("请选择要操作的文件！");
        } else if (id == R.id.delete_action) {
            batchDelete(selected);
        } else if (id == R.id.print_action) {
            batchPrint(selected);
        }
    }

    /**
     * Asks for confirmation first; only the right button sends the delete request, and the dialog
     * is closed at once without waiting for the reply.
     */
    public final void confirmDelete(int position) {
        AgreementDialog dialog = new AgreementDialog(getContext());
        dialog.setTitle("确认删除本条记录？").setLeftText("取消").setRightText("确认")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        showLoading(getString(R.string.loading));
                        OkHttpUtils.post().url(API.DELETE_PRINT).tag(PrintedFragment.this)
                                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                                .addParams("printLogId", String.valueOf(records.get(position).getId()))
                                .build().execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissLoadingDelayed();
                                        ToastUtils.show(getString(R.string.server_error));
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        dismissLoadingDelayed();
                                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                                        if (bean.getCode() == 0) {
                                            new DialogHelper.DialogBuilder(getActivity()).setIcon(DialogHelper.TipIcon).setMessage("完成").show();
                                            // The row is dropped locally instead of reloading, and
                                            // the range notify rebinds the remaining rows so their
                                            // shown positions match the list again.
                                            records.remove(position);
                                            adapter.notifyItemRemoved(position);
                                            adapter.notifyItemRangeChanged(0, records.size());
                                        } else ToastUtils.show(bean.getMsg());
                                    }
                                });
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Asks the server to print the record again; on success it shows a non-cancelable done dialog
     * and, after one second, moves to the main screen.
     */
    @Override
    public void onReprintClick(int position) {
        showLoading(getString(R.string.loading));
        OkHttpUtils.post().url(API.PRINT_AGAIN).tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("printLogId", records.get(position).getId() + "")
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.server_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            new DialogHelper.DialogBuilder(getActivity())
                                    .setIcon(DialogHelper.TipIcon).setCancelable(false).setMessage("完成").show();
                            new Handler().postDelayed(this::jumpToMain, 1000);
                        } else ToastUtils.show(bean.getMsg());
                    }

                    private void jumpToMain() {
                        // The fragment may have been detached during the one-second delay, so the
                        // jump is skipped if there is no context or activity.
                        if (getContext() == null || getActivity() == null) return;
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", 1);
                        openActivityWithExtras(MainActivity.class, bundle);
                        finishWithAnimation();
                        // Passing zero for both animations turns off the transition for this
                        // switch of screens.
                        getActivity().overridePendingTransition(0, 0);
                    }
                });
    }

    /**
     * The mode decides what happens to the list: 5 means refresh, which clears records and ends
     * the refresh header, and any other value means load-more, which appends and ends the footer.
     * The page size is always 20.
     */
    public void loadPrintedList(int current, int mode, String name) {
        // Stored before the request so later pulls reuse this filter.
        fileNameFilter = name;
        OkHttpUtils.get().url(API.PRINTED_LIST).tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("current", String.valueOf(current))
                .addParams("size", String.valueOf(20))
                .addParams("fileName", fileNameFilter)
                .build().execute(new StringCallback() {

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The reply may come back before initView has assigned the view, in
                            // which case it is ignored.
                            if (refreshLayout == null) return;
                            if (mode == 5) {
                                // A refresh resets the no-more-data flag, so load-more works again
                                // until the check further down sets it once more.
                                refreshLayout.setNoMoreData(false);
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            PrintedBean bean = GsonHelper.parse(response, PrintedBean.class);
                            if (bean.getCode() == 0) {
                                pages = bean.getData().getPages();
                                currentPage = bean.getData().getCurrent();
                                // An empty page shows the empty hint only when it is page 1; an
                                // empty later page leaves the rows already loaded as they are.
                                if (bean.getData().getRecords() == null || bean.getData().getRecords().size() <= 0) {
                                    if (currentPage == 1) showEmpty();
                                } else {
                                    if (mode == 5) records.clear();
                                    records.addAll(bean.getData().getRecords());
                                    // Every record in the list is reset, earlier pages included,
                                    // so loading another page in select mode clears any checks
                                    // made before it.
                                    if (checkMode) {
                                        for (PrintedBean.DataBean.RecordsBean record : records) {
                                            record.setCheckboxType(true);
                                            record.setChecked(false);
                                        }
                                    } else {
                                        for (PrintedBean.DataBean.RecordsBean record : records) {
                                            record.setCheckboxType(false);
                                            record.setChecked(false);
                                        }
                                    }
                                    // For example, a reply with current 4 and pages 4 marks the
                                    // end here, and the load-more listener stops sending requests.
                                    if (currentPage >= pages) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                        refreshLayout.setNoMoreData(true);
                                    }
                                    showContent();
                                    // A refresh also leaves select mode; toggleSelectMode runs its
                                    // own full notify before the one below.
                                    if (mode == 5) {
                                        exitSelectModeIfNeeded();
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (bean.getCode() == 403) showEmpty();
                            else {
                                // The retry view appears only when the reply reports page 1; it
                                // reloads that page as a refresh with the same filter.
                                if (currentPage == 1) showRetry(v -> retryAfterResponse(name, v));
                                ToastUtils.show(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            if (refreshLayout == null) return;
                            if (mode == 5) refreshLayout.finishRefresh();
                            else refreshLayout.finishLoadMore();
                            ToastUtils.show(getString(R.string.server_error));
                            // Unlike an error code, a network failure shows the retry view
                            // whatever page failed.
                            showRetry(v -> retryAfterError(name, v));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Retry sends the failed request again: a failed load-more appends its page.
                    private void retryAfterError(String name, View v) {
                        loadPrintedList(current, mode, name);
                    }

                    // Retries with the page number that the error reply reported, always in
                    // refresh mode.
                    private void retryAfterResponse(String name, View v) {
                        loadPrintedList(currentPage, 5, name);
                    }
                });
    }

    /**
     * Builds a bottom menu whose items depend on the record's state; which is the index of the
     * chosen item in the order given to setItems. A state other than the three tested here shows
     * no menu.
     */
    @Override
    public void onStateChanged(int position, int state) {
        if (getContext() == null) return;
        int resId = FileTypeChecker.getFileTypeIcon(records.get(position).getFileType());
        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        if (state == PrintedListAdapter.stateProcessing) {
            menu.setIcon(resId).setTitle(records.get(position).getFileName())
                    .setItems("取消申报", "再次打印", "收藏").setListener(new BottomSheetMenu.ItemListener() {
                        @Override
                        public void onItemSelected(int which) {
                            switch (which) {
                                case 0:
                                    cancelReport(position);
                                    break;
                                case 1:
                                    onReprintClick(position);
                                    break;
                                case 2:
                                    openFolderPicker(position);
                                    break;
                            }
                            // The menu is closed after any choice, including an index that matches
                            // no case.
                            menu.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            menu.dismiss();
                        }
                    }).show();
        } else if (state == PrintedListAdapter.stateReady || state == PrintedListAdapter.stateNormal) {
            menu.setIcon(resId).setTitle(records.get(position).getFileName())
                    .setItems("再次打印", "收藏", "删除").setListener(new BottomSheetMenu.ItemListener() {
                        @Override
                        public void onItemSelected(int which) {
                            switch (which) {
                                case 0:
                                    onReprintClick(position);
                                    break;
                                case 1:
                                    openFolderPicker(position);
                                    break;
                                case 2:
                                    confirmDelete(position);
                                    break;
                            }
                            menu.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            menu.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Joins the selected ids with commas and no trailing comma; for example, ids 4, 7 and 9 give
     * "4,7,9".
     */
    public final void batchDelete(ArrayList<PrintedBean.DataBean.RecordsBean> selected) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < selected.size(); i++) {
            ids.append(selected.get(i).getId());
            if (i < selected.size() - 1) ids.append(",");
        }
        showLoading(getString(R.string.loading));
        OkHttpUtils.post().url(API.DELETE_PRINTED_LIST).tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("printLogIds", ids.toString())
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.server_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            // Flipping select mode clears every checkbox before the refresh
                            // reloads the list without the deleted rows.
                            toggleSelectMode();
                            refreshLayout.autoRefresh();
                        } else ToastUtils.show(bean.getMsg());
                    }
                });
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void toggleSelectMode() {
        checkMode = !checkMode;
        if (checkMode) {
            toolbar.showRightText("取消", R.color.bunchyGreenColor);
            selectBar.setVisibility(View.VISIBLE);
            for (PrintedBean.DataBean.RecordsBean record : records) {
                record.setCheckboxType(true);
                record.setChecked(false);
            }
        } else {
            toolbar.showRightText("多选", R.color.bunchyGreenColor);
            selectedCount.setText("已选择（0）");
            selectBar.setVisibility(View.GONE);
            for (PrintedBean.DataBean.RecordsBean bean : records) {
                bean.setCheckboxType(false);
                bean.setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Used after a refresh, so a new list is never shown with select mode still on.
     */
    public final void exitSelectModeIfNeeded() {
        if (checkMode) toggleSelectMode();
    }

    /**
     * Each selected record becomes a PrintBean with its name and storage id, and the list goes out
     * as one JSON string in the logs parameter.
     */
    public final void batchPrint(ArrayList<PrintedBean.DataBean.RecordsBean> selected) {
        showLoading(getString(R.string.loading));
        List<PrintBean> logs = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            PrintBean printBean = new PrintBean();
            printBean.fileName = selected.get(i).getFileName();
            printBean.fileStorageId = String.valueOf(selected.get(i).getFileStorageId());
            logs.add(printBean);
        }
        OkHttpUtils.post().url(API.ADD_PRINTS).tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(logs))
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.server_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        if (bean.getCode() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", 1);
                            // On success the main screen opens at index 1 with these refresh
                            // flags; a 401 reply logs the user out instead.
                            bundle.putBoolean("refresh_code", true);
                            bundle.putBoolean("refresh_code_setting", false);
                            openActivityWithExtras(MainActivity.class, bundle);
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else ToastUtils.show(bean.getMsg());
                    }
                });
    }

    @Override
    public void onReportClick(int position) {
        Bundle bundle = new Bundle();
        // Here the record goes as a Serializable extra, unlike the preview screen, which receives
        // it as JSON.
        bundle.putSerializable("object_bean", records.get(position));
        openActivityWithExtras(FaultReporteActivity.class, bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history;
    }

    /**
     * 接收DeleteOrderEvent变化刷新
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeleteOrderEvent(final DeleteOrderEvent event) {
        // The sticky event is removed first, so it is handled once and not delivered again when
        // the fragment registers later.
        EventBus.getDefault().removeStickyEvent(event);
        // Only type 6 events change this list. The event's position indexes records directly; an
        // event that waited for a new list finds it empty, and the list it loads is already without
        // the row.
        if (event.type != 6 || event.position >= records.size()) return;
        records.remove(event.position);
        adapter.notifyItemRemoved(event.position);
        adapter.notifyItemRangeChanged(0, records.size());
    }


    /**
     * 接收登录状态变化事件
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginStateChangeEvent(LoginStateChangeEvent event) {
        // A sticky event, so the latest login state is also delivered when the fragment registers;
        // unlike the delete event, it is not removed. Any status other than "login" clears the
        // list and shows the empty hint.
        if (event.status.equals("login")) refreshLayout.autoRefresh();
        else {
            // The adapter exists only when initView got past its context check.
            if (adapter != null) {
                records.clear();
                adapter.notifyDataSetChanged();
            }
            showEmpty();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this fragment, so no reply arrives after this point.
        OkHttpUtils.getInstance().cancelTag(this);
        // Unregisters under the same isRegistered test used in initView, so both the register and
        // the unregister happen at most once.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showContent() {
        HintHelper.showContent(this);
    }

    public void showEmpty() {
        HintHelper.showEmpty(this);
    }

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    public void showRetry(View.OnClickListener listener) {
        HintHelper.showRetry(this, listener);
    }

    @Override
    public void showHint(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHint(this, icon, text, listener);
    }

    @Override
    public void showHintImage(int resId) {
        HintHelper.showHintImage(this, resId);
    }

    @Override
    public void showHintButton(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintButton(this, iconRes, textRes, listener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both batch buttons share this fragment as click listener and are told apart by view id.
        if (id == R.id.delete_action || id == R.id.print_action) onBatchAction(id);
        else if (id == R.id.delete_action && UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN)
            openActivity(AutoLoginActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment, including coming back from the preview or report screens,
        // reloads page 1 through the refresh listener.
        refreshLayout.autoRefresh();
    }

}
