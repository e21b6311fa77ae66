/*
 * Shows the user's waiting-print records in a paged pull-to-refresh list and runs print, settings,
 * favourite and delete actions on them through server requests. The records list is shared with
 * the adapter: loadRecords replaces it on type 5 loads and appends otherwise, and menus, dialogs
 * and callbacks refer to rows by their index in it. Printing first checks a device binding kept as
 * a timestamp in preferences. Inside a five-minute window, a print-check request runs whose
 * callback classes start the print or offer a settings reset; otherwise a scanner opens. Sticky
 * EventBus events drive reloads, row updates and removals.
 */
package app.folder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.bean.message.DeleteOrderEvent;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.message.PrintNowEvent;
import com.fenvonix.fastprint.bean.message.RefreshPrintInfoEvent;
import com.fenvonix.fastprint.bean.message.RefreshPrintListEvent;
import com.fenvonix.fastprint.bean.message.UpdatePrintInfoEvent;
import com.fenvonix.fastprint.bean.message.UploadCompleteEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.WaitingPrintBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.FilePreviewActivity;
import com.fenvonix.fastprint.ui.activity.HistoryPrintActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.MyFolderActivity;
import com.fenvonix.fastprint.ui.activity.PrintSettingActivity;
import com.fenvonix.fastprint.ui.activity.ScannerActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.adapter.PrintTaskAdapter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.callback.RecordsCallback;
import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.dialog.NativeAdDialog;
import com.uber.autodispose.AutoDispose;
import app.file.FileTypeChecker;
import hint.HintHelper;
import hint.HintView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import toast.ToastUtils;
import app.util.Logger;
import app.util.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 待打印
 */
@SuppressLint("NotifyDataSetChanged")
public class WaitingPrintFragment extends BaseFragment<MainActivity> implements PrintTaskAdapter.PrintTaskListener,HintView {
    /**
     * Created in initView over records. Its status field (0 none, 1 unpaid, 2 paid) is written by
     * onCheckedChange and toggleSelectMode and decides which batch action runs.
     */
    public PrintTaskAdapter adapter;
    public HintLayout hintLayout;
    public TextView multiSelectButton;
    public TextView selectedCountText;
    public TextView batchActionText;
    public BottomNavigationView bottomNav;

    public TextView areaName;
    public LinearLayout batchSettingLayout;
    public LinearLayout batchBar;
    public LinearLayout batchPrintLayout;
    public TextView loginHint;
    public ImageView batchActionIcon;
    public ImageView areaIcon;
    public SmartRefreshLayout refreshLayout;
    /**
     * showAdDialog dismisses the previous dialog before building a new one, and refreshRecords
     * dismisses it before reloading.
     */
    public NativeAdDialog adDialog;
    public TextView unbindHint;
    public TextView unbindButton;
    public TextView connectedText;

    /**
     * The same list instance the adapter draws, so every change here must be followed by a notify
     * call. Positions coming from the adapter, menus and events are indexes into this list.
     */
    public final List<WaitingPrintBean.DataBean.RecordsBean> records = new ArrayList<>();
    /**
     * Changed only by toggleSelectMode, which leaves it unchanged while logged out. loadRecords
     * reads it to decide whether reloaded rows show checkboxes.
     */
    public boolean selectMode = false;
    /**
     * Every loadRecords call overwrites this with its keyword, so refreshRecords and the
     * refresh-info event, which pass an empty keyword, also clear the search.
     */
    public String fileNameFilter = "";  // 当前搜索关键字 ""就是所有文件

    /**
     * Starts at Integer.MAX_VALUE so load-more is allowed before any response arrives; afterwards
     * it holds the pages value of the last successful response.
     */
    public int totalPages = Integer.MAX_VALUE;//总页数
    /**
     * Set from the response's current page, not from the requested one, so a failed request leaves
     * it at the last page that loaded.
     */
    public int currentPage = 1;
    public TextView selectToggle;

    @Override
    public void initData() {

    }

    public static WaitingPrintFragment newInstance() {
        WaitingPrintFragment fragment = new WaitingPrintFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_waiting_print2;
    }

