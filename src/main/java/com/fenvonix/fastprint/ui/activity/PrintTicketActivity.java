/*
 * Shows the signed-in user's print tickets: how many are unused and used, and a list of tickets
 * that can be claimed. Tickets are claimed either by entering a referrer's mobile number or by
 * tapping a list item. initViews sets up the views and an adapter over the shared tickets list,
 * then shows a loading hint. initData calls loadTicketInfo, which fetches the data and renders it
 * through showTicketInfo. Both claim requests reload the ticket info on success so the counts and
 * list refresh. Every request is tagged with the activity so onDestroy can cancel it, and the
 * hint-layout methods hand loading and error states to HintHelper.
 */
package com.fenvonix.fastprint.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TicketListAdapter;

import hint.HintHelper;
import hint.HintView;

import dialog.DialogHelper;

import toast.ToastUtils;

import listener.ToolbarClickListener;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.ReceiveTicketBean;
import com.fenvonix.fastprint.bean.response.TicketInfoBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PrintTicketActivity extends BaseActivity implements HintView {
    /**
     * Container for the loading and error states; getHintLayout returns it to the HintView
     * machinery.
     */
    public HintLayout hintLayout;
    public TextView couponCountText, referralText, hintText, usedCountText;
    public LinearLayout couponContainer;
    public EditText referrerInput;
    /**
     * Built once in initViews and appended by showTicketInfo to whichever text view is visible, so
     * it must exist before the first response arrives.
     */
    public SpannableString ruleLink;
    public TicketListAdapter ticketAdapter;
    /**
     * Backing list shared with ticketAdapter by reference, so it is only ever cleared and refilled
     * in place, never reassigned; onItemClick indexes into it by adapter position.
     */
    public final List<TicketInfoBean.DataBean.ListBean> tickets = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_ticket;
    }

    @Override
    public void initViews() {
        hintLayout = findViewById(R.id.hint_layout);
        MyToolbar toolbar = findViewById(R.id.toolbar);
        couponCountText = findViewById(R.id.coupon_count_text);
        TextView ruleText = findViewById(R.id.rule);
        referrerInput = findViewById(R.id.et_referrer_mobile);
        AppCompatButton receiveButton = findViewById(R.id.btn_receive);
        referralText = findViewById(R.id.referral_text);
        RecyclerView recyclerView = findViewById(R.id.rv_coupon);
        couponContainer = findViewById(R.id.coupon_container);
        usedCountText = findViewById(R.id.used_count_text);
        hintText = findViewById(R.id.hint_text);
        // The detail view and the rule text both land in the same onClick branch that opens the
        // rules web page.
        findViewById(R.id.detail).setOnClickListener(this);
        toolbar.resetLeftIcon().setTitle("打印券").setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        ruleText.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        // The adapter receives this same list instance, which is why showTicketInfo can mutate
        // tickets and then just notify.
        ticketAdapter = new TicketListAdapter(this, tickets);
        ticketAdapter.setListener(this::onItemClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(ticketAdapter);
        // The span covers the whole string, from 0 to its length; updateDrawState recolours it to
        // color_5375cb and removes the underline.
        ruleLink = new SpannableString("查看操作规则>>>");
        ruleLink.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getContext().getResources().getColor(R.color.color_5375cb));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
            }
        }, 0, ruleLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The hint layout stays in the loading state until loadTicketInfo either hides it or
        // replaces it with an error-and-retry hint.
        showLoadingHint();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_receive) {
            receiveByReferrer();
        } else if (id == R.id.rule || id == R.id.detail) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "打印券规则");
            bundle.putString("url", API.TICKET_AGREEMENT);
            openActivityWithBundle(CommonWebViewActivity.class, bundle);
        }
    }

    @Override
    public void initData() {
        loadTicketInfo();
    }

    public final void receiveByReferrer() {
        // Only an empty field is rejected; the number is not validated locally, so a string of
        // spaces is still sent to the server.
        String referrer = referrerInput.getText().toString();
        if (TextUtils.isEmpty(referrer)) {
            ToastUtils.show("请输入推荐人号码！");
            return;
        }
        // Blocking loading dialog; both callbacks dismiss it before doing anything else.
        showLoading(getString(R.string.is_commiting));
        OkHttpUtils.post().url(API.FROM_NO_GET_TICKET).tag(this).addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("mobile", referrer).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        // Code 0 shows the success dialog and reloads the counts and list; any
                        // other code, including 401, only shows a toast with the server message.
                        if (bean.getCode() == 0) {
                            new DialogHelper.DialogBuilder(PrintTicketActivity.this).setIcon(DialogHelper.ICON_SUCCESS).setMessage("领取成功").show();
                            loadTicketInfo();
                        } else {
                            ToastUtils.show("领取失败：" + bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.request_error));
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels the tagged requests before teardown, so callbacks that touch this activity's
        // views do not run after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    public final void loadTicketInfo() {
        OkHttpUtils.get().url(API.GET_TICKET_INFO).tag(this).addHeader("Authorization", TokenManager.getInstance().getBearerToKen()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // On the first load only the hint layout is showing; this dismisses the
                        // dialog left open when the load follows a claim.
                        dismissLoading();
                        TicketInfoBean bean = GsonHelper.parse(response, TicketInfoBean.class);
                        // Code 0 renders the data, 401 logs the user out, and any other code shows
                        // the message plus a retry hint whose click restores the loading hint and
                        // then reloads.
                        if (bean.getCode() == 0) {
                            hideHintLayout();
                            showTicketInfo(bean);
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                            showErrorWithRetry(view -> {
                                showLoadingHint();
                                initData();
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        // The network-failure retry calls initData directly, without re-showing
                        // the loading hint first.
                        showErrorWithRetry(this::retry);
                    }

                    private void retry(View view) {
                        initData();
                    }
                });
    }

    /**
     * ticketId comes from the tapped list item via onItemClick.
     */
    public final void receiveTicket(int ticketId) {
        showLoading(getString(R.string.is_commiting));
        OkHttpUtils.post().url(API.GET_TICKET).tag(this).addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("id", String.valueOf(ticketId)).build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        ReceiveTicketBean bean = GsonHelper.parse(response, ReceiveTicketBean.class);
                        if (bean.getCode() == 0) {
                            new DialogHelper.DialogBuilder(PrintTicketActivity.this).setIcon(DialogHelper.ICON_SUCCESS).setMessage("领取成功").show();
                            // The reload runs 700 ms later while the success dialog is up; the
                            // inner retry helper only calls loadTicketInfo.
                            postDelayed(this::retry, 700L);
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.request_error));
                    }

                    private void retry() {
                        loadTicketInfo();
                    }
                });
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void showTicketInfo(TicketInfoBean bean) {
        // Both texts are cleared first because the branches below fill different views, so a
        // hidden hintText keeps no stale text from an earlier render.
        referralText.setText("");
        hintText.setText("");
        // For example, an unused quantity of 3 renders as 当前打印券：3张; if the value is numeric,
        // MessageFormat applies locale grouping, so 1200 shows as 1,200.
        couponCountText.setText(MessageFormat.format("当前打印券：{0}张", bean.getData().getNot_use_quantity()));
        usedCountText.setText(String.valueOf(bean.getData().getUse_quantity()));
        // Stores the unused count in the UserInfoManager singleton on every successful load.
        UserInfoManager.getInstance().setNotUseQuantity(bean.getData().getNot_use_quantity());
        // When couponStatus is true, the referrer input container is shown and the rule link
        // follows referralText. Otherwise the container is hidden, referralText shows the user's
        // own mobile, and the hint text carries the rule link.
        if (bean.getData().isCouponStatus()) {
            couponContainer.setVisibility(View.VISIBLE);
            referralText.setText(R.string.referral_text1);
            hintText.setVisibility(View.GONE);
            referralText.append(ruleLink);
        } else {
            couponContainer.setVisibility(View.GONE);
            // The mobile is wrapped in a font tag so it renders black, while the prefix takes the
            // color_5375cb set on the next line.
            referralText.setText(Html.fromHtml("我的推荐码：" + String.format("<font color=\"#000000\">%s</font>", UserInfoManager.getInstance().getMobile())));
            referralText.setTextColor(getResources().getColor(R.color.color_5375cb));
            hintText.setText(R.string.referral_text);
            hintText.setVisibility(View.VISIBLE);
            hintText.append(ruleLink);
        }
        // A null or empty list still clears tickets, so tickets from an earlier load never linger
        // on screen.
        if (bean.getData().getList() != null && bean.getData().getList().size() > 0) {
            tickets.clear();
            tickets.addAll(bean.getData().getList());
        } else {
            tickets.clear();
        }
        // A full notify is used because the whole list is replaced, which is also why the lint
        // warning is suppressed.
        ticketAdapter.notifyDataSetChanged();
    }

    /**
     * Assumes the position is still valid in tickets; the list only changes inside showTicketInfo,
     * which notifies the adapter straight away.
     */
    private void onItemClick(View view, int position) {
        receiveTicket(tickets.get(position).getId());
    }

    /**
     * The HintView methods below all delegate to HintHelper, passing this activity as the
     * HintView.
     */
    @Override
    public void hideHintLayout() {
        HintHelper.hideHintLayout(this);
    }

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showHint(Drawable drawable, CharSequence text, View.OnClickListener listener) {
        HintHelper.showHint(this, drawable, text, listener);
    }

    @Override
    public void showEmpty(int imageRes) {
        HintHelper.showEmpty(this, imageRes);
    }

    @Override
    public void showErrorHint(int imageRes, int textRes, View.OnClickListener listener) {
        HintHelper.showErrorHint(this, imageRes, textRes, listener);
    }

    public void showErrorWithRetry(View.OnClickListener listener) {
        HintHelper.showErrorWithRetry(this, listener);
    }

    public void showLoadingHint() {
        HintHelper.showLoading(this);
    }
}
