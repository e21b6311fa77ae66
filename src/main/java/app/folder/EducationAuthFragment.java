/*
 * Collects the school and education level for the authentication flow and posts them with the
 * bearer token to APP_USER_EDIT. Province and school are chosen in ChoseItemsActivity and come
 * back as sticky ChoseItemEvents, while the level comes from a choice dialog. On code 0 the values
 * are stored in UserInfoManager and nextStepListener moves on. On 401 the user is logged out;
 * otherwise the server's message is shown.
 */
package app.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.ChoseItemEvent;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.ui.activity.AuthenticationActivity;
import com.fenvonix.fastprint.ui.activity.ChoseItemsActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dialog.ChoiceDialogBuilder;
import okhttp3.Call;
import toast.ToastUtils;

/**
 * 学历认证界面: the province and school (chosen in ChoseItemsActivity, which answers with a
 * ChoseItemEvent) and the education level; they are saved to the user, then the student step
 * follows.
 */
public class EducationAuthFragment extends BaseFragment<AuthenticationActivity> {

    /**
     * Set once in initView; the event handler and the dialog write into them.
     */
    public TextView provinceView, schoolView, educationView;
    /**
     * The current picks; province is used only to pick a school and is never sent.
     */
    public String province, school, education;
    /**
     * Without a listener, a successful save stores the values and stays on this step.
     */
    private NextStepListener nextStepListener;

    public static EducationAuthFragment newInstance(String param) {
        EducationAuthFragment fragment = new EducationAuthFragment();
        Bundle args = new Bundle();
        // The param is kept in the arguments under this key.
        args.putString("EducationAuthFragment_param_key", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_education_auth;
    }

    @Override
    public void initView() {
        provinceView = findViewById(R.id.fm_education_auth_province_view);
        schoolView = findViewById(R.id.fm_education_auth_school_view);
        educationView = findViewById(R.id.fm_education_auth_education_view);
        findViewById(R.id.fm_education_auth_province_layout).setOnClickListener(this);
        findViewById(R.id.fm_education_auth_school_layout).setOnClickListener(this);
        findViewById(R.id.fm_education_auth_education_layout).setOnClickListener(this);
        findViewById(R.id.fm_education_auth_next_button).setOnClickListener(this);
        // The check keeps a second call from throwing, since EventBus refuses to register the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        // The stored school and education are shown again when the user comes back to this step.
        school = UserInfoManager.getInstance().getSchool();
        education = UserInfoManager.getInstance().getEducation();
        // An empty stored value leaves the layout's placeholder text.
        if (!TextUtils.isEmpty(school)) schoolView.setText(school);
        if (!TextUtils.isEmpty(education)) educationView.setText(education);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fm_education_auth_province_layout) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "province_type");
            openActivityWithExtras(ChoseItemsActivity.class, bundle);
        } else if (id == R.id.fm_education_auth_school_layout) {
            // The school list is opened for one province, passed as the province extra, so a
            // school cannot be picked first.
            if (TextUtils.isEmpty(province)) {
                ToastUtils.show("请先选择省份！");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", "school_type");
            bundle.putString("province", province);
            openActivityWithExtras(ChoseItemsActivity.class, bundle);
        } else if (id == R.id.fm_education_auth_education_layout) {
            new ChoiceDialogBuilder(getContext())
                    .setList("专科", "本科", "硕士", "博士")
                    .setListener((dialog, position, item) -> {
                        // The item is the chosen string itself, for example '本科', and is stored
                        // exactly as it is sent to the server.
                        education = (String) item;
                        educationView.setText(education);
                    })
                    .show();
        } else if (id == R.id.fm_education_auth_next_button) {
            submit();
        }
    }

    /**
     * Sticky, so an event posted before this subscriber was registered is still delivered on
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChoseItemEvent(ChoseItemEvent event) {
        // Removed at once, so the same pick is not replayed to this subscriber or a later one.
        EventBus.getDefault().removeStickyEvent(event);
        if ("province_type".equals(event.type)) {
            // A new province clears a school of another province.
            if (!event.item.equals(province)) {
                school = null;
                schoolView.setText("请选择学校");
            }
            province = event.item;
            provinceView.setText(province);
        } else if ("school_type".equals(event.type)) {
            school = event.item;
            schoolView.setText(school);
        }
    }

    private void submit() {
        // School is checked first, then education; a missing one stops with a toast and sends
        // nothing.
        if (TextUtils.isEmpty(school)) {
            ToastUtils.show("请选择学校！");
            return;
        }
        if (TextUtils.isEmpty(education)) {
            ToastUtils.show("请选择学历！");
            return;
        }
        // The loading view stays up until the response or error callback dismisses it.
        showLoading(getString(R.string.sending));
        // Tagged with this fragment, so onDestroy can cancel it by the same tag.
        OkHttpUtils.post()
                .url(API.APP_USER_EDIT)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("school", school)
                .addParams("education", education)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDelayed();
                        BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                        // The values are stored locally only on code 0, so a refused save leaves
                        // UserInfoManager as it was.
                        if (bean.getCode() == 0) {
                            UserInfoManager.getInstance().setSchool(school);
                            UserInfoManager.getInstance().setEducation(education);
                            if (nextStepListener != null) {
                                nextStepListener.onNextStep();
                            }
                        } else if (bean.getCode() == 401) {
                            // 401 ends the session through BaseFragment's logout.
                            logout();
                        } else {
                            ToastUtils.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        // A network failure keeps the picks, so the user can submit again.
                        ToastUtils.show(getString(R.string.net_error_tip));
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unregistering and cancelling the tagged request here keep events and responses from
        // reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    public void setNextStepListener(NextStepListener nextStepListener) {
        this.nextStepListener = nextStepListener;
    }

    /**
     * 学历信息已保存，进入学生认证
     */
    public interface NextStepListener {
        void onNextStep();
    }
}
