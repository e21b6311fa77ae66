/*
 * Recharges the user's wallet through WeChat Pay or Alipay and shows the current balance. On every
 * start it fetches wallet info and then the recharge options, fills the balance label and the four
 * amount buttons, and lets the user pick one amount and one payment method. Submitting posts an
 * order, keeps the returned rechargeId, and hands the order data to the chosen payment SDK. Alipay
 * reports back through a worker thread and the handler, WeChat through a sticky EventBus event.
 * Both paths then ask the server for the recharge status, which updates the balance. When opened
 * with type "PrintSettingActivity", leaving the screen or a confirmed payment returns RESULT_OK.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import click.FastClickUtil;

import com.alipay.sdk.app.PayTask;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.WeChatPayEvent;
import com.fenvonix.fastprint.bean.response.ALIRechargeBean;
import com.fenvonix.fastprint.bean.response.RechargeResultBean;
import com.fenvonix.fastprint.bean.response.WalletInfoBean;
import com.fenvonix.fastprint.bean.response.WalletSpaceBean;
import com.fenvonix.fastprint.bean.response.WeChatRechargeBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.widget.MoneyRadioButton;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.fenvonix.lib_base.status.HintLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dialog.DialogHelper;

import hint.HintHelper;
import hint.HintView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

import toast.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

import listener.ToolbarClickListener;

/**
 * 充值界面
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener, HintView {

    /**
     * Value sent as "type" for WeChat. submitRecharge sends 2 when the WeChat box is checked and 1
     * otherwise, and compares against this constant to pick which response bean to parse.
     */
    private final int payTypeWeChat = 2;
    /**
     * Tags the message posted when Alipay returns. The handler reacts only to messages carrying
     * this code.
     */
    private final int payMessageWhat = 564;
    /**
     * Server id of the latest order, set in submitRecharge's success branches and sent as "id" by
     * checkRechargeStatus. It stays null until an order is accepted.
     */
    private String rechargeId;
    /**
     * Result of the first load step. populateSpaceOptions reads its balance.
     */
    private WalletInfoBean walletInfo;
    /**
     * Result of the second load step. Its data list supplies the amounts and coupon counts for the
     * four buttons.
     */
    private WalletSpaceBean walletSpace;
    private MoneyRadioButton firstMoneyRadio;
    private MoneyRadioButton secondMoneyRadio;
    private MoneyRadioButton thirdMoneyRadio;
    private MoneyRadioButton fourthMoneyRadio;
    private TextView balanceText;
    private CheckBox wechatCheck;
    private CheckBox aliPayCheck;
    private HintLayout hintLayout;
    /**
     * Balance from the last wallet-info load, which gates the transfer entry. Only
     * populateSpaceOptions sets it, so a recharge confirmed by checkRechargeStatus changes the
     * label but not this field until the next load.
     */
    private double balance;
    /**
     * Read from the "type" extra in onStart. The value "PrintSettingActivity" makes back
     * navigation and a confirmed payment set RESULT_OK.
     */
    private String sourceType;

    /**
     * Built while the activity is constructed, so its callback runs on the main thread and moves
     * the Alipay completion off the worker thread before any network call or UI work. The Alipay
     * result map in msg.obj is not read; the outcome comes from the server query.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == payMessageWhat) {
            checkRechargeStatus();
        }
        return false;
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    public void initViews() {
        // The left icon behaves like the back key in onKeyDown. With no source it just finishes,
        // and with the print-settings source it sets RESULT_OK first. Any other non-empty type
        // leaves the screen open.
        MyToolbar toolbar = findViewById(R.id.page_top_tb);
        toolbar.resetLeftIcon().setTitle("示例钱包")
                .setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onLeftClick() {
                if (TextUtils.isEmpty(sourceType)) {
                    finish();
                } else if (sourceType.equals("PrintSettingActivity")) {
                    Intent intent = new Intent(WalletActivity.this, PrintSettingActivity.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        firstMoneyRadio = findViewById(R.id.rb_first);
        secondMoneyRadio = findViewById(R.id.rb_second);
        thirdMoneyRadio = findViewById(R.id.rb_third);
        fourthMoneyRadio = findViewById(R.id.rb_fourth);
        hintLayout = findViewById(R.id.hint_layout);
        // 默认选第二个
        firstMoneyRadio.setChecked(false);
        // The second amount is the default choice, so submitRecharge always finds one checked
        // unless the user's clicks change it.
        secondMoneyRadio.setChecked(true);
        thirdMoneyRadio.setChecked(false);
        fourthMoneyRadio.setChecked(false);
        // The four buttons form a single-choice group by hand: onClick checks the tapped one and
        // unchecks the other three.
        firstMoneyRadio.setOnClickListener(this);
        secondMoneyRadio.setOnClickListener(this);
        thirdMoneyRadio.setOnClickListener(this);
        fourthMoneyRadio.setOnClickListener(this);
        TextView billDetailText = findViewById(R.id.tv_bill);
        billDetailText.setOnClickListener(this);
        wechatCheck = findViewById(R.id.cb_wechat);
        wechatCheck.setOnClickListener(this);
        balanceText = findViewById(R.id.tv_balance_amount);
        LinearLayout wechatLayout = findViewById(R.id.ll_wechat);
        wechatLayout.setOnClickListener(this);
        aliPayCheck = findViewById(R.id.cb_alipay);
        aliPayCheck.setOnClickListener(this);
        LinearLayout aliPayLayout = findViewById(R.id.ll_alipay);
        aliPayLayout.setOnClickListener(this);
        AppCompatButton rechargeButton = findViewById(R.id.btn_recharge);
        rechargeButton.setOnClickListener(this);
        // WeChat is the default method. submitRecharge treats any state where this box is
        // unchecked as Alipay.
        wechatCheck.setChecked(true);
        TextView balanceTransButton = findViewById(R.id.tv_balance_trans);
        balanceTransButton.setOnClickListener(this);
    }

    /**
     * Left empty because loading happens in onStart, which reruns it each time the screen becomes
     * visible again, for example after the transfer screen.
     */
    @Override
    public void initData() {

    }

    /**
     * First of two chained requests. It shows the full-page loading layout, and only a code of 0
     * continues to loadWalletSpace, which is where the loading is hidden.
     */
    private void loadData() {
        showLoadingLayout();
        OkHttpUtils.get()
                .url(API.GET_WALLET_INFO)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            walletInfo = GsonHelper.parse(response, WalletInfoBean.class);
                            if (walletInfo.getCode() == 0) {
                                loadWalletSpace();
                            } else {
                                ToastUtils.show(walletInfo.getMsg());
                                // Retry restarts the whole chain from loadData.
                                showRetry(view -> retryLoad(view));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // this::retryLoad refers to the callback's own private retryLoad, which
                        // calls the activity's loadData.
                        showRetry(this::retryLoad);
                        ToastUtils.show(getString(R.string.data_parse_fail));
                    }

                    private void retryLoad(View rootView) {
                        loadData();
                    }
                });
    }

    private void loadWalletSpace() {
        // Tagged with the activity so onDestroy can cancel it with cancelTag.
        OkHttpUtils.get()
                .url(API.GET_WALLET_SPACE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        walletSpace = GsonHelper.parse(response, WalletSpaceBean.class);
                        if (walletSpace.getCode() == 0) {
                            hideLoading();
                            populateSpaceOptions();
                        } else if (walletSpace.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(walletSpace.getMsg());
                            showRetry(view -> retryLoad(view));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showRetry(this::retryLoad);
                        ToastUtils.show(getString(R.string.data_parse_fail));
                    }

                    // Retrying after a failed option load refetches wallet info too, since the
                    // chain always starts at loadData.
                    private void retryLoad(View rootView) {
                        loadData();
                    }
                });
    }

    /**
     * Called after either SDK reports completion, using the rechargeId stored in submitRecharge.
     * Code 0 means the server sees the order as paid: it shows a success dialog and writes the new
     * balance to UserInfoManager and the label. Code 401 logs out, and any other code shows the
     * server message in a failure dialog.
     */
    private void checkRechargeStatus() {
        OkHttpUtils.post()
                .url(API.RECHARGE_STATUS)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("id", rechargeId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Closes the "paying" dialog opened in submitRecharge whatever the
                        // outcome.
                        dismissLoading();
                        try {
                            RechargeResultBean resultBean = GsonHelper.parse(response, RechargeResultBean.class);
                            if (resultBean.getCode() == 0) {
                                new DialogHelper.DialogBuilder(WalletActivity.this)
                                        .setType(DialogHelper.SUCCESS)
                                        .setCancelable(false)
                                        .setMessage("支付成功")
                                        .show();
                                // 更新余额
                                UserInfoManager.getInstance().setBalance(resultBean.getData().getBalance());
                                balanceText.setText(String.valueOf(resultBean.getData().getBalance()));
                                // 从打印设置页进入时返回结果并关闭
                                if (sourceType.equals("PrintSettingActivity")) {
                                    Intent intent = new Intent(WalletActivity.this, PrintSettingActivity.class);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } else if (resultBean.getCode() == 401) {
                                logout();
                            } else {
                                new DialogHelper.DialogBuilder(WalletActivity.this)
                                        .setType(DialogHelper.FAIL)
                                        .setMessage("支付失败：" + resultBean.getMsg())
                                        .setCancelable(false)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                    }
                });
    }

    private void submitRecharge() {
        // 2 for WeChat, 1 for Alipay. The lambda below reads this value, so the parser always
        // matches the method that was requested.
        int payType = wechatCheck.isChecked() ? 2 : 1;
        // Stays 0 if no amount button is checked. Otherwise it is the checked button's bound
        // amount, e.g. the second option's money when the default is kept.
        double money = 0;
        if (firstMoneyRadio.isChecked()) {
            money = firstMoneyRadio.getMoney();
        } else if (secondMoneyRadio.isChecked()) {
            money = secondMoneyRadio.getMoney();
        } else if (thirdMoneyRadio.isChecked()) {
            money = thirdMoneyRadio.getMoney();
        } else if (fourthMoneyRadio.isChecked()) {
            money = fourthMoneyRadio.getMoney();
        }
        // The dialog stays up through the SDK hand-off. Success paths leave it to
        // checkRechargeStatus or showPayFailure, and only the error branches below close it.
        showLoading("正在支付中，请勿退出操作");
        OkHttpUtils.post()
                .url(API.GET_WALLET_RECHARGE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("type", String.valueOf(payType))
                .addParams("money", String.valueOf(money))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        if (payType == payTypeWeChat) {
                            WeChatRechargeBean weChatRechargeBean = GsonHelper.parse(response, WeChatRechargeBean.class);
                            // A null parse result ends the attempt with a retry toast before any
                            // field is read.
                            if (weChatRechargeBean == null) {
                                dismissLoading();
                                ToastUtils.show("下单失败，请重试");
                                return;
                            }
                            if (weChatRechargeBean.getCode() == 0) {
                                // Stored before launching WeChat so the status check triggered by
                                // the later WeChatPayEvent can send it.
                                rechargeId = weChatRechargeBean.getData().getRechargeId();
                                launchWeChatPay(weChatRechargeBean);
                            } else if (weChatRechargeBean.getCode() == 401) {
                                logout();
                            } else {
                                dismissLoading();
                                ToastUtils.show(weChatRechargeBean.getMsg());
                            }
                        } else {
                            ALIRechargeBean aliRechargeBean = GsonHelper.parse(response, ALIRechargeBean.class);
                            if (aliRechargeBean.getCode() == 0) {
                                // Starts the Alipay thread, then stores the id. The thread's
                                // completion message is handled on the main thread, so when this
                                // callback also runs there, rechargeId is set before
                                // checkRechargeStatus reads it.
                                startAlipayAsync(aliRechargeBean.getData().getAlipayBody());
                                rechargeId = aliRechargeBean.getData().getRechargeId();
                            } else if (aliRechargeBean.getCode() == 401) {
                                logout();
                            } else {
                                dismissLoading();
                                ToastUtils.show(aliRechargeBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.data_parse_fail));
                    }
                });
    }

    /**
     * Shows the balance only when data is present and non-negative. It binds up to four options by
     * list index: a list of six fills all four buttons and ignores the rest, and a list of two
     * leaves the third and fourth buttons as laid out. Any exception is caught, so malformed data
     * can leave the screen partly filled.
     */
    private void populateSpaceOptions() {
        try {
            if (null != walletInfo.getData() && walletInfo.getData().getBalance() >= 0) {
                balanceText.setText(String.valueOf(walletInfo.getData().getBalance()));
                balance = walletInfo.getData().getBalance();
            }
            for (int i = 0; i < walletSpace.getData().size(); i++) {
                switch (i) {
                    case 0:
                        firstMoneyRadio.bindData(walletSpace.getData().get(0).getMoney(),
                                walletSpace.getData().get(0).getCouponNum());
                        break;
                    case 1:
                        secondMoneyRadio.bindData(walletSpace.getData().get(1).getMoney(),
                                walletSpace.getData().get(1).getCouponNum());
                        break;
                    case 2:
                        thirdMoneyRadio.bindData(walletSpace.getData().get(2).getMoney(),
                                walletSpace.getData().get(2).getCouponNum());
                        break;
                    case 3:
                        fourthMoneyRadio.bindData(walletSpace.getData().get(3).getMoney(),
                                walletSpace.getData().get(3).getCouponNum());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread
     * instead of the main thread.
     */
    private void startAlipayAsync(final CharSequence alipayBody) {
        String payInfo = alipayBody.toString();
        Runnable payRunnable = () -> payWithAlipay(payInfo);
        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    private void payWithAlipay(String payInfo) {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(WalletActivity.this);
        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(payInfo, true);
        // The completion is wrapped in a message with payMessageWhat so the handler runs
        // checkRechargeStatus on the main thread.
        Message msg = new Message();
        msg.what = payMessageWhat;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private void launchWeChatPay(WeChatRechargeBean weChatRechargeBean) {
        // The API object is created without an app id. The id comes from the order response and is
        // registered before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        WeChatRechargeBean.DataBean data = weChatRechargeBean.getData();
        //将应用的appId注册到微信
        api.registerApp(data.getAppid());
        // Every PayReq field is copied from the server's order data. The sign covers these values,
        // so they are passed through unchanged.
        PayReq req = new PayReq();
        req.appId = data.getAppid();

        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        req.packageValue = data.getPackageX();
        req.nonceStr = data.getNoncestr();
        req.timeStamp = data.getTimestamp();
        req.sign = data.getSign();
        //调用微信支付
        api.sendReq(req);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the amount buttons, the payment rows and boxes, the recharge
        // button, the bill link and the transfer entry.
        int id = view.getId();
        if (id == R.id.rb_first) {
            firstMoneyRadio.setChecked(true);
            secondMoneyRadio.setChecked(false);
            thirdMoneyRadio.setChecked(false);
            fourthMoneyRadio.setChecked(false);
        } else if (id == R.id.rb_second) {
            firstMoneyRadio.setChecked(false);
            secondMoneyRadio.setChecked(true);
            thirdMoneyRadio.setChecked(false);
            fourthMoneyRadio.setChecked(false);
        } else if (id == R.id.rb_third) {
            firstMoneyRadio.setChecked(false);
            secondMoneyRadio.setChecked(false);
            thirdMoneyRadio.setChecked(true);
            fourthMoneyRadio.setChecked(false);
        } else if (id == R.id.rb_fourth) {
            firstMoneyRadio.setChecked(false);
            secondMoneyRadio.setChecked(false);
            thirdMoneyRadio.setChecked(false);
            fourthMoneyRadio.setChecked(true);
        } else if (id == R.id.cb_wechat || id == R.id.ll_wechat) {
            wechatCheck.setChecked(true);
            aliPayCheck.setChecked(false);
        } else if (id == R.id.cb_alipay || id == R.id.ll_alipay) {
            wechatCheck.setChecked(false);
            aliPayCheck.setChecked(true);
        } else if (id == R.id.btn_recharge) {
            // Submits only when FastClickUtil.canClick() allows, so rapid taps on the recharge button
            // do not create several orders.
            if (FastClickUtil.canClick()) {
                submitRecharge();
            }
        } else if (id == R.id.tv_bill) {
            // Opens the bill log page in a web view through the base activity.
            openWebView("http://wallet.example:9889/walletLog", "1");
        }else if(id==R.id.tv_balance_trans) {
            // A balance of zero or less shows a toast instead. Otherwise the balance travels to
            // the transfer screen under the key "amount".
            Bundle bundle =new Bundle();
            if(balance<=0) {
                ToastUtils.show("您的可用余额为0");
            }else {
                bundle.putDouble("amount",balance);
                openActivityWithBundle(TransBalanceActivity.class,bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels tagged requests so their callbacks do not touch views after destruction.
        // Clearing the handler drops a pending Alipay message so it cannot start a status check
        // afterward.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as the toolbar icon. It returns false without calling super,
        // so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(sourceType)) {
                finish();
            } else if (sourceType.equals("PrintSettingActivity")) {
                Intent intent = new Intent(this, PrintSettingActivity.class);
                setResult(RESULT_OK,intent);
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because onStart repeats. A sticky subscriber receives an event
        // posted with postSticky while the screen was stopped, e.g. while the WeChat app was in
        // front, as soon as it registers here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reloads wallet data on every start. The response callbacks arrive later, so sourceType
        // is set first even though it is read after this call.
        loadData();
        if(null!=getIntent().getExtras()) {
            sourceType = getIntent().getExtras().getString("type");
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onWeChatPayResult(WeChatPayEvent event) {
        // Removing the sticky event stops it from being delivered again at the next registration,
        // which would repeat the status check or the failure dialog.
        EventBus.getDefault().removeStickyEvent(event);
        // Any other status string matches no case and is ignored, leaving the paying dialog open.
        switch (event.payStatus) {
            case "pay_success":
                checkRechargeStatus();
                break;
            case "PAY_FAIL":
            case "pay_cancel":
                //延迟一秒后提示支付失败
                new Handler().postDelayed(this::showPayFailure, 1000);
                break;
        }
    }

    private void showPayFailure() {
        // Skips the dialog only when the activity is both finishing and destroyed.
        if (isFinishing() && isDestroyed()) return;
        dismissLoading();
        new DialogHelper.DialogBuilder(WalletActivity.this)
                .setType(DialogHelper.FAIL)
                .setMessage("支付失败：订单未支付")
                .show();
    }

    /**
     * The hint helpers below delegate to HintHelper, which draws into the layout returned by
     * getHintLayout.
     */
    public void showRetry(View.OnClickListener listener) {
        HintHelper.showRetry(this, listener);
    }

    @Override
    public HintLayout getHintLayout() {
        // Supplies the HintLayout that HintHelper uses for the loading, retry and hint states.
        return hintLayout;
    }

    public void showLoadingLayout() {
        HintHelper.showLoadingLayout(this);
    }

    @Override
    public void hideLoading() {
        HintHelper.hideLoading(this);
    }

    @Override
    public void showHint(Drawable image, CharSequence message, View.OnClickListener listener) {
        HintHelper.showHint(this, image, message, listener);
    }

    @Override
    public void showHintMessage(int message) {
        HintHelper.showHintMessage(this, message);
    }

    @Override
    public void showHintAction(int drawableResId, int textResId, View.OnClickListener listener) {
        HintHelper.showHintAction(this, drawableResId, textResId, listener);
    }
}
