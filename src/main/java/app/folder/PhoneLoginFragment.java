/*
 * Runs the phone-number page of the code login. The page validates the number, stores it on
 * CodeLoginActivity and either requests an SMS code or moves straight to the PIN page. The
 * decision rests on static state in CodeLoginActivity: countdownSeconds, which is -1 while no
 * countdown runs, and codePhone, the number the last code was sent to. One fixed number and a
 * pending agreement dialog take separate paths before the normal countdown check. updateCountdown
 * redraws the send button from the seconds it is given, and onClick routes the three tappable
 * views.
 */
package app.folder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.MsgBean;
import com.fenvonix.fastprint.ui.activity.CodeLoginActivity;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.dialog.AgreementDialog;
import app.util.PhoneValidator;

import toast.ToastUtils;

import okhttp3.Call;

public class PhoneLoginFragment extends BaseFragment<CodeLoginActivity> {
    public TextView sendCodeView;
    public EditText phoneEdit;
    public CheckBox agreeCheckBox;
    public TextView userAgreementView;
    public TextView privacyView;

    /**
     * Shared activity whose phone, countdown and page switching this fragment drives.
     */
    public CodeLoginActivity loginActivity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_login;
    }

    @Override
    public void initView() {
        sendCodeView = findViewById(R.id.get_verification_code);
        phoneEdit = findViewById(R.id.phone_edit);
        agreeCheckBox = findViewById(R.id.checkbox);
        userAgreementView = findViewById(R.id.user_agreement);
        privacyView = findViewById(R.id.privacy_agreement);

        // All three views report to this fragment's onClick, which tells them apart by view id.
        sendCodeView.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    /**
     * 提交手机号码
     */
    public final void submitPhone() {
        final String phone = phoneEdit.getText().toString();
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.show("请输入正确的手机号码！");
            return;
        }

        // 将手机号码共享给 CodeLoginActivity（PinInputFragment 读取 loginActivity.phone）
        loginActivity.phone = phone;

        // 该号码不发送验证码，直接进入下一页
        if (phone.equals("13800000000")) {
            if (CodeLoginActivity.countdownSeconds == -1) {
                loginActivity.startInitialCountdown();
            }
            if (loginActivity != null) {
                loginActivity.showPinInputPage();
            }
            return;
        }

        // 未勾选协议
        if (!agreeCheckBox.isChecked()) {
            // When the box is unchecked, the request is sent only from the dialog's right button.
            // That path sends a code without the countdown check further down.
            AgreementDialog dialog = new AgreementDialog(getActivity());
            dialog.setTitle("我已阅读并且用户协议？")
                    .setLeftText("取消")
                    .setRightText("同意并继续")
                    .setListener(new AgreementDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onRightClick() {
                            sendCode(phone);
                            agreeCheckBox.setChecked(true);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .show();
            return;
        }

        // Only while no countdown runs is a new code requested; otherwise the next page opens and
        // the code already sent is reused. A countdown for another number is cancelled first.
        if (loginActivity != null) {
            // Cancelling when the number differs from codePhone is what lets a new code be
            // requested for the new number.
            if (!phone.equals(CodeLoginActivity.codePhone)) loginActivity.cancelCountdown();
            if (CodeLoginActivity.countdownSeconds == -1) {
                sendCode(phone);
            } else {
                loginActivity.showPinInputPage();
            }
        }
    }

    /**
     * 发送验证码
     */
    public final void sendCode(String phone) {
        // The phone number is appended straight to the endpoint path, and the x-sms-type header
        // selects the login template.
        showLoading("请稍候...");
        OkHttpUtils.get().url(API.SEND_VERIFICATION_CODE + phone)
                .tag(this)
                .addHeader("x-sms-type", "userLogin")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        try {
                            // An empty body ends the callback silently after the loading view has
                            // been dismissed.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            final MsgBean bean = GsonHelper.parse(response, MsgBean.class);
                            if (bean.getCode() == 0) {
                                ToastUtils.show("验证码发送成功~");
                                if (loginActivity != null) {
                                    // codePhone is recorded only on success, so a failed send
                                    // leaves the earlier number in place for the comparison in
                                    // submitPhone.
                                    CodeLoginActivity.codePhone = phone;
                                    loginActivity.startInitialCountdown();
                                    loginActivity.showPinInputPage();
                                }
                            } else {
                                ToastUtils.show(bean.getMsg());
                                // On a rejected request the button is made clickable again and
                                // relabelled, so the user can retry.
                                sendCodeView.setClickable(true);
                                sendCodeView.setTextColor(getResources().getColor(2131099998));
                                sendCodeView.setText("重新获取");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("短信发送失败，服务器返回异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show("验证码发送失败：" + e.getMessage());
                    }
                });
    }

    /**
     * 更新发送验证码的倒计时文字
     */
    public void updateCountdown(int seconds) {
        if (sendCodeView != null) {
            if (seconds > 0) {
                sendCodeView.setBackgroundResource(R.drawable.btn_disable);
                sendCodeView.setText(String.format("%s秒后重新获取", seconds));
            } else {
                sendCodeView.setBackgroundResource(R.drawable.bg_corner_main);
                sendCodeView.setText("重新获取");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_verification_code) {
            submitPhone();
        } else if (id == R.id.user_agreement) {
            Bundle bundle = new Bundle();
            bundle.putString("url", API.USER_AGREEMENT);
            bundle.putString("title", "用户服务条款");
            openActivityWithExtras(CommonWebViewActivity.class, bundle);
        } else if (id == R.id.privacy_agreement) {
            Bundle bundle = new Bundle();
            bundle.putString("url", API.PRIVACY_AGREEMENT);
            bundle.putString("title", "隐私协议");
            openActivityWithExtras(CommonWebViewActivity.class, bundle);
        }
    }

    @Override
    public void onDestroy() {
        // Pending code requests are cancelled before the base class tears down.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus moves and the keyboard opens only when the phone field is empty, 500 ms after
        // resume.
        if (phoneEdit.getText().length() < 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    phoneEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(phoneEdit, 0);
                }
            }, 500);

        }
    }
}
