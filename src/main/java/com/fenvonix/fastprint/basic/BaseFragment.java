/*
 * Base class for fragments hosted by a BaseActivity. It inflates the layout from getLayoutId and
 * runs initView then initData on the first onResume after each view creation; dataLoaded is reset
 * in onCreateView and onDestroyView, so a recreated view loads again. The host is cached in
 * activity from onAttach to onDetach and is used for transitions, keyboard hiding and finishing.
 * Helpers cover launching activities with a fade, a reused loading dialog, delayed tasks through
 * HandlerHelper that are removed on detach, one-shot result callbacks, and a logout that clears
 * session state and shows a re-login dialog.
 */
package com.fenvonix.fastprint.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.igexin.sdk.PushManager;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;

import app.file.KeyboardHelper;
import app.util.SpUtils;

import dialog.ChoiceDialog;
import dialog.LoadingDialogBuilder;

import action.ClickAction;
import click.ClickDispatcher;
import action.ContextAction;
import action.HandlerAction;
import action.HandlerHelper;
import action.ViewAction;

import org.greenrobot.eventbus.EventBus;

import session.SessionCleaner;

import app.dialog.AgreementDialog;

public abstract class BaseFragment<A extends BaseActivity> extends Fragment implements
        ViewAction, ContextAction, ClickAction, HandlerAction, View.OnTouchListener{

    /**
     * Activity 对象
     */
    public A activity;

    /**
     * Fragment 根布局对象
     */
    public View view;

    /**
     * 是否加载过布局
     */
    public boolean dataLoaded;

    /**
     * 加载中dialog
     */
    public ChoiceDialog loadingDialog;

    /**
     * 退出登录dialog
     */
    public AgreementDialog exitDialog;

    /**
     * 返回监听
     */
    public BaseActivity.OnActivityResultListener pendingResultCallback;

    /**
     * 请求码
     */
    public int requestCode;

    /**
     * 通知所在的 BaseActivity
     */
    public void notifyActivity(Activity activity) {
        // A null host and a host that is not a BaseActivity are ignored, so this does nothing
        // outside a BaseActivity.
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onFragmentNotify();
        }
    }

    @Override
    public View getView() {
        // Returns the field rather than the framework's view, so it is null before onCreateView
        // inflates and after onDestroyView clears it.
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast to A is erased to its bound BaseActivity, so attaching to a host that is not a
        // BaseActivity throws ClassCastException here.
        activity = (A) requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reset so that the next onResume runs loadData for this new view.
        dataLoaded = false;
        if (getLayoutId() > 0) {
            // Inflated with a null parent, so the root's XML layout params are not resolved
            // against container; a getLayoutId of zero or less produces no view.
            view = inflater.inflate(getLayoutId(), null);
            return view;
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the root consume every touch through onTouch, which also hides the keyboard on
        // press.
        view.setOnTouchListener(this);
    }

    public <V extends View> V findViewById(@IdRes int id) {
        // Searches only inside the inflated root and throws NullPointerException when called while
        // view is null.
        return view.findViewById(id);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The fade is skipped when the host is null (detached) or already finishing.
        if (null != activity && !activity.isFinishing()){
            activity.overridePendingTransition(R.anim.my_app_fade_in_200, R.anim.my_app_fade_out_200);
        }
    }

    /**
     * 延迟执行
     */
    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        return HandlerHelper.postDelayed(this, action, delayMillis);
    }

    @Override
    public boolean postAtTime(Runnable action, long time) {
        return HandlerHelper.postAtTime(this, action, time);
    }

    /**
     * 移除所有待执行的任务
     */
    public void removeCallbacks() {
        HandlerHelper.removeCallbacks(this);
    }

    @Override
    public void onClick(View view) {
        ClickDispatcher.dispatch(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads once per view: later resumes return here until dataLoaded is reset by view
        // recreation.
        if (dataLoaded) return;
        dataLoaded = true;
        // 加载数据
        loadData();
    }

    public void loadData() {
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void openActivity(Class activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        startActivity(intent);
    }

    public void openActivityWithExtras(Class activityClass, Bundle extra) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtras(extra);
        startActivity(intent);
    }

    public void openActivityForResult(Class activityClass, Bundle extra) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtras(extra);
        // The request code is always 100; onActivityResult below passes a result to
        // pendingResultCallback only when its requestCode field matches the incoming code.
        startActivityForResult(intent, 100);
    }

    /**
     * @param url  链接
     * @param type 类型
     */
    public void openWebView(String url, String type) {
        // TextUtils.isEmpty treats null as empty, so a missing url or type silently opens nothing.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
            return;
        }
        // The web activity gets url, token, phone and type as string extras; token and phone are
        // read from the managers at call time, so after logout the token passed is the empty
        // string logout stored.
        Bundle mBundle = new Bundle();
        mBundle.putString("url", url);
        // token传给进去
        mBundle.putString("token", TokenManager.getInstance().getAccessToken());
        // 手机号传进去
        mBundle.putString("phone", UserInfoManager.getInstance().getMobile());
        // 类型
        mBundle.putString("type", type);
        openActivityWithExtras(CommonWebViewActivity.class, mBundle);
    }

    /**
     * 显示加载对话框
     */
    public void showLoading(String content) {
        try {
            // The dialog is built once and then reused, so content only takes effect on the first
            // call and later messages are ignored; any exception while creating or showing it is
            // printed and swallowed.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialogBuilder(getContext())
                        .setMessage(content)
                        .setCancelable(false)
                        .create();
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭加载对话框（延迟300毫秒）
     */
    public void dismissLoadingDelayed() {
        // Posted through HandlerHelper, so the pending dismiss is dropped if the fragment detaches
        // within the 300 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, 300);
    }

    /**
     * Closes the loading that the host showed when the list started to refresh.
     */
    public void hideActivityLoading(Activity host) {
        // instanceof is false for null, so a null or non-BaseActivity host is ignored.
        if (host instanceof BaseActivity) {
            ((BaseActivity) host).dismissLoading();
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Local state is cleared and the sticky LoginStateChangeEvent is posted on every call,
        // even when the dialog is already up; being sticky, the event is also delivered to
        // subscribers that register later.
        SpUtils.getDefault().preserveAgreement();
        UserStatus.getInstance().setMyState(MyState.NOT_LOGGED_IN);
        TokenManager.getInstance().setAccessToken("");
        TokenManager.getInstance().setRefreshToken("");

        SessionCleaner.clear();

        PushManager.getInstance().turnOffPush(getContext());
        EventBus.getDefault().postSticky(new LoginStateChangeEvent("exit"));
        // Only one expiry dialog is shown at a time; a repeated logout while it is visible returns
        // here after clearing state again.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        exitDialog = new AgreementDialog(getContext());
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setLeftText("取消")
                .setTitle("您的登录信息已过期，请重新登录！")
                .setRightText("重新登录")
                .setListener(new AgreementDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        // Both buttons close the loading dialog and the expiry dialog; only the
                        // right one goes on to the agreement check.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightClick() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        // Any exception is ignored, including a ClassCastException when the host
                        // is not a MainActivity or a NullPointerException when detached, so the
                        // dialogs just close.
                        try {
                            ((MainActivity) getActivity()).checkUserAgreement();
                        } catch (Exception e) {
                        }
                    }
                })
                .show();
    }

    /**
     * 和 Activity 通信的方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is cleared after one use, so each registered callback receives at most one
        // result; any other code goes to the default handling.
        if (this.pendingResultCallback != null && this.requestCode == requestCode) {
            // 如果这是一个等待中的result，那么调用回调
            pendingResultCallback.onActivityResult(resultCode, data);
            pendingResultCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        dataLoaded = false;
        // Cleared together with dataLoaded, so a recreated view is inflated and loaded from
        // scratch.
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Pending delayed tasks are removed before activity is cleared, so no task posted through
        // HandlerHelper runs after detach.
        removeCallbacks();
        activity = null;
        super.onDetach();
    }

    /**
     * 带动画结束所在的 Activity
     */
    public void finishWithAnimation() {
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
            // Applied right after finish so the push-right animation replaces the default exit
            // transition.
            activity.overridePendingTransition(R.anim.push_right_pop_in, R.anim.push_right_pop_out);
        }
    }

    /**
     * 按下时隐藏输入法，并消费触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // 手指按下屏幕
            case MotionEvent.ACTION_DOWN:
                // Uses the cached host, so it relies on the fragment being attached.
                KeyboardHelper.hideKeyboardOutside(event, activity.getCurrentFocus(), activity);
                break;
        }
        // Returning true consumes the whole gesture, including events other than ACTION_DOWN, so
        // views beneath the root receive none of them.
        return true;
    }

}
