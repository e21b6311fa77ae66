/*
 * Shows a preview of one print record that arrives as JSON in the intent. PDFs come from a local
 * cache or a download, and images load through Glide. initData decodes the record and reads the
 * entry type (5 or 6) plus the record's status and order status to choose the labels and click
 * handlers of the two bottom buttons. Those handlers open bottom-sheet menus (showPrintOptions,
 * showActionMenu) whose items call the reprint, delete and fault-report requests or open the
 * settings, scanner and folder screens. printBean and beanStr are the shared state every action
 * reads, and a sticky UpdatePrintInfoEvent or a settings result can replace or change them after
 * start.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.message.BindDeviceEvent;
import com.fenvonix.fastprint.bean.message.DeleteOrderEvent;
import com.fenvonix.fastprint.bean.message.PrintNowEvent;
import com.fenvonix.fastprint.bean.message.UpdatePrintInfoEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.WaitingPrintBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.luck.picture.lib.photoview.PhotoView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;
import app.dialog.CheckDialog;

import app.file.FileTypeChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import listener.ToolbarClickListener;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dialog.DialogHelper;

import toast.ToastUtils;

import app.util.FileSize;
import app.util.Logger;
import app.util.SpUtils;
import app.util.StringUtils;

public class FilePreviewActivity extends BaseActivity {


    /**
     * Entry mode read from the "type" extra; initData only sets up buttons for 5 and 6, so any
     * other value leaves the layout's defaults with no listeners attached here.
     */
    public int type;
    /**
     * Read from the "binded" extra; runCheckBindingAndPrint needs it true before it will print
     * without sending the user to the scanner.
     */
    public boolean binded = false;
    /**
     * Index of this record in the calling list, forwarded to the settings and scanner screens and
     * carried by PrintNowEvent and DeleteOrderEvent.
     */
    public int position;
    public MyToolbar toolbar;
    public PDFView pdfView;
    public ProgressBar progressBar;
    public PhotoView photoView;
    public TextView btnSetting;
    public TextView btnMore;
    /**
     * Decoded record that almost every action reads for its id, file name, storage id and
     * statuses, so those actions rely on initData having parsed it successfully.
     */
    public WaitingPrintBean.DataBean.RecordsBean printBean;
    /**
     * Compared with System.currentTimeMillis() / 1000, so it is treated as seconds; it stays 0
     * when the print time is absent or fails to parse, and then the five-minute window counts as
     * already elapsed.
     */
    public long printTime = 0L;
    /**
     * Raw JSON kept so the settings screen receives the same text this screen was opened with;
     * updatePrintInfo replaces it.
     */
    public String beanStr;
    /**
     * Forwarded unchanged to the settings screen under the "type" key.
     */
    public String orderType;
    /**
     * Expected size from the "long_size" extra; loadPdf reuses a cached PDF only when
     * FileSize.getPathSize reports this exact value for it.
     */
    public long fileSize;
    /**
     * Record id from the "id" extra, passed straight on to the settings screen.
     */
    public int recordId = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_preview;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // The left toolbar icon just closes the preview, returning no result.
        toolbar.resetLeftIcon()
                .setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });
        pdfView = findViewById(R.id.pdf_view);
        progressBar = findViewById(R.id.loading_progress_bar);
        photoView = findViewById(R.id.image_view);
        btnSetting = findViewById(R.id.btn_setting);
        btnMore = findViewById(R.id.btn_more);
    }

    @Override
    public void initData() {
        // Any exception here is only printed, which leaves the screen in whatever partial state it
        // had reached when the exception was raised.
        try {
            if (getIntent().getExtras() == null) {
                return; // Handle missing extras
            }

            beanStr = getIntent().getExtras().getString("object_bean");
            Logger.debug("test1", "122initData" + ":" + beanStr);
            type = getIntent().getExtras().getInt("type");
            binded = getIntent().getExtras().getBoolean("binded");
            position = getIntent().getExtras().getInt("position");
            fileSize = getIntent().getExtras().getLong("long_size");
            recordId = getIntent().getExtras().getInt("id");
            // Parse the string to bean
            printBean = GsonHelper.parse(beanStr, WaitingPrintBean.DataBean.RecordsBean.class);
            // With no decodable record, neither viewer is filled and no button gets a listener.
            if (printBean == null) {
                return;
            }

            String fileUrl = printBean.getFileUrl();
            // The extension is taken from the URL, not from the file name, and it alone decides
            // which viewer is used.
            String fileExtension = StringUtils.getFileExtension(fileUrl);
            if (!TextUtils.isEmpty(printBean.getFileName())) {
                toolbar.setTitle(printBean.getFileName());
            }
            // Display PDF or Image based on file type
            if (!FileTypeChecker.isImage(fileExtension)) {
                photoView.setVisibility(View.GONE);
                pdfView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                loadPdf();
            } else {
                photoView.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // An empty URL leaves the PhotoView blank rather than handing Glide nothing to
                // load.
                if (!TextUtils.isEmpty(fileUrl)) {
                    Glide.with(this)
                            .load(fileUrl)
                            .into(photoView);
                }
            }
            // Within type 5, status and order-status pairs other than the four handled below leave
            // both buttons as the layout defines them.
            if (type == 5) {
                // recentPrint + unpaid
                if (printBean.getStatus() == 0 && printBean.getOrderStatus() == 0) {
                    btnSetting.setBackgroundResource(R.drawable.printing_btn);
                    btnSetting.setText("设置\n并支付");
                    btnMore.setBackgroundResource(R.drawable.more_btn);
                    btnSetting.setOnClickListener(this::onSettingClick);
                    btnMore.setOnClickListener(this::onMoreClick);
                }
                // recentPrint + paid
                else if (printBean.getStatus() == 0 && printBean.getOrderStatus() == 1) {
                    btnSetting.setBackgroundResource(R.drawable.more_unable_btn);
                    btnSetting.setText("设置\n已完成");
                    btnMore.setBackgroundResource(R.drawable.menu_btn_unabled);
                    btnMore.setText("后续\n操作");
                    // The order is already set here, so the settings button first asks for
                    // confirmation, and More opens showPrintOptions, whose paid branch matches
                    // this exact state.
                    btnSetting.setOnClickListener(this::showResetOrderDialog);
                    btnMore.setOnClickListener(this::onActionMoreClick);
                }
                // recentPrint + printing
                else if (printBean.getStatus() == 2 && printBean.getOrderStatus() == 1) {
                    btnSetting.setBackgroundResource(R.drawable.more_unable_btn);
                    btnSetting.setText("打印中");
                    btnMore.setBackgroundResource(R.drawable.menu_btn_unabled);
                    btnMore.setText("后续\n操作");
                    // Static method references are enough where the click only shows a toast and
                    // needs no instance state.
                    btnSetting.setOnClickListener(FilePreviewActivity::showPrintingToast);
                    btnMore.setOnClickListener(this::onPrintingMoreClick);
                }
                // recentPrint + partial
                else if (printBean.getStatus() == 3 && printBean.getOrderStatus() == 1) {
                    btnSetting.setBackgroundResource(R.drawable.more_unable_btn);
                    btnSetting.setText("部分打印");
                    btnMore.setBackgroundResource(R.drawable.menu_btn_unabled);
                    btnMore.setText("后续\n操作");
                    btnSetting.setOnClickListener(FilePreviewActivity::noOpClick);
                    btnMore.setOnClickListener(this::onPartialMoreClick);
                }
            }
            // printRecord
            else if (type == 6) {
                // A failed parse is only logged and leaves printTime at 0, which sends a status-1
                // record to the reprint branch below.
                if (printBean.getPrintTime() != null) {
                    try {
                        printTime = StringUtils.parseTimestamp(printBean.getPrintTime());
                    } catch (Exception e) {
                        Log.e("timeStrToData", "打印时间转换出错");
                    }
                }
                // printRecord + processing
                if (printBean.getStatus() == -1) {
                    btnSetting.setBackgroundResource(R.drawable.printing_btn);
                    btnSetting.setText("后台\n处理中");
                    btnMore.setBackgroundResource(R.drawable.more_btn);
                    btnSetting.setOnClickListener(FilePreviewActivity::showProcessingToast);
                    btnMore.setOnClickListener(this::onProcessingMoreClick);
                }
                // printRecord + fault report still allowed within five minutes
                else if (printBean.getStatus() == 1 && (System.currentTimeMillis() / 1000) - printTime < 300) {
                    btnSetting.setBackgroundResource(R.drawable.printing_btn);
                    btnSetting.setText("故障\n申报");
                    btnMore.setBackgroundResource(R.drawable.more_btn);
                    btnSetting.setOnClickListener(this::onFaultReportClick);
                    btnMore.setOnClickListener(this::onFaultMoreClick);
                }
                // printRecord + reprintable
                else {
                    btnSetting.setBackgroundResource(R.drawable.printing_btn);
                    btnSetting.setText("再次\n打印");
                    btnMore.setBackgroundResource(R.drawable.more_btn);
                    btnSetting.setOnClickListener(this::onReprintClick);
                    btnMore.setOnClickListener(this::onReprintMoreClick);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These one-line handlers fit the single-argument View.OnClickListener shape to the
     * argument-free actions, so initData and onActivityResult can bind them as method references.
     */
    private void onSettingClick(View view) {
        openPrintSettings();
    }

    private void onMoreClick(View view) {
        showActionMenu();
    }

    private void onFaultReportClick(View view) {
        showProblemDialog();
    }

    private void onFaultMoreClick(View view) {
        showActionMenu();
    }

    private void onReprintClick(View view) {
        printAgain();
    }

    private void onReprintMoreClick(View view) {
        showActionMenu();
    }

    private void onActionMoreClick(View view) {
        showPrintOptions();
    }

    private static void showPrintingToast(View view) {
        ToastUtils.show("文件正在打印中...");
    }

    private void onPrintingMoreClick(View view) {
        showPrintOptions();
    }

    /**
     * Bound in the partial-print state so that the settings button still takes taps but does
     * nothing.
     */
    private static void noOpClick(View view) {
    }

    private void onPartialMoreClick(View view) {
        showPrintOptions();
    }

    private static void showProcessingToast(View view) {
        ToastUtils.show("后台处理中");
    }

    private void onProcessingMoreClick(View view) {
        showActionMenu();
    }

    /**
     * Registered as the PDFView onLoad callback; the label takes its count from
     * pdfView.getPageCount(), e.g. 12 pages gives "共12页" (12 pages in total).
     */
    private void updatePageCount(int pageCount) {
        toolbar.setRightText("共" + pdfView.getPageCount() + "页");
    }

    /**
     * Offers follow-up actions only for paid, partially printed and printing orders; in any other
     * state the sheet is built but never shown.
     */
    public void showPrintOptions() {
        int fileTypeIconRes = FileTypeChecker.getIconRes(printBean.getFileType());
        BottomSheetMenu bottomSheetDialog = new BottomSheetMenu(getContext());
        // paid, or partially printed
        if ((printBean.getStatus() == 0 && printBean.getOrderStatus() == 1) ||
                (printBean.getStatus() == 3 && printBean.getOrderStatus() == 1)) {
            String title = printBean.getFileName();
            bottomSheetDialog
                    .setIcon(fileTypeIconRes)
                    .setTitle(title)
                    .setItems("立即打印", "修改打印设置", "收藏", "删除（退款）")
                    .setListener(new BottomSheetMenu.ItemListener() {

                        @Override
                        public void onItemSelected(int itemPosition) {
                            // Positions follow the setItems order: 0 prints now, 1 changes
                            // settings, 2 adds to a folder and 3 deletes with a refund.
                            switch (itemPosition) {
                                // 立即打印
                                case 0:
                                    runCheckBindingAndPrint();
                                    break;
                                // 重新设置打印
                                case 1:
                                    // The warning wording depends on the state: partial prints and
                                    // fully paid orders each get their own notice that the earlier
                                    // payment is refunded after deducting what was printed.
                                    String message = printBean.getStatus() == 3 && printBean.getOrderStatus() == 1 ? "该订单状态部分打印，重新设置付款后，之前的付款根据打印情况折算后原路退回" :
                                            printBean.getStatus() == 0 && printBean.getOrderStatus() == 1 ? "该订单为已支付订单，重新设置付款后，之前的付款根据打印情况折算后原路退回" :
                                                    "确定重新设置订单？";
                                    AgreementDialog confirmDialog = new AgreementDialog(getContext());
                                    confirmDialog
                                            .setTitle(message)
                                            .setLeftText("取消")
                                            .setRightText("确定")
                                            .setListener(new AgreementDialog.ButtonListener() {
                                                @Override
                                                public void onRightClick() {
                                                    confirmDialog.dismiss();
                                                    // The confirm dialog is closed before the settings
                                                    // screen opens, so it is not left behind when the
                                                    // user comes back.
                                                    openPrintSettings();
                                                }

                                                @Override
                                                public void onLeftClick() {
                                                    confirmDialog.dismiss();
                                                }
                                            })
                                            .show();
                                    break;
                                // 收藏
                                case 2:
                                    addToMyFolder();
                                    break;
                                // 删除（退款）
                                case 3:
                                    // This is the last case, so reaching the dismiss below without
                                    // a break is harmless; the delete confirmation it opens is a
                                    // separate dialog.
                                    deletePrintRecord();
                            }
                            // The sheet closes after every choice, even when the choice opens
                            // another dialog or screen.
                            bottomSheetDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            bottomSheetDialog.dismiss();
                        }
                    })
                    .show();
        }
        // printing
        else if (printBean.getStatus() == 2 && printBean.getOrderStatus() == 1) {
            // While the file is printing, saving it to a folder is the only action offered.
            String title = printBean.getFileName();
            bottomSheetDialog
                    .setIcon(fileTypeIconRes)
                    .setTitle(title)
                    .setItems("收藏")
                    .setListener(new BottomSheetMenu.ItemListener() {

                        @Override
                        public void onItemSelected(int itemPosition) {
                            switch (itemPosition) {
                                // 收藏
                                case 0:
                                    addToMyFolder();
                                    break;
                            }
                            bottomSheetDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            bottomSheetDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * CheckDialog returns the list of strings the user picked, and submitProblem sends them to the
     * server as the fault report.
     */
    public void showProblemDialog() {

        CheckDialog checkDialog = new CheckDialog(getContext());
        checkDialog.setListener((data) -> submitProblem(data));
        checkDialog.show();
    }

    /**
     * Picks menu items from the entry type, the status and, for printed records, the time since
     * printing; combinations not matched below build the sheet but never show it.
     */
    public void showActionMenu() {
        int fileTypeIconRes = FileTypeChecker.getIconRes(printBean.getFileType());
        BottomSheetMenu bottomSheetDialog = new BottomSheetMenu(getContext());
        // The type-6 block and the type-5 check further down test different type values, so at
        // most one of them shows a sheet.
        if (type == 6) {
            // printRecord + processing
            if (printBean.getStatus() == -1) {
                String title = printBean.getFileName();
                bottomSheetDialog
                        .setIcon(fileTypeIconRes)
                        .setTitle(title)
                        .setItems("再次打印", "收藏")
                        .setListener(new BottomSheetMenu.ItemListener() {

                            @Override
                            public void onItemSelected(int itemPosition) {
                                switch (itemPosition) {
                                    // 再次打印
                                    case 0:
                                        printAgain();
                                        break;
                                    // 收藏
                                    case 1:
                                        addToMyFolder();
                                        break;
                                }
                                bottomSheetDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                bottomSheetDialog.dismiss();
                            }
                        })
                        .show();
            } else if (printBean.getStatus() == 1) {
                // printRecord + within five minutes of printing
                if ((System.currentTimeMillis() / 1000) - printTime < 300) {
                    String title = printBean.getFileName();
                    bottomSheetDialog
                            .setIcon(fileTypeIconRes)
                            .setTitle(title)
                            .setItems("再次打印", "收藏", "删除")
                            .setListener(new BottomSheetMenu.ItemListener() {

                                @Override
                                public void onItemSelected(int itemPosition) {
                                    switch (itemPosition) {
                                        // 再次打印
                                        case 0:
                                            printAgain();
                                            break;
                                        // 收藏
                                        case 1:
                                            addToMyFolder();
                                            break;
                                        // 删除
                                        case 2:
                                            deletePrintRecord();
                                            break;
                                    }
                                    bottomSheetDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    bottomSheetDialog.dismiss();
                                }
                            })
                            .show();
                }
                // printRecord + older than five minutes
                else {
                    String title = printBean.getFileName();
                    bottomSheetDialog
                            .setIcon(fileTypeIconRes)
                            .setTitle(title)
                            .setItems("收藏", "删除")
                            .setListener(new BottomSheetMenu.ItemListener() {

                                @Override
                                public void onItemSelected(int itemPosition) {
                                    switch (itemPosition) {
                                        // 收藏
                                        case 0:
                                            addToMyFolder();
                                            break;
                                        // 删除
                                        case 1:
                                            deletePrintRecord();
                                            break;
                                    }
                                    bottomSheetDialog.dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    bottomSheetDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }
        // recentPrint + unpaid
        if (type == 5 && printBean.getStatus() == 0 && printBean.getOrderStatus() == 0) {
            String title = printBean.getFileName();
            bottomSheetDialog
                    .setIcon(fileTypeIconRes)
                    .setTitle(title)
                    .setItems("设置打印类型", "收藏", "删除")
                    .setListener(new BottomSheetMenu.ItemListener() {

                        @Override
                        public void onItemSelected(int itemPosition) {
                            switch (itemPosition) {
                                // 设置打印类型
                                case 0:
                                    openPrintSettings();
                                    break;
                                // 收藏
                                case 1:
                                    addToMyFolder();
                                    break;
                                // 删除
                                case 2:
                                    deletePrintRecord();
                                    break;
                            }
                            bottomSheetDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            bottomSheetDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The cache key is the storage id plus ".pdf" inside the app's files directory, and the
     * download writes to that same directory and name, so later opens of the same record can skip
     * the network.
     */
    public final void loadPdf() {
        String saveDir = Constant.PDF_FOLDER;
        // The path is built by plain string concatenation, so Constant.PDF_FOLDER has to carry its
        // own separators; list() returns null when the folder does not exist yet, which skips
        // straight to the download.
        String[] pdfFiles = new File(getFilesDir() + saveDir).list();
        if (pdfFiles != null && pdfFiles.length > 0 && Arrays.asList(pdfFiles).contains(printBean.getFileStorageId() + ".pdf")) {
            // The bar is hidden before the size check; if the check fails, the download path below
            // makes it visible again.
            progressBar.setVisibility(View.GONE);
            File cachedFile = new File(getFilesDir() + saveDir + printBean.getFileStorageId() + ".pdf");
            // Example: with fileSize 204800, a cached file that measures 204800 is shown with no
            // request; any other size, such as a partial earlier download, is fetched again. The
            // (long) cast drops any fraction in what getPathSize returns.
            if (cachedFile.exists() && (long) FileSize.getPathSize(cachedFile.getAbsolutePath(), 1) == fileSize) {
                showPdf(cachedFile);
                return;
            }
        }
        // No usable cached copy: download it
        progressBar.setVisibility(View.VISIBLE);
        // The bearer token comes from TokenManager, so the file URL is fetched with the user's
        // credentials attached.
        OkHttpUtils
                .get()
                .url(printBean.getFileUrl())
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(new FileCallBack(getFilesDir() + saveDir, printBean.getFileStorageId() + ".pdf") {

                    @Override
                    public void onResponse(File response, int id) {
                        try {
                            // The bar fades and shrinks over 100 ms instead of being hidden, so
                            // its visibility stays VISIBLE.
                            FilePreviewActivity.this
                                    .progressBar
                                    .animate()
                                    .alpha(0f)
                                    .scaleX(0f)
                                    .setDuration(100)
                                    .start();
                            if (!TextUtils.isEmpty(response.getAbsolutePath()))
                                showPdf(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The library reports progress as a fraction, so 0.375 shows as 37 on the
                        // bar's 0–100 scale.
                        progressBar.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure nothing is rendered and the progress bar stays on screen;
                        // only a toast tells the user.
                        ToastUtils.show(getString(R.string.label_network_error));
                    }
                });
    }

    public final void showPdf(File file) {
        // The view starts fully transparent and fades in over 500 ms below, so the document
        // appears gradually rather than popping in.
        pdfView.setAlpha(0f);
        pdfView
                .fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .enableAntialiasing(true)
                .spacing(6)
                .enableSwipe(false)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(FilePreviewActivity.this))
                .onLoad(this::updatePageCount)
                .load();
        pdfView.animate().alpha(1f).setDuration(500).start();
        // load() renders in the background; the onLoad callback, updatePageCount, rewrites this
        // label once the page count is known.
        toolbar.setRightText("共" + pdfView.getPageCount() + "页");
    }

    /**
     * Used for an order whose settings are already done; settings open only after the user
     * confirms.
     */
    private void showResetOrderDialog(View view) {
        AgreementDialog confirmDialog = new AgreementDialog(getContext());
        confirmDialog
                .setLeftText("取消")
                .setRightText("确定")
                .setTitle("确定重新设置订单？")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        openPrintSettings();
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onLeftClick() {
                        confirmDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The extras use the same keys initData reads, so the settings screen gets the record in the
     * same form; request code 1001 leads back to onActivityResult.
     */
    public void openPrintSettings() {
        Logger.debug("test1", "beanStr" + ":" + beanStr);
        Intent intent = new Intent(this, PrintSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("object_bean", beanStr);
        bundle.putInt("id", recordId);
        bundle.putInt("position", position);
        bundle.putString("type", orderType);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    public final void runCheckBindingAndPrint() {
        try {
            // 300000 ms is five minutes, the longest a stored device binding is trusted before the
            // scanner is required again.
            int TIME_TO_SCAN_PRINTER_AGAIN = 300000;
            long millis = System.currentTimeMillis() - SpUtils.getDefault().getLong("bind_device_time");
            // printer already binded, and the binding is not timeout
            if (binded && DeviceInfoManager.getInstance().getDeviceInfoBean() != null && millis < TIME_TO_SCAN_PRINTER_AGAIN && SpUtils.getDefault().getLong("bind_device_time") != 0) {
                // PrintNowEvent carries the list position so its subscriber knows which record to
                // print, and the preview closes right after posting it.
                EventBus.getDefault().post(new PrintNowEvent(position));
                finish();
            } else {
                // The scanner is opened with the same request code as settings, and
                // onActivityResult tells the two apart only by result code.
                Intent intent = new Intent(getContext(), ScannerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to queue this record again by its id; on code 0 it shows "完成" (done) and
     * after one second opens MainActivity at index 1, on 401 it logs out, and anything else shows
     * the server message.
     */
    public void printAgain() {
        showLoading(getString(R.string.label_loading));
        OkHttpUtils.post().url(API.PRINT_AGAIN)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("printLogId", printBean.getId() + "")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        try {
                            // A response that cannot be read ends in the catch, which only prints
                            // it; the loading indicator has already been dismissed above.
                            BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                            if (baseStringBean.getCode() == 0) {
                                new DialogHelper.DialogBuilder(getActivity())
                                        .setIcon(DialogHelper.tipIcon)
                                        .setMessage("完成")
                                        .show();
                                postDelayed(() -> {
                                    // The activity may be closing or gone by the time the
                                    // one-second delay ends, so navigation is skipped in that
                                    // case.
                                    if (getContext() == null || getActivity() == null || isFinishing()) {
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 1);
                                    FilePreviewActivity.this.openActivityWithBundle(MainActivity.class, bundle);
                                    finish();
                                    // Zero animation ids make the switch to MainActivity happen
                                    // without a transition.
                                    getActivity().overridePendingTransition(0, 0);
                                }, 1000);
                            } else if (baseStringBean.getCode() == 401) {
                                logout();
                            } else {
                                ToastUtils.show(baseStringBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.label_network_error));
                    }
                });
    }

    /**
     * MyFolderActivity receives fixed id and parent id values of 1, a mode string and this file's
     * name and storage id; choosing the folder happens there.
     */
    public final void addToMyFolder() {
        Bundle myBundle = new Bundle();
        myBundle.putInt("id", 1);
        myBundle.putInt("parentid", 1);
        myBundle.putString("type", "add_to_my_folder");
        myBundle.putString("file_name", printBean.getFileName());
        myBundle.putInt("file_storage_id", printBean.getFileStorageId());
        openActivityWithBundle(MyFolderActivity.class, myBundle);
    }

    /**
     * Deletes only after confirmation; on success it waits 1.5 s, closes and posts a sticky
     * DeleteOrderEvent with type and position, so a list screen that subscribes later still
     * receives it.
     */
    public final void deletePrintRecord() {
        AgreementDialog confirmDialog = new AgreementDialog(getContext());
        confirmDialog
                .setTitle("确认删除本条记录？")
                .setLeftText("取消")
                .setRightText("确认")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onRightClick() {
                        showLoading(getString(R.string.label_loading));
                        OkHttpUtils.post().url(API.DELETE_PRINT)
                                .tag(this)
                                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                                .addParams("printLogId", String.valueOf(printBean.getId()))
                                .build()
                                .execute(new StringCallback() {

                                    @Override
                                    public void onResponse(String response, int id) {
                                        dismissLoading();
                                        try {
                                            BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                                            if (baseStringBean.getCode() == 0) {
                                                new DialogHelper.DialogBuilder(getActivity())
                                                        .setIcon(DialogHelper.tipIcon)
                                                        .setMessage("完成")
                                                        .show();
                                                postDelayed(() -> {
                                                    FilePreviewActivity.this.finish();
                                                    // The event is posted after finish() is called, and
                                                    // sticky delivery means a subscriber registered
                                                    // afterwards still gets it.
                                                    EventBus.getDefault().postSticky(new DeleteOrderEvent(FilePreviewActivity.this.type, FilePreviewActivity.this.position));
                                                }, 1500);
                                            } else if (baseStringBean.getCode() == 401) {
                                                logout();
                                            } else {
                                                ToastUtils.show(baseStringBean.getMsg());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissLoading();
                                        ToastUtils.show(getString(R.string.label_network_error));
                                    }
                                });
                        // The confirm dialog closes as soon as the request is sent, not when the
                        // response arrives.
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onLeftClick() {
                        confirmDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Unlike printAgain and deletePrintRecord, this response handler has no 401 branch, so an
     * expired session shows up only as the server's message.
     */
    private void submitProblem(ArrayList<String> list) {
        StringBuilder reportDes = new StringBuilder();
        for (String cell : list) {
            // Items are joined with no separator, so ["a", "b"] is sent as "ab".
            reportDes.append(cell);
        }
        showLoading(getString(R.string.label_loading));
        OkHttpUtils.post().url(API.SUBMIT_PROBLEM)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("printLogId", printBean.getId() + "")
                .addParams("result", reportDes.toString())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        try {
                            BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                            if (baseStringBean.getCode() == 0) {
                                new DialogHelper.DialogBuilder(getActivity())
                                        .setIcon(DialogHelper.tipIcon)
                                        .setMessage("完成")
                                        .show();
                                // Clearing the bind time and device info makes
                                // runCheckBindingAndPrint's check fail afterwards, so the next
                                // print goes through the scanner.
                                SpUtils.getDefault().putLong("bind_device_time", 0L);
                                DeviceInfoManager.getInstance().setDeviceInfoBean(null);
                                EventBus.getDefault().post(new BindDeviceEvent(4642));
                            } else {
                                ToastUtils.show(baseStringBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.label_network_error));
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2001) {
            // 2001 is passed up to this screen's own caller with the original intent, and this
            // screen then closes.
            setResult(2001, getIntent());
            finish();
        } else if (resultCode == 1001) {
            btnSetting.setBackgroundResource(R.drawable.more_unable_btn);
            btnSetting.setText("设置\n已完成");
            btnMore.setBackgroundResource(R.drawable.menu_btn_unabled);
            btnMore.setText("后续\n操作");
            // The status fields must be updated before showPrintOptions runs, because it picks its
            // menu from them; 0 and 1 select its paid branch.
            printBean.setStatus(0);
            printBean.setOrderStatus(1);
            showPrintOptions();
            btnSetting.setOnClickListener(this::showResetOrderDialog);
            btnMore.setOnClickListener(this::onActionMoreClick);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the registration is skipped
        // when already present.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        pdfView.recycle();
        // Cancels outstanding requests tagged with this activity, such as the reprint call, so
        // their callbacks do not run after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Sticky, so an update posted before this screen registered is delivered as soon as onCreate
     * registers it. It replaces the JSON and the record that later actions use, but it does not
     * rebuild the buttons initData set.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updatePrintInfo(UpdatePrintInfoEvent event) {
        this.beanStr = event.printBeanStr;
        Logger.debug("test1", "978" + "initData" + ":" + beanStr);
        this.printBean = GsonHelper.parse(event.printBeanStr, WaitingPrintBean.DataBean.RecordsBean.class);
    }
}
