/*
 * Shows the user's profile (avatar, nickname, phone, certification state, balance, coupon count
 * and an unread-message dot) and routes taps to matching screens or web pages. updateUserView
 * fills the views from the UserInfoManager cache and the UserStatus state. loadUserInfo fetches
 * fresh data from the server, stores it in that cache and then calls updateUserView. It runs on
 * resume, from initData and pull-to-refresh when logged in, and after an UpdateUserInfoEvent. The
 * login and certification state decides both the text shown and whether a tap goes ahead. Network
 * calls are tagged with the fragment so onDestroy can cancel them, and the bus registration made
 * in initView is undone there too.
 */
package app.folder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dialog.ChoiceCallback;
import dialog.ChoiceDialog;
import dialog.ChoiceDialogBuilder;

import com.fenvonix.fastprint.R;
import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.message.LoginStateChangeEvent;
import com.fenvonix.fastprint.bean.message.MessageAllReadEvent;
import com.fenvonix.fastprint.bean.message.UpdateUserInfoEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.UserInfoBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.AuthenticationActivity;
import com.fenvonix.fastprint.ui.activity.ComputerCodeActivity;
import com.fenvonix.fastprint.ui.activity.EditNicknameActivity;
import com.fenvonix.fastprint.ui.activity.EditPhoneActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.MessageActivity;
import com.fenvonix.fastprint.ui.activity.MyCollectActivity;
import com.fenvonix.fastprint.ui.activity.SettingActivity;
import com.fenvonix.fastprint.ui.activity.WalletActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.file.MediaPicker;
import app.dialog.AgreementDialog;
import app.util.SpUtils;
import app.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.MessageFormat;

import toast.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click listener for every tappable row and as the MediaPicker callback. One
 * onClick therefore dispatches by view id, and onSingleSelected receives the picked avatar.
 */
public class ProfileFragment extends BaseFragment<MainActivity>  implements View.OnClickListener, MediaPicker.SingleSelectCallback {
    public ImageView avatarView;
    public TextView tipText;
    public TextView nicknameText;
    public TextView mobileText;
    public TextView certText;
    public TextView balanceText;
    public TextView couponText;
    /**
     * Visible only while the cached message count is above zero. messageAllReadEvent hides it.
     */
    public ImageView messageDot;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Pull-to-refresh handler. When logged in, loadUserInfo's callbacks stop the spinner. When
     * logged out, no request is made, so the spinner is hidden after 1000 ms instead of being left
     * running.
     */
    private void checkLoginOnRefresh() {
        if (UserStatus.getInstance().getMyState() != MyState.NOT_LOGGED_IN) {
            loadUserInfo();
        } else {
            refreshLayout.postDelayed(this::hideRefreshing, 1000);
        }
    }

