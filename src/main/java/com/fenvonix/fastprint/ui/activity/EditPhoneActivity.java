/*
 * Lets the signed-in user replace their phone number: a typed number is checked, an SMS code is
 * requested for it, and the number plus code are posted to the server under the bearer token. The
 * code button runs a per-second countdown that locks it. The remaining count lives in a static
 * field, so onResume can restart the stream after the lifecycle scope has disposed it. A server
 * reply with code 0 succeeds, 401 logs out, and any other code shows the server message.
 */
package com.fenvonix.fastprint.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.util.PhoneValidator;

import dialog.DialogHelper;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.MsgBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import click.ClickDispatcher;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import toast.ToastUtils;

import io.reactivex.disposables.Disposable;

import okhttp3.Call;

import com.uber.autodispose.AutoDispose;

import listener.ToolbarClickListener;

public class EditPhoneActivity extends BaseActivity {

    private EditText phoneEdit;
    private TextView verifyCodeTextView;
    private EditText verifyCodeEdit;

    /**
     * Remaining seconds of the code countdown, or -1 when none is running. Being static, it
     * belongs to the class rather than to one screen instance, so a reopened or recreated
     * EditPhoneActivity in the same process still sees it and keeps the button locked.
     */
    private static int countdownSeconds = -1;
    /**
     * Handle to the running countdown stream; it is set to null once cancelled, so callers check
     * it before disposing.
     */
    private Disposable countdownDisposable;

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.toolbar);
        phoneEdit = findViewById(R.id.phone_et);
        verifyCodeTextView = findViewById(R.id.verify_code_tv);
        verifyCodeEdit = findViewById(R.id.verify_code_et);
        AppCompatButton submitButton = findViewById(R.id.submit_btn);

        toolbar.resetLeftIcon().setTitle("修改手机号").setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onBackClick() {
                        finish();
                    }
                });
        verifyCodeTextView.setOnClickListener(this::onGetCodeClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_phone_activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A positive count means a countdown was cut short, for example when the lifecycle scope
        // disposed it on pause; the label resumes from the last shown value rather than from 60.
        if (countdownSeconds > 0) { // 说明正在倒计时
            // Any stream still alive is disposed first, so two subscriptions never write to the
            // same label.
            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                countdownDisposable.dispose();
                countdownDisposable = null;
            }
            startCountdown(countdownSeconds);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown(int max) {
        // intervalRange(1, max, 0, 1, SECONDS) emits 1 to max, the first at once and then one per
        // second. With max 60 the label reads 59秒 down to 1秒, and tick 60 takes the else branch
        // that unlocks the button. AutoDispose ties the subscription to the activity lifecycle and
        // ends it at the event matching the one it started in, such as pause for a stream started
        // while resumed.
        countdownDisposable = Observable.intervalRange(1, max, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(tick -> {
                    if (tick < max) {
                        verifyCodeTextView.setClickable(false);
                        verifyCodeTextView.setTextColor(getResources().getColor(R.color.color999));
                        String second = String.valueOf(max - tick);
                        verifyCodeTextView.setText(String.format("%s秒", second));
                        // Saved after each tick so onResume knows how many seconds remain.
                        countdownSeconds = (int) (max - tick);
                    } else {
                        verifyCodeTextView.setClickable(true);
                        verifyCodeTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                        verifyCodeTextView.setText("重新获取");
                        // Resets the count to -1, so onResume will not restart a finished
                        // countdown.
                        cancelCountdown();
                    }
                });
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        // Cleared before disposing, so onResume treats the countdown as finished.
        countdownSeconds = -1;
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * 提交手机号
     */
    private void submitNewPhone() {
        String phone = phoneEdit.getText().toString();
        String code = verifyCodeEdit.getText().toString();

        // The phone is checked before the code, so an invalid number reports only the phone
        // message.
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.show("请输入正确的手机号码！");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空！");
            return;
        }
        showLoading(getString(R.string.please_wait));

        // Sends the new number and the code with the bearer token; the request is tagged with this
        // activity.
        OkHttpUtils.post()
                .url(API.BIND_NEW_PHONE)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("newMobile", phone)
                .addParams("code", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.unknown_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                        // Code 0 means the bind succeeded: the local user record takes the new
                        // number, and the screen closes 800 ms later, which leaves time to see the
                        // success dialog. Code 401 goes through logout().
                        if (baseStringBean.getCode() == 0) {
                            (new DialogHelper.DialogBuilder(EditPhoneActivity.this)).setIconType(DialogHelper.TipIcon)
                                    .setMessageRes(R.string.modify_phone_success).show();
                            UserInfoManager.getInstance().setMobile(phone);
                            postDelayed(() -> onDelayedFinish(), 800);
                        } else if (baseStringBean.getCode() == 401) {
                            logout();
                        } else {
                            ToastUtils.show(baseStringBean.getMsg());
                        }
                    }

                    private void onDelayedFinish() {
                        finish();
                    }
                });

    }

    /**
     * 获取短信验证码
     */
    private void onGetCodeClick(View view) {
        String phone = phoneEdit.getText().toString();
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.show("请输入正确的手机号码！");
        } else {
            // The countdown starts before the request so the button locks at once;
            // sendVerificationCode undoes it if the server refuses.
            startCountdown(60);
            sendVerificationCode();
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        String phone = phoneEdit.getText().toString();
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.show("请输入正确的手机号码！");
        }
        showLoading("请稍候...");
        // The phone number is appended directly to the endpoint path, and the x-sms-type header
        // marks the code as one for changing the user's number.
        OkHttpUtils.get().url(API.SEND_VERIFICATION_CODE + phone)
                .addHeader("x-sms-type", "userModify").build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show("验证码发送失败：" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        MsgBean msgBean = GsonHelper.parse(response, MsgBean.class);
                        if (msgBean.getCode() == 0) {
                            ToastUtils.show("验证码发送成功~");
                        } else {
                            // A refusal cancels the countdown and restores the label by hand,
                            // because the disposed stream never reaches the final tick that would
                            // do so.
                            ToastUtils.show(msgBean.getMsg());
                            EditPhoneActivity.this.cancelCountdown();
                            verifyCodeTextView.setClickable(true);
                            verifyCodeTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                            verifyCodeTextView.setText("重新获取");
                        }
                    }
                });
    }

    private void onSubmitClick(View view) {
        submitNewPhone();
    }

    @Override
    public void onClick(View view) {
        // 点击事件交给统一的分发处理
        ClickDispatcher.dispatch(this, view);
    }
}
