/*
 * Loads a URL passed in extras into a WebView under a toolbar showing the given title. Links
 * clicked in the page open inside the same WebView. When the page asks for a file through an input
 * of type file, the WebView's callback is saved, and a dialog offers the album or the camera
 * through MediaPicker. The picked image path goes back to the page through that saved callback. A
 * denied permission or a cancelled dialog answers the callback with null, so each chooser request
 * gets a reply. onDestroy detaches and tears down the WebView.
 */
package com.fenvonix.fastprint.ui.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.file.MediaPicker;

import app.util.Logger;

import dialog.ChoiceCallback;
import dialog.ChoiceDialog;
import dialog.ChoiceDialogBuilder;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

import click.ClickDispatcher;

import listener.ToolbarClickListener;

import java.io.File;

/**
 * Takes the "title" and "url" extras.
 */
@Deprecated
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private String url;
    /**
     * Callback from the current file-chooser request. It is set in onShowFileChooser and nulled
     * once answered, so each request is replied to at most once.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.tool_bar);
        webView = findViewById(R.id.wv_content);
        // Without extras, the toolbar, permissionCallback and WebView setup are all skipped, so
        // the page stays blank.
        if (getIntent().getExtras() == null)
            return;
        String title = getIntent().getExtras().getString("title");
        url = getIntent().getExtras().getString("url");
        toolbar.resetLeftIcon().setTitle(title).setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        // Has to be assigned before the picker dialog can appear, because showImagePicker passes
        // this field to MediaPicker.
        permissionCallback = (isPermission, imgPath) -> onPickResult(isPermission, imgPath);
        setupWebView();
    }

    private void onPickResult(boolean isPermission, String imgPath) {
        if (isPermission) {
            Logger.debug("test", "相册：" + imgPath);
            // The path string is turned into a Uri and passed to the page as its one selected
            // file.
            Uri uri = Uri.parse(imgPath);
            if (filePathCallback != null) {
                if (uri != null) {
                    filePathCallback.onReceiveValue(new Uri[]{uri});
                    filePathCallback = null;
                }
            }
        } else {
            clearFileCallback();
        }
    }

    /**
     * Receives MediaPicker's result: a permission flag and the chosen image path. It forwards both
     * to onPickResult.
     */
    private MediaPicker.SingleSelectCallback permissionCallback;

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is removed from its parent before destroy(), because the platform
            // expects a WebView to be detached before it is destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void clearFileCallback() {
        if (filePathCallback != null) {
            // A null value tells the WebView that no file was chosen. This lets the page's file
            // input be used again.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setDefaultTextEncodingName("utf-8");
        // With LOAD_NO_CACHE, every page load goes to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Logger.debug("test", "input type=file");
                WebViewActivity.this.filePathCallback = filePathCallback;
                showImagePicker();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Non-empty URLs load in this WebView. Returning true for every URL keeps
                // navigation out of other apps, and an empty URL is simply dropped.
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private void showImagePicker() {
        new ChoiceDialogBuilder(getContext())
                .setList("相册", "相机")
                .setListener(new ChoiceCallback<String>() {
                    @Override
                    public void onSelected(ChoiceDialog dialog, int position, String title) {
                        // The directory named by Constant.AVATAR under the app's files dir is
                        // created if missing, before either picker starts.
                        File file = new File(getContext().getFilesDir(), Constant.AVATAR);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Position 0 is the album entry, and any other position opens the camera.
                        // Both report back through permissionCallback.
                        if (position == 0) {
                            MediaPicker.pickImage(WebViewActivity.this, permissionCallback, true, 30);
                        } else {
                            MediaPicker.captureImage(WebViewActivity.this, permissionCallback, true, 30);
                        }
                    }

                    @Override
                    public void onCancel(ChoiceDialog dialog) {
                        // Dismissing the dialog without a choice still answers the page's request,
                        // with null.
                        clearFileCallback();
                    }
                }).show();
    }
}
