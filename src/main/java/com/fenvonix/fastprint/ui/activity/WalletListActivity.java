/*
 * Shows the wallet transaction log as a paged list, with pull-to-refresh and manual load-more.
 * Refresh requests page 1 in mode 5, and load-more requests the next page in mode 6. Every request
 * asks for 20 records. Each response updates the shared currentPage and totalPages fields from the
 * server's own paging values, and those fields decide whether load-more sends another request.
 * Rows are kept in the records list, which the adapter shares. Tapping a row opens
 * WalletDetailsActivity with that row's values as extras.
 */
package com.fenvonix.fastprint.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.WalletLogAdapter;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.WalletListBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import click.ClickDispatcher;

import hint.HintHelper;
import hint.HintView;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import okhttp3.Call;

import listener.ToolbarClickListener;

public class WalletListActivity extends BaseActivity implements HintView {

    private SmartRefreshLayout refreshLayout;

    /**
     * Starts at Integer.MAX_VALUE so a load-more issued before any successful response still sends
     * a request. After that it holds the server's page count.
     */
    private int totalPages = Integer.MAX_VALUE;
    /**
     * Last page number confirmed by the server, not the page most recently requested.
     */
    private int currentPage = 1;

    /**
     * The same list instance is handed to WalletLogAdapter. It is mutated in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private final List<WalletListBean.DataBean.RecordsBean> records = new ArrayList<>();
    private WalletLogAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_log;
    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.tool_bar);
        RecyclerView mRecyclerView = findViewById(R.id.rv_list);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        hintLayout = findViewById(R.id.fl_hint);
        toolbar.setTitle("余额明细").resetLeftIcon()
                .setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });
        adapter = new WalletLogAdapter(this, records);
        adapter.setListener(position -> openDetail(position));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        // With auto load-more off, loading the next page happens only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
    }

    /**
     * The extra keys here must match the ones WalletDetailsActivity.initData reads. The position
     * indexes the records list that the adapter displays.
     */
    private void openDetail(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", records.get(position).getSourceId());
        bundle.putInt("type", records.get(position).getSourceType());
        bundle.putString("time", records.get(position).getCreateTime());
        bundle.putDouble("after_money", records.get(position).getAfterMoney());
        bundle.putDouble("num", records.get(position).getNum());
        openActivityWithBundle(WalletDetailsActivity.class, bundle);
    }

    private void onRefresh(RefreshLayout refreshEvent) {
        currentPage = 1;
        requestList(currentPage, 5);
    }

    private void onLoadMore(RefreshLayout refreshEvent) {
        // For example, with pages 3 and current 3, no request is sent and the footer switches to
        // the no-more-data state.
        if (currentPage >= totalPages) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // Requests currentPage + 1. currentPage itself changes only when a response arrives,
            // so a failed load-more can be retried for the same page.
            requestList(currentPage + 1, 6);
        }
    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    @Override
    public void initData() {

    }


    // mode：5 下拉刷新，6 加载更多
    public void requestList(int page, int mode) {
        OkHttpUtils.get().url(API.GET_WALLET_LIST).addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("current", "" + page)
                .addParams("size", "20")
                .build().execute(new StringCallback() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(String response, int id) {
                        if (mode == 5) {
                            // A fresh refresh clears any earlier no-more-data state, so load-more
                            // works again until this response shows the last page.
                            refreshLayout.setNoMoreData(false);
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        WalletListBean bean = GsonHelper.parse(response, WalletListBean.class);
                        if (bean.getCode() == 0) {
                            // The server's values overwrite both paging fields. For example, pages
                            // 3 after loading page 2 lets one more load-more go ahead.
                            totalPages = bean.getData().getPages();
                            currentPage = bean.getData().getCurrent();
                            // An empty or null page shows the empty hint. On load-more, this
                            // happens while the records loaded earlier stay in the list.
                            if (bean.getData().getRecords() != null && bean.getData().getRecords().size() > 0) {
                                if (mode == 5) {
                                    // Clearing only here means a refresh that returns no records
                                    // leaves the old rows in place behind the empty hint.
                                    records.clear();
                                }
                                records.addAll(bean.getData().getRecords());
                                if (currentPage >= totalPages) {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    refreshLayout.setNoMoreData(true);
                                }
                                showComplete();
                                adapter.notifyDataSetChanged();
                            } else {
                                showEmpty();
                            }
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                            // The retry button re-requests currentPage in refresh mode, so the
                            // list is cleared and replaced with that single page.
                            showRetry(v -> retry(v));
                        }
                    }

                    private void retry(View v) {
                        requestList(currentPage, 5);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error ends the refresh or load-more, shows a toast and leaves the
                        // hint layout as it was.
                        if (mode == 5) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        ToastUtils.show(getString(R.string.tip_net_error));
                    }
                });
    }

    /**
     * Delegates to HintHelper, like the other hint methods below, using the hintLayout bound in
     * initViews.
     */
    public void showEmpty() {
        HintHelper.showEmpty(WalletListActivity.this);
    }

    public void showRetry(View.OnClickListener listener) {
        HintHelper.showRetry(WalletListActivity.this, listener);
    }

    private HintLayout hintLayout;

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showLayout(int drawable, int hint, View.OnClickListener listener) {
        HintHelper.showLayout(WalletListActivity.this, drawable, hint, listener);
    }

    @Override
    public void showLayout(Drawable drawable, CharSequence hint, View.OnClickListener listener) {
        HintHelper.showLayout(WalletListActivity.this, drawable, hint, listener);

    }

    @Override
    public void showHint(int layoutId) {
        HintHelper.showHint(WalletListActivity.this, layoutId);
    }

    @Override
    public void showComplete() {
        HintHelper.showComplete(WalletListActivity.this);
    }
}
