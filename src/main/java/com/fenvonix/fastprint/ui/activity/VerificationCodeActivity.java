/*
 * Lets a user log in with a phone number and a texted code. It requests a code, runs a visible
 * resend countdown, posts the number and code to get tokens, then loads the profile and opens the
 * main screen. Login starts either from the login button or as soon as four code characters are
 * typed, after the same three checks on number, code and agreement box. loginWithCode stores the
 * tokens, and fetchUserInfo then sends them as a bearer header, so that order must hold. The
 * countdown's remaining seconds are kept in a static field so that onResume can restart the timer
 * after its subscription has ended.
 */
package com.fenvonix.fastprint.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.response.MsgBean;
import com.fenvonix.fastprint.bean.response.UserInfoBean;
import com.fenvonix.fastprint.bean.response.VerificationLoginBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.util.Logger;
import app.util.PhoneValidator;

import com.uber.autodispose.AutoDispose;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import toast.ToastUtils;

import okhttp3.Call;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {
    public EditText phoneEditText, codeEditText;
    public TextView sendCodeButton;
    public CheckBox agreementCheckBox;
    /**
     * Handle of the current countdown subscription; it is set back to null whenever it is
     * disposed.
     */
    public Disposable countdownDisposable;
    /**
     * Seconds left on the resend countdown, or -1 when none is running. It is static so it
     * outlives this instance, and onResume restarts the timer only when it is above zero.
     */
    public static int countdownSeconds = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verification_code;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        TextView tvLogin = findViewById(R.id.tv_login);
        TextView tvBack = findViewById(R.id.tv_back);
        tvLogin.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        phoneEditText = findViewById(R.id.et_mobile);
        codeEditText = findViewById(R.id.pinEntryEditText);
        sendCodeButton = findViewById(R.id.tv_send_code);
        agreementCheckBox = findViewById(R.id.checkbox); // 同意协议勾选框
        TextView protocolLogTextView = findViewById(R.id.tv_protocol_log);
        sendCodeButton.setOnClickListener(this);
        protocolLogTextView.setOnClickListener(this);
        // Tapping anywhere in the agreement row flips the checkbox, not only the box itself.
        findViewById(R.id.ll_protocol)
                .setOnClickListener(this::onAgreementToggle);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.debug("test", "afterTextChanged:" + editable);
                // Reaching exactly four characters starts login without pressing the button. It
                // repeats the login button's checks, so a bad number or an unticked box only shows
                // a toast and the typed code stays in the field.
                if (editable.length() == 4) {
                    runOnUiThread(() -> {
                        String phoneNumber = phoneEditText.getText().toString();
                        if (!PhoneValidator.isValidPhone(phoneNumber)) {
                            ToastUtils.show("请输入正确的手机号码！");
                        } else if (TextUtils.isEmpty(editable)) {
                            ToastUtils.show("验证码不能为空");
                        } else if (!agreementCheckBox.isChecked()) {
                            ToastUtils.show("请认真阅读并同意用户注册协议！");
                        } else {
                            loginWithCode(phoneNumber, String.valueOf(editable));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back: // 返回按钮
                finish();
                break;
            case R.id.tv_protocol_log: // 用户注册协议链接
                Bundle bundle = new Bundle();
                bundle.putString("url", API.USER_AGREEMENT);
                bundle.putString("title", "用户注册协议");
                openActivityWithBundle(CommonWebViewActivity.class, bundle);
                break;
            case R.id.tv_send_code: // 获取验证码按钮
                String mobile = phoneEditText.getText().toString();
                if (!PhoneValidator.isValidPhone(mobile)) {
                    ToastUtils.show("请输入正确的手机号码！");
                } else {
                    // The countdown starts before the request so the button locks at once; if the
                    // server refuses, sendVerificationCode cancels it and unlocks the button.
                    startCountdown(60); // 开始倒计时
                    sendVerificationCode(); // 发送验证码
                }
                break;
            case R.id.tv_login: // 登录按钮
                String phoneNumber = phoneEditText.getText().toString();
                String verificationCode = codeEditText.getText().toString();
                if (!PhoneValidator.isValidPhone(phoneNumber)) {
                    ToastUtils.show("请输入正确的手机号码！");
                } else if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtils.show("验证码不能为空");
                } else if (!agreementCheckBox.isChecked()) {
                    ToastUtils.show("请认真阅读并同意用户注册协议！");
                } else {
                    loginWithCode(phoneNumber, verificationCode);
                }
                break;
        }
    }

    // 开始倒计时
    public final void startCountdown(int seconds) {
        // intervalRange emits 1 through seconds, the first at once and then one per second. With
        // seconds = 60, ticks 1 to 59 show 59秒 down to 1秒 and lock the button, and tick 60 arrives
        // after 59 s and restores it. AutoDispose ends the subscription at the lifecycle event
        // matching the one it started in, such as pause for a subscription made while resumed.
        countdownDisposable = Observable.intervalRange(1, seconds, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(tick -> {
                    if (tick < seconds) {
                        sendCodeButton.setClickable(false);
                        sendCodeButton.setBackgroundResource(R.drawable.rect_round_deep_gray_bg);
                        String leftNum = String.valueOf(seconds - tick);
                        sendCodeButton.setText(String.format("%s秒", leftNum));
                        // Stored on each tick so a later onResume can restart from it; for
                        // example, it holds 30 after tick 30 of 60.
                        countdownSeconds = seconds - tick.intValue();
                    } else {
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setBackgroundResource(R.drawable.rect_round_gold_bg);
                        sendCodeButton.setText("重新获取");
                        // Resets countdownSeconds to -1 so onResume does not restart a finished
                        // timer.
                        cancelCountdown();
                    }
                });
    }

    /**
     * Marks the countdown as not running even when there is nothing to dispose, and disposes only
     * a live subscription.
     */
    public final void cancelCountdown() {
        countdownSeconds = -1;
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    // 发送验证码
    public final void sendVerificationCode() {
        String mobile = phoneEditText.getText().toString();
        if (!PhoneValidator.isValidPhone(mobile)) {
            ToastUtils.show("请输入正确的手机号码！");
        }
        showLoading("请稍候...");
        // The number is appended to the send-code URL, and the x-sms-type header marks the code as
        // meant for login.
        OkHttpUtils.get()
                .url(API.SEND_VERIFICATION_CODE + mobile)
                .addHeader("x-sms-type", "userLogin")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        try {
                            if (TextUtils.isEmpty(response)) {
                                // An empty body closes the dialog without a toast and leaves the
                                // countdown running.
                                return;
                            }
                            MsgBean msgBean = GsonHelper.parse(response, MsgBean.class);
                            if (msgBean.getCode() == 0) { // 接口调用成功
                                ToastUtils.show("验证码发送成功~");
                            } else {
                                ToastUtils.show(msgBean.getMsg());
                                // On a refusal the countdown stops and the button unlocks at once
                                // so the user can retry; only the text colour changes here, not
                                // the background.
                                cancelCountdown();
                                sendCodeButton.setClickable(true);
                                sendCodeButton.setTextColor(getResources().getColor(R.color.colorGold));
                                sendCodeButton.setText("重新获取");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("短信发送失败，服务器返回异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        // A network failure leaves the countdown running, so the button stays
                        // locked until it ends.
                        ToastUtils.show("验证码发送失败：" + e.getMessage());
                    }
                });
    }

    // 切换勾选框，同意/取消协议
    private void onAgreementToggle(View view) {
        agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
    }

    // 输入验证码完成，点击登录按钮
    public final void loginWithCode(String phone, String code) {
        // On success the dialog is left open, since fetchUserInfo takes over and closes it.
        showLoading("登录中...");
        OkHttpUtils.post()
                .url(API.VERIFICATION_CODE_LOGIN)
                .addParams("mobile", phone)
                .addParams("code", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            VerificationLoginBean bean = GsonHelper.parse(response, VerificationLoginBean.class);
                            if (bean.getCode() == 0) {
                                // Tokens are stored before fetchUserInfo runs because that request
                                // reads the bearer token from TokenManager.
                                UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED); // 设定为未认证
                                TokenManager.getInstance().update(
                                        bean.getData().getToken_type(),
                                        bean.getData().getAccess_token(),
                                        bean.getData().getRefresh_token());
                                fetchUserInfo(); // 获取个人信息
                            } else {
                                // A non-zero code dismisses the loading dialog here, and an answer
                                // that cannot be read does so below.
                                dismissLoading();
                                ToastUtils.show(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissLoading();
                            ToastUtils.show("登录失败，服务器返回异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show("登录失败：" + e.getMessage());
                    }
                });
    }

    // 获取用户个人信息
    private void fetchUserInfo() {
        showLoading("");
        // Sends the tokens saved by loginWithCode as the Authorization header.
        OkHttpUtils.get().url(API.USER_INFO)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        UserInfoBean userInfoBean = GsonHelper.parse(response, UserInfoBean.class);
                        // The profile is saved before the login event is posted, so listeners see
                        // the new data; then the main screen opens and this one closes.
                        UserInfoManager.getInstance().update(userInfoBean);
                        EventBus.getDefault().post(new LoginStateChangeEvent("login"));
                        openActivity(MainActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.net_error));
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A positive count means a countdown was running when the screen was left. The old
        // subscription is disposed and a new one starts from the saved seconds; for example, 30
        // left shows 29秒 down to 1秒 before the reset.
        if (countdownSeconds > 0) {
            if (countdownDisposable != null && !countdownDisposable.isDisposed()) { // 正在倒计时
                countdownDisposable.dispose();
                countdownDisposable = null;
            }
            startCountdown(countdownSeconds);
        }
    }

}
