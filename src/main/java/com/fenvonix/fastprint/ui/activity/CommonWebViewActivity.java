/*
 * Shows a web page from the intent's "url" extra inside an AgentWeb view, optionally adding token
 * and mobile query parameters. It exposes a SquareDetailInterface to the page's JavaScript as
 * "SquareDetailActivity". initViews builds the toolbar and that helper, and initData needs both
 * the container and the helper, so initData must run after it. Camera and storage permission
 * callbacks drive the helper's capture, and scan results go back to the page through the
 * scanResult JS function. Back presses walk the web history before closing, and pause, resume and
 * destroy are forwarded to AgentWeb's lifecycle.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import click.ClickDispatcher;
import app.dialog.AgreementDialog;
import app.file.SquareDetailInterface;
import listener.ToolbarClickListener;
import app.util.Logger;

import com.just.agentweb.AgentWeb;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;

public class CommonWebViewActivity extends BaseActivity {

    public AgentWeb           agentWeb;
    public LinearLayout       webContainer;
    public View               permissionView;
    public LinearLayout       rootLayout;
    public boolean            captureStarted = false;
    public SquareDetailInterface webCaptureHelper;
    public String             url  = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_web_view;
    }

    @Override
    public void initData() {
        // Without extras no page is loaded and agentWeb stays null.
        if (getIntent().getExtras() == null) return;
        // Each extra falls back to "" when it is missing or empty, so the later equals calls and
        // concatenation never see null.
        String url = !TextUtils.isEmpty(
                getIntent().getExtras()
                           .getString("url")
        ) ? getIntent().getExtras()
                       .getString("url") : "";
        String token = !TextUtils.isEmpty(
                getIntent().getExtras()
                           .getString("token")
        ) ? getIntent().getExtras()
                       .getString("token") : "";
        String mobile = !TextUtils.isEmpty(
                getIntent().getExtras()
                           .getString("phone")
        ) ? getIntent().getExtras()
                       .getString("phone") : "";
        String type = !TextUtils.isEmpty(
                getIntent().getExtras()
                           .getString("type")
        ) ? getIntent().getExtras()
                       .getString("type") : "";
        // Type "1" appends token and mobile: "page", "t" and "m" give "page?token=t&mobile=m".
        // Type "2" appends only mobile, and any other type loads the url unchanged.
        if (type.equals("1")) {
            //拼接querystring
            url = url + "?token=" + token + "&mobile=" + mobile;
        }
        else if (type.equals("2")) {
            url = url + "?mobile=" + mobile;
        }
        // 日志中隐去 token
        Logger.debug(
                "test",
                "url:" + (TextUtils.isEmpty(token) ? url : url.replace(token, "***"))
        );
        // The web view is added to webContainer and fills it, uses the default progress indicator,
        // and starts loading the built url right away.
        agentWeb = AgentWeb.with(this)
                           .setAgentWebParent(
                                   webContainer,
                                   new LinearLayout.LayoutParams(
                                           LinearLayout.LayoutParams.MATCH_PARENT,
                                           LinearLayout.LayoutParams.MATCH_PARENT
                                   )
                           )
                           .useDefaultIndicator()
                           .createAgentWeb()
                           .ready()
                           .go(url);
        // The helper receives the AgentWeb before it is exposed to JavaScript, so calls from the
        // page can reach the web view.
        webCaptureHelper.setAgentWeb(agentWeb);
        agentWeb.getJsInterfaceHolder()
                .addJavaObject(
                        "SquareDetailActivity",
                        webCaptureHelper
                );
    }

    @Override
    public void initViews() {
        webContainer = findViewById(R.id.web_container);
        permissionView = findViewById(R.id.root_permission);
        rootLayout = findViewById(
                getLayoutId());

        MyToolbar toolbar = findViewById(R.id.web_toolbar);
        String    title   = getIntent().getExtras()
                                       .getString("title");
        toolbar.resetLeftIcon()
               .setTitle(title)
               .setListener(new ToolbarClickListener() {
                   @Override
                   public void onIconBackClick() {
                       Log.d(
                               "test",
                               "onIconBackClick---"
                       );
                       // back() reports whether the web view had history to go back in, and the
                       // screen closes only when it had none.
                       boolean wentBack = agentWeb.back();
                       if (!wentBack) {
                           Log.d(
                                   "test",
                                   "onIconBackClick---1"
                           );
                           finish();
                       }
                       else {
                           Log.d(
                                   "test",
                                   "onIconBackClick---2"
                           );
                       }
                   }
               });
        // Built last because it needs the toolbar, the permission view and rootLayout found above.
        webCaptureHelper = new SquareDetailInterface(
                this,
                toolbar,
                permissionView,
                rootLayout
        );
    }

    @Override
    public void onCameraPermissionGranted() {
        // Camera permission comes first and storage permission follows once camera is granted, so
        // capture can start only after both.
        requestStoragePermission();
    }

    @Override
    public void onCameraAgreementRefused() {
        finish();
    }

    @Override
    public void onStoragePermissionGranted() {
        // captureStarted is set as soon as storage is granted, whether or not the check below lets
        // capture start.
        captureStarted = true;
        if (url != null && url != "") {
            webCaptureHelper.startCapture(url);
        }
    }

    @Override
    public void onCameraPermissionDenied() {
        // The right button opens this app's system settings page in a new task so the user can
        // grant the camera there. The left button only closes the dialog.
        AgreementDialog dialog = new AgreementDialog(getActivity());
        dialog.setTitle("相机权限未授权,请前往开启").setLeftText("取消").setRightText("前往").setListener((new AgreementDialog.ButtonListener() {
            public void onRightClick() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", CommonWebViewActivity.this.getActivity().getPackageName(), null));
                CommonWebViewActivity.this.startActivity(intent);
            }

            public void onLeftClick() {
                dialog.dismiss();
            }
        })).show();
    }

    @Override
    public void onStoragePermissionDenied() {
        // Same flow as the camera dialog, for the storage permission.
        AgreementDialog dialog = new AgreementDialog(getActivity());
        dialog.setTitle("相册权限未授权,请前往开启").setLeftText("取消").setRightText("前往").setListener((new AgreementDialog.ButtonListener() {
            public void onRightClick() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", CommonWebViewActivity.this.getActivity().getPackageName(), null));
                CommonWebViewActivity.this.startActivity(intent);
            }

            public void onLeftClick() {
                dialog.dismiss();
            }
        })).show();
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        //处理扫描结果
        super.onActivityResult(
                requestCode,
                resultCode,
                data
        );
        // Only a successful result with a non-empty "qrcode" extra reaches the page, as the
        // argument of scanResult.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String qrcode = data.getStringExtra("qrcode");
                if (!TextUtils.isEmpty(qrcode)) {
                    agentWeb.getJsAccessEntrace()
                            .quickCallJs(
                                    "scanResult",
                                    qrcode
                            );
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup is wrapped so that a failure in the helper or in AgentWeb is logged and
        // super.onDestroy still runs.
        try {
            if (webCaptureHelper != null) {
                webCaptureHelper.stopCapture();
            }
            if (agentWeb != null) {
                agentWeb.getWebLifeCycle()
                        .onDestroy();
            }
        } catch (Exception e) {
            Log.e(
                    "CommonWebViewActivity",
                    "onDestroy: ",
                    e
            );
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event
    ) {

        // The back key is always consumed. It goes back in web history when possible and otherwise
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(
                    "test",
                    "onKeyDown------->"
            );
            if (!agentWeb.back()) {//如果能返回则优先执行返回
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The web view pauses before the activity's own pause and resumes before its resume. Both
        // calls rely on agentWeb having been built in initData.
        agentWeb.getWebLifeCycle()
                .onPause(); // 暂停
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle()
                .onResume(); // 恢复
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // All clicks are routed through ClickDispatcher.
        ClickDispatcher.dispatch(
                this,
                v
        );
    }
}
