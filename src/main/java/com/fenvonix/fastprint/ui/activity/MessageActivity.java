/*
 * Shows the user's messages as a paged list with pull-to-refresh and manual load-more. Messages
 * are marked read locally when tapped and on the server through an all-read request. A
 * MessageAllReadEvent is posted on EventBus when no loaded message is unread. loadMessages is the
 * only request path: a refresh asks for page 1 and replaces records, a load-more asks for
 * currentPage + 1 and appends, and both take currentPage and totalPages from the response. records
 * is the list the adapter shows, so each change is followed by a notify call. Empty and error
 * states go through HintHelper into hintLayout.
 */
package com.fenvonix.fastprint.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MessageListAdapter;

import click.ClickDispatcher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.MessageAllReadEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.MessageListBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import hint.HintHelper;
import hint.HintView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import toast.ToastUtils;

import listener.ToolbarClickListener;

/**
 * 消息页面
 */
public class MessageActivity extends BaseActivity implements OnItemClickListener, HintView {

    /**
     * Neither size is sent to the server, which always gets a size of 10. The value only tells a
     * response callback whether it belongs to a refresh or a load-more, so the two values must
     * differ.
     */
    public final int refreshPageSize = 5;
    public final int loadMorePageSize = 6;
    /**
     * The last page the server confirmed. totalPages starts at Integer.MAX_VALUE, so load-more is
     * never refused before the first response arrives.
     */
    public int currentPage = 1;
    public int totalPages = Integer.MAX_VALUE;

    /**
     * Owned here and passed to the adapter; it is changed in place and never replaced, so the
     * adapter keeps seeing the same list.
     */
    public final List<MessageListBean.DataBean.RecordsBean> records = new ArrayList<>();
    public MessageListAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public HintLayout hintLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initViews() {
        MyToolbar myToolbar = findViewById(R.id.mToolbar);
        RecyclerView messageRecyclerView = findViewById(R.id.messageRecyclerView);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        hintLayout = findViewById(R.id.hintLayout);

        myToolbar.builder()
                .setTitle("消息")
                .setRightText("全部已读", R.color.primary_color)
                .build()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        super.onLeftClick();
                        // Runs before finish so any all-read event is posted while the activity is
                        // still open.
                        checkAllRead();

                        finish();
                    }

