/*
 * Demo screen for the dialog helpers and the page-hint helpers. Each button click goes through
 * onClick, which either shows a typed message dialog, shows a loading dialog that closes after two
 * seconds, or moves the HintLayout between hint and content states through HintHelper. initViews
 * binds every button to this activity as its listener and stores the HintLayout that getHintLayout
 * hands to the hint helpers, so the HintView methods depend on onCreate having run.
 */
package com.fenvonix.fastprint;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import dialog.ChoiceDialog;
import dialog.DialogHelper;
import dialog.LoadingDialogBuilder;

import com.fenvonix.lib_base.status.HintLayout;

import hint.HintHelper;
import hint.HintView;

/**
 * Serves as the click listener for every button and as the HintView that HintHelper works on;
 * every hint method just passes this activity to HintHelper.
 */
public class TestActivity extends AppCompatActivity implements View.OnClickListener, HintView {

    public Button completeButton;
    public Button errorButton;
    public Button warningButton;
    public Button loadingButton;
    public Button extraButton;
    public Button showHintButton;
    public Button refreshButton;
    public Button emptyOrderButton;

    // 页面状态显示控件
    public HintLayout hintLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_app_activity_test);

        initViews();
    }

    /**
     * Must run after setContentView, because each findViewById searches the inflated layout; a
     * missing id gives null, and the following setOnClickListener call would then throw
     * NullPointerException.
     */
    public final void initViews() {
        completeButton = findViewById(R.id.btn_hint_complete);
        errorButton = findViewById(R.id.btn_hint_error);
        warningButton = findViewById(R.id.btn_hint_warning);
        loadingButton = findViewById(R.id.btn_hint_loading);

        completeButton.setOnClickListener(this);
        errorButton.setOnClickListener(this);
        warningButton.setOnClickListener(this);
        loadingButton.setOnClickListener(this);

        extraButton = findViewById(R.id.btn_extra);
        extraButton.setOnClickListener(this);

        showHintButton = findViewById(R.id.btn_show_hint);
        showHintButton.setOnClickListener(this);

        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        emptyOrderButton = findViewById(R.id.btn_empty_order);
        emptyOrderButton.setOnClickListener(this);

        hintLayout = findViewById(R.id.hintLayout);
    }

    @Override
    public void onClick(View v) {
        // Java matches cases by id whatever their order, so the default placed in the middle runs
        // only for ids without a case, which among the wired buttons is btn_extra; every branch
        // ends in break, so nothing falls through.
        switch (v.getId()) {
            case R.id.btn_hint_complete:
                new DialogHelper.DialogBuilder(this)
                        .setType(DialogHelper.TYPE_FINISH)
                        .setMessage("完成")
                        .show();
                break;
            case R.id.btn_hint_error:
                new DialogHelper.DialogBuilder(this)
                        .setType(DialogHelper.TYPE_ERROR)
                        .setMessage("错误")
                        .show();
                break;
            case R.id.btn_hint_warning:
                new DialogHelper.DialogBuilder(this)
                        .setType(DialogHelper.TYPE_WARNING)
                        .setMessage("警告")
                        .show();
                break;
            case R.id.btn_hint_loading:
                // The dialog is shown at once, and a Handler created on the main thread inside
                // this click callback dismisses that same instance 2000 ms later.
                ChoiceDialog loadingDialog = new LoadingDialogBuilder(this)
                        .setMessage(getString(R.string.common_loading))
                        .show();
                new Handler().postDelayed(
                        loadingDialog::dismiss,
                        2000
                );
                break;
            default:
                clearHint();
                // this::showContent here refers to the activity, so the content comes back through
                // HintHelper two seconds after the hint is cleared.
                new Handler().postDelayed(
                        this::showContent,
                        2000
                );
                break;
            case R.id.btn_refresh:
                showHint();
                break;
            case R.id.btn_show_hint:
                // Clicking the shown hint clears it, then after 2500 ms shows it again through
                // showHint, which passes no listener to HintHelper.
                showHintWithListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearHint();
                        // Here this::showHintAgain refers to the anonymous listener, not the
                        // activity. showHintAgain only forwards to the activity's showHint.
                        new Handler().postDelayed(
                                this::showHintAgain,
                                2500
                        );
                    }

                    private void showHintAgain() {
                        showHint();
                    }
                });
                break;
            case R.id.btn_empty_order:
                // 显示空订单提示布局
                showHintLayout(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.my_app_icon_empty_scores), "暂无订单", null);
                break;
        }
    }

    /* ------------------------------ 页面状态显示 ------------------------------ */

    /**
     * 显示页面提示布局
     */
    public void showHint() {
        HintHelper.showHint(this);
    }

    /**
     * 显示页面提示布局并且添加点击监听
     */
    public void showHintWithListener(View.OnClickListener listener) {
        HintHelper.showHintWithListener(this, listener);
    }

    /**
     * 清空页面提示布局
     */
    public void clearHint() {
        HintHelper.clearHint(this);
    }

    /**
     * 显示页面内容
     */
    @Override
    public void showContent() {
        HintHelper.showContent(this);
    }

    /**
     * 通过资源显示页面提示信息并且添加点击监听
     */
    @Override
    public void showHintResources(int iconRes, int textRes, View.OnClickListener listener) {
        HintHelper.showHintResources(this, iconRes, textRes, listener);
    }

    /**
     * 通过资源显示页面提示信息
     */
    @Override
    public void showHintText(int textRes) {
        HintHelper.showHintText(this, textRes);
    }

    /**
     * 显示页面提示信息并且添加点击监听
     */
    @Override
    public void showHintLayout(Drawable icon, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHintLayout(this, icon, text, listener);
    }

    /**
     * 返回绑定的页面提示布局
     */
    @Override
    public HintLayout getHintLayout() {
        // Null until initViews has run from onCreate.
        return hintLayout;
    }

}
