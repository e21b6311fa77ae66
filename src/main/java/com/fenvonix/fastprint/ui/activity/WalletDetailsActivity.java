/*
 * Shows one wallet transaction in detail. initData reads the transaction id, type code, time,
 * balance-after and amount from the launching Intent's extras, then requests the order info for
 * that id and type. bindDetail fills the views from those extras and the server's response. The
 * transaction type decides the title, the sign shown before the amount, and which of the print,
 * order and file sections stay visible. The HintView methods route the shared hint overlay through
 * HintHelper, using the hintLayout field that initViews binds.
 */
package com.fenvonix.fastprint.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.WalletDetailBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import click.ClickDispatcher;

import hint.HintHelper;
import hint.HintView;

import toast.ToastUtils;

import okhttp3.Call;

import listener.ToolbarClickListener;

/**
 * Detail screen opened from WalletListActivity.openDetail, which supplies the id, type, time,
 * after_money and num extras that initData reads.
 */
public class WalletDetailsActivity extends BaseActivity implements HintView {

    private TextView titleView;
    private TextView amountView;
    private TextView typeView;
    private TextView timeView;
    private TextView afterMoneyView;
    private TextView orderNumberView;
    private TextView fileNameView;
    private LinearLayout printInfoLayout;
    private TextView ruleView;
    private LinearLayout fileLayout;
    private TextView priceView;
    private LinearLayout orderLayout;

    //数据
    private int type;//数据类型
    private double amount;
    private String time;
    private double afterMoney;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_details;
    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.tool_bar);
        titleView = findViewById(R.id.tv_item_title);
        amountView = findViewById(R.id.tv_item_amount);
        typeView = findViewById(R.id.tv_type);
        timeView = findViewById(R.id.tv_time);
        afterMoneyView = findViewById(R.id.tv_after_money);
        orderNumberView = findViewById(R.id.tv_order_number);
        fileNameView = findViewById(R.id.tv_file_name);
        printInfoLayout = findViewById(R.id.ll_print_info);
        ruleView = findViewById(R.id.tv_rule);
        fileLayout = findViewById(R.id.ll_file_layout);
        priceView = findViewById(R.id.tv_price);
        orderLayout = findViewById(R.id.ll_order_number_layout);
        hintLayout = findViewById(R.id.fl_hint);
        toolbar.setTitle("余额明细").resetLeftIcon()
                .setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() == null)
            return;
        // Bundle.getInt and getDouble return 0 for a missing key, so an absent id or type is sent
        // to the server as "0" rather than failing here.
        int id = getIntent().getExtras().getInt("id");
        type = getIntent().getExtras().getInt("type");
        time = getIntent().getExtras().getString("time");
        afterMoney = getIntent().getExtras().getDouble("after_money");
        amount = getIntent().getExtras().getDouble("num");
        // The Bearer token from TokenManager authorises the call. The id and type are sent as
        // string query parameters, so the response describes the same record the list row showed.
        OkHttpUtils.get().url(API.WALLET_ORDER_INFO).addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("sourceId", "" + id)
                .addParams("sourceType", "" + type)
                .build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        WalletDetailBean bean = GsonHelper.parse(response, WalletDetailBean.class);
                        // Code 0 binds the data, 401 logs the user out, and any other code only
                        // shows the server's message, so the views keep their layout defaults.
                        if (bean.getCode() == 0) {
                            bindDetail(bean);
                        } else if (bean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure closes any loading indicator and shows a toast. No
                        // retry is offered from this screen.
                        dismissLoading();
                        ToastUtils.show(getString(R.string.tip_net_error));
                    }
                });
    }

    /**
     * Texts that come from the extras (title, signed amount, time, balance-after) are set from the
     * fields initData stored. Texts that come from the response (order number, file name, rule,
     * price) are set from bean.getData(), so data must be non-null when code is 0.
     */
    private void bindDetail(WalletDetailBean bean) {
        WalletDetailBean.DataBean data = bean.getData();
        // Types 1, 3 and 5 put "+" before the amount and types 2 and 4 put "-". For example, type
        // 2 with amount 12.5 shows "-12.5". A type outside 1 to 5 leaves the title, amount and
        // type texts as they are in the layout.
        if (type == 1) {
            // A top-up has no print order, so all three order-related sections are hidden.
            printInfoLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.GONE);
            titleView.setText("余额充值");
            amountView.setText(String.format("+%s", amount));
            typeView.setText("余额充值");
        } else if (type == 2) {
            titleView.setText("打印支付");
            amountView.setText(String.format("-%s", amount));
            typeView.setText("打印支付");
        } else if (type == 3) {
            titleView.setText("订单退款");
            amountView.setText(String.format("+%s", amount));
            typeView.setText("打印支付");
        } else if (type == 4) {
            titleView.setText("余额减少");
            amountView.setText(String.format("-%s", amount));
            typeView.setText("余额减少");
        } else if (type == 5) {
            titleView.setText("余额新增");
            amountView.setText(String.format("+%s", amount));
            typeView.setText("余额新增");
        }
        // Precondition: the "time" extra is present. A value shaped like yyyy-MM-ddTHH:mm:ss is
        // shown as yyyy-MM-dd HH:mm:ss.
        timeView.setText(time.replace("T", " "));
        afterMoneyView.setText(String.format("%s", afterMoney));
        orderNumberView.setText(data.getNumber());
        fileNameView.setText(data.getFileName());
        String color = "黑白";
        // Only 0 selects the black-and-white label. Any other value selects the colour label.
        if (data.getIsColor() == 0) {
            color = "黑白";
        } else {
            color = "彩色";
        }
        // For example, a rule name R, isColor 0, pages 1 to 3 and 2 copies give
        // "R，黑白，打印范围1-3，份数2".
        String rule = data.getRuleName() + "，" + color + "，打印范围" + data.getStartPage() + "-" + data.getEndPage() + "，份数" + data.getCopies();
        ruleView.setText(rule);
        String price = "单价：" + data.getPrice() + "，原价：" + data.getPrimePay() + "，实付：" + data.getRealPay();
        priceView.setText(price);
        // Runs after the common binding, so for types 4 and 5 it overrides what was set above: the
        // file and order sections are hidden and the file-name view shows the order number
        // instead.
        if (type == 4) {
            fileLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
            fileNameView.setText(data.getNumber());
        } else if (type == 5) {
            fileLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
            fileNameView.setText(data.getNumber());
        }

    }

    @Override
    public void onClick(View v) {
        ClickDispatcher.dispatch(this, v);
    }

    /**
     * Assigned in initViews. Returned through getHintLayout so HintHelper can find the overlay for
     * this screen.
     */
    private HintLayout hintLayout;

    @Override
    public HintLayout getHintLayout() {
        return hintLayout;
    }

    @Override
    public void showLayout(int drawable, int hint, View.OnClickListener listener) {
        HintHelper.showLayout(WalletDetailsActivity.this, drawable, hint, listener);
    }

    @Override
    public void showLayout(Drawable drawable, CharSequence hint, View.OnClickListener listener) {
        HintHelper.showLayout(WalletDetailsActivity.this, drawable, hint, listener);
    }

    @Override
    public void showHint(int layoutId) {
        HintHelper.showHint(WalletDetailsActivity.this, layoutId);
    }

    @Override
    public void showComplete() {
        HintHelper.showComplete(WalletDetailsActivity.this);
    }
}
