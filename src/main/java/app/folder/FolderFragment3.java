/*
 * Lets the user pick a destination folder for files already chosen elsewhere, then moves them
 * there on the server. The host calls setMoveItems after the view exists and passes the breadcrumb
 * path and the selected records. That fills pathStack and selectedItems, points currentFolderId at
 * the last path entry and calls loadFiles, which refills items and redraws the list. Tapping a
 * folder row pushes it onto pathStack, and tapping a breadcrumb pops back to that entry; both
 * reload the list the same way. The confirm button moves the files into the folder on top of
 * pathStack, the create button adds a subfolder under currentFolderId, and outcomes reach the host
 * through MoveCallback.
 */
package app.folder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FolderAdapter;
import app.adapter.PathAdapter;
import app.dialog.InputDialog;

import dialog.DialogHelper;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.ResetToolbarEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import hint.HintHelper;
import hint.HintView;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as the click listener for its own buttons, the row listener for the file list, the
 * breadcrumb listener and the hint host for HintHelper.
 */
public class FolderFragment3 extends BaseFragment<MainActivity> implements
        FolderAdapter.FolderListener, HintView, PathAdapter.OnPathClickListener {

    // ====== View ======
    public LinearLayout bottomLeftButton;
    public TextView moveConfirmButton;
    public ImageView backButton;
    public TextView titleText;
    public LinearLayout createFolderButton;
    public SwipeRefreshLayout refreshLayout;
    public HintLayout hintLayout;

    // ====== Data ======
    public final List<FolderInfoBean.DataBean.RecordsBean> items = new ArrayList<>();
    /**
     * Holds the last parsed listing response; each loadFiles reply overwrites it.
     */
    public FolderInfoBean folderInfo;
    public FolderAdapter fileAdapter;

    /**
     * Stays zero until setMoveItems or a navigation sets it, and refreshFolder treats zero as
     * nothing to load. After each of those steps it equals the id of the last pathStack entry.
     */
    public int currentFolderId;
    public String currentFolderName;

    /**
     * Breadcrumb trail whose last entry is the folder being shown. pathAdapter draws this same
     * list, so edits here appear once it is notified.
     */
    public List<FolderInfoBean.DataBean.RecordsBean> pathStack;
    /**
     * Records being moved. Their ids block navigation into them and make up the userFileIds
     * parameter.
     */
    public List<FolderInfoBean.DataBean.RecordsBean> selectedItems;
    public PathAdapter pathAdapter;

    // ====== Move ======
    public MoveCallback moveCallback;

    // ====== Dialog ======
    public InputDialog createDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_folder3;
    }

    @Override
    public void initView() {

        bottomLeftButton = findViewById(R.id.bottom_left_button_container);
        bottomLeftButton.setOnClickListener(this);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        moveConfirmButton = findViewById(R.id.move_confirm_button);
        moveConfirmButton.setOnClickListener(this);

        createFolderButton = findViewById(R.id.create_folder_button);
        createFolderButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh_layout);
        hintLayout = findViewById(R.id.hintLayout);

        // The adapter gets the same items list, so loadFiles refills it in place and only needs to
        // notify.
        fileAdapter = new FolderAdapter(items, getContext());
        fileAdapter.setListener(this);

        RecyclerView recyclerView = findViewById(R.id.file_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(fileAdapter);

        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posted so the spinner starts once the layout is attached. Only a loadFiles callback
        // turns it off again.
        refreshLayout.post(this::startRefresh);
        refreshLayout.setOnRefreshListener(this::refreshFolder);

        // Both lists are created here, so setMoveItems must not run before initView.
        pathStack = new ArrayList<>();
        selectedItems = new ArrayList<>();

        pathAdapter = new PathAdapter(pathStack, getContext());
        pathAdapter.setListener(this);

        RecyclerView pathRecycler = findViewById(R.id.path_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal, so the breadcrumbs read left to right like a path.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRecycler.setLayoutManager(layoutManager);
        pathRecycler.setAdapter(pathAdapter);
    }

    @Override
    public void initData() {
    }

    // ====== Refresh ======
    private void startRefresh() {
        refreshLayout.setRefreshing(true);
    }

    private void refreshFolder() {
        // A pull before any folder is set sends no request, so nothing clears that spinner until a
        // later load.
        if (currentFolderId > 0) loadFiles();
    }

    // ====== API 1：创建文件夹 ======
    public final void createFolder(String name) {
        showLoading(getString(R.string.loading));
        OkHttpUtils.post()
                .url(API.CREATE_FOLDER)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("fileName", name)
                .addParams("parentId", String.valueOf(currentFolderId))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean result = GsonHelper.parse(response, BaseStringBean.class);
                        // A code of 0 means success; any other code carries a message for the
                        // user.
                        if (result.getCode() == 0) {
                            new DialogHelper.DialogBuilder(getActivity())
                                    .setIcon(DialogHelper.TipIcon)
                                    .setMessage("创建成功")
                                    .show();
                            // Reloads the current listing so the new folder shows up, then lets
                            // the host refresh its own view as well.
                            refreshLayout.post(FolderFragment3.this::startRefresh);
                            loadFiles();
                            // 检查MoveCallback是否为null
                            if (moveCallback != null) {
                                moveCallback.onRefreshRequested();
                            }
                        } else {
                            // The dialog was dismissed when the name was submitted, so it is
                            // reopened for another try.
                            createDialog.show();
                            ToastUtils.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.fastprint_login_error));
                    }
                });
    }

    // ====== 列表项点击 ======
    @Override
    public void onItemClick(View v, int position) {
        // Only folder rows react to a tap; file rows are ignored.
        if (items.get(position).getIsFolder()) {
            boolean isSelected = false;
            // Compares by id, not by reference, because the rows in items come from a fresh parse
            // and are never the objects passed to setMoveItems.
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).getId() == items.get(position).getId()) {
                    isSelected = true;
                    break;
                }
            }

            // Entering a folder that is itself being moved is refused, since the destination would
            // then lie inside the moved folder.
            boolean canMove = !isSelected;
            if (canMove) {
                // Pushes the tapped folder and takes the name and id from the new top, keeping
                // currentFolderId equal to the top entry.
                pathStack.add(items.get(position));
                currentFolderName = pathStack.get(pathStack.size() - 1).getFileName();
                currentFolderId = pathStack.get(pathStack.size() - 1).getId();
                refreshLayout.post(this::startRefresh);
                loadFiles();
                pathAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show("不能移动到已选文件夹内部");
            }
        }
    }

    @Override
    public void onItemCheckChanged(CompoundButton buttonView, boolean isChecked, int position) {}
    @Override
    public void onMoreClick(int position) {}

    // ====== API 2: 加载当前文件夹 ======
    public void loadFiles() {
        // Each load first posts a ResetToolbarEvent on the default EventBus for any subscriber.
        EventBus.getDefault().post(new ResetToolbarEvent());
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
                        // A failed parse or a missing field in the reply ends up here and is only
                        // printed; the list keeps its old contents.
                        try {
                            refreshLayout.setRefreshing(false);
                            folderInfo = GsonHelper.parse(response, FolderInfoBean.class);
                            if (folderInfo.getCode() == 0) {
                                // A non-empty result replaces the list. An empty one empties it
                                // and shows the empty hint.
                                items.clear();
                                if (folderInfo.getData().getRecords().size() > 0) {
                                    hideEmptyView();
                                    items.addAll(folderInfo.getData().getRecords());
                                } else showEmptyView();
                                fileAdapter.notifyDataSetChanged();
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
                            refreshLayout.setRefreshing(false);
                            ToastUtils.show(getString(R.string.fastprint_login_error));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onPathClick(int position) {
        // Pops entries above the tapped crumb. With four entries and position 1, the last two are
        // removed, leaving size 2 with the tapped folder on top.
        while (pathStack.size() > 0 && pathStack.size() > position + 1) {
            pathStack.remove(pathStack.size() - 1);
        }

        currentFolderName = pathStack.get(pathStack.size() - 1).getFileName();
        currentFolderId = pathStack.get(pathStack.size() - 1).getId();
        refreshLayout.post(this::startRefresh);
        loadFiles();
        pathAdapter.notifyDataSetChanged();
    }

    // ====== API 3: 批量移动文件 ======
    public final void moveSelectedFiles() {
        // Joins the ids with commas and no trailing comma, for example ids 5, 8 and 13 give
        // "5,8,13".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            ids.append(selectedItems.get(i).getId());
            if (i < selectedItems.size() - 1) ids.append(",");
        }

        showLoading(getString(R.string.loading));
        OkHttpUtils.post()
                .url(API.REMOVE_FILE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("userFileIds", ids.toString())
                .addParams("parentId", pathStack.get(pathStack.size() - 1).getId() + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean result = GsonHelper.parse(response, BaseStringBean.class);
                        if (result.getCode() == 0) {
                            ToastUtils.show("移动成功");
                            // The host decides what happens after a move; this fragment does not
                            // reload itself.
                            if (moveCallback != null) moveCallback.onMoveDone();
                        } else {
                            ToastUtils.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.fastprint_login_error));
                    }
                });
    }

    public void setMoveItems(List<FolderInfoBean.DataBean.RecordsBean> path,
                             List<FolderInfoBean.DataBean.RecordsBean> selected) {
        pathStack.clear();
        pathStack.addAll(path);
        selectedItems.clear();
        selectedItems.addAll(selected);

        // Requires non-empty selected and path lists. One file gives "将 a.pdf", and three files
        // starting with a.pdf give "将 a.pdf等3个文件".
        String title = "将 " + selected.get(0).getFileName();
        if (selected.size() > 1) {
            title += "等" + selected.size() + "个文件";
        }

        titleText.setText(title);
        currentFolderName = path.get(path.size() - 1).getFileName();
        currentFolderId = path.get(path.size() - 1).getId();
        refreshLayout.post(this::startRefresh);
        loadFiles();
        pathAdapter.notifyDataSetChanged();
        // Stores the caller's list itself, not the copy kept in selectedItems.
        fileAdapter.filteredRecords = selected;
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_folder_button) {
            // Built only on the first tap; later taps reuse the same dialog and listener.
            if (createDialog == null) {
                createDialog = new InputDialog(getContext());
                createDialog.setTitle("创建文件夹")
                        .setInputHint("请输入文件夹名称")
                        .setLeftText("取消")
                        .setRightText("确定")
                        .setListener(new InputDialog.InputListener() {
                            @Override
                            public void onLeftClick() {
                                createDialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {
                                String folderName = createDialog.getInputText();
                                if (TextUtils.isEmpty(folderName)) {
                                    ToastUtils.show("文件夹名字不能为空！");
                                } else {
                                    createFolder(folderName);
                                    createDialog.dismiss();
                                }
                            }
                        });
            }
            // Clears any earlier text each time the dialog opens.
            createDialog.setInputText("");
            createDialog.show();
        } else if (id == R.id.move_confirm_button) {
            FolderInfoBean.DataBean.RecordsBean destinationFolder = pathStack.get(pathStack.size() - 1);
            // When the shown folder is already the parent of the first selected item, no request
            // is sent and the host is told the move is done. Only the first item's parent is
            // checked.
            boolean isInvalidMove = destinationFolder.getId() == selectedItems.get(0).getParentId();
            if (isInvalidMove) {
                if (moveCallback != null) moveCallback.onMoveDone();
            } else moveSelectedFiles();
        } else if (id == R.id.bottom_left_button_container || id == R.id.back_button) {
            // Both the back arrow and the bottom-left button cancel through the same callback.
            if (moveCallback != null) moveCallback.onMoveCancel();
        }
    }

    @Override
    public void onDestroy() {
        // All three requests are tagged with this fragment, so this one call cancels any that are
        // still pending.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    public void setMoveCallback(MoveCallback callback) {
        this.moveCallback = callback;
    }

    public void showEmptyView() {
        // HintHelper reaches the layout through getHintLayout, so these delegates work only after
        // initView has set hintLayout.
        HintHelper.showEmptyView(this);
    }

    @Override
    public void hideEmptyView() {
        HintHelper.hideEmptyView(this);
    }

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showHintView(Drawable drawable, CharSequence hint, View.OnClickListener listener) {
        HintHelper.showHintView(this, drawable, hint, listener);
    }

    @Override
    public void showHintText(int strId) {
        HintHelper.showHintText(this, strId);
    }

    @Override
    public void showHintButton(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintButton(this, iconRes, textRes, listener);
    }

    /**
     * Host-side contract: onMoveDone follows a successful or redundant move, onMoveCancel follows
     * back or bottom-left, and onRefreshRequested follows a created folder.
     */
    public interface MoveCallback {
        void onMoveDone();       // 完成移动
        void onMoveCancel();     // 取消移动
        void onRefreshRequested(); //请求刷新
    }
}
