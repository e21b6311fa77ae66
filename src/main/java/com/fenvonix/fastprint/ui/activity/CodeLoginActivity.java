/*
 * Runs the two-step SMS login screen. A non-swipeable ViewPager2 holds a phone page and a PIN
 * page, and both fragments keep a back-reference to this activity and call into it. A static
 * countdownSeconds carries the resend countdown across pages and across pause and resume, and -1
 * means no countdown is running. submitLogin checks the input and posts the phone and code. On
 * success the tokens are stored first and then used to fetch the user profile, and only that
 * second reply opens MainActivity and closes this screen.
 */
package com.fenvonix.fastprint.ui.activity;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.folder.PhoneLoginFragment;
import app.folder.PinInputFragment;
import toast.ToastUtils;
import app.util.PhoneValidator;
import app.util.SpUtils;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.response.UserInfoBean;
import com.fenvonix.fastprint.bean.response.VerificationLoginBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import okhttp3.Call;

public class CodeLoginActivity extends BaseActivity {

    public String phone = "";
    public String code = "";
    public ViewPager2 viewPager;
    /**
     * Remaining seconds of the active countdown, kept in a static so every instance sees it. -1
     * means none, and onResume restarts only when the value is above zero.
     */
    public static int countdownSeconds = -1;
    /** The number that the countdown's code was sent to. */
    public static String codePhone;
    public PhoneLoginFragment phoneLoginFragment;
    public PinInputFragment pinInputFragment;
    public ImageView backButton;
    /**
     * Handle to the running interval. startCountdown replaces it each time and cancelCountdown
     * clears it.
     */
    public Disposable countdownDisposable;

    /**
     * 开始倒计时
     */
    public void startInitialCountdown() {
        // Starting at 60 makes the fragments show 59 first, because the first tick arrives at once
        // with value 1.
        startCountdown(60);
    }

