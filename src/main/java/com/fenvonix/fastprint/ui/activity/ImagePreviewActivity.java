/*
 * Shows one stored image full-screen and lets the user add it to their print records. The name,
 * URL and storage id arrive as intent extras. The name becomes the toolbar title, and Glide loads
 * the URL into a zoomable PhotoView. The print button posts the file as a one-item JSON list under
 * the bearer token. On success a dialog offers either to keep adding files or to open MainActivity
 * at index 1.
 */
package com.fenvonix.fastprint.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.util.SpUtils;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.PrintBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.luck.picture.lib.photoview.PhotoView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import click.ClickDispatcher;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

import okhttp3.Call;

import app.dialog.AgreementDialog;

import listener.ToolbarClickListener;

public class ImagePreviewActivity extends BaseActivity {

    private MyToolbar toolbar;
    private PhotoView photoView;

    private String fileName;
    /**
     * Defaults to 0 when the extra is absent, because Bundle.getInt returns 0 for a missing key.
     */
    private int fileStorageId;
    /**
     * Kept as a field so its own button listener can dismiss it.
     */
    private AgreementDialog dialog;

    @Override
    public void initData() {
        // Without extras nothing is shown; fileName stays null and fileStorageId stays 0.
        if (getIntent().getExtras() == null) {
            return;
        }
        fileName = getIntent().getExtras().getString("file_name");
        String filePath = getIntent().getExtras().getString("file_url");
        fileStorageId = getIntent().getExtras().getInt("file_storage_id");

        // Uses toolbar and photoView, so it depends on initViews having already assigned them.
        if (!TextUtils.isEmpty(fileName)) {
            toolbar.setTitle(fileName);
        }

        if (!TextUtils.isEmpty(filePath)) {
            Glide.with(this)
                    .load(filePath)
                    .into(photoView);
        }
    }

    @Override
    public void initViews() {
        photoView = findViewById(R.id.photo_view);
        toolbar = findViewById(R.id.toolbar);
        Button printButton = findViewById(R.id.print_btn);

        toolbar.resetLeftIcon().setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onBackClick() {
                        finish();
                    }
                });
        printButton.setOnClickListener(this::onPrintClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_preview_activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, so the print request is dropped
        // once the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * 添加打印记录
     */
    private void addPrintRecord() {
        showLoading(getString(R.string.please_wait));
        // The server takes a list of logs, so even one file goes in a list. The int id is sent as
        // a string; for example, 42 becomes "42".
        List<PrintBean> printBeans = new ArrayList<>();
        PrintBean printBean = new PrintBean();
        printBean.fileName = fileName;
        printBean.fileStorageId = fileStorageId + "";
        printBeans.add(printBean);
        OkHttpUtils.post()
                .url(API.ADD_PRINTS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("logs", GsonHelper.toJson(printBeans))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.unknown_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                        // Code 0 opens the follow-up dialog, 401 logs out, and any other code
                        // shows the server message.
                        if (baseStringBean.getCode() == 0) {
                            dialog = new AgreementDialog(getContext());
                            dialog.setTitle("是否前往设置或者继续添加文件？")
                                    .setLeftText("继续添加文件")
                                    .setRightText("去设置")
                                    .setListener(new AgreementDialog.ButtonListener() {
                                        @Override
                                        public void onLeftClick() {
                                            // Sets the refresh_recode flag in the default
                                            // preferences before closing the dialog; the user
                                            // stays on this screen to add more files.
                                            SpUtils.getDefault().putBoolean("refresh_recode",true);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onRightClick() {
                                            dialog.dismiss();
                                            Bundle bundle = new Bundle();
                                            // MainActivity receives index 1 as the position to
                                            // open.
                                            bundle.putInt("index", 1);
                                            openActivityWithBundle(MainActivity.class, bundle);
                                        }
                                    }).show();
                        } else if (baseStringBean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(baseStringBean.getMsg());
                        }
                    }
                });
    }

    /**
     * 打印：添加打印记录
     */
    private void onPrintClick(View view) {
        addPrintRecord();
    }

    @Override
    public void onClick(View view) {
        // 点击事件交给统一的分发处理
        ClickDispatcher.dispatch(this, view);
    }
}