    @Override
    public void initView() {
        // Clips the device tips view to a pill shape, with a corner radius of half its height (20
        // px for a 40 px tall view). The search button below uses a fifth of its height, 8 px at
        // the same size.
        findViewById(R.id.cl_device_tips).setClipToOutline(true);
        findViewById(R.id.cl_device_tips).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight(), view.getHeight() / 2);
            }
        });

        findViewById(R.id.search_btn).setClipToOutline(true);
        findViewById(R.id.search_btn).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight(), view.getHeight() / 5);
            }
        });

        areaName = findViewById(R.id.areaName);
        areaIcon = findViewById(R.id.areaIcon);

        // This fragment is the click listener for these views and the ones registered below;
        // onClick dispatches on the view id.
        findViewById(R.id.im_disconnect_device).setOnClickListener(this);
        findViewById(R.id.history_btn).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);

        multiSelectButton = findViewById(R.id.multiSelectButton);
        unbindHint = findViewById(R.id.unbindHint);
        connectedText = findViewById(R.id.connectedText);
        unbindButton = findViewById(R.id.unbindButton);
        multiSelectButton.setOnClickListener(this);
        multiSelectButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        hintLayout = findViewById(R.id.hintLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        selectToggle = findViewById(R.id.selectToggle);

        batchBar = findViewById(R.id.batchBar);
        batchPrintLayout = findViewById(R.id.batchPrintLayout);
        batchSettingLayout = findViewById(R.id.batchSettingLayout);
        selectedCountText = findViewById(R.id.selectedCountText);
        batchActionIcon = findViewById(R.id.batchActionIcon);
        batchActionText = findViewById(R.id.batchActionText);

        batchPrintLayout.setOnClickListener(this);
        batchSettingLayout.setOnClickListener(this);
        selectToggle.setOnClickListener(this);

        loginHint = findViewById(R.id.loginHint);
        loginHint.setOnClickListener(this);

        RecyclerView rv = findViewById(R.id.recyclerView);
        // Without a context the method stops here, so the adapter is not created and no refresh or
        // load-more listener is set.
        if (getContext() == null) {
            return;
        }
        adapter = new PrintTaskAdapter(getContext(), records);
        adapter.setListener(this);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);

        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.autoRefresh();
        // A pull-to-refresh restarts from page 1 with type 5, which replaces the list, and keeps
        // the current search keyword.
        refreshLayout.setOnRefreshListener(rf -> {
            currentPage = 1;
            loadPage(1, 5, fileNameFilter);
        });
        // Load-more stops with no-more-data once the last known page was reached. Otherwise it
        // asks for the next page with type 6, which appends, as every type other than 5 does.
        refreshLayout.setOnLoadMoreListener(rf -> {
            if (currentPage >= totalPages) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                // 只请求下一页，当前页数由返回结果更新
                loadPage(currentPage + 1, 6, fileNameFilter);
            }
        });
    }

    /**
     * Reloads page 1 after 500 ms. The activity is checked both before posting and when the
     * delayed task runs, because it can finish during the wait.
     */
    public void delayedRefresh() {
        try {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                postDelayed(() -> {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        refreshRecords();
                    }
                }, 500);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves select mode by clicking the toggle, so the exit goes through onClick and
     * toggleSelectMode exactly as a user tap would, including their reset of the batch bar and row
     * checkboxes.
     */
    public final void exitSelectMode() {
        if (selectMode) {
            selectToggle.performClick();
        }
    }

    /**
     * Called by CheckPrintCallback after a successful print check; any dialog still open is
     * dismissed first so that only one exists.
     */
    public final void showAdDialog(){
        if (adDialog!=null) adDialog.dismiss();

        //先判断用户有没有主动关闭广告
        Boolean adShow = SpUtils.getDefault().getBoolean("agree_ad_show",true);
        // The preference defaults to true, so the ad is skipped only after agree_ad_show has been
        // stored as false.
        if (!adShow){
            Log.i("UploadFileFragment", "loadAd: 用户关闭了广告推荐，不加载广告");
            return;
        }

        adDialog = new NativeAdDialog(getContext());
        // Touches outside do not close the dialog, and both button callbacks only dismiss it.
        adDialog.setCanceledOnTouchOutside(false);
        adDialog.setTitle("发送成功，请等待打印完成后取走文件").hideRightButton().setRightText("确认").setLeftText("确认").setListener(new NativeAdDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                if (adDialog!=null){
                    adDialog.dismiss();
                }
            }

            @Override
            public void onRightClick() {
                if (adDialog!=null){
                    adDialog.dismiss();
                }
            }
        });

        adDialog.loadAd(adDialog);
    }

    /**
     * Starts a batch print of the given records. Their ids are joined with commas, so ids 11, 12
     * and 13 give "11,12,13". A print check is sent when a device is bound; otherwise the scanner
     * opens with request code 1002.
     */
    public final void printSelected(ArrayList<WaitingPrintBean.DataBean.RecordsBean> list) {
        StringBuilder ids = new StringBuilder();//拼接到一起的Ids
        for (int i = 0; i < list.size(); i++) {
            ids.append(list.get(i).getId());
            if (i < list.size() - 1) {
                ids.append(",");
            }
        }
        //判断是否已经绑定成功了，如果没有绑定就跳转到绑定页面
        long time = System.currentTimeMillis();
        long bind_time = SpUtils.getDefault().getLong(SPKey.BIND_TIME);
        long time_diff = time - bind_time;

        // Bound means device info exists, a bind time is stored and less than five minutes (300000
        // ms) have passed. A binding 4 minutes old gives 240000 and passes; one 6 minutes old
        // gives 360000 and opens the scanner instead.
        if (DeviceInfoManager.getInstance().getDeviceInfoBean() != null && time_diff < 5 * 60 * 1000 && SpUtils.getDefault().getLong(SPKey.BIND_TIME) != 0) {
            //说明5分钟内绑定过，获取绑定的设备码
            String code = DeviceInfoManager.getInstance().getDeviceInfoBean().getCode();
            showLoading(getString(R.string.submitting));
            // MergeCheckCallback keeps both the id string and the list, for the batch print or the
            // merged reset its answer may lead to; it dismisses the loading indicator shown just
            // above.
            OkHttpUtils.post().url(API.BEGIN_PRINT_Check)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addParams("printCode", code)
                    .addParams("printLogIds", ids.toString())
                    .build()
                    .execute(new MergeCheckCallback(this, ids, list));
        } else {//扫码绑定解绑设备
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getContext(), ScannerActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent,1002);
        }
    }

    /**
     * Shows the four-item menu handled by BatchActionListener for the row at pos; onActivityResult
     * calls this when a result carries a position. A bad index throws inside the try, and then no
     * menu appears.
     */
    public final void showItemMenu(int pos) {
        try {
            if (getContext() == null) {
                return;
            }
            // The icon is chosen from the record's file type, and the title is its file name.
            int icon_id = FileTypeChecker.getIconRes(records.get(pos).getFileType());
            BottomSheetMenu menu = new BottomSheetMenu(getContext());
            menu.setIcon(icon_id).setTitle(records.get(pos).getFileName()).

            setItems("立即打印", "修改打印设置", "收藏","退款并删除")
                    .setListener(new BatchActionListener(this, pos, menu))
                    .show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a print of one record. With a live binding it sends the print check handled by
     * CheckPrintCallback; otherwise it opens the scanner with the row position and request code
     * 1001.
     */
    public final void printItem(int pos) {
        try {

            long time = System.currentTimeMillis();
            long bind_time = SpUtils.getDefault().getLong(SPKey.BIND_TIME);
            long time_diff = time - bind_time;

            // The same five-minute binding test as in printSelected.
            if (DeviceInfoManager.getInstance().getDeviceInfoBean() != null && time_diff < 5 * 60 * 1000 && SpUtils.getDefault().getLong(SPKey.BIND_TIME) != 0) {
                //说明5分钟内绑定过，获取绑定的设备码
                String code = DeviceInfoManager.getInstance().getDeviceInfoBean().getCode();
                String id = String.valueOf(records.get(pos).getId());
                showLoading(getString(R.string.submitting));
                OkHttpUtils.post().url(API.BEGIN_PRINT_Check)
                        .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                        .addParams("printCode", code)
                        .addParams("printLogIds", id)
                        .build()
                        .execute(new CheckPrintCallback(WaitingPrintFragment.this,pos));
            } else {//扫码绑定解绑设备
                // The position travels with the scanner intent; onActivityResult reopens the row
                // menu when a result with resultCode 1001 carries a position extra.
                Bundle bundle = new Bundle();
                bundle.putInt("position",pos);
                Intent intent = new Intent(getContext(), ScannerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,1001);
            }
        }catch (Exception e){
            // Any exception, such as a row index outside records, also falls back to opening the
            // scanner with the position.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putInt("position",pos);
            Intent intent = new Intent(getContext(), ScannerActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent,1001);
        }
    }

    /**
     * Sends the actual print for one row after its check passed. Device info must be present; if
     * it is missing, the exception falls through to the scanner path below.
     */
    public final void requestPrint(int pos) {

        try {
            String code = DeviceInfoManager.getInstance().getDeviceInfoBean().getCode();
            String id = String.valueOf(records.get(pos).getId());
            showLoading(getString(R.string.submitting));
            // This endpoint takes a single id under printLogId, where the check endpoint takes
            // printLogIds.
            OkHttpUtils.post().url(API.BEGIN_PRINT)

                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addParams("printCode", code)
                    .addParams("printLogId", id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoadingDelayed();
                            ToastUtils.show(getString(R.string.network_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissLoadingDelayed();
                            try {
                                BaseStringBean res = GsonHelper.parse(response, BaseStringBean.class);
                                if (res.getCode() == 0) {
                                    // Reloads from page 1 after 1 s, as a refresh does; type 5
                                    // clears the list first.
                                    postDelayed(() -> {
                                        loadPage(1, 5, fileNameFilter);
                                    }, 1000);

                                } else if (res.getCode() == 401) {
                                    logout();
                                } else {
                                    ToastUtils.show(res.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putInt("position",pos);
            Intent intent = new Intent(getContext(), ScannerActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent,1001);
        }
    }

    /**
     * Sends the batch print for the id string that MergeCheckCallback passes on after a code 0
     * check. It relies on device info being present, which printSelected required before the check
     * was sent.
     */
    public final void requestBatchPrint(StringBuilder ids) {
        String code = DeviceInfoManager.getInstance().getDeviceInfoBean().getCode();
        showLoading(getString(R.string.submitting));
        OkHttpUtils.post().url(API.BEGIN_PRINT_LIST)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("printCode", code)
                .addParams("printLogIds", ids.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean res = GsonHelper.parse(response, BaseStringBean.class);
                        // Success reloads the list through autoRefresh and calls toggleSelectMode,
                        // which leaves select mode because printSelected is reached only while
                        // selecting.
                        if (res.getCode() == 0) {
                            refreshLayout.autoRefresh();
                            toggleSelectMode();
                        } else {
                            ToastUtils.show(res.getMsg());
                        }
                    }
                });
    }

    /**
     * Opens PrintSettingActivity in merge_option mode with the records as a JSON array, so that
     * one setting applies to all of them. If any record has a non-zero order status, meaning it is
     * paid, the user must first confirm a warning that the old settings lapse and earlier payments
     * are refunded.
     */
    public final void mergeSettings(ArrayList <WaitingPrintBean.DataBean.RecordsBean> list) {
        boolean isPaid = false;//是否包含已支付订单
        for (WaitingPrintBean.DataBean.RecordsBean item:list){
            if (item.getOrderStatus() != 0){
                //已支付
                isPaid = true;
                break;
            }
        }
        if (isPaid){
            AgreementDialog dialog = new AgreementDialog(getContext());
            dialog.setTitle("您选中的记录中包含已支付订单，合并设置需重新付款，原打印属性失效，之前的款项将原路退回").setLeftText("取消").setRightText("设置").setListener(new AgreementDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick() {

                    String array_list = GsonHelper.toJson(list);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "merge_option");
                    bundle.putString("array_list", array_list);
                    openActivityForResult(PrintSettingActivity.class, bundle);
                    dialog.dismiss();
                }
            }).show();
        }else {
            String array_list = GsonHelper.toJson(list);
            Bundle bundle = new Bundle();
            bundle.putString("type", "merge_option");
            bundle.putString("array_list", array_list);
            openActivityForResult(PrintSettingActivity.class, bundle);
        }
    }

    /**
     * Reloads the list and, in parallel, fetches the first waiting record on its own to open its
     * print settings at position 0. That position matches the first row of page 1 with an empty
     * keyword, which is the page refreshRecords loads.
     */
    public void refreshAndSetupFirst() {
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            // A detached fragment has no activity; requireNonNull then throws into the outer catch
            // and nothing runs.
            Objects.requireNonNull(activity);
            activity.onRefreshStart();
            refreshRecords();
            // 后台取待打印列表的第一条，再打开它的打印设置
            Observable.<WaitingPrintBean.DataBean.RecordsBean>create(emitter -> {
                try {
                    Response response = OkHttpUtils.get().url(API.WAITING_PRINT_LIST)
                            .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                            .addParams("current", String.valueOf(1))
                            .addParams("size", String.valueOf(2))
                            .addParams("fileName", "")
                            .build()
                            .execute();
                    if (response.body() != null) {
                        Log.d("test_dev", "------3");
                        WaitingPrintBean res = GsonHelper.parse(response.body().string(), WaitingPrintBean.class);
                        if (res.getCode() == 0) {
                            Log.d("test_dev", "------4");
                            WaitingPrintBean.DataBean data = res.getData();
                            if (data.getRecords() != null && data.getRecords().size() > 0) {
                                WaitingPrintBean.DataBean.RecordsBean first = data.getRecords().get(0);
                                Log.d("test_dev", "------5");
                                emitter.onNext(first);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(record -> {
                        try {
                            Log.d("test_dev", "------6");
                            Intent it = new Intent(getActivity(), PrintSettingActivity.class);
                            Bundle bundle = new Bundle();
                            String object_bean = GsonHelper.toJson(record);
                            int id = record.getEnterpriseId();
                            bundle.putString("object_bean", object_bean);
                            bundle.putInt("id", id);
                            bundle.putInt("position", 0);
                            it.putExtras(bundle);
                            startActivityForResult(it, 1001);
                            Log.d("EventCenter", "成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens print settings for one row with its JSON, enterprise id and position under request
     * code 1001. It is reached from the adapter, the row menus and the three reset listeners. An
     * index outside records is caught, and then nothing opens.
     */
    @Override
    public void onSetupClick(int position) {
        try {
            Intent it = new Intent(getActivity(), PrintSettingActivity.class);
            Bundle bundle = new Bundle();
            String object_bean = GsonHelper.toJson(records.get(position));
            int id = records.get(position).getEnterpriseId();
            bundle.putString("object_bean", object_bean);//当前文件详细信息
            bundle.putInt("id", id);//当前文件归属的企业id
            bundle.putInt("position",position);//当前文件位置
            it.putExtras(bundle);
            startActivityForResult(it,1001);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the batch bar action on the checked rows, or shows a toast asking for a selection when
     * none is checked.
     */
    public final void onBatchAction(int id) {
        ArrayList<WaitingPrintBean.DataBean.RecordsBean> list = new ArrayList<>();
        for (WaitingPrintBean.DataBean.RecordsBean item : records) {
            if (item.isChecked()) {
                list.add(item);
            }
        }
        if (list.size() > 0) {
            // The batchPrintLayout button, labelled 删除, leads to batchDelete, which deletes the
            // checked records after an optional refund warning.
            if (id == R.id.batchPrintLayout) {
                batchDelete(list);
            } else if (id == R.id.batchSettingLayout) {
                //1为未支付订单，2为已支付订单
                if (adapter.status == 1) {
                    mergeSettings(list);
                }
                // Status follows the last checked row in list order. An unpaid row above a paid
                // row, both checked, counts as paid and goes to batch print; status 0 does
                // nothing.
                if (adapter.status == 2) {
                    printSelected(list);
                }
            }
        } else {
            ToastUtils.show("请选择要操作的文件！");
        }
    }

    /**
     * Deletes the given records; the list is non-empty, as onBatchAction ensures. The refund
     * warning is decided from the first record alone: a non-zero order status there shows the
     * dialog. Confirming it, or an unpaid first record, both lead to deleteSelectedRecords.
     */
    public final void batchDelete(ArrayList<WaitingPrintBean.DataBean.RecordsBean> list){

        boolean isPaid = false;//是否包含已支付订单
            if (list.get(0).getOrderStatus() != 0 ){
            //已支付
            isPaid = true;
        }
        StringBuilder ids = new StringBuilder();//拼接到一起的Ids
        // The same comma join as in printSelected; ids 11 and 12 give "11,12".
        for (int i = 0; i < list.size(); i++) {
            ids.append(list.get(i).getId());
            if (i < list.size() - 1) {
                ids.append(",");
            }
        }
        if (isPaid){
            AgreementDialog dialog = new AgreementDialog(getContext());
            dialog.setTitle("您选中的记录中包含已支付订单，删除后，之前的款项将原路退回").setLeftText("取消").setRightText("删除").setListener(new AgreementDialog.ButtonListener() {
                @Override
                public void onRightClick() {
                    dialog.dismiss();
                    deleteSelectedRecords(ids);
                }

                @Override
                public void onLeftClick() {
                    dialog.dismiss();
                }
            }).show();
        }else {
            deleteSelectedRecords(ids);
        }
    }

    /**
     * Deletes all ids in one request. Success reloads through autoRefresh and leaves select mode
     * via toggleSelectMode.
     */
    public final void deleteSelectedRecords(StringBuilder ids) {
        showLoading(getString(R.string.submitting));
        OkHttpUtils.post().url(API.DELETE_PRINTED_LIST)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("printLogIds", ids.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean res = GsonHelper.parse(response, BaseStringBean.class);
                        if (res.getCode() == 0) {
                            //批量删除成功后
                            refreshLayout.autoRefresh();
                            toggleSelectMode();
                        } else {
                            ToastUtils.show(res.getMsg());
                        }
                    }
                });
    }

    /**
     * 添加到我的文件夹
     */
    public final void addToMyFolder(int pos) {
        // Opens MyFolderActivity in add_to_my_folder mode with the row's file name and storage id;
        // id and parentid are passed as the fixed value 1.
        Bundle bundle = new Bundle();
        bundle.putInt("id", 1);
        bundle.putInt("parentid", 1);
        bundle.putString("type", "add_to_my_folder");
        bundle.putString("file_name", records.get(pos).getFileName());
        bundle.putInt("file_storage_id", records.get(pos).getFileStorageId());

        openActivityWithExtras(MyFolderActivity.class, bundle);
    }

    /**
     * 刷新单条订单信息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdatePrintInfoEvent(UpdatePrintInfoEvent event) {
        // Replaces the record at event.position with the one parsed from the event's JSON and
        // redraws all rows. The sticky event is not removed here, so a later registration receives
        // it again.
        Logger.debug("updatePrintInfoInfo", "newinfo:" + event.printBeanStr);
        //刷新这个项目到界面上
        WaitingPrintBean.DataBean.RecordsBean printInfoBean =
                GsonHelper.parse(event.printBeanStr, WaitingPrintBean.DataBean.RecordsBean.class);//重新解析出这个订单信息
        records.set(event.position, printInfoBean);
        adapter.notifyItemRangeChanged(0, records.size());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeleteOrderEvent(DeleteOrderEvent event) {
        // Removing the sticky event first keeps it from being delivered again when a fragment
        // registers later.
        EventBus.getDefault().removeStickyEvent(event);
        // Type 5 matches the "type" value that onRowClick sends to the waiting-print preview. An
        // event that waited for a new list finds it empty, and the list it loads is already without
        // the row.
        if (event.type == 5 && event.position < records.size()) {
            records.remove(event.position);
            adapter.notifyItemRemoved(event.position);
            adapter.notifyItemRangeChanged(0, records.size());
        }
    }

    /**
     * Builds a row menu whose items depend on the record. Order status 0 gets settings, favourite
     * and delete. Order status 1 with status 0 or 3 gets the four paid actions handled by
     * ItemActionListener. Status 2 gets favourite only. A record matching none of these, such as
     * order status 1 with status 1, shows no menu.
     */
    @Override
    public void onPrintClick(int pos) {
        if (getContext() == null) {
            return;
        }
        int icon_id = FileTypeChecker.getIconRes(records.get(pos).getFileType());
        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        menu.setIcon(icon_id).setTitle(records.get(pos).getFileName());

        if(pos<records.size()&&records.get(pos) != null ) {
            if (records.get(pos).getOrderStatus() == 0){
                menu.setItems("设置打印类型", "收藏", "删除")
                        .setListener(new BottomSheetMenu.ItemListener() {
                            @Override
                            public void onItemSelected(int position) {
                                switch (position) {
                                    case 0: // 设置打印类型
                                        onSetupClick(pos);
                                        break;
                                    case 1: // 收藏
                                        addToMyFolder(pos);
                                        break;
                                    case 2: // 删除
                                        confirmDelete(pos);
                                        break;
                                }
                                menu.dismiss();
                            }
                            @Override
                            public void onCancel() {
                                menu.dismiss();
                            }
                        })
                        .show();

            }
            // For example, order status 1 with status 3, a partly printed paid order, takes this
            // branch.
            if (records.get(pos).getOrderStatus() == 1 && (records.get(pos).getStatus() == 0 ||
                    records.get(pos).getStatus() == 3)) {
                // 未打印 or 部分打印
                menu.setItems("立即打印", "修改打印设置", "收藏", "退款并删除")
                        .setListener(new ItemActionListener(this, pos, menu))
                        .show();
            }
            if (records.get(pos).getStatus() == 2) {
                //已打印
                menu.setItems("收藏")
                        .setListener(new BottomSheetMenu.ItemListener() {
                            @Override
                            public void onItemSelected(int position) {
                                switch (position) {
                                    case 0: // 收藏
                                        addToMyFolder(pos);
                                        break;

                                }
                                menu.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                menu.dismiss();
                            }
                        })
                        .show();
            }
        }


    }

    @Override
    public void onScanClick(int pos) {
        // The adapter's scan action prints the row directly, with the same binding test and
        // scanner fallback as the menu's print item.
        printItem(pos);
    }

    /**
     * Opens the file preview for one row with its JSON, size, page count and enterprise id. The
     * bound flag is read from connectedText, which onResume shows only within five minutes of
     * binding.
     */
    @Override
    public void onRowClick(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 5);//待打印的预览
        bundle.putInt("position", pos);//当前文件位置
        bundle.putBoolean("binded", connectedText.getVisibility() == View.VISIBLE);//当前是否已绑定设备
        bundle.putString("object_bean", GsonHelper.toJson(records.get(pos)));
        bundle.putLong("long_size", records.get(pos).getFileSize());
        bundle.putInt("id", records.get(pos).getEnterpriseId());
        bundle.putInt("page_size", records.get(pos).getFilePage());
        openActivityForResult(FilePreviewActivity.class, bundle);
    }

    /**
     * Stores the checkbox change, recounts the checked rows and recomputes the batch status from
     * the last checked row. Only a change of status redraws the rows and switches the batch button
     * between batch settings (1), batch print (2) and hidden (0).
     */
    @Override
    public void onCheckedChange(int pos, boolean isChecked) {
        records.get(pos).setChecked(isChecked);
        int checkedCount = 0;
        Integer status = 0;//0未选中，1未支付，2已支付，以最后一个选中项为准
        for (WaitingPrintBean.DataBean.RecordsBean item : records) {
            if (item.isChecked()) {
                checkedCount++;
                if (item.getOrderStatus() == 0) {
                    status = 1;
                } else {
                    status = 2;
                }
            }
        }
        selectedCountText.setText("已选(" + checkedCount + ")");
        // For example, with an unpaid row above a paid row, checking both gives status 2;
        // unchecking the paid one gives 1, which redraws and shows batch settings.
        if (status != adapter.status) {
            adapter.status = status;
            adapter.notifyDataSetChanged();
            switch (status) {
                case 1:
                    batchSettingLayout.setVisibility(View.VISIBLE);
                    batchActionText.setText("批量设置");
                    batchActionIcon.setImageResource(R.drawable.print_setting_icon);
                    break;
                case 2:
                    batchSettingLayout.setVisibility(View.VISIBLE);
                    batchActionText.setText("批量打印");
                    batchActionIcon.setImageResource(R.drawable.printer_blue);
                    break;
                default:
                    batchSettingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Asks for confirmation, then deletes one record on the server and removes its row locally on
     * success, without reloading the list. The row is looked up by index when the user confirms
     * and again when the answer arrives, so both refer to whatever sits at pos at that moment.
     */
    public final void confirmDelete(int pos) {

        AgreementDialog dialog = new AgreementDialog(getContext());
        dialog.setTitle("确认删除本条记录？").setLeftText("取消").setRightText("确认").setListener(new AgreementDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                showLoading(getString(R.string.submitting));
                OkHttpUtils.post().url(API.DELETE_PRINT)
                        .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                        .addParams("printLogId", String.valueOf(records.get(pos).getId()))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissLoadingDelayed();
                                ToastUtils.show(getString(R.string.network_error));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                dismissLoadingDelayed();
                                try {
                                    BaseStringBean res = GsonHelper.parse(response, BaseStringBean.class);
                                    if (res.getCode() == 0) {
                                        records.remove(pos);
                                        adapter.notifyItemRemoved(pos);
                                        adapter.notifyItemRangeChanged(0, records.size());
                                    } else if (res.getCode() == 401) {
                                        logout();
                                    } else {
                                        ToastUtils.show(res.getMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.d("test_dev_2", "--------WaitPrint onActivityResult=" + requestCode);
            // A result for request code 100 leaves select mode if it is on.
            if (requestCode == 100 && selectMode) {
                toggleSelectMode();
            }
            // resultCode 1001 with a position extra reopens that row's menu. The default of -1
            // means no position was sent, and then nothing happens.
            if (resultCode == 1001) {
                if (data == null) {
                    return;
                }
                int position = data.getIntExtra("position", -1);

                if (position >= 0) {
                    showItemMenu(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Dispatches clicks on the views registered in initView. While logged out, every view except
     * im_show_device opens the login screen instead of running its action.
     */
    @Override
    public void onClick(View v) {
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN && v.getId() != R.id.im_show_device) {
            ((MainActivity) getActivity()).showLogin();
            return;
        }
        int id = v.getId();
        if (id == R.id.loginHint) {
            ((MainActivity) getActivity()).showLogin();
        } else if (id == R.id.history_btn) {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ((MainActivity) getActivity()).showLogin();
            } else {
                openActivity(HistoryPrintActivity.class);
            }
        } else if (id == R.id.search_btn
                || id == R.id.multiSelectButton
                || id == R.id.im_disconnect_device) {
            // The multi-select button opens the scanner with request code 1001; the search and
            // disconnect buttons open the nearby-device list.
            if (v.getId() == R.id.multiSelectButton) {
                Intent intent = new Intent(getContext(), ScannerActivity.class);
                startActivityForResult(intent, 1001);
            }
            if (v.getId() == R.id.search_btn || v.getId() == R.id.im_disconnect_device) {
                ((MainActivity) getActivity()).openNearbyDevices();
            }
        } else if (id == R.id.selectToggle) {
            toggleSelectMode();
        } else if (id == R.id.batchPrintLayout) {
            // Both batch buttons pass their id to onBatchAction, which uses it to choose between
            // delete and settings or print.
            onBatchAction(id);
        } else if (id == R.id.batchSettingLayout) {
            onBatchAction(id);
        }else if (id == R.id.batchPrintLayout && UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            ((MainActivity) getActivity()).showLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before the view exists, delivers already posted sticky events at once,
        // while view fields may still be null; the handlers guard with null checks or try/catch.
        // The isRegistered test avoids EventBus rejecting a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy, matching the registration in onCreate, keeps events arriving
        // while the fragment is only stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bottomNav is a public field that this class never assigns; when nothing else sets it,
        // this step and the select-mode hiding are skipped.
        if (bottomNav != null) {
            try {
                bottomNav.setSelectedItemId(R.id.waiting);
           } catch (Exception e) {
                Log.e("WaitingPrintFragment", "onViewCreated: ", e);
            }
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshPrintInfoEvent(RefreshPrintInfoEvent event) {
        Logger.debug("test", "接收到了刷新打印列表的请求-------");
        // Reloads page 1 with an empty keyword, which also clears the stored search filter.
        loadPage(1, 5, "");
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshPrintListEvent(RefreshPrintListEvent event) {
        Log.d("push","WaitingPrintFragment---RefreshPrintListEvent-");
        // refreshRecords also closes any open ad dialog before reloading.
        refreshRecords();
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUploadCompleteEvent(UploadCompleteEvent event) {
        // The event can arrive from onCreate before initView has set refreshLayout. autoRefresh
        // reloads through the refresh listener and keeps the current keyword.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginStateChangeEvent(LoginStateChangeEvent event) {

        try {
            // Any status other than "login" is treated as logged out: the login hint shows, the
            // list is emptied and the empty hint appears. A null status throws into the catch.
            if (event.status.equals("login")) {
                //进入待打印页面进行重新加载数据
                loginHint.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            } else {
                //退出登陆后需要显示登录以及清除所有的数据
                loginHint.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    records.clear();
                    adapter.notifyDataSetChanged();
                }
                showEmptyHint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPrintNow(PrintNowEvent event) {
        // In select mode only a paid selection (adapter status 2) is printed; an unpaid selection is
        // ignored. Outside select mode the event's row position is printed.
        if (selectMode) {
            //多选打印状况
            ArrayList<WaitingPrintBean.DataBean.RecordsBean> list = new ArrayList<>();
            for (WaitingPrintBean.DataBean.RecordsBean item : records) {
                if (item.isChecked()) {
                    list.add(item);
                }
            }
            if (adapter.status == 2) {
                //已支付单据可批量打印
                printSelected(list);
            }
        } else {
            //立即打印状况
            printItem(event.position);
        }
    }

    /**
     * Each time the fragment resumes, refreshes the login hint, the area name and icon, and the
     * device binding banner, then redraws all rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                loginHint.setVisibility(View.VISIBLE);
            } else {
                loginHint.setVisibility(View.GONE);
            }
            // Without area info, the name shows a no-area text and the icon shows the placeholder.
            if (DeviceInfoManager.getInstance().getAreaInfoBean() != null){
                String cityName = DeviceInfoManager.getInstance().getAreaInfoBean().getTitle();
                String icon = DeviceInfoManager.getInstance().getAreaInfoBean().getIcon();
                areaName.setText(cityName);
                if (getContext() != null) {
                    Glide.with(getContext()).load(icon).placeholder(R.drawable.placeholder).into(areaIcon);
                }
            }else {
                areaName.setText("未匹配到区域");
                areaIcon.setImageResource(R.drawable.placeholder);
            }

            long time = System.currentTimeMillis();
            long bind_time = SpUtils.getDefault().getLong(SPKey.BIND_TIME);
            long time_diff = time - bind_time;
            // Counted as unbound when no bind time is stored, the clock is at or before it, or
            // five minutes (300000 ms) have passed. Three minutes after binding gives 180000,
            // which shows the connected banner with the device code, provided device info exists.
            if (time_diff <= 0 || time_diff >= 5 * 60 * 1000 || bind_time == 0) {
                Log.e("test","设备解除绑定");
                unbindHint.setVisibility(View.VISIBLE);
                connectedText.setVisibility(View.GONE);
                unbindButton.setVisibility(View.GONE);
            } else {
                Log.e("test","--设备绑定成功");
                // Inside the bound window but without device info, the three views keep their
                // previous visibility.
                if (DeviceInfoManager.getInstance().getDeviceInfoBean() != null) {
                    unbindHint.setVisibility(View.GONE);
                    connectedText.setVisibility(View.VISIBLE);
                    unbindButton.setVisibility(View.VISIBLE);
                    connectedText.setText(String.format("已连接示例终端：%s", DeviceInfoManager.getInstance().getDeviceInfoBean().getCode()));
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the ad dialog and reloads page 1 with type 5 and an empty keyword, so any search
     * filter is dropped.
     */
    public void refreshRecords() {
        if (adDialog!=null){
            adDialog.dismiss();
        }
        Log.d("dev-refresh", "refreshRecord---开始刷新");
        loadPage(1, 5, "");
    }

    /**
     * Loads one page without a result callback; type 5 replaces the list, and any other type
     * appends.
     */
    public void loadPage(int pageNo, int type, String keyword) {
        loadRecords(pageNo, type, keyword, null);
    }

    /**
     * Fetches a page of 20 records with the keyword and merges it into records. The keyword is
     * stored before the request, so it becomes the filter even if the request fails. The optional
     * callback gets onLoaded only for a successful non-empty page and onFail only on a network
     * error.
     */
    public void loadRecords(int pageNo, int type, String keyword, RecordsCallback callback) {
        Log.d("EventCenter", "do it....");
        fileNameFilter = keyword;
        OkHttpUtils.get().url(API.WAITING_PRINT_LIST)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("current", String.valueOf(pageNo))
                .addParams("size", String.valueOf(20))
                .addParams("fileName", fileNameFilter)//搜索的关键字
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The refresh or load-more indicator is stopped according to type. Without
                        // refreshLayout, which initView sets, the error is dropped.
                        try {
                            hideActivityLoading(getActivity());
                            if (refreshLayout == null) {
                                return;
                            }
                            if (type == 5) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            ToastUtils.show(getString(R.string.network_error));
                            // The retry sends the same page, type and keyword again.
                            showRetryHint(v -> {
                                // Retry sends the failed request again: a failed load-more appends.
                                loadPage(pageNo, type, keyword);
                            });
                            if (callback != null) {
                                callback.onFail();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            hideActivityLoading(getActivity());
                            if (refreshLayout == null) {
                                return;
                            }
                            // Indicators are stopped before parsing, so a parse failure caught
                            // below cannot leave them spinning.
                            if (type == 5) {
                                refreshLayout.setNoMoreData(false);//重置加载更多
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            WaitingPrintBean res = GsonHelper.parse(response, WaitingPrintBean.class);

                            if (res.getCode() == 0) {

                                // Page counters come from the response. With 3 pages, a load-more
                                // from current 2 asks for page 3, gets current 3 back and then
                                // marks no more data.
                                totalPages = res.getData().getPages();//得到总页数
                                currentPage = res.getData().getCurrent();//得到当前页数
                                if (res.getData().getRecords() != null && res.getData().getRecords().size() > 0) {
                                    if (callback != null) {
                                        Log.d("EventCenter", "start....");
                                        callback.onLoaded(res.getData());
                                    }
                                    if (type == 5) {
                                        //刷新,不是加载更多
                                        records.clear();
                                    }
                                    records.addAll(res.getData().getRecords());

                                    // Every row, old and new, gets its checkbox mode from
                                    // selectMode and is unchecked, so a load-more also clears
                                    // earlier checks.
                                    if (selectMode) {//表示多选
                                        for (WaitingPrintBean.DataBean.RecordsBean item : records) {
                                            item.setCheckboxType(true);
                                            item.setChecked(false);
                                        }
                                    } else {
                                        for (WaitingPrintBean.DataBean.RecordsBean item : records) {
                                            item.setCheckboxType(false);
                                            item.setChecked(false);
                                        }
                                    }
                                    if (currentPage >= totalPages) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                        refreshLayout.setNoMoreData(true);
                                    }
                                    showContent();
                                    if (type == 5) {//如果是刷新数据，再判断是否退出选择模式
                                        exitSelectMode();
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty page clears the list only when the response says
                                    // page 1; an empty later page leaves the rows as they are. The
                                    // bind-time test that follows only logs.
                                    if (currentPage == 1) {
                                        records.clear();
                                        adapter.notifyDataSetChanged();
                                        showEmptyHint();
                                        long time = System.currentTimeMillis();
                                        long bind_time = SpUtils.getDefault().getLong(SPKey.BIND_TIME);
                                        long time_diff = time - bind_time;
                                        if (time_diff <= 0 || time_diff >= 5 * 60 * 1000 || bind_time == 0) {
                                            Log.e("test","-1-设备解绑");
                                        } else {
                                            Log.e("test","-1-设备绑定成功");
                                        }
                                    }
                                }
                            } else if (res.getCode() == 401) {
                                logout();
                            } else if (res.getCode() == 403) {
                                showEmptyHint();
                            } else {
                                // For other codes the retry hint appears only on page 1, and
                                // retrying reloads the current page with type 5, replacing the
                                // list.
                                if (currentPage == 1) {
                                    showRetryHint(v -> {
                                        loadPage(currentPage, 5, keyword);
                                    });
                                }

                                ToastUtils.show(res.getMsg());
                            }
                        } catch (Exception e) {
                            // A parse error or missing data ends up here and is only logged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Flips select mode for logged-in users; while logged out it returns with nothing changed.
     * Entering shows the batch bar, hides the bottom navigation and gives every row an unchecked
     * checkbox. Leaving resets the toggle text and count, hides the batch bar, sets adapter.status
     * to 0 and removes the checkboxes.
     */
    public final void toggleSelectMode() {

        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            //  没登陆
            return;
        } else {
            selectMode = !selectMode;
        }

        if (selectMode) {
            selectToggle.setText("取消");
            batchBar.setVisibility(View.VISIBLE);
            if (bottomNav != null) {
                //选择打印单据时候隐藏底部导航栏
                bottomNav.setVisibility(View.GONE);
            }

            for (WaitingPrintBean.DataBean.RecordsBean item : records) {
                item.setCheckboxType(true);
                item.setChecked(false);
            }
        } else {
            selectToggle.setText("多选");
            selectedCountText.setText("已选择（0）");
            batchBar.setVisibility(View.GONE);
            adapter.status = 0;
            //显示底部导航栏
            if (bottomNav != null) {
                //取消多选打印后显示底部导航栏
                bottomNav.setVisibility(View.VISIBLE);
            }

            for (WaitingPrintBean.DataBean.RecordsBean item : records) {
                item.setCheckboxType(false);
                item.setChecked(false);
            }
        }

        adapter.notifyDataSetChanged();
    }


    // ================== HintView callbacks ==================
    public void showEmptyHint() {
        // Each hint method hands this fragment to HintHelper, which reaches the layout through
        // getHintLayout; that returns null until initView has run.
        HintHelper.showEmpty(this);
    }

    public void showRetryHint(View.OnClickListener listener) {
        HintHelper.showRetry(this, listener);
    }

    @Override
    public void showStatus(int textRes) {
        HintHelper.showStatus(this, textRes);
    }


    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showContent() {
        HintHelper.showContent(this);
    }

    @Override
    public void showHint(Drawable icon, CharSequence hint, View.OnClickListener retryListener) {
        HintHelper.showHint(this, icon, hint, retryListener);
    }

    @Override
    public void showHintWithAction(int drawableId, int hint, View.OnClickListener listener) {
        HintHelper.showHintWithAction(this, drawableId, hint, listener);
    }


}