    /**
     * 提交登录请求
     */
    public void submitLogin() {
        // The phone is checked first, then the code, and checking stops at the first failure, so a
        // bad phone number hides an empty code. Nothing is sent unless both pass.
        if (!PhoneValidator.isValidPhone(phone)) {
            ToastUtils.show("请输入正确的手机号码！");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return;
        }

        requestVerificationLogin(phone, code);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initViews() {
        backButton = findViewById(R.id.back_button);
        // After a recreation the pager keeps the pages that the fragment manager restored (tagged
        // "f" and their position), so those are the ones this screen drives.
        Fragment restoredPhone = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment restoredPin = getSupportFragmentManager().findFragmentByTag("f1");
        // A restored fragment is reused and rewired to this activity so its callbacks reach the
        // new instance. A fresh one is built only when none was restored.
        phoneLoginFragment = restoredPhone != null ? (PhoneLoginFragment) restoredPhone : new PhoneLoginFragment();
        phoneLoginFragment.loginActivity = this;
        pinInputFragment = restoredPin != null ? (PinInputFragment) restoredPin : new PinInputFragment();
        pinInputFragment.loginActivity = this;

        viewPager = findViewById(R.id.viewpager);
        // A limit of 2 keeps both pages created, so countdown updates also reach the page that is
        // not on screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new LoginPagerAdapter(this));
        // Swiping is off, so pages change only through showPinInputPage, the back button and the
        // back key.
        viewPager.setUserInputEnabled(false);
        backButton.setOnClickListener(this);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // 倒计时状态恢复
                if (CodeLoginActivity.countdownSeconds != -1) {
                    if (position == 0 && phoneLoginFragment != null) {
                        phoneLoginFragment.updateCountdown(CodeLoginActivity.countdownSeconds);
                    }
                    if (position == 1 && pinInputFragment != null) {
                        pinInputFragment.showCountdown(CodeLoginActivity.countdownSeconds);
                    }
                }
            }
        });
    }

    /**
     * 请求登录
     * @param phone 手机号
     * @param code 验证码
     */
    public final void requestVerificationLogin(String phone, String code) {
        // On success the loading dialog stays up because fetchUserInfo takes over. Every failure
        // branch dismisses it.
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
                               VerificationLoginBean verificationLoginBean = GsonHelper.parse(
                                       response,
                                       VerificationLoginBean.class
                               );
                               // Code 0 is success. Any other code shows the server's message and
                               // leaves the user on this screen.
                               if (verificationLoginBean.getCode() == 0) {
                                   UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED);
                                   SpUtils.getDefault().putBoolean(
                                           "agree_agreement",
                                           true
                                   );
                                   // 保存 token 信息
                                   TokenManager.getInstance().update(
                                           verificationLoginBean.getData().getToken_type(),
                                           verificationLoginBean.getData().getAccess_token(),
                                           verificationLoginBean.getData().getRefresh_token()
                                   );
                                   // 获取用户信息成功后会自动跳转主页面
                                   fetchUserInfo();
                               } else {
                                   dismissLoading();
                                   ToastUtils.show(verificationLoginBean.getMsg());
                               }
                           } catch (Exception e) {
                               // A reply that cannot be parsed, or whose data is missing, lands
                               // here and shows the generic error instead of ending the callback
                               // with an exception.
                               e.printStackTrace();
                               dismissLoading();
                               ToastUtils.show(getString(R.string.application_error_occured));
                           }
                       }

                       @Override
                       public void onError(Call call, Exception e, int id) {
                           dismissLoading();
                           ToastUtils.show("登录失败：" + call.toString());
                       }
                   });
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        showLoading("");
        OkHttpUtils.get()
                   .url(API.USER_INFO)
                   .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                   .build()
                   .execute(new StringCallback() {
                       @Override
                       public void onResponse(String response, int id) {
                           dismissLoading();
                           // The parsed profile goes to UserInfoManager as it is. Listeners
                           // receive the login event before MainActivity opens and this screen
                           // finishes.
                           UserInfoBean userInfoBean = GsonHelper.parse(
                                   response,
                                   UserInfoBean.class
                           );
                           UserInfoManager.getInstance().update(userInfoBean);
                           EventBus.getDefault().post(new LoginStateChangeEvent("login"));
                           openActivity(MainActivity.class);
                           finish();
                       }

                       @Override
                       public void onError(Call call, Exception e, int id) {
                           dismissLoading();
                           ToastUtils.show(getString(R.string.application_error_occured));
                       }
                   });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_code_login;
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event
    ) {
        // On the PIN page the back key returns to the phone page instead of leaving. Any other
        // page or key uses the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() == 1) {
            // 当前是第二页，跳回第一页
            viewPager.setCurrentItem(0);
            return false; // 拦截返回事件，不退出 Activity
        }
        // 其他情况走默认逻辑
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            // Matches the back key: from the PIN page it animates back to the phone page, and from
            // the phone page it closes the screen.
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0, true);
            } else {
                finish();
            }
        }
    }

    /**
     * 恢复倒计时显示
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts from the saved remaining seconds. For example, a saved 42 starts a 42-tick run
        // that shows 41 at once.
        if (countdownSeconds > 0) {
            // 若之前有任务还在运行，先取消
            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                countdownDisposable.dispose();
                countdownDisposable = null;
            }
            // 恢复剩余倒计时
            startCountdown(countdownSeconds);
        }
    }


    /**
     * 启动倒计时
     * @param totalSeconds 总秒数
     */
    public final void startCountdown(int totalSeconds) {

        // Emits 1 to totalSeconds, the first at once and then one per second. AutoDispose ends the
        // subscription at the lifecycle event matching the one it started in: a run started in
        // onResume ends at onPause, which is why onResume starts it again from countdownSeconds.
        countdownDisposable = Observable.intervalRange(
                1,                 // 起始值
                totalSeconds,      // 总共发多少次
                0,                 // 初始延迟
                1,                 // 之后间隔 1s
                TimeUnit.SECONDS
        )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(tick -> {
                    // For totalSeconds 60, ticks 1 to 59 show and store 59 down to 1. Tick 60
                    // falls to the else branch, which shows 0 and resets the countdown to -1.
                    if (tick < totalSeconds) {
                        int remaining = (int) (totalSeconds - tick);

                        if (phoneLoginFragment != null) {
                            phoneLoginFragment.updateCountdown(remaining);
                        }
                        if (pinInputFragment != null) {
                            pinInputFragment.showCountdown(remaining);
                        }

                        countdownSeconds = (int) (totalSeconds - tick);
                    } else {
                        if (phoneLoginFragment != null) {
                            phoneLoginFragment.updateCountdown(0);
                        }
                        if (pinInputFragment != null) {
                            pinInputFragment.showCountdown(0);
                        }
                        cancelCountdown();
                    }
                });
    }

    public void showPinInputPage() {
        viewPager.setCurrentItem(1, true);
    }

    public final void cancelCountdown() {
        // The shared value is reset first, so scroll callbacks and onResume see no countdown even
        // when no subscription is live.
        countdownSeconds = -1;
        // 中断倒计时
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    public class LoginPagerAdapter extends FragmentStateAdapter {

        public LoginPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the held instances, not new ones, so the activity's references point at the
            // fragments the pager shows. Any position other than 1 gives the phone page.
            if (position == 1) {
                return pinInputFragment;
            } else {
                return phoneLoginFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 2; // 有两个页面
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static countdown, so a later opening of this screen starts with none running.
        cancelCountdown();
    }
}
