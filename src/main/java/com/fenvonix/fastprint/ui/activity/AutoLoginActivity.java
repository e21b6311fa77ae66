/*
 * Shows a login screen with three actions: switch to code-based login, read the user agreement in
 * a web view, or log in. The login button runs initOneKeyLogin only once the agreement box is
 * ticked.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.zhy.http.okhttp.OkHttpUtils;

import toast.ToastUtils;

public class AutoLoginActivity extends BaseActivity implements View.OnClickListener {

    public CheckBox agreeCheckBox;
    public TextView agreeText;
    public int loginType = 1;

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_auto;
    }

    @Override
    public void initViews() {
        RelativeLayout codeRelative = findViewById(R.id.code_login_r);
        agreeCheckBox = findViewById(R.id.check_box_agree);
        TextView textAgreement = findViewById(R.id.item_agreement);
        TextView loginBtn = findViewById(R.id.item_login);
        agreeText = findViewById(R.id.text_agree);

        codeRelative.setOnClickListener(this);
        textAgreement.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // Tapping the agreement text flips the checkbox too, so the label works as part of the
        // box.
        agreeText.setOnClickListener(v -> toggleCheckBox(v));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.code_login_r) {
            startActivity(new Intent(AutoLoginActivity.this, VerificationCodeActivity.class));
        } else if (id == R.id.item_agreement) {
            Bundle bundle = new Bundle();
            bundle.putString("url", API.USER_AGREEMENT);
            bundle.putString("title", "用户注册协议");
            // The agreement page address comes from API.USER_AGREEMENT and is passed along with a
            // title under the keys url and title.
            openActivityWithBundle(CommonWebViewActivity.class, bundle);
        } else if (id == R.id.item_login) {
            // Login is blocked with a toast until the box is checked; nothing else is validated
            // here.
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.show("请认真阅读并同意用户注册协议！");
                return;
            }
            initOneKeyLogin();
        }

    }

    @Override
    public void onDestroy() {
        // Cancels any OkHttpUtils request tagged with this activity so a reply cannot arrive after
        // it is gone; this runs before super.onDestroy.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private void toggleCheckBox(View v) {
        agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
    }
}
