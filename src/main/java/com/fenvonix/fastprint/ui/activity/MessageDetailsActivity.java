/*
 * Shows one message fetched from the server by the ID passed in the intent extras. initData reads
 * the ID, starts the request and shows a loading hint. The response callback hides the hint, picks
 * an icon and heading from the message type, and fills in the body and the time. A network error
 * shows a toast plus a retry view that runs the same request again. The hint methods forward to
 * HintHelper with this activity, and requests are tagged with the activity so onDestroy can cancel
 * them.
 */
package com.fenvonix.fastprint.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.MessageDetailBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import click.ClickDispatcher;

import hint.HintHelper;
import hint.HintView;

import app.util.StringUtils;

import toast.ToastUtils;

import listener.ToolbarClickListener;

import okhttp3.Call;

/**
 * 消息详情
 */
public class MessageDetailsActivity extends BaseActivity implements HintView {
    /**
     * The views below are bound in initViews and written only from the request callback; they are
     * null before initViews runs.
     */
    public ImageView icon;

    public TextView title;

    public TextView content;
    public TextView createTime;

    public HintLayout hintLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_details;
    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.my_toolbar);
        icon = findViewById(R.id.message_details_icon);
        title = findViewById(R.id.message_details_title);
        content = findViewById(R.id.message_details_content);
        createTime = findViewById(R.id.create_time);
        hintLayout = findViewById(R.id.hint_layout);
        toolbar.resetLeftIcon()
                .setTitle("消息详情")
                .setDefaultBarColor()
                .setListener(
                        new ToolbarClickListener() {
                            @Override
                            public void onLeftClick() {
                                finish();
                            }
                        });
    }

    @Override
    public void initData() {
        // Without extras no request is made and no loading hint appears. A bundle without the ID
        // key yields 0 from getInt, which is still sent as id=0.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        loadDetail(bundle.getInt("ID"));
        // The request completes through a callback after this call returns, so showing the loading
        // hint second still puts it up before onResponse hides it.
        showLoadingHint();
    }

    public final void loadDetail(int id) {
        // A GET with the bearer token header and the id as a query parameter; tag(this) links the
        // call to this activity for cancelTag in onDestroy.
        OkHttpUtils.get()
                .url(API.MESSAGE_DETAILS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("id", String.valueOf(id))
                .build()
                .execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int requestId) {
                                ToastUtils.show(getResources().getString(R.string.network_error));
                                // The retry listener captures the same id, so each tap shows the
                                // loading hint again and issues a fresh request with a new
                                // callback.
                                showRetry(v -> onRetry(id, v));
                            }

                            private void onRetry(int id, View v) {
                                showLoadingHint();
                                loadDetail(id);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // The hint is hidden before the code is checked, so a code other
                                // than 0 or 401 leaves the screen with neither a hint nor data.
                                hideHint();
                                MessageDetailBean bean =
                                        GsonHelper.parse(response, MessageDetailBean.class);
                                if (bean.getCode() == 0) {
                                    // Only type 1 gets the normal icon and 系统消息; every other type,
                                    // including 0, falls to the 推送通知 branch.
                                    if (bean.getData().getType() == 1) { //系统消息
                                        Glide.with(MessageDetailsActivity.this)
                                                .load(R.drawable.ic_message_normal)
                                                .into(icon);
                                        title.setText("系统消息");
                                    } else { //推送通知
                                        Glide.with(MessageDetailsActivity.this)
                                                .load(R.drawable.ic_message_tip)
                                                .into(icon);
                                        title.setText("推送通知");
                                    }

                                    // Empty or null content and time are skipped, so those views
                                    // keep their layout text.
                                    if (!TextUtils.isEmpty(bean.getData().getContent())) {
                                        content.setText(bean.getData().getContent());
                                    }
                                    if (!TextUtils.isEmpty(bean.getData().getCreateTime())) {
                                        createTime.setText(
                                                StringUtils.truncate(bean.getData().getCreateTime()));
                                    }

                                } else if (bean.getCode() == 401) {
                                    // A 401 code hands off to logout; no other code is handled.
                                    logout();
                                }
                            }
                        });
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this activity, which covers the detail request and any
        // retries.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    @Override
    public void hideHint() {
        HintHelper.hide(this);
    }

    @Override
    public void showHintWithAction(Drawable drawable, CharSequence text, View.OnClickListener listener) {
        HintHelper.showWithAction(this, drawable, text, listener);
    }

    @Override
    public void showHintResource(int text) {
        HintHelper.showResource(this, text);
    }

    @Override
    public void showHintWithButton(int info, int btnText, View.OnClickListener listener) {
        HintHelper.showWithButton(this, info, btnText, listener);
    }

    /**
     * Returns the layout bound in initViews; it is null if called before then.
     */
    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    public void showRetry(View.OnClickListener listener) {
        HintHelper.showRetry(this, listener);
    }

    public void showLoadingHint() {
        HintHelper.showLoading(this);
    }
}