    @Override
    public void initData() {
        // Uses the same login branch as checkLoginOnRefresh and adds a toast asking the user to
        // log in. onLoginStateChangeEvent also reruns this for any status other than exit.
        if (UserStatus.getInstance().getMyState() != MyState.NOT_LOGGED_IN) {
            loadUserInfo();
        } else {
            refreshLayout.postDelayed(this::hideRefreshing, 1000);
            ToastUtils.show(getString(R.string.need_login));
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void initView() {
        avatarView = findViewById(R.id.portrait);
        LinearLayout walletLayout = findViewById(R.id.wallet_layout);
        LinearLayout computerCodeLayout = findViewById(R.id.code_layout);
        ImageView nicknameArrow = findViewById(R.id.nickname_arrow);
        LinearLayout authStateLayout = findViewById(R.id.auth_state);
        tipText = findViewById(R.id.tip_text);
        nicknameText = findViewById(R.id.nickname_text);
        mobileText = findViewById(R.id.mobile_text);
        certText = findViewById(R.id.cert_text);
        ImageView messageSetting = findViewById(R.id.message_setting);
        balanceText = findViewById(R.id.balance_text);
        couponText = findViewById(R.id.coupon_text);
        ImageView message = findViewById(R.id.java_message);
        messageDot = findViewById(R.id.message_dot);
        LinearLayout myOrderLayout = findViewById(R.id.my_order);
        refreshLayout = findViewById(R.id.srl);
        LinearLayout couponLayout = findViewById(R.id.coupon_layout);
        LinearLayout problemLayout = findViewById(R.id.problem_layout);
        LinearLayout proposalLayout = findViewById(R.id.proposal_layout);
        problemLayout.setOnClickListener(this);
        LinearLayout addressLayout = findViewById(R.id.address_layout);
        addressLayout.setOnClickListener(this);
        proposalLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Posted to the view's queue, so the spinner turns on after the current layout work.
        // loadUserInfo or hideRefreshing later turns it off.
        refreshLayout.post(this::showRefreshing);
        message.setOnClickListener(this);
        authStateLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        mobileText.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        nicknameArrow.setOnClickListener(this);
        computerCodeLayout.setOnClickListener(this);
        myOrderLayout.setOnClickListener(this);
        messageSetting.setOnClickListener(this);
        findViewById(R.id.layout_collection_card).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this::checkLoginOnRefresh);
        // Fills the views from whatever is already cached, so the screen shows data before the
        // network reply arrives.
        updateUserView();
        // Registered once the views exist, so sticky events find them.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final void loadUserInfo() {
        // Sends the stored bearer token and tags the request with this fragment so that cancelTag
        // in onDestroy can drop it. It does not check login state itself: initData,
        // checkLoginOnRefresh and the update event check first, while onResume calls it directly.
        OkHttpUtils.get().url(API.USER_INFO).tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The spinner is stopped before parsing. A failure while parsing or
                            // redrawing therefore only prints the stack trace, and the spinner has
                            // already stopped.
                            refreshLayout.setRefreshing(false);
                            UserInfoBean userInfoBean = GsonHelper.parse(response, UserInfoBean.class);
                            // The cache is updated before the redraw because updateUserView reads
                            // its values from UserInfoManager.
                            UserInfoManager.getInstance().update(userInfoBean);
                            updateUserView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            // A failed request only stops the spinner. Nothing is shown to the
                            // user, and the previously displayed values stay on screen.
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    public final void showAvatarPicker() {
        new ChoiceDialogBuilder(getContext())
                .setItems("相册", "相机")
                .setListener(new ChoiceCallback<String>() {
                    @Override
                    public void onSelected(ChoiceDialog dialog, int which, String name) {
                        // The dialog callback can fire after the fragment is detached. In that
                        // case getContext() is null and the selection is ignored.
                        if (getContext() != null) {
                            File avatarDir = new File(getContext().getFilesDir(), Constant.AVATAR);
                            // The avatar directory under the app's files dir must exist before
                            // picking. If it is missing and cannot be created, no picker opens.
                            if (!avatarDir.exists() && !avatarDir.mkdirs()) {
                                return;
                            }
                            // which is the index into the item list: 0, the first item, opens the
                            // image picker, and any other index captures with the camera. Either
                            // way, the result comes back through onSingleSelected because this
                            // fragment is passed as the callback.
                            if (which == 0) {
                                MediaPicker.pickImage(requireActivity(), ProfileFragment.this, true, 30);
                            } else {
                                MediaPicker.captureImage(requireActivity(), ProfileFragment.this,true, 30);
                            }
                        }
                    }

                    @Override
                    public void onCancel(ChoiceDialog dialog) {
                        
                    }
                }).show();
    }

    // Fills the profile views from the cached user info
    public final void updateUserView() {
        // Each known state sets its own tip and certificate text, and a state matched by no branch
        // leaves both unchanged. Only the certified state shows the school, and it shows the
        // masked ID number only when the cached ID is non-empty.
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            nicknameText.setText("未登录");
            tipText.setText("您还未登录，请登录>>");
            certText.setText(R.string.not_login);
        } else if (UserStatus.getInstance().getMyState() == MyState.NOT_CERTIFIED) {
            tipText.setText("您还未进行教育认证，点击立即认证>>");
            certText.setText(R.string.not_cert);
        } else if (UserStatus.getInstance().getMyState() == MyState.CERTIFIED_ING) {
            tipText.setText("认证中...>>");
            certText.setText("认证中...");
        } else if (UserStatus.getInstance().getMyState() == MyState.CERTIFIED_COMPLETE) {
            tipText.setText(String.format("已认证，%s", UserInfoManager.getInstance().getSchool()));
            String idCard = UserInfoManager.getInstance().getIdcard();
            if (!TextUtils.isEmpty(idCard)) {
                certText.setText(StringUtils.maskMiddle(idCard));
            }
        } else if (UserStatus.getInstance().getMyState() == MyState.CERTIFIED_FAIL) {
            tipText.setText("您还未进行教育认证，点击立即认证>>");
            certText.setText(R.string.cert_fail);
        }
        // An empty avatar URL leaves the current image in place rather than resetting it. The
        // Glide load is skipped when the fragment has no context.
        String avatar = UserInfoManager.getInstance().getUserImg();
        if (!TextUtils.isEmpty(avatar)) {
            if (getContext() != null) {
                Glide.with(getContext())
                        .load(avatar)
                        .placeholder(R.drawable.default_avatar)
                        .into(avatarView);
            }
        }
        // The logged-out state overrides any cached nickname. Names longer than 10 characters are
        // cut to their first 9 plus three dots: a 12-character name shows 9 characters and the
        // dots, while a 10-character name is shown whole.
        String name = UserInfoManager.getInstance().getNickname();
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            nicknameText.setText("未登录");
        } else if (!TextUtils.isEmpty(name)) {
            if (name.length() > 10) {
                name = name.substring(0, 9) + "...";
            }
            nicknameText.setText(name);
        } else {
            nicknameText.setText("未设置昵称");
        }
        String mobile = UserInfoManager.getInstance().getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mobileText.setText(mobile);
        }
        // A positive balance gets two decimals, so 3.5 shows as 3.50. Zero or a negative value
        // shows a bare 0.
        double balance = UserInfoManager.getInstance().getBalance();
        if (balance > 0) {
            balanceText.setText(String.format("%.2f", balance));
        } else {
            balanceText.setText("0");
        }
        // A count of 3 renders as 3 followed by the unit suffix. Zero or below falls back to the
        // literal zero text.
        int notUseQuantity = UserInfoManager.getInstance().getNotUseQuantity();
        if (notUseQuantity > 0) {
            couponText.setText(MessageFormat.format("{0}张", notUseQuantity));
        } else {
            couponText.setText("0张");
        }
        int messageNum = UserInfoManager.getInstance().getMessageNum();
        if (messageNum > 0) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Everything except the order entry requires a login
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN && v.getId() != R.id.my_order) {
            ((MainActivity)getActivity()).showLogin();
            return;
        }
        int id = v.getId();
        if (id == R.id.portrait) {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ToastUtils.show(getString(R.string.need_login));
            } else {
                ((MainActivity)getActivity()).requestAvatarChange();
            }
        } else if (id == R.id.wallet_layout) {
            openActivity(WalletActivity.class);
        } else if (id == R.id.code_layout) {
            // The computer-code screen receives the cached client code under the key code.
            Bundle bundle = new Bundle();
            bundle.putString("code", UserInfoManager.getInstance().getClientCode());
            openActivityWithExtras(ComputerCodeActivity.class, bundle);
        } else if (id == R.id.nickname_arrow || id == R.id.nickname_text) {
            openActivity(EditNicknameActivity.class);
        } else if (id == R.id.mobile_text) {
            openActivity(EditPhoneActivity.class);
        } else if (id == R.id.my_order || id == R.id.auth_state) {

            // my_order and auth_state share this routing, where the certification state chooses
            // which status string AuthenticationActivity receives. These are the same
            // SUCCESS_STATE, AUTH_ING_STATE and FAIL_STATE values that IdentityStatusFragment
            // switches on. NOT_CERTIFIED opens the activity with no extras. Any other state,
            // including logged out, which only my_order can reach here, asks MainActivity to show
            // the login.
            Bundle bundle = new Bundle();
            if (UserStatus.getInstance().getMyState() == MyState.CERTIFIED_COMPLETE) {
                bundle.putString("status", "SUCCESS_STATE");
                openActivityWithExtras(AuthenticationActivity.class, bundle);
            } else if (UserStatus.getInstance().getMyState() == MyState.CERTIFIED_ING) {
                bundle.putString("status", "AUTH_ING_STATE");
                openActivityWithExtras(AuthenticationActivity.class, bundle);
            } else if (UserStatus.getInstance().getMyState() == MyState.NOT_CERTIFIED) {
                openActivity(AuthenticationActivity.class);
            } else if (UserStatus.getInstance().getMyState() == MyState.CERTIFIED_FAIL) {
                bundle.putString("status", "FAIL_STATE");
                openActivityWithExtras(AuthenticationActivity.class, bundle);
            } else {
                ((MainActivity)getActivity()).showLogin();
            }
        } else if (id == R.id.java_message) {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ToastUtils.show(getString(R.string.need_login));
            } else {
                Intent intent = new Intent(getContext(), MessageActivity.class);
                startActivity(intent);
            }
            return;
        } else if (id == R.id.message_setting) {
            openActivity(SettingActivity.class);
        } else if (id == R.id.coupon_layout) {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ToastUtils.show(getString(R.string.need_login));
            } else {
                openWebView("http://app.printshop.example:9889/coupon", "1");
            }
        } else if (id == R.id.problem_layout) {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ToastUtils.show(getString(R.string.need_login));
            } else {
                openWebView("http://app.printshop.example:9889/faqs", "1");
            }
        } else if (id == R.id.proposal_layout) {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ToastUtils.show(getString(R.string.need_login));
            } else {
                // The consent answer is kept in preferences under agree_camera. Once it is true,
                // the suggestion page opens straight away without the dialog.
                Boolean agreeCamera = SpUtils.getDefault().getBoolean("agree_camera");
                if (agreeCamera) {
                    openWebView("http://app.printshop.example:9889/suggest", "1");
                    return;
                }
                // Touching outside does not close the dialog, so the user must choose a button.
                // Refusing stores false and opens nothing, while agreeing stores true and then
                // opens the page.
                AgreementDialog dialog = new AgreementDialog(getContext());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle("使用摄像头以扫描图片文档以及终端二维码，获取储存权限，访问本地相册上传打印")
                        .setLeftText("拒绝").setRightText("同意并继续").setListener(new AgreementDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                                SpUtils.getDefault().putBoolean("agree_camera", false);
                            }

                            @Override
                            public void onRightClick() {
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                                SpUtils.getDefault().putBoolean("agree_camera", true);
                                openWebView("http://app.printshop.example:9889/suggest", "1");
                            }
                        }).show();
            }
        } else if (id == R.id.address_layout) {
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ToastUtils.show(getString(R.string.need_login));
            } else {
                openWebView("http://app.printshop.example:9889/address", "1");
            }

        } else if (id == R.id.layout_collection_card) {
            openActivity(MyCollectActivity.class);
        }
    }

    @Override
    public void onSingleSelected(boolean success, String attachmentPath) {
        // A failed pick or an empty path does nothing. Otherwise the file is uploaded as the
        // multipart field named file under the bearer token, and the loading indicator stays up
        // until either callback dismisses it.
        if (success && !TextUtils.isEmpty(attachmentPath)) {
            File avatarFile = new File(attachmentPath);
            showLoading("正在上传头像...");
            OkHttpUtils
                    .post()
                    .url(API.UPLOAD_AVATAR)
                    .tag(this)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addFile("file", avatarFile.getName(), avatarFile)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            dismissLoadingDelayed();
                            BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                            // Code 0 means success, and data holds the new avatar URL. It is
                            // written to the cache before being shown, so later updateUserView
                            // calls keep it. Any other code shows the server's message instead.
                            if (baseStringBean.getCode() == 0) {
                                String data = baseStringBean.getData();
                                UserInfoManager.getInstance().setUserImg(data);
                                Glide.with(ProfileFragment.this)
                                        .load(data)
                                        .into(avatarView);
                            } else {
                                ToastUtils.show(baseStringBean.getMsg());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoadingDelayed();
                            ToastUtils.show("头像上传失败！");
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration in initView, behind the same check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels any request still tagged with this fragment, which covers both the profile fetch
        // and the avatar upload.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, whatever the login state, so changes made in
        // screens opened from here show up on return.
        loadUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateUserInfoEvent(UpdateUserInfoEvent event) {
        // Removing the sticky event stops it from being delivered again at the next registration.
        // A reload happens only when the user is logged in.
        EventBus.getDefault().removeStickyEvent(event);
        if (UserStatus.getInstance().getMyState() != MyState.NOT_LOGGED_IN) {
            loadUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void messageAllReadEvent(MessageAllReadEvent event) {
        // Clears the cached count as well as the dot, so a later updateUserView keeps the dot
        // hidden until fresh data arrives.
        UserInfoManager.getInstance().setMessageNum(0);
        messageDot.setVisibility(View.GONE);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginStateChangeEvent(LoginStateChangeEvent event) {
        // The exit status blanks the user-specific views directly rather than through the cache.
        // Any other status reruns initData, which loads user info when logged in.
        if (event.status.equals("exit")) {
            nicknameText.setText("");
            mobileText.setText("");
            certText.setText(R.string.not_certified);
            balanceText.setText("0");
            tipText.setText("您还未登录，请登录>>");
            Glide.with(this)
                    .load(R.drawable.default_avatar)
                    .into(avatarView);
        } else {
            initData();
        }
    }

    /**
     * Used both as a delayed post when logged out and anywhere the spinner must stop without a
     * request.
     */
    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Public entry point that opens the album-or-camera choice. The chosen image returns through
     * onSingleSelected.
     */
    public void changeAvatar() {
        showAvatarPicker();
    }
}
