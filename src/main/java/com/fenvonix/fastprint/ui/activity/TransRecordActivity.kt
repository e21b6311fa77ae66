/*
 * Shows the signed-in user's transfer history as a paged list with pull-to-refresh and load-more.
 * Both gestures and initData go through loadRecords. It fetches one page with the bearer token,
 * then on success updates currentPage and totalPages from the server and either replaces or
 * extends records before notifying the adapter. Load-more sends no request once currentPage
 * reaches totalPages. A failed request offers a retry through the HintView layout, and a 401 logs
 * the user out.
 */
package com.fenvonix.fastprint.ui.activity

import android.annotation.SuppressLint

import androidx.recyclerview.widget.LinearLayoutManager

import app.adapter.TransRecordAdapter

import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import com.fenvonix.fastprint.bean.constant.API
import com.fenvonix.fastprint.bean.response.TransRecordBean
import com.fenvonix.fastprint.manager.TokenManager
import com.fenvonix.fastprint.manager.UserInfoManager
import com.fenvonix.lib_base.gson.GsonHelper
import com.fenvonix.lib_base.status.HintLayout
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import hint.HintView

import toast.ToastUtils

import kotlinx.android.synthetic.main.activity_trans_record.*

import okhttp3.Call

import listener.ToolbarClickListener

/**
 * HintView support comes from getHintLayout and the loading overrides at the end of the class.
 */
class TransRecordActivity : BaseActivity(), HintView {

    private var adapter: TransRecordAdapter? = null
    /**
     * Handed to the adapter at creation; loadRecords changes this list in place and then notifies
     * the adapter.
     */
    private val records: MutableList<TransRecordBean.Data.Record> = mutableListOf()
    /**
     * The last page the server reported; load-more asks for the page after it.
     */
    private var currentPage = 1
    /**
     * The two sizes only mark which gesture a response belongs to, so they must stay different;
     * the request itself always asks for 20 rows.
     */
    private val refreshPageSize = 5
    private val loadMorePageSize = 6
    /**
     * Starts unbounded so load-more isn't blocked before the first response sets the real page
     * count.
     */
    private var totalPages = Int.MAX_VALUE

    override fun getLayoutId(): Int = R.layout.activity_trans_record

    override fun initViews() {
        mToolbar.resetLeftIcon()
            .setTitle("转让记录")
            .setDefaultBarColor()
            .setListener(object : ToolbarClickListener() {
                override fun onLeftClick() {
                    super.onLeftClick()
                    finish()
                }
            })
        // The user's mobile number is passed to the adapter alongside the records.
        adapter = TransRecordAdapter(UserInfoManager.getInstance().mobile, records)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        mRefreshLayout.setEnableAutoLoadMore(false)
        // Load-more starts in the no-more-data state until a response updates it.
        mRefreshLayout.setNoMoreData(true)
        mRefreshLayout.autoRefresh()
        mRefreshLayout.setOnRefreshListener {
            currentPage = 1
            loadRecords(1, refreshPageSize)
        }
        mRefreshLayout.setOnLoadMoreListener {
            // For example, with pages = 3 and current = 3 the footer ends with no more data and no
            // request is sent.
            if (currentPage >= totalPages) {
                it.finishLoadMoreWithNoMoreData()
            } else {
                loadRecords(currentPage + 1, loadMorePageSize)
            }
        }
    }

    // pageSize tells whether a refresh or a load-more is being finished
    private fun loadRecords(current: Int, pageSize: Int) {
        OkHttpUtils.get()
            .url(API.TRANS_RECORD)
            .addHeader("Authorization", TokenManager.getInstance().bearerToKen)
            .addParams("current", current.toString())
            .addParams("size", "20")
            .build()
            .execute(object : StringCallback() {
                @SuppressLint("NotifyDataSetChanged")
                override fun onResponse(response: String?, id: Int) {
                    try {
                        // The indicator is finished before parsing, so it stops even when the body
                        // can't be parsed.
                        if (pageSize == refreshPageSize) {
                            mRefreshLayout.finishRefresh()
                        } else {
                            mRefreshLayout.finishLoadMore()
                        }
                        val bean = GsonHelper.parse(response, TransRecordBean::class.java)
                        when (bean.code) {
                            0 -> {
                                // Both counters come from the server, so currentPage follows the
                                // page actually returned rather than the one requested.
                                totalPages = bean.data.pages
                                currentPage = bean.data.current
                                if (currentPage >= totalPages) {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData()
                                }
                                // An empty page shows the empty hint without touching records, so
                                // earlier rows from previous loads stay in the list.
                                if (bean.data.records.isEmpty()) {
                                    showEmpty()
                                } else {
                                    // A refresh replaces the list with its page; a load-more
                                    // appends its page.
                                    if (pageSize == refreshPageSize) records.clear()
                                    records.addAll(bean.data.records)
                                    // A whole-list notify covers both the cleared-and-refilled
                                    // case and the appended case.
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            401 -> {
                                logout()
                            }
                            else -> {
                                ToastUtils.showToast(bean.msg)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                // Uses the same rule as onResponse: the pageSize argument decides whether refresh
                // or load-more is finished.
                override fun onError(call: Call?, e: java.lang.Exception?, id: Int) {
                    ToastUtils.showToast(resources.getString(R.string.check_network))
                    if (pageSize == refreshPageSize) {
                        mRefreshLayout.finishRefresh()
                    } else {
                        mRefreshLayout.finishLoadMore()
                    }
                    // Retry reloads currentPage as a refresh, so on success that page replaces the
                    // whole list.
                    showRetry {
                        loadRecords(currentPage, refreshPageSize)
                    }
                }
            })
    }

    override fun initData() {
        loadRecords(1, refreshPageSize)
    }

    /**
     * Supplies this activity's hint layout for the empty and retry states.
     */
    override fun getHintLayout(): HintLayout = mHintLayout

    /**
     * Delegates to BaseActivity's no-argument loading indicator, so HintView callers get the one
     * the activity already uses.
     */
    override fun showLoading() = super<BaseActivity>.showLoading()

    override fun hideLoading() = super<BaseActivity>.hideLoading()

}
