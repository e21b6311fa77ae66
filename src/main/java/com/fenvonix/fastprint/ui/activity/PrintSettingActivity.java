/*
 * Runs the print settings and checkout screen for one waiting record or for a batch of records. On
 * resume with no rules loaded, fetchAreaInfo settles a region from the cache, the server's last
 * area or a location check. loadPrintRules then fetches that region's rules, wallet and payment
 * flags, parses the launch extras, checks a default rule and payment, and draws the rule cards and
 * price. Each choice of color, rule, copies, page range, coupon or payment is kept in fields and
 * settingInfo and ends in refreshPrice, which runs PriceCalculator and sets realPay. submitPrint
 * posts the order, or submitMergePrint for a batch; Alipay and WeChat Pay orders go through the
 * payment SDK and end in queryPayResult, while other orders finish at once with EventBus updates.
 */
package com.fenvonix.fastprint.ui.activity;

import org.greenrobot.eventbus.EventBus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.PayType;
import com.fenvonix.fastprint.bean.message.RefreshPrintInfoEvent;
import com.fenvonix.fastprint.bean.message.UpdatePrintInfoEvent;
import com.fenvonix.fastprint.bean.message.UpdateUserInfoEvent;
import com.fenvonix.fastprint.bean.message.WeChatPayEvent;
import com.fenvonix.fastprint.bean.response.AlipayBean;
import com.fenvonix.fastprint.bean.response.AreaBean;
import com.fenvonix.fastprint.bean.response.AreaInfoBean;
import com.fenvonix.fastprint.bean.response.PrintRuleBean;
import com.fenvonix.fastprint.bean.response.PrintSettingInfo;
import com.fenvonix.fastprint.bean.response.WaitingPrintBean;
import com.fenvonix.fastprint.bean.response.WeChatRechargeBean2;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import click.FastClickUtil;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import app.dialog.AgreementDialog;
import app.dialog.WheelPickerDialog;

import org.greenrobot.eventbus.Subscribe;

import hint.HintView;

import listener.ToolbarClickListener;

import price.AttachRuleParams;
import price.PriceCalculator;
import price.PriceParams;
import price.PriceResult;
import price.PrintOrderParams;

import dialog.DialogHelper;

import toast.ToastUtils;

import app.util.Logger;
import app.util.SpUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 打印设置页
 */
public class PrintSettingActivity extends BaseActivity implements HintView {

    /** 支付宝支付结果消息标识 */
    public final int alipayMessageWhat = 0x234;

    /** 来源页面：标识由哪个页面跳转而来 */
    public int sourcePage = 9027;

    /** 打印规则列表 */
    public final List<PrintRuleBean.DataBean.RulesBean> rules = new ArrayList<>();

    // ====== 核心数据 ======

    /** 0-黑白 1-彩色 */
    public int colorMode = 0;

    /**
     * Holds the chosen rule's code, name, page value and four unit prices, plus copies (coips),
     * page count, coupon counts and the coupon flag. refreshRuleList fills the rule and price
     * fields from the checked card, the dialogs fill copies and page count, and refreshPrice and
     * submitPrint read all of them.
     */
    public PrintSettingInfo settingInfo = new PrintSettingInfo();

    /**
     * The last parsed rules response. refreshPrice and submitPrint call ruleBean.getData() with no
     * null check, so they need a successful load first; onClick returns early while rules is
     * empty, which keeps clicks from reaching them earlier.
     */
    public PrintRuleBean ruleBean;

    /** 打印记录ID */
    public int printLogId;

    /**
     * Set only by startWeChatPay from the server's payment data; onWeChatPayResult passes it to
     * queryPayResult when the sticky event reports success. Alipay does not use this field and
     * carries its order id in the handler message instead.
     */
    public String orderId;
    /** 订单来源类型：为空时是单个打印，否则是批量打印 */
    public String sourceType;

    /** 钱包余额 */
    public double balance = 0;

    /** 实付金额 */
    public double realPay;

    /** 订单类型：0-余额 1-企业 2-支付宝 3-微信 */
    public int printType = 0;

    /** 列表位置（用于更新列表项） */
    public int listPosition;

    /** 打印券使用数量 */
    public int couponNum = 0;

    // ====== 页面范围 ======

    /** 结束页码 */
    public int endPage = 0;

    /** 起始页码 */
    public int beginPage = 0;

    /** 当前选中的支付方式 */
    public PayType selectedPayType = PayType.BALANCE_PAY;

    /** 批量打印的总页数 */
    public int printAmount = 1;

    /** 批量打印的记录 */
    public ArrayList<WaitingPrintBean.DataBean.RecordsBean> batchRecords = new ArrayList<>();

    /**
     * The single record being printed, parsed from the object_bean extra. It stays null for a
     * batch, and queryPayResult and its finish step use that to choose between updating this
     * record and asking for a list refresh.
     */
    public WaitingPrintBean.DataBean.RecordsBean record;

    // ========== 视图组件 ==========
    public TextView tvPriceDesc;
    public FrameLayout layoutWechatPay;
    /**
     * Shows the area surcharge. refreshPrice writes it only when the surcharge is above zero, so
     * otherwise it keeps whatever text it already has.
     */
    public TextView regionFeeRow;
    public TextView tvBlack;
    public TextView tvColor;
    public TextView tvCopies;
    public TextView pageRangeTV;
    public LinearLayout pageLayout;
    public LinearLayout couponLayout;
    public LinearLayout layoutCouponTip;
    public MyToolbar toolbar;
    public HintLayout mHintLayout;