                    @Override
                    public void onRightTextClick() {
                        super.onRightTextClick();
                        markAllRead();
                    }
                });

        adapter = new MessageListAdapter(this, records);

        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Load-more runs only when the user pulls up, never automatically at the list's end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setNoMoreData(true);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    @Override
    public void initData() {

    }

    private void onRefresh(RefreshLayout event) {
        // currentPage is reset before the request, so after a failed refresh it stays 1.
        currentPage = 1;
        loadMessages(currentPage, refreshPageSize);
    }

    private void onLoadMore(RefreshLayout event) {
        // For example, with currentPage 2 and totalPages 2 the footer shows no more data; with
        // currentPage 1 and totalPages 3, page 2 is requested.
        if (currentPage >= totalPages) {
            event.finishLoadMoreWithNoMoreData();
        } else {
            // 页码只在请求成功后更新
            loadMessages(currentPage + 1, loadMorePageSize);
        }
    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Only the local status changes here; no request is sent, so the server learns of the read
        // elsewhere.
        if (records.get(position).getStatus() == 0) {
            records.get(position).setStatus(1);
            this.adapter.notifyItemChanged(position);
        }

        checkAllRead();

        Bundle bundle = new Bundle();
        bundle.putInt("ID", records.get(position).getId());
        bundle.putInt("TYPE", records.get(position).getType());
        openActivityWithBundle(MessageDetailsActivity.class, bundle);
    }

    public final void loadMessages(int pageIndex, int pageSize) {
        OkHttpUtils.get()
                .url(API.MESSAGE_PAGE_LIST)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("current", String.valueOf(pageIndex))
                .addParams("size", String.valueOf(10))
                .build()
                .execute(new StringCallback() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onResponse(String response, int id) {

                        // The size decides which indicator to stop; this must happen before
                        // parsing so the spinner stops even when the code is not 0.
                        if (pageSize == refreshPageSize) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        MessageListBean messageListBean = GsonHelper.parse(response, MessageListBean.class);

                        if (messageListBean.getCode() == 0) {
                            // The server's values replace the local ones; for example, current 3
                            // with pages 3 switches the footer to no more data.
                            totalPages = messageListBean.getData().getPages();
                            currentPage = messageListBean.getData().getCurrent();

                            if (currentPage >= totalPages) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }

                            // records is cleared only when a refresh brings rows; a load-more
                            // appends after the existing rows.
                            if (messageListBean.getData().getRecords() != null && messageListBean.getData().getRecords().size() > 0) {

                                if (pageSize == refreshPageSize) {
                                    records.clear();
                                }

                                records.addAll(messageListBean.getData().getRecords());

                                adapter.notifyDataSetChanged();
                            } else {
                                // The empty view appears only for an empty first page; an empty
                                // later page leaves the list as it is.
                                if (currentPage == 1) {
                                    showEmptyView();
                                }
                            }
                        } else if (messageListBean.getCode() == 401) {
                            logout();
                        } else {
                            if (currentPage == 1) {
                                // The retry view appears only on page 1; a failed load-more shows
                                // just the toast.
                                showRetryView(this::retryFromEmpty);
                            }

                            ToastUtils.show(messageListBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(getString(R.string.loading_error));
                        if (pageSize == refreshPageSize) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        // Unlike the error-code branch, a network failure shows the retry view
                        // whatever page failed.
                        showRetryView(this::retryFromError);
                    }

                    private void retryFromEmpty(View view) {
                        // Loads the current page again as a refresh, so its rows replace the list.
                        loadMessages(currentPage, refreshPageSize);
                    }

                    private void retryFromError(View view) {
                        // Sends the failed request again: a failed load-more loads its page again.
                        loadMessages(pageIndex, pageSize);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Posts the event only when no loaded record has status 0; an empty list counts as all read,
     * so the event is posted then too.
     */
    public final void checkAllRead() {
        boolean allRead = true;

        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getStatus() == 0) {
                allRead = false;
            }
        }

        if (allRead) {
            EventBus.getDefault().post(new MessageAllReadEvent());
        }
    }

    public final void markAllRead() {
        showLoadingDialog(getString(R.string.loading));

        OkHttpUtils.get()
                .url(API.MESSAGE_ALL_READ)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(new StringCallback() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response, int id) {

                        // The loading dialog is hidden in both callbacks, so it cannot stay on
                        // screen after a reply or a failure.
                        hideLoadingDialog();
                        final BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);

                        if (baseStringBean.getCode() == 0) {
                            ToastUtils.show("全部消息标记为已读");
                        } else if (baseStringBean.getCode() == 401) {
                            logout();
                            return;
                        } else {
                            ToastUtils.show(baseStringBean.getMsg());
                            return;
                        }

                        // Reached only for code 0; local rows become read only after the server
                        // accepts the request.
                        for (int i = 0; i < records.size(); i++) {
                            records.get(i).setStatus(1);
                        }
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoadingDialog();
                        ToastUtils.show(getString(R.string.loading_error));
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back takes the same path as the toolbar's left button: check for all read, then finish.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkAllRead();
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void showErrorView(int drawable, int desc, View.OnClickListener listener) {
        HintHelper.showErrorView(this, drawable, desc, listener);
    }

    @Override
    public void showHintView(Drawable drawable, CharSequence hint, View.OnClickListener listener) {
        HintHelper.showHintView(this, drawable, hint, listener);
    }

    @Override
    public void showHintRes(int resId) {
        HintHelper.showHintRes(this, resId);
    }

    public void showRetryView(View.OnClickListener listener) {
        HintHelper.showRetryView(this, listener);
    }

    public void showEmptyView() {
        HintHelper.showEmptyView(this);
    }

    @Override
    public void showLoadingView() {
        HintHelper.showLoadingView(this);
    }

    /**
     * HintHelper gets the layout for its views from here; it is null until initViews runs.
     */
    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }
}
