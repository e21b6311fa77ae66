/*
 * Previews a PDF passed by URL in the intent and lets the user add it to the print list. loadPdf
 * first looks for a cached copy named after fileStorageId under the app's files directory. It
 * reuses that copy only when its size matches the size from the intent; otherwise it downloads
 * into that name while driving the progress bar. showPdf renders the file and puts the page count
 * in the toolbar. The print button posts the file as a one-item JSON list, then offers to keep
 * adding files or go to settings.
 */
package com.fenvonix.fastprint.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.PrintBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import app.dialog.AgreementDialog;

import app.util.FileSize;
import app.util.SpUtils;
import app.util.StringUtils;

import click.ClickDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import toast.ToastUtils;

import listener.ToolbarClickListener;

import okhttp3.Call;

/**
 * 文件打印
 */
public class PdfPreviewActivity
        extends BaseActivity {
    /**
     * The fields below come from intent extras in initData; fileStorageId also names the cached
     * file.
     */
    public String fileUrl;
    public String fileName;
    public int fileStorageId;
    public long fileSize;
    public String createTime;
    public MyToolbar toolbar;
    public TextView titleView;
    public ProgressBar progressBar;
    public PDFView pdfView;
    public AgreementDialog dialog;
    public TextView createTimeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_preview;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.my_toolbar);
        toolbar.resetLeftIcon().setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        titleView = findViewById(R.id.title);
        createTimeView = findViewById(R.id.pdf_create_time);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.print_btn).setOnClickListener(this::onPrintClick);
        pdfView = findViewById(R.id.pdfView);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys read as 0, 0L or null.
            fileStorageId = bundle.getInt("fileStorageId");
            fileSize = bundle.getLong("long_size");
            fileName = bundle.getString("name");
            fileUrl = bundle.getString("url");
            createTime = bundle.getString("time");
        }

        // Stops before any title or preview is set up; the print button was already bound in
        // initViews.
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtils.show("文件地址为空！");
            return;
        }

        titleView.setText(fileName);
        createTimeView.setText("创建时间：" + StringUtils.truncate(createTime));
        // The toolbar title is set only for a non-empty name, while the title view above gets the
        // name even when it is null.
        if(!TextUtils.isEmpty(fileName)) {
            toolbar.setTitle(fileName);
        }
        //显示pdf文件, 并下载.
        loadPdf();
    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // recycle runs after super.onDestroy, and then requests tagged with this activity are
        // cancelled, including a download in progress.
        pdfView.recycle();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void onPrintClick(View v) {
        //添加到print列表中
        addPrintRecord();
    }

    public final void addPrintRecord() {
        showLoading(getString(R.string.handling));
        // The endpoint takes a JSON array in the logs parameter, here with one entry; the storage
        // id is sent as a string.
        List<PrintBean> printBeans = new ArrayList<>();
        PrintBean bean = new PrintBean();
        bean.fileName = fileName;
        bean.fileStorageId = "" + fileStorageId;
        printBeans.add(bean);
        OkHttpUtils.post()
                .url(API.ADD_PRINTS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(printBeans))
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissLoading();
                                ToastUtils.show(getString(R.string.network_error));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                dismissLoading();
                                BaseStringBean baseResult = GsonHelper.parse(response, BaseStringBean.class);
                                if (baseResult.getCode() == 0) {
                                    // On success a choice dialog opens; it is kept in a field so
                                    // its button handlers can dismiss it.
                                    dialog = new AgreementDialog(getContext());
                                    dialog.setTitle("是否前往设置或者继续添加文件？").setLeftText("继续添加文件")
                                          .setRightText("去设置")
                                          .setListener(new AgreementDialog.ButtonListener() {
                                              @Override
                                              public void onLeftClick() {
                                                  // 继续添加文件 only sets the refresh_recode flag in shared
                                                  // preferences and closes the dialog, so this screen
                                                  // stays open.
                                                  SpUtils.getDefault().putBoolean("refresh_recode", true);
                                                  dialog.dismiss();
                                              }

                                              @Override
                                              public void onRightClick() {
                                                  dialog.dismiss();
                                                  //去设置
                                                  Bundle bundle = new Bundle();
                                                  // 去设置 opens MainActivity with index 1 in the bundle.
                                                  bundle.putInt("index", 1);
                                                  openActivityWithBundle(MainActivity.class, bundle);
                                              }
                                          }).show();
                                } else if (baseResult.getCode() == 401) {
                                    // A 401 code logs out; any other code shows the server's
                                    // message.
                                    logout();
                                } else {
                                    ToastUtils.show(baseResult.getMsg());
                                }
                            }
                        });
    }

    public final void loadPdf() {
        String pdfFolder = Constant.PDF_FOLDER;
        // list() returns null when the folder does not exist yet, which falls through to the
        // download. PDF_FOLDER is joined straight onto both the files directory and the file name,
        // so it must carry its own separators for the listed name and the built path to match.
        String[] fileList = new File(getFilesDir() + pdfFolder).list();
        if (fileList != null && fileList.length > 0) {
            // The cache key is the storage id; for example, id 42 looks for 42.pdf.
            if (Arrays.asList(fileList).contains(fileStorageId + ".pdf")) {
                // The bar is hidden once the name is found, but a size mismatch below falls
                // through and shows it again for the download.
                progressBar.setVisibility(View.GONE);
                File file = new File(getFilesDir() + pdfFolder + fileStorageId + ".pdf");
                if (file.exists()) {
                    // Only an exact match with the intent's size reuses the file; any other size
                    // sends it to be downloaded again into the same name.
                    long filePathSize = (long) FileSize.getPathSize(file.getAbsolutePath(), 1);
                    if(filePathSize == fileSize) {
                        showPdf(file);
                        return;
                    }
                }
            }
        }

        //下载
        progressBar.setVisibility(View.VISIBLE);
        OkHttpUtils.get()
                .url(fileUrl)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(
                        new FileCallBack(getFilesDir() + pdfFolder, fileStorageId + ".pdf") {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure only a toast appears: the progress bar stays visible
                                // and the viewer shows nothing.
                                ToastUtils.show(getString(R.string.network_error));
                            }

                            @Override
                            public void onResponse(File file, int id) {
                                try {
                                    // Fades and shrinks the bar over 100 ms instead of hiding it.
                                    progressBar.animate().alpha(0f).scaleX(0f).setDuration(100).start();
                                    if (!TextUtils.isEmpty(file.getAbsolutePath())) {
                                        showPdf(file);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                // progress is a fraction, scaled to percent and truncated; for
                                // example, 0.375 gives 37.
                                progressBar.setProgress((int) (progress * 100));
                            }
                        });
    }

    public final void showPdf(File file) {
        // The view starts transparent and fades in over 500 ms once loading has started.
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
              .scrollHandle(new DefaultScrollHandle(this))
              .onLoad(pageCount -> updatePageCount(pageCount))
              .load();
        pdfView.animate().alpha(1f).setDuration(500).start();
    }

    private void updatePageCount(int pageCount) {
        // A three-page file shows 共3页. The count is read from the view, and the callback argument
        // is not used.
        toolbar.setRightText("共" + pdfView.getPageCount() + "页");
    }
}