    public FrameLayout layoutAlipay;
    public FrameLayout layoutBalancePay;
    public FrameLayout layoutEnterprisePay;
    public CheckBox cbTakePrintCoupon;
    public CheckBox cbUseEnterprisePay;
    public CheckBox cbAlipay;
    public CheckBox cbWechatPay;
    public CheckBox cbBalancePay;
    public CheckBox cbEnterprisePay;
    /**
     * Bound to tv_balance but used for the coupon label: refreshPrice writes the usable coupon
     * count, or the plain label when coupons are off.
     */
    public TextView tvUseCouponCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_setting;
    }

    @Override
    public void initData() {
        getIntent().getExtras();
    }

    @Override
    public void initViews() {
        //  设置标题，设置返回事件，设置颜色
        toolbar = findViewById(R.id.my_toolbar);
        // The Preview text on the right opens OnlyPreviewActivity for the single record. For a
        // batch, parseIntentArguments later replaces this listener with one that defines only the
        // back action.
        toolbar
                .resetLeftIcon()
                .setTitle("")
                .showRightText("预览", R.color.black)
                .setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void toolBarBack() {
                        finish();
                    }

                    @Override
                    public void toolBarRight() {
                        // record stays null until the rules load has parsed the extras, and a
                        // missing or empty file URL leaves nothing to preview, so the click does
                        // nothing in those cases.
                        if (record == null || record.getFileUrl() == null || TextUtils.isEmpty(record.getFileUrl())) return;
                        // 传递文件信息用于预览
                        Bundle bundle = new Bundle();
                        bundle.putString("file_url", record.getFileUrl());
                        bundle.putString("file_name", record.getFileName());
                        bundle.putInt("file_page", record.getFilePage());
                        bundle.putString("file_type", record.getFileType());
                        bundle.putInt("file_storage_id", record.getFileStorageId());
                        // The page count and storage id go into the bundle as ints and the file
                        // size as a long.
                        bundle.putLong("long_size", record.getFileSize());
                        openActivityWithBundle(OnlyPreviewActivity.class, bundle);
                    }
                });


        // region 控件集合

        layoutCouponTip = findViewById(R.id.ll_chose_copies);
        LinearLayout copiesLayout = findViewById(R.id.layoutCopies);
        flexBoxRules = findViewById(R.id.flexBoxRules);
        tvBlack = findViewById(R.id.tv_black);
        tvColor = findViewById(R.id.tv_color);
        mHintLayout = findViewById(R.id.layoutHint);
        // Every view bound to this::onClick first passes through the empty-rules check at the top
        // of onClick, so none of these buttons acts before the rules have loaded.
        tvBlack.setOnClickListener(this::onClick);
        tvColor.setOnClickListener(this::onClick);

        // 打印份数与页码范围
        tvCopies = findViewById(R.id.tv_copies);
        pageRangeTV = findViewById(R.id.tv_pages);
        copiesLayout.setOnClickListener(this::onClick);
        regionFeeRow = findViewById(R.id.ll_logistics_fee);

        pageLayout = findViewById(R.id.page_layout);
        pageLayout.setOnClickListener(this::onClick);
        // 优惠券
        cbUseEnterprisePay = findViewById(R.id.cb_use_enterprise_pay);
        cbTakePrintCoupon = findViewById(R.id.cb_take_coupon);
        tvPriceDesc = findViewById(R.id.tvPrice);
        // Hidden together with the page and coupon rows when parseIntentArguments finds a batch.
        separator = findViewById(R.id.sep);
        // Clicking tv_topup submits the order through submitPrint after the fast-click check; it
        // is the screen's pay button.
        TextView tvTopup = findViewById(R.id.tv_topup);
        tvTopup.setOnClickListener(this::onClick);
        tvUseCouponCount = findViewById(R.id.tv_balance);

        // 备注
        LinearLayout loutRemark = findViewById(R.id.ll_remark);
        couponLayout = findViewById(R.id.ll_coupons);
        layoutAlipay = findViewById(R.id.layout_ali_pay);
        layoutWechatPay = findViewById(R.id.layout_wechat_pay);
        layoutEnterprisePay = findViewById(R.id.layout_enterprise_pay);
        layoutBalancePay = findViewById(R.id.layout_balance_pay);

        couponLayout.setOnClickListener(this::onClick);
        loutRemark.setOnClickListener(this::onClick);

        // The crossed-out original price. Only balance and enterprise payment show it, and
        // refreshPrice hides it for Alipay and WeChat.
        tvOldPrice = findViewById(R.id.tv_old_price);

        // 添加删除线
        tvOldPrice
                .getPaint()
                .setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        enterpriseLayout = findViewById(R.id.cb_deliver_time);

        tvSaveMoney = findViewById(R.id.tv_saving_coupons);

        // 支付宝支付
        cbAlipay = findViewById(R.id.cb_alipay);

        // 微信支付
        cbWechatPay = findViewById(R.id.cb_wechat_pay);

        // 企业支付
        cbEnterprisePay = findViewById(R.id.cb_enterprise_pay);

        // 余额支付
        cbBalancePay = findViewById(R.id.cb_balance_pay);

        // All four boxes go through onClick to selectPayType, which keeps exactly one of them
        // checked whichever box was tapped.
        cbAlipay.setOnClickListener(this::onClick);
        cbWechatPay.setOnClickListener(this::onClick);
        cbEnterprisePay.setOnClickListener(this::onClick);
        cbBalancePay.setOnClickListener(this::onClick);
        // endregion 控件集合结束
    }

    /** 打印份数选择器 */
    public OptionsPickerView<String> pickerView;
    public TextView tvOldPrice;
    public View separator;
    /**
     * Bound to cb_deliver_time. loadPrintRules shows it only when Alipay and WeChat are hidden and
     * the server allows enterprise payment.
     */
    public LinearLayout enterpriseLayout;
    public TextView tvSaveMoney;

    @Override
    public void onClick(View v) {
        // rules is empty until loadPrintRules succeeds, and every branch below either needs a
        // checked rule or reaches refreshPrice, which reads ruleBean. This guard keeps taps from
        // doing anything before then and tells the user to leave and retry.
        if (rules.size() < 1) {
            new DialogHelper.DialogBuilder(getActivity())
                    .setIcon(DialogHelper.ICON_ERROR)
                    .setMessage("未加载到打印规则，请退出重试")
                    .setDuration(500)
                    .show();
            return;
        }
        // A color change redraws the cards before refreshPrice runs. The card labels and icons
        // depend on colorMode, and refreshRuleList copies the checked rule's price for that mode
        // into settingInfo, which the recalculation then reads.
        if (v.getId() == R.id.tv_black) {
            tvBlack.setBackgroundResource(R.drawable.bg_highlight_2dp);
            tvColor.setBackgroundResource(R.drawable.bg_gray_2dp);
            colorMode = 0;
            refreshRuleList();
            refreshPrice();
        }
        if (v.getId() == R.id.tv_color) {
            tvBlack.setBackgroundResource(R.drawable.bg_gray_2dp);
            tvColor.setBackgroundResource(R.drawable.bg_highlight_2dp);
            colorMode = 1;
            refreshRuleList();
            refreshPrice();
        }
        if (v.getId() == R.id.layoutCopies) {
            if (FastClickUtil.isNotFastClick()) {  // 防止连续点击
                showCopiesPickerDialog();
            }
        }
        if (v.getId() == R.id.page_layout) {
            if (FastClickUtil.isNotFastClick()) {  // 防止连续点击
                showPageRangeDialog();
            }
        }


        if (v.getId() == R.id.ll_coupons) {  // 选择打印优惠券

            // 企业支付时不可使用打印券
            if (selectedPayType == PayType.ENTERPRISE_PAY) {
                return;
            }
            // toggle flips the box first, and the branches below read its new state. printType is
            // reset here, but submitPrint maps it again from selectedPayType before anything is
            // sent.
            cbTakePrintCoupon.toggle();
            printType = 0;
            // With no unused coupons the box is forced back off and a toast is shown, and
            // userCoupon is left as it was. Unchecking clears couponNum and the label at once, and
            // refreshPrice below rewrites both from the calculator.
            if (settingInfo.notUseQuantity > 0) {
                if (cbTakePrintCoupon.isChecked()) {
                    cbUseEnterprisePay.setChecked(false);
                    settingInfo.userCoupon = true;
                } else {
                    couponNum = 0;
                    tvUseCouponCount.setText("使用打印券");
                    cbUseEnterprisePay.setChecked(false);
                    settingInfo.userCoupon = false;
                }
            } else {
                ToastUtils.show("您没有可以使用的打印券~");
                cbTakePrintCoupon.setChecked(false);

            }
            refreshPrice();
        }
        if (v.getId() == R.id.tv_topup) {
            if (FastClickUtil.isNotFastClick()) {  // 防止连续点击
                submitPrint();
            }

        }
        // 支付宝支付
        if (v.getId() == R.id.cb_alipay) {
            // refreshPrice follows every payment change because realPay and the labels differ by
            // type. Balance pays the member price, Alipay and WeChat pay the original price unless
            // coupons apply, and enterprise sets realPay to the original price while showing
            // ￥0.00.
            selectPayType(PayType.ALI_PAY);
            refreshPrice();
        }
        // 微信支付
        if (v.getId() == R.id.cb_wechat_pay) {
            selectPayType(PayType.WE_CHAT_PAY);
            refreshPrice();
        }
        // 企业支付
        if (v.getId() == R.id.cb_enterprise_pay) {
            // 企业支付，清除优惠券逻辑
            if (cbTakePrintCoupon.isChecked()) {
                tvUseCouponCount.setText("使用打印券");
                cbUseEnterprisePay.setChecked(false);
                settingInfo.userCoupon = false;
                cbTakePrintCoupon.setChecked(false);
            }

            selectPayType(PayType.ENTERPRISE_PAY);
            refreshPrice();
        }
        // 余额支付
        if (v.getId() == R.id.cb_balance_pay) {
            selectPayType(PayType.BALANCE_PAY);
            refreshPrice();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels the requests tagged with this activity: the rule load, the order submissions and
        // the payment query. This happens before the base class tears the screen down.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rules load only while the list is empty, so coming back from preview, settings or a
        // payment app keeps the user's choices instead of reloading them. A load always starts
        // with fetchAreaInfo, which settles the region first.
        if (rules.size() < 1) {
            fetchAreaInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The WeChat result is a sticky event, so registering again here delivers a result that
        // was posted while the screen was stopped. Registration is checked both ways so repeated
        // start and stop calls don't register twice or unregister twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 微信支付结果回调
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWeChatPayResult(WeChatPayEvent tipMessage) {
        Logger.debug("test", "微信支付结果回调：" + tipMessage.toString());
        // 用户信息更新
        postDelayed(PrintSettingActivity::postUpdateUserInfo, 500);
        // The sticky event is removed once handled, so the next onStart registration does not
        // deliver it again. A user info refresh has already been scheduled 500 ms ahead for every
        // status.
        EventBus.getDefault().removeStickyEvent(tipMessage);
        // The status strings are matched exactly as written, including case. Any other value does
        // nothing, and a success with no saved orderId sends no query.
        switch (tipMessage.payStatus) {
            case "pay_success": {
                // Success here is only the client's report; the order is confirmed by
                // queryPayResult, using the id that startWeChatPay saved.
                if (!TextUtils.isEmpty(orderId)) queryPayResult(orderId);
                break;
            }
            case "pay_cancel": {
                dismissLoading();
                resetOrderStatus();
                new DialogHelper.DialogBuilder(this)
                        .setIcon(DialogHelper.ICON_ERROR)
                        .setMessage("支付失败：订单未支付")
                        .show();
                break;
            }
            case "PAY_FAIL": {
                dismissLoading();
                resetOrderStatus();
                new DialogHelper.DialogBuilder(this)
                        .setIcon(DialogHelper.ICON_ERROR)
                        .setMessage("支付失败")
                        .show();
                break;
            }
        }
    }

    /**
     * 支付宝付款结果通知
     */
    public final Handler mHandler = new Handler(msg -> {
        // The handler is created with the activity on the main thread, so the message sent from
        // the Alipay worker thread is handled here on the UI thread. The payV2 result map in
        // msg.obj is not read; the server query with the bundle's order id decides the outcome.
        // Returning false lets Handler.handleMessage run as well.
        if (msg.what == alipayMessageWhat) {
            queryPayResult(msg.getData().getString("orderId"));
        }
        return false;
    });

    @Override
    public void onDetectLocation(String latitude, String longitude) {
        // Sends the detected coordinates to the server to match an area. Rules load in each
        // handled outcome: with the found area, with the cached area cleared on a non-zero code,
        // or unchanged on a network error. A parse exception is only printed, and no rules load
        // then.
        OkHttpUtils
                .get()
                .url(API.GET_AREA_Info)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("latitude", latitude)
                .addParams("longitude", longitude)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d("location", "区域信息：" + response);
                            AreaBean areaBean = GsonHelper.parse(response, AreaBean.class);
                            if (areaBean.getCode() == 0) {
                                DeviceInfoManager.getInstance().setAreaInfoBean(areaBean.getData());
                                loadPrintRules(false);
                            } else {
                                ToastUtils.show(areaBean.getMsg());
                                // Clearing the cached area makes loadPrintRules send an empty
                                // regionId. It also means the next fetchAreaInfo starts again from
                                // the server's last-area lookup.
                                DeviceInfoManager.getInstance().setAreaInfoBean(null);
                                loadPrintRules(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadPrintRules(false);
                    }
                });
    }

    @Override
    public void onDetectFailed(String msg) {
        // A failed location check shows its message and falls back to loading rules with whatever
        // area is cached, which may be none.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        loadPrintRules(false);
    }

    @Override
    public void onPermissionDenied() {
        // The left button keeps going with the cached area or none and loads rules. The right
        // button opens this app's details page in system settings and finishes this screen instead
        // of waiting to come back to it.
        AgreementDialog mDialog = new AgreementDialog(this);
        mDialog.setMessage("定位、电话、储存等权限未授权,无法获取本地优惠价格,请前往开启,若已授权，请检查手机GPS、Wi-Fi是否开启")
                .setCancelText("使用默认价格")
                .setConfirmText("前往")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        mDialog.dismiss();
                        loadPrintRules(false);
                    }

                    @Override
                    public void onRightClick() {
                        mDialog.dismiss();
                        // 跳转到应用详情设置界面
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        finish();

                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 100 reloads with isUpdateUserInfo true. The rule list and
        // its checked rule are kept, while the wallet, the payment default and the price are
        // refreshed, and the order is sent again if the new balance now covers realPay.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                loadPrintRules(true);
            }
        }

    }

    @Override
    public HintLayout getHintLayout() {
        return mHintLayout;
    }

    public final void parseIntentArguments() {
        // Reads the launch extras, which must be present. loadPrintRules calls it on each full
        // load after rules is filled and before a default rule is checked, because a re-print's
        // ruleCode set here decides which card starts checked.
        listPosition = getIntent().getExtras().getInt("position");
        int comingIn = getIntent().getExtras().getInt("coming_in");
        // A positive coming_in value replaces the default sourcePage. submitMergePrint later
        // compares sourcePage to decide which activity class goes into its result intent.
        if (comingIn > 0)
            sourcePage = comingIn;
        // 加入来源判断，是否为混合打印
        sourceType = getIntent().getExtras().getString("type");
        // A non-empty type extra means a batch. The records come from the array_list JSON, the
        // page and coupon rows are hidden, and the method returns before record, printLogId or the
        // page range are set.
        if (!TextUtils.isEmpty(sourceType)) {
            batchRecords = GsonHelper.parseArray(getIntent().getExtras().getString("array_list"), WaitingPrintBean.DataBean.RecordsBean.class);
            // 批量打印，隐藏页码选择、打印券等行
            pageLayout.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            layoutCouponTip.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);

            // 默认余额支付
            selectPayType(PayType.BALANCE_PAY);

            // printAmount sums every record's pages. For example, records of 3 and 5 pages give 8,
            // shown as 共8页, while a total of 0 leaves the right text empty. refreshPrice uses it
            // as the batch's end page before its per-record loop sets each range.
            printAmount = 0;
            for (WaitingPrintBean.DataBean.RecordsBean record : batchRecords) {
                printAmount = printAmount + record.getFilePage();
            }
            String rightTitle = (printAmount > 0) ? "共" + printAmount + "页" : "";
            toolbar
                    .resetLeftIcon()
                    .setTitle("共" + batchRecords.size() + "个文档")
                    .showRightText(rightTitle, R.color.black)
                    .setDefaultBarColor()
                    .setListener(new ToolbarClickListener() {
                        @Override
                        public void toolBarBack() {
                            finish();
                        }
                    });
            return;
        }
        // 单个打印，解析文件信息
        int enterpriseId = getIntent().getExtras().getInt("id");
        Logger.debug("test", "订单记录支付类型enterpriseId：" + enterpriseId);

        // 单个打印/重新打印，选择默认展示使用的支付方式
        if (enterpriseId == 0) {
            selectPayType(PayType.BALANCE_PAY);
        } else if (enterpriseId == -1) {
            selectPayType(PayType.ALI_PAY);
        } else if (enterpriseId == -2) {
            selectPayType(PayType.WE_CHAT_PAY);
        } else {
            selectPayType(PayType.ENTERPRISE_PAY);
        }

        // 解析传入的记录信息
        record = GsonHelper.parse(getIntent().getExtras().getString("object_bean"), WaitingPrintBean.DataBean.RecordsBean.class);
        Logger.debug("test1", "打印内容：" + new Gson().toJson(record));
        if (record == null) return;
        printLogId = record.getId();
        String fileName = record.getFileName();
        int filePage = record.getFilePage();
        // totalPages bounds the page range picker. Until a record sets it, it stays 0 and the
        // picker has no pages.
        totalPages = filePage;
        settingInfo.page = filePage;
        beginPage = 1;
        endPage = filePage;
        colorMode = record.getIsColor();
        settingInfo.ruleCode = record.getRuleCode();

        // 页面标题
        toolbar.setTitle(fileName);
        // 默认显示全部页码范围
        pageRangeTV.setText(MessageFormat.format("1~{0}", totalPages));
        // 默认选择上次选择的打印模式
        if (record.getIsColor() == 0) {
            // 选择黑白打印
            tvBlack.setBackgroundResource(R.drawable.bg_highlight_2dp);
            tvColor.setBackgroundResource(R.drawable.bg_gray_2dp);
        } else {
            // 选择彩色打印
            tvBlack.setBackgroundResource(R.drawable.bg_gray_2dp);
            tvColor.setBackgroundResource(R.drawable.bg_highlight_2dp);
        }

        // 设置默认的打印份数
        if (record.getCopies() > 1) {
            tvCopies.setText(String.valueOf(record.getCopies()));
            settingInfo.coips = record.getCopies();
        }

        // 设置默认的打印起始页/或者整个文档
        if (!(record.getStartPage() == 0 || record.getEndPage() == 0)) {
            pageRangeTV.setText(MessageFormat.format("{0}~{1}", record.getStartPage(), record.getEndPage()));
        }
        Logger.debug("test1", "打印内容:使用了打印券数：" + record.getCouponNum());
        // 设置默认的打印券选中状态
        if (record.getCouponNum() > 0) {
            cbTakePrintCoupon.setChecked(true);
            settingInfo.userCoupon = true;
        }

        // 设置默认的企业支付状态
        if (record.getEnterpriseId() != 0) {
            cbUseEnterprisePay.setChecked(true);
        }

        // A re-print restores its saved range. For example, start 3 and end 7 give beginPage 3,
        // endPage 7 and settingInfo.page = 7 - 3 + 1 = 5. Otherwise the whole document, page 1 to
        // filePage, stays as set above.
        if (record.getEndPage() > 0 && record.getStartPage() > 0) {
            // 重新打印，设置默认的页码选项
            endPage = record.getEndPage();
            beginPage = record.getStartPage();
            settingInfo.page = endPage - beginPage + 1;
        }
    }
    /**
     * Holds the rule cards. refreshRuleList clears it and adds one inflated card for each rule.
     */
    public FlexboxLayout flexBoxRules;

    /**
     * Rebuilds every card from rules, so it runs on each color, rule or payment change. It also
     * copies the checked rule's code, name, page value and four prices into settingInfo, and picks
     * settingInfo.price and originPrice by colorMode. refreshPrice depends on those fields, so
     * this must run first. An exception is printed and leaves only the cards added so far.
     */
    public final void refreshRuleList() {
        try {
            flexBoxRules.removeAllViews();
            for (int i = 0; i < rules.size(); i++) {
                FrameLayout ruleView = (FrameLayout) getLayoutInflater().inflate(R.layout.include_item_normal_print_rule, flexBoxRules, false);
                ImageView iconImageView = ruleView.findViewById(R.id.ivPic);
                TextView tvRuleName = ruleView.findViewById(R.id.tvPrinter);
                TextView tvDescTitle = ruleView.findViewById(R.id.tvDescTitle);
                TextView tvPrice = ruleView.findViewById(R.id.tvPrice);
                LinearLayout rulesLayout = ruleView.findViewById(R.id.layoutRules);
                final int index = i;
                // index is a final copy of i for the lambda, so each card calls selectRule with
                // its own position.
                ruleView.setOnClickListener(v -> {
                    selectRule(index);
                });

                //  加载页面内容
                Glide.with(this).load(rules.get(i).getIconImg()).into(iconImageView);
                tvRuleName.setText(rules.get(i).getRuleName());
                tvDescTitle.setText(rules.get(i).getPrintDescribe());

                // blackPrice 为原价，colorPrice 为会员价
                String blackPrice, colorPrice;
                // The card shows the member price only under balance payment and the online price
                // for any other payment. For example, colorMode 0 with Alipay selected shows
                // onlineBlackPrice. The icon switches to the color image in color mode.
                if (colorMode == 0) {
                    blackPrice = String.valueOf(rules.get(i).getOnlineBlackPrice());
                    colorPrice = String.valueOf(rules.get(i).getBlackwhitePrice());
                    Glide.with(this).load(rules.get(i).getIconImg()).into(iconImageView);
                } else {
                    blackPrice = String.valueOf(rules.get(i).getOnlineColorPrice());
                    colorPrice = String.valueOf(rules.get(i).getColorPrice());
                    Glide.with(this).load(rules.get(i).getIconColorImg()).into(iconImageView);
                }

                if (selectedPayType == PayType.BALANCE_PAY) {
                    tvPrice.setText(String.format("使用会员价：￥%s/页", colorPrice));
                } else {
                    tvPrice.setText(String.format("使用原价：￥%s/页", blackPrice));
                }

                // Each checked card overwrites the settingInfo fields, so if several rules are
                // checked the last one in list order wins. If none is checked, settingInfo keeps
                // its earlier values.
                if (rules.get(i).isChecked()) {
                    rulesLayout.setBackgroundResource(R.drawable.bg_highlight_2dp);
                    tvRuleName.setTextColor(getResources().getColor(R.color.white));
                    tvDescTitle.setTextColor(getResources().getColor(R.color.white));
                    tvPrice.setTextColor(getResources().getColor(R.color.white));
                    settingInfo.rulePage = rules.get(i).getPage();
                    settingInfo.ruleCode = rules.get(i).getRuleCode();
                    settingInfo.ruleName = rules.get(i).getRuleName();

                    //动态赋值配置信息
                    settingInfo.blackwhitePrice = rules.get(i).getBlackwhitePrice();
                    settingInfo.colorPrice = rules.get(i).getColorPrice();
                    settingInfo.onlineBlackPrice = rules.get(i).getOnlineBlackPrice();
                    settingInfo.onlineColorPrice = rules.get(i).getOnlineColorPrice();

                    settingInfo.price = colorMode == 0 ? rules.get(i).getBlackwhitePrice() : rules.get(i).getColorPrice();
                    settingInfo.originPrice = colorMode == 0 ? rules.get(i).getOnlineBlackPrice() : rules.get(i).getOnlineColorPrice();
                } else {
                    rulesLayout.setBackgroundResource(R.drawable.bg_gray_stroke_2dr_2dp_10dp);
                    tvRuleName.setTextColor(getResources().getColor(R.color.black));
                    tvDescTitle.setTextColor(getResources().getColor(R.color.black));
                    tvPrice.setTextColor(getResources().getColor(R.color.black));
                }
                flexBoxRules.addView(ruleView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载打印规则
     */
    public final void loadPrintRules(boolean isUpdateUserInfo) {
        // The request uses the cached area's id as regionId, or an empty string when no area or id
        // is cached. With isUpdateUserInfo false the rule list is replaced and the intent is
        // parsed again; with true the list and its checked rule stay, and only the wallet, payment
        // and price are refreshed.
        AreaInfoBean areaInfoBean = DeviceInfoManager.getInstance().getAreaInfoBean();
        String regionId = "";
        if (areaInfoBean != null && areaInfoBean.getId() != null) {
            regionId = areaInfoBean.getId().toString();
        }

        Logger.debug("RegionId", regionId);
        long startTime = System.currentTimeMillis();
        OkHttpUtils
                .get()
                .url(API.PRINT_RULE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("regionId", regionId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error keeps the same isUpdateUserInfo flag in the retry
                        // action, so a retried refresh after a top-up can still resubmit.
                        ToastUtils.show(getString(R.string.rule_net_error));
                        showRetry(v -> loadPrintRules(isUpdateUserInfo));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.debug("耗时", "请求耗时：" + (System.currentTimeMillis() - startTime));
                        try {
                            ruleBean = GsonHelper.parse(response, PrintRuleBean.class);
                            if (ruleBean.getCode() == 0) {
                                // A null data block or an empty rule list shows the empty state
                                // and stops, so no card, wallet value or price is set up.
                                if (ruleBean.getData() == null || ruleBean.getData().getRules().size() <= 0) {
                                    showEmptyState();
                                } else {
                                    hideLoading();
                                    // 只有规则更新的时候，才需要重新加载列表和默认选中规则
                                    if (!isUpdateUserInfo) {
                                        rules.clear();
                                        rules.addAll(ruleBean.getData().getRules());
                                        // 解析前置页面传参
                                        parseIntentArguments();
                                        // 默认选中规则
                                        if (TextUtils.isEmpty(settingInfo.ruleCode)) {
                                            rules.get(0).setChecked(true);
                                        } else {
                                            for (int i = 0; i < rules.size(); i++) {
                                                if (rules.get(i).getRuleCode().equals(settingInfo.ruleCode)) {
                                                    rules.get(i).setChecked(true);
                                                }
                                            }
                                        }
                                    }
                                    // The payment defaults are applied in order, and the last call
                                    // that applies wins. payOnline 1 ends on balance and 2 on
                                    // WeChat, 0 ends on balance with online payment hidden, and
                                    // any other value keeps the balance choice made here with the
                                    // balance row hidden. Each call also redraws the cards.
                                    selectPayType(PayType.BALANCE_PAY);

                                    if (ruleBean.getData().isEnterPrise()) {
                                        layoutEnterprisePay.setVisibility(View.VISIBLE);
                                    } else {
                                        layoutEnterprisePay.setVisibility(View.GONE);
                                        if (!TextUtils.isEmpty(sourceType)) {
                                            layoutCouponTip.setVisibility(View.GONE);
                                        }
                                    }

                                    if (ruleBean.getData().getPayOnline() == 1 || ruleBean.getData().getPayOnline() == 2) {
                                        layoutAlipay.setVisibility(View.VISIBLE);
                                        layoutWechatPay.setVisibility(View.VISIBLE);
                                        selectPayType(PayType.WE_CHAT_PAY);
                                    } else {
                                        layoutAlipay.setVisibility(View.GONE);
                                        layoutWechatPay.setVisibility(View.GONE);
                                        if (ruleBean.getData().isEnterPrise()) { // 当隐藏支付宝、微信支付后，判断如果支持企业打印则显示出来
                                            enterpriseLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            enterpriseLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    if (ruleBean.getData().getPayOnline() == 0 || ruleBean.getData().getPayOnline() == 1) { // 余额支付判断显隐
                                        layoutBalancePay.setVisibility(View.VISIBLE);
                                        selectPayType(PayType.BALANCE_PAY);
                                    } else {
                                        layoutBalancePay.setVisibility(View.GONE);
                                    }

                                    // 更新设置信息

                                    // 1、钱包信息
                                    settingInfo.notUseQuantity = ruleBean.getData().getWallet().getNotUseQuantity();
                                    settingInfo.quantity = ruleBean.getData().getQuantity();
                                    balance = ruleBean.getData().getWallet().getBalance();
                                    // 2、打印规则
                                    refreshRuleList();
                                    // 3、价格刷新
                                    refreshPrice();
                                    // On a refresh after a top-up, the order is sent again when
                                    // the balance now covers realPay or when the payment isn't
                                    // balance. For example, a balance of 5.00 with realPay 3.20
                                    // submits, while 2.00 under balance payment does not.
                                    if (isUpdateUserInfo && (!(balance < realPay) || selectedPayType != PayType.BALANCE_PAY))
                                        submitPrint();

                                }
                            } else if (ruleBean.getCode() == 401) {
                                // Code 401 logs the user out instead of retrying.
                                logout();
                            } else {
                                showRetry(v -> loadPrintRules(isUpdateUserInfo));
                                ToastUtils.show(ruleBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Unchecks every rule and then checks the chosen one, so exactly one card is checked. The
     * redraw copies that rule's prices into settingInfo before refreshPrice reads them.
     */
    public final void selectRule(int position) {
        for (PrintRuleBean.DataBean.RulesBean rule : rules) {
            rule.setChecked(false);
        }
        rules.get(position).setChecked(true);
        refreshRuleList();

        settingInfo.ruleCode = rules.get(position).getRuleCode();

        // 更新价格
        refreshPrice();
    }

    /**
     * Keeps exactly one of the four boxes checked and selectedPayType in step with it. The cards
     * are redrawn because their price label switches between member and original price. Totals are
     * not recomputed here, so callers follow with refreshPrice where the amount must change.
     */
    public final void selectPayType(PayType payType) {
        switch (payType) {
            case ALI_PAY:
                cbAlipay.setChecked(true);
                cbWechatPay.setChecked(false);
                cbEnterprisePay.setChecked(false);
                cbBalancePay.setChecked(false);
                selectedPayType = PayType.ALI_PAY;
                break;
            case BALANCE_PAY:
                cbAlipay.setChecked(false);
                cbWechatPay.setChecked(false);
                cbEnterprisePay.setChecked(false);
                cbBalancePay.setChecked(true);
                selectedPayType = PayType.BALANCE_PAY;
                break;

            case WE_CHAT_PAY:
                cbAlipay.setChecked(false);
                cbWechatPay.setChecked(true);
                cbEnterprisePay.setChecked(false);
                cbBalancePay.setChecked(false);
                selectedPayType = PayType.WE_CHAT_PAY;
                break;

            case ENTERPRISE_PAY:
                cbAlipay.setChecked(false);
                cbWechatPay.setChecked(false);
                cbEnterprisePay.setChecked(true);
                cbBalancePay.setChecked(false);
                selectedPayType = PayType.ENTERPRISE_PAY;
                break;

        }

        refreshRuleList();
    }

    /**
     * 刷新价格
     */
    @SuppressLint("SetTextI18n")
    public final void refreshPrice() {
        // Builds PriceParams from the checked rule's prices in settingInfo. new BigDecimal(double)
        // keeps the double's exact binary value, so amounts are rounded with setScale(2, HALF_UP)
        // only when shown or stored in realPay.
        PriceParams priceParams = new PriceParams();
        priceParams.setRuleCode(settingInfo.ruleCode);
        priceParams.setRulePage(settingInfo.rulePage);
        priceParams.setBlackwhitePrice(new BigDecimal(settingInfo.blackwhitePrice));
        priceParams.setColorPrice(new BigDecimal(settingInfo.colorPrice));
        priceParams.setOnlineBlackPrice(new BigDecimal(settingInfo.onlineBlackPrice));
        priceParams.setOnlineColorPrice(new BigDecimal(settingInfo.onlineColorPrice));
        List<AttachRuleParams> attachRulesList = new ArrayList<>();

        //附加规则
        if (ruleBean.getData().isHasAttach() && ruleBean.getData().getAttachRules() != null && ruleBean.getData().getAttachRules().size() > 0) {
            for (int i = 0; i < ruleBean.getData().getAttachRules().size(); i++) {
                AttachRuleParams attachRulesParams = new AttachRuleParams();
                attachRulesParams.setType(ruleBean.getData().getAttachRules().get(i).getType());
                attachRulesParams.setGroupId(ruleBean.getData().getAttachRules().get(i).getGroupId());
                attachRulesParams.setLowCount(ruleBean.getData().getAttachRules().get(i).getLowCount());
                attachRulesParams.setMoney(new BigDecimal(ruleBean.getData().getAttachRules().get(i).getMoney()));
                attachRulesList.add(attachRulesParams);
            }
        }
        PrintOrderParams printOrderParams = new PrintOrderParams();
        int payTypeCode;
        // Maps the payment to 0 balance, -1 Alipay, -2 WeChat and -3 enterprise. The single and
        // batch branches below set the pay type again before each calculate call.
        switch (selectedPayType) {
            case BALANCE_PAY:
                payTypeCode = 0;
                break;
            case ALI_PAY:
                payTypeCode = -1;
                break;
            case WE_CHAT_PAY:
                payTypeCode = -2;
                break;
            case ENTERPRISE_PAY:
                payTypeCode = -3;
                break;
            default:
                payTypeCode = 0;
                break;
        }
        printOrderParams.setPayType(payTypeCode);
        // A single file prices its chosen range, while a batch starts from page 1 to the summed
        // page count. The batch loop below then replaces that range for each record.
        if (TextUtils.isEmpty(sourceType)) { // 使用单文件的起始页和结束页
            printOrderParams.setStartPage(beginPage);
            printOrderParams.setEndPage(endPage);
        } else { // 批量打印，强制使用起始页=1， 结束=文档页数
            printOrderParams.setStartPage(1);
            printOrderParams.setEndPage(printAmount);
        }
        printOrderParams.setCopies(settingInfo.coips);
        printOrderParams.setIsColor(colorMode);
        printOrderParams.setQuantity(settingInfo.quantity);
        printOrderParams.setNotUseQuantity(settingInfo.notUseQuantity);
        printOrderParams.setPriceParams(priceParams);
        printOrderParams.setUseCoupon(settingInfo.userCoupon);
        if (ruleBean.getData().isHasAttach()) {
            printOrderParams.setHasAttach(true);
            printOrderParams.setAttachRules(attachRulesList);
        }

        // These three sums drive the display. Their difference (originPrice minus payPrice)
        // is shown as the saving. For example, an original of 2.00 and a balance price of 1.50
        // show a saving of 0.50.
        BigDecimal originPrice = new BigDecimal(0);
        BigDecimal payPrice = new BigDecimal(0);
        BigDecimal attachPrice = new BigDecimal(0);
        // The single-file calculations differ only in pay type. Type 0 gives the pay price and
        // surcharge, and type -1 gives the coupon count and original price. payPrice starts as the
        // type 0 price and is replaced by the -1 price only when coupons are used under Alipay or
        // WeChat.
        if (TextUtils.isEmpty(sourceType)) { //单文件打印，计算价格
            printOrderParams.setStartPage(beginPage);
            printOrderParams.setEndPage(endPage);
            printOrderParams.setPayType(0);
            PriceResult zeroResult = PriceCalculator.calculate(printOrderParams);
            printOrderParams.setPayType(-1);
            PriceResult discountResult = PriceCalculator.calculate(printOrderParams);
            printOrderParams.setPayType(3);
            PriceResult normalResult = PriceCalculator.calculate(printOrderParams);
            Log.d("test_wallet", zeroResult.toString());
            Log.d("test_wallet", discountResult.toString());
            Log.d("test_wallet", normalResult.toString());
            couponNum = discountResult.getCouponNum();
            originPrice = discountResult.getOriginalPrice();
            payPrice = zeroResult.getPayPrice();
            if (couponNum > 0) {
                if (selectedPayType == PayType.ALI_PAY || selectedPayType == PayType.WE_CHAT_PAY) {
                    payPrice = discountResult.getPayPrice();
                }
            }
            attachPrice = zeroResult.getAttachFee();
        } else { // 批量打印、多文件打印，计算价格（无优惠券）
            // Each record is priced over its own full range with the shared copies, color and
            // rule, and the results are added up. For example, pay prices of 1.20 and 0.80 give
            // payPrice 2.00. couponNum is forced to 0 on every pass.
            for (WaitingPrintBean.DataBean.RecordsBean record : batchRecords) {
                printOrderParams.setStartPage(1);
                printOrderParams.setEndPage(record.getFilePage());
                printOrderParams.setPayType(0);
                PriceResult zeroResult = PriceCalculator.calculate(printOrderParams);
                printOrderParams.setPayType(-1);
                PriceResult discountResult = PriceCalculator.calculate(printOrderParams);
                originPrice = originPrice.add(discountResult.getOriginalPrice());
                payPrice = payPrice.add(zeroResult.getPayPrice());
                attachPrice = attachPrice.add(zeroResult.getAttachFee());
                couponNum = 0;
            }
        }

        // 设置优惠信息
        BigDecimal discount = originPrice.subtract(payPrice);
        // The surcharge row is written only for a positive amount. For example, 0.5 shows as
        // 包含区域附加费:￥0.5, because doubleValue drops trailing zeros.
        if (attachPrice.compareTo(BigDecimal.ZERO) > 0) {
            regionFeeRow.setText(String.format("包含区域附加费:￥%s", attachPrice.setScale(2, RoundingMode.HALF_UP).doubleValue()));
        }
        // The label shows the coupon count only while coupons are on, whatever couponNum the
        // calculator returned.
        String text = "本次可用打印券" + couponNum + "张";
        if (!settingInfo.userCoupon) { //  没有勾选优惠券
            text = "使用打印券";
        }
        tvUseCouponCount.setText(text);

        //  修改支付方式的实际支付金额
        switch (selectedPayType) {
            case BALANCE_PAY:

                // Balance charges the type 0 price and shows the original struck through. For
                // example, an original of 3.00 and a pay price of 2.40 show ￥2.4 over ￥3.0 and a
                // saving of 0.6.
                realPay = (payPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
                // 设置显示
                tvPriceDesc.setVisibility(View.VISIBLE);
                tvOldPrice.setVisibility(View.VISIBLE);
                // 金额显示
                tvPriceDesc.setText(String.format("￥%s", realPay));
                tvOldPrice.setText(String.format("￥%s", originPrice.setScale(2, RoundingMode.HALF_UP).doubleValue()));
                // 为节约打印开支
                tvSaveMoney.setText(String.format("为您节省打印开支￥%s", discount.setScale(2, RoundingMode.HALF_UP).doubleValue()));
                break;
            case ALI_PAY:
            case WE_CHAT_PAY:
                // couponNum > 0 means payPrice already holds the -1 result with coupons applied.
                // Otherwise the full original is charged; for example, an original of 2.50 gives
                // realPay 2.5. The saving text still uses originPrice minus payPrice.
                if (couponNum > 0) {
                    realPay = (payPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
                } else {
                    realPay = (originPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
                }
                Log.d("test_wallet", "应付金额为=" + realPay);
                tvPriceDesc.setVisibility(View.VISIBLE);
                tvOldPrice.setVisibility(View.GONE);
                tvPriceDesc.setText(String.format("￥%s", realPay));
                tvSaveMoney.setText(String.format("推荐余额支付，可节省打印开支￥%s", discount.setScale(2, RoundingMode.HALF_UP).doubleValue()));
                break;
            case ENTERPRISE_PAY:
                // Under enterprise payment, realPay is the original price and is sent to the
                // server as such, while the label shows ￥0.00 to the user.
                realPay = (originPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
                // 设置显示
                tvPriceDesc.setVisibility(View.VISIBLE);
                tvOldPrice.setVisibility(View.VISIBLE);
                // 金额显示
                tvPriceDesc.setText("￥0.00");
                tvOldPrice.setText("￥" + originPrice.setScale(2, RoundingMode.HALF_UP).doubleValue());
                // 企业代付金额
                tvSaveMoney.setText("您所在的企业为您支付" + originPrice.setScale(2, RoundingMode.HALF_UP).doubleValue());
                break;
            default:
                break;
        }
    }

    /** 文档总页数 */
    public int totalPages;

    /**
     * Offers 1 to 100 copies. The wheel is preselected at coips - 1, so for example 3 copies
     * selects index 2, which holds "3"; this needs coips to be between 1 and 100. Any exception is
     * only printed.
     */
    public final void showCopiesPickerDialog() {
        try {
            List<String> numList = new ArrayList<>();
            for (int i = 1; i <= 100; i++) {
                numList.add(String.valueOf(i));
            }
            pickerView = new OptionsPickerBuilder(
                    getContext(),
                    (options1, option2, options3, view) -> {
                        // options1 is the selected index into numList, and the label is parsed
                        // back to the copy count before the price is recalculated.
                        String content = numList.get(options1);
                        tvCopies.setText(content);
                        settingInfo.coips = Integer.parseInt(content);
                        refreshPrice();
                    })
                    .setLayoutRes(R.layout.dialog_print_pages, view -> {
                        TextView tvTitle = view.findViewById(R.id.tv_title);
                        TextView tvCancle = view.findViewById(R.id.tv_cancle);
                        TextView tvSubmit = view.findViewById(R.id.tv_submit);

                        tvTitle.setText("请选择打印份数");
                        tvCancle.setOnClickListener(view1 -> pickerView.dismiss());
                        tvSubmit.setOnClickListener(view2 -> {
                            // returnData passes the current wheel position to the select listener
                            // above, and then the dialog is closed.
                            pickerView.returnData();
                            pickerView.dismiss();
                        });
                    })
                    .setLineSpacingMultiplier(2.2f)
                    .setContentTextSize(20)
                    .setTitleSize(14)
                    .setTitleText("请选择打印份数")
                    .isDialog(true)
                    .build();
            pickerView.setPicker(numList, null, null);
            pickerView.show();
            pickerView.setSelectOptions(settingInfo.coips - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both wheels list pages 1 to totalPages. The picked start and end are stored as page numbers,
     * and the page count is end - start + 1; for example, 2 and 6 give 5.
     */
    public final void showPageRangeDialog() {
        List<String> pageList = new ArrayList<>();
        for (int i = 1; i <= totalPages; i++) {
            pageList.add(String.valueOf(i));
        }

        WheelPickerDialog dialog = new WheelPickerDialog(getContext());
        dialog.setStartItems(pageList)
                .setEndItems(pageList)
                .setTitle("请选择打印范围\n以预览界面右上角显示页码为准")
                .setListener((start, end) -> {
                    beginPage = start;
                    endPage = end;
                    pageRangeTV.setText(MessageFormat.format("{0}~{1}", start, end));
                    settingInfo.page = end - start + 1;
                    refreshPrice();
                })
                .show();

        dialog.scrollToPositions(beginPage, endPage);
    }
    /**
     * 获取地址信息
     */
    public final void fetchAreaInfo() {
        // The loading state shown here is ended by loadPrintRules, which calls hideLoading, shows
        // the empty state or shows a retry.
        showLoading();
        // The area is cached in DeviceInfoManager. With no cached area, the server's last known
        // area is tried first, and failing that, location is checked after 800 ms. A network error
        // loads the rules without an area.
        if (DeviceInfoManager.getInstance().getAreaInfoBean() == null) {
            OkHttpUtils
                    .get()
                    .url(API.GET_AREA_Last)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                Log.d("location", "匹配用户区域信息：" + response);
                                AreaBean areaBean = GsonHelper.parse(response, AreaBean.class);
                                if (areaBean.getCode() == 0 && areaBean.getData() != null) {
                                    DeviceInfoManager.getInstance().setAreaInfoBean(areaBean.getData());
                                    loadPrintRules(false);
                                } else {
                                    // No matched area and an unreadable response both end in a
                                    // location check.
                                    Log.d("location", "没有匹配到区域，获取定位");
                                    // 需要重新获取定位
                                    postDelayed(this::locateAfterNoMatch, 800);
                                    // Only a non-zero code shows the server message. A code of 0
                                    // with no data moves to the location check without a toast.
                                    if (areaBean.getCode() != 0)
                                        ToastUtils.show(areaBean.getMsg());
                                }
                            } catch (Exception e) {
                                Log.e("location", "匹配用户区域出错：" + response);
                                postDelayed(this::locateAfterParseError, 800);
                            }
                        }

                        // Both delayed helpers run checkLocation, one after no area matched and
                        // one after the response could not be parsed.
                        private void locateAfterNoMatch() {
                            checkLocation();
                        }

                        private void locateAfterParseError() {
                            checkLocation();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network error skips the location check and loads the rules with no
                            // area.
                            loadPrintRules(false);
                        }
                    });
        } else {
            loadPrintRules(false);
        }
    }

    public void checkLocation() {
        // 已同意定位时直接请求定位，否则先弹窗询问
        if (SpUtils.getDefault().getBoolean("agree_location", false)) {
            requestLocationPermission();
        } else {
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.setMessage("根据您当前的位置匹配优惠区域")
                    .setCancelText("使用默认价格")
                    .setConfirmText("同意并继续")
                    .setListener(new AgreementDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            dialog.dismiss();
                            loadPrintRules(false);
                        }

                        @Override
                        public void onRightClick() {
                            dialog.dismiss();
                            SpUtils.getDefault().putBoolean("agree_location", true);
                            requestLocationPermission();
                        }
                    })
                    .show();
        }
    }

    /**
     * 提交打印订单
     */
    public final void submitPrint() {
        // Needs realPay from the latest refreshPrice and a loaded ruleBean. The steps run in
        // order: balance check, rule id lookup, order type mapping, then the hand-off to
        // submitMergePrint for a batch or the single order post. Any exception is printed and
        // nothing is sent.
        try {
            // 余额支付且余额不足，提示充值
            if (balance < realPay && (selectedPayType == PayType.BALANCE_PAY) ) {
                AgreementDialog dialog = new AgreementDialog(getContext());
                dialog.setMessage("您的余额不足是否去充值？")
                        .setCancelText("取消")
                        .setConfirmText("去充值")
                        .setListener(new AgreementDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick() {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "PrintSettingActivity");
                                openActivityForResult(WalletActivity.class, bundle);
                                dialog.dismiss();
                            }
                        })
                        .show();
                return;
            }


            // 查找规则
            int ruleId = -1;
            // The rule id is found by matching codes across the server's full rule list, and the
            // last match wins. No match leaves -1.
            for (PrintRuleBean.DataBean.RulesBean rule : ruleBean.getData().getRules()) {
                if (rule.getRuleCode().equals(settingInfo.ruleCode)) {
                    ruleId = rule.getId();
                }
            }

            // 检查规则信息，必传参数（为-1的时候是未选择打印规则）
            if (ruleId < 0)
                return;
            // 订单类型的判断
            switch (selectedPayType) {
                case BALANCE_PAY:
                    printType = 0;
                    break;
                case ALI_PAY:
                    printType = 2;
                    break;
                case WE_CHAT_PAY:
                    printType = 3;
                    break;
                case ENTERPRISE_PAY:
                    printType = 1;
                    break;
            }
            if (!TextUtils.isEmpty(sourceType)) {
                submitMergePrint(ruleId);
                return;
            }

            showLoading(getString(R.string.submit_progress));
            Log.i("test", "提交打印设置：" +
                    "\n:打印份数:" + settingInfo.coips +
                    "\n使用打印券的数量:" + couponNum +
                    "\n结束页码:" + endPage +
                    "\nisColor:" + colorMode +
                    "\n打印记录id:" + printLogId +
                    "\nprintRuleId:" + ruleId +
                    "\n订单类型:" + printType +
                    "\n实付金额:" + realPay +
                    "\nbeginPage:" + beginPage);
            // couponNum and realPay come from the latest refreshPrice. realPay is sent as Java's
            // double text, so 1.5 goes as "1.5". groupId comes from the rules response.
            OkHttpUtils
                    .post()
                    .url(API.PRINT_SETTING_PAY)
                    .tag(this)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addParams("copies", String.valueOf(settingInfo.coips))
                    .addParams("couponNum", String.valueOf(couponNum))
                    .addParams("endPage", String.valueOf(endPage))
                    .addParams("isColor", String.valueOf(colorMode))
                    .addParams("printLogId", String.valueOf(printLogId))
                    .addParams("printRuleId", ruleId + "")
                    .addParams("printType", printType + "")
                    .addParams("realPay", realPay + "")
                    .addParams("startPage", beginPage + "")
                    .addParams("groupId", String.valueOf(ruleBean.getData().getGroupId()))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            dismissLoading();
                            try {
                                Log.d("test", "创建支付订单：" + response);
                                // The reply must carry code and msg. If either is missing or the
                                // body isn't JSON, the catch shows the payment failure dialog with
                                // the exception text.
                                JsonObject obj = new Gson().fromJson(response, JsonObject.class);
                                int statusCode = obj.get("code").getAsInt();
                                String message = obj.get("msg").getAsString();

                                Log.d("test", "code：" + statusCode + " ----- Message:" + message);
                                // Code 0 continues by payment type and 401 logs out. Any other
                                // code shows the order creation failure dialog with the server
                                // message.
                                if (obj.get("code").getAsInt() == 0 || statusCode == 401) {
                                    if (statusCode == 0) {
                                        // 记录支付方式
                                        if (selectedPayType == PayType.BALANCE_PAY) {
                                            record.setEnterpriseId(0);
                                        } else if (selectedPayType == PayType.ALI_PAY) {
                                            record.setEnterpriseId(-1);
                                        } else if (selectedPayType == PayType.WE_CHAT_PAY) {
                                            record.setEnterpriseId(-2);
                                        }
                                        // Third-party payment starts only for a positive realPay.
                                        // A zero total under Alipay or WeChat completes at once
                                        // like balance.
                                        if (selectedPayType == PayType.ALI_PAY && realPay > 0) {
                                            handleAlipayResponse(response);
                                        } else if (selectedPayType == PayType.WE_CHAT_PAY && realPay > 0) {
                                            // 微信支付
                                            startWeChatPay(response);
                                        } else {
                                            // The record gets the current settings before it is
                                            // posted, so the list can update the item at
                                            // listPosition.
                                            fillOrderRecord();
                                            EventBus.getDefault().post(new UpdatePrintInfoEvent(GsonHelper.toJson(record), listPosition));
                                            Logger.debug("test", "发送时间-------------");
                                            new DialogHelper.DialogBuilder(getActivity())
                                                    .setIcon(DialogHelper.ICON_SUCCESS)
                                                    .setMessage("完成")
                                                    .show();
                                            // The 500 ms delay leaves the success dialog showing
                                            // briefly before the screen closes.
                                            postDelayed(this::finishWithResult, 500);
                                        }
                                    } else if (statusCode == 401) {
                                        logout();
                                    } else {
                                        ToastUtils.show(message);
                                    }
                                } else {
                                    new DialogHelper.DialogBuilder(PrintSettingActivity.this)
                                            .setIcon(DialogHelper.ICON_ERROR)
                                            .setMessage("订单创建失败：" + message)
                                            .show();
                                }
                            } catch (Exception e) {
                                Log.d("test", "创建订单结果解析异常");
                                new DialogHelper.DialogBuilder(PrintSettingActivity.this)
                                        .setIcon(DialogHelper.ICON_ERROR)
                                        .setMessage("付款失败：" + e.getMessage())
                                        .show();
                            }
                        }

                        private void finishWithResult() {
                            // A sticky user info event is posted, then result 1001 is returned
                            // with the list position and the screen finishes.
                            EventBus.getDefault().postSticky(new UpdateUserInfoEvent());
                            Intent intent = new Intent(PrintSettingActivity.this, MainActivity.class);
                            intent.putExtra("position", listPosition);
                            setResult(1001, intent);
                            finish();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoading();
                            ToastUtils.show(getString(R.string.rule_net_error));
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交混合打印
    public final void submitMergePrint(int ruleId) {
        // The rule id found in submitPrint is sent as printRuleId.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < batchRecords.size(); i++) {
            builder.append(batchRecords.get(i).getId());
            if (i < batchRecords.size() - 1) {
                builder.append(",");
            }
        }
        showLoading(getString(R.string.submit_progress));
        // The batch order sends no page range or coupon count, only copies, color, the record ids,
        // the rule, order type, realPay and group.
        OkHttpUtils
                .post()
                .url(API.ARRAY_MERGE_PAY)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("copies", String.valueOf(settingInfo.coips))
                .addParams("isColor", String.valueOf(colorMode))
                .addParams("printLogIds", builder.toString())
                .addParams("printRuleId", ruleId + "")
                .addParams("printType", printType + "")
                .addParams("realPay", realPay + "")
                .addParams("groupId", String.valueOf(ruleBean.getData().getGroupId()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.rule_net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissLoading();
                            JsonObject obj = GsonHelper.parse(response, JsonObject.class);
                            // Code 0 follows the same payment split as a single order. The batch
                            // path has no record to fill or post.
                            if (obj.get("code").getAsInt() == 0) {
                                if (selectedPayType == PayType.ALI_PAY && realPay > 0) {
                                    //支付宝支付
                                    handleAlipayResponse(response);
                                } else if (selectedPayType == PayType.WE_CHAT_PAY && realPay > 0) {
                                    // 微信支付
                                    startWeChatPay(response);
                                } else {
                                    new DialogHelper.DialogBuilder(getActivity())
                                            .setIcon(DialogHelper.ICON_SUCCESS)
                                            .setMessage("完成")
                                            .show();
                                    postDelayed(this::finishWithResult, 500);
                                }
                            } else if (obj.get("code").getAsInt() == 401) {
                                logout();
                            } else {
                                ToastUtils.show(obj.get("msg").getAsString());
                            }
                        } catch (Exception e) {
                            Log.d("test_pay", "合并操作解析出现异常");
                            e.printStackTrace();
                        }
                    }

                    private void finishWithResult() {
                        EventBus.getDefault().post(new RefreshPrintInfoEvent());
                        Intent intent;
                        // sourcePage is compared with 9026, which it can get from the coming_in
                        // extra, to pick FilePreviewActivity as the intent's class; any other
                        // value picks MainActivity. The intent is returned as result data with
                        // RESULT_OK.
                        if (sourcePage == 9026) {
                            intent = new Intent(PrintSettingActivity.this, FilePreviewActivity.class);
                        } else {
                            intent = new Intent(PrintSettingActivity.this, MainActivity.class);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                });
    }

    public static void postUpdateUserInfo() {
        // The event is sticky, so a subscriber that registers after this post still receives it.
        EventBus.getDefault().postSticky(new UpdateUserInfoEvent());
    }

    /**
     * 更新打印信息
     */
    public final void fillOrderRecord() {
        // Copies the current choices into record before it is posted. It sets status 0 and
        // orderStatus 1, and resetOrderStatus turns orderStatus 1 back to 0. record must not be
        // null here.
        record.setIsColor(colorMode);
        record.setRuleCode(settingInfo.ruleCode);
        record.setRuleName(settingInfo.ruleName);
        record.setCopies(settingInfo.coips);
        record.setStartPage(beginPage);
        record.setEndPage(endPage);
        record.setCouponNum(couponNum);
        record.setStatus(0);
        record.setOrderStatus(1);
        record.setRealPay(realPay);
    }

    /**
     * 查询第三方支付结果
     */
    public final void queryPayResult(final String orderId) {
        try {
            // Asks the server whether the third-party payment for orderId went through. It is
            // reached from the Alipay handler message and from a WeChat success event. A network
            // error only hides the loading state.
            showLoading(getString(R.string.submit_progress));
            OkHttpUtils
                    .post()
                    .url(API.THIRD_PAY_RESULT_QUERY)
                    .tag(this)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addParams("id", orderId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoading();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissLoading();
                            try {
                                JsonObject obj = GsonHelper.parse(response, JsonObject.class);
                                if (obj.get("code").getAsInt() == 0) {
                                    new DialogHelper.DialogBuilder(PrintSettingActivity.this)
                                            .setIcon(DialogHelper.ICON_SUCCESS)
                                            .setCancelable(false)
                                            .setMessage("支付完成")
                                            .show();
                                    // On success the record is updated and broadcast (a batch,
                                    // which has no record, refreshes the list), then the page
                                    // finishes after 500 ms with result 1001 (RESULT_OK for a
                                    // batch, as its balance payment gives).
                                    if (record != null) {
                                        fillOrderRecord();
                                        EventBus.getDefault().post(new UpdatePrintInfoEvent(GsonHelper.toJson(record), listPosition));
                                    } else {
                                        EventBus.getDefault().post(new RefreshPrintInfoEvent());
                                    }
                                    Logger.debug("test", "发送时间-------------");
                                    new DialogHelper.DialogBuilder(getActivity())
                                            .setIcon(DialogHelper.ICON_SUCCESS)
                                            .setMessage("完成")
                                            .show();
                                    postDelayed(this::finishWithResult, 500);
                                } else if (obj.get("code").getAsInt() == 401) {
                                    logout();
                                } else {
                                    // 修改订单失败状态
                                    resetOrderStatus();
                                    // After a failed payment the user info refresh is delayed 500
                                    // ms and posted as a sticky event.
                                    postDelayed(this::postUserInfoUpdate, 500);
                                    new DialogHelper.DialogBuilder(PrintSettingActivity.this)
                                            .setIcon(DialogHelper.ICON_ERROR)
                                            .setMessage("支付失败：" + obj.get("msg").getAsString())
                                            .setCancelable(false)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private void finishWithResult() {
                            EventBus.getDefault().postSticky(new UpdateUserInfoEvent());
                            Intent intent = new Intent(PrintSettingActivity.this, MainActivity.class);
                            intent.putExtra("position", listPosition);
                            setResult(record != null ? 1001 : RESULT_OK, intent);
                            finish();
                        }

                        private void postUserInfoUpdate() {
                            EventBus.getDefault().postSticky(new UpdateUserInfoEvent());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付失败时将未支付的订单状态重置，并通知列表更新
     */
    public final void resetOrderStatus() {
        try {
            // Only orderStatus 1 is turned back to 0 and posted; any other state posts nothing.
            // For a batch, record is null, the exception is caught and nothing is posted.
            if (record.getOrderStatus() == 1) {
                record.setOrderStatus(0);
                EventBus.getDefault().post(new UpdatePrintInfoEvent(GsonHelper.toJson(record), listPosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付，订单信息解析
     */
    public final void startWeChatPay(String response) {
        Log.d("test_pay", "合并操作返回：3");
        // Builds the WeChat PayReq from the order's data block after registering the app with that
        // data's appid. A missing data block throws into the caller's catch. orderId is saved
        // before sendReq, because the result comes back only through the sticky WeChatPayEvent.
        WeChatRechargeBean2.DataBean data = GsonHelper.parse(response, WeChatRechargeBean2.class).getData();
        Log.d("test_pay", "合并操作返回：" + response);
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(data.getAppid());
        PayReq request = new PayReq();
        request.appId = data.getAppid();
        request.partnerId = data.getPartnerid();
        request.prepayId = data.getPrepayid();
        request.packageValue = data.getPackageX();
        request.nonceStr = data.getNoncestr();
        request.timeStamp = data.getTimestamp();
        request.sign = data.getSign();
        orderId = data.getOrderId();
        msgApi.sendReq(request);
    }

    /**
     * 支付宝支付，订单信息解析
     */
    public final void handleAlipayResponse(String response) {
        try {
            // The SDK's payV2 runs on a new thread so it stays off the main thread, and its
            // outcome reaches the UI through mHandler. Code 401 logs out, another non-zero code
            // shows msg, and a parse exception shows a payment error toast.
            AlipayBean alipayBean = GsonHelper.parse(response, AlipayBean.class);
            if (alipayBean.getCode() == 0) {
                Runnable payRunnable = () -> startAlipayPay(alipayBean);
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if (alipayBean.getCode() == 401) {
                logout();
            } else {
                ToastUtils.show(alipayBean.getMsg());
            }
        } catch (Exception e) {
            ToastUtils.show("支付宝付款错误：" + e.getMessage());
        }
    }

    /**
     * 支付宝支付接口
     */
    private void startAlipayPay(AlipayBean alipayBean) {
        PayTask alipay = new PayTask(this);
        // Runs on the worker thread from handleAlipayResponse. With an order body present it waits
        // for payV2 and then sends the order id to mHandler, whatever the pay result was. With no
        // body it only shows a toast.
        if (alipayBean != null && alipayBean.getData() != null && alipayBean.getData().getAlipayBody() != null) {
            Map<String, String> result = alipay.payV2(alipayBean.getData().getAlipayBody(), true);
            Message msg = new Message();
            msg.what = alipayMessageWhat;
            msg.obj = result;

            Bundle bundle = new Bundle();
            // The order id goes in the message bundle because mHandler reads it with msg.getData()
            // and passes it to queryPayResult.
            bundle.putString("orderId", alipayBean.getData().getOrderId());
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            ToastUtils.show("支付宝付款失败，请重试：");
        }
    }

}
